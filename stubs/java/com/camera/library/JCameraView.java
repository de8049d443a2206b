// Stand-in for the JCameraView camera: on first onResume hands the listener the picture/video named by setting stub.camera.file.
package com.camera.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ext.camera.core.listener.OnCaptureListener;
import ext.camera.core.listener.OnErrorListener;
import ext.camera.core.listener.OnLeftClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class JCameraView extends FrameLayout {
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101, BUTTON_STATE_ONLY_RECORDER = 0x102, BUTTON_STATE_BOTH = 0x103;
    private int features = BUTTON_STATE_BOTH;
    private String saveVideoPath;
    private OnCaptureListener captureListener;
    private OnErrorListener errorListener;
    /** There is no on-screen back button in the stand-in, so this is never clicked. */
    private OnLeftClickListener leftClickListener;
    private boolean delivered;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFeatures(int state) {
        features = state;
    }

    /** Video bit rate; nothing is recorded here. */
    public void setMediaQuality(int quality) {
    }

    public void setSaveVideoPath(String path) {
        // Kept but never read: the video handed to the listener stays at its own path, whereas
        // JCameraView writes recordings into this folder.
        saveVideoPath = path;
    }

    public void setLeftClickListener(OnLeftClickListener listener) {
        leftClickListener = listener;
    }

    public void setErrorLisenter(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setJCameraLisenter(OnCaptureListener listener) {
        captureListener = listener;
    }

    public void onResume() {
        if (delivered) return;
        delivered = true;
        // Only the first onResume of this view delivers; later ones, after an onPause, do nothing,
        // while JCameraView reopens its preview on each resume.
        post(this::deliver);
    }

    public void onPause() {
    }

    public void onDestroy() {
        captureListener = null;
        errorListener = null;
        leftClickListener = null;
    }

    /** A missing or unreadable file, or one the features forbid, is reported as a camera error. */
    private void deliver() {
        File file = new File(System.getProperty("stub.camera.file", ""));
        String name = file.getName().toLowerCase();
        boolean video = name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".webm") || name.endsWith(".mkv");
        // The stub tells video from picture only by file extension; capture-only forbids video and
        // record-only forbids pictures.
        boolean allowed = video ? features != BUTTON_STATE_ONLY_CAPTURE : features != BUTTON_STATE_ONLY_RECORDER;
        if (!file.isFile() || !allowed) {
            if (errorListener != null) errorListener.onError();
            return;
        }
        if (captureListener == null) return;
        if (!video) {
            Bitmap picture = null;
            try (FileInputStream in = new FileInputStream(file)) {
                picture = BitmapFactory.decodeStream(in);
            } catch (IOException ignored) {
            }
            if (picture == null && errorListener != null) errorListener.onError();
            else captureListener.onPictureTaken(picture);
            return;
        }
        long duration = 0;
        Bitmap firstFrame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis != null) duration = Long.parseLong(millis);
            firstFrame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            // A file the decoder cannot read still counts as the recording; it just has no length or frame.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // The app stores the first frame as the video's cover, so an undecodable video gets a blank one.
        if (firstFrame == null) firstFrame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        captureListener.onVideoRecorded(file.getAbsolutePath(), duration, firstFrame);
    }
}
