// Stand-in for U-Verify's UMAuthUIControlClickListener: clicks on the one-tap login page.
package com.umeng.umverify.listener;

import android.content.Context;

public interface UMAuthUIControlClickListener {
    void onClick(String code, Context context, String jsonObj);
}
