/*
 * Base form for a video's settings: title, description, a fixed default category and, depending on
 * the user and build flavor, an audience role list. Subclasses supply the layout, and
 * onActivityCreated binds the fields through inflateView, so the view must exist by then. Role and
 * tag lists come back from child activities through onActivityResult. checkForm validates before
 * submission, and generateVideoObjectFromForm packs the fields into a Video.
 */
package com.cynora.core.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cynora.core.BuildConfig;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivitySetVideoRoles;
import com.cynora.core.app.component.MultiLineEditTextActionDone;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.Categoria;
import com.cynora.core.content.obj.Role;
import com.cynora.core.content.obj.Video;
import com.cynora.core.util.Constants;
import com.cynora.core.util.Dialogs;

import java.util.ArrayList;

import z.lib.view.Tag.Tag;
import z.lib.view.Tag.TagView;

public class SettingsVideoFragment extends TyngoFragment  {
	
	/**
	 * Distinct request codes let onActivityResult tell role results from tag results; subclasses
	 * must use other values.
	 */
	static final int 	REQUEST_ROLES = 212,
						REQUEST_TAGS = 132;
	
	protected EditText  txtTituloVideo;
	protected View 		buttonRoles;
	protected View 		iconCheckmark;
	protected TagView 	tagGroup;
	/**
	 * When true in the GOORU flavor, inflateView keeps the existing markRoles instead of clearing
	 * them.
	 */
	protected boolean mIsEdition = false;

	

	protected MultiLineEditTextActionDone txtDescription;
	
	protected boolean mShowAudience;
	
	protected ArrayList<String> tags;
	protected ArrayList<Role> markRoles;
	
	protected Integer categoria_id;
	protected String categoria_name;

	Spinner spinnerCategories;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		categoria_id = null;
		
		// The audience picker is shown only when the session user's p_audience is true (null
		// counts as false) and the flavor is not GOORU.
		mShowAudience = DataManager.sharedManager(getActivity()).getSessionUser().p_audience != null &&
				DataManager.sharedManager(getActivity()).getSessionUser().p_audience.booleanValue() == true && 
				!BuildConfig.FLAVOR.equalsIgnoreCase(Constants.FLAVOR_GOORU);
				
	}
	

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		inflateView(getView());
	}

	protected void inflateView(View view) {
		

		txtTituloVideo = (EditText) view.findViewById(R.id.txtTituloVideo);
		txtTituloVideo.setTypeface(CynoraApplication.openSansRegular);
		
		spinnerCategories = (Spinner) view.findViewById(R.id.spinnerCategories);
		
		TextView categoriaTitle = ((TextView) view.findViewById(R.id.txt_categoria));
		categoriaTitle.setVisibility(View.GONE);
		spinnerCategories.setVisibility(View.GONE);
		
		
		// The category spinner is hidden and the category comes from
		// Categoria.getPrimeraSubCategoria; if that returns null, categoria_id stays null as set
		// in onCreate.
		Categoria categoriaDefault = Categoria.getPrimeraSubCategoria(CynoraApplication.Categorias);

		if(categoriaDefault != null) {
			categoria_name = categoriaDefault.name;
			categoria_id = categoriaDefault.id;
		}
		
		// This field is looked up in the activity's view hierarchy, not in the fragment's view.
		txtDescription = (MultiLineEditTextActionDone) getActivity().findViewById(R.id.txtDescription);
		txtDescription.setTypeface(CynoraApplication.openSansRegular);
		
		if(mShowAudience)
		{
			
			buttonRoles = view.findViewById(R.id.view_compount_audiencies);
			iconCheckmark = view.findViewById(R.id.imageViewCheckMark);
			
			// Visible only when at least one role is already marked.
			iconCheckmark.setVisibility((markRoles != null && markRoles.size() != 0) ? View.VISIBLE : View.INVISIBLE);
			buttonRoles.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					// The current selection is sent along so the role screen starts with it, and
					// the result returns under REQUEST_ROLES.
					startActivityForResult(new Intent(getActivity(), ActivitySetVideoRoles.class)
					.putExtra("PARAM_MARK_ROLES", markRoles), REQUEST_ROLES);
				}
			});
			
		}
		else { // hide audience selection in other apps
			// Without the picker, GOORU clears the roles for new videos, while other flavors mark
			// every default subrole and hide the audience section.
			if (BuildConfig.FLAVOR.equalsIgnoreCase(Constants.FLAVOR_GOORU)) {
				if (!mIsEdition) {
					markRoles = new ArrayList<Role>();
				}
			} else {
				markRoles = Role.getAllsubrolesDefaults(CynoraApplication.parentRoles);
				view.findViewById(R.id.view_audiencies).setVisibility(View.GONE);
			}
		}
		view.findViewById(R.id.view_tags).setVisibility(View.GONE);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the previous roles and tags stay.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == REQUEST_ROLES) {
				// A missing extra yields null. The check mark then hides, and checkForm rejects
				// the form while the picker is shown.
				markRoles = data.getParcelableArrayListExtra("PARAM_MARK_ROLES");
				if(markRoles != null && markRoles.size() > 0) {
					iconCheckmark.setVisibility(View.VISIBLE);
				}
				else {
					iconCheckmark.setVisibility(View.INVISIBLE);
				}
			}
			else if(requestCode == REQUEST_TAGS) {
				tags = data.getStringArrayListExtra("PARAM_TAGS");
				
				// Chips are rebuilt from scratch as read-only labels, and a trailing " + " chip is
				// always added, even for an empty list.
				tagGroup.removeAll();
				
				if(tags != null && tags.size() != 0) {
					
					for(String tagSTR : tags) {
						Tag tagAux = new Tag(tagSTR, getResources().getColor(R.color.color_fields_settings_video));
						tagAux.isSelectable = false;
						tagAux.isDeletable = false;
						tagGroup.addTag(tagAux);
					}
					
				}
				
				/*Agregando tag de acceso a Edicion*/
				Tag tag = new Tag(" + ", getResources().getColor(R.color.color_fields_settings_video));
				tag.isSelectable = false;
				tag.isDeletable = false;
				tagGroup.addTag(tag);
			}
		}
	}
	
	/**
	 * Shows an alert and returns false on the first failed rule: an empty title, then, only when
	 * the audience picker is shown, no marked role.
	 */
	protected boolean checkForm(){
		
		if(TextUtils.isEmpty(txtTituloVideo.getText().toString()))
		{
			Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.oblig_titulo));
			return false;
		}

		if(mShowAudience) {
			if(markRoles==null || markRoles.size() == 0) {
				if (BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOLIVE))
					Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.oblig_roles_2));
				else
					Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.oblig_roles));
				return false;
			}
		}
		
		return true;
	}
	
	protected Video generateVideoObjectFromForm() {
		Video video = new Video();
		// new Video() must leave category non-null, otherwise these assignments throw.
		video.category.id = categoria_id;
		video.category.name = categoria_name;
		video.title = txtTituloVideo.getText().toString();
		video.description = txtDescription.getText().toString();
		// The video holds the same list object as markRoles.
		video.roles = markRoles;
		
		return video;
	}
}
