/*
 * Renders video rows whose contents depend on the build flavor chosen at compile time. getView
 * reuses or inflates a row, caches its child views in a VideoViewHolder tag, fetches the video
 * from the base DataListAdapter and passes both to one of two builders. The Gooru builder shows
 * comment and like counts and leaves the avatar and date alone; the default builder hides the
 * counts and fills uploader, description, date and avatar.
 */
package com.cynora.core.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.cynora.core.BuildConfig;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.content.obj.Video;
import com.cynora.core.content.obj.VideoViewHolder;
import com.cynora.core.util.Constants;

import java.util.List;

public class AdapterVideos extends DataListAdapter<Video> {

    public AdapterVideos(Context context, List<Video> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        VideoViewHolder holder = null;

        // Only views carrying a holder tag are reused; anything else is inflated from row_videos.
        if ((view == null) || (view.getTag() == null)) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.row_videos, parent, false);
            holder = new VideoViewHolder();
            holder.title = (TextView) view.findViewById(R.id.video_title);
            holder.videoImage = (ImageView) view.findViewById(R.id.video_image);
            holder.userImage = (ImageView) view.findViewById(R.id.avatar);
            holder.userName = (TextView) view.findViewById(R.id.user_name);
            holder.date = (TextView) view.findViewById(R.id.video_date);
            holder.tvDescription = (TextView) view.findViewById(R.id.video_description);
            holder.tvComments = (TextView) view.findViewById(R.id.video_comments);
            holder.tvLikes = (TextView) view.findViewById(R.id.video_likes);

            view.setTag(holder);
        } else {
            holder = (VideoViewHolder) view.getTag();
        }
        
        Video video = getItem(position);
        // A null item leaves the row as it was, including content from a recycled view.
        if(video != null){
        	if(BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU)){
      	      buildViewGooru(holder, video);
      	    } else {
      	      buildViewDefault(holder, video);
      	    }
        	
        }
        return view;
    }
    
    /**
     * Default-flavor rows: counts are hidden, and the name shown is the full name for the MXA
     * flavor and the username for every other non-Gooru flavor. The description slot holds the
     * uploader's profile description, not a field of the video.
     */
    private void buildViewDefault(VideoViewHolder holder, Video video){
    	 holder.title.setText(video.title);
         String userName = "";
         if (BuildConfig.FLAVOR.equals(Constants.FLAVOR_MXA)) {
           userName = video.user.getFullName();
         } else {
           userName = video.user.username;
         }
         holder.userName.setText(userName);
         holder.tvLikes.setVisibility(View.GONE);
         holder.tvComments.setVisibility(View.GONE);
         // findViewById gives null when the inflated layout lacks an id, so each optional view is
         // checked before use.
         if (holder.tvDescription != null) {
           holder.tvDescription.setTypeface(CynoraApplication.openSansLight);
           holder.tvDescription.setText(video.user.description);
         }
         // Date
         if (holder.date != null) {
           holder.date.setTypeface(CynoraApplication.openSansLight);
           holder.date.setText(video.getDate(getContext(),true));
         }
         UrlImageViewHelper.setUrlDrawable(holder.userImage, video.user.avatar, R.drawable.icnuser, 120000);
         UrlImageViewHelper.setUrlDrawable(holder.videoImage, video.thumbnail, R.drawable.default_video, 120000);
    }
    
    
    /**
     * Gooru rows: the full name goes in the name slot and the username in the description slot,
     * and the counts are written as plain numbers through String.valueOf. The avatar and date
     * views are not set here.
     */
    private void buildViewGooru(VideoViewHolder holder, Video video){
    	holder.title.setText(video.title);
        holder.userName.setText(video.user.getFullName());
        
        if (holder.tvDescription != null) {
          holder.tvDescription.setTypeface(CynoraApplication.openSansLight);
          holder.tvDescription.setText(video.user.username);
        }
        // Datos
        if ((holder.tvComments != null) && (holder.tvLikes != null)) {
          holder.tvComments.setTypeface(CynoraApplication.openSansLight);
          holder.tvLikes.setTypeface(CynoraApplication.openSansLight);
          holder.tvComments.setText(String.valueOf(video.comment));
          holder.tvLikes.setText(String.valueOf(video.number_of_likes));
        }
        UrlImageViewHelper.setUrlDrawable(holder.videoImage, video.thumbnail, R.drawable.default_video, 120000);
    }
    
}
