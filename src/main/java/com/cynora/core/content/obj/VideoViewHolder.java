/*
 * Bundles references to the text, image, video and layout views shown for one video item, together
 * with an Integer vid, a Callable and a ViewUser header, as public fields with no logic. Whoever
 * builds it assigns and reads them directly, and any field never assigned stays null.
 */
package com.cynora.core.content.obj;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cynora.core.app.component.ViewUser;

import java.util.concurrent.Callable;

public class VideoViewHolder {
    public TextView title;
    public ImageView ivCategory;
    public TextView category;
    public TextView date;
    public ImageView imgAvatar;
    public Integer vid;
    public LinearLayout video;
    public ImageView videoImage;
    public VideoView videoView;
    public TextView tvLikes;
    public ImageView likeImage;
    public ImageView userImage;
    public TextView tvComments;
    public View box_video_details;
    public ImageView userLikeImage;
    public Callable<Object> callable;
    public TextView userName;
    public TextView tvDescription;
    public ViewUser vuHeader;
}
