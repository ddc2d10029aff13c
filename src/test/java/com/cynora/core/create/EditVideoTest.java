/*
 * Tests the video editor. `openEditor` signs in, opens the player on video 1, clicks its edit menu
 * item and launches the intent it starts. It keeps the player and that intent in fields so
 * `returnResult` can hand the editor's result back later. `newThumbnail` runs the photo flow: a
 * JPEG goes into the gallery, the photo screen receives it as a gallery result, the crop screen
 * finishes, and each result is passed back up. The tests check the store after saving, the
 * empty-title check, retries after a save that failed because video 1 was removed from the store,
 * and deletion with and without the video.
 */
package com.cynora.core.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.activities.ActivityEditarVideo;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.util.Constants;
import com.cynora.stub.server.Store;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import z.lib.view.sweetAlertDialog.SweetAlertDialog;

public class EditVideoTest extends CreateTest {
    /**
     * The player that started the editor; `returnResult` delivers the editor's result to it.
     */
    Activity player;
    /**
     * The intent the player started for a result, which `receiveResult` needs in order to match
     * the request.
     */
    Intent editIntent;

    /** Signed in, the player of video 1 (hers), its menu: edit. */
    Activity openEditor() throws Exception {
        signIn();
        player = Robolectric.buildActivity(ActivityPlayer.class, new Intent().putExtra("vid", 1)).setup().visible().get();
        TextView title = player.findViewById(R.id.player_title);
        TestSupport.waitFor(() -> "Gol de la jornada".equals(title.getText().toString()));
        // The edit item must be visible in the player's menu before it is clicked.
        assertTrue(shadowOf(player).getOptionsMenu().findItem(R.id.menuplayerEdit).isVisible());
        shadowOf(player).clickMenuItem(R.id.menuplayerEdit);
        // Reading the started-for-result entry also removes it, so later reads return newer ones.
        editIntent = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(ActivityEditarVideo.class.getName(), editIntent.getComponent().getClassName());
        return TestSupport.launch(editIntent);
    }

