/*
 * Edits a video's free-text tag list and returns it to the caller. The list comes from saved state
 * or the "PARAM_TAGS" extra and is drawn as deletable chips in a TagView. It grows when the user
 * presses Done on the keyboard and is sent back under the same key on Save. The TagView and the
 * list are kept in the same order so chip positions index the list.
 */
package com.cynora.core.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cynora.core.R;

import java.util.ArrayList;

import z.lib.view.Tag.OnTagClickListener;
import z.lib.view.Tag.OnTagDeleteListener;
import z.lib.view.Tag.Tag;
import z.lib.view.Tag.TagView;

public class SetVideoTagsFragment extends TyngoFragment implements OnTagClickListener, OnTagDeleteListener{
	
	ArrayList<String> tags;
	EditText editText;
	TagView tagGroup;
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_save, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.menuSave:
	        	Intent i = new Intent();
	    		i.putExtra("PARAM_TAGS", tags);
	    		getActivity().setResult(Activity.RESULT_OK, i);
	    		getActivity().finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null) {
			tags = savedInstanceState.getStringArrayList("PARAM_TAGS");
		}
		else if(getActivity().getIntent() != null) {
			tags = getActivity().getIntent().getStringArrayListExtra("PARAM_TAGS");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
		outState.putStringArrayList("PARAM_TAGS", tags);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.f_setvideotags, container, false);
		
		tagGroup = (TagView) view.findViewById(R.id.tag_group);
		editText = (EditText) view.findViewById(R.id.editText);
		
		/*Fill Items*/
		if(tags == null)
			tags = new ArrayList<String>();
		
		/*Creando Tag Objects*/
		for(String tagSTR : tags) {
			// Chips are added in list order, which keeps each chip's position equal to its list
			// index.
			Tag tag = Tag.createSEKTag(tagSTR);
			tag.isDeletable = true;
			tagGroup.addTag(tag);
		}
		
		tagGroup.setOnTagClickListener(this);
		tagGroup.setOnTagDeleteListener(this);
			
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Only non-empty text confirmed with the Done action is handled; anything else
				// returns false so default handling continues. Duplicates are rejected
				// case-insensitively, so "Music" is not added when "music" exists, but the field
				// is cleared either way.
				if(!editText.getText().toString().isEmpty() && actionId == EditorInfo.IME_ACTION_DONE) {
					
					boolean exists = false;
					
					for(String tag : tags) {
						if(tag.equalsIgnoreCase(editText.getText().toString())) {
							exists = true;
							break;
						}
					}
					
					if(!exists) {
						tags.add(editText.getText().toString());
						Tag tag = Tag.createSEKTag(editText.getText().toString());
						tag.isDeletable = true;
						tagGroup.addTag(tag);
					}
					
					editText.setText("");
					
					return true;
				}
				
				return false;
			}
		});
		
		return view;
	}


	@Override
	public void onTagClick(Tag tag, int position) {
		// Removes at the same position from both the view and the list; if the two ever fell out
		// of step, the wrong string would be dropped.
		tagGroup.remove(position);
		tags.remove(position);
	}


	@Override
	public void onTagDeleted(TagView view, Tag tag, int position) {
		// Deleting a chip behaves exactly like clicking it, removing at the same position from
		// both the view and the list.
		tagGroup.remove(position);
		tags.remove(position);
	}
}
