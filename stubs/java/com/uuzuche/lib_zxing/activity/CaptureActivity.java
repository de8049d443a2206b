// Stand-in for the zxing scanner: finishes at once with RESULT_OK and "result_string" = setting stub.scan.text.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens no camera, unlike the library's scanner, which returns only what it decodes.
 */
public class CaptureActivity extends Activity {
    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    public static final int RESULT_SUCCESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent()
                .putExtra(RESULT_TYPE, RESULT_SUCCESS)
                .putExtra(RESULT_STRING, System.getProperty("stub.scan.text", "https://example.com/qr"));
        setResult(RESULT_OK, result);
        finish();
    }
}
