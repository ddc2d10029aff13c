/*
 * Screen for picking a video from the device gallery and uploading it with the inherited settings
 * form. A pick reported by VideoGalleryManager through onVideoSelected, or a SelectVideoActivity
 * result, sets the selected MediaStore id and path. onDone validates the form, builds a thumbnail
 * and the Video, then starts ActivitySubirVideo. Its result either finishes this activity with
 * RESULT_OK or shows an error. The request codes differ from the parent's, so
 * super.onActivityResult ignores them.
 */
package com.cynora.core.app.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cynora.core.R;
import com.cynora.core.app.activities.ActivitySubirVideo;
import com.cynora.core.app.activities.SelectVideoActivity;
import com.cynora.core.app.fragments.manager.VideoGalleryManager;
import com.cynora.core.content.obj.Video;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.Utils;

public class SubirVideoSelectFragment extends SettingsVideoFragment implements VideoGalleryManager.VideoGalleryListener, View.OnClickListener {
	public static final int REQUEST_SUBIR_VIDEO = 2;
	public static final int REQUEST_SELECT_VIDEO = 3;
	
	/**
	 * Makes onResume load the gallery only once, not again after every return from a child
	 * activity.
	 */
	private boolean isFirstLoad = true;
	private String selectedVideoId = null;
	private String selectedVideoPath = null;
	private VideoGalleryManager videoGalleryManager;
	
	private View previewSelectedVideo;
	private ImageView previewSelectedVideoThumb;
	
	@Override
	public void onVideoSelected(String id, String path) {
		selectedVideoId = id;
		selectedVideoPath = path;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_done, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.menuDone:
	        	onDone();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.f_subir_video_select, container, false);
		View galleryContent = view.findViewById(R.id.subir_video_gallery_content);
		View selectYourVideoContent = view.findViewById(R.id.layout_select_your_video);
		previewSelectedVideo = view.findViewById(R.id.layout_preview_video_selected);
		previewSelectedVideoThumb = (ImageView) view.findViewById(R.id.video_thumb);
		
		// Only the gallery starts visible; the preview appears after a pick returned by
		// SelectVideoActivity.
		previewSelectedVideo.setVisibility(View.GONE);
		selectYourVideoContent.setVisibility(View.GONE);
		
		galleryContent.setVisibility(View.VISIBLE);
		
		// The manager draws into galleryContent and reports picks back to this fragment as
		// listener.
		videoGalleryManager = new VideoGalleryManager(galleryContent, getActivity(), this);
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.layout_select_your_video:
			// The current id, if any, is passed as "selectedVideoID"; the chosen id and path come
			// back under REQUEST_SELECT_VIDEO.
			Intent intent = new Intent(getActivity(), SelectVideoActivity.class);
			if(selectedVideoId!=null) {
				intent.putExtra("selectedVideoID", selectedVideoId);
			}
			startActivityForResult(intent, REQUEST_SELECT_VIDEO);
			break;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The parent's onActivityCreated runs inflateView, which assigns txtDescription, so the
		// hint must be set after the super call.
		super.onActivityCreated(savedInstanceState);
		
		if (txtDescription != null)
		{
			txtDescription.setHint(R.string.descripcion_hint);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(isFirstLoad && videoGalleryManager != null) {
			videoGalleryManager.updateVideoGallery();
			isFirstLoad = false;
		}
	}
	
	public void onDone() {
		// This selection check runs before checkForm, so no thumbnail lookup is attempted without
		// an id.
		if(selectedVideoId == null) {
			Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.selecciona_video));
			return ;
		}
		
		if(checkForm()) {
			ContentResolver crThumb = getActivity().getContentResolver();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The id must parse as an int MediaStore row id, or parseInt throws
			// NumberFormatException. The MINI_KIND thumbnail is turned into a URI string that is
			// stored on the Video.
			Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, Integer.parseInt(selectedVideoId), MediaStore.Video.Thumbnails.MINI_KIND, options);
			String thumb = Utils.getThumbnailURI(getActivity(), curThumb);
			
			Bundle extras = new Bundle();
			Video video = generateVideoObjectFromForm();
			video.thumbnail = thumb;
			extras.putParcelable("video", video );
			extras.putString("video_file_uri", selectedVideoPath);

			// Blocks touch and focus on this window while the upload activity runs; the flags are
			// cleared when that request returns.
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			Intent i = new Intent(getActivity(), ActivitySubirVideo.class);
			i.putExtras(extras);
			startActivityForResult(i, REQUEST_SUBIR_VIDEO);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQUEST_SUBIR_VIDEO) {
			// Cleared before the result is checked, so the window becomes usable again whether the
			// upload succeeded, failed or was cancelled. Any result other than RESULT_OK shows the
			// error dialog.
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			if(resultCode == Activity.RESULT_OK) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}else{
				Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.error_actualizar));
			}
		}
		else if(requestCode==REQUEST_SELECT_VIDEO) {
			if(resultCode == Activity.RESULT_OK && data != null) {
				selectedVideoId = data.getStringExtra("selectedVideoID");
				selectedVideoPath = data.getStringExtra("selectedVideoPath");
				
				ContentResolver crThumb = getActivity().getContentResolver();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// An inSampleSize of 2 decodes at half width and height, a quarter of the pixels,
				// for the preview image.
				options.inSampleSize = 2;
				Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, Integer.parseInt(selectedVideoId), MediaStore.Video.Thumbnails.MINI_KIND, options);
				
				previewSelectedVideo.setVisibility(View.VISIBLE);
				previewSelectedVideoThumb.setImageBitmap(curThumb);
			}
		}
	}
}
