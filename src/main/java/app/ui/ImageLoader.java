package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

public class ImageLoader {
    /**
     * transform is combined with a second transformation and both are applied before display.
     */
    public static void loadWithTransform(ImageView imageView, String url, d.c.a.k.m.d.w transform) {
        d.c.a.b_2
                .t(imageView.getContext())
                .m(url)
                .d0(new d.c.a.k.d_2<>(new d.c.a.k.m.d.i_2(), transform))
                .u0(imageView);
    }

    public static void loadImage(String url, ImageView imageView) {
        d.c.a.b_2
                .t(imageView.getContext())
                .m(url)
                .u0(imageView);
    }

    public static void loadImageWithListener(String url, ImageView imageView, d.c.a.f_2 _listener) {
        d.c.a.b_2
                .t(imageView.getContext())
                .m(url)
                .o0(_listener)
                .u0(imageView);
    }


    public static void loadWithOptions(String url, ImageView imageView, d.c.a.k.i_2 options) {
        d.c.a.b_2
                .t(imageView.getContext())
                .m(url)
                .d0(new d.c.a.k.d_2<>(options))
                .u0(imageView);
    }

    public static void loadPlaceholder(String url, ImageView imageView) {
        d.c.a.b_2
                .t(imageView.getContext())
                .m(url)
                .d()
                .u0(imageView);
    }

    /**
     * Despite the name, any image path works. Non-GIF resources skip the branch and are set
     * directly.
     */
    public static void loadGif(Context context, String path, ImageView imageView) {
        d.c.a.b_2
                .t(context)
                .m(path)
                .r0(new d.c.a.o.j.g_2<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable d.c.a.o.k.b_2<? super Drawable> transition) {
                        // For a GifDrawable a bitmap is set first, but setImageDrawable below
                        // always runs afterwards and replaces it.
                        if (resource instanceof GifDrawable) {
                            GifDrawable gifDrawable = (GifDrawable) resource;
                            Bitmap bitmap = gifDrawable.e();
                            imageView.setImageBitmap(bitmap);
                        }
                        imageView.setImageDrawable(resource);
                    }
                });
    }

    /**
     * Routes every load through loadGif, so static and animated images share one path.
     */
    public static void loadImageIntoView(ImageView imageView, String path) {
        loadGif(imageView.getContext(), path, imageView);
    }

}
