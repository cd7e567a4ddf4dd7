/*
 * A transparent surface kept above the window paints face feedback: a centered background bitmap,
 * a crop of a gray face image in the top-left corner, and a red outline around a detected face.
 * surfaceChanged stores the surface size in mWidth and mHeight. Callers then push images and a
 * face rect through the setters and call doDraw, which repaints everything in one lock-and-post
 * cycle. setFaceRect and faceRectISInCenterArea share the same scaling and optional horizontal
 * mirroring to map detector coordinates onto the surface.
 */
package mwcq.lock.facelock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SVDraw extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Optional background bitmap, drawn centered at its own size on every doDraw when non-null.
     */
    private Bitmap mBmp;

    /**
     * Surface size from the latest surfaceChanged; both stay zero before it runs, so any rect
     * scaled before then collapses to the origin.
     */
    private int mWidth;
    private int mHeight;

    private Bitmap mFaceGrayImage = null;
    private Bitmap mFaceMaskImage = null;
    private RectF mFaceRect = new RectF();
    /**
     * Face rect kept in the unscaled detector coordinates and used as the source crop into
     * mFaceGrayImage.
     */
    private Rect mGrayFaceRect = new Rect();
    private Rect mSrcRect = new Rect();

    private Paint mFacePaint = new Paint();
    /**
     * Destination rect reused by doDraw for both the background and the gray crop, so each use
     * resets it first.
     */
    private Rect mOverlaymaskRect = null;

    private boolean mIsDrawRect = false;

    /** holder for Surface */
    protected SurfaceHolder mSurfaceHolder;

    /**
     * The transparent format plus setZOrderOnTop means only what doDraw paints covers the views
     * beneath; registering this as the holder callback is what delivers the surface size.
     */
    public SVDraw(Context context) {
        super(context);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        setClearDrawPaint();
        mOverlaymaskRect = new Rect();

        /* place Surface on top of the window */
        this.setZOrderOnTop(true);
    }

    /**
     * Same setup as the Context constructor, for callers holding an ImageAcqisitionActivity.
     */
    public SVDraw(ImageAcqisitionActivity context) {
        super(context);

        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        setClearDrawPaint();
        mOverlaymaskRect = new Rect();

        /* place Surface on top of the window */
        this.setZOrderOnTop(true);
    }

    public void setFaceGrayImage(Bitmap aBmp) {
        mFaceGrayImage = aBmp;
    }

    public void setFaceMaskImage(Bitmap aBmp) {
        mFaceMaskImage = aBmp;
    }

    /**
     * Doubles the detector rect and scales a 480x640 base onto mWidth x mHeight; e.g. with mWidth
     * 720, left 60 gives 60*2/480*720 = 180. A null rect empties mFaceRect so doDraw skips the
     * outline, and leaves mGrayFaceRect as it was.
     */
    public void setFaceRect(Rect aRect, boolean aCameraType, boolean aIsDrawRect) {
        mIsDrawRect = aIsDrawRect;
        if (aRect != null) {
            float px1 = (float)(aRect.left * 2) / 480.f * mWidth;
            float py1 = (float)(aRect.top * 2) / 640.f * mHeight;
            float px2 = (float)(aRect.right * 2) / 480.f * mWidth;
            float py2 = (float)(aRect.bottom * 2) / 640.f * mHeight;
            // When aCameraType is true the rect is mirrored about the surface's vertical center:
            // new left = 2*centerX - faceCenterX - width/2. With mWidth 480, a face at left 100,
            // width 80 has center 140 and moves to left 300, center 340; both branches use this
            // formula.
            if (aCameraType) {
                mFaceRect.set(px1, py1, px2, py2);
                float CanvascenterX = mWidth / 2;
                float FacecenterX = mFaceRect.left + mFaceRect.width() / 2;
                if (CanvascenterX > FacecenterX) {
                    float px = CanvascenterX * 2 - FacecenterX - mFaceRect.width() / 2;
                    mFaceRect.set(px, mFaceRect.top,
                            px + mFaceRect.width(), mFaceRect.bottom);
                } else {
                    float px = CanvascenterX * 2 - FacecenterX - mFaceRect.width() / 2;
                    mFaceRect.set(px, mFaceRect.top,
                            px + mFaceRect.width(), mFaceRect.bottom);
                }
            } else {
                mFaceRect.set(px1, py1, px2, py2);
            }
            // The unscaled rect is what doDraw crops from the gray image.
            mGrayFaceRect.set(aRect.left, aRect.top,
                    aRect.right, aRect.bottom);
        } else {
            mFaceRect.set(0, 0, 0, 0);
        }

    }

    private void setClearDrawPaint() {
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        mWidth = w;
        mHeight = h;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Wipes the whole surface to transparent without drawing anything else.
     */
    void clearDraw()
    {
        Canvas canvas = mSurfaceHolder.lockCanvas();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mSurfaceHolder.unlockCanvasAndPost(canvas);
    }

    /**
     * Clears first so no outline from an earlier frame remains, then paints background, gray crop
     * and outline in that order, so later layers cover earlier ones.
     */
    public void doDraw()
    {
        Canvas canvas = mSurfaceHolder.lockCanvas();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (mBmp != null) {
            // Centers the bitmap at its own size; e.g. a 600-wide bitmap on a 720-wide view starts
            // at x = 60, and a bitmap wider than the view gets a negative offset and is clipped
            // evenly on both sides.
            int x = (getWidth() - mBmp.getWidth()) / 2;
            int y = (getHeight() - mBmp.getHeight()) / 2;

            mOverlaymaskRect.set(x, y, x + mBmp.getWidth(), y + mBmp.getHeight());
            mSrcRect.set(0, 0, mBmp.getWidth(), mBmp.getHeight());

            canvas.drawBitmap(mBmp, mSrcRect, mOverlaymaskRect, null);
        }

        /* Gray Face Image */
        if (mFaceGrayImage != null) {
            // The crop at mGrayFaceRect is stretched into a fixed 92x120 box at the top-left
            // corner.
            mOverlaymaskRect.set(0, 0, 92, 120);
            canvas.drawBitmap(mFaceGrayImage, mGrayFaceRect, mOverlaymaskRect, null);
        }

        /* Draw Face Rectangle */
        if (mFaceRect != null && mFaceRect.width() > 0 && mIsDrawRect) {
            mFacePaint.setColor(Color.RED);
            mFacePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(mFaceRect, mFacePaint);
        }

        mSurfaceHolder.unlockCanvasAndPost(canvas);
    }

    /* return true if there is face in center area of drawing area */
    public boolean faceRectISInCenterArea(Rect aRect, boolean aCameraType) {
        // Scales like setFaceRect but on a 120x160 base, so x = 2*left/120*mWidth, and mirrors the
        // same way for aCameraType; only the centers of the scaled rect and the surface are
        // compared.
        RectF rt1 = new RectF();
        float px1 = (float)(aRect.left * 2) / 120.f * mWidth;
        float py1 = (float)(aRect.top * 2) / 160.f * mHeight;
        float px2 = (float)(aRect.left + aRect.width()) * 2 / 120.f * mWidth;
        float py2 = (float) (aRect.top + aRect.height()) * 2 / 160.f * mHeight;
        if (aCameraType) {
            rt1.set(px1, py1, px2, py2);
            float CanvascenterX = mWidth / 2;
            float FacecenterX = rt1.left + rt1.width() / 2;
            if (CanvascenterX > FacecenterX) {
                float px = CanvascenterX * 2 - FacecenterX - rt1.width() / 2;
                rt1.set(px, rt1.top,
                        px + rt1.width(), rt1.bottom);
            } else {
                float px = CanvascenterX * 2 - FacecenterX - rt1.width() / 2;
                rt1.set(px, rt1.top,
                        px + rt1.width(), rt1.bottom);
            }
        } else {
            rt1.set(px1, py1, px2, py2);
        }

        /* let's make it easy, just check the center distance between the face rect and drawing area */
        float centerx = mWidth / 2;
        float centery = mHeight / 2;
        float faceCenterx = rt1.left + rt1.width() / 2;
        float faceCentrey = rt1.top + rt1.height() / 2;
        float offsetx = centerx - faceCenterx;
        float offsety = centery - faceCentrey;

        // Both offsets must lie strictly within 5 pixels; e.g. on a 480x640 surface the face
        // center must fall between 235 and 245 across and between 315 and 325 down.
        if (offsetx > -5.f && offsetx < 5.f && offsety > -5.f && offsety < 5.f) {
            return true;
        } else {
            return false;
        }
    }

    /* set background image resource */
    public void setImgResource(Bitmap aBmp) {
        // Takes effect on the next doDraw.
        this.mBmp = aBmp;
    }
}
