/*
 * Lets the user pick which roles a video targets and returns the picked list to the calling
 * activity. The marked list comes from saved state or the "PARAM_MARK_ROLES" extra and is trimmed
 * by cleanForPrivateLogic. List taps then edit it, and Save sends it back under the same key.
 * Roles named "_private_" (any case) and all other roles are kept mutually exclusive in the marked
 * list. The nested adapter flattens CynoraApplication.parentRoles into one list of parents and
 * subroles, and reads the same marked list to draw check marks.
 */
package com.cynora.core.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.content.obj.Role;

import java.util.ArrayList;
import java.util.Iterator;

public class SetVideoRolesFragment extends TyngoFragment {

	/**
	 * Roles currently marked. The adapter holds the same list object, and this list is what Save
	 * returns. It may still be null after onCreate if no extra was present, so onCreateView
	 * replaces null with an empty list.
	 */
	ArrayList<Role> markRoles;
	ListView listView;
	AdapterRolesView adapter;
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_save, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.menuSave:
	        	Intent i = new Intent();
	    		// SettingsVideoFragment.onActivityResult reads this key back to replace its own
	    		// roles.
	    		i.putExtra("PARAM_MARK_ROLES", markRoles);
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
		
		// Saved state is read first so edits made before the fragment was recreated are not
		// replaced by the original extra.
		if(savedInstanceState != null) {
			markRoles = savedInstanceState.getParcelableArrayList("PARAM_MARK_ROLES");
		}
		else if(getActivity().getIntent() != null) {
			markRoles = getActivity().getIntent().getParcelableArrayListExtra("PARAM_MARK_ROLES");
		}
		
