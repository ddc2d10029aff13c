/*
 * Robolectric tests of the upload flow that starts from the main tabs. The upload tab icon starts
 * the upload form for a result. The form's gallery pick, title, description and audience then go
 * on to ActivitySubirVideo. Each result is handed back by hand: upload screen to form, then form
 * to main. Which result goes where depends on the intents kept in the fields. Outcomes are checked
 * on screen, in dialogs and toasts, and in the server's store.
 */
package com.cynora.core.create;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.activities.ActivitySubirVideo;
import com.cynora.core.app.activities.ActivitySubirVideoSelect;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.fragments.HomeFragment;
import com.cynora.core.app.fragments.TyngoTabsFragment;
import com.cynora.core.content.data.DataManager;
import com.cynora.stub.server.Store;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import z.lib.view.sweetAlertDialog.SweetAlertDialog;

public class UploadVideoTest extends CreateTest {
    /**
     * Set by each test from signIn before openUploadForm, which reads the started activity from
     * it; it also receives the form's result.
     */
    MainTabsActivity main;
    /**
     * Kept so the form's result can later be returned to main against the same started intent.
     */
    Intent selectIntent;

    /** The live tab's menu, upload: the gallery and the form. */
    Activity openUploadForm() throws Exception {
        // TyngoTabsFragment exposes its tab host statically, so the upload icon is tapped without
        // finding the fragment first.
        TyngoTabsFragment.getTabHost().findViewById(R.id.tabsImageSubirVideo).performClick();
        // Takes the next activity that main started for a result; it must be the upload form.
        selectIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySubirVideoSelect.class.getName(), selectIntent.getComponent().getClassName());
        return TestSupport.launch(selectIntent);
    }

    /**
     * Fails unless the gallery holds exactly one video, then clicks row 0 with its real row view.
     */
    static void pickFirst(Activity select) {
        GridView grid = select.findViewById(R.id.videoGallery_list);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    }

    /** menuDone, then the upload screen runs to its end and hands its result back to the form. */
    static ActivitySubirVideo upload(Activity select) throws Exception {
        // With a valid form, done starts the upload screen for a result instead of finishing the
        // form.
        shadowOf(select).clickMenuItem(R.id.menuDone);
        Intent uploadIntent = shadowOf(select).getNextStartedActivityForResult().intent;
        ActivitySubirVideo upload = TestSupport.launch(uploadIntent);
        // The upload screen finishes itself once the upload succeeds or fails, so the wait ends
        // either way.
        TestSupport.waitFor(upload::isFinishing);
        // Feeds the upload screen's result to the form under the intent that started it; the form
        // reacts only after this.
        returnResult(upload, select, uploadIntent);
        return upload;
    }

    /**
     * The cast fails if the latest dialog is not a SweetAlertDialog.
     */
    static String latestDialogText() {
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText();
    }

    @Test
    public void uploadsTheGalleryVideoInPartsAndHomeReloads() throws Exception {
        // With the audience flag off, the form accepts the upload without a roles pick; the stored
        // video is still expected to carry role 101.
        server.store.users.get(1).pAudience = false;
        // 45000 bytes is the size the test name expects to go up in parts; the bytes are compared
        // with the stored media at the end.
        byte[] data = bytes(45000);
        galleryVideo("partido.mp4", data);
        main = signIn();
        // Compression off sends the file as is, which is what lets the byte-for-byte check hold.
        DataManager.sharedManager(main).setCompression(false);
        // Kept so the test can wait until the home tab's fragment is replaced after the upload.
        Object home = main.getFragmentManager().findFragmentById(R.id.tab_inicio);

        Activity select = openUploadForm();
        pickFirst(select);
        ((EditText) select.findViewById(R.id.txtTituloVideo)).setText("Partido del domingo");
        ((EditText) select.findViewById(R.id.txtDescription)).setText("Segunda parte");
        ActivitySubirVideo upload = upload(select);
        // The progress text must read 100% once the upload screen has finished.
        assertEquals("100%", ((TextView) upload.findViewById(R.id.txtPorcentaje)).getText().toString());
        assertTrue(select.isFinishing());
        // The success toast appears only after main receives the form's result.
        returnResult(select, main, selectIntent);
        assertEquals(main.getString(R.string.video_uploaded), ShadowToast.getTextOfLatestToast());
        // Home reloads by putting a new fragment at tab_inicio, and the test waits for that swap.
        TestSupport.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.tab_inicio) != home);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.tab_inicio) instanceof HomeFragment);
        ListView list = main.findViewById(R.id.home_list);
        // The new title is expected in the list's second row, so the wait needs more than one
        // child.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        assertEquals("Partido del domingo", ((TextView) list.getChildAt(1).findViewById(R.id.home_item_title)).getText().toString());

        // The store holds two videos beforehand (the compression test checks that count), so the
        // new upload is expected at key 3.
        Store.VideoRec v = server.store.videos.get(3);
        assertEquals("Partido del domingo", v.title);
        assertEquals("Segunda parte", v.description);
        // The server must have marked the video ready and stored a thumbnail under the key the
        // record names.
        assertTrue(v.ready && server.store.media.containsKey(v.thumbnail));
        assertArrayEquals(data, server.store.media.get(v.video).data);
        assertEquals(Arrays.asList(101), v.roles);
    }

    @Test
    public void compressionWithoutItsLicenceEndsInErrorAndKeepsTheOriginal() throws Exception {
        server.store.users.get(1).pAudience = false;
        String original = galleryVideo("playa.mp4", bytes(30000));
        main = signIn();

        Activity select = openUploadForm();
        pickFirst(select);
        ((EditText) select.findViewById(R.id.txtTituloVideo)).setText("Playa");
        upload(select);
        assertFalse(select.isFinishing());
        assertEquals(select.getString(R.string.error_actualizar), latestDialogText());
        assertTrue(new File(original).exists());
        assertEquals(2, server.store.videos.size());
    }

    /**
     * Backing out finishes the form, and the result it hands to main must not trigger the uploaded
     * toast.
     */
    @Test
    public void leavingTheUploadFormShowsNoUploadedToast() throws Exception {
        galleryVideo("gol.mp4", bytes(100));
        main = signIn();
        Activity select = openUploadForm();
        select.onBackPressed();
        assertTrue(select.isFinishing());
        returnResult(select, main, selectIntent);
        assertFalse(main.getString(R.string.video_uploaded).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theLiveTabMenuClosesForAUserWhoMayNeitherUploadNorGoLive() throws Exception {
        // Both flags off: the live tab's menu still opens on the first tap and closes on the
        // second.
        server.store.users.get(1).pUpload = false;
        server.store.users.get(1).pLive = false;
        main = signIn();
        View menu = TyngoTabsFragment.getTabHost().findViewById(R.id.tablifestreammenu);
        // What a tap on the live tab does, and a second tap.
        TyngoTabsFragment.showButtons(main);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // HideButtons sets the menu to GONE rather than INVISIBLE.
        TyngoTabsFragment.HideButtons(main);
        assertEquals(View.GONE, menu.getVisibility());
    }

    /** Taps a row of the roles list and returns which rows show their check mark. */
    static String tapRole(ListView list, int position) {
        list.performItemClick(null, position, 0);
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            marks.append(row.findViewById(R.id.imageView).getVisibility() == View.VISIBLE ? 'x' : '-');
        }
        return marks.toString();
    }

    @Test
    public void audienceRolesArePickedAndGoWithTheUpload() throws Exception {
        // Renames role group 1 to "_private_"; the roles screen is then expected to list exactly
        // the five rows asserted below.
        server.store.roleGroups.get(1).getAsJsonObject().addProperty("name", "_private_");
        galleryVideo("gol.mp4", bytes(100));
        main = signIn();
        DataManager.sharedManager(main).setCompression(false);
        Activity select = openUploadForm();
        pickFirst(select);
        ((EditText) select.findViewById(R.id.txtTituloVideo)).setText("Gol");
        // Before any roles are chosen, the check mark beside the audience field is hidden.
        assertEquals(View.INVISIBLE, select.findViewById(R.id.imageViewCheckMark).getVisibility());

        select.findViewById(R.id.view_compount_audiencies).performClick();
        Intent rolesIntent = shadowOf(select).getNextStartedActivityForResult().intent;
        Activity roles = TestSupport.launch(rolesIntent);
        ListView list = roles.findViewById(R.id.listView);
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView)).getText().toString();
        }
        assertArrayEquals(new String[]{"Privacidad", "Marcar como privado", "Audiencia", "Todos", "Usuarios registrados"}, names);
        assertEquals("--xxx", tapRole(list, 2));
        assertEquals("xx---", tapRole(list, 1));
        assertEquals("---x-", tapRole(list, 3));
        // Save finishes the roles screen with its result, which the form only sees once
        // returnResult delivers it.
        shadowOf(roles).clickMenuItem(R.id.menuSave);
        assertTrue(roles.isFinishing());
        returnResult(roles, select, rolesIntent);
        assertEquals(View.VISIBLE, select.findViewById(R.id.imageViewCheckMark).getVisibility());

        upload(select);
        assertTrue(select.isFinishing());
        assertEquals(Arrays.asList(101), server.store.videos.get(3).roles);
    }

    @Test
    public void formChecksVideoTitleAndAudience() throws Exception {
        galleryVideo("gol.mp4", bytes(100));
        main = signIn();
        Activity select = openUploadForm();

        // The form checks in a fixed order: a video first, then the title, then the roles, with
        // one dialog per missing item.
        shadowOf(select).clickMenuItem(R.id.menuDone);
        assertEquals(select.getString(R.string.selecciona_video), latestDialogText());
        pickFirst(select);
        shadowOf(select).clickMenuItem(R.id.menuDone);
        assertEquals(select.getString(R.string.oblig_titulo), latestDialogText());
        ((EditText) select.findViewById(R.id.txtTituloVideo)).setText("Gol");
        shadowOf(select).clickMenuItem(R.id.menuDone);
        assertEquals(select.getString(R.string.oblig_roles), latestDialogText());
    }
}
