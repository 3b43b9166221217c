package velverix.analytics.capture;

import android.app.Activity;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import velverix.activitysdk.Api;
import velverix.context.device.SdkUtils;

/**
 * Static detector that turns flings and double taps into recorded screen events. Only one activity
 * is tracked at a time.
 */
public class GestureListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    private static Activity activity;
    static GestureDetector detector;
    private static String TAG = "CommonGestures";

    /**
     * Returns false, so the touched view's own onTouchEvent still handles the event.
     */
    private static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            detector.onTouchEvent(event);
            return false;
        }
    };

    /**
     * Replaces the activity and detector from any earlier attach. setOnTouchListener replaces any
     * touch listener those views already had.
     */
    public static void attach(Activity activityToTrack) {
        activity = activityToTrack;
        GestureListener fl = new GestureListener();
        detector = new GestureDetector(activity,fl);
        detector.setOnDoubleTapListener(fl);
        View rootV = activity.findViewById(android.R.id.content);
        if (rootV != null) {
            rootV.setOnTouchListener(touchListener);
            attachRecursively((ViewGroup) rootV);
        }
    }

    /**
     * Only leaf views get the listener. Nested ViewGroups are only descended into, and views added
     * after attach are not covered.
     */
    private static void attachRecursively(ViewGroup rootV) {
        for (int iv=0;iv<rootV.getChildCount();iv++) {
            View childV =rootV.getChildAt(iv);
            if (childV instanceof ViewGroup) {
                attachRecursively((ViewGroup)childV);
            }
            else {
                childV.setOnTouchListener(touchListener);
            }
        }
    }

    private void reportGesture(ScreenRecorder.EventType eventType,
                               MotionEvent me1,MotionEvent me2) {
        // Build type 2 records no gestures.
        if (Api.buildType==2)
            return;
        Activity a = activity;
        View rootV = a.getWindow().getDecorView().getRootView();
        // me1 is required here. Only me2 may be null, as with double taps.
        View touchSource = SdkUtils.findViewAt((ViewGroup)rootV,(int)me1.getRawX(),(int)me1.getRawY());

        Point startP=null,endP=null;
        if (me1 != null)
            startP = new Point((int)me1.getRawX(),(int)me1.getRawY());
        if (me2 != null)
            endP = new Point((int)me2.getRawX(),(int)me2.getRawY());

        ScreenRecorder recorder = new ScreenRecorder();
        recorder.recordEvent(rootV, eventType, touchSource,
                startP, endP, activity, activity.getApplicationContext());

    }

    /**
     * Clears the same views that attach set, as long as the hierarchy is unchanged. A listener
     * left on a view after this would reach a null detector.
     */
    public static void detach(Activity activityToTrack) {
        activity = null;
        detector = null;
        View rootV = activityToTrack.findViewById(android.R.id.content);
        if (rootV != null) {
            rootV.setOnTouchListener(null);
            detachRecursively((ViewGroup) rootV);
        }
    }

    private static void detachRecursively(ViewGroup rootV) {
        for (int iv=0;iv<rootV.getChildCount();iv++) {
            View childV =rootV.getChildAt(iv);
            if (childV instanceof ViewGroup) {
                detachRecursively((ViewGroup)childV);
            }
            else {
                childV.setOnTouchListener(null);
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float scrollX, float scrollY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        ScreenRecorder.EventType eventType;
        // Travel is in px and velocity in px/s. Vertical travel over 250 counts as vertical,
        // unless horizontal travel is also over 250, in which case the fling is dropped. A fling
        // needs at least 200 px/s along its axis. Example: a move of (20,-400) at velocityY -900
        // gives Scroll_Up_Event.
        if (Math.abs(me1.getY() - me2.getY()) > 250) {
            if( Math.abs(me1.getX() - me2.getX()) > 250 ){
                return false;
            }
            if( Math.abs(velocityY) < 200 ){
                return false;
            }
            if( me1.getY() - me2.getY() > 120 ) {
                eventType = ScreenRecorder.EventType.Scroll_Up_Event;
            }
            else if( me2.getY() - me1.getY() > 120 ) {
                eventType = ScreenRecorder.EventType.Scroll_Down_Event;
            }
            else {
                return false;
            }

        } else {
            // Horizontal fling: vertical travel of 250 or less, at least 200 px/s, and more than
            // 120 px across.
            if ( Math.abs( velocityX) < 200 ) {
                return false;
            }
            if( me1.getX() - me2.getX() > 120 ) {
                eventType = ScreenRecorder.EventType.Scroll_Left_Event;
            }
            else if( me2.getX() - me1.getX() > 120 ) {
                eventType = ScreenRecorder.EventType.Scroll_Right_Event;
            }
            else {
                return false;
            }
        }
        reportGesture(eventType, me1, me2);
        // Returns false, so the fling stays unconsumed by this listener.
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        // onDoubleTapEvent fires for the down, move and up events inside a double tap, so only
        // the down event records a Double_Event entry.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN)
            reportGesture(ScreenRecorder.EventType.Double_Event, motionEvent, null);
        return false;
    }
}
