package velverix.analytics.capture;

import android.app.Activity;
import android.graphics.Point;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;

import velverix.activitysdk.Api;
import velverix.context.device.SdkUtils;

/**
 * Wraps an activity's original Window.Callback. Calls are passed on to it, and back-key, touch and
 * focus events are recorded along the way.
 */
public class ActivityWindowCallback implements Window.Callback {

    final String tag = "ActivityWindowCallback";
    /**
     * The original callback of this instance's activity window. Every call is passed on to it.
     */
    public Window.Callback wrappedCallback;
    public static boolean sessionStarted=false;
    Activity activity;

    public ActivityWindowCallback(Window.Callback wrappedCallback, Activity activity) {
        this.wrappedCallback = wrappedCallback;
        this.activity = activity;
    }

    public boolean dispatchGenericMotionEvent(MotionEvent motionEvent)
    {
        if (wrappedCallback != null) {
            return wrappedCallback.dispatchGenericMotionEvent(motionEvent);
        }
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only the release of the back key is recorded, so one press yields one event.
        if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP
                && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            ScreenRecorder recorder = new ScreenRecorder();
            View rootV = activity.getWindow().getDecorView().getRootView();
            recorder.recordEvent(rootV, ScreenRecorder.EventType.Key_Back_Event, null,
                    null, null, activity, activity.getApplicationContext());

        }

        if (wrappedCallback != null) {
            return wrappedCallback.dispatchKeyEvent(keyEvent);
        }

