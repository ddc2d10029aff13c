/*
 * Exercises the edit-profile screen end to end. The avatar tests go from the tabs to the edit
 * screen, the photo screen and the crop screen and back, handing each result back with
 * Steps.giveBack, then save and check the store and the session user. Other tests cover the
 * quality and compression settings, linking and unlinking Facebook and Twitter driven by system
 * properties, and logout sending the user to sign in. Gallery answers MediaStore calls, and the
 * @After method clears the account properties.
 */
package com.cynora.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import com.cynora.core.AppTest;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityEditarPerfil;
import com.cynora.core.app.activities.EditarFotoPerfil;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.activities.Splash;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.PropiedadesVideo;
import com.soundcloud.android.crop.CropImageActivity;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

public class ProfileSettingsTest extends AppTest {

    /** The phone's gallery (MediaStore): no pictures yet; the app adds the ones it takes. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * An empty cursor with the requested columns, so gallery lookups find no pictures.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
        public String getType(Uri u) { return null; }
        /**
         * Returns the URI it was given, so an insert into the gallery succeeds without storing
         * anything.
         */
        public Uri insert(Uri u, ContentValues v) { return u; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void clearAccounts() {
        // Both properties are process-wide and tests set them, so they are cleared after every
        // test.
        System.clearProperty("facebook.token");
        System.clearProperty("twitter.token");
    }

    @Test
    public void avatarFromTheCameraIsCroppedSavedAndShownOnReturnToTheProfile() throws Exception {
        // Declares a camera feature and one camera at index 0, so the photo screen finds a camera
        // to open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Registers Gallery under the MediaStore authority so the app's gallery calls resolve to
        // it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ActivityController<MainTabsActivity> tabsC = Steps.profileTab();
        MainTabsActivity tabs = tabsC.get();
        // clickMenuItem reports whether the item was handled; the settings item starts the edit
        // screen.
        assertTrue(shadowOf(tabs).clickMenuItem(R.id.menuprofileSettings));
        Intent editI = TestSupport.nextStarted();
        // The tabs are paused and stopped as they would be behind the edit screen. They are
        // restarted at the end before the result comes back.
        tabsC.pause().stop();
        ActivityEditarPerfil edit = TestSupport.launch(editI);

        edit.findViewById(R.id.layout_foto).performClick();
        Intent photoI = TestSupport.nextStarted();
        Activity photo = TestSupport.launch(photoI);
        photo.findViewById(R.id.btn_foto).performClick();
        photo.findViewById(R.id.btn_aceptar).performClick();
        Intent cropI = TestSupport.nextStarted();
        // The crop screen gets a file URI for the photo the photo screen wrote to disk.
        assertEquals("file", cropI.getData().getScheme());
        CropImageActivity crop = TestSupport.launch(cropI);
        // "Done" works once the crop has read the picture and placed its frame.
        TestSupport.waitFor(() -> crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick() && crop.isFinishing());
        // Results travel back one step at a time: crop to photo, which then finishes, and then
        // photo to edit.
        Steps.giveBack(crop, photo, cropI);
        assertTrue(photo.isFinishing());
        ImageView shown = (ImageView) edit.findViewById(R.id.imageuser);
        // The drawable is kept from before the result to prove the avatar image was replaced by a
        // new one.
        Object before = shown.getDrawable();
        Steps.giveBack(photo, edit, photoI);
        assertNotSame(before, shown.getDrawable());
        assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());

        shadowOf(edit).clickMenuItem(R.id.menuSave);
        TestSupport.waitFor(edit::isFinishing);
        assertEquals(Steps.string(R.string.perfil_actualizado), ShadowToast.getTextOfLatestToast());
        String avatar = server.store.users.get(1).avatar;
        assertTrue(avatar.startsWith("avatar-1-"));

        tabsC.restart();
        Steps.giveBack(edit, tabs, editI);
        tabsC.resume();
        // Back on the tabs, the session user's avatar becomes a URL ending in /media/ plus the
        // stored name once the profile reloads.
        TestSupport.waitFor(() -> DataManager.sharedManager(tabs).getSessionUser().avatar.endsWith("/media/" + avatar));
    }

