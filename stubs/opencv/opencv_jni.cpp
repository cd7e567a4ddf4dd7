// Stands in for the maker's native library libopencv.so behind mwcq.opencv.OpenCV.
// Only the face natives the app reaches are here; each hands on to Debian's OpenCV 4.6
// (Haar cascades for detection, the contrib face module's LBPH recognizer for recognition).
#include <jni.h>
#include <sys/stat.h>
#include <mutex>
#include <string>
#include <vector>
#include <opencv2/imgproc.hpp>
#include <opencv2/objdetect.hpp>
#include <opencv2/face.hpp>

#define JNI_FN(ret, name) extern "C" JNIEXPORT ret JNICALL Java_mwcq_opencv_OpenCV_native_1opencv_1##name

static std::mutex lock;                      // the app calls from several threads
static cv::CascadeClassifier faceCascade, eyesCascade;
static bool initialised = false;
static std::string templatePath;
static std::vector<cv::Mat> samples;         // gray faces kept by registerfromcam
static std::vector<int> labels;
static cv::Size faceSize(92, 112);           // size of the kept faces, reused by recognition
static cv::Ptr<cv::face::LBPHFaceRecognizer> model;  // template last loaded from templatePath
static struct timespec modelTime;            // modification time of the loaded template

static std::string str(JNIEnv* env, jstring s) {
    if (!s) return "";
    const char* c = env->GetStringUTFChars(s, nullptr);
    std::string r(c);
    env->ReleaseStringUTFChars(s, c);
    return r;
}

// Android ARGB ints are BGRA bytes on a little-endian CPU; returns the gray picture (empty if too few pixels).
static cv::Mat gray(JNIEnv* env, jintArray pixels, int width, int height) {
    cv::Mat g;
    if (!pixels || width <= 0 || height <= 0 || env->GetArrayLength(pixels) < (jsize)width * height) return g;
    cv::Mat bgra(height, width, CV_8UC4);
    env->GetIntArrayRegion(pixels, 0, width * height, (jint*)bgra.data);
    cv::cvtColor(bgra, g, cv::COLOR_BGRA2GRAY);
    return g;
}

// Largest face in the gray picture; an empty rectangle when there is none.
static cv::Rect largestFace(const cv::Mat& g) {
    cv::Rect best;
    if (!initialised || g.empty()) return best;
    cv::Mat eq;
    cv::equalizeHist(g, eq);
    std::vector<cv::Rect> faces;
    faceCascade.detectMultiScale(eq, faces, 1.1, 3, 0, cv::Size(30, 30));
    for (const cv::Rect& r : faces)
        if (r.area() > best.area()) best = r;
    return best;
}

// The face cut out of the gray picture and scaled to faceSize; empty when there is no face.
static cv::Mat faceSample(const cv::Mat& g) {
    cv::Mat f;
    cv::Rect r = largestFace(g);
    if (!r.empty()) cv::resize(g(r), f, faceSize);
    return f;
}

JNI_FN(jboolean, initfacedetection)(JNIEnv* env, jobject, jstring facePath, jstring eyesPath, jint) {
    std::lock_guard<std::mutex> g(lock);
    initialised = faceCascade.load(str(env, facePath)) && eyesCascade.load(str(env, eyesPath));
    return initialised;
}

JNI_FN(void, releasefacedetection)(JNIEnv*, jobject) {
    std::lock_guard<std::mutex> g(lock);
    faceCascade = cv::CascadeClassifier();
    eyesCascade = cv::CascadeClassifier();
    initialised = false;
}

JNI_FN(void, settraintemplatepath)(JNIEnv* env, jobject, jstring path) {
    std::lock_guard<std::mutex> g(lock);
    templatePath = str(env, path);
    model.release();
}

JNI_FN(jobject, findfaceinimage)(JNIEnv* env, jobject, jintArray pixels, jint width, jint height) {
    cv::Rect r;
    {
        std::lock_guard<std::mutex> g(lock);
        r = largestFace(gray(env, pixels, width, height));
    }
    if (r.empty()) return nullptr;
    jclass cls = env->FindClass("android/graphics/Rect");
    if (!cls) return nullptr;
    jmethodID ctor = env->GetMethodID(cls, "<init>", "(IIII)V");
    return env->NewObject(cls, ctor, r.x, r.y, r.x + r.width, r.y + r.height);
}

JNI_FN(jboolean, registerfromcam)(JNIEnv* env, jobject, jintArray pixels, jstring, jint srcwidth, jint srcheight,
                                  jint deswidth, jint desheight, jint persons, jint) {
    std::lock_guard<std::mutex> g(lock);
    if (deswidth > 0 && desheight > 0) faceSize = cv::Size(deswidth, desheight);
    cv::Mat f = faceSample(gray(env, pixels, srcwidth, srcheight));
    if (f.empty()) return false;
    samples.push_back(f);
    labels.push_back(persons > 1 ? persons - 1 : 0);
    return true;
}

// Trains on the kept faces, writes the template, and starts the next enrolment afresh.
JNI_FN(void, learn)(JNIEnv*, jobject) {
    std::lock_guard<std::mutex> g(lock);
    if (samples.empty() || templatePath.empty()) return;
    try {
        cv::Ptr<cv::face::LBPHFaceRecognizer> m = cv::face::LBPHFaceRecognizer::create();
        m->train(samples, labels);
        m->write(templatePath);
    } catch (const cv::Exception&) {}   // e.g. the template's folder does not exist
    samples.clear();
    labels.clear();
    model.release();
}

// LBPH distance of the largest face to the template (lower is closer); -1 without face or template.
JNI_FN(jfloat, recognizerfaceimage)(JNIEnv* env, jobject, jintArray pixels, jint width, jint height) {
    std::lock_guard<std::mutex> g(lock);
    struct stat st;
    if (templatePath.empty() || stat(templatePath.c_str(), &st) != 0) return -1;
    if (!model || st.st_mtim.tv_sec != modelTime.tv_sec || st.st_mtim.tv_nsec != modelTime.tv_nsec) {
        try {
            model = cv::face::LBPHFaceRecognizer::create();
            model->read(templatePath);
            modelTime = st.st_mtim;
        } catch (const cv::Exception&) { model.release(); return -1; }
    }
    cv::Mat f = faceSample(gray(env, pixels, width, height));
    if (f.empty() || model->empty()) return -1;
    int label = -1;
    double distance = 0;
    model->predict(f, label, distance);
    return (jfloat)distance;
}
