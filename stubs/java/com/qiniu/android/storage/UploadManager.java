// Stand-in for Qiniu's UploadManager: POSTs the bytes to the upload host named in the upload token (the replacement server's /upload) and reports on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UploadManager {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "qiniu-upload");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void put(String filePath, String key, String token, UpCompletionHandler complete, UploadOptions options) {
        executor.execute(() -> {
            try (InputStream in = new FileInputStream(filePath)) {
                send(readAll(in), key, token, complete);
            } catch (IOException e) {
                deliver(complete, key, new ResponseInfo(-3, e.toString()), null);
            }
        });
    }

    public void put(byte[] data, String key, String token, UpCompletionHandler complete, UploadOptions options) {
        executor.execute(() -> send(data, key, token, complete));
    }

    private void send(byte[] data, String key, String token, UpCompletionHandler complete) {
        ResponseInfo info;
        JSONObject body = null;
        try {
            // The token is "ak:sign:policy" with the policy as URL-safe Base64 JSON naming the upload host.
            String policy = new String(Base64.decode(token.split(":")[2], Base64.URL_SAFE), StandardCharsets.UTF_8);
            String upHost = new JSONObject(policy).getString("upHost");
            HttpURLConnection c = (HttpURLConnection) new URL(upHost + "/upload?key=" + URLEncoder.encode(key, "UTF-8")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", "UpToken " + token);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            c.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(data);
            }
            int status = c.getResponseCode();
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                body = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            }
            info = new ResponseInfo(status, body.optString("error", ""));
        } catch (Exception e) {
            info = new ResponseInfo(-1, e.toString());
        }
        deliver(complete, key, info, body);
    }

    private void deliver(UpCompletionHandler complete, String key, ResponseInfo info, JSONObject body) {
        mainHandler.post(() -> complete.complete(key, info, body));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
