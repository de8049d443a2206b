/*
 * Wraps common Glide loads into an ImageView: plain, with an error fallback request, with
 * transformations such as center-crop plus rounded corners or a circle crop, and a GIF-aware path
 * that sets the drawable itself and starts the animation. Each call ties the request to the view's
 * context, except loadGif, which takes a context argument.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ImageLoader {
    public static void loadWithTransform(ImageView imageView, String url, RoundedCorners transform) {
        Glide
                .with(imageView.getContext())
                .load(url)
                .transform(new MultiTransformation<>(new CenterCrop(), transform))
                .into(imageView);
    }

    public static void loadImage(String url, ImageView imageView) {
        Glide
                .with(imageView.getContext())
                .load(url)
                .into(imageView);
    }

    public static void loadImageWithFallback(String url, ImageView imageView, RequestBuilder<Drawable> fallback) {
        Glide
                .with(imageView.getContext())
                .load(url)
                .error(fallback)
                .into(imageView);
    }


    public static void loadWithOptions(String url, ImageView imageView, Transformation<Bitmap> transformation) {
        Glide
                .with(imageView.getContext())
                .load(url)
                .transform(new MultiTransformation<>(transformation))
                .into(imageView);
    }

    public static void loadCircleImage(String url, ImageView imageView) {
        Glide
                .with(imageView.getContext())
                .load(url)
                .circleCrop()
                .into(imageView);
    }

    public static void loadGif(Context context, String path, ImageView imageView) {
        Glide
                .with(context)
                .load(path)
                .into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // For a GifDrawable a bitmap is set first, but setImageDrawable below
                        // always runs afterwards and replaces it with the animation.
                        if (resource instanceof GifDrawable) {
                            GifDrawable gifDrawable = (GifDrawable) resource;
                            Bitmap bitmap = gifDrawable.getFirstFrame();
                            imageView.setImageBitmap(bitmap);
                        }
                        imageView.setImageDrawable(resource);
                        // Started only once it is on the view: a GIF started without a view stops
                        // itself at its first frame.
                        if (resource instanceof GifDrawable) {
                            ((GifDrawable) resource).start();
                        }
                    }
                });
    }

    public static void loadImageIntoView(ImageView imageView, String path) {
        // Routes every path, GIF or not, through loadGif using the view's own context.
        loadGif(imageView.getContext(), path, imageView);
    }

}
