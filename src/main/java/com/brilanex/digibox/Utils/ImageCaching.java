/*
 * Loads an image from a URL into an ImageView and keeps a disk copy under a set directory, in a
 * file named after an id cut from the URL. Callers set the path and the OkHttpClient, then chain
 * load, optionally Transform, then into. into checks the URL on the calling thread; a background
 * thread then tries the cached file, and on a miss starts one download thread per id. Those
 * threads are tracked in a static map that every instance shares. The download decodes the body,
 * corrects EXIF orientation, reduces it, stores it as PNG where the cache check reads, and posts
 * it to the UI thread through the context, which must be an AppCompatActivity.
 */
package com.brilanex.digibox.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilanex.digibox.R;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Background threads read transformation and imageType from the fields when they run, so calling
 * load or Transform again on the same instance changes work still pending.
 */
public class ImageCaching {

    private String url;
    private Context context;
    /**
     * Static map from image id to its download thread, shared by all instances; entries are added
     * under the map's lock just before start and removed on the UI thread once the result is
     * applied.
     */
    private static Map<String, Thread> runningThreads;
    /**
     * Directory for cache files; it must be set before into, because a null path is joined into
     * the file name as the text "null".
     */
    private String path;
    /**
     * Must be set before a download runs, since downloadImage calls newCall on it.
     */
    private OkHttpClient okHttpClient;
    private Transformation transformation;
    private Type imageType;

    public enum Type {
        RECTANGLE, CIRCLE
    }

    /**
     * The context supplies resources and is cast to AppCompatActivity for runOnUiThread; the first
     * instance creates the shared map.
     */
    public ImageCaching(Context context) {
        this.context = context;
        if (runningThreads == null) {
            runningThreads = Collections.synchronizedMap(new HashMap<String, Thread>());
        }
    }

    /**
     * Only stores the request and returns this for chaining; nothing is fetched until into.
     */
    public ImageCaching load(String url, Type type) {
        this.url = url;
        imageType = type;
        return this;
    }

    /**
     * The transformation is applied after the cache read or download, but the cached file is
     * written before it, so the stored copy stays untransformed and the transformation runs again
     * on every load.
     */
    public ImageCaching Transform(Transformation transformation) {
        this.transformation = transformation;
        return this;
    }

