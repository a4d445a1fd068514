/*
 * Crop view that draws a bitmap through a matrix, lets one finger drag it and two fingers pinch
 * it, and shades everything outside a centered frame of fixed aspect ratio. The frame and a
 * cover-fit matrix are recomputed when the size, ratio or bitmap changes, and clip() redraws the
 * same matrix into a bitmap the size of the frame.
 */
package com.tallarel.user.util.clipimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 裁剪框控件: 图片可拖动、双指缩放, clip()取出框内的图片
 */
public class ClipImageView extends View {
    private Bitmap mBitmap;
    /**
     * Maps bitmap pixels to view coordinates; drawing and clip() share it, so what the frame shows
     * is what gets cut.
     */
    private Matrix mMatrix = new Matrix();
    private RectF mFrame = new RectF();
    private float mFrameRatio = 1f;
    private Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint mShadePaint = new Paint();
    private Paint mBorderPaint = new Paint();
    private ScaleGestureDetector mScaleDetector;
    private float mLastX, mLastY;

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadePaint.setColor(0x99000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the focus point keeps the spot between the fingers fixed while
                // zooming.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    /**
     * 裁剪框的宽高比
     */
    public void setFrameRatio(float ratio) {
        mFrameRatio = ratio;
        fitFrame();
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        fitFrame();
    }

    /**
     * 按裁剪框大小取出框内的图片
     */
    public Bitmap clip() {
        // Output is the frame's on-screen size in pixels, not the source resolution; it needs the
        // view laid out and a bitmap set.
        Bitmap clip = Bitmap.createBitmap(Math.round(mFrame.width()), Math.round(mFrame.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clip);
        // White fills any part of the frame the image no longer covers after dragging or
        // shrinking.
        canvas.drawColor(Color.WHITE);
        canvas.translate(-mFrame.left, -mFrame.top);
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        return clip;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitFrame();
    }

    private void fitFrame() {
        // Before layout the view has no size, so this waits for onSizeChanged.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The frame is the full width less 16dp on each side, shrunk to fit the height if needed;
        // e.g. 1080x1920 at density 3 with ratio 1 gives 984x984 from (48, 468) to (1032, 1452).
        float margin = 16 * getResources().getDisplayMetrics().density;
        float frameWidth = getWidth() - 2 * margin;
        float frameHeight = frameWidth / mFrameRatio;
        if (frameHeight > getHeight() - 2 * margin) {
            frameHeight = getHeight() - 2 * margin;
            frameWidth = frameHeight * mFrameRatio;
        }
        mFrame.set((getWidth() - frameWidth) / 2, (getHeight() - frameHeight) / 2,
                (getWidth() + frameWidth) / 2, (getHeight() + frameHeight) / 2);
        if (mBitmap != null) {
            // The larger scale makes the image cover the frame; a 1000x750 bitmap in that frame
            // scales by 1.312 to 1312x984, centered. Any earlier drag or zoom is discarded.
            float scale = Math.max(frameWidth / mBitmap.getWidth(), frameHeight / mBitmap.getHeight());
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * scale / 2, mFrame.centerY() - mBitmap.getHeight() * scale / 2);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging pauses while pinching or with several fingers down, but the last point
                // is still updated so no jump follows.
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    invalidate();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking moves to another finger still down, so the next
                // move is measured from it.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        }
        // The top and bottom bands span the full width while the left and right span only the
        // frame's height, so no shade overlaps.
        canvas.drawRect(0, 0, getWidth(), mFrame.top, mShadePaint);
        canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mShadePaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShadePaint);
        canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mShadePaint);
        canvas.drawRect(mFrame, mBorderPaint);
    }
}