		cleanForPrivateLogic();
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("PARAM_MARK_ROLES", markRoles);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.f_setvideoroles, container, false);
		
		if(markRoles==null)
			markRoles = new ArrayList<Role>();
						
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new AdapterRolesView(getActivity(), CynoraApplication.parentRoles);
		adapter.setMarkRoles(markRoles);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Tapping a parent only adds its missing subroles and never unmarks them. Tapping
				// any other role toggles it by id.
				Role role = (Role) parent.getItemAtPosition(position);
				
				
				if(role.isParent()) {
					addAllSubRoles(role);
				}
				else {
					if(Role.isRoleMarked(markRoles, role.id))
						removeRole(role);
					else
						markRoles.add(role);
				}
				
				// Runs after the toggle. If the tapped role is "_private_", every other role is
				// dropped; otherwise every "_private_" role is dropped. Example: with [A,
				// _private_] marked, tapping B gives [A, B].
				performPrivateLogic(role.name.equalsIgnoreCase("_private_"));
				
				// Rows are redrawn so check marks follow the edited list.
				adapter.setMarkRoles(markRoles);
				adapter.notifyDataSetChanged();			
			}
		});
		
		listView.setAdapter(adapter);
		
				
		return view;
	}
	
	public void addAllSubRoles(Role parentRole) {
		
		for(Role subrole : parentRole.subroles) {
			if(!Role.isRoleMarked(markRoles, subrole.id))
				markRoles.add(subrole);
		}
	}
	
	/**
	 * Matches by id value rather than object identity, so a role taken from the adapter can remove
	 * an equal-id role read back from a Parcel. The break is required, because continuing a
	 * for-each after remove would throw ConcurrentModificationException.
	 */
	public void removeRole(Role role) {
		for(Role auxRole : markRoles) {
			if(auxRole.id.intValue() == role.id.intValue()) {
				markRoles.remove(auxRole);
				break;
			}
		}
	}
	
	/*Especial logica para rol _private_ */
	private void performPrivateLogic(boolean selectPrivated) {
		if(markRoles != null) {
			Iterator<Role> iter = markRoles.iterator();
			while(iter.hasNext()) {
				Role auxRole  = iter.next();
				if(!(auxRole.name.equalsIgnoreCase("_private_"))==selectPrivated) {
					iter.remove();
				}
				
			}
			
		}
	}
	
	/**
	 * If at least one non-"_private_" role is marked, drops every "_private_" role, so a list
	 * arriving with both kinds keeps the others. The break leaves this loop right after the list
	 * changed, before this iterator is used again.
	 */
	private void cleanForPrivateLogic() {
		if(markRoles != null) {
			for (Iterator<Role> it = markRoles.iterator(); it.hasNext(); ) {
			    Role auxRole = it.next();
			    if (!auxRole.name.equalsIgnoreCase("_private_")) {
			    	performPrivateLogic(false);
			    	break;
			    }
			}
			
		}
	}
	
	/*Inner Class*/
	static class AdapterRolesView extends BaseAdapter {

		/**
		 * View type ids must lie in 0 to getViewTypeCount() - 1, here 0 and 1.
		 */
		static int TYPE_ROLE_PARENT 	= 0,
				TYPE_ROLE_CHILD 	= 1;
		
		Context context;
		ArrayList<Role> roles;
		ArrayList<Role> markRoles;
		
		
		/**
		 * A "_private_" parent moves to the front and its subroles are each inserted at index 1,
		 * which reverses them. Example: Q with q1, then private P with s1 and s2, yields [P, s2,
		 * s1, Q, q1]. Other parents keep input order, each followed by its subroles.
		 */
		public AdapterRolesView(Context c, ArrayList<Role> parentroles) {
			context = c;
			
			roles = new ArrayList<Role>();
			
			for(Role role : parentroles) {
				
				/*Especial logica para _private_ roles, ponerlos primero*/
				if(role.name.equalsIgnoreCase("_private_"))
					roles.add(0, role);
				else
					roles.add(role);
				
				for(Role subrole : role.subroles) {
					/*Especial logica para _private_ roles, ponerlos primero*/
					if(role.name.equalsIgnoreCase("_private_"))
						roles.add(1, subrole);
					else
						roles.add(subrole);
				}
			}
		}
		
		@Override
		public int getCount() {
			return roles.size();
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			Role role = roles.get(position);
			return role.isParent() ? TYPE_ROLE_PARENT : TYPE_ROLE_CHILD;
		}
		
		public void setMarkRoles(ArrayList<Role> markRoles) {
			this.markRoles = markRoles;
		}
		
		@Override
		public long getItemId(int position) {
			return roles.get(position).id.intValue();
		}

		@Override
		public Object getItem(int position) {
			return roles.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView;
			
			Role role = roles.get(position);
			int viewType = getItemViewType(position);
			
			// A new row is inflated on every call, so the layout always matches the row's view
			// type.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if(viewType==TYPE_ROLE_PARENT)
				rowView = inflater.inflate(R.layout.row_role_video_settings_parent, parent, false);
			else 
				rowView = inflater.inflate(R.layout.row_role_video_settings_child, parent, false);
			
			TextView textView = (TextView) rowView.findViewById(R.id.textView);
			View checkMark = rowView.findViewById(R.id.imageView);
			
			textView.setText(role.name);
			
			if(viewType==TYPE_ROLE_PARENT) {
				
				// A parent's check mark depends on Role.isAllSubrolesMarked, because tapping a
				// parent marks its subroles, not the parent itself.
				checkMark.setVisibility(Role.isAllSubrolesMarked(markRoles, role) ? View.VISIBLE : View.INVISIBLE);
				
				// The "_private_" name is replaced by a string resource instead of being shown as
				// is.
				if(role.name.equalsIgnoreCase("_private_")) {
					String newName = this.context.getResources().getString(R.string.privacidad);
					textView.setText(newName);
				}
			}
			else {
				checkMark.setVisibility(Role.isRoleMarked(markRoles, role.id)  ?  View.VISIBLE : View.INVISIBLE);
				
				if(role.name.equalsIgnoreCase("_private_")) {
					String newName = this.context.getResources().getString(R.string.role_mark_as_private);
					textView.setText(newName);
				}
			}
			
			
			return rowView;
		}
		
	}
}