    /**
     * Returns at once; only URL and id checks run on the caller's thread, and all disk and network
     * work runs on new threads.
     */
    public void into(ImageView imageView) {
        this.imageView = imageView;
        final String url = this.url;

        if (TextUtils.isEmpty(url)
                || !URLUtil.isValidUrl(url)) {
            setDefaultImage(imageView);
        } else {
            final String id = getIdFromUrl(url);
            if (TextUtils.isEmpty(id)) {
                setDefaultImage(imageView);
            } else {
                Thread imageLoadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = checkImageInLocal(url);

                        if (bitmap != null) {
                            // On a cache hit the transformation runs on this background thread; on
                            // a download it runs on the UI thread.
                            if (transformation != null) {
                                bitmap = transformation.transform(bitmap);
                            }
                            final Bitmap finalBitmap = bitmap;
                            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(finalBitmap);
                                }
                            });
                            Log.e("Image Source", "Local Memory");
                        } else if (runningThreads.get(id) == null || !runningThreads.get(id).isAlive()) {
                            // only one download per image id at a time
                            final Bitmap[] downalodedbitmap = new Bitmap[1];

                            // The one-element array lets the download thread hand its result to
                            // the nested UI runnable, because captured locals must be effectively
                            // final.
                            Thread imageDownloadThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    downalodedbitmap[0] = downalodImageFromServer(url);
                                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A failed download shows the default image; the log
                                            // and the map removal below still run.
                                            if (downalodedbitmap[0] == null) {
                                                setDefaultImage(imageView);
                                            }
                                            if (transformation != null) {
                                                if (downalodedbitmap[0] != null) {
                                                    downalodedbitmap[0] = transformation.transform(downalodedbitmap[0]);
                                                }
                                            }
                                            if (downalodedbitmap[0] != null) {
                                                imageView.setImageBitmap(downalodedbitmap[0]);
                                            }
                                            Log.e("Image Source", "Server");
                                            // Even before this removal, a finished thread fails
                                            // the isAlive test, so a new request for the same id
                                            // may start another download.
                                            runningThreads.remove(id);
                                        }
                                    });
                                }
                            });
                            // Collections.synchronizedMap locks on the map itself, so this block
                            // excludes every other map call; the check is repeated because two
                            // load threads for one id can both pass the earlier unlocked test.
                            // When another thread wins, this one is never started and this call
                            // leaves its view unchanged.
                            synchronized (runningThreads) {
                                Thread running = runningThreads.get(id);
                                if (running == null || !running.isAlive()) {
                                    runningThreads.put(id, imageDownloadThread);
                                    imageDownloadThread.start();
                                }
                            }
                        }
                    }
                });
                imageLoadThread.start();
            }
        }
    }

    private void setDefaultImage(ImageView imageView) {
        // Any type other than CIRCLE, including a null type, gets the folder background.
        if (imageType == Type.CIRCLE) {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_assigned));
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.folder_background_icon));
        }
    }

    /**
     * Returns null for an empty id, a missing or empty file (a missing file has length 0), a read
     * error, or bytes that don't decode.
     */
    private Bitmap checkImageInLocal(String url) {
        String id = getIdFromUrl(url);
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        File f = new File(path + '/' + id + ".xc");
        byte[] b = null;
        Bitmap bitmap = null;
        if (f.length() != 0) {
            b = new byte[(int) f.length()];
            try {
                FileInputStream fileInputStream = new FileInputStream(f);
                fileInputStream.read(b);
                fileInputStream.close();
                bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            } catch (FileNotFoundException e) {
                Log.e(getClass().getName(), e.getMessage(), e);
            } catch (IOException e) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }
        }
        return bitmap;
    }


    private String getIdFromUrl(String url) {

        Log.e("URL", url);
        String id = "";

        if (!URLUtil.isValidUrl(url) || !url.contains("https://")) {
            return id;
        }

        String[] temp = url.split("\\?");
        url = temp[0];
        String[] array = url.split("\\/");

        // The '.' is escaped so that it matches only a literal dot before "png".
        id = array[array.length - 1].split("\\.png")[0];
        return id;
    }


    private ImageView imageView;

    /**
     * Returns null when the request can't be built or the call throws; any response, whatever its
     * status, goes on to be decoded and stored.
     */
    private Bitmap downalodImageFromServer(String url) {
        Log.e("URL", url);
        Bitmap bitmap = null;
        Request request = null;
        try {
            request = new Request.Builder().
                    url(url).build();
        } catch (Exception e1) {
            Log.e(getClass().getName(), e1.getMessage(), e1);
        }
        if (request != null) {
            try {
                Response response = okHttpClient.newCall(request).execute();
                bitmap = saveImageToStorage(response, url);
            } catch (IOException e) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }
        }
        return bitmap;
    }

    /**
     * Reads the whole body into memory, decodes it, and on success stores a reduced PNG copy at
     * the same path checkImageInLocal reads.
     */
    private Bitmap saveImageToStorage(Response body, String url) {
        Bitmap bitmap = null;
        try {
            byte[] res;
            res = body.body().bytes();
            bitmap = BitmapFactory.decodeByteArray(res, 0, res.length);
            // rotateBitmap builds ExifInterface from an InputStream, a constructor available from
            // API 24 (N); older devices keep the decoded orientation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                bitmap = rotateBitmap(bitmap, res);
            }
            if (bitmap != null) {
                bitmap = CommonUtils.reduceImage(bitmap, imageType);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                if (imageType == Type.RECTANGLE) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
                }

                byte[] byteArray = stream.toByteArray();
                String id = getIdFromUrl(url);
                // Any earlier file for this id is overwritten.
                FileOutputStream fos = new FileOutputStream(path + '/' + id + ".xc");
                try {
                    fos.write(byteArray);
                } finally {
                    fos.close();
                }
            }
        } catch (IOException e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
        // Returns the reduced in-memory bitmap, even when writing the file throws, since the
        // exception is caught after the bitmap was set.
        return bitmap;
    }

    /**
     * Maps the EXIF orientation tag to a matrix; normal or unknown orientation returns the input
     * bitmap unchanged.
     */
    private static Bitmap rotateBitmap(Bitmap bmp, byte[] res) {
        Bitmap rotatedBitmap = null;
        try {
            ExifInterface exifInterface = new ExifInterface(new ByteArrayInputStream(res));
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // Rotating by -90 degrees is the same turn as 270 degrees.
                    matrix.setRotate(-90);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    // A 180-degree turn followed by a horizontal mirror gives a vertical flip.
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                default:
                    return bmp;
            }
            rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            // The input is recycled when a new bitmap is made, so callers must use only the
            // returned one.
            bmp.recycle();
            return rotatedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception falls back to returning the input bitmap.
        return bmp;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }
}
