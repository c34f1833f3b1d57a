/*
 * Every touch goes to a pinch detector and, when no pinch is running, to a scroll detector. Both
 * lead into the OnGestureListener methods, which update the shared matrix and scale. The picture
 * stays in FIT_START until a pinch begins, uses a MATRIX copy of that fit while zoomed, and
 * returns to FIT_START once scale is back at 1.
 */
package com.belretro.im.imapp.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.belretro.im.imapp.photoview.gestures.OnGestureListener;

/**
 * An ImageView that zooms its picture with two fingers (1x to 4x around the fingers) and, while
 * zoomed, moves it with one. At 1x the whole picture fits the view, from its top-left corner, and
 * the parent (a scroll view) takes single-finger drags.
 */
public class PhotoView extends ImageView implements OnGestureListener {
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector dragDetector;
    private float scale = 1f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_START);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                PhotoView.this.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // onScroll reports the previous position minus the current one, so the signs are
                // flipped to move the picture with the finger.
                onDrag(-distanceX, -distanceY);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        // Pans are skipped during a pinch so the fingers' movement is not applied twice.
        if (!scaleDetector.isInProgress()) {
            dragDetector.onTouchEvent(ev);
        }
        if (getParent() != null) {
            // While zoomed, or while more than one finger is down, the parent cannot take over the
            // gesture; at 1x with one finger the parent may scroll instead.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || ev.getPointerCount() > 1);
        }
        return true;
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        if (scale == 1f) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // Clamped to the range 1 to 4: at scale 3.5 a factor of 1.5 gives 4, and the matrix is
        // scaled by 4/3.5 about the focus.
        float next = Math.max(1f, Math.min(MAX_SCALE, scale * scaleFactor));
        matrix.postScale(next / scale, next / scale, focusX, focusY);
        scale = next;
        setImageMatrix(matrix);
        // Math.max yields exactly 1f at the lower bound, so this equality holds and the picture
        // refits, dropping any pan.
        if (scale == 1f) {
            setScaleType(ScaleType.FIT_START);
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (scale > 1f) {
            matrix.postTranslate(dx, dy);
            setImageMatrix(matrix);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }
}
