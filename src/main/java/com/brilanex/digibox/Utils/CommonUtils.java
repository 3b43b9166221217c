/*
 * Static helpers shared across the app's screens: fragment transactions, string values in one
 * private SharedPreferences file, keyboard and progress-dialog control, bitmap shrinking and
 * saving, content-URI lookups for name, size and extension, MPAndroidChart pie and bar setup,
 * byte-size formatting, locale switching and DownloadManager downloads. The class holds static
 * state in three places. openDialog and closeDialog share the single ProgressDialog in dialog.
 * startDownload stores the queued id in downloadId, which onDownloadComplete compares against, and
 * keeps its confirmation dialog in downloadDialog. Several helpers cast the Context to
 * AppCompatActivity, so those must be given an activity context.
 */
package com.brilanex.digibox.Utils;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.Value.PrefKey;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class CommonUtils {

    /**
     * Id returned by the latest DownloadManager.enqueue in startDownload; each new download
     * overwrites it, so only the most recent one is matched by onDownloadComplete.
     */
    static long downloadId;
    /**
     * The one shared progress dialog: openDialog creates it on first use and reuses it afterwards,
     * and closeDialog dismisses it but leaves the reference set.
     */
    public static ProgressDialog dialog;
    /**
     * Held statically so the close button's listener in startDownload can dismiss the dialog it
     * belongs to.
     */
    public static Dialog downloadDialog;

    /*Function for add fragment in context*/
    public static void bottomNavigationAddFragment(FragmentManager fragmentManager, Fragment fragment, int viewId) {
        // An instance that is already added is ignored, so calling this twice with the same
        // fragment commits nothing the second time.
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // For the main container, existing fragments are shown or hidden instead of being
            // re-added, so switching tabs keeps each tab's instance and state. For example, with
            // Home and Profile already present and a new Home passed, the old Home is shown,
            // Profile is hidden and nothing is added.
            if (viewId == R.id.container) {
                boolean flag = false;
                List<Fragment> fragments = fragmentManager.getFragments();
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i).getClass() == fragment.getClass()) {
                        flag = true;
                        // The passed fragment is discarded in this case, so its arguments are
                        // copied onto the instance that stays.
                        if (fragment.getArguments() != null) {
                            fragments.get(i).setArguments(fragment.getArguments());
                        }
                        transaction.show(fragments.get(i));
                    } else {
                        transaction.hide(fragments.get(i));
                    }
                }
                // Only when no fragment of the same class exists is the new one added. It is
                // tagged with its class name and put on the back stack.
                if (!flag) {
                    transaction.add(viewId, fragment, fragment.getClass().getName());
                    transaction.show(fragment);
                    transaction.addToBackStack(fragment.getTag());
                }

            } else {
                // Any other container just receives the fragment on top of whatever it holds, with
                // no hiding.
                transaction.add(viewId, fragment, fragment.getClass().getName());
                transaction.addToBackStack(fragment.getTag());
            }

            transaction.commit();
        }
    }

    /*Function for add fragment in context*/
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int viewId) {
        // Adds without a tag or back-stack entry. Failures, such as committing after the activity
        // saved its state, are logged instead of being thrown to the caller.
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(viewId, fragment);
            transaction.commit();
        } catch (Exception ex) {
            Log.d("addFragement", ex.getMessage(), ex);
        }
    }

    public static void sendBroadcast(Context context) {
        // Implicit broadcast carrying only the action; any receiver registered for
        // Constants.BROADCAST_ACTION gets it.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Constants.BROADCAST_ACTION);
        context.sendBroadcast(sendIntent);
    }

    public static void sendBroadcast(Context context, String value) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Constants.BROADCAST_ACTION);
        // The value travels under the key string Intent.ACTION_ATTACH_DATA, so receivers must read
        // it with that same key.
        sendIntent.putExtra(Intent.ACTION_ATTACH_DATA, value);
        context.sendBroadcast(sendIntent);
    }

    /*Function for get File size*/
    public static String getRealSizeFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // Asks only for the SIZE column and returns the first row's value as text. The URI
            // must be one the resolver answers with at least one row.
            String[] proj = {MediaStore.Images.Media.SIZE};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            // Runs on both the return and the exception path, so the cursor is closed either way.
            if (cursor != null)
                cursor.close();
        }
    }


    public static FragmentManager getActFragManger(Context context) {
        // The context must be an AppCompatActivity; any other Context throws ClassCastException
        // here.
        return ((AppCompatActivity) context).getSupportFragmentManager();
    }

    /*Function for replace fragment in context*/
    public static void replaceFragment(FragmentManager fm, Fragment mFragment, int fragment) {
        try {
            FragmentTransaction transaction = fm.beginTransaction();
            // The int parameter is the container view id whose current fragment is swapped out;
            // the replace is not added to the back stack.
            transaction.replace(fragment, mFragment);
            transaction.commit();
        } catch (Exception ex) {
            Log.d("ReplaceFragement", ex.getMessage(), ex);
        }
    }

    /*Function for remove fragment in context*/
    public static void removeFragment(FragmentManager fm, Fragment mFragment) {
        try {
            FragmentTransaction transaction = fm.beginTransaction();
            // Removal is not added to the back stack, so Back will not bring the fragment back.
            transaction.remove(mFragment);
            transaction.commit();
        } catch (Exception ex) {
            Log.d("RemoveFragement", ex.getMessage(), ex);
        }
    }

    /**
     * function for refresh fragment
     */
    public static void refreshFragment(FragmentManager fm, Fragment mFragment) {
        try {
            FragmentTransaction transaction = fm.beginTransaction();
            // Detaching and then re-attaching in one transaction tears down and rebuilds the
            // fragment's view, which reruns its view-creation code with fresh data.
            transaction.detach(mFragment);
            transaction.attach(mFragment);
            // Allowing state loss lets the refresh run even after the activity has saved its
            // state; such a change may be lost if the activity is later restored.
            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            Log.d("RefreshFragement", ex.getMessage(), ex);
        }
    }

    /**
     * function for remove preference value
     */
    public static void removePreference(Context context, String key) {
        if (context != null) {
            // All preference helpers use the same file, PrefKey.APP_PREF_NAME; apply writes it to
            // disk asynchronously.
            SharedPreferences.Editor prefEditor = context.getSharedPreferences(PrefKey.APP_PREF_NAME, Context.MODE_PRIVATE).edit();
            prefEditor.remove(key);
            prefEditor.apply();
        }
    }

    public static void removeAllPreference(Context context) {
        if (context != null) {
            SharedPreferences.Editor prefEditor = context.getSharedPreferences(PrefKey.APP_PREF_NAME, Context.MODE_PRIVATE).edit();
            // Wipes every key in the app's preference file, not only the keys written through
            // savePreference.
            prefEditor.clear();
            prefEditor.apply();
        }
    }

    public static void hideKeyboardFrom(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && view != null) {
                // The view only supplies the window token; any view attached to the window whose
                // keyboard should close will do.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }


    public static void showKeyboardFrom(Context context, View view, EditText edtText) {
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && view != null) {
                // The keyboard is requested for edtText; the view argument only serves the null
                // checks.
                imm.showSoftInput(edtText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public static void setRequestFocus(final Context context, final View view, final EditText edtText) {
        if (context != null && view != null) {
            // Runs 500 ms later on the UI thread, which focus and the keyboard need.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The keyboard is shown only if focus was actually granted, which fails for an
                    // edit text that is hidden or not focusable.
                    if (edtText.requestFocus()) {
                        showKeyboardFrom(context, view, edtText);
                    }
                }
            }, 500);
        }
    }

    /**
     * function for fetch preference value
     */

    public static String fetchPreference(Context context, String key) {
        // A null context gives the same "" as a missing key, so callers cannot tell the two cases
        // apart.
        if (context == null)
            return "";

        SharedPreferences prefs = context.getSharedPreferences(PrefKey.APP_PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * function for save preference value
     */

    public static void savePreference(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences.Editor prefEditor = context.getSharedPreferences(PrefKey.APP_PREF_NAME, Context.MODE_PRIVATE).edit();
            // Stored as a string, which is the only type fetchPreference reads back.
            prefEditor.putString(key, value);
            prefEditor.apply();
        }
    }

    public static void setBack(final Context context, final ImageView backImageView, final Fragment removeFragement, final Fragment parentFragement, final int lContainerId) {

        if (context != null) {

            // The click hides the keyboard, refreshes the parent fragment if one is given so it
            // rebuilds its view, then removes the current fragment. With a null context no
            // listener is set.
            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboardFrom(context, v);
                    if (parentFragement != null) {
                        refreshFragment(CommonUtils.getActFragManger(context), parentFragement);
                    }
                    removeFragment(((AppCompatActivity) context).getSupportFragmentManager(), removeFragement);
                }
            });
        }
    }

    /**
     * function for show dialog
     */

    public static void openDialog(final Context context) {

        if (context != null) {
            // The first call builds a non-cancelable dialog bound to this context; later calls
            // reuse it whichever screen they come from.
            if (dialog == null) {
                dialog = new ProgressDialog(context);
                dialog.setMessage(context.getResources().getString(R.string.please_wait));
                dialog.setCancelable(false);
                dialog.show();

            } else {
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    // If the window the old dialog was built for is gone, show throws
                    // BadTokenException. A new dialog is then built for the current context, and
                    // this one can be cancelled.
                    dialog = new ProgressDialog(context);
                    dialog.setMessage(context.getResources().getString(R.string.please_wait));
                    dialog.setCancelable(true);
                    dialog.show();
                }
            }
        }
    }

    /**
     * function for hide dialog
     */

    public static void closeDialog(final Context context) {
        // The instanceof test is false while dialog is null, so closing before any open does
        // nothing. Dismiss errors, such as a detached window, are logged.
        if (dialog instanceof ProgressDialog) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Log.e(CommonUtils.class.getName(), "Dialog not attached while closing");
            }
        }
    }


    public static Bitmap reduceImage(Bitmap bitmap, ImageCaching.Type type) {
        if (bitmap != null) {
            // Limits are in KB: 300 for RECTANGLE, 20 for any other type. While the bitmap is over
            // its limit, the height drops to 80% with the aspect ratio kept, then the check
            // repeats. Example: a 1000x1000 ARGB_8888 RECTANGLE bitmap (3906 KB) goes 800, 640,
            // 512, 409, 327, then 261 px square at 266 KB, where it stops.
            if ((bitmap.getByteCount() / 1024) > (type == ImageCaching.Type.RECTANGLE ? 300 : 20)) {
                bitmap = scaleBitmapWithAspectRatio(bitmap, (int) (bitmap.getHeight() * 0.80));
                bitmap = reduceImage(bitmap, type);
            }
        }
        return bitmap;
    }

    public static Bitmap scaleBitmapWithAspectRatio(Bitmap bitmap, int newHeight) {
        final float height = bitmap.getHeight();

        // The width is scaled in float and truncated, so 1920x1080 scaled to height 864 gives
        // 1536x864. Filtering is off, so pixels are sampled without smoothing.
        return Bitmap.createScaledBitmap(bitmap, (int) ((bitmap.getWidth() / height) * newHeight), newHeight, false);
    }

    public static void saveImageToDirectory(Bitmap finalBitmap, String path) {
        /*Save file in Digibox Folder*/
        if (finalBitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect. The whole image is
            // encoded in memory before anything is written.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            try {
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root + "/Digibox");
                // Makes the Digibox folder under the external storage root, but the bytes go to
                // the given path whatever folder it names. An existing file there is overwritten.
                myDir.mkdir();
                File file = new File(path);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fout = new FileOutputStream(path);
                fout.write(byteArray);
                fout.close();
            } catch (IOException e) {
                Log.e("Basic Utils", e.getMessage(), e);
            }
        }
    }


    public static Bitmap videoThumb(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath, new HashMap<String, String>());
        // The time is in microseconds, so 2000000 is the 2-second mark. OPTION_CLOSEST_SYNC takes
        // the nearest keyframe, which may lie a little before or after it.
        return retriever.getFrameAtTime(2000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    public static void displayImageInView(final Context context, final String mAuthTocken, final String url, final ImageView view, final ImageCaching.Type type) {

        // A null context returns before any client is built; a null url builds the client but
        // loads nothing.
        if (context == null)
            return;
        // The second Cache argument is OkHttp's size limit in bytes for the response cache in the
        // app's cache directory.
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(new Cache(context.getCacheDir(), 280000000))
                .build();
        if (url != null) {
            ImageCaching smartImage = new ImageCaching(context);
            smartImage.setOkHttpClient(client);
            smartImage.setPath(context.getCacheDir().getPath());
            smartImage.load(url, type).into(view);
            // For the CIRCLE type the loader gets a CircleTransform through its Transform call.
            if (type == ImageCaching.Type.CIRCLE) {
                smartImage.load(url, type).Transform(new CircleTransform()).into(view);
            } else {
                smartImage.load(url, type).into(view);
            }
        }
    }

    public static Date yyyyMmDdDateFormate(String mDateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            // Replacing 'T' with a space lets both "yyyy-MM-ddTHH:mm:ss" and "yyyy-MM-dd HH:mm:ss"
            // parse. The text is read in the default time zone, and anything after the seconds is
            // ignored. Text that does not parse returns null.
            date = sdf.parse(mDateString.replace("T", " "));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String decodeUrl(String url) {
        String decodedUrl = "";
        try {
            // Encodes the whole string as UTF-8 form data, then turns "%2F" back into "/" and the
            // "+" used for spaces into "%20". For example "a b/c" becomes "a%20b/c". A literal "+"
            // in the input was already encoded to "%2B", so it is unaffected.
            decodedUrl = URLEncoder.encode(url, StandardCharsets.UTF_8.toString())
                    .replace("%2F", "/")
                    .replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodedUrl;
    }

    public static String getExtensionOfFile(Context context, Uri uri) {
        String fileExtension = "";
        //Check uri scheme
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //If scheme is a content
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            // For content URIs the extension comes from the resolver's MIME type, e.g. image/jpeg
            // gives "jpg". It is null when the type or its mapping is unknown.
            fileExtension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            //If scheme is a File
            //This will replace white spaces with %20 and also other special characters. This will avoid returning null values on file name with spaces and special characters.
            fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }
        return fileExtension;
    }

    public static String getFileName(Context context, Uri uri) {
        String result;
        try {
            Cursor returnCursor =
                    context.getContentResolver().query(uri, null, null, null, null);
            if (returnCursor != null) {
                // The display name comes from the first row the resolver returns.
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                returnCursor.moveToFirst();
                result = returnCursor.getString(nameIndex);
            } else {
                // If the query returns no cursor or throws, a name is built from the extension
                // instead, e.g. "image.png".
                result = "image." + getExtensionOfFile(context, uri);
            }
        } catch (Exception e) {
            result = "image." + getExtensionOfFile(context, uri);
        }
        return result;
    }

    public static void showPieChart(Context context, Map<String, Double> fileTypeValueMap, PieChart eupPieChart) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#304567"));
        colors.add(Color.parseColor("#309967"));
        colors.add(Color.parseColor("#476567"));
        colors.add(Color.parseColor("#890567"));
        colors.add(Color.parseColor("#a35567"));
        colors.add(Color.parseColor("#ff5f67"));
        colors.add(Color.parseColor("#3ca567"));

        // Builds one slice per map entry, in the map's key order. An empty map clears the chart
        // and shows the no-data text, while the styling below is applied in both cases.
        if (fileTypeValueMap.size() > 0) {

            for (String strType : fileTypeValueMap.keySet()) {
                // Slices with a value under 10 get an empty label so small slices do not crowd the
                // chart with text.
                if (fileTypeValueMap.get(strType).floatValue() < 10) {
                    entries.add(new PieEntry(fileTypeValueMap.get(strType).floatValue(), ""));
                } else {
                    entries.add(new PieEntry(fileTypeValueMap.get(strType).floatValue(), strType));
                }
            }

            PieDataSet set = new PieDataSet(entries, "type");
            set.setValueTextSize(12);
            // Colors are taken by slice index and cycle through the list, so an eighth slice
            // reuses the first color.
            set.setColors(colors);
            PieData data = new PieData(set);
            data.setDrawValues(true);
            // setUsePercentValues is never called, so the map's values are printed as given,
            // followed by the formatter's percent sign.
            data.setValueFormatter(new PercentFormatter());
            eupPieChart.setData(data);

        } else {
            eupPieChart.setData(null);

            eupPieChart.setNoDataText(context.getResources().getString(R.string.No_Data_available));
        }


        eupPieChart.setHoleRadius(0);
        eupPieChart.setTouchEnabled(false);
        eupPieChart.setDrawHoleEnabled(false);
        eupPieChart.getDescription().setEnabled(false);
        eupPieChart.getLegend().setEnabled(false);
        eupPieChart.invalidate();
    }

    public static void showBarChart(Context context, final String[] labels, Map<String, Integer> fileTypeValueMap, BarChart barChart, ArrayList yValue) {
        // yValue holds the chart entries; the bars use one color and their values are drawn inside
        // them in white.
        BarDataSet bardataset = new BarDataSet(yValue, "");

        bardataset.setColor(context.getResources().getColor(R.color.blue));

        barChart.setDrawValueAboveBar(false);

        BarData data = new BarData(bardataset);

        /*Set color of values above bar*/
        data.setValueTextColor(Color.WHITE);

        if (yValue.size() > 0) {

            barChart.setData(data);
            barChart.getBarData().setHighlightEnabled(false);

            // Touch, dragging, scaling and bar fitting are switched on only for more than seven
            // bars. With seven or fewer, those settings keep whatever the chart already had.
            if (yValue.size() > 7) {
                barChart.setTouchEnabled(true);
                barChart.setDragEnabled(true);
                barChart.setScaleEnabled(true);
                barChart.setFitBars(true);
            }

            barChart.getLegend().setEnabled(false);
            barChart.getAxisRight().setEnabled(false);
            barChart.getXAxis().setDrawLabels(true);

            //dont draw vertical lines
            barChart.getXAxis().setDrawGridLines(false);
            // Matching the label count and visible range to the bar count gives each bar its own
            // label on a single screen.
            barChart.getXAxis().setLabelCount(yValue.size());
            //don't draw horizontal lines
            barChart.getAxisLeft().setDrawGridLines(false);
            barChart.getAxisRight().setDrawGridLines(false);
            barChart.setVisibleXRangeMaximum(yValue.size());

            barChart.getDescription().setEnabled(false);
            barChart.getAxisLeft().setAxisMinValue(0);
            XAxis xAxis = barChart.getXAxis();
            xAxis.setLabelRotationAngle(-45);
            // With granularity on, the axis steps by whole values, so the formatter is never asked
            // for fractional positions between bars.
            xAxis.setGranularityEnabled(true);
            // Without labels, the axis keeps its default numeric labels.
            if (labels.length > 0) {
                xAxis.setValueFormatter(new MyAxisValueFormatter(labels));
            }
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        } else {
            barChart.setData(null);

            barChart.setNoDataText(context.getResources().getString(R.string.No_Data_available));
        }


        barChart.invalidate();
    }

    public static class MyAxisValueFormatter implements IAxisValueFormatter {

        private String[] mValues;

        public MyAxisValueFormatter(String[] values) {
            this.mValues = values;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            try {
                // The axis value is truncated to an array index. Labels over 6 characters are cut
                // to 5 plus "...", so "Documents" shows as "Docum..." while a 6-letter label stays
                // whole.
                if (mValues[(int) value].length() > 6)
                    return mValues[(int) value].substring(0, 5) + "...";
                return mValues[(int) value];
            } catch (Exception e) {
                // Any index outside the array, such as -1 or one past the end, falls back to the
                // first label.
                if (mValues[(int) 0].length() > 6)
                    return mValues[(int) 0].substring(0, 5) + "...";
                return mValues[(int) 0];
            }
        }

    }

    static BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (downloadId == id) {

            }
        }
    };

    public static void changeAppLanguage(Context context, String languageLocale) {
        // Create a new Locale object
        Locale locale = new Locale(languageLocale.toLowerCase());
        // Set the default locale to the new locale
        Locale.setDefault(locale);
        // Create a new configuration object
        Configuration config = new Configuration();
        // Set the locale of the new configuration
        config.locale = locale;
        // Update the configuration of the context's resources
        context.getResources().updateConfiguration(
                config,
                context.getResources().getDisplayMetrics()
        );

    }

    public static void startDownload(Context context, String downloadUrl) {
        // The file name is the last "/" segment of the URL, e.g. ".../files/report.pdf" gives
        // "report.pdf". Any query string stays attached to it.
        String[] split = downloadUrl.split("/");
        String mImageName = split[split.length - 1];
        Uri downloadUri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        // Queued for the public Downloads/DIGIBOX folder over Wi-Fi or mobile data, with a visible
        // system notification.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setTitle("" + mImageName)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/DIGIBOX/" + mImageName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is already queued here, so an exception in the scan or dialog code below
        // does not cancel the download.
        downloadId = downloadManager.enqueue(request);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the path is passed to the media scanner and a
                // non-cancelable confirmation dialog opens. Before Lollipop a media-mounted
                // broadcast for the file is sent instead.
                MediaScannerConnection.scanFile(context, new String[]{new File(Environment.DIRECTORY_DOWNLOADS + "//DIGIBOX/" + mImageName).getAbsolutePath()}, null,
                        (path, uri) -> {
                            Log.d("DIGIBOX File Download", "startDownload");
                        });

                //show dialog
                downloadDialog = new Dialog(context);
                downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                downloadDialog.setCancelable(false);
                downloadDialog.setContentView(R.layout.download_confirmation_dialog);
                downloadDialog.show();
                Button closebutton = downloadDialog.findViewById(R.id.close_button);
                closebutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadDialog.dismiss();
                    }
                });
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.fromFile(new File(Environment
                                .DIRECTORY_DOWNLOADS +
                                "//DIGIBOX/" + mImageName))));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    public static boolean isValidEmail(CharSequence target) {
        // Null and empty input give false; otherwise the whole text must match Android's built-in
        // email pattern.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static Bitmap getVideoThumbnailBitmap(Context mContext, Uri fileUri) {
        String[] proj = {MediaStore.Video.Media.DATA};
        // Looks up the file path in the DATA column of the first row, then builds a micro-size
        // thumbnail from that file. If thumbnail creation throws, the method returns null.
        Cursor cursor = mContext.getContentResolver().query(fileUri, proj, null, null, null);
        cursor.moveToFirst();
        String videoFilePath = cursor.getString(cursor.getColumnIndex(proj[0]));
        cursor.close();
        final Bitmap bitmap;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoFilePath,
                    MediaStore.Images.Thumbnails.MICRO_KIND);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    public static Bitmap textToImage(Context _ctx, String text) {
        TextView view = new TextView(_ctx);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        // Unspecified measure specs let the TextView size itself to its text, and layout fixes it
        // at that measured size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        // Destroying and then rebuilding the drawing cache makes the returned bitmap show the text
        // just set. The bitmap belongs to the view's drawing cache.
        view.destroyDrawingCache();
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    public static Storage getDifferentFileSizeFormat(Context context, double fileSizeInBytes) {
        // Rounds to whole bytes, then picks the largest binary unit, in steps of 1024, that the
        // size reaches. Negative input falls into the bytes branch.
        long size = Math.round(fileSizeInBytes);

        double
                KB = 1024, MB = KB * KB, GB = MB * KB, TB = GB * KB;
        double doubleCount = 0;
        String unit = "";
        if (size < KB) {
            doubleCount = size;
            unit = "Bytes";
        } else if (size >= KB && size < MB) {
            // Rounds to two decimals through US formatting so the decimal point always parses
            // back. Example: 1536000 bytes is 1.4648 MB and is stored as 1.46 "MB"; 512 bytes
            // stays 512 "Bytes".
            doubleCount = Double.parseDouble(String.format(Locale.US, "%.2f", size / KB));
            unit = "KB";
        } else if (size >= MB && size < GB) {
            doubleCount = Double.parseDouble(String.format(Locale.US, "%.2f", size / MB));
            unit = "MB";
        } else if (size >= GB && size < TB) {
            doubleCount = Double.parseDouble(String.format(Locale.US, "%.2f", size / GB));
            unit = "GB";
        } else if (size >= TB) {
            doubleCount = Double.parseDouble(String.format(Locale.US, "%.2f", size / TB));
            unit = "TB";
        }
        Storage doc = new Storage();
        doc.setSize(doubleCount);
        doc.setUnit(unit);
        return doc;
    }

    /**
     * Plain holder for a formatted number and its unit name. Its constructor is package-private,
     * so only code in this package creates one.
     */
    public static class Storage {
        public double size;
        public String unit;

        Storage() {
        }

        public double getSize() {
            return size;
        }

        public void setSize(double size) {
            this.size = size;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

    }

    public static void designOverlap(Context context, RelativeLayout root, String profilePic, int i, int size) {
        LinearLayout.LayoutParams params;
        CircleImageView imageView = new CircleImageView(context);
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_profile));
        // The first avatar gets no left margin, while later ones are offset by 85 px per index (i
        // = 2 gives 170 px), so the circles overlap in a row.
        if (i == 0) {
            params = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.width), (int) context.getResources().getDimension(R.dimen.height));
            params.setMargins(20 * i, 0, 0, 0);
            imageView.setLayoutParams(params);
            // A profilePic of "null", in any case, means no picture: the default icon on a gray
            // background is shown. Otherwise Picasso loads the URL over the default icon.
            if (!profilePic.equalsIgnoreCase("null")) {
                Picasso.with(context).load(profilePic).into(imageView);
            } else {
                imageView.setBackground(context.getResources().getDrawable(R.drawable.light_gray_button_bckground));
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_profile));
            }
        } else {
            params = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.width), (int) context.getResources().getDimension(R.dimen.height));
            params.setMargins(85 * i, 0, 0, 0);
            imageView.setLayoutParams(params);
            if (!profilePic.equalsIgnoreCase("null")) {
                Picasso.with(context).load(profilePic).into(imageView);
            } else {
                imageView.setBackground(context.getResources().getDrawable(R.drawable.light_gray_button_bckground));
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_profile));
            }
        }
        // Each call adds one more view, so callers invoke it once per avatar with increasing i.
        root.addView(imageView);
    }

}
