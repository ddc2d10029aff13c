/*
 * Feeds a category spinner: position 0 is a placeholder with id -1 and the "choose a category"
 * label, followed by the assignable categories taken from CynoraApplication.Categorias when the
 * adapter is built. The closed view and the drop-down rows share one layout, but only the closed
 * view is marked selected and given a background that depends on whether the form is in edit mode.
 * getPosOfId turns a category id into the spinner position to select.
 */
package com.cynora.core.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.content.obj.Categoria;

import java.util.ArrayList;

public class SpinnerSettingsVideoCategoriasAdapter extends BaseAdapter {

	/**
	 * Static, so it holds the inflater of the most recently built instance.
	 */
	private static LayoutInflater inflater = null;
	private Context activity;
	
	public ArrayList<Categoria> categories;
	private boolean mIsEdition;	


	public SpinnerSettingsVideoCategoriasAdapter(Context context, boolean edition) {
		activity = context;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		categories = new ArrayList<Categoria>();
		// Real categories start at position 1, and getPosOfId(-1) returns 0, selecting the
		// placeholder.
		categories.add(new Categoria(-1, context.getString(R.string.elige_categoria)));
		categories.addAll(Categoria.getCatsAssignables(CynoraApplication.Categorias));
		
		mIsEdition = edition;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Out-of-range positions return null instead of throwing.
		if(categories != null && position >= 0 && position < categories.size()){
			return categories.get(position); 
		} else {
			return null;
		}
	}

	/**
	 * Linear search comparing int values, so equal ids in different Integer objects still match; a
	 * null id or no match gives -1.
	 */
	public int getPosOfId(Integer id) {
		if(id != null) {
			for (int i = 0; i < categories.size(); i++) {
				if(id.intValue() == categories.get(i).id.intValue()) {
					return i;
				}
			}
		}
		
		return -1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		

		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.row_spinner_categorias_list_row, null);

		TextView txtDescripcion = (TextView) vi.findViewById(R.id.txtDescripcion);

		txtDescripcion.setTypeface(CynoraApplication.openSansRegular);
			
			// Get categoria data for this position
			Categoria categoria = categories.get(position);
			txtDescripcion.setText(categoria.name);
			
			// Drop-down rows are left unselected, while the closed view below sets selected to
			// true.
			txtDescripcion.setSelected(false);


		return vi;
	
	
	
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	

		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.row_spinner_categorias_list_row, null);

		TextView txtDescripcion = (TextView) vi.findViewById(R.id.txtDescripcion);

		txtDescripcion.setTypeface(CynoraApplication.openSansRegular);
			
			// Get categoria data for this position
			Categoria categoria = categories.get(position);
			txtDescripcion.setText(categoria.name);
			
			txtDescripcion.setSelected(true);

			// Edit mode only changes the closed view's background; drop-down rows keep the
			// layout's own.
			if(mIsEdition) {
				vi.setBackgroundResource(R.drawable.edittext_edit_video_rounded_corners_for_edition);
			} else {
				vi.setBackgroundResource(R.drawable.edittext_edit_video_rounded_corners);
			}
			
		return vi;
	}



}
