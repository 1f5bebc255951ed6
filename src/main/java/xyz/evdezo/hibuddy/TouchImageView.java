/*
 * Zooms the image with two-finger pinches. Every touch goes to a ScaleGestureDetector, and its
 * onScale keeps a running scale clamped to [1, maxZoom]. Each step is applied to a matrix,
 * pivoting on the pinch focus point. At scale 1 the view goes back to FIT_CENTER. On the first
 * zoom step away from 1, the image matrix currently on screen is copied, so zooming starts from
 * what the user sees.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView the user can pinch to zoom, between 1x and setMaxZoom(float).
 */
public class TouchImageView extends AppCompatImageView {
    private float maxZoom = 3f;
    private float scale = 1f;
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: scale 2, maxZoom 3 and a pinch factor of 2 give next 3 and an applied
                // step of 1.5, so the clamp also limits the matrix.
                float next = Math.max(1f, Math.min(maxZoom, scale * detector.getScaleFactor()));
                float factor = next / scale;
                scale = next;
                if (scale == 1f) {
                    setScaleType(ScaleType.FIT_CENTER);
                    return true;
                }
                if (getScaleType() != ScaleType.MATRIX) {
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
