package mwcq.opencv;

/*
 * this class is used to communicate with opencv library
 */
public class OpenCV {
	static{
		// Runs once, when the class is first loaded. If the library cannot be loaded, the class
		// cannot be used at all.
		System.loadLibrary("opencv");
	}
	/**
	 * Holds no state; every method hands its arguments to the matching native call and returns
	 * that result unchanged.
	 */
	public OpenCV(){
	
	}
	/*
	 * this method is used to extract SURF feature from image 
	 */
	public void extractSURFFeature(){
		native_opencv_extractSURFFeature();
	}
	/*
	 * this method is used to create a socket image frame cap
	 */
	public boolean createSocketCapture(String address_str,String port_str,int width,int height){
		// Address and port are passed as strings. Width and height set the size of the frames to
		// capture.
		return native_opencv_createsocketcapture(address_str, port_str,width, height);
	}
	/*
	 * this method is used to release socket camera;
	 */
	public void releasesocketCapture(){
		native_opencv_releasesocketCapture();
	}
	/*
	 * this method is used to grab source system image from socket camera
	 */
	public boolean grabsourceImageFromCapture(){
		// Returns whether a frame was grabbed; getSourceImage then reads it as bytes.
		return native_opencv_grabsourceImagefromCapture();
	}
	/*
	 * this method is used to return a source image
	 */
	public byte[] getSourceImage(){
		return native_opencv_getSourceImage();
	}
	/*
	 * this method is used to recognize face image
	 */
	public float recognizeFaceImage(int[] aPixels,int aWidth,int aHeight){
		// Takes the pixels as ints together with their width and height, and returns the
		// recognizer's float result.
		return native_opencv_recognizerfaceimage(aPixels, aWidth, aHeight);
	}
	/*
	 * set source image
	 */
	public boolean setSourceImage(int[] pixels,int width,int height){
		return native_opencv_setSourceImage(pixels, width, height);
	}
	/*
	 * find contours of image
	 */
	public boolean[] findContours(int width,int height){
		return native_opencv_findcontours(width, height);
	}
	/*
	 * init face detection and recognition
	 */
	public boolean initFaceDetection(String cascade_path_face_str,String cascade_path_eyes_str,int aHisType){
		// Both cascade paths and the histogram type are forwarded as given. Call
		// releaseFaceDetection to free what this sets up.
		return native_opencv_initfacedetection(cascade_path_face_str, cascade_path_eyes_str,aHisType);
	}
	/*
	 * release face detection instance
	 */
	public void releaseFaceDetection(){
		native_opencv_releasefacedetection();
	}
	/*
	 * find all faces from preset source image
	 */
	public Object[] findAllFaces(){
		// Works on the image set by setSourceImage, unlike findSingleFace, which takes its own
		// pixels.
		return native_opencv_findallfaces();
	}
	public Object findSingleFace(int [] aPixels,int aWidth,int aHeight){
		return native_opencv_findfaceinimage(aPixels, aWidth, aHeight);
	}
	/*
	 * highlight faces from preset image
	 */
	public boolean highLightFaces(){
		return native_opencv_highlightfaces();
	}
	
	/*
	 * register face from camera
	 */
	public boolean registerFromCam(int[] pixels,String personName_str,int srcwidth,int srcheight,int deswidth,int desheight,int persons,int newPersonFaces)
	{
		// Takes the source size and a separate destination size, plus the person count and the
		// number of faces for the new person.
		return native_opencv_registerfromcam(pixels, personName_str,srcwidth,srcheight,deswidth,desheight,persons,newPersonFaces);
	}
	/*
	 * face recognition train method
	 */
	public void learn(){
		// Trains on the registered faces; setTrainTemplatePath sets the template file path.
		native_opencv_learn();
	}
	/*
	 * set train template file path
	 */
	public void setTrainTemplatePath(String trainTemplate_str){
		native_opencv_settraintemplatepath(trainTemplate_str);
	}
	
	public void Smooth(int[] src,int[] dst,int width,int height){
		native_opencv_smooth(src,dst,width,height);
	}
	
	public native void native_opencv_extractSURFFeature();
	public native boolean native_opencv_createsocketcapture(String address_str,String port_str,int width,int height);
	public native void native_opencv_releasesocketCapture();
	public native boolean native_opencv_grabsourceImagefromCapture();
	public native byte[] native_opencv_getSourceImage();
	public native float native_opencv_recognizerfaceimage(int [] pixels,int width,int height);
	public native boolean native_opencv_setSourceImage(int[] pixels,int width,int height);
	public native boolean[] native_opencv_findcontours(int width,int height);
	public native boolean native_opencv_initfacedetection(String cascade_path_face_str,String cascade_path_eyes_str,int aHisType);
	public native void native_opencv_releasefacedetection();
	public native boolean native_opencv_highlightfaces();
	public native Object[] native_opencv_findallfaces();
	public native Object native_opencv_findfaceinimage(int [] pixels,int width,int height);
	public native void native_opencv_smooth(int[] src,int[] dst,int width,int height);
	public native Object native_opencv_findsingleface();
	public native boolean native_opencv_registerfromcam(int[] pixels,String personName_str,int srcwidth,int srcheight,int deswidth,int desheight,int persons,int newPersonFaces);
	public native void native_opencv_learn();
	public native void native_opencv_settraintemplatepath(String trainTemplate);
}
