/*
 * Video picker screen that hosts a VideoGalleryManager on the gallery view and records what it
 * reports through onVideoSelected. An optional preselected id comes in the launch intent. Pressing
 * Done returns the chosen id and path as extras on that same intent with RESULT_OK, while home or
 * back ends with no result set.
 */
package com.cynora.core.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cynora.core.R;
import com.cynora.core.app.fragments.manager.VideoGalleryManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SelectVideoActivity extends AppCompatActivity implements VideoGalleryManager.VideoGalleryListener {

    public static final String KEY_SELECTED_VIDEO_PATH = "selectedVideoPath";
    public static final String KEY_SELECTED_VIDEO_ID = "selectedVideoID";

    private String selectedVideoId, selectedVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.selecciona_video);
        setContentView(R.layout.activity_select_video);
        View view = findViewById(R.id.subir_video_gallery_content);
        // The gallery container is made visible before the manager is attached to it.
        view.setVisibility(View.VISIBLE);
        if (getIntent() != null && getIntent().hasExtra(KEY_SELECTED_VIDEO_ID)){
            selectedVideoId = getIntent().getStringExtra(KEY_SELECTED_VIDEO_ID);
        }
        // The manager gets this activity as its listener; selectedVideoId may still be null here.
        new VideoGalleryManager(view, this, this, selectedVideoId);
    }

    @Override
    public void onVideoSelected(String id, String path) {
        selectedVideoId = id;
        selectedVideoPath = path;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasHandled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menuDone:
                onDoneClicked();
                break;
            default:
                wasHandled = super.onOptionsItemSelected(item);
        }
        return wasHandled;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void onDoneClicked() {
        Intent intent = getIntent();
        // A result is set only after the gallery has reported a path, so pressing Done with only a
        // preselected id and no new pick finishes without a result and the caller sees
        // RESULT_CANCELED. The launch intent is reused, so its other extras also go back to the
        // caller.
        if (intent != null && selectedVideoPath != null && selectedVideoPath != null){
            intent.putExtra(KEY_SELECTED_VIDEO_ID, selectedVideoId);
            intent.putExtra(KEY_SELECTED_VIDEO_PATH, selectedVideoPath);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
