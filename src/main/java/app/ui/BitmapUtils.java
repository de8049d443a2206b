/*
 * Image helpers that turn a file into a base64 data URI, shrink a Bitmap until its JPEG bytes fit
 * a limit, resolve a file or content Uri to a path, and save base64 image data to a file and the
 * media store. compressJpegToBytes does the shrinking. toBase64DataUri keeps its bytes, while
 * compressBitmapToSize decodes them back into a Bitmap. Failures are caught and reported as null,
 * "" or false rather than thrown.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * 根据图片的路径将图片转换为 data:image/png;base64, 协议的字符串
     *
     * @param imgPath
     * @return String
     */
    public static String toBase64DataUri(String imgPath) {
        // An empty path gives null and an undecodable file gives "". Any exception, including a
        // null byte array reaching Base64, gives just the "data:image/png;base64," prefix.
        if (TextUtils.isEmpty(imgPath))
            return null;

        StringBuilder dataUriBuilder = new StringBuilder();
        dataUriBuilder.append("data:image/png;base64,");

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(imgPath);
            if (bitmap == null)
                return "";

            // The target is 1024 * 1024 = 1,048,576 bytes. The compressed JPEG bytes are encoded
            // as they are, so the payload stays within it.
            byte[] byteArray = compressJpegToBytes(bitmap, 1024 * 1024); // 1M以内
            // NO_WRAP keeps the data URI on one line.
            String base64String = Base64.encodeToString(byteArray, Base64.NO_WRAP);
            dataUriBuilder.append(base64String);
        } catch (Exception ex) {
            ex.printStackTrace();
            return dataUriBuilder.toString();
        } finally {
            // The decoded bitmap is only needed to produce the bytes, so its pixel memory is
            // released here on every path.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        return dataUriBuilder.toString();
    }

    /**
     * 32 * 1024 is a limit of 32,768 bytes.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        // 32K
        return compressBitmapToSize(bitmap, 32 * 1024);
    }

    public static Bitmap compressBitmapToSize(Bitmap bitmap, long size) {

        byte[] byteArray = compressJpegToBytes(bitmap, size);
        // When compression fails, the input bitmap is returned unchanged; otherwise a new bitmap
        // is decoded from the compressed bytes.
        if (byteArray == null) {
            return bitmap;
        }
        ByteArrayInputStream bitmapStream = new ByteArrayInputStream(byteArray);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(bitmapStream, null, options);
    }

    /**
     * 压缩图片 ，最后返回
     *
     * @param bmp
     * @return
     */
    public static byte[] compressJpegToBytes(Bitmap bmp, long size) {

        if (bmp == null)
            return null;

        // A limit of zero or less falls back to 32 KB.
        if (size <= 0) {
            size = 32 * 1024;
        }

        ByteArrayInputStream bitmapStream = null;
        ByteArrayOutputStream bitmapStreamOut = null;

        Bitmap bitmap;

        try {
            bitmapStreamOut = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStreamOut);

            // 读取图片到ByteArrayInputStream
            bitmapStream = new ByteArrayInputStream(bitmapStreamOut.toByteArray());
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 防止OOM发生
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight, which
            // match bmp's own size, without allocating pixels.
            BitmapFactory.decodeStream(bitmapStream, null, options);
            // This is reset so the same options can decode full bitmaps inside the loop.
            options.inJustDecodeBounds = false;

            Matrix matrix = new Matrix();
            matrix.setScale(0.8f, 0.8f);
            // The first pass scales both sides by 0.8 and encodes at quality 50. For example,
            // 1000x800 becomes about 800x640.
            bitmap = Bitmap.createBitmap(bmp, 0, 0, options.outWidth, options.outHeight, matrix, true);

            // 清除字节画输出流
            bitmapStreamOut.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bitmapStreamOut);

            // Each round decodes the last output, scales it by 0.95 per side (about 90% of the
            // area) and re-encodes at quality 70. Size goes down through the shrinking sides, not
            // through quality. For example, a 40 KB result with the default 32 KB limit is redone
            // at about 760x608.
            while (bitmapStreamOut.toByteArray().length > size) {
                // 读取图片到ByteArrayInputStream
                bitmapStream = new ByteArrayInputStream(bitmapStreamOut.toByteArray());

                bitmap = BitmapFactory.decodeStream(bitmapStream, null, options);
                matrix.setScale(0.95f, 0.95f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmapStreamOut.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bitmapStreamOut);
            }
            return bitmapStreamOut.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (bitmapStream != null) {
                try {
                    bitmapStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmapStreamOut != null) {
                try {
                    bitmapStreamOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // This is reached only after an exception, so the caller gets null.
        return null;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        // A Uri with no scheme or a file scheme gives its path directly. A content Uri is looked
        // up in the DATA column of its first row. Any other scheme, an empty cursor or a missing
        // column gives null.
        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {

            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }

        return path;
    }


    public static boolean saveBase64Image(Context context, String base64) {
        if (context == null || TextUtils.isEmpty(base64))
            return false;

        OutputStream os = null;

        try {
            // Invalid base64 throws IllegalArgumentException, which the catch turns into false.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] < 0) {// 调整异常数据
                    bytes[i] += 256;
                }
            }
            // 保存路径
            String path = context.getExternalFilesDir(null).getAbsolutePath();

            String fileName = (System.currentTimeMillis() + ".jpg");
            File file = new File(path, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            os = new FileOutputStream(file);
            os.write(bytes);
            os.flush();
            os.close();

            ContentResolver resolver = context.getContentResolver();
            // Besides the written file, this adds a media store entry titled with the file name.
            MediaStore.Images.Media.insertImage(resolver, file.getAbsolutePath(), fileName, null);

            // Asks the media scanner to index the new file so it shows up in galleries.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
