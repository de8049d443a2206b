package app.api.request;

import com.pelvabex.cloud.mobile.util.LogUtils;

import app.callback.DownloadCallback;
import app.ui.ThreadPoolManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Each instance builds its own client, so use getInstance to share one.
 */
public class FileDownloader {

    public static FileDownloader instance;
    public final OkHttpClient client;

    public FileDownloader() {
        client = new OkHttpClient();
    }

    /**
     * Double-checked locking; the lock is taken only while instance is still null.
     */
    public static FileDownloader getInstance() {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * The work runs on ThreadPoolManager. The callback fires once, onSuccess or onFailure, from
     * the pool thread.
     */
    public void download(final String url, final File file, final DownloadCallback downloadCallback) {
        ThreadPoolManager.get().execute(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                boolean success = false;
                try {
                    Response response = execute(request);
                    long length = response.body().contentLength();
                    writeToFile(response, file);
                    // Success needs a 2xx status and the written size to match contentLength, or,
                    // when the length is unknown (-1, a chunked body), a file that was written. Any
                    // exception, including a null response, reports failure.
                    if (response.isSuccessful() && (length == file.length() || length == -1 && file.length() > 0)) success = true;
                } catch (Exception e) {
                    LogUtils.e(e.getMessage());
                }

                if (success) {
                    downloadCallback.onSuccess();
                } else {
                    downloadCallback.onFailure();
                }
            }
        });
    }

    /**
     * Returns null on IOException, so callers must expect a null response.
     */
    public final Response execute(Request request) {
        Response response = null;
        try {
            response = client.newCall(request).execute();
            LogUtils.d("execute,response##" + response);
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
        }
        return response;
    }

    /**
     * Overwrites any existing file from the start, copying 1 KB at a time. Copy errors are only
     * logged, so callers notice them through the length check, where the length is known.
     */
    public final void writeToFile(Response response, File file) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[1024];
        int len;
        FileOutputStream fos = null;
        try {
            // The body stream is taken first, so a failure to create the file still closes it.
            is = response.body().byteStream();
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failed close still lets the other close.
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
        }
    }

}
