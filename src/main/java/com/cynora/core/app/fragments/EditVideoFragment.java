/*
 * Edits an existing video's title, description, category, tags, private flag and thumbnail, or
 * deletes the video. onActivityCreated reads the Video from the host activity's intent and fills
 * the form inherited from SettingsVideoFragment. A new thumbnail comes back from EditarFotoPerfil
 * as a file path; it is decoded, rotated if needed and base64 encoded for upload. Saving and
 * deleting each show a progress dialog, run an AsyncTask off the main thread and hide the dialog
 * in onPostExecute. On success the activity finishes with a result code that lets the caller tell
 * an edit from a deletion.
 */
package com.cynora.core.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.EditarFotoPerfil;
import com.cynora.core.app.adapter.SpinnerSettingsVideoCategoriasAdapter;
import com.cynora.core.app.ws.request.DeleteVideoRequest;
import com.cynora.core.app.ws.request.EditVideoRequest;
import com.cynora.core.app.ws.response.DeleteVideoResponse;
import com.cynora.core.app.ws.response.EditVideoResponse;
import com.cynora.core.content.obj.Categoria;
import com.cynora.core.content.obj.Role;
import com.cynora.core.content.obj.Video;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.Utils;

import java.util.ArrayList;

import z.lib.view.sweetAlertDialog.SweetAlertDialog;

public class EditVideoFragment extends SettingsVideoFragment implements View.OnClickListener {

    /**
     * onActivityResult matches the crop activity's result against this request code.
     */
    public final int CHANGE_FOTO_REQUEST_CODE = 2;

    /**
     * oldThumbnail is the URL of the loaded video, newThumbnail is the local path of a picked
     * image and encodeThumbnail is that image in base64; the latter two stay empty until an image
     * is picked.
     */
    private String oldThumbnail;
    private String newThumbnail;
    private String encodeThumbnail;

    private ImageView imgThumbnail;

    private View btnDelete;
    private View btnThumbnail;

    private ImageView iconPrivate;

    /**
     * The title and description as loaded; onClickOk compares the edited text with these to decide
     * what to send.
     */
    private String title;
    private String description;

    /**
     * Stays null until onActivityCreated finds one in the intent; both tasks read video.id, so
     * they must not run before then.
     */
    private Video video;

    public EditVideoFragment() {
        // Empty strings rather than null, so the isEmpty check on newThumbnail and the edit
        // request get a non-null value when no image was picked.
        oldThumbnail = encodeThumbnail = newThumbnail = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Set in onCreate, so it is already true when the inherited onCreateView and
        // onActivityCreated run.
        mIsEdition = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is ignored; this fragment returns its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.f_editar_video, container, false);

        imgThumbnail = (ImageView) view.findViewById(R.id.thumbnail);

        btnDelete = view.findViewById(R.id.edit_btn_delete);
        btnThumbnail = view.findViewById(R.id.edit_btn_image);

