/*
 * Shows a grid of device videos for upload, each entry a map with an "id" key holding a MediaStore
 * video id as text and a "selected" key whose value "1" shows the check marker. Each bind parses
 * the id and reads the micro thumbnail synchronously from MediaStore through the content resolver,
 * decoding at a quarter of full width and height. Selection state lives only in the maps, so
 * callers change "selected" and call notifyDataSetChanged to update the markers.
 */
package com.cynora.core.app.adapter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynora.core.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SubirVideoAdapter extends BaseAdapter {

	private Context c;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;
 	public ImageLoader imageLoader;
	HashMap<String, String> actividad;
	
	AlertDialog alert;
	/**
	 * Overwritten on every getView, so it holds the marker of the most recently bound row, not of
	 * the selected one.
	 */
	ImageView selected;
	ContentResolver crThumb;
    BitmapFactory.Options options;
    
	public SubirVideoAdapter(Context c, ArrayList<HashMap<String, String>> d) {
		this.c = c;
		this.data=d;
		inflater = (LayoutInflater)this.c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    crThumb = c.getContentResolver();
        options = new BitmapFactory.Options();
        // A sample size of 4 decodes one pixel in four each way, so a 96x96 source becomes 24x24.
        options.inSampleSize = 4;
	}
	
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, so callers read the entry from the data list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		if(convertView==null)
			vi = inflater.inflate(R.layout.subir_video_row, null);
		ImageView image = (ImageView)vi.findViewById(R.id.row_image);
		image.setTag(position);
		selected = (ImageView)vi.findViewById(R.id.row_selected); 


		HashMap<String, String> map = data.get(position);
	    Bitmap curThumb = null;

	    int store_id;
		// If decoding runs out of memory, a collection is requested and curThumb stays null, which
		// clears the image.
		try{
	    	store_id=Integer.parseInt(map.get("id"));
	    	curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, store_id, MediaStore.Video.Thumbnails.MICRO_KIND,options);
	    }catch(OutOfMemoryError e){
	    	System.gc();
	    }
	    
	    image.setImageBitmap(curThumb);
	    // Every map must hold a "selected" value, since equals is called on it; any value other
	    // than "1" hides the marker.
	    if(map.get("selected").equals("1")){
	    	selected.setVisibility(View.VISIBLE);
	    }else{
	    	selected.setVisibility(View.INVISIBLE);
	    }
		return vi;
	}

	
	
	
}
