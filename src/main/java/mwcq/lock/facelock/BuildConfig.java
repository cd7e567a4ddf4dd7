package mwcq.lock.facelock;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
