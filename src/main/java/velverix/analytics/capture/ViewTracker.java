package velverix.analytics.capture;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

/**
 * Watches one activity's view tree for focus changes and for the soft keyboard showing or hiding,
 * and records each as a screen event.
 */
public class ViewTracker {

    private static Activity activity;
    /**
     * One shared watcher. It is added to an EditText when that field gains focus and removed when
     * it loses focus.
     */
    private static EditTextWatcher textWatcher=new EditTextWatcher();
    private static EditText editingText = null;

    private static ViewTreeObserver.OnGlobalFocusChangeListener focusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {

        private final String tag = "FocusChangeListener";

        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            try {
                // When focus leaves an EditText, only the edit-finished event is recorded. The
                // select event below is recorded only when the old focus was not an EditText.
                if (oldFocus != null && oldFocus instanceof EditText) {
                    final EditText edittext = (EditText) oldFocus;
                    edittext.removeTextChangedListener(textWatcher);
                    // Only the field last tracked as being edited produces a Text_Edited_Event.
                    if( editingText!=null && edittext == editingText ) {
                        ScreenRecorder recorder = new ScreenRecorder();
                        View rootV = activity.getWindow().getDecorView().getRootView();
                        recorder.recordEvent(rootV, ScreenRecorder.EventType.Text_Edited_Event, edittext,
                                null, null, activity, activity.getApplicationContext());
                    }
                }
                else if (newFocus != null && newFocus instanceof View) {
                    View rootV = activity.getWindow().getDecorView().getRootView();
                    ScreenRecorder recorder = new ScreenRecorder();
                    recorder.recordEvent(rootV, ScreenRecorder.EventType.View_Select_Event, newFocus,
                            null, null, activity, activity.getApplicationContext());
                }
            } catch (Exception e) {
            }

            try {
                // Runs independently of the block above, so moving from one field to another
                // records both the finished and the started events.
                if( newFocus != null && newFocus instanceof EditText) {
                    final EditText edittext = (EditText) newFocus;
                    edittext.addTextChangedListener(textWatcher);
                    editingText = edittext;

                    ScreenRecorder recorder = new ScreenRecorder();
                    View rootV = activity.getWindow().getDecorView().getRootView();
                    recorder.recordEvent(rootV, ScreenRecorder.EventType.Text_Editing_Event, edittext,
                            null, null, activity, activity.getApplicationContext());
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Shared across activities. keyboardVisible lets onGlobalLayout record only changes of state,
     * not every layout pass.
     */
    public static boolean keyboardVisible=false;
    public static int keyboardHeight=0;

    private static ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private final String tag = "LayoutListener";

        // Sum of the status and navigation bar heights in px. A resource that cannot be found
        // counts as 0.
        private int getBarsHeight(Activity activity) {
            int sbHeight=0,navHeight=0;
            try {
                int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                //The height of the bar
                if (resourceId > 0) {
                    navHeight = activity.getResources().getDimensionPixelSize(resourceId);
                }

                resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                //The height of the bar
                if (resourceId > 0) {
                    sbHeight =  activity.getResources().getDimensionPixelSize(resourceId);

                }
            }
            catch (Exception e) {
            }
            return sbHeight+navHeight;
        }

        private int getKeyboardHeight(Activity activity) {
            int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            int navHeight=0,result=0;
            //The height of the bar
            if (resourceId > 0) {
                navHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
            resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = activity.getResources().getDimensionPixelSize(resourceId);
            }
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            // The content view must have a first child. Example: root 2400, status 80, nav 130,
            // visible frame 1300 gives 2400 - (80 + 130 + 1300) = 890 px of keyboard.
            int visibleHeight;
            ViewGroup mRootView = (ViewGroup) activity.findViewById(android.R.id.content);
            visibleHeight = mRootView.getChildAt(0).getRootView().getHeight();
            // what the bars and the visible frame do not cover is taken by the keyboard
            int heightDiff = visibleHeight - (result+navHeight+ r.height());
            return heightDiff;
        }

        @Override
        public void onGlobalLayout() {
            int kbHeight;
            DisplayMetrics dm = new DisplayMetrics();

            Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
            defaultDisplay.getMetrics(dm);

            keyboardHeight = kbHeight = getKeyboardHeight(activity);
            // Zero or less means no keyboard. An event is recorded only when the visibility flips.
            if (kbHeight<=0) {
                if (keyboardVisible) {
                    ScreenRecorder recorder = new ScreenRecorder();
                    keyboardVisible=false;
                    // The start point's x holds the keyboard height plus the bar heights. The end
                    // point holds the display width and height.
                    recorder.recordEvent(activity.getWindow().getDecorView().getRootView(),
                            ScreenRecorder.EventType.Keyboard_Hide_Event, null,
                            new Point(kbHeight+getBarsHeight(activity),0), new Point(dm.widthPixels, dm.heightPixels),
                            activity,
                            activity.getApplicationContext());
                }
            }

            else {
                if( !keyboardVisible ) {
                    ScreenRecorder recorder = new ScreenRecorder();
                    recorder.recordEvent(activity.getWindow().getDecorView().getRootView(),
                            ScreenRecorder.EventType.Keyboard_Show_Event, null,
                            new Point(kbHeight+getBarsHeight(activity),0), new Point(dm.widthPixels, dm.heightPixels),
                            activity,
                            activity.getApplicationContext());
                    keyboardVisible=true;
                }
            }
        }
    };

    /**
     * Listeners and activity are static. Calling start on a second activity registers the same
     * listeners on its tree, and activity then points to the newest one.
     */
    public static void start(Activity activityToTrack) {
        setActivity(activityToTrack);
        ViewGroup rootV = (ViewGroup)activityToTrack.getWindow().getDecorView().getRootView();
        if (rootV != null) {
            ViewTreeObserver vto = rootV.getViewTreeObserver();
            vto.addOnGlobalFocusChangeListener(focusListener);
            vto.addOnGlobalLayoutListener(layoutListener);
        }
    }

    public static void stop(Activity activityToTrack) {
        ViewGroup rootV = (ViewGroup)activityToTrack.getWindow().getDecorView().getRootView();
        if (rootV != null) {
            ViewTreeObserver vto = rootV.getViewTreeObserver();
            vto.removeOnGlobalFocusChangeListener(focusListener);
            // removeOnGlobalLayoutListener exists only from API 16. Below that, the layout
            // listener stays registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                vto.removeOnGlobalLayoutListener(layoutListener);
                if (activity == activityToTrack) {
                    setActivity(null);
                }
            }
        }
    }

    private static void setActivity(Activity activityToTrack) {
        activity = activityToTrack;
    }

    static class EditTextWatcher implements TextWatcher {

        private String tag= "TextWatcher";

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

}