    @Test
    public void aPhotoFromTheCameraIsSavedAsOnePicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The photo screen is started on its own here, without the edit screen behind it.
        Activity photo = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), EditarFotoPerfil.class));
        // The camera's part: the JPEG it takes.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] taken = jpeg.toByteArray();
        // The private jpegCallback field is read by reflection to hand the screen a picture as if
        // the camera had taken it; renaming that field breaks this test.
        Field callback = EditarFotoPerfil.class.getDeclaredField("jpegCallback");
        callback.setAccessible(true);
        ((Camera.PictureCallback) callback.get(photo)).onPictureTaken(taken, null);
        photo.findViewById(R.id.btn_aceptar).performClick();
        // The accepted photo is read back from the file whose path the next started intent
        // carries.
        byte[] saved = Files.readAllBytes(Paths.get(TestSupport.nextStarted().getData().getPath()));
        // The file holds the screen's turned picture only, not the camera's raw one after it.
        assertFalse(saved.length > taken.length && Arrays.equals(taken, Arrays.copyOfRange(saved, saved.length - taken.length, saved.length)));
    }

    @Test
    public void qualityAndCompressionAreKeptAndFacebookAndTwitterLinkAndUnlink() throws Exception {
        TestSupport.signIn();
        ActivityEditarPerfil edit = Robolectric.buildActivity(ActivityEditarPerfil.class).setup().visible().get();
        // The quality choice is written to DataManager on the tap itself, not on save.
        edit.findViewById(R.id.btnVideoCalidadMedia).performClick();
        assertEquals(PropiedadesVideo.Calidad.MEDIA, DataManager.sharedManager(edit).getPropiedadesVideo().getCalidad());
        assertTrue(edit.findViewById(R.id.btnVideoCalidadMedia).isSelected());
        edit.findViewById(R.id.btnVideoCalidadAlta).performClick();
        // Choosing high quality also shows an alert with the calidad_alta text.
        assertEquals(Steps.string(R.string.calidad_alta), Steps.alert());
        assertEquals(PropiedadesVideo.Calidad.ALTA, DataManager.sharedManager(edit).getPropiedadesVideo().getCalidad());

        View fb = edit.findViewById(R.id.linkFacebookCheck), tw = edit.findViewById(R.id.linkTwitterCheck);
        // With facebook.token set, the first tap links once its work finishes and the check
        // appears; the second tap unlinks at once.
        System.setProperty("facebook.token", "fb-ana");
        edit.findViewById(R.id.linkFacebook).performClick();
        TestSupport.waitFor(() -> fb.getVisibility() == View.VISIBLE);
        edit.findViewById(R.id.linkFacebook).performClick();
        assertEquals(View.GONE, fb.getVisibility());
        // Without twitter.token, the link attempt ends in an alert mentioning Twitter and the
        // check stays hidden.
        edit.findViewById(R.id.linkTwitter).performClick();
        TestSupport.waitFor(() -> Steps.alert() != null && Steps.alert().contains("Twitter"));
        assertEquals(View.GONE, tw.getVisibility());
        System.setProperty("twitter.token", "tw-ana");
        edit.findViewById(R.id.linkTwitter).performClick();
        TestSupport.waitFor(() -> tw.getVisibility() == View.VISIBLE);
        edit.findViewById(R.id.linkTwitter).performClick();
        assertEquals(View.GONE, tw.getVisibility());

        ((CheckBox) edit.findViewById(R.id.checkCompresion)).setChecked(false);
        // Unlike quality, compression is only stored on save; a fresh edit screen then reads both
        // settings back.
        shadowOf(edit).clickMenuItem(R.id.menuSave);
        TestSupport.waitFor(edit::isFinishing);
        assertFalse(DataManager.sharedManager(edit).getCompression());
        ActivityEditarPerfil again = Robolectric.buildActivity(ActivityEditarPerfil.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.checkCompresion)).isChecked());
        assertTrue(again.findViewById(R.id.btnVideoCalidadAlta).isSelected());
    }

    @Test
    public void logoutClearsTheSessionOpensSignInAndSplashNoLongerSignsIn() throws Exception {
        TestSupport.signIn();
        ActivityEditarPerfil edit = Robolectric.buildActivity(ActivityEditarPerfil.class).setup().get();
        // One tap on logout starts the sign-in screen, finishes the edit screen and closes the
        // session.
        edit.findViewById(R.id.btnLogout).performClick();
        assertEquals(InicioSesion.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(edit.isFinishing());
        assertFalse(CynoraApplication.sessionOpened(edit));

        // With the session closed, Splash sends the user to sign in instead of the tabs.
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(InicioSesion.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }
}
