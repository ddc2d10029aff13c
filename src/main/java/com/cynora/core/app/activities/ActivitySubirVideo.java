/*
 * Uploads a chosen video to the server in parts while showing the share sent so far. onCreate
 * reads the Video and the file path from the intent extras and starts UploadVideoTask. When the
 * compression setting is on, the task first transcodes the file with ffmpeg into a folder named
 * after the app on external storage and uploads that copy instead. The file is cut into
 * 20,000-byte parts, each sent Base64-encoded as a data URI: the first through executePost, which
 * returns the new video id, and the rest through executePatch with that id. OnUploadPart moves the
 * bar after each part, and onPostExecute removes temporary files and finishes with RESULT_OK or
 * RESULT_CANCELED.
 */
package com.cynora.core.app.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;
import com.cynora.core.R;
import com.cynora.core.app.ws.request.SubirVideoRequest;
import com.cynora.core.app.ws.response.SubirVideoResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.Video;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ActivitySubirVideo extends TyngoActivity implements View.OnClickListener {
    private LinearLayout panelPorcentaje;
    private TextView txtPorcentaje;
    private View viewProgress;
    private Video video;
    private String video_uri;

    private String workFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subir_video);
        // These flags stop the window from taking focus or touch events, so the user cannot act on
        // this screen while the upload runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        txtPorcentaje = (TextView) findViewById(R.id.txtPorcentaje);
        viewProgress = findViewById(R.id.viewProgress);
        panelPorcentaje = (LinearLayout) findViewById(R.id.panelPorcentaje);

        Bundle extras = getIntent().getExtras();
        // The task reads the title, description, category, tags, roles and thumbnail path from
        // this Video.
        video = extras.<Video>getParcelable("video");
        video_uri = extras.getString("video_file_uri");

        // Carpeta de trabajo de ffmpeg.
        workFolder = getApplicationContext().getFilesDir().getAbsolutePath() + "/";
        // Run before the task starts, so this folder is prepared before vk.run uses it as ffmpeg's
        // working folder.
        GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(this, workFolder);

        // This dialog covers only the compression step; the task dismisses it once transcoding
        // ends or fails, and upload progress is then shown through OnUploadPart.
        if (DataManager.sharedManager(this).getCompression()) {
            progressDialog = Dialogs.newProgressDialog(this, getString(R.string.comprimiendo), false);
            progressDialog.show();
        }

        new UploadVideoTask().execute();
    }

    /**
     * Called from the background task after each part, with the UI work posted to the main thread.
     * The bar's width is a layout weight of part/totalParts against the panel's weight sum of 1.0;
     * for example, part 3 of 8 shows 37% (integer division of 300 by 8) and a weight of 0.375.
     */
    public void OnUploadPart(final Integer totalParts, final Integer part) {
        runOnUiThread(new Runnable() {
            public void run() {
                int porcentaje = part * 100 / totalParts;
                float numero = ((float) 1 / (float) totalParts) * (float) (part);
                txtPorcentaje.setText(porcentaje + "%");
                viewProgress.setLayoutParams(new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.FILL_PARENT, numero));
            }
        });
    }

    /**
     * Allocates size bytes and fills them with one read from the stream's current position; on
     * IOException the trace is printed and the buffer is returned as it stands.
     */
    public byte[] inputStreamToBytes(InputStream is, Integer offset, Integer size) {
        byte[] buffer = new byte[size];
        try {
            is.read(buffer, 0, size);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    private class UploadVideoTask extends AsyncTask<Object, Integer, SubirVideoResponse> {
        @Override
        protected SubirVideoResponse doInBackground(Object... params) {
            if (DataManager.sharedManager(ActivitySubirVideo.this).getCompression()) {
                // The folder named after the app on external storage receives the transcoded file;
                // mkdirs leaves an existing folder as it is.
                new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/").mkdirs();

                LoadJNI vk = new LoadJNI();
                try {
                    //   run video transcoder and return progress data from native - from now on ffmpeg should be called with vk.run and not as a regular static method
                    String[] complexCommand = {"ffmpeg", "-y", "-i", video_uri, "-strict", "experimental", "-s", "640x480", "-r", "25", "-vcodec", "mpeg4", "-b", "10k", "-ab", "44000", "-ac", "1", "-ar", "22050", Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_name) + "/" + video.title + ".mp4"};
                    // The command rescales to 640x480 at 25 fps, re-encodes the video as mpeg4 and
                    // the audio as mono at 22050 Hz, and writes the video's title plus .mp4 into
                    // that folder, overwriting any file of that name because of -y.
                    vk.run(complexCommand, workFolder, getApplicationContext());
                } catch (Throwable e) {
                    // Any failure, native errors included, ends the task with a null result, which
                    // onPostExecute treats as a cancelled upload; video_uri still holds the
                    // original path.
                    progressDialog.dismiss();
                    return null;
                }

                // Same path as the command's output, so the rest of the upload reads the
                // transcoded copy.
                video_uri = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_name) + "/" + video.title + ".mp4";

                progressDialog.dismiss();
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The thumbnail file is decoded, re-encoded as lossless PNG and decoded again before
            // Utils.imageTobase64 turns it into the string sent with every part.
            BitmapFactory.decodeFile(video.thumbnail)
                    .compress(Bitmap.CompressFormat.PNG, 100, baos);
            String videoThumbnail = Utils.imageTobase64(BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray())));
            SubirVideoRequest editVideo = new SubirVideoRequest(ActivitySubirVideo.this);

            File file = new File(video_uri);

            String video_extension = Utils.getFileExtension(video_uri);

            long video_lenght = file.length();
            Integer partSize = 20000; // 20kb
            // Rounds up, so a 45,000-byte file gives 3 parts of 20,000, 20,000 and 5,000 bytes. An
            // empty file gives 0 parts, the loop never runs, and the null response ends as
            // RESULT_CANCELED.
            Integer max_parts = (int) Math.ceil((double) video_lenght / partSize);

            SubirVideoResponse response = null;
            Integer id = 0;

            panelPorcentaje.setWeightSum(1.0f);
            Integer offset = 0;
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(file));
                for (Integer pos = 1; pos <= max_parts; pos++) {
                    // Shrinks the last part to what is left: in the 45,000-byte example, offset is
                    // 40,000 on part 3, so partSize becomes 5,000.
                    if (offset + partSize > video_lenght) {
                        partSize = (int) (video_lenght - offset);
                    }
                    byte[] bytes = inputStreamToBytes(is, offset, partSize);
                    offset += partSize;
                    String encoded = Base64.encodeToString(bytes, Base64.DEFAULT);

                    // Part 1 creates the video and returns its id; later parts are sent with that
                    // id. Every part repeats the full metadata and thumbnail along with pos and
                    // max_parts.
                    if (pos == 1) {
                        encoded = "data:video/" + video_extension + ";base64," + encoded;
                        response = editVideo.executePost(video.title, video.description,
                                0, video.category.id, encoded, videoThumbnail, pos, max_parts,
                                video.getTagsAsStrings()
                                , video.getIDsRoles());
                    } else {
                        encoded = "data:video/" + video_extension + ";base64," + encoded;
                        response = editVideo.executePatch(id, video.title, video.description,
                                0, video.category.id, encoded, videoThumbnail, pos, max_parts,
                                video.getTagsAsStrings()
                                , video.getIDsRoles());
                    }

                    // Progress is reported before the success check, so a failed part still moves
                    // the bar.
                    OnUploadPart(max_parts, pos);
                    // Stops at the first missing or failed response and returns it, so the task
                    // reports success only when every part up to max_parts succeeded.
                    if (response == null || !response.success.equals("true")) {
                        break;
                    }

                    if (pos == 1) {
                        // Only the first response supplies the id that every later executePatch
                        // call uses.
                        id = response.video.id;
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file leaves response null, which ends as RESULT_CANCELED.
                e.printStackTrace();
            }

            // The stream is closed after the loop, whether the loop ran to max_parts or stopped at
            // a failed part.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(SubirVideoResponse response) {
            // With compression on, the thumbnail and the compressed file are deleted whatever
            // the outcome; after a failed compression video_uri is still the user's original.
            if (DataManager.sharedManager(ActivitySubirVideo.this).getCompression()) {
                File thumb = new File(video.thumbnail);
                if (thumb.exists()) {
                    thumb.delete();
                }

                File vid = new File(video_uri);
                if (vid.exists() && !video_uri.equals(getIntent().getStringExtra("video_file_uri"))) {
                    vid.delete();
                }
            }

            if (response != null && response.success.equals("true")) {
                // Without compression, the thumbnail is removed only here on success; with
                // compression it was already removed above, so exists() is false.
                File fileThumb = new File(video.thumbnail);
                if (fileThumb.exists()) {
                    fileThumb.delete();
                }
                // The caller tells the outcome apart by RESULT_OK or RESULT_CANCELED; the screen
                // closes in both cases.
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
