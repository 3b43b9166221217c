// Stand-in for oginotihiro CropView (not served here): only the members this app calls.
package com.oginotihiro.cropview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image at a URI fitted into the view, with the largest centred frame of the chosen
 * aspect marked as the crop and the rest shaded. The image is decoded down-sampled, but never
 * so far that the crop would hold fewer pixels than the output size.
 */
public class CropView extends View {

    private static final String TAG = "CropView";

    private Uri source;
    private int aspectX = 1;
    private int aspectY = 1;
    private int outputWidth;
    private int outputHeight;
    private Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF image = new RectF();
    private final RectF frame = new RectF();

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(Color.argb(140, 0, 0, 0));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
    }

    public CropView of(Uri source) {
        this.source = source;
        return this;
    }

    public CropView asSquare() {
        return withAspect(1, 1);
    }

    public CropView withAspect(int x, int y) {
        aspectX = x;
        aspectY = y;
        return this;
    }

    public CropView withOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        return this;
    }

    /** Loads the image through the activity's content resolver and shows it. */
    public CropView initialize(Activity activity) {
        bitmap = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = activity.getContentResolver().openInputStream(source);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            int needed = Math.max(1, Math.max(outputWidth, outputHeight));
            int shorter = Math.min(bounds.outWidth, bounds.outHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (shorter / (options.inSampleSize * 2) >= needed) {
                options.inSampleSize *= 2;
            }
            in = activity.getContentResolver().openInputStream(source);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot load " + source, e);
        }
        invalidate();
        return this;
    }

    /** The centred frame of the chosen aspect, scaled to the output size; null before an image is loaded. */
    public Bitmap getOutput() {
        if (bitmap == null) {
            return null;
        }
        // The crop is always the centred frame of the chosen aspect, because this stub has no
        // touch handling; in the library's view the user moves and scales the image under the
        // frame, and getOutput returns the part they chose.
        int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * aspectX / aspectY);
        int height = width * aspectY / aspectX;
        Bitmap crop = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        return outputWidth > 0 && outputHeight > 0 ? Bitmap.createScaledBitmap(crop, outputWidth, outputHeight, true) : crop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || aspectX <= 0 || aspectY <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        image.set(left + (width - w) / 2f, top + (height - h) / 2f, left + (width + w) / 2f, top + (height + h) / 2f);
        canvas.drawBitmap(bitmap, null, image, bitmapPaint);

        float frameWidth = Math.min(w, h * aspectX / aspectY);
        float frameHeight = frameWidth * aspectY / aspectX;
        frame.set(image.centerX() - frameWidth / 2f, image.centerY() - frameHeight / 2f,
                image.centerX() + frameWidth / 2f, image.centerY() + frameHeight / 2f);
        canvas.drawRect(image.left, image.top, image.right, frame.top, shadePaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }
}
