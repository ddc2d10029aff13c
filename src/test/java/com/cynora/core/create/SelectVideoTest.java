/*
 * Robolectric tests of the video picker: the base class adds gallery videos, and the activity is
 * built with an intent that may name a preselected id. The tests then drive its grid adapter, item
 * clicks and done menu directly. One test checks the listing, the selection mark moving between
 * rows, and the id and path handed back. The other checks that each cursor recorded by Gallery is
 * closed once reading runs past the last video.
 */
package com.cynora.core.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import com.cynora.core.R;
import com.cynora.core.app.activities.SelectVideoActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SelectVideoTest extends CreateTest {

    @Test
    public void listsTheGalleryAndReturnsThePick() throws Exception {
        galleryVideo("gol.mp4", bytes(10));
        String path = galleryVideo("partido.mp4", bytes(10));
        // The id "1" marks the first gallery video as already chosen, so row 0 shows its mark
        // before any click; the test expects the second video to carry id 2.
        Intent start = new Intent().putExtra("selectedVideoID", "1");
        Activity select = Robolectric.buildActivity(SelectVideoActivity.class, start).setup().visible().get();
        GridView grid = select.findViewById(R.id.videoGallery_list);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.row_selected).getVisibility());

        // Only position and id matter here, so the row view is null; clicking row 1 must move the
        // single mark off row 0.
        grid.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.row_selected).getVisibility());
        assertEquals(View.INVISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.row_selected).getVisibility());
        // Done finishes the picker with RESULT_OK and returns both the chosen id and the file path
        // given by galleryVideo.
        shadowOf(select).clickMenuItem(R.id.menuDone);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("2", shadowOf(select).getResultIntent().getStringExtra("selectedVideoID"));
        assertEquals(path, shadowOf(select).getResultIntent().getStringExtra("selectedVideoPath"));
    }

    @Test
    public void readsPastTheLastVideoCloseTheirCursors() throws Exception {
        galleryVideo("gol.mp4", bytes(10));
        // With no preselected id in the intent, only the reads the grid triggers while it lays out
        // are exercised.
        Robolectric.buildActivity(SelectVideoActivity.class, new Intent()).setup().visible();
        // The first read lists the one video; the grid then asks for the next page, which is empty.
        assertTrue(Gallery.cursors.size() > 1);
        // Every cursor, including the one from the empty read, must be closed.
        for (Cursor c : Gallery.cursors) assertTrue(c.isClosed());
    }
}
