/*
 * Passes one BannerItem to whoever implements onBannerItem.
 */
package app.callback;

import com.pelvabex.cloud.mobile.entity.BannerItem;

public interface BannerItemCallback {
    void onBannerItem(BannerItem bannerItem);
}
