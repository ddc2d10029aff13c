/*
 * Pages videos from the device's MediaStore into an expandable grid, sixteen rows per page, and
 * tracks which single video the user has picked. Each row becomes a string map with id, path,
 * title, an empty thumb and a selected flag of "1" or "0", all kept in one list that the
 * SubirVideoAdapter is built over on the first page. Scroll events that reach the end of the grid
 * call updateVideoGallery, which re-reads the cursor, appends the next page and advances the start
 * offset. Taps rewrite every selected flag and report the chosen id and path to the listener.
 */
package com.cynora.core.app.fragments.manager;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.app.adapter.SubirVideoAdapter;
import com.cynora.core.app.component.ExpandableGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoGalleryManager {

    private ExpandableGridView videoGallery_list;
    private LinearLayout videoGallery_loading;
    private TextView empty;
    /**
     * Guards against overlapping loads. It stays true for good once the start offset passes the
     * last cursor row, because only the paging block resets it, and this stops all further paging.
     */
    private Boolean videoGallery_searching;
    private int videoGallery_start, videoGallery_limit;
    private Boolean videoGallery_firstLoad = true;
    private Context context;
    private ArrayList<HashMap<String, String>> hmVideoList = new ArrayList<HashMap<String, String>>();
    Cursor cursor;
    CursorLoader cursorLoader;
    private HashMap<String, String> vid;
    private SubirVideoAdapter adapter;
    /**
     * Id of the chosen video as a string; a row whose id matches it, ignoring case, is loaded
     * already marked selected.
     */
    private String videoSelected;
    private VideoGalleryListener listener;
    private TextView text_first_loading;

    public VideoGalleryManager(View view, Context p_context, VideoGalleryListener p_listener) {
        this(view, p_context, p_listener, null);
    }

    /**
     * videoId, when given, preselects that video as its row is paged in; the two-argument form
     * passes null, so nothing starts selected.
     */
    public VideoGalleryManager(View view, Context p_context, final VideoGalleryListener p_listener, String videoId){
        this.context = p_context;
        this.listener = p_listener;
        videoSelected = videoId;
        view.findViewById(R.id.subir_video_form_separator).setVisibility(View.VISIBLE);
        videoGallery_list = (ExpandableGridView) view.findViewById(R.id.videoGallery_list);
        videoGallery_loading = (LinearLayout) view.findViewById(R.id.videoGallery_loading);
        text_first_loading = (TextView) view.findViewById(R.id.text_first_loading);
        empty = (TextView) view.findViewById(R.id.text_empty);
        videoGallery_searching = false;
        videoGallery_start = 0;
        videoGallery_limit = 16;
        videoGallery_firstLoad = true;

        //SELECT A VIDEO
        videoGallery_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                //CHANGE OTHERS VIDEOS AS NO SELECTED AND KEEP SELECTED THE ONE WE JUST TOUCH
                int videoSize = hmVideoList.size();
                // Marks only the tapped position with "1" and every other loaded row with "0", so
                // at most one row is selected before the adapter is told to redraw.
                for (int a = 0; a < videoSize; a++) {
                    HashMap<String, String> map = hmVideoList.get(a);
                    if (a == position) {
                        map.put("selected", "1");
                    } else {
                        map.put("selected", "0");
                    }
                }

                //NOTIFY THE STATE CHANGES
                adapter.notifyDataSetChanged();

                //GET A REFERENCE TO THE SELECTED VIDEO ITEM
                vid = hmVideoList.get(position);
                videoSelected = vid.get("id");

                //SEND LISTENER METHOD
                if (p_listener != null){
                    p_listener.onVideoSelected(videoSelected, vid.get("path"));
                }
            }
        });


        //LOAD GALLERY VIDEOS AND GENERATE CELLS
        videoGallery_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // True when the last loaded cell is on screen. With an empty grid, 0 + 0 >= 0 also
                // holds, so the first scroll callback loads the first page.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
                if (loadMore) {
                    if (!videoGallery_searching) {
                        updateVideoGallery();
                    }
                }
            }
        });
    }

    /*********************************** UPDATE GALLERY **************************************************/
    public void updateVideoGallery() {

        if (!videoGallery_searching) {
            videoGallery_searching = true;

            final String[] columns = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.MediaColumns.TITLE,
                    MediaStore.Video.Media.MIME_TYPE
            };

            //BASICALLY FIRST LOAD
            if (videoGallery_firstLoad) {
                // The loader is built only on the first load and reused afterwards; each call
                // still runs a fresh query on the calling thread through loadInBackground.
                cursorLoader = new CursorLoader(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
            }

            // Query the Media Content Provider for videos
            cursor = cursorLoader.loadInBackground();

            // A page covers cursor rows start to start + limit - 1: from start 0 with limit 16
            // that is rows 0 to 15, and the next call covers 16 to 31.
            int init = videoGallery_start; //init cursor counting from
            int finish = videoGallery_start + videoGallery_limit - 1; //finish cursor counting in

            //Take a limit of results only
            if (videoGallery_start <= 0 || videoGallery_start < cursor.getCount()) {
                videoGallery_loading.setVisibility(View.VISIBLE);

                // moveToPosition fails when the cursor has no row at init, which on the first page
                // means there are no videos at all, so the empty text is shown.
                if (cursor.moveToPosition(init)) {

                    empty.setVisibility(View.GONE);
                    int count = 0;
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID)); //get video id
                        String filepath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)); //get full path to video
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));

                        HashMap<String, String> hmvid = new HashMap<String, String>();
                        hmvid.put("id", String.valueOf(id));
                        hmvid.put("path", filepath);
                        hmvid.put("title", title);
                        hmvid.put("thumb", "");

                        //LOOK FOR VIDEO RECEIVED SET THIS AS USER SELECTED
                        String selected = "0";
                        if (String.valueOf(id).equalsIgnoreCase(videoSelected)) {
                            selected = "1";
                        }
                        hmvid.put("selected", selected);

                        hmVideoList.add(hmvid);
                        count++;
                        // Stops after limit rows: with init 0 and limit 16, count reaches 16 when
                        // 0 + 16 > 15. It stops earlier when the cursor runs out.
                        if (init + count > finish) {
                            break;
                        }
                    } while (cursor.moveToNext());

                    //SETS THE START ITEM AS FINISH VALUE
                    videoGallery_start += videoGallery_limit;

                } else {
                    empty.setVisibility(View.VISIBLE);
                }

                // The first page creates the adapter over hmVideoList and hides the first-load
                // text; later pages only notify the adapter that rows were appended to
                // hmVideoList.
                if (videoGallery_firstLoad) {
                    videoGallery_list.setExpanded(true);
                    adapter = new SubirVideoAdapter(context, hmVideoList);
                    videoGallery_list.setAdapter(adapter);
                    videoGallery_firstLoad = false;
                    text_first_loading.setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                }

                videoGallery_searching = false; //allow more content is needed to load

                videoGallery_loading.setVisibility(View.GONE);
            }

            //CLOSE THE CURSOR, WHETHER A PAGE WAS READ OR NOT
            cursor.close();
        }
    }

    public interface VideoGalleryListener {
        void onVideoSelected(String selectedVideoId, String pathVideo);
    }
}
