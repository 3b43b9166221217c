/*
 * Captures a frame of the current screen for each recorded user event, shrinks it according to a
 * quality word read from preferences, and paints black boxes over input fields, keyboard key
 * regions and registered masked views. It then draws optional keyboard and touch or scroll markers
 * and writes the frame as a JPEG into a per-session folder under the app's files directory.
 * recordEvent also appends a JSON description of each event to an array kept in preferences.
 * startRecording wraps the window callback and attaches view and gesture tracking; stopRecording
 * removes them and empties the mask lists. archiveSession zips the default folder and the session
 * folder into one archive and then deletes both folders. Static fields carry state between calls
 * and instances: the mask lists, the last frame size, the cached keyboard regions and image, and
 * whether the keyboard is showing.
 */
package velverix.analytics.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.ContextSdk;
import velverix.context.device.PrefsStore;
import velverix.context.device.SdkUtils;

public class ScreenRecorder {
  /**
   * Set to true by startRecording once the SDK check passes, before the screen-on and preference
   * checks, so it stays true even when those checks then stop recording.
   */
  public static boolean recordingEnabled = false;
  /**
   * Reloaded from the "videoSessionRecordState" preference on every startRecording call; when
   * false, recording is torn down at once.
   */
  public static boolean sessionRecordState = false;
  /**
   * Reloaded from "videoSessionRecordHover" each time recordEvent draws a frame; it gates the red
   * touch and scroll markers.
   */
  public static boolean hoverEnabled = false;
  /**
   * Reloaded from "videoSessionKeyboardShow" each time recordEvent draws a frame; it gates the
   * keyboard image overlay.
   */
  public static boolean keyboardShowEnabled = false;
  /**
   * Frames go here when preferences hold no session ID; archiveSession later adds these files to
   * the next session's zip.
   */
  private static String defaultSessionFolder = "noSessionFldIdSessionRcrd";
  /**
   * Points saved from the last Keyboard_Show_Event; later frames reuse them to place the keyboard
   * image while keyboardVisible stays true.
   */
  private static Point touchStart = null, touchEnd = null;
  /**
   * Static, so every ScreenRecorder instance shares the same lists. maskView and unmaskView keep a
   * view in at most one of them, and stopRecording empties both.
   */
  private static ArrayList<View> maskedViews = new ArrayList<>();
  private static ArrayList<View> unmaskedViews = new ArrayList<>();
  /**
   * Holds the size of the last captured frame after downsampling. For example, a 1080x1920 capture
   * at Mid becomes 270x480, and the next blank background or crash frame is built at 270x480.
   */
  public static Point screenSize = null;
  /**
   * Last non-empty key-region array seen; keyboard show and hide events reuse it because they
   * carry no regions of their own.
   */
  private static JSONArray cachedKeyboardEvents = null;
  /**
   * Built once on the first keyboard overlay and reused for every later frame, so its size comes
   * from the points of that first show event.
   */
  private static Bitmap keyboardBitmap = null;
  /**
   * True from a keyboard show event until a hide event; it keeps the keyboard overlay on the
   * frames between them.
   */
  private static boolean keyboardVisible = false;


     /**
      * Gets a copy of the view's drawing cache or, for background and crash events with no view, a
      * blank frame of the last frame size. It then shrinks the copy by passing it through JPEG at
      * the quality's percent and decoding with the quality's sample size. With Mid, a 1080x1920
      * view becomes a 270x480 frame encoded at 50. The method returns null when there is no view
      * for other events, or when any step fails.
      */
     private Bitmap captureView(View view, ScreenRecorder.EventType event, Quality quality, Context context) {

        Bitmap result = null;
        byte[] reduced = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        try {


            if (view != null) {

                // The drawing cache must be on for getDrawingCache to return the rendered view.
                // createBitmap copies the cache, so the cache can be turned off straight after.
                view.setDrawingCacheEnabled(true);

                result = Bitmap.createBitmap(view.getDrawingCache());

                view.setDrawingCacheEnabled(false);

            } else if (event == EventType.App_Backgrounnd_Event || event == EventType.App_Crash_Event) {

                // blank frame, the event message is drawn onto it later
                try {
                    // screenSize is null until a frame has been captured; the resulting exception
                    // is caught here, result stays null and no frame is saved for this event.
                    result = Bitmap.createBitmap(screenSize.x, screenSize.y, Bitmap.Config.ARGB_8888);
                } catch (Exception ex) {

                }
            }

        } catch (Exception exp) {
            SdkUtils.logDebug("Exception : "+exp.getLocalizedMessage());
        }

        try {

            if (result != null) {
                // Blank frames are already built at the last reduced size, so they skip this
                // shrink step and are not reduced a second time.
                if (quality != ScreenRecorder.Quality.None && event != EventType.App_Backgrounnd_Event && event != EventType.App_Crash_Event) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    result.compress(CompressFormat.JPEG, quality.getQuality(), stream);
                    reduced = stream.toByteArray();
                    // The same sample size later divides every screen coordinate in recordEvent,
                    // which keeps masks and markers aligned with the shrunken pixels.
                    options.inSampleSize = quality.getSampleSize();

                    // A mutable bitmap is required because recordEvent wraps the result in a
                    // Canvas; a Canvas on an immutable bitmap throws.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        options.inMutable = true;

                    // If decoding fails, decodeByteArray returns null, which replaces the
                    // full-size copy, and recordEvent saves nothing.
                    result = BitmapFactory.decodeByteArray(reduced, 0, reduced.length, options);

                }
            }


        } catch (Exception exp) {
        }

