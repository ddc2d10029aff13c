/*
 * Base class for the upload and edit tests. It installs `Gallery` as the MediaStore content
 * provider: a static list of rows that `query` filters by table URI. `addToGallery` writes a file
 * under the app's external files directory and inserts its row. The `@Before` method empties the
 * rows and cursors, so the provider is registered again on the first insert of each test.
 * `returnResult` passes a finished activity's result to its starter by hand, and `bytes` builds
 * repeatable file content.
 */
package com.cynora.core.create;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import com.cynora.core.AppTest;
import com.cynora.core.TestSupport;
import com.cynora.core.app.activities.MainTabsActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaStore;

/** Upload and edit tests: sign in through the app, and a phone gallery with videos in it (the host's part). */
abstract class CreateTest extends AppTest {

    @Before
    public void emptyGallery() {
        // Rows and cursors are static, so without this reset one test's gallery would show up in
        // the next.
        Gallery.rows.clear();
        Gallery.cursors.clear();
    }

    /** Splash, then the sign-in screen with the seeded login: returns the tabs it opens. */
    MainTabsActivity signIn() throws Exception {
        return TestSupport.launch(TestSupport.signIn());
    }

    /** A video file in the app's external files, listed in the gallery (MediaStore) with a thumbnail. */
    static String galleryVideo(String name, byte[] data) throws Exception {
        // The shadow hands out this 96×54 bitmap for thumbnail requests.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 54, Bitmap.Config.ARGB_8888));
        return addToGallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES, name, data, "video/mp4");
    }

    static String addToGallery(Uri table, String dir, String name, byte[] data, String type) throws Exception {
        // The file lands in the app's external files directory for that type, for example Movies
        // for videos.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(dir), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        // The provider is registered only when no rows exist, which after the reset is the first
        // insert of a test; later inserts reuse it.
        if (Gallery.rows.isEmpty()) Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ContentValues v = new ContentValues();
        // `DATA` holds the absolute path, the same path this method returns.
        v.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        v.put(MediaStore.MediaColumns.TITLE, name);
        v.put(MediaStore.MediaColumns.MIME_TYPE, type);
        // The insert goes through the resolver to `Gallery.insert` under the MediaStore authority.
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, v);
        return file.getAbsolutePath();
    }

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Each byte is i*31 + i/7 cut to 8 bits, for example i = 8 gives 248 + 1 = 249, stored as
        // -7, so the content varies along the file.
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + i / 7);
        return b;
    }

    /** Delivers what a finished activity set as its result to the activity that started it. */
    static void returnResult(Activity from, Activity to, Intent started) {
        // Takes the code and intent the finished activity set and feeds them, with the intent it
        // was started by, to the starter's result handling.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The gallery's video rows. */
    public static class Gallery extends ContentProvider {
        static final List<ContentValues> rows = new ArrayList<>();
        /** Every cursor that a query handed out. */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses the caller's projection, so a null projection throws
            // `NullPointerException` here.
            MatrixCursor c = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                // Each row keeps its table URI under "table", and only rows of the queried table
                // are returned, which keeps images and videos apart.
                if (!uri.toString().equals(row.getAsString("table"))) continue;
                Object[] values = new Object[projection.length];
                // A column a row lacks comes back as null.
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                c.addRow(values);
            }
            cursors.add(c);
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // `_ID` is the row's 1-based position (first row 1, second row 2), and the returned
            // URI ends with the same number.
            values.put(MediaStore.MediaColumns._ID, rows.size() + 1);
            values.put("table", uri.toString());
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            // Reports "video/mp4" for every URI, images included.
            return "video/mp4";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // `delete` and `update` change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