    /** A new picture: the photo screen, its gallery button, the phone's gallery answers a picture, crop 16:9. */
    void newThumbnail(Activity edit) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 320×240 red picture, compressed to JPEG at quality 90 and added to the images table.
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String path = addToGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES,
                "foto.jpg", jpeg.toByteArray(), "image/jpeg");
        edit.findViewById(R.id.edit_btn_image).performClick();
        Intent photoIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The editor must ask the photo screen for `crop_mode` 1.
        assertEquals(1, photoIntent.getIntExtra("crop_mode", 0));
        Activity photo = TestSupport.launch(photoIntent);
        photo.findViewById(R.id.btnGaleria).performClick();
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        // The gallery pick is answered with a file URI of the JPEG just added.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        // That result makes the photo screen start the crop screen.
        Intent cropIntent = shadowOf(photo).getNextStartedActivityForResult().intent;
        Activity crop = TestSupport.launch(cropIntent);
        // The crop frame is laid out in the background: "done" does nothing until it is there.
        TestSupport.waitFor(() -> crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick() && crop.isFinishing());
        // The crop result goes to the photo screen, which must then finish; its result goes on to
        // the editor.
        returnResult(crop, photo, cropIntent);
        assertTrue(photo.isFinishing());
        returnResult(photo, edit, photoIntent);
    }

    @Test
    public void editsTitleAndDescriptionAndThePlayerShowsThem() throws Exception {
        Activity edit = openEditor();
        EditText title = edit.findViewById(R.id.txtTituloVideo);
        assertEquals("Gol de la jornada", title.getText().toString());
        title.setText("Golazo");
        ((EditText) edit.findViewById(R.id.txtDescription)).setText("Desde la banda");
        // A new thumbnail before saving, so the store must end with a thumbnail name starting
        // "thumb-1-".
        newThumbnail(edit);
        edit.findViewById(R.id.btnOk).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.video_actualizado), ShadowToast.getTextOfLatestToast());
        // After the editor's result reaches the player, the player's title must show the new
        // value.
        returnResult(edit, player, editIntent);
        assertEquals("Golazo", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
        assertEquals("Golazo", server.store.videos.get(1).title);
        assertEquals("Desde la banda", server.store.videos.get(1).description);
        assertTrue(server.store.videos.get(1).thumbnail.startsWith("thumb-1-"));
    }

    @Test
    public void aTitleOnlyEditKeepsTheDescription() throws Exception {
        Activity edit = openEditor();
        ((EditText) edit.findViewById(R.id.txtTituloVideo)).setText("Golazo");
        edit.findViewById(R.id.btnOk).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("Golazo", server.store.videos.get(1).title);
        // The untouched description must keep its seeded text.
        assertEquals("El mejor gol del partido del sábado.", server.store.videos.get(1).description);
    }

    @Test
    public void doneChecksTheFormAndASaveThatFailedKeepsTheNewTitle() throws Exception {
        Activity edit = openEditor();
        EditText title = edit.findViewById(R.id.txtTituloVideo);
        // With an empty title, Done must show the `oblig_titulo` alert instead of saving.
        title.setText("");
        shadowOf(edit).clickMenuItem(R.id.menuDone);
        assertEquals(edit.getString(R.string.oblig_titulo), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());

        title.setText("Golazo");
        // With video 1 removed, the save fails with `ws_video_cant_edit`; the record is then put
        // back and Done is tried again.
        Store.VideoRec video = server.store.videos.remove(1);
        shadowOf(edit).clickMenuItem(R.id.menuDone);
        TestSupport.waitFor(() -> edit.getString(R.string.ws_video_cant_edit).equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
        server.store.videos.put(1, video);
        shadowOf(edit).clickMenuItem(R.id.menuDone);
        TestSupport.waitFor(edit::isFinishing);
        // The retry saves the title typed before the failure.
        assertEquals("Golazo", server.store.videos.get(1).title);
    }

    @Test
    public void deletesAfterConfirmingAndThePlayerCloses() throws Exception {
        Activity edit = openEditor();
        // Delete asks first; `button1` is the confirm button of that alert.
        edit.findViewById(R.id.edit_btn_delete).performClick();
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.eliminar_video), confirm.getContentText());
        confirm.findViewById(android.R.id.button1).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.video_borrado), ShadowToast.getTextOfLatestToast());
        returnResult(edit, player, editIntent);
        // The player must finish with `RESULT_NEED_UPDATE` once the delete result reaches it, and
        // the store must no longer have video 1.
        assertTrue(player.isFinishing());
        assertEquals(Constants.RESULT_NEED_UPDATE, shadowOf(player).getResultCode());
        assertFalse(server.store.videos.containsKey(1));
    }

    @Test
    public void aSecondTryAfterAFailedSaveSendsTheSameTags() throws Exception {
        Activity edit = openEditor();
        // The first save fails on the missing video; after it is restored, the second save must
        // send exactly the two tags.
        Store.VideoRec video = server.store.videos.remove(1);
        edit.findViewById(R.id.btnOk).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText().equals(edit.getString(R.string.ws_video_cant_edit)));
        server.store.videos.put(1, video);
        edit.findViewById(R.id.btnOk).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertEquals(Arrays.asList("fútbol", "gol"), server.store.videos.get(1).tags);
    }

    @Test
    public void aVideoGoneFromTheServerCanBeNeitherEditedNorDeleted() throws Exception {
        Activity edit = openEditor();
        server.store.videos.remove(1);
        edit.findViewById(R.id.btnOk).performClick();
        // Waits until the latest dialog is no longer the `actualizando_video` progress alert; the
        // failure alert must be what replaced it.
        TestSupport.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText().equals(edit.getString(R.string.actualizando_video))));
        assertEquals(edit.getString(R.string.ws_video_cant_edit), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());

        edit.findViewById(R.id.edit_btn_delete).performClick();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button1).performClick();
        // Waits for any toast; it must be `video_no_borrado`, and the editor must stay open.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(edit.getString(R.string.video_no_borrado), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }
}
