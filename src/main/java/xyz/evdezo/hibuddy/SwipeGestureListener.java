/*
 * Turns raw touch events on a view into swipe, tap, double-tap and long-press callbacks. onTouch
 * passes each MotionEvent to a GestureDetector, whose GestureHandler classifies the gesture and
 * calls one of the empty handle methods. A subclass overrides those methods to react to the
 * gestures.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class SwipeGestureListener implements View.OnTouchListener {

    private GestureDetector detector;

    SwipeGestureListener(Context context){
        detector = new GestureDetector(context , new GestureHandler());

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Returns whatever the detector reports. Because onDown returns true, the first
        // ACTION_DOWN counts as consumed, and the view goes on receiving the rest of the gesture.
        return detector.onTouchEvent(motionEvent);

    }

    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener{


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            try{

            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();

            // The larger displacement picks the axis, and a tie counts as vertical.
            if (Math.abs(diffX) > Math.abs(diffY)) {

                // Both the distance and the speed must exceed 100. For example, diffX=-150,
                // diffY=40 and velocityX=-300 give handleSwipeLeft, while diffX=80 is ignored
                // whatever the speed.
                if (Math.abs(diffX) >100 && Math.abs(velocityX) > 100) {
                    if (diffX > 0) {

                        handleSwipeRight();

                    } else {

                        handleSwipeLeft();
                    }
                }

            } else {

                if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    if (diffY > 0) {

                        handleSwipeDown();


                    } else {

                        handleSwipeUp();
                    }
                }
            }

            }catch (Exception exception){

                // Any exception is printed, and the fling still returns false.
                exception.printStackTrace();
            }


            // Always false, so a fling is never reported as consumed.
            return false;
        }



        @Override
        public boolean onDoubleTap(MotionEvent e) {

            handleDoubleTap();

            // The superclass returns false here.
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {

            handleLongPress();

            super.onLongPress(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false here would make the detector drop the rest of the gesture, so no
            // fling or tap would be seen.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // This runs on the first tap's release even when a second tap follows, so a double tap
            // calls handleSingleTap and then handleDoubleTap.
            handleSingleTap();

            return super.onSingleTapUp(e);
        }
    }

    // called on a swipe to the right
    public void handleSwipeRight() {}

    // called on a swipe to the left
    public void handleSwipeLeft() {}

    // called on an upward swipe
    public void handleSwipeUp() {}

    // called on a downward swipe
    public void handleSwipeDown() {}

    // called when a long press is received
    public void handleLongPress() {}

    // called when double tap is received
    public void handleDoubleTap() {}

    // called when single tap is received
    public void handleSingleTap() {}
}
