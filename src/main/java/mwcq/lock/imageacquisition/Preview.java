package mwcq.lock.imageacquisition;

import android.hardware.Camera;

/**
 * Lifecycle of a camera preview: start it, freeze to a still picture, release the camera.
 */
public interface Preview {

	
	/**
	 * Get the camera instance attached with this preview.
	 * 
	 * @return
	 */
	public Camera getCamera();
	
	/**
	 * Check if preview is currently running
	 * 
	 * @return isRunning
	 */
	public boolean isPreviewRunning();
	
	/**
	 * Start preview
	 */
	public void startPreview();
	
	/**
	 * Release the camera
	 */
	public void releaseCamera();

	/**
	 * Freeze the preview
	 */
	public void freeze();
}
