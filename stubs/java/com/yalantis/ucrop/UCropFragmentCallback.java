// Stand-in for uCrop's UCropFragmentCallback: how a hosted crop fragment reports back.
package com.yalantis.ucrop;

public interface UCropFragmentCallback {
    void loadingProgress(boolean showLoader);

    void onCropFinish(UCropFragment.UCropResult result);
}
