/*
 * A SurfaceView that opens a camera, preferring a front-facing one, configures it and receives
 * every preview frame. When CameraActivity's flags allow, the latest NV21 frame is turned into
 * JPEG bytes, decoded, rotated, halved and handed to the activity's face-finding thread. Control
 * runs surfaceCreated → initializeCamera → openCamera → setCameraParametersPreview → preview. Each
 * frame then goes to StreamIt.onPreviewFrame → startGetPictures → onGetPictures. The camera,
 * cameraback and streamIt fields are shared across these steps. surfaceDestroyed releases the
 * camera and clears surfacedCreated. The activity's camera-parse flag acts as a gate: a frame is
 * processed only while it is false, and setting it true blocks the frames that follow.
 */
package mwcq.lock.imageacquisition;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import mwcq.lock.facelock.R;
import mwcq.lock.facelock.SVDraw;

public class PreviewActivity extends SurfaceView implements SurfaceHolder.Callback, Preview{
	
	private static final String tag = "PreviewActivity";
	private Camera camera;
	
	private SVDraw mSVDraw = null;
	private StreamIt streamIt = null;
	SurfaceHolder mHolder;
	/**
	 * Set true after the first initialization and false when the surface is destroyed;
	 * startPreview opens a new camera only while it is true.
	 */
	boolean surfacedCreated = false;
	
	
	private CameraActivity preActivity = null;
	/**
	 * Set true once the configured picture size is found and never reset afterwards.
	 */
	private boolean contains = false;
	
	// True unless a front-facing camera was opened.
	private boolean cameraback = false;
	
