/*
 * Shows a feed of user activities, each row with the user's avatar, a video thumbnail, a message
 * and a date. The adapter keeps the caller's list by reference, not a copy, and reads it directly
 * for the count and the rows; setData swaps the list and triggers a redraw. Row views are reused
 * through a holder stored as the view tag.
 */
package com.cynora.core.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.content.obj.UserActivity;

import java.util.List;

public class AdapterUserActivity extends ArrayAdapter<UserActivity> {

    /**
     * Shared with the caller, so edits to that list show up after the next data-set notification.
     */
    private List<UserActivity> mItems;

    public AdapterUserActivity(Context context, List<UserActivity> objects) {
        super(context, 0);
        mItems = objects;
    }

    @Override
	public int getCount() {
        return mItems.size();
    }

	public void setData(List<UserActivity> objects) {
        mItems = objects;
        notifyDataSetChanged();
    }

    public UserActivity getUserActivity(int postion) {
        // Bounds-checked lookup: null for a missing list or an index outside 0..size-1, which
        // getView treats as nothing to draw.
        return ((mItems != null) && (postion >= 0) && (postion < mItems.size())) ? mItems.get(postion) : null;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolderActivity holder;
        // A view without a tag was not built here, so it is inflated anew rather than cast to the
        // holder.
        if ((view == null) || (view.getTag() == null)) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.row_activity, parent, false);
            holder = new ViewHolderActivity();
            holder.userImage = (ImageView) view.findViewById(R.id.rowactivityAvatarIV);
            holder.videoImage = (ImageView) view.findViewById(R.id.rowactivityImageIV);
            holder.text = (TextView) view.findViewById(R.id.rowactivityTextTV);
            holder.date = (TextView) view.findViewById(R.id.rowactivityDateTV);
            view.setTag(holder);
        } else {
            holder = (ViewHolderActivity) view.getTag();
        }

        UserActivity activity = getUserActivity(position);
        if (activity != null) {
            // Empty strings stand in when the user, the video or its URL is absent, so both image
            // views are still handed to the helper along with their default drawables.
            String user_avatar_image_url = "";
            String video_image_url = "";
            if ((activity.user != null) && (activity.user.avatar != null)) {
                user_avatar_image_url = activity.user.avatar;
            }
            if ((activity.video != null) && (activity.video.thumbnail != null)) {
                video_image_url = activity.video.thumbnail;
            }
            UrlImageViewHelper.setUrlDrawable(holder.userImage, user_avatar_image_url, R.drawable.icnuser, 120000);
            UrlImageViewHelper.setUrlDrawable(holder.videoImage, video_image_url, R.drawable.default_video, 120000);
            holder.date.setTypeface(CynoraApplication.openSansLight);
            holder.text.setText(activity.getMessage(getContext()));
            holder.date.setText(activity.getDate(getContext(),false));
        }
        return view;
    }

    public class ViewHolderActivity {
        public ImageView userImage;
        public ImageView videoImage;
        public TextView text;
        public TextView date;
    }
}
