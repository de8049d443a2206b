/*
 * Full-screen picture viewer in which a horizontal RecyclerView shows one picture per page, each
 * loaded from its url by ImageLoader. initView builds the list. initExtra relies on photoRecycler
 * already being set; it reads the extra, fills the adapter and jumps to the requested picture.
 */
package com.pelvabex.cloud.mobile;

import android.graphics.Color;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.base.BaseActivity;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.PhotoPageInfo;

import app.callback.ItemSelectListener;
import app.ui.ActivityNavigator;
import app.ui.ImageLoader;

/**
 * 全屏看图: pages through the pictures of the "image_photo_info" extra (PhotoPageInfo JSON),
 * opened at its position. Tapping a picture closes the page; an empty extra closes it at once.
 */
public class ImagePhotoActivity extends BaseActivity {
    public RecyclerView photoRecycler;

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void initView() {
        photoRecycler = findViewById(R.id.common_recyclerview);
        photoRecycler.setBackgroundColor(Color.BLACK);
        // The horizontal layout and the snap helper below make each swipe settle on exactly one
        // picture instead of scrolling freely.
        photoRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(photoRecycler);
    }

    @Override
    public void initExtra() {
        // Gson returns null for an empty string, so a missing extra ends in the null check below.
        PhotoPageInfo info = new Gson().fromJson(ActivityNavigator.getStringExtraOrEmpty(this, "image_photo_info"), PhotoPageInfo.class);
        if (info == null || info.photoUrls == null || info.photoUrls.isEmpty()) {
            finish();
            return;
        }
        BaseAdapter<String> adapter = new BaseAdapter<String>(R.layout.item_look_picture, info.photoUrls) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, String url) {
                ImageView itemImg = holder.getView(R.id.item_look_image);
                ImageLoader.loadImage(url, itemImg);
            }
        };
        // The listener ignores which picture was tapped, so any tap leaves the viewer.
        adapter.setItemClickListener(new ItemSelectListener<String>() {
            @Override
            public void onSelect(String url, int position) {
                finish();
            }
        });
        photoRecycler.setAdapter(adapter);
        // 越界的位置从第一张开始
        if (info.position > 0 && info.position < info.photoUrls.size()) {
            // Position 0 is skipped as well, since the list already starts there.
            photoRecycler.scrollToPosition(info.position);
        }
    }
}