	public PreviewActivity(CameraActivity preActivity, Context context) {
		super(context);
		this.preActivity = preActivity;
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		// Push buffers are the surface type older Android versions need for a camera preview;
		// newer versions ignore the setting.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	};
	
	public void setSVDraw(SVDraw aSVDraw) {
		mSVDraw = aSVDraw;
	}

	public Activity getActivity() {
		return preActivity;
	}
	
	@Override
	public Camera getCamera() {
		return camera;
	}

	@Override
	public boolean isPreviewRunning() {
		// Reports the surface state, not whether the camera's preview actually started.
		return surfacedCreated;
	}

	@Override
	public void startPreview() {
		// With a camera already held, it only reconnects and restarts the preview; otherwise it
		// opens and configures one, but only if the surface exists.
		if (getCamera() != null) {
			try {
				
				getCamera().reconnect();
				
				getCamera().startPreview();
			} catch (Exception e) {
				Log.e(tag, "Unable to reconnect to camers or start preview",
						e);
			}
		} else if (surfacedCreated) {
			openCamera();

			try {
				
				// setup the camera.
				setCameraParametersPreview();

				camera.setPreviewDisplay(mHolder);
				camera.startPreview();
			} catch (Exception e) {
				// Release the camera, if one opened.
				if (camera != null)
					camera.release();
				camera = null;
				Log.e(tag, "Error setting preview", e);
			}
		}

	}

	@Override
	public void releaseCamera() {
		try {
			if (getCamera() != null) {
				getCamera().stopPreview();
				// Clearing the callback stops StreamIt from receiving frames for a camera that is
				// being released.
				camera.setPreviewCallback(null);
				getCamera().release();
			}
			camera = null;
		} catch (Exception e) {
			Log.e(tag, "Error stopping and releasing camera", e);
		}
	}

	@Override
	public void freeze() {
		try {
			// With no camera, getCamera() returns null and the resulting exception is caught and
			// logged below.
			getCamera().takePicture(null, null, jpegCallback);
		} catch (Exception e) {
			Log.e(tag, "Error taking the picture ", e);
	    }
	}

	ShutterCallback shutterCallback = new ShutterCallback() {
        public void onShutter() {
            Log.d(tag, "onShutter'd");
        }
    };

    /** Handles data for raw picture */
    PictureCallback rawCallback = new PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.d(tag, "onPictureTaken - raw");
        }
    };
    
    PictureCallback jpegCallback = new PictureCallback() {

		public void onPictureTaken(byte[] jpegData, Camera camera) {
		}
 	};


	// Surface Holder.
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		Log.d(tag, "Surface created called");

		initializeCamera(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		releaseCamera();
		surfacedCreated = false;

	}
	
	private void openCamera() {
		// Assumes a back camera until a front-facing one opens; both this flag and the activity's
		// camera type are flipped only on that success.
		cameraback = true;
		preActivity.SetCameraType(false);
		// This function will always be called even if we release and then
		// restart the previwe. To make sure we open the camera only once we
		// check if the camera is NULL.
		if (null == camera) {
			// Get android's camera info object
			CameraInfo cameraInfo = new CameraInfo();
			int cameraCount = Camera.getNumberOfCameras();
			// Tries every front-facing camera index; Camera.open throws if the camera is in use,
			// and that exception is caught here.
			for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
		        Camera.getCameraInfo( camIdx, cameraInfo );
		        if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {

		        	try {
						
						camera = Camera.open(camIdx);
						cameraback = false;
						preActivity.SetCameraType(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
		        }
			}
	    
			// Falls back to Camera.open(), the first back-facing camera; camera stays null if that
			// fails too.
			if (null == camera) {
				try {
					
					camera = Camera.open(); //Make sure the camera is handled
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	// Initialize the camera
	private void initializeCamera(SurfaceHolder holder)
	{
		// open the camera if required.
		try {
			
			// This function will always be called even if we release and then
			// restart the previwe. To make sure we open the camera only once we
			// check if the camera is NULL.
			if (null == camera) {
				
				openCamera();
				
				try {
														
					// setup the camera.
					setCameraParametersPreview();
										
					camera.setPreviewDisplay(holder);
					camera.startPreview();
					
				} catch (Exception e) {
					// Release the camera, if one opened.
					if (camera != null)
						camera.release();
					camera = null;
					Log.e(tag, "Error setting preview", e);
				}
				// Set true even when setup failed, so a later startPreview can try to open the
				// camera again.
				surfacedCreated = true;

			} else {

				// Simply start the preview.
				startPreview();
			}
		} catch (Exception e) {
			Log.e(tag, "Error creating camera", e);
		}
		
		Log.d(tag, "Camera is initialized");
	}
	
	private void setCameraParametersPreview() {

		Camera.Parameters parameters = camera.getParameters();
		
		// 设置预览照片的大小
		List<Size> sizeList = parameters.getSupportedPreviewSizes();
		// Starts from the first listed preview size for both the preview and picture sizes;
		// skipped when only one size is listed.
		if(sizeList.size()>1){
			Iterator<Size> itor = sizeList.iterator();
			while(itor.hasNext()){
				Camera.Size cur = itor.next();
				parameters.setPictureSize(cur.width, cur.height);
				parameters.setPreviewSize(cur.width, cur.height);
				
				break;
				
			}
		}
		
		// Get picture sizes
		String picture_size = getResources().getString(R.string.picture_size);
		List<Size> sizeList1 = parameters.getSupportedPictureSizes();
		if(sizeList1.size()>1){
			Iterator<Size> itor = sizeList1.iterator();
			while(itor.hasNext()){
				Camera.Size cur = itor.next();
				// The size must be picture_size itself, such as "640x480".
				if(picture_size.equals(cur.width + "x" + cur.height)){
					parameters.setPictureSize( cur.width, cur.height);
					parameters.setPreviewSize( cur.width, cur.height);
					contains = true;
					
					break;
				}
			}
		}
		if( !contains){
			Toast.makeText(this.getContext(),
					R.string.mwcq_no_resolution , 
					5).show();
		}
	    
			// Portrait mode.
		int orientation = getResources().getConfiguration().orientation;
	    // Portrait rotates the on-screen preview 90 degrees and sets the JPEG "rotation" to 90 as
	    // well; landscape leaves both unrotated.
	    if ( orientation != Configuration.ORIENTATION_LANDSCAPE ) {
	      // This is an undocumented although widely known feature
	      parameters.set( "orientation", "portrait" );

	      parameters.set("rotation", 90);
	      camera.setDisplayOrientation( 90 );
	    }
	    else {
	      // This is an undocumented although widely known feature
	      parameters.set( "orientation", "landscape" );

	      camera.setDisplayOrientation( 0 );
	    }
	    parameters.setJpegQuality(100);

		camera.setParameters(parameters);
		
		if (streamIt == null)
			streamIt = new StreamIt();
		// The StreamIt instance is created once and reused on reconfiguration, so its frame field
		// persists.
		camera.setPreviewCallback(streamIt);
	}

	/**
	 * Returns the supported preview size with the smallest area; on a tie the earlier entry is
	 * kept.
	 */
	private Size getBestPreviewSize(Camera.Parameters parameters) {
		Size result = null;

		for (Size size : parameters.getSupportedPreviewSizes()) {
			if (result == null) {
				result = size;
			} else {
				int resultArea = result.width * result.height;
				int newArea = size.width * size.height;

				if (newArea < resultArea)
					result = size;
			}
		}

		return result;
	}	
	
	class StreamIt implements Camera.PreviewCallback {

		/**
		 * Latest raw preview frame; onGetPictures reads it and then clears it.
		 */
		public byte[] yuv420sp = null;

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			
			yuv420sp = data; 
			if (preActivity != null) {
				
				// Work starts only when both activity flags are false, and setting the
				// camera-parse flag true first makes the following frames skip this block.
				if ( preActivity.GetCameraParseface() == false) {

					if ( preActivity.GetParseface() == false ) {
						preActivity.SetCameraParseface(true);
															
						 startGetPictures();
						 
						 if (mSVDraw != null) {
							 mSVDraw.doDraw();
						 }
							
					}
					
					}
				}
			}
		}
		
	public void onGetPictures(){
		if( camera != null )
		{
			Parameters parameters = camera.getParameters();//解析
			int format = parameters.getPreviewFormat();//图像格式
			if( format == ImageFormat.NV21){
					int w = parameters.getPreviewSize().width;
					int h = parameters.getPreviewSize().height;
					
					// A null strides argument makes YuvImage assume the rows are packed at width
					// w.
					YuvImage yuv_image = new YuvImage( streamIt.yuv420sp, format, w, h, null );
					Rect rect = new Rect( 0, 0, w, h );
					ByteArrayOutputStream output_stream = new ByteArrayOutputStream();
					// Compresses the whole frame to JPEG at quality 100 and decodes it back,
					// because BitmapFactory can't read raw NV21 data.
					yuv_image.compressToJpeg( rect, 100, output_stream );
					Matrix m = new Matrix();
					// Back camera rotates +90 degrees and front camera −90, then both scale by
					// half: a 640x480 frame becomes a 240x320 bitmap.
					if (cameraback) {
						m.postRotate(90);
					} else {
						m.postRotate(-90);
					}
					m.postScale(0.5f,0.5f);
					Bitmap bmp = BitmapFactory.decodeByteArray( output_stream.toByteArray( ), 0, output_stream.size());
					if (bmp != null && bmp.getHeight() > 0) {
						Bitmap mBitmap = Bitmap.createBitmap(
	                            bmp, 
	                            0, 
	                            0, 
	                            bmp.getWidth(), 
	                            bmp.getHeight(),
	                            m, 
	                            true);
						// The rotated copy goes to the activity; the decoded original is recycled
						// afterwards.
						preActivity.startFindSingleFaceThread(mBitmap);
						if( bmp != null ){
							 bmp.recycle( );
							 bmp = null;
						}
					}
					else {
						// A frame that fails to decode reopens the gate, so the next frame is
						// tried.
						preActivity.SetCameraParseface(false);
					}
					streamIt.yuv420sp = null;
			}
		}
	}
	
	/**
	 * Writes the JPEG bytes to Facelock/pic on external storage under an upper-case random UUID in
	 * braces, so each call gets a new file name.
	 */
	private void createImageFile(byte[] jpegData) throws IOException 
	{
		// Create a filename
		final File picDir = new File(Environment.getExternalStorageDirectory(), "Facelock/pic");
		if (!picDir.exists()) {
			picDir.mkdirs();
		}
		final String guid = UUID.randomUUID().toString().toUpperCase();
		final String filepart = "{" + guid + "}";
		File jpgFile = new File(picDir, filepart + ".jpg");
    
		FileOutputStream outStream = new FileOutputStream(jpgFile);
		outStream.write(jpegData);
		outStream.close();
	}

	/**
	 * Runs the frame conversion on whatever thread delivered the preview frame.
	 */
	public void startGetPictures(){
		onGetPictures();
	}
}
