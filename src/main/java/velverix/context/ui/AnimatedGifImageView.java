package velverix.context.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Image view that plays an animated GIF given as bytes (in-app full view, id expandedGif). When
 * the bytes cannot be decoded as a movie, the first frame is shown as a still bitmap.
 */
public class AnimatedGifImageView extends ImageView {

    /**
     * How the GIF fills the view. STREACH_TO_FIT scales width and height independently to the
     * view's size.
     */
    public enum FitMode {
        STREACH_TO_FIT
    }

    private Movie movie = null;
    private long movieStart = 0;

    public AnimatedGifImageView(Context context) {
        super(context);
    }

    public AnimatedGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimatedGif(byte[] gifData, FitMode fitMode) {
        movie = null;
        movieStart = 0;
        if (gifData == null || gifData.length == 0) {
            setImageDrawable(null);
            return;
        }
        setScaleType(ScaleType.FIT_XY);
        Movie decoded = Movie.decodeByteArray(gifData, 0, gifData.length);
        if (decoded != null && decoded.width() > 0 && decoded.height() > 0) {
            movie = decoded;
            // Movie drawing is not supported on hardware-accelerated canvases.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            setImageDrawable(null);
        } else {
            Bitmap firstFrame = BitmapFactory.decodeByteArray(gifData, 0, gifData.length);
            setImageBitmap(firstFrame);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A GIF without timing information (duration 0) stays on its first frame.
        int duration = movie.duration();
        movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
        canvas.save();
        canvas.scale(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (duration > 0 && getVisibility() == View.VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