        return false;
    }

    public boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        if (wrappedCallback != null) {
            return wrappedCallback.dispatchKeyShortcutEvent(keyEvent);
        }
        return false;
    }

    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        if (wrappedCallback != null) {
            return wrappedCallback.dispatchPopulateAccessibilityEvent(accessibilityEvent);
        }
        return false;
    }


    /**
     * Raw screen coordinates of the current gesture. A downX of 0 means no start point has been
     * captured.
     */
    private float downX = 0;
    private float upX = 0;
    private float downY = 0;
    private float upY = 0;


    public boolean		dispatchTouchEvent(MotionEvent me)
    {
        boolean rc=false;
        // Touches are captured only for build type 1. Other builds just pass the event on.
        if (Api.buildType == 1) {
            Activity a = activity;
            View rootV = a.getWindow().getDecorView().getRootView();

            //report swipe gesture
            View touchSource = SdkUtils.findViewAt((ViewGroup)rootV,(int)me.getX(),(int)me.getY());
            int action = me.getAction();
            // A touch that lands on a view found by findViewAt resets the swipe state. Only
            // gestures that start outside such a view are measured as swipes.
            if (touchSource != null) {
                if (action == MotionEvent.ACTION_DOWN) {
                    downX = 0;
                    upX = 0;
                    downY = 0;
                    upY = 0;
                }
            }
            else {
                if (action == MotionEvent.ACTION_DOWN) {
                    downX = me.getRawX();
                    downY = me.getRawY();
                }
                else if ((downX != 0) && (me.getAction() == MotionEvent.ACTION_UP)) {
                    upX = me.getRawX();
                    upY = me.getRawY();
                    // Thresholds are in px. If vertical and horizontal travel both exceed 250, the
                    // swipe is diagonal and is not recorded. Example: down at (100,900) and up at
                    // (110,300) gives dy 600 and dx 10, so it is recorded as a swipe up.
                    if (Math.abs(downY - upY) > 250) {
                        if (Math.abs(downX - upX) > 250) {
                        } else if ((downY - upY) > 120) {
                            // swipe up
                            ScreenRecorder recorder = new ScreenRecorder();
                            recorder.recordEvent(rootV, ScreenRecorder.EventType.Scroll_Up_Event, touchSource,
                                    new Point((int)downX,(int)downY), new Point((int)upX,(int)upY), activity, activity.getApplicationContext());
                        } else if ((upY - downY) > 120) {
                            ScreenRecorder recorder = new ScreenRecorder();
                            recorder.recordEvent(rootV, ScreenRecorder.EventType.Scroll_Down_Event, touchSource,
                                    new Point((int)downX,(int)downY), new Point((int)upX,(int)upY), activity, activity.getApplicationContext());
                            // swipe down
                        }
                    } else if ((downX - upX >= 0) && (Math.abs(downX - upX) > 120)) {
                        ScreenRecorder recorder = new ScreenRecorder();
                        recorder.recordEvent(rootV, ScreenRecorder.EventType.Scroll_Left_Event, touchSource,
                                new Point((int)downX,(int)downY), new Point((int)upX,(int)upY), activity, activity.getApplicationContext());
                        // swipe left
                    } else if ((downX - upX <= 0) && (Math.abs(upX - downX) > 120)) {
                        ScreenRecorder recorder = new ScreenRecorder();
                        recorder.recordEvent(rootV, ScreenRecorder.EventType.Scroll_Right_Event, touchSource,
                                new Point((int)downX,(int)downY), new Point((int)upX,(int)upY), activity, activity.getApplicationContext());
                        // swipe right
                    }
                }
            }

            // A touch on a view is recorded at the press, using raw coordinates, not at the
            // release.
            if (touchSource != null) {
                if (me.getAction() == MotionEvent.ACTION_DOWN) {
                    if (touchSource instanceof View) {
                        ScreenRecorder recorder = new ScreenRecorder();
                        recorder.recordEvent(rootV, ScreenRecorder.EventType.Touch_Event, touchSource,
                                new Point((int) me.getRawX(), (int) me.getRawY()), null, activity, activity.getApplicationContext());
                    }
                }
            }

        }

        // Returns true only when the wrapped callback consumed the event. Without a wrapped
        // callback, every touch is reported as unconsumed.
        if(wrappedCallback != null){
            rc= wrappedCallback.dispatchTouchEvent(me);
        }

        if (wrappedCallback != null && rc) {
            return true;
        }
        else
            return false;

    }

    public boolean dispatchTrackballEvent(MotionEvent motionEvent) {
        if (wrappedCallback != null) {
            return wrappedCallback.dispatchTrackballEvent(motionEvent);
        }
        return false;
    }

    public void onActionModeFinished(ActionMode actionMode){
        if (wrappedCallback != null) {
            wrappedCallback.onActionModeFinished(actionMode);
        }

    }

    public void onActionModeStarted(ActionMode actionMode){
        if (wrappedCallback != null) {
            wrappedCallback.onActionModeStarted(actionMode);
        }

    }

    public void onAttachedToWindow(){
        if (wrappedCallback != null) {
            wrappedCallback.onAttachedToWindow();
        }

    }

    public void onContentChanged(){
        if (wrappedCallback != null) {
            wrappedCallback.onContentChanged();
        }

    }

    public boolean onCreatePanelMenu(int param,Menu menu){
        if (wrappedCallback != null) {
            return wrappedCallback.onCreatePanelMenu(param, menu);
        }
        return false;

    }

    public android.view.View onCreatePanelView(int param){
        if (wrappedCallback != null) {
            return wrappedCallback.onCreatePanelView(param);
        }
        return null;
    }

    public void onDetachedFromWindow(){
        if (wrappedCallback != null) {
            wrappedCallback.onDetachedFromWindow();
        }

    }

    public boolean onMenuItemSelected(int param,android.view.MenuItem item){
        if (wrappedCallback != null) {
            return wrappedCallback.onMenuItemSelected(param, item);
        }
        return false;

    }

    public boolean onMenuOpened(int param,android.view.Menu menu){
        if (wrappedCallback != null) {
            return wrappedCallback.onMenuOpened(param, menu);
        }
        return false;

    }

    public void onPanelClosed(int param,android.view.Menu menu){
        if (wrappedCallback != null) {
            wrappedCallback.onPanelClosed(param, menu);
        }

    }

    public boolean onPreparePanel(int featureId,android.view.View view,android.view.Menu menu){
        if (wrappedCallback != null) {
            return wrappedCallback.onPreparePanel(featureId, view, menu);
        }
        return false;

    }

    public boolean onSearchRequested(){
        if (wrappedCallback != null) {
            return wrappedCallback.onSearchRequested();
        }
        return false;
    }

    public boolean onSearchRequested(android.view.SearchEvent searchEvent){
        if (wrappedCallback != null) {
            return wrappedCallback.onSearchRequested(searchEvent);
        }
        return false;

    }

    public void onWindowAttributesChanged(android.view.WindowManager.LayoutParams params){
        if (wrappedCallback != null) {
            wrappedCallback.onWindowAttributesChanged(params);
        }

    }

    /**
     * Passes the call on first, then records one resume event each time recordingEnabled is set.
     * The flag is cleared before recording, so later focus changes do not repeat it.
     */
    public void onWindowFocusChanged(boolean hasFocus){
        if (wrappedCallback != null) {
            wrappedCallback.onWindowFocusChanged(hasFocus);
        }
        try {
            if (ScreenRecorder.recordingEnabled) {
                ScreenRecorder.recordingEnabled = false;
                ScreenRecorder recorder = new ScreenRecorder();
                View rootV = activity.getWindow().getDecorView();
                recorder.recordEvent(rootV, ScreenRecorder.EventType.Screen_Resume_Event, null,
                        null, null, activity, activity.getApplicationContext());

            }
        } catch (Exception e) {
        }

    }

    public android.view.ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback, int mode){
        if (wrappedCallback != null) {
            return wrappedCallback.onWindowStartingActionMode(callback, mode);
        }
        return null;
    }

    public android.view.ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback){
        if (wrappedCallback != null) {
            return wrappedCallback.onWindowStartingActionMode(callback);
        }
        return null;

    }


}