        btnDelete.setOnClickListener(this);
        btnThumbnail.setOnClickListener(this);

        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving only starts once checkForm accepts the form.
                if (checkForm()) {
                    onClickOk();
                }
            }
        });

        View btnPrivate = view.findViewById(R.id.edit_btn_private);
        // The private toggle is optional in the layout; when it is absent, iconPrivate stays null,
        // which is why every later use checks it.
        if (btnPrivate != null) {
            btnPrivate.setOnClickListener(this);
            iconPrivate = (ImageView) view.findViewById(R.id.edit_btn_private_icon);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Reads the Video parcelable stored under the key "video" in the host activity's intent.
        video = getActivity().getIntent().getExtras().getParcelable("video");

        if (video != null) {
            // tags and markRoles are assigned before super.onActivityCreated, so the inherited
            // setup already sees the video's values.
            tags = video.getTagsAsStrings();
            markRoles = video.roles;

            if (iconPrivate != null) {
                iconPrivate.setSelected(video.isPrivate());
            }

            super.onActivityCreated(savedInstanceState);

            // Defaults to the video's own category id; it is replaced by the adapter item's id
            // when the adapter has that category.
            categoria_id = video.category.id;

            // Id 0 selects the first spinner entry. Otherwise the adapter is searched: for
            // example, category id 7 found at position 3 selects entry 3 and copies that item's
            // name and id.
            if (video.category.id == 0) {
                spinnerCategories.setSelection(0);
            } else if (spinnerCategories.getAdapter() instanceof SpinnerSettingsVideoCategoriasAdapter) {
                int pos = ((SpinnerSettingsVideoCategoriasAdapter) spinnerCategories.getAdapter()).getPosOfId(video.category.id);
                // getPosOfId returns -1 when the id is not in the adapter; the spinner selection
                // is then left unchanged and categoria_name is not set here.
                if (pos != -1) {
                    spinnerCategories.setSelection(pos);

                    Object object = ((SpinnerSettingsVideoCategoriasAdapter) spinnerCategories.getAdapter()).getItem(pos);
                    if (object instanceof Categoria) {
                        categoria_name = ((Categoria) object).name;
                        categoria_id = ((Categoria) object).id;
                    }
                }
            }

            title = video.title;
            oldThumbnail = video.thumbnail;
            description = video.description;

            UrlImageViewHelper.setUrlDrawable(imgThumbnail, oldThumbnail);

            txtTituloVideo.setText(title);

            txtDescription.setText(description);

            // Places the cursor at the end of the loaded title.
            txtTituloVideo.setSelection(txtTituloVideo.getText().length());
            if (TextUtils.isEmpty(description)) {
                txtDescription.setHint(R.string.descripcion_hint);
            }

            hideSweetProgressDialog();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.edit_btn_private:
                onClickButtonPrivate();
                break;
            case R.id.edit_btn_image:
                // Opens the image picker in rectangular crop mode; the chosen file's path arrives
                // in onActivityResult under CHANGE_FOTO_REQUEST_CODE.
                intent = new Intent(getActivity(), EditarFotoPerfil.class).putExtra("crop_mode", EditarFotoPerfil.CROP_IMAGE_RECTANGLE);
                startActivityForResult(intent, CHANGE_FOTO_REQUEST_CODE);
                break;
            case R.id.edit_btn_delete:
                SweetAlertDialog alert = Dialogs.newConfirmDialog(getActivity(),
                        getString(R.string.app_name),
                        getResources().getString(R.string.eliminar_video),
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The progress dialog is shown before the task starts;
                                // DeleteVideoTask.onPostExecute hides it whether the deletion
                                // worked or not.
                                sweetProgressDialog = Dialogs.newProgressDialog(getActivity(), getResources().getString(R.string.eliminando_video), false);
                                sweetProgressDialog.show();
                                new DeleteVideoTask().execute();
                                sweetAlertDialog.cancel();
                            }
                        },
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }
                        },
                        getResources().getString(R.string.si),
                        getResources().getString(R.string.no),
                        -1
                );
                alert.show();
                break;
        }
    }

    /**
     * Toggles privacy by rewriting markRoles. If it has no private role, all roles are replaced by
     * the first private role in CynoraApplication.parentRoles; when no such role exists, nothing
     * changes. If it already has one, every role is removed, not just the private one.
     */
    private void onClickButtonPrivate() {
        if (!Role.hasPrivate(markRoles)) {
            Role privateRole = null;
            //noinspection ConstantConditions
            for (Role role : CynoraApplication.parentRoles) {
                if (role.isPrivate()) {
                    privateRole = role;
                    break;
                }
            }

            if (privateRole != null) {
                markRoles.clear();
                markRoles.add(privateRole);

                if (iconPrivate != null) {
                    iconPrivate.setSelected(true);
                }
            }
        } else {
            markRoles.clear();

            if (iconPrivate != null) {
                iconPrivate.setSelected(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data may be null, for example when the picker is cancelled, so extras is null-guarded
        // before use.
        Bundle extras = (data != null ? data.getExtras() : null);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CHANGE_FOTO_REQUEST_CODE: {
                    if (extras != null) {
                        // Kept so onPostExecute can return the local path to the caller after a
                        // successful edit.
                        newThumbnail = extras.getString("path");

                        // Clears the previous image before the new file is decoded.
                        imgThumbnail.setImageBitmap(null);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap bm = BitmapFactory.decodeFile(newThumbnail, options);

                        // Only 90, 180 and 270 trigger a rotation; any other value, such as 0,
                        // leaves the bitmap as decoded.
                        int orientacion = Utils.getOrientation(bm, newThumbnail);

                        if (orientacion == 90 || orientacion == 180 || orientacion == 270) {
                            bm = Utils.rotateBitmap(bm, orientacion);
                        }

                        imgThumbnail.setImageBitmap(bm);
                        // Encodes the bitmap after rotation, so the uploaded image matches the
                        // preview.
                        encodeThumbnail = Utils.imageTobase64(bm);
                    }
                    break;
                }
            }
        }
    }

    public void onClickOk() {
        // Unchanged fields are sent as null. The stored title and description stay as loaded, so
        // a second press (for example after a failed request) compares against them again.
        String newTitle, newDescription;
        if (txtTituloVideo.getText().toString().equals(title)) {
            newTitle = null;
        } else {
            newTitle = txtTituloVideo.getText().toString();
        }

        if (txtDescription.getText().toString().equals(description)) {
            newDescription = null;
        } else {
            newDescription = txtDescription.getText().toString();
        }

        // Hidden again in EditVideoTask.onPostExecute.
        sweetProgressDialog = Dialogs.newProgressDialog(getActivity(), getString(R.string.actualizando_video), false);
        sweetProgressDialog.show();
        // The argument order must match the indexed casts in EditVideoTask.doInBackground: 0
        // title, 1 description, 2 Integer category id, 3 base64 thumbnail, 4 tags list, 5 role id
        // list. Reordering them would cause a ClassCastException on the background thread.
        new EditVideoTask().execute(
                newTitle,
                newDescription,
                categoria_id,
                encodeThumbnail,
                tags,
                Video.getIDsRoles(markRoles)
        );
    }

    /**
     * Deletes the loaded video by id and, on success, finishes the host activity with a "delete"
     * flag.
     */
    private class DeleteVideoTask extends AsyncTask<Object, Integer, DeleteVideoResponse> {

        @Override
        protected DeleteVideoResponse doInBackground(Object... params) {
            DeleteVideoRequest deleteVideo = new DeleteVideoRequest(getActivity());
            return deleteVideo.execute(
                    (video.id)
            );
        }

        @Override
        protected void onPostExecute(DeleteVideoResponse response) {
            hideSweetProgressDialog();
            // success is a string, so only the exact value "true" counts; a null response is
            // treated as failure.
            if (response != null && response.success.equals("true")) {
                Toast.makeText(getActivity(), getString(R.string.video_borrado), Toast.LENGTH_LONG).show();

                Intent i = new Intent();
                // RESULT_OK together with the "delete" extra tells the caller that the video was
                // removed.
                i.putExtra("delete", true);
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), getString(R.string.video_no_borrado), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the edited fields with the video's id and, on success, returns the edited Video to the
     * caller.
     */
    private class EditVideoTask extends AsyncTask<Object, Integer, EditVideoResponse> {

        @Override
        protected EditVideoResponse doInBackground(Object... params) {
            EditVideoRequest editVideo = new EditVideoRequest(getActivity());
            return editVideo.execute(
                    (video.id),
                    (String) params[0],
                    (String) params[1],
                    (Integer) params[2],
                    (String) params[3],
                    (ArrayList) params[4],
                    (ArrayList) params[5]
            );
        }

        @Override
        protected void onPostExecute(EditVideoResponse response) {
            hideSweetProgressDialog();
            if (response != null && response.success.equals("true")) {
                Toast.makeText(getActivity(), getString(R.string.video_actualizado), Toast.LENGTH_LONG).show();

                Intent intent = new Intent();

                // Builds the returned Video from the current form state through the inherited
                // generateVideoObjectFromForm.
                Video videoEdited = generateVideoObjectFromForm();
                intent.putExtra("videoEdited", videoEdited);

                // The new thumbnail path is added only when an image was picked, since
                // newThumbnail stays empty otherwise.
                if (!TextUtils.isEmpty(newThumbnail)) {
                    intent.putExtra("path_newthumbnail", newThumbnail);
                }

                // RESULT_FIRST_USER differs from the RESULT_OK used after a delete, so the caller
                // can tell an edit from a deletion.
                getActivity().setResult(Activity.RESULT_FIRST_USER, intent);
                getActivity().finish();
            } else {
                // A null response passes a null error code to getErrorHumanReadable; the form
                // stays open, so the user can retry.
                Dialogs.showAlertDialog(getActivity(),
                        getString(R.string.app_name),
                        EditVideoResponse.getErrorHumanReadable(getActivity(), response == null ? null : response.error)
                );
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_edit_video, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for menuDone, which is handled here; any other item's result comes from the
        // superclass.
        boolean result = true;

        switch (item.getItemId()) {

            case R.id.menuDone:
                // The menu action passes the same checkForm gate as the OK button.
                if (checkForm()) {
                    onClickOk();
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