        // Turns the cache off again here too, so it is not left enabled when createBitmap throws
        // before the first disable.
        if (view != null) {
            try {
                view.setDrawingCacheEnabled(false);
            } catch (Exception ex) {

            }
        }
        return result;
    }

    /**
     * Callers append a folder name straight after this path, so the trailing separator is needed;
     * the result is <filesDir>/screensCaptured/.
     */
    public static String getCapturePath(Context context) {
        String path = "";
        try {
            path = context.getFilesDir() + File.separator + "screensCaptured" + File.separator;
        } catch (Exception e) {

        }
        return path;
    }


  /**
   * Re-encodes the frame as JPEG at quality 100 in memory and creates the folder if it is missing.
   * It writes only when createNewFile reports a new file, so a file with the same millisecond and
   * event label is left as it was. It returns the name, such as "1234_TouchEvent.jpg", even when
   * the write failed, and recordEvent still records that name.
   */
  private String saveScreenshot(Context context, Bitmap bitmap, String folder, EventType event, long timestamp) {
    Exception exp = null;
    String fileName = timestamp+"_"+event.toString()+".jpg";
    CompressFormat format = CompressFormat.JPEG;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bitmap.compress(format, 100, bos);

    File file = new File(getCapturePath(context)+folder + File.separator  +fileName);
    try {
        File dir = new File(getCapturePath(context) +folder);
        if (!dir.exists())
            dir.mkdirs();
    } catch (Exception exception) {
        exp = exception;
        SdkUtils.logDebug("Exception : "+exp.getLocalizedMessage());
    }
    try {
        if (file.createNewFile()) {
            FileOutputStream os = new FileOutputStream(file);
            try {
                os.write(bos.toByteArray());
            } finally {
                os.close();
            }
        }
    } catch (Exception exception) {
        exp = exception;
        SdkUtils.logDebug("Exception : "+exp.getLocalizedMessage());
    }

      return  fileName;
  }

    /**
     * Flattens the tree depth-first, listing each child before its own descendants and leaving out
     * viewGroup itself. For example, a root with children A and B, where B contains C, yields [A,
     * B, C].
     */
    private List<View> getChildViews(ViewGroup viewGroup){

        List<View> views = new ArrayList<View>();

        for( int i = 0; i < viewGroup.getChildCount(); i++ ){

            View child = viewGroup.getChildAt(i);
            boolean isRecycle = child instanceof ViewGroup ;

            views.add(child);

            if( isRecycle ){
                views.addAll(getChildViews((ViewGroup) child));
            }
        }
        return views;
    }

  /**
   * Empties both mask lists in place; the lists themselves stay allocated for later maskView
   * calls.
   */
  private static void clearViewLists(){
    try{
      if(maskedViews != null && maskedViews.size() > 0){
        maskedViews.clear();
      }
    }catch(Exception exp){

    }
    try{
      if(unmaskedViews != null && unmaskedViews.size() > 0){
        unmaskedViews.clear();
      }
    }catch(Exception exp){

    }

  }
    
    /**
     * The checks run in a fixed order: SDK enabled, then screen on, then the session preference.
     * When either later check fails, stopRecording undoes any wrapper or trackers left from an
     * earlier start.
     */
    public static void startRecording(Activity activity) {

        if(!SdkUtils.isSdkEnabled(activity.getApplicationContext()))
            return ;

        recordingEnabled = true;

        if(!SdkUtils.isScreenOn(activity.getApplicationContext())){
            stopRecording(activity);
            return;
        }

        sessionRecordState = PrefsStore.getBoolean("videoSessionRecordState", activity.getApplicationContext());

        if (!sessionRecordState) {
            stopRecording(activity);
            return;
        }

        Window window = activity.getWindow();
        Window.Callback callback = window.getCallback();

        // stopRecording reads this flag to decide whether a wrapper may need to be removed from
        // the window.
        ActivityWindowCallback.sessionStarted = true;
        // The current callback is handed to the wrapper so stopRecording can restore it through
        // wrappedCallback.
        window.setCallback(new ActivityWindowCallback(callback, activity));

        // Each tracker attaches in its own try, so a failure in one does not stop the other from
        // attaching.
        try {
            ViewTracker.start(activity);
        } catch (Exception exp) {

        }
        try {
            GestureListener.attach(activity);
        } catch (Exception exp) {

        }

    }

    /**
     * Restores the wrapped callback only when the window's current callback is the wrapper, and
     * clears sessionStarted either way. It then detaches both trackers and empties the mask lists,
     * so masked views do not carry over to the next recording.
     */
    public static void stopRecording(Activity activity) {

        if(!SdkUtils.isSdkEnabled(activity.getApplicationContext()))
            return ;

        try {
            if (ActivityWindowCallback.sessionStarted) {
                Window window1 = activity.getWindow();
                if (window1.getCallback() instanceof ActivityWindowCallback)
                    window1.setCallback(((ActivityWindowCallback) window1.getCallback()).wrappedCallback);
                ActivityWindowCallback.sessionStarted = false;
            }
        } catch (Exception exp) {

        }

        try {
            ViewTracker.stop(activity);
        } catch (Exception exp) {

        }
        try {
            GestureListener.detach(activity);
        } catch (Exception exp) {

        }

        try{
          clearViewLists();
        }catch(Exception exp){

        }
    }

    /**
     * With session ID "abc" and timestamp 42, the archive is written as <capture dir>/abc_42.zip
     * next to the abc folder. It holds the default folder's files first, then the session folder's
     * files, all as flat entries. Both folders are deleted afterwards. An IOException while
     * zipping jumps past the deletions, so the frames stay on disk for a later attempt.
     */
    public void archiveSession(Context context, long currentTimeStamp) {


        File[] videoFiles = null;
        File videoDirectory = null;
        String defaultSessionDirPath = null;
        File[] defaultVideoFiles = null;
        String videoDirectoryPath = null;
        String videoArchivePath = null;
        try {

            String sessionID = PrefsStore.getString("sessionUniqueIDValue", context);

            try {
                if (sessionID != null && !sessionID.isEmpty()) {
                    videoDirectory = new File(getCapturePath(context) + sessionID);
                    videoDirectoryPath = videoDirectory.getAbsolutePath();
                    videoArchivePath = videoDirectoryPath + "_" + currentTimeStamp + ".zip";
                }
            } catch (Exception e) {

            }
            try {
                // The default folder is listed whether or not a session ID exists, but its files
                // are only used when a zip is written.
                File defaultVideoDirectory = new File(getCapturePath(context) + defaultSessionFolder);
                defaultSessionDirPath = defaultVideoDirectory.getAbsolutePath();
                if (defaultVideoDirectory.exists())
                    defaultVideoFiles = defaultVideoDirectory.listFiles();
            } catch (Exception e) {

            }


            // Without a session ID no zip is written, and the default folder is kept for the
            // next session archive.
            if (videoDirectoryPath != null && videoArchivePath != null) {

                FileOutputStream fileOutStream = new FileOutputStream(videoArchivePath);
                ZipOutputStream Zip = new ZipOutputStream(fileOutStream);
                try {
                // Each entry is deflated at the strongest level, which trades CPU time for smaller
                // archives.
                Zip.setLevel(Deflater.BEST_COMPRESSION);
                Zip.setMethod(ZipOutputStream.DEFLATED);

                if (defaultVideoFiles != null && defaultVideoFiles.length > 0){
                    for (File anInput : defaultVideoFiles){
                        // Copies each file into its entry through a 1024-byte buffer until read
                        // returns no more bytes.
                        byte[] tmpBuf = new byte[1024];
                        FileInputStream in = new FileInputStream(anInput);
                        try {
                        Zip.putNextEntry(new ZipEntry(anInput.getName()));
                        int len;
                        while ((len = in.read(tmpBuf)) > 0) {
                            Zip.write(tmpBuf, 0, len);
                        }
                        Zip.closeEntry();
                        } finally {
                            in.close();
                        }
                    }
                }

                // Listing the session folder returns null when the folder is missing, and the null
                // check then skips the session entries.
                File videoFilesList = new File(videoDirectoryPath);
                videoFiles = videoFilesList.listFiles();
                if (videoFiles != null && videoFiles.length > 0){
                    for (File anInput : videoFiles){
                        byte[] tmpBuf = new byte[1024];
                        FileInputStream in = new FileInputStream(anInput);
                        try {
                        Zip.putNextEntry(new ZipEntry(anInput.getName()));
                        int len;
                        while ((len = in.read(tmpBuf)) > 0) {
                            Zip.write(tmpBuf, 0, len);
                        }
                        Zip.closeEntry();
                        } finally {
                            in.close();
                        }
                    }
                }
                } finally {
                    try {
                        Zip.close();
                    } finally {
                        fileOutStream.close();
                    }
                }

            }
            SdkUtils.logDebug("VIDEO FILE PATH : "+videoDirectoryPath);

            // The default folder is removed only when an archive path exists, which matches the
            // rule that it is kept when there is no session ID.
            if (defaultSessionDirPath != null && videoArchivePath != null) {

                try {
                    File fileOrDirectory = new File(defaultSessionDirPath);
                    // Deletion goes one level deep; the folder itself is only removed if all its
                    // files were deleted, because deleting a folder that still has contents does
                    // nothing.
                    if (fileOrDirectory.exists() && fileOrDirectory.isDirectory())
                        for (String child : fileOrDirectory.list())
                            new File(fileOrDirectory.getPath(), child).delete();

                    fileOrDirectory.delete();
                } catch (Exception ex) {

                }

            }

            // The session folder is deleted after zipping, so each later call only archives frames
            // captured since then.
            if (videoDirectoryPath != null) {

                try {
                    File fileOrDirectory = new File(videoDirectoryPath);
                    if (fileOrDirectory.exists() && fileOrDirectory.isDirectory())
                        for (String child : fileOrDirectory.list())
                            new File(fileOrDirectory.getPath(), child).delete();

                    fileOrDirectory.delete();
                } catch (Exception ex) {

                }

            }

        } catch (IOException exp) {

        }

    }

    /**
     * Moves the view into the masked list and out of the unmasked list. Its on-screen bounds are
     * then blacked out in every later frame until unmaskView or stopRecording.
     */
    public void maskView(View view) {

        try {

            if (view != null && !maskedViews.contains(view))
                maskedViews.add(view);

        } catch (Exception exp) {

        }

        try {
            if (view != null && unmaskedViews.contains(view))
                unmaskedViews.remove(view);
        } catch (Exception exp) {

        }

    }

    /**
     * Moves the view into the unmasked list and out of the masked list. recordEvent then removes
     * any mask rectangle exactly equal to this view's bounds.
     */
    public void unmaskView(View view) {
        try {
            if (view != null && maskedViews.contains(view))
                maskedViews.remove(view);

        } catch (Exception exp) {

        }
        try {
            if (view != null && !unmaskedViews.contains(view))
                unmaskedViews.add(view);

        } catch (Exception exp) {

        }

    }

    /**
     * Captures a frame, collects the rectangles to black out, paints masks and overlays, saves the
     * frame, and appends a JSON record of the event to preferences. Every screen coordinate is
     * divided by the quality's sample size so it matches the shrunken frame.
     */
    public void recordEvent(View selectedView, EventType event, Object object, Point startPoint, Point endPoint, Activity activity, Context context) {

        List<Rect> bounds = new ArrayList<Rect>();
        long timeStamp = System.currentTimeMillis();

        // Mid with radius 5 is used when the quality preference is missing, empty or not one of
        // the recognised words.
        Quality quality = Quality.Mid;
        int touchRadius = 5;

        // The preference word picks a Quality constant and a marker radius in reduced-frame
        // pixels. For example, "low" selects Quality.High, which means sample size 8, JPEG quality
        // 25 and radius 3, while "none" keeps the full size.
        String videoQualityString = PrefsStore.getString("videoSessionRecordQuality", context);
        if (videoQualityString != null && videoQualityString.length() > 0) {
            if (videoQualityString.equalsIgnoreCase("none")) {
                quality = Quality.None;
                touchRadius = 5;
            } else if (videoQualityString.equalsIgnoreCase("blur")) {
                quality = Quality.Extreme;
                touchRadius = 1;
            } else if (videoQualityString.equalsIgnoreCase("poor")) {
                quality = Quality.Highest;
                touchRadius = 2;
            } else if (videoQualityString.equalsIgnoreCase("low")) {
                quality = Quality.High;
                touchRadius = 3;
            } else if (videoQualityString.equalsIgnoreCase("mid")) {
                quality = Quality.Mid;
                touchRadius = 4;
            } else if (videoQualityString.equalsIgnoreCase("high")) {
                quality = Quality.Low;
                touchRadius = 5;
            }
        }

        // screenShot is null when no view was passed for an event other than background or crash,
        // or when capture failed.
        Bitmap screenShot = captureView(selectedView, event, quality, context);

        if(screenShot != null){
          int screenWidth = screenShot.getWidth();
          int screenHeight = screenShot.getHeight();

          // Records the reduced frame size, which captureView uses for the next blank background
          // or crash frame.
          screenSize = new Point(screenWidth, screenHeight);
          
        }

        // With Mid this is 4, so a screen point at (400, 800) maps to (100, 200) in the frame.
        int screenReductionFactor = quality.getSampleSize();

        // input fields are always blacked out
        if(selectedView != null){
            // The cast throws when selectedView is not a ViewGroup; the exception is logged and no
            // input-field rectangles are added for this frame.
            try{
                List<View> childs = getChildViews((ViewGroup) selectedView);
                if(childs != null && childs.size() > 0){
                    Iterator<View> iterator = childs.iterator();
                    while(iterator.hasNext()) {
                        View child = iterator.next();

                        if(child instanceof EditText){

                            int reductionFactor = quality.getSampleSize();

                            int[] locations = new int[2];
                            View targetView = child;
                            targetView.getLocationOnScreen(locations);

                            // For example, an EditText at (100, 300) measuring 200x60 with factor
                            // 4 gives the rectangle (25, 75, 75, 90).
                            int top = locations[1] / reductionFactor;
                            int left = locations[0] / reductionFactor;
                            int right = (locations[0] + targetView.getWidth()) / reductionFactor;
                            int bottom = (locations[1] + targetView.getHeight()) / reductionFactor;

                            bounds.add(new Rect(left, top, right, bottom));


                        }
                    }
                }
            }catch(Exception exp){
                SdkUtils.logDebug("Exception : "+exp.getLocalizedMessage());

            }
        }


        try {
            JSONArray keyBoardKeys = null;
            // Key regions come from the tracked data's childArray only when that array is
            // non-empty.
            if(object != null && object instanceof ContextSdk.TrackedViewData) {
                ContextSdk.TrackedViewData data = (ContextSdk.TrackedViewData)object;
                if(data != null && (data.childArray != null && data.childArray.length() > 0)){
                    keyBoardKeys = data.childArray;
                }
            }
            // Show and hide events replace any regions from the object with the cached array, so
            // the keyboard stays masked on those frames too.
            if(event == EventType.Keyboard_Show_Event){
                keyBoardKeys = cachedKeyboardEvents;
                keyboardVisible = true;
            }

            if(event == EventType.Keyboard_Hide_Event){
                keyBoardKeys = cachedKeyboardEvents;
                keyboardVisible = false;
            }

            // Any non-empty array refreshes the cache. Each entry yields a rectangle spanning x to
            // x+w and y to y+h, and the start values are truncated to int before they are divided
            // by the factor.
            if(keyBoardKeys != null && keyBoardKeys.length() > 0) {
                cachedKeyboardEvents = keyBoardKeys;
                int reductionFactor = quality.getSampleSize();
                for (int i = 0; i < keyBoardKeys.length(); i++) {
                    JSONObject aKeyboardObject = keyBoardKeys.optJSONObject(i);
                    if (aKeyboardObject != null) {

                        int top = (int)aKeyboardObject.optDouble("x")/reductionFactor;
                        int left = (int)aKeyboardObject.optDouble("y")/reductionFactor;
                        int right = ((int)(aKeyboardObject.optDouble("x")+aKeyboardObject.optDouble("w")))/reductionFactor;
                        int bottom = ((int)(aKeyboardObject.optDouble("y")+aKeyboardObject.optDouble("h")))/reductionFactor;
                        bounds.add(new Rect(top,left,right,bottom));
                    }
                }
            }

        }catch(Exception exp){

        }


        // Rectangles from masked views are added after the input-field and key rectangles. A view
        // that fails, for example one detached from the window, is skipped alone.
        if (maskedViews != null && maskedViews.size() > 0) {
            Iterator<View> iterator = maskedViews.iterator();
            while(iterator.hasNext()){

                try{
                    View maskedView = (View)iterator.next();

                    int reductionFactor = quality.getSampleSize();

                    int[] locations = new int[2];
                    View targetView = maskedView;
                    targetView.getLocationOnScreen(locations);

                    int left = locations[0] / reductionFactor;
                    int top = locations[1] / reductionFactor;

                    int right = (locations[0] + targetView.getWidth()) / reductionFactor;
                    int bottom = (locations[1] + targetView.getHeight()) / reductionFactor;

                    bounds.add(new Rect(left, top, right, bottom));


                }catch(Exception exp){

                }

            }// compute bounds

        }

        // Only a rectangle exactly equal to the unmasked view's reduced bounds is removed, and
        // only its first occurrence, so an unmasked view clears a mask only when the bounds match
        // exactly.
        if(unmaskedViews != null && unmaskedViews.size() > 0){

            Iterator<View> iterator = unmaskedViews.iterator();
            while(iterator.hasNext()){

                try{
                    View unmaskedView = (View)iterator.next();

                    int reductionFactor = quality.getSampleSize();

                    int[] locations = new int[2];
                    View targetView = unmaskedView;
                    targetView.getLocationOnScreen(locations);

                    int left = locations[0] / reductionFactor;
                    int top = locations[1] / reductionFactor;

                    int right = (locations[0] + targetView.getWidth()) / reductionFactor;
                    int bottom = (locations[1] + targetView.getHeight()) / reductionFactor;

                    Rect param = new Rect(left,top,right,bottom);
                    bounds.remove(param);


                }catch(Exception exp){

                }

            }

        }

        // Painting order matters: black masks come first, then the full white cover for background
        // and crash frames, then the keyboard image, then the red markers on top.
        if (screenShot != null) {
            try {
                Canvas canvas = new Canvas(screenShot);
                Paint paint = new Paint();

                paint.setColor(Color.BLACK);
                for (Rect bound : bounds) canvas.drawRect(bound, paint);

                // The white rectangle covers the whole frame, hiding all masks, so these frames
                // show only the centred message.
                if(event == EventType.App_Backgrounnd_Event || event == EventType.App_Crash_Event){

                    paint.setColor(Color.WHITE);
                    if (screenSize != null) {
                        canvas.drawRect(new Rect(0, 0, screenSize.x, screenSize.y), paint);
                        paint.setColor(Color.BLACK);

                        Rect textBounds = new Rect();
                        String eventMessage = "";
                        if(event == EventType.App_Backgrounnd_Event)
                            eventMessage = "App Sent to BackGround";
                        else if(event == EventType.App_Crash_Event)
                            eventMessage = "App Crash";

                        paint.getTextBounds(eventMessage, 0, eventMessage.length(), textBounds);

                        // The x value centres the measured text width horizontally. The y value is
                        // the text baseline at mid-height, so the text sits just above the centre.
                        canvas.drawText(eventMessage, (screenSize.x / 2 - textBounds.width() / 2), (screenSize.y / 2), paint);
                    }


                }

                // This reads preferences through activity, so activity must be non-null here. If
                // it is null, the exception is caught and the keyboard and marker drawing is
                // skipped for this frame.
                keyboardShowEnabled = PrefsStore.getBoolean("videoSessionKeyboardShow", activity.getApplicationContext());
                if(keyboardShowEnabled && (event == EventType.Keyboard_Show_Event || keyboardVisible)) {
                    // Looks up a drawable by name inside the host app's own package, so the host
                    // app supplies the keyboard image.
                    int resourceID = context.getResources().getIdentifier("appice_sdk_keyboard", "drawable", context.getPackageName());
                    if(resourceID != -1) {
                        if(keyboardBitmap == null){
                            Bitmap keyboardTempBitmap = BitmapFactory.decodeResource(context.getResources(), resourceID);
                            // Scaled to width endPoint.x / factor and height startPoint.x /
                            // factor. For example, 1080 and 800 with factor 4 give a 270x200
                            // image. Null points on this first show throw, and the exception is
                            // caught.
                            keyboardBitmap = Bitmap.createScaledBitmap(
                                    keyboardTempBitmap,
                                    (endPoint.x / screenReductionFactor),(startPoint.x / screenReductionFactor),
                                    false);
                        }

                        if(keyboardBitmap != null){
                            if(event == EventType.Keyboard_Show_Event){
                                touchStart = startPoint;
                                touchEnd = endPoint;
                            }
                            // The top offset is (touchEnd.y - touchStart.x) / factor. With
                            // touchEnd.y 1920, touchStart.x 800 and factor 4, the image starts at
                            // row 280, so a 200-high image ends at row 480. If no show event has
                            // set the points in this process, the call throws and the exception is
                            // caught.
                            canvas.drawBitmap(keyboardBitmap,0,(((touchEnd.y) - (touchStart.x))/screenReductionFactor),paint);
                        }
                    }
                }

                // Markers are red and use touchRadius unscaled, because the radius is already
                // chosen for the reduced frame.
                hoverEnabled = PrefsStore.getBoolean("videoSessionRecordHover", activity.getApplicationContext());
                paint.setColor(Color.RED);
                if(hoverEnabled){

                    if(event == EventType.Touch_Event || event == EventType.Double_Event || event == EventType.LongPress_Event){

                        // -99 marks a missing touch position
                        int x = -99, y = -99;

                        // A touch point passed in takes priority; otherwise the centre of the
                        // object view is used. For example, a view at (100, 200) measuring 80x40
                        // gives (140, 220).
                        if (startPoint != null) {
                            x = startPoint.x;
                            y = startPoint.y;
                        } else {

                            if(object != null && object instanceof View){
                                View selectedWidgetView = (View) object;
                                int[] locations = new int[2];
                                selectedWidgetView.getLocationOnScreen(locations);
                                x = locations[0] + selectedWidgetView.getWidth() / 2;
                                y = locations[1] + selectedWidgetView.getHeight() / 2;
                            }
                        }

                        if(x != -99 && y != -99){
                            canvas.drawCircle(x / screenReductionFactor, y / screenReductionFactor, touchRadius, paint);
                        }

                    }

                    // A scroll is drawn as a line from start to end, with a dot at the start for
                    // up and left scrolls and at the end for down and right scrolls. Nothing is
                    // drawn unless both points are present.
                    if(event == EventType.Scroll_Up_Event || event == EventType.Scroll_Left_Event || event == EventType.Scroll_Right_Event || event == EventType.Scroll_Down_Event){

                        int startX = -99, startY = -99;
                        int endX = -99, endY = -99;


                        if (startPoint != null) {
                            startX = startPoint.x;
                            startY = startPoint.y;
                        }

                        if(endPoint != null) {
                            endX = endPoint.x;
                            endY = endPoint.y;
                        }


                        if (startX != -99 && startY != -99 && endX != -99 && endY != -99) {

                            canvas.drawLine(startX / screenReductionFactor, startY / screenReductionFactor, endX / screenReductionFactor, endY / screenReductionFactor, paint);
                            if(event == EventType.Scroll_Up_Event || event == EventType.Scroll_Left_Event)
                                canvas.drawCircle(startX / screenReductionFactor, startY / screenReductionFactor, touchRadius, paint);
                            else
                                canvas.drawCircle(endX / screenReductionFactor, endY / screenReductionFactor, touchRadius, paint);


                        }

                    }

                }


            } catch (Exception exp) {

            }
        }

        // The frame goes into the session's folder when preferences hold a session ID, otherwise
        // into the default folder.
        String screenShotName = null;
        if(screenShot != null){
            String sessionID = PrefsStore.getString("sessionUniqueIDValue", context);
            if (sessionID != null && sessionID.length() > 0)
                screenShotName = saveScreenshot(context, screenShot, sessionID, event, timeStamp);
            else
                screenShotName = saveScreenshot(context, screenShot, defaultSessionFolder, event, timeStamp);
        }



        // Screen lifecycle events are still recorded without a frame; the activity's class name
        // then stands in as the pt value.
        if((event == EventType.Screen_Create_Event || event == EventType.Screen_Pause_Event || event == EventType.Screen_Resume_Event)) {
            if(screenShotName == null || screenShotName.length() <= 0)
               screenShotName = activity.getLocalClassName();
        }

        // Other events are recorded only when a frame was saved.
        if(screenShotName != null && screenShotName.length() > 0){

            Exception exp = null;
            try{
                // the events are only stored when the event object was built completely
                boolean success = false;
                JSONArray array =null;
                // A null events string drops the event; an empty one starts a new array.
                String eventsString = PrefsStore.getString("sessionEventsValue", context);
                if(eventsString == null){
                    return;
                }else if(eventsString != null && eventsString.length() > 0) {
                    array = new JSONArray(eventsString);
                    success = true;
                }else{
                    array = new JSONArray();
                    success = true;
                }
                // Records the event label, the time in milliseconds, and for lifecycle events the
                // screen name. It also adds the object's class, id, text and reduced bounds, the
                // start and end points, and the frame name.
                JSONObject eventObject = new JSONObject();
                try {
                    eventObject.put("et", event.toString());
                    eventObject.put("ti", timeStamp);
                    if(event == EventType.Screen_Create_Event || event == EventType.Screen_Resume_Event || event == EventType.Screen_Pause_Event){
                        if(object instanceof View){
                            String screenName = activity.getLocalClassName();
                            eventObject.put("sc", screenName);
                        }else if(object instanceof ContextSdk.TrackedViewData){
                            String screenName = ((ContextSdk.TrackedViewData)object).type;
                            eventObject.put("sc", screenName);
                        }
                    }
                    if(object != null){
                        if(object instanceof View){

                            View eventView = (View) object;

                            try{
                                eventObject.put("ot", object.getClass());
                            }catch(Exception e){

                            }
                            try{
                                // Views without a resource id make getResourceEntryName throw, and
                                // the id key is then left out.
                                eventObject.put("id", activity.getResources().getResourceEntryName(eventView.getId()));
                            }catch(Exception e){

                            }
                            try{
                                if(eventView instanceof Button)
                                    eventObject.put("tx", ((Button)eventView).getText().toString());
                                else if(eventView instanceof SeekBar)
                                    eventObject.put("tx", ((SeekBar)eventView).getProgress());

                            }catch(Exception exp1){
                               SdkUtils.logDebug("Exception : "+exp1.getLocalizedMessage());
                            }

                            int[] locations = new int[2];
                            eventView.getLocationOnScreen(locations);

                            // View bounds use integer division, while the tracked-data bounds
                            // below divide as doubles. With factor 4, an x of 101 becomes 25 here
                            // and 25.25 there.
                            eventObject.put("ox", locations[0] / screenReductionFactor);
                            eventObject.put("oy", locations[1]/screenReductionFactor);

                            eventObject.put("ow",eventView.getWidth()/screenReductionFactor);
                            eventObject.put("oh",eventView.getHeight()/screenReductionFactor);
                        }else if(object instanceof ContextSdk.TrackedViewData){
                            ContextSdk.TrackedViewData viewData = (ContextSdk.TrackedViewData)object;
                            try{
                                eventObject.put("ot", object.getClass());
                            }catch(Exception e){

                            }
                            try{
                                eventObject.put("id", viewData.viewId);
                            }catch(Exception e){

                            }
                            eventObject.put("tx", viewData.viewName);
                            eventObject.put("ox", viewData.parentX / (double) screenReductionFactor);
                            eventObject.put("oy", viewData.parentY / (double) screenReductionFactor);
                            eventObject.put("ow",viewData.parentWidth / (double) screenReductionFactor);
                            eventObject.put("oh",viewData.parentHeight / (double) screenReductionFactor);

                        }
                    }

                    if (startPoint != null) {
                        eventObject.put("lx", startPoint.x / screenReductionFactor);
                        eventObject.put("ly", startPoint.y / screenReductionFactor);
                    }
                    if (endPoint != null) {
                        eventObject.put("lx1", endPoint.x / screenReductionFactor);
                        eventObject.put("ly1", endPoint.y / screenReductionFactor);
                    }

                    eventObject.put("pt",screenShotName);
                } catch (Exception exp1) {
                    SdkUtils.logDebug("Exception : "+exp1.getLocalizedMessage());
                    success = false;
                }

                if(eventObject.length() > 0)
                    array.put(eventObject);

                // The whole array is written back on each event, so the stored string grows until
                // something else clears it.
                if(array != null && (array.length() > 0 && success)){
                    PrefsStore.putString("sessionEventsValue",array.toString(), context);
                }

            }catch(Exception e){
                exp = e;
                SdkUtils.logDebug("Exception : "+exp.getLocalizedMessage());
            }


        }


    }

    /**
     * sampleSize divides frame dimensions and coordinates, and quality is the JPEG percent used
     * for the intermediate encode. Every sample size is a power of two, so BitmapFactory applies
     * it without rounding.
     */
    enum Quality {
        None(1, 100),
        Low(2, 75),
        Mid(4, 50),
        High(8, 25),
        Highest(16, 10),
        Extreme(32, 1);

        private int sampleSize = 0;
        private int quality = 0;

        Quality(int sampleSize, int quality) {
            this.sampleSize = sampleSize;
            this.quality = quality;
        }

        int getSampleSize() {
            return this.sampleSize;
        }

        int getQuality() {
            return this.quality;
        }
    }

    /**
     * toString returns the label, which appears in frame file names and in the "et" field, so
     * changing a label changes the stored names. For example, Touch_Event produces "TouchEvent".
     */
    public enum EventType {
        NO_Event("NoEvent"),
        Screen_Create_Event("ScreenCreated"),
        Screen_Resume_Event("ScreenResumed"),
        Screen_Pause_Event("ScreenPaused"),
        Touch_Event("TouchEvent"),
        Double_Event("DoubleTapEvent"),
        LongPress_Event("LongPressEvent"),
        Scroll_Up_Event("ScrollUpEvent"),
        Scroll_Down_Event("ScrollDownEvent"),
        Scroll_Left_Event("ScrollLeftEvent"),
        Scroll_Right_Event("ScrollRightEvent"),
        Toast_Event("ToastShownEvent"),
        Alert_Event("AlertShownEvent"),
        Keyboard_Show_Event("KeyboardShowEvent"),
        Keyboard_Hide_Event("KeyboardHideEvent"),
        Text_Focused_Gain_Event("InputFocusedGainEvent"),
        Text_Focused_Lost_Event("InputFocusedLostEvent"),
        Text_Editing_Event("InputEditingEvent"),
        Text_Edited_Event("InputEditedEvent"),
        Key_Back_Event("KeyBackEvent"),
        View_Select_Event("ViewSelectEvent"),
        App_Foregrounnd_Event("AppForegroundEvent"),
        App_Backgrounnd_Event("AppBackgroundEvent"),
        App_Crash_Event("AppCrashEvent");

        private String label = "";

        EventType(String label) {
            this.label = label;
        }
        @Override
        public String toString() {
            return this.label;
        }
    }

}
