/*
 * Every public call builds its request through creator, which binds Picasso to the view's context
 * and turns an empty URL into a null load. Picasso then either fills the view, or, for the
 * Callback variants, hands the bitmap to a Target kept on the view. The round, circle and blur
 * options are Picasso Transformations run on the decoded bitmap before display. Each one draws
 * into a new bitmap, recycles its source and names its settings in key(), so Picasso caches each
 * setting separately.
 */
package com.draralio.sdk.uibase.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.draralio.sdk.ui.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads images into views with Picasso: plain, with a placeholder, with rounded corners, as a
 * circle (avatars) or blurred. An empty URL loads nothing (the placeholder, if any, shows).
 */
public class ImageLoader {

    public static void load(ImageView view, String url) {
        creator(view, url).into(view);
    }

    /**
     * The loaded image is handed to the callback (with the image's size) instead of the view.
     */
    public static void load(ImageView view, String url, Callback callback) {
        // The view itself is not filled: the caller decides what to do with the drawable, and gets
        // no call at all if the load fails.
        into(view, creator(view, url), callback);
    }

    public static void loadWithDefault(ImageView view, String url, int defaultRes) {
        creator(view, url).placeholder(defaultRes).error(defaultRes).into(view);
    }

    /** A round avatar. */
    public static void loadCpRound(ImageView view, String url) {
        creator(view, url).transform(new CircleTransformation()).into(view);
    }

    public static void loadRound(ImageView view, String url, int radius) {
        creator(view, url).transform(new RoundTransformation(radius)).into(view);
    }

    public static void loadRound(ImageView view, String url, int radius, int defaultRes) {
        creator(view, url).placeholder(defaultRes).error(defaultRes)
                .transform(new RoundTransformation(radius)).into(view);
    }

    public static void loadRound(ImageView view, String url, int radius, Callback callback) {
        // The callback receives the already rounded bitmap, so the width and height it gets are
        // those of the transformed image.
        into(view, creator(view, url).transform(new RoundTransformation(radius)), callback);
    }

    /**
     * Blurred: the image is shrunk by sampling, then box-blurred with the radius (in pixels of the
     * shrunk image).
     */
    public static void loadBlur(ImageView view, String url, int radius, int sampling) {
        creator(view, url).transform(new BlurTransformation(radius, sampling)).into(view);
    }

    /**
     * Picasso applies the list in order, so the corners are rounded on the blurred, shrunk bitmap
     * and cornerRadius counts pixels of that smaller image: an 800x600 source with sampling 4 is
     * rounded at 200x150.
     */
    public static void loadBlurRound(ImageView view, String url, int radius, int sampling, int cornerRadius) {
        List<Transformation> transformations = new ArrayList<>();
        transformations.add(new BlurTransformation(radius, sampling));
        transformations.add(new RoundTransformation(cornerRadius));
        creator(view, url).transform(transformations).into(view);
    }

    /** Picasso shows the first frame of a GIF. */
    public static void loadGif(ImageView view, String url) {
        load(view, url);
    }

    private static RequestCreator creator(ImageView view, String url) {
        // Picasso rejects an empty path with an IllegalArgumentException but accepts a null one,
        // so "" is mapped to null.
        return Picasso.with(view.getContext()).load(TextUtils.isEmpty(url) ? null : url);
    }

    private static void into(final ImageView view, RequestCreator creator, final Callback callback) {
        // Only a successful load reaches the callback; the failure and placeholder stages do
        // nothing.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (callback != null) {
                    callback.ready(new BitmapDrawable(view.getResources(), bitmap), bitmap.getWidth(), bitmap.getHeight());
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso holds targets weakly: the view keeps this one for as long as it shows it.
        view.setTag(R.id.yl_ub_image_target, target);
        creator.into(target);
    }

    public interface Callback {
        void ready(Drawable drawable, int width, int height);
    }

    private static class RoundTransformation implements Transformation {
        private final int radius;

        RoundTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The clamped shader paints the source at its own coordinates, so the round rect shows
            // it unscaled, and pixels outside the corners stay transparent in the fresh ARGB_8888
            // bitmap.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            // Picasso fails the request if a transformation returns a new bitmap without recycling
            // its input.
            source.recycle();
            return out;
        }

        @Override
        public String key() {
            return "round-" + radius;
        }
    }

    private static class CircleTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Centre crop: a 300x200 source gives size 200 and a square taken from x 50, y 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
            Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            // createBitmap can hand back source itself when the square covers the whole image, so
            // square is recycled only when it is a separate bitmap, which avoids recycling source
            // twice.
            if (square != source) square.recycle();
            source.recycle();
            return out;
        }

        @Override
        public String key() {
            return "circle";
        }
    }

    private static class BlurTransformation implements Transformation {
        private final int radius;
        private final int sampling;

        BlurTransformation(int radius, int sampling) {
            this.radius = radius;
            this.sampling = Math.max(1, sampling);
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // Example: 1080x720 with sampling 4 gives 270x180; the max keeps at least one pixel
            // when an edge is smaller than sampling.
            int w = Math.max(1, source.getWidth() / sampling);
            int h = Math.max(1, source.getHeight() / sampling);
            // createScaledBitmap can return source unchanged when the size stays the same
            // (sampling 1); copy always yields a separate mutable bitmap, which setPixels needs
            // and which survives source.recycle() below.
            Bitmap out = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
            int[] pixels = new int[w * h];
            out.getPixels(pixels, 0, w, 0, 0, w, h);
            // Two one-dimensional passes, rows then columns, come close to averaging a
            // (2r+1)x(2r+1) square at far lower cost.
            boxBlur(pixels, w, h, radius, true);
            boxBlur(pixels, w, h, radius, false);
            out.setPixels(pixels, 0, w, 0, 0, w, h);
            source.recycle();
            return out;
        }

        /** One pass of a box blur along rows (horizontal) or columns. */
        private static void boxBlur(int[] pixels, int w, int h, int r, boolean horizontal) {
            int lines = horizontal ? h : w;
            int len = horizontal ? w : h;
            // Each line is copied first so that every average in the pass reads the pass's input,
            // not pixels the pass has already overwritten.
            int[] line = new int[len];
            for (int l = 0; l < lines; l++) {
                for (int i = 0; i < len; i++) {
                    line[i] = pixels[horizontal ? l * w + i : i * w + l];
                }
                for (int i = 0; i < len; i++) {
                    int a = 0, red = 0, g = 0, b = 0, n = 0;
                    // The window is clipped at the line's ends and n counts only what was summed,
                    // so edge pixels average fewer neighbours: with r 2, pixel 0 averages indices
                    // 0 to 2 and n is 3.
                    for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                        int c = line[k];
                        a += c >>> 24;
                        red += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                    // Integer division truncates each channel's mean before the four channels are
                    // packed back into ARGB.
                    pixels[horizontal ? l * w + i : i * w + l] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
                }
            }
        }

        @Override
        public String key() {
            return "blur-" + radius + "-" + sampling;
        }
    }
}
