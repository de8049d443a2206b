/*
 * Shows a queue of banner items one at a time in a full-width dialog. setItems loads the head of
 * the queue and wires taps on the image: each tap removes the head, passes it to the listener,
 * then loads the next item or dismisses. Touches that reach the window outside the image advance
 * without notifying. setItems and loadItem use imageView, which exists only after onCreate has
 * run, so call them after show().
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.entity.BannerItem;
import com.pelvabex.cloud.mobile.util.LogUtils;

import app.callback.BannerItemCallback;
import app.ui.outline.RoundOutlineProvider;

import java.util.Queue;

public class BannerDialog extends Dialog {
    /**
     * Shared by the image click handler and the window touch handler; both remove items from it.
     */
    public Queue<BannerItem> items;
    public ImageView imageView;
    public BannerItemCallback listener;

    public BannerDialog(@NonNull Context context) {
        super(context);
    }

    public final void initImageView() {
        imageView = findViewById(R.id.img);
        // The outline uses a 12 dp corner radius, converted to pixels for this device.
        imageView.setOutlineProvider(new RoundOutlineProvider(DensityUtils.dpToPx(imageView.getContext(), 12.0F)));
    }

    public final void loadItem(final BannerItem item) {
        // Posting defers the load until the view has been laid out, so imageView.getWidth() in
        // BannerTarget sees the laid-out width.
        imageView.post(new BannerLoadRunnable(item));
    }

    public void setListener(BannerItemCallback listener) {
        this.listener = listener;
    }

    public void setItems(final Queue<BannerItem> items) {
        this.items = items;
        loadItem(items.peek());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The head is removed on every tap; the listener receives it before the dialog
                // advances or closes.
                BannerItem item = items.poll();
                if (listener != null) {
                    listener.onBannerItem(item);
                }
                if (items.size() > 0) {
                    loadItem(items.peek());
                } else {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertise_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        initImageView();
        // The decor view's listener only sees touches that no child consumed, so taps on the image
        // go to its click listener instead. On ACTION_DOWN it drops the current item and shows the
        // next, or dismisses when one or none remain. Returning true consumes every event.
        window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.i("event.getAction() = " + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (items.size() > 1) {
                        items.poll();
                        loadItem(items.peek());
                    } else {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    private class BannerLoadRunnable implements Runnable {
        private final BannerItem item;

        public BannerLoadRunnable(BannerItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            // The first picture URL is fetched as a bitmap, skipping the memory cache, only to
            // learn its size. The view is then sized and the same URL is loaded into it.
            Glide
                    .with(imageView.getContext())
                    .asBitmap()
                    .load(item.pictureUrlList.get(0))
                    .skipMemoryCache(true)
                    .into(new BannerTarget());
        }

        private class BannerTarget extends SimpleTarget<Bitmap> {

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                int bitmapWidth = resource.getWidth();
                int bitmapHeight = resource.getHeight();
                int width = imageView.getWidth();

                // Float.valueOf forces float division. The height is width times this ratio,
                // capped at 1.5 times the width: with width 900, a 1000x2000 bitmap gives ratio 2
                // and height 1350, and a 1000x500 bitmap gives 450.
                float whRatio = Float.valueOf(bitmapHeight) / bitmapWidth;
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = (int) (whRatio > 1.5 ? width * 1.5 : width * whRatio);
                imageView.setLayoutParams(layoutParams);
                ImageLoader.loadImage(item.pictureUrlList.get(0), imageView);
            }
        }
    }
}
