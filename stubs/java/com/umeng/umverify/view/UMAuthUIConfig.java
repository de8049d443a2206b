// Stand-in for U-Verify's UMAuthUIConfig: the look of the carrier login page, which the stand-in does not draw.
package com.umeng.umverify.view;

import android.graphics.drawable.Drawable;

/**
 * Each builder setter ignores its argument and create returns an empty config, whereas the SDK's
 * builder keeps every setting for styling its login page.
 */
public class UMAuthUIConfig {
    public static class Builder {
        public Builder setNavReturnImgDrawable(Drawable drawable) { return this; }
        public Builder setNavColor(int color) { return this; }
        public Builder setLogoHidden(boolean hidden) { return this; }
        public Builder setLogoHeight(int dp) { return this; }
        public Builder setLogoWidth(int dp) { return this; }
        public Builder setLogoImgDrawable(Drawable drawable) { return this; }
        public Builder setSloganHidden(boolean hidden) { return this; }
        public Builder setLogBtnText(String text) { return this; }
        public Builder setLogBtnTextColor(int color) { return this; }
        public Builder setLogBtnHeight(int dp) { return this; }
        public Builder setLogBtnTextSize(int sp) { return this; }
        public Builder setLogBtnLayoutGravity(int gravity) { return this; }
        public Builder setLogBtnBackgroundDrawable(Drawable drawable) { return this; }
        public Builder setSwitchAccTextColor(int color) { return this; }
        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setAppPrivacyTwo(String name, String url) { return this; }
        public Builder setVendorPrivacyPrefix(String prefix) { return this; }
        public Builder setVendorPrivacySuffix(String suffix) { return this; }
        public Builder setAppPrivacyColor(int baseColor, int protocolColor) { return this; }

        public UMAuthUIConfig create() {
            return new UMAuthUIConfig();
        }
    }
}
