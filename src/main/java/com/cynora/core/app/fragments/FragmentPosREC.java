/*
 * Lets the user edit an existing video's title, description, category, tags and roles, then sends
 * the edit to the server. The video arrives as the "video" parcelable in the hosting activity's
 * intent. setup copies its values into form state and widgets inherited from
 * SettingsVideoFragment, and keeps the original title and description. onClickOk compares the
 * fields against those originals, shows a progress dialog and starts EditVideoTask. On success the
 * task returns the current text to the caller with RESULT_FIRST_USER and finishes the activity; on
 * failure it shows a readable error.
 */
package com.cynora.core.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cynora.core.R;
import com.cynora.core.app.adapter.SpinnerSettingsVideoCategoriasAdapter;
import com.cynora.core.app.ws.request.EditVideoRequest;
import com.cynora.core.app.ws.response.EditVideoResponse;
import com.cynora.core.content.obj.Categoria;
import com.cynora.core.content.obj.Video;
import com.cynora.core.util.Dialogs;

import java.util.ArrayList;

public class FragmentPosREC extends SettingsVideoFragment{
	private Video video;
	/**
	 * Original title and description from the video, kept as the baseline that onClickOk uses to
	 * decide whether to send a field.
	 */
	private String title;
	private String description;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The super call runs first, but the view it returns is discarded and this fragment's own
		// f_posrec layout is returned instead.
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.f_posrec, container, false);
		view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The inherited checkForm gates the request, so an invalid form never starts
				// EditVideoTask.
				if(checkForm()){
					onClickOk();
				}
			}
		});
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read in onActivityCreated because it needs the activity; an intent without extras throws
		// NullPointerException here.
		video = getActivity().getIntent().getExtras().getParcelable("video");
		setup(video);
	}
	
	private void setup(Video _video){
		if(_video != null){
			tags = _video.getTagsAsStrings();
			markRoles = _video.roles;
			// The raw category id is kept as the default and is overwritten from the adapter item
			// only when that id is found; id 0 selects the first spinner row.
			categoria_id = _video.category.id;
			if(_video.category.id == 0){
				spinnerCategories.setSelection(0);
			} 
			else{
				if(spinnerCategories.getAdapter() instanceof SpinnerSettingsVideoCategoriasAdapter){
					int pos = ((SpinnerSettingsVideoCategoriasAdapter) spinnerCategories.getAdapter()).getPosOfId(_video.category.id);
					// The code treats -1 as an id absent from the adapter; then the selection and
					// categoria_name are left as they were.
					if(pos != -1){
						spinnerCategories.setSelection(pos);
						Object object = ((SpinnerSettingsVideoCategoriasAdapter) spinnerCategories.getAdapter()).getItem(pos);
						if(object instanceof Categoria){
							categoria_name = ((Categoria)object).name;
							categoria_id = ((Categoria)object).id;
						}
					}						
				}
			}
			title = _video.title;
			description = _video.description;
			txtTituloVideo.setText(title);
			txtDescription.setText(description);
			// Moves the cursor to the end of the prefilled title.
			txtTituloVideo.setSelection(txtTituloVideo.getText().length());
			if(TextUtils.isEmpty(description)){
				txtDescription.setHint(R.string.descripcion_hint);
			}
		}
	}
	
	public void onClickOk(){		
		String newTitle, newDescription;
		// An unchanged field is sent as null. For example, an original title "Trip" left as is
		// gives null, while "Trip 2" is sent.
		if(txtTituloVideo.getText().toString().equals(title)){
			newTitle = null;
		}
		else{
			newTitle = txtTituloVideo.getText().toString();
		}
		if(txtDescription.getText().toString().equals(description)){
			newDescription = null;
		}
		else{
			newDescription = txtDescription.getText().toString();
		}
		
		sweetProgressDialog = Dialogs.newProgressDialog(getActivity(), getString(R.string.actualizando_video), false);
		sweetProgressDialog.show();
		// The argument order must match the casts in doInBackground; index 3 is a null String
		// slot.
		new EditVideoTask().execute(newTitle, newDescription, categoria_id, null, tags, Video.getIDsRoles(markRoles));
	}
	
	private class EditVideoTask extends AsyncTask<Object, Integer, EditVideoResponse>{
		
		@Override
		protected EditVideoResponse doInBackground(Object... params) {
			EditVideoRequest editVideo = new EditVideoRequest(getActivity());
			// video is the outer fragment's field, set in onActivityCreated.
			return  editVideo.execute(video.id, (String)params[0], (String)params[1], (Integer)params[2], (String)params[3], (ArrayList<String>)params[4], (ArrayList<String>)params[5]);
		}
		
		@Override
		protected void onPostExecute(EditVideoResponse response) {
			hideSweetProgressDialog();
			// success is compared as the string "true"; a null response takes the error path with
			// a null error code.
			if(response != null && response.success.equals("true")){
				Toast.makeText(getActivity(), getString(R.string.livestream_was_created), Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("title", txtTituloVideo.getText().toString());
				intent.putExtra("description", txtDescription.getText().toString());
				// Returns the current text of both fields to the caller, including text that did
				// not change.
				getActivity().setResult(Activity.RESULT_FIRST_USER, intent);
				getActivity().finish();
			}
			else{
				Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), EditVideoResponse.getErrorHumanReadable(getActivity(), (response == null ? null : response.error)));
			}
		}
	}
}
