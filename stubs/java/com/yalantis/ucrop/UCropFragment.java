// Stand-in for uCrop's UCropFragment: only its result type is used here (the crop runs as UCropActivity).
package com.yalantis.ucrop;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Shows no view, unlike the library's crop fragment.
 */
public class UCropFragment extends Fragment {
    public static class UCropResult {
        public int mResultCode;
        public Intent mResultData;
    }
}
