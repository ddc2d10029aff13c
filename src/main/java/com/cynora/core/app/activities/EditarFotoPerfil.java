/*
 * Lets the user take a profile photo with a live camera preview, or pick one from the gallery,
 * then crops it and returns the cropped file's path under the "path" extra. A CameraView is
 * created in onResume, and stopCamera releases it on pause, leave-hint, back and cancel. Switching
 * cameras builds a fresh view. The shutter's JPEG callback decodes the picture at quarter size,
 * rotates it, writes a JPEG to Pictures/Cynora, registers it with MediaStore and keeps its path in
 * filename, which accept hands to the Crop library. A gallery pick skips the file step and goes
 * straight to cropping, and the crop result comes back through onActivityResult.
 */
package com.cynora.core.app.activities;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.component.camera.CameraView;
import com.cynora.core.app.component.camera.DrawingView;
import com.cynora.core.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class EditarFotoPerfil extends TyngoActivity implements OnClickListener,
		Animation.AnimationListener {

	boolean publishPermissions = false;

	private Button btn_aceptar;
	private Button btn_cancelar;
	
	private ImageButton btnFoto;
	private ImageView btnGaleria;
	private ImageButton btnFlash;
	private ImageButton btnCameraSecondary;

	private CameraView cameraView;

	private DrawingView drawingView;
	private Animation animBlink;

	public Boolean isExitApp;
	private Boolean cameraFlashActive;
	private Boolean cameraSecondaryActive;
	/**
	 * True after a picture is taken, meaning the preview is frozen. The next tap on the shutter or
	 * on the preview then restarts the preview instead of taking another picture.
	 */
	boolean stop = false;

	Bitmap rotatedBmp;
	/**
	 * Path of the last saved camera picture. It is null before any shot and after a failed write,
	 * and in both cases accept cancels instead of cropping.
	 */
	private String filename;
	private LinearLayout cam;
	public String videoURI;
	
	private LinearLayout panelCameraWrapper;

	public boolean isError = false;

	/**
	 * Request code for the gallery pick. onActivityResult compares it against Crop.REQUEST_CROP to
	 * tell the two results apart.
	 */
	private static final int RESULT_LOAD_IMAGE = 2;
	
	private RelativeLayout panelParent;
	
	/**
	 * Values of the "crop_mode" intent extra: square gives a square crop, and any other value
	 * gives a 16:9 crop.
	 */
	public static final int CROP_IMAGE_SQUARE = 0;
    public static final int CROP_IMAGE_RECTANGLE = 1;
    private int mTypeCrop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolSavePantalla = false;
		isExitApp = false;
		super.onCreate(savedInstanceState);
		if(getIntent() != null)
		{
			// When the extra is missing, the crop mode falls back to square.
			mTypeCrop = getIntent().getIntExtra("crop_mode", CROP_IMAGE_SQUARE);
		}
		CynoraApplication.cameraOrientation = "portrait";
		setContentView(R.layout.editar_foto_perfil);
		// Fills the gallery button with a thumbnail of the newest image on the device.
		lastImg();
		animBlink = AnimationUtils.loadAnimation(this, R.anim.focus_blink);
		animBlink.setAnimationListener(this);

		cam = (LinearLayout) findViewById(R.id.cam);
		drawingView = new DrawingView(this);
		btn_aceptar = (Button) findViewById(R.id.btn_aceptar);
		btn_cancelar = (Button) findViewById(R.id.btn_cancelar);
		
		panelParent = (RelativeLayout) findViewById(R.id.parent_layout);

		btnGaleria = (ImageView) findViewById(R.id.btnGaleria);
		btnFlash = (ImageButton) findViewById(R.id.btnFlash);
		btnCameraSecondary = (ImageButton) findViewById(R.id.btnCameraSecondary);
		btnFoto = (ImageButton) findViewById(R.id.btn_foto);
		
		panelCameraWrapper = (LinearLayout) findViewById(R.id.editarFotoPanelCameraWrapper);

		btnFoto.setOnClickListener(this);
		panelCameraWrapper.setOnClickListener(this);
		btnFlash.setOnClickListener(this);
		btnCameraSecondary.setOnClickListener(this);
		btnGaleria.setOnClickListener(this);
		btn_aceptar.setOnClickListener(this);
		btn_cancelar.setOnClickListener(this);
		cam.setOnClickListener(this);

		cameraFlashActive = false;
		cameraSecondaryActive = false;
		
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_photo, menu);
        return true;
    }

	@Override
	public void onPause() {
		super.onPause();
		stopCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If a camera is still attached, only its preview callback is cleared. Otherwise a new
		// CameraView is added to the wrapper and camera index 0 is opened.
		if(cameraView != null && cameraView.getCamera() != null)
		{
			cameraView.getCamera().setPreviewCallback(null);
		}
		else
		{
			isExitApp = false;
			cameraView = new CameraView(this);
			panelCameraWrapper.addView(cameraView, new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
	
			initCamera();
		}
	}

	private void initCamera() {
		// When the device reports no camera hardware, nothing is opened and the preview stays
		// empty.
		boolean hasCamera = Utils.checkCameraHardware(this);
		if (hasCamera) {
			if(cameraView != null)
			{
				{
					cameraView.init(0);
				}
			}
		}
	}

	public void lastImg() {
		System.gc();
		// Column 1 of this projection is DATA, the file path read below. Ordering by DATE_TAKEN
		// descending makes the first row the most recent photo.
		String[] projection = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.MIME_TYPE };
		
		final Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null,
				MediaStore.Images.Media.DATE_TAKEN + " DESC");
		// Put it in the image view
		if (cursor.moveToFirst()) {
			ImageView imageView = (ImageView) findViewById(R.id.btnGaleria);
			String imageLocation = cursor.getString(1);
			File imageFile = new File(imageLocation);
			if (imageFile.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
		        // Decodes at a quarter of the width and height, because the result is only a
		        // button thumbnail. For example, a 4000x3000 image becomes 1000x750.
		        options.inSampleSize = 4;
				Bitmap bm = BitmapFactory.decodeFile(imageLocation, options);
				int orientacion = Utils.getOrientation(bm, imageLocation);
				// Only the three EXIF rotations are applied, and any other value leaves the bitmap
				// as decoded.
				if(orientacion == 90 || orientacion == 180 || orientacion == 270)
				{
					bm = Utils.rotateBitmap(bm, orientacion);
				}
				imageView.setImageBitmap(bm);
			}
		}
		cursor.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancelar:
				stopCamera();
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.btn_aceptar:
				onSaveClick();
				break;
			case R.id.cam:
				// Tapping the preview area only resumes a frozen preview and never takes a
				// picture.
				if (stop == true) {
					cameraView.getCamera().startPreview();
					stop = false;
				}
				break;
			case R.id.btnCameraSecondary:
				// Switching camera recreates the view, so the flash and frozen-preview state are
				// reset to match the new camera.
				onCameraSecondaryClick();
				btnFlash.setSelected(false);
				stop = false;
				cameraFlashActive = false;
				break;
			case R.id.btnFlash:
				// Flash is toggled only while the primary camera is active.
				if(!cameraSecondaryActive)
				{
					onFlashClick();
				}
				break;
			case R.id.btnGaleria:
				Intent i = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_LOAD_IMAGE);
				break;
			case R.id.btn_foto:
				// The first tap takes a picture and freezes the preview. The next tap restarts the
				// preview and leaves the saved file in place.
				if (stop == true) {
					cameraView.getCamera().startPreview();
					stop = false;
				} else {
					cameraView.getCamera().takePicture(shutterCallback,
	                        rawCallback, jpegCallback);
				}
				break;

			default:
				break;
		}
	}
	
	/**
	 * Shared by the accept button and the Done menu item. The camera is always released. Without a
	 * saved photo the activity returns RESULT_CANCELED; otherwise cropping starts from the saved
	 * file.
	 */
	private void onSaveClick() {
		stopCamera();
		if(!TextUtils.isEmpty(this.filename))
		{
	        Uri sourceUri = Uri.fromFile(new File(this.filename));
	        beginCrop(sourceUri,mTypeCrop);
		}
		else
		{
			setResult(RESULT_CANCELED);
	        finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		setScreenLocked(false);
		stopCamera();
		finish();
	}
	
	//Manejo de eventos para seleccionar un item en la ActionBar (app bar del board)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home:
        	 finish();
        	 result = true;
        	 break;
        case R.id.menuDone:
        	onSaveClick();
        	result = true;
            break;
        default:
        	 result =  super.onOptionsItemSelected(item);
        	 break;
        }
        return result;
    }

	private void onFlashClick() {
		// On devices without flash support the tap does nothing and the button's selected state is
		// unchanged.
		if (cameraView.getBoolFlashSupported()) {
			if (cameraFlashActive) {
				cameraView.stopFlash();
				cameraFlashActive = false;
				btnFlash.setSelected(false);
			} else {
				cameraView.startFlash();
				cameraFlashActive = true;
				btnFlash.setSelected(true);
			}
		}
	}
	
	private void onCameraSecondaryClick() {
		Boolean hasCamera = Utils.checkCameraHardware(this);
		if(hasCamera)
		{
			Integer nCams = Camera.getNumberOfCameras();
			// The switch needs more than one camera, the front-camera feature and a live camera;
			// otherwise the tap is ignored, although the caller still clears the flash and frozen
			// state.
			if(nCams > 1 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && cameraView.getCamera() != null)
			{
				// The old view is stopped and removed before the new one is added. Index 1 is
				// opened when leaving index 0, and index 0 when switching back.
				stopCamera();
				cameraView = new CameraView(this);
				panelCameraWrapper.addView(cameraView, new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));
				if (cameraSecondaryActive) {
					cameraView.init(0);
					cameraSecondaryActive = false;
					btnCameraSecondary.setSelected(false);
				} else {
					cameraView.init(1);
					cameraSecondaryActive = true;
					btnCameraSecondary.setSelected(true);
				}
			}
		}
	}

	public void stopCamera() {
		if(cameraView != null)
		{
			cameraView.stopCamera();
			// removeViewInLayout detaches the view without requesting a new layout pass.
			panelCameraWrapper.removeViewInLayout(cameraView);
		}
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		// The flag is raised when the user leaves through Home or a similar action. Releasing the
		// camera and the keep-screen-on flag here frees both while the app is in the background.
		isExitApp = true;
		setScreenLocked(false);
		stopCamera();
	}

	public void setScreenLocked(Boolean locked) {
		if (locked) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);

         // A gallery pick goes straight to cropping with the same crop mode. A crop result is
         // handled only when it carries data.
         if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
             Uri selectedImage = data.getData();
             beginCrop(selectedImage,mTypeCrop);
         }else if(requestCode == Crop.REQUEST_CROP && data != null){
        	handleCrop(resultCode, data);
         }
    }

	/**
	 * Draws a focus marker at the touched point. Any blink still running is cancelled and its view
	 * removed, then a fresh DrawingView is added and animated, and onAnimationEnd removes it when
	 * the blink finishes.
	 */
	public void touchFocus(Point touchFocusAuto) {
		if (!animBlink.hasEnded()) {
			animBlink.cancel();
			panelParent.removeView(drawingView);
			drawingView = null;
		}
		panelParent.removeView(drawingView);
		drawingView = new DrawingView(this);
		drawingView.setHaveTouch(true, touchFocusAuto);
		drawingView.setWillNotDraw(false);
		panelParent.requestLayout();
		panelParent.setWillNotDraw(false);
		panelParent.addView(drawingView);
		drawingView.invalidate();
		drawingView.startAnimation(animBlink);
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// Only the focus blink animation removes the marker view.
		if (animation == animBlink) {
			panelParent.removeView(drawingView);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {}
    };
    
    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {}
    };
	
	
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			System.gc();
			// The preview is marked frozen before decoding, so a second shutter tap restarts it
			// rather than taking another picture.
			stop = true;
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // The quarter-size decode keeps memory low. For example, 4000x3000 JPEG data yields a
	        // 1000x750 bitmap.
	        options.inSampleSize = 4;
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int width = bmp.getWidth();
			int height = bmp.getHeight();

			Matrix matrix = new Matrix();
			
			// Pictures from the secondary camera are turned 180 degrees before fixOrientation
			// checks the shape.
			if(cameraSecondaryActive)
			{
				matrix.postRotate(180);
			}

			// save camera pic to dir folder
			File pictureFileDir = getDir();

			if (!pictureFileDir.exists()) {
				pictureFileDir.mkdir();
			}

			// The timestamp is precise to the second and is used in the file name as
			// Picture_<timestamp>.jpg.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			String date = dateFormat.format(new Date());
			String photoFile = "Picture_" + date + ".jpg";

			filename = pictureFileDir.getPath() + File.separator
					+ photoFile;

			rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, width, height,
					matrix, true);

			try {
				FileOutputStream fos = new FileOutputStream(filename);
				// fixOrientation turns a landscape bitmap 90 degrees so that the saved JPEG is
				// portrait. Quality 100 is the highest JPEG quality setting.
				fixOrientation(rotatedBmp).compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				stop = true;

				Uri uri = Uri.parse(filename);
				btnGaleria.setImageURI(uri);
				File file = new File(filename);
				// Registering the file with MediaStore makes it appear in the device gallery.
				addImageGallery(file);

				rotatedBmp = null;
				
			} catch (FileNotFoundException e) {
				// On a write error filename is cleared, so a later accept cancels instead of
				// cropping a missing file.
				filename = null;
				Toast.makeText(EditarFotoPerfil.this, R.string.error_alert, Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				filename = null;
				Toast.makeText(EditarFotoPerfil.this, R.string.error_alert, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Returns a copy of the bitmap rotated by angle degrees, built without filtering.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float angle)
	{
	         Matrix matrix = new Matrix();
	         matrix.setRotate(angle);
	         Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap , 0, 0, 
	bitmap.getWidth(), bitmap.getHeight(), matrix, false);
	         return rotatedBitmap;
	}

	/**
	 * Maps the file's EXIF orientation tag to 90, 180 or 270 degrees. A normal, flipped or missing
	 * tag, or any exception while reading, returns -1.
	 */
	public static int getOrientation(Bitmap bitmap, String filePath) {
		try {

			 ExifInterface exif = new ExifInterface(filePath);//path is SD card path of image
	         int orientation  = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

	        	switch (orientation) {
	             case ExifInterface.ORIENTATION_ROTATE_90:
	                 return 90;
	             case ExifInterface.ORIENTATION_ROTATE_180:
	                 return 180;

	             case ExifInterface.ORIENTATION_ROTATE_270:
	                 return 270;
	         }
		}
		catch(Exception e)
		{
			return -1;
		}
        return -1;
    }

	public Bitmap fixOrientation(Bitmap mBitmap) {
		// Only landscape bitmaps are rotated; for example, 1000x750 becomes 750x1000. Square and
		// portrait bitmaps are returned unchanged.
		if (mBitmap.getWidth() > mBitmap.getHeight()) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
					mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
		}
		return mBitmap;
	}

	// To get the dir to save
	private File getDir() {
		// The folder is Cynora under the public Pictures directory, and the shutter callback
		// creates it if it is absent.
		File Dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return new File(Dir, "Cynora");
	}
	
	private void addImageGallery(File file) 
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
	    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
	    this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	private void beginCrop(Uri source,int cropmode) {
        // Every crop writes to the same cache file, so each crop replaces the previous output.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        if(cropmode == CROP_IMAGE_SQUARE)
        {
        	Crop.of(source, outputUri).asSquare().start(this);
        }else
        {
        	// Any mode other than CROP_IMAGE_SQUARE gets a 16:9 aspect crop.
        	Crop.of(source, outputUri).withAspect(16, 9).start(this);
        }
    }

    private void handleCrop(int resultCode, Intent result) {
        // Only a successful crop whose path Utils.getPath resolves finishes the activity. A
        // cancelled crop or an unresolved path leaves the user on this screen.
        if (resultCode == RESULT_OK) {
        	Uri imageURI = Crop.getOutput(result);
        	String pathString = Utils.getPath(this, imageURI);
        	if(!TextUtils.isEmpty(pathString))
        	{
        		Intent intent = new Intent();
        		intent.putExtra("path", pathString);
        		setResult(RESULT_OK,intent);
        		finish();
        	}
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, getString(R.string.crop__pick_error), Toast.LENGTH_LONG).show();
        }
    }
}
