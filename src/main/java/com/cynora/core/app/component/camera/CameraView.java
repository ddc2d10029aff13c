/*
 * Shows the camera preview on a surface and, while recording is on, feeds each preview frame plus
 * the queued microphone audio into an FFmpeg recorder. init opens the camera, chooses a preview
 * size from the stored video properties and registers the surface callbacks, so it must run first;
 * surfaceCreated attaches the preview and one callback buffer, surfaceChanged settles the preview
 * size and starts the preview, and surfaceDestroyed releases the camera. Until setRecorder
 * supplies a recorder, frames are only handed back to the camera. Flash, zoom and tap-to-focus act
 * on the open camera's parameters.
 */
package com.cynora.core.app.component.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityLivestream;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.PropiedadesVideo;
import com.cynora.core.content.obj.PropiedadesVideo.Calidad;

import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback, PreviewCallback {

    private Camera mCamera;
    private SurfaceHolder mHolder;
    private Context context;
	private final String LOG_TAG = "CameraView";
	/**
	 * Two 8-bit channels per pixel at the chosen size; each recorded preview frame is copied into
	 * its byte buffer.
	 */
	private opencv_core.IplImage yuvIplimage = null;
	private Boolean isPreviewOn = false;
	private Boolean boolFlashSupported;
	private Boolean boolFlashTorchSupported;
	private volatile FFmpegFrameRecorder recorder;
	/**
	 * Receives the same audio buffers as recorder, but no video frames in this class.
	 */
	private volatile FFmpegFrameRecorder recorder2;
	private LinkedBlockingQueue<ShortBuffer> audioBuffer = new LinkedBlockingQueue<ShortBuffer>();
	private long framesXsecond = 0;
	private long lastFrame = 0;
	

	public CameraView(Context context) {
		super(context);
		this.context = context;
	}
	
	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public CameraView(Context context, LinkedBlockingQueue<ShortBuffer> audioBuffer) {
		super(context);
		this.context = context;
		this.audioBuffer = audioBuffer;
	}
	
	public void setRecorder(FFmpegFrameRecorder recorder,FFmpegFrameRecorder recorder2){
		this.recorder = recorder;
		this.recorder2 = recorder2;
	}
	
	@SuppressWarnings("deprecation")
	public void init(Integer pCamId) {
		
    	try {
    		// If opening throws, the catch tries once more; a second failure propagates to the
    		// caller.
    		mCamera = Camera.open(pCamId);
        } catch (RuntimeException e) {
        	if (mCamera != null) {
        		stopPreview();
        		mCamera.release();
        		mCamera = null;
        	}
        	mCamera = Camera.open(pCamId);
        }

        Camera.Parameters parameters = mCamera.getParameters(); //Get Settings for Camera
        List<Size> previewSizes = parameters.getSupportedPreviewSizes();
        
        // Stores medium-quality defaults when no properties exist, so the width read below never
        // comes from null properties.
        if(DataManager.sharedManager(context).getPropiedadesVideo() == null)
        	DataManager.sharedManager(context).setPropiedadesVideo(new PropiedadesVideo(Calidad.MEDIA));
        
        // largest preview width not above the configured width
        Camera.Size sizeChoosen = null;
        // Example: configured width 640 with sizes 1280, 800, 640, 320 leaves 640 and 320
        // eligible, and 640 wins; if every size is wider, sizeChoosen stays null and the width
        // assignment below throws NullPointerException.
        int lastWidth = 0;
        for (int i = 0; i < previewSizes.size(); i++) {
        	Camera.Size size = previewSizes.get(i);
        	if(DataManager.sharedManager(context).getPropiedadesVideo().cameraImageWidth >= size.width && size.width > lastWidth) {
        		lastWidth = size.width;
        		sizeChoosen = size;
        	}
        }
        
        List<int[]> frameRates = parameters.getSupportedPreviewFpsRange();
        for (int[] fpsRange : frameRates) {
        }
        
        // Writes the chosen size back into the shared properties, which surfaceCreated uses for
        // the buffer size and surfaceChanged uses as its target.
        DataManager.sharedManager(context).getPropiedadesVideo().cameraImageWidth = sizeChoosen.width;
        DataManager.sharedManager(context).getPropiedadesVideo().cameraImageHeight = sizeChoosen.height;
        
        // The image is built only once per view, so a later init that chooses another size keeps
        // the old image.
        if (yuvIplimage == null) {
        	yuvIplimage = opencv_core.IplImage.create(DataManager.sharedManager(context).getPropiedadesVideo().cameraImageWidth, 
        			DataManager.sharedManager(context).getPropiedadesVideo().cameraImageHeight, opencv_core.IPL_DEPTH_8U, 2);
        }
        
        //Se comprueba el soporte de flash
        boolFlashSupported = false;
        boolFlashTorchSupported = false;
        // The list is null when the camera has no flash; any non-null list counts as flash
        // support, and torch is preferred later when listed.
        List<String> listaSupportedFlashes = parameters.getSupportedFlashModes();
        if ((listaSupportedFlashes != null)){
        	boolFlashSupported = true;
        	if(parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)){
        		boolFlashTorchSupported = true;
        	}
        }
        
        // In portrait, both the display and the picture rotation are set to 90 degrees; parameters
        // are only applied in this branch.
        if(CynoraApplication.cameraOrientation.equals("portrait")){
        	parameters.set("orientation", "portrait");
        	mCamera.setDisplayOrientation(90);
        	parameters.setRotation(90);
        	mCamera.setParameters(parameters);
        }
        
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
        	// Stops any running preview before retargeting the camera to the new surface.
        	stopPreview();
        	if (mCamera != null){
	           	mCamera.setPreviewDisplay(holder); //set the surface to be used for live preview
	        	mCamera.setPreviewCallbackWithBuffer(this);
	        	Camera.Parameters camParams = mCamera.getParameters();
	        	// Example: 640x480 with a 12-bit format gives 640*480*12/8 = 460800 bytes. Only
	        	// this one buffer is queued, so onPreviewFrame must hand it back with
	        	// addCallbackBuffer or preview callbacks stop.
	        	int bufSize = (DataManager.sharedManager(context).getPropiedadesVideo().cameraImageWidth * DataManager.sharedManager(context).getPropiedadesVideo().cameraImageHeight *
	        			ImageFormat.getBitsPerPixel(camParams.getPreviewFormat()))/8;
	        	byte[] cbBuffer = new byte[bufSize];
	        	mCamera.addCallbackBuffer(cbBuffer);
	        	mCamera.setPreviewCallbackWithBuffer(this);
        	}
        } catch (IOException e) {
        	// Releasing and nulling the camera makes the later callbacks and controls that check
        	// for null skip it.
        	mCamera.release();
            mCamera = null;
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	if (mCamera != null) {
    	    int niceWidth          = DataManager.sharedManager(context).getPropiedadesVideo().cameraImageWidth;
    	    int niceHeight         = DataManager.sharedManager(context).getPropiedadesVideo().cameraImageHeight;
    	 
    	    //get the Camera parameters object 
    	    Camera.Parameters camParams = mCamera.getParameters();  

    	    //check what preview sizes do we have to chose from
    	    List<Size> previewSizes = camParams.getSupportedPreviewSizes();
    	    // Picks an exact width and height match, or else the last size with the target height
    	    // once a size with another height follows. Example: target 800x480 with 1280x720,
    	    // 720x480, 640x480, 320x240 ends on 640x480. If matching heights close the list,
    	    // nothing is set and the camera keeps its current size.
    	    if (previewSizes != null && previewSizes.size() > 0) {
    	        //we have a valid list of preview sizes, so check against it
    	        boolean canUseSize = false;
    	        int predWidth = 0;
    	        int predHeight = 0;
    	        //iterate all sizes to see if we have one that fits our needs
    	        for (Size size : previewSizes) {
    	            //compare by height with the target height of the preview
    	            if (niceHeight == size.height) {
        	            canUseSize = true;
        	            predHeight = size.height;
        	            predWidth = size.width;
    	                if (niceWidth == size.width) {
		    	            //exact match of the target size
		    	            camParams.setPreviewSize(niceWidth, niceHeight);
    	                    break;
    	                }
    	            } else {
    	                //target height already found: use the last size with that height
    	                if (canUseSize) {
    	                    camParams.setPreviewSize(predWidth, predHeight);
    	                    break;
    	                }
    	            }
    	        }
    	        
    	        // No size has the target height: comparing the first and last widths tells the
    	        // list order, then ALTA takes the widest, BAJA the narrowest and any other quality
    	        // the middle.
    	        if (!canUseSize) {
    	        	if(previewSizes.get(previewSizes.size()-1).width < previewSizes.get(0).width){
    	        		if(DataManager.sharedManager(context).getPropiedadesVideo().getCalidad() == Calidad.ALTA)
    	        			camParams.setPreviewSize(previewSizes.get(0).width, previewSizes.get(0).height);
    	        		else if(DataManager.sharedManager(context).getPropiedadesVideo().getCalidad() == Calidad.BAJA)
    	        			camParams.setPreviewSize(previewSizes.get(previewSizes.size()-1).width, previewSizes.get(previewSizes.size()-1).height);
    	        		else{
    	        			// Integer division runs before Math.ceil, so the index is size/2
    	        			// rounded down, e.g. 5 sizes give 2 and 4 sizes give 2.
    	        			int media = (int) Math.ceil(previewSizes.size()/2);
    	        			camParams.setPreviewSize(previewSizes.get(media).width, previewSizes.get(media).height);
    	        		}  
    	        	} else{
    	        		if(DataManager.sharedManager(context).getPropiedadesVideo().getCalidad() == Calidad.ALTA)
    	        			camParams.setPreviewSize(previewSizes.get(previewSizes.size()-1).width, previewSizes.get(previewSizes.size()-1).height);
    	        		else if(DataManager.sharedManager(context).getPropiedadesVideo().getCalidad() == Calidad.BAJA)
    	        			camParams.setPreviewSize(previewSizes.get(0).width, previewSizes.get(0).height);
    	        		else{
    	        			int media = (int) Math.ceil(previewSizes.size()/2);
    	        			camParams.setPreviewSize(previewSizes.get(media).width, previewSizes.get(media).height);
    	        		}
    	        	}
    	        	
    	        }
    	    }
    	 
    	    //Set preview FPS range
    	    camParams.setPreviewFpsRange(camParams.getSupportedPreviewFpsRange().get(0)[0], camParams.getSupportedPreviewFpsRange().get(0)[1]);
    	    
    	    //set Camera parameters
    	    mCamera.setParameters(camParams);
    	    
    	    //get actual preview Size
    	    mCamera.getParameters().getPreviewSize();
    	 
    	    // Has no effect if the preview is already running.
    	    startPreview();
    	}
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	// Any RuntimeException from the camera calls is swallowed, so teardown never throws into
    	// the view system.
    	try {
            if (mHolder != null)
            	mHolder.removeCallback(this);
            if (mCamera != null) {
            	mCamera.setPreviewCallback(null);
            	mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
            }
        } catch (RuntimeException e) {
            // ignored
        }
    }
    
    public void startPreview(){
    	// The isPreviewOn guard makes repeated calls harmless; stopPreview clears it.
    	if (!isPreviewOn && mCamera != null) {
    		isPreviewOn = true;
    		mCamera.startPreview();
			lastFrame = System.nanoTime();
    	}
    }

    public void stopPreview() {
        if (mCamera != null) {
        	isPreviewOn = false;
        	mCamera.stopPreview();
        	// Passing null clears the buffered callback too, so surfaceCreated must install it
        	// again before frames arrive.
        	mCamera.setPreviewCallback(null);
        }
    }

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames reach the recorder only when a recorder and image exist and recording is on; each
        // path that finishes normally gives the buffer back to the camera.
        if(yuvIplimage != null && recorder != null){
        	if(CynoraApplication.recording != null && CynoraApplication.recording){
		        yuvIplimage.getByteBuffer().put(data);
		    	try{
		    		// Microseconds since the app's start time, e.g. 2500 ms elapsed gives
		    		// 2,500,000. Audio is drained before this frame so samples queued so far are
		    		// written first.
		    		recorder.setTimestamp(1000 * (System.currentTimeMillis() - CynoraApplication.startTime));
					sendAudio();
					recorder.record(yuvIplimage);
					camera.addCallbackBuffer(data);
		    	} catch (FrameRecorder.Exception e) {
		    		// A recorder failure ends the broadcast through the hosting activity; the
		    		// context must be an ActivityLivestream or this cast throws.
		    		ActivityLivestream activity = (ActivityLivestream) context;
		    		activity.isError = true;
		    		activity.finalizarEmision(true);
		    		e.printStackTrace();
		    	}
        	}else {
        		camera.addCallbackBuffer(data);
        	}
    	}else {
    		camera.addCallbackBuffer(data);
    	}
	}
	
	/**
	 * Drains only the number of buffers present at entry, so audio arriving meanwhile waits for
	 * the next frame; the loop stops early if recording is turned off. Each buffer goes to
	 * recorder and, when set, to recorder2; a failed record is logged and the next buffer is
	 * tried.
	 */
	void sendAudio() {
        // drain the audio samples queued so far
        int pairSize = audioBuffer.size();
        while(pairSize > 0 && CynoraApplication.recording != null && CynoraApplication.recording) {
        	try {
            	ShortBuffer temp = audioBuffer.take();
                recorder.record(temp);
                if(recorder2 != null)
                	recorder2.record(temp);
            } catch (FrameRecorder.Exception e){
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        	--pairSize;
            Thread.yield();
        }
    }

	/**
	 * Stops the preview before releasing; afterwards the flash and zoom methods need another init.
	 */
	public void stopCamera() {
		stopPreview();
		if(mCamera != null){
			mCamera.release();
			mCamera = null;
		}
	}

	public Camera getCamera() {
		return mCamera;
	}
	
	public SurfaceHolder getSurfaceHolder(){
		return mHolder;
	}
	
	/**
	 * Uses torch, which stays lit, when available, otherwise FLASH_MODE_ON; returns false without
	 * touching the camera when init found no flash. Calling before init unboxes a null flag.
	 */
	public Boolean startFlash(){
		if (boolFlashSupported){
			Parameters p = mCamera.getParameters();
			
			p.setFlashMode(boolFlashTorchSupported ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_ON);
			mCamera.setParameters(p);
			return true;
		}
		return false;
	}
	
	public Boolean stopFlash(){
		if (boolFlashSupported){
			Parameters p = mCamera.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(p);
			return true;
		}
		return false;
	}
	
	public void startMicro(){
	}
	
	public void stopMicro(){
	}
	
	public Boolean getBoolFlashSupported(){
		return boolFlashSupported;
	}
	
	/**
	 * This and the other zoom methods need an open camera.
	 */
	public Boolean isZoomSupported(){
		Parameters p = mCamera.getParameters();
		return p.isZoomSupported();
    }
    
    public int getMaxZoom(){
    	Parameters p = mCamera.getParameters();
    	return p.getMaxZoom();
    }
    
    public void setZoom(int value){
    	Parameters p = mCamera.getParameters();
    	p.setZoom(value);
    	mCamera.setParameters(p);
    }

	@TargetApi(14)
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCamera != null) {
			// Only ACTION_DOWN on API 14 and later sets focus; other events are consumed and
			// ignored.
			if(Build.VERSION.SDK_INT >= 14) {
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					return true;
				}

				float x = event.getX();
		        float y = event.getY();
		        float touchMajor = event.getTouchMajor();
		        float touchMinor = event.getTouchMinor();

		        // The rectangle spans the touch ellipse's axes around the touch point.
		        Rect touchRect = new Rect(
		            (int)(x - touchMajor / 2),
		            (int)(y - touchMinor / 2),
		            (int)(x + touchMajor / 2),
		            (int)(y + touchMinor / 2));

		        // The bounds of the focus areas are from -1000 to 1000
		        Rect focusArea = new Rect();
		        // Example: in a 1080-pixel-wide view, left edge 540 maps to 540*2000/1080-1000 =
		        // 0, the centre of camera space.
		        focusArea.set(touchRect.left * 2000 / this.getWidth() - 1000,
		            touchRect.top * 2000 / this.getHeight() - 1000,
		            touchRect.right * 2000 / this.getWidth() - 1000,
		            touchRect.bottom * 2000 / this.getHeight() - 1000);

		        Camera.Parameters p = mCamera.getParameters();

		        // Check that focus areas are supported
		        if (p.getMaxNumFocusAreas() > 0 && p.getFocusAreas() != null && p.getFocusAreas().size() < p.getMaxNumFocusAreas()) {
		            // Check if macro is a supported focus mode
			    	if(p.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_MACRO)){
			    		p.setFocusMode(Parameters.FOCUS_MODE_MACRO);
			    	}

		            List<Camera.Area> rects = new ArrayList<Camera.Area>();
		            // 1000 is the largest area weight the camera accepts.
		            rects.add(new Camera.Area(focusArea, 1000));

		            p.setFocusAreas(rects);

		            // Check that metering areas are supported
		            if (p.getMaxNumMeteringAreas() > 0 && (p.getMeteringAreas() == null || p.getMeteringAreas().size() < p.getMaxNumMeteringAreas())) {
		                List<Camera.Area> rectMetering = new ArrayList<Camera.Area>();

		                rectMetering.add(new Camera.Area(focusArea, 1000));

		                p.setMeteringAreas(rectMetering);
		            }

		            // Parameters are applied only if the area lies inside the bounds; otherwise
		            // the prepared changes are discarded.
		            if ((focusArea.right < 1000 && focusArea.left > -1000 && focusArea.top < 1000 && focusArea.bottom > -1000)) {
		                // Set parameters
		                mCamera.setParameters(p);

	                    ((ActivityLivestream) context).touchFocus(new Point((int)x, (int)y));

		                // Call for Auto Focus
		                mCamera.autoFocus(new Camera.AutoFocusCallback() {
		                    // The focus result is ignored.
		                    @Override
		                    public void onAutoFocus(boolean success, Camera camera) {
		                    }

		                });
		            }

		        }
			}
		}
	    // Returns true for every event, so the view consumes all touches.
	    return true;
	}

}
