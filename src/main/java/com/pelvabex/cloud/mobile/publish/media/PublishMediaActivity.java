/*
 * Runs the media picker screen: a non-swipeable pager with image and video tabs, a bottom bar
 * listing the current selection, and three overlay fragments for the full picture, the full video
 * and the folder menu. Child fragments do not call the activity directly; they write to the shared
 * PublishMediaViewModel, and the observers registered in initExtra turn those changes into
 * overlays, tab changes or a camera launch. initExtra copies the launch extras into the ViewModel
 * and starts the media load. Because shouldShowTab reads the tab bar's visibility, initView must
 * run first. Camera results come back through onActivityResult.
 */
package com.pelvabex.cloud.mobile.publish.media;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseActivity;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.publish.CameraActivity;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;
import com.pelvabex.cloud.mobile.util.view.PicVideoItemDecoration;
import com.pelvabex.cloud.mobile.viewmodel.PublishMediaViewModel;
import com.pelvabex.cloud.mobile.widget.ScrollViewPager;

import app.callback.AdapterItemListener;
import app.callback.ItemSelectListener;
import app.im.PermissionHelper;
import app.permission.ActionCallback;
import app.ui.ActivityNavigator;
import app.ui.outline.RoundOutlineProvider;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PublishMediaActivity extends BaseActivity implements View.OnClickListener,
        AdapterItemListener<PicVideoItem>, ItemSelectListener<PicVideoItem> {

    private ConstraintLayout rootLayout;
    private ConstraintLayout tabBarLayout, selectedBottomLayout;
    private TabLayout tabLayout;
    private ScrollViewPager pictureViewPager;
    private TextView menuTitleText, takePhotoText, nextButton, pictureNumberText;
    private RecyclerView selectedRecyclerView;

    /**
     * Pages of the pager, in order: index 0 is pictures and index 1 is videos, matching tabTitles.
     */
    private List<BaseFragment> fragments;
    private BaseFragment fullPictureFragment, fullVideoFragment, mediaMenuFragment;
    private SelectedPicMediaAdapter selectedAdapter;
    private PublishMediaViewModel viewModel;
    private int[] tabTitles = {R.string.tab_picture, R.string.tab_video};

    /**
     * Never read or written anywhere else in this class.
     */
    private boolean firstShow = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_publish;
    }

    @Override
    @SuppressLint("NewApi")
    public void initView() {
        //初始化fragment
        initFragments();
        findViewById(R.id.closedBack).setOnClickListener(this);
        rootLayout = findViewById(R.id.root_publish_layout);
        tabBarLayout = findViewById(R.id.tabBarLayout);
        tabLayout = findViewById(R.id.tabLayout);
        pictureViewPager = findViewById(R.id.pictureViewPager);
        //设置不可滑动
        pictureViewPager.setCanScroll(false);
        // Only the current page is resumed; with swiping disabled, page changes come only from the
        // tab layout.
        pictureViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return getString(tabTitles[position]);
            }
        });
        // With false, the tab layout keeps reading its titles from getPageTitle instead of
        // clearing them when the adapter changes.
        tabLayout.setupWithViewPager(pictureViewPager, false);
        // Must follow setupWithViewPager, because the tabs do not exist until then and getTabAt
        // would return null.
        selectTab();
        selectedBottomLayout = findViewById(R.id.selected_bottom);
        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        nextButton.setOutlineProvider(new RoundOutlineProvider());
        pictureNumberText = findViewById(R.id.pictureNumber);

        selectedRecyclerView = findViewById(R.id.selectedRecyclerView);
        selectedRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedRecyclerView.addItemDecoration(new PicVideoItemDecoration(
                getResources().getDimensionPixelOffset(R.dimen.dimen_12)));

        selectedAdapter = new SelectedPicMediaAdapter(new ArrayList<>());
        // The two casts pick the two setItemClickListener overloads: the first registers this
        // activity for tapping a selected thumbnail, the second for its delete button.
        selectedAdapter.setItemClickListener((ItemSelectListener<PicVideoItem>) this);
        selectedAdapter.setItemClickListener((AdapterItemListener<PicVideoItem>) this);
        selectedRecyclerView.setAdapter(selectedAdapter);

        menuTitleText = findViewById(R.id.menuTitle);
        menuTitleText.setOnClickListener(this);
        takePhotoText = findViewById(R.id.take_photo);
        takePhotoText.setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
    }

    private void initFragments() {
        // Appends rather than replaces, so calling this a second time would give the pager four
        // pages.
        if (fragments == null) fragments = new ArrayList<>();
        fragments.add(new PictureFragment());
        fragments.add(new VideoFragment());
        //详情Fragment
        fullPictureFragment = new FullPictureFragment();
        //媒体选择菜单
        mediaMenuFragment = new MediaMenuFragment();
        //视频播放Fragment
        fullVideoFragment = new FullVideoFragment();
    }

    /**
     * 获得显示的Fragment位置
     *
     * @return fragment索引 or -1
     */
    private int getVisibleFragmentIndex() {
        // The returned numbers are the same codes selectFragment accepts, so onBackPressed can
        // pass them straight back to close whichever overlay is open. The full picture is checked
        // first.
        if (fullPictureFragment.isVisible()) return 1;
        if (fullVideoFragment.isVisible()) return 2;
        if (mediaMenuFragment.isVisible()) return 0;
        return -1;
    }

    /**
     * 调整布局，适应布局结构
     *
     * @param showSelected 是否显示已选列表
     */
    private void adjustPagerLayout(boolean showSelected) {
        // Cloning the live constraints keeps everything else in place; only the pager's bottom
        // anchor moves.
        ConstraintSet set = new ConstraintSet();
        set.clone(rootLayout);
        if (showSelected) {
            set.connect(R.id.pictureViewPager, ConstraintSet.TOP, R.id.closedBack, ConstraintSet.BOTTOM);
            // With a selection, the pager ends at the selection bar; otherwise it ends at the tab
            // bar, as in the else branch.
            set.connect(R.id.pictureViewPager, ConstraintSet.BOTTOM, R.id.selected_bottom, ConstraintSet.TOP);
        } else {
            set.connect(R.id.pictureViewPager, ConstraintSet.TOP, R.id.closedBack, ConstraintSet.BOTTOM);
            set.connect(R.id.pictureViewPager, ConstraintSet.BOTTOM, R.id.tabBarLayout, ConstraintSet.TOP);
        }
        set.applyTo(rootLayout);
    }

    public String getImageType() {
        Object imgType = ActivityNavigator.getExtraObject(this, "imageType");
        return imgType instanceof String ? (String) imgType : "";
    }

    /**
     * 获得最大数量
     *
     * @return 最大图片数量
     */
    private int getMaxCount() {
        Object count = ActivityNavigator.getExtraObject(this, "max");
        // A missing or non-Integer extra gives 9, and the result is capped at 9. For example,
        // max=12 gives 9 and max=3 gives 3.
        int maxCount = count instanceof Integer ? Integer.parseInt(String.valueOf(count)) : 9;
        return Math.min(maxCount, 9);
    }

    public int getMediaType() {
        Object mediaType = ActivityNavigator.getExtraObject(this, "mediaType");
        return mediaType instanceof Integer ? (Integer) mediaType : 0;
    }

    @Override
    public void initExtra() {
        // The observers are registered only once, even if initExtra runs again; the ViewModel
        // values are reset on every call.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(PublishMediaViewModel.class);
            //选择的图片列表
            viewModel.getSelectedItems().observe(this, new Observer<List<PicVideoItem>>() {
                @Override
                public void onChanged(List<PicVideoItem> picVideoItems) {
                    updateSelectedPics(picVideoItems);
                }
            });
            //当前正在预览的item
            viewModel.getCurrentItem().observe(this, new Observer<PicVideoItem>() {
                @Override
                public void onChanged(PicVideoItem item) {
                    if (item != null) showFragmentForItem(item);
                }
            });
            //当前页
            viewModel.getCurrentPosition().observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(Integer position) {
                    // 3 asks for the camera and goes through the take-photo button, so
                    // dispatchEvent can still take it over; 0, 1 and 2 close the menu or an
                    // overlay.
                    if (position == 3) {//拍照
                        takePhotoText.performClick();
                    } else selectFragment(position);//选页
                }
            });
            //当前文件夹
            viewModel.getCurrentDirName().observe(this, new Observer<String>() {
                @Override
                public void onChanged(String dirName) {
                    menuTitleText.setText(dirName);
                }
            });
        }
        try {
            // The app-specific DCIM directory is handed to the ViewModel as the video list
            // location.
            String videoListDir = getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath();
            viewModel.setVideoListFile(videoListDir);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        viewModel.setImageType(getImageType());
        viewModel.setClipType(getMediaType());
        // The tab bar is only still VISIBLE here when selectTab found no fixed type. So
        // multi-select is on for mediaType 0, 4 and 5, and off for 1 (pictures only) and 2 (videos
        // only).
        viewModel.setMultiSelect(shouldShowTab());
        viewModel.setMaxCount(getMaxCount());
        // Loads media for the initial folder name given here; the folder menu changes the name
        // later, and the menu title follows the currentDirName observer.
        viewModel.loadMedia(getApplication(), "全部");
    }

    private void selectFragment(int position) {
        // Positions 1 and 2 hide the full picture or full video overlay. Position 0 taps the menu
        // title, which toggles the menu, so it only closes the menu when the menu is open.
        if (position == 1) {
            showOrHideFragment(fullPictureFragment, R.id.full_media_container, false);
        } else if (position == 2) {
            showOrHideFragment(fullVideoFragment, R.id.full_media_container, false);
        } else if (position == 0) {
            menuTitleText.performClick();
        }
    }

    /**
     * 是否需要显示TAB
     *
     * @return 显示: true, 不显示:false
     */
    private boolean shouldShowTab() {
        int mediaType = getMediaType();
        // A mediaType of 4 or 5 counts as multi-select even when selectTab has hidden the tab bar.
        return tabBarLayout.getVisibility() == View.VISIBLE
                || mediaType == 4
                || mediaType == 5;
    }

    /**
     * 更新已选图片
     *
     * @param picVideoItems 已选项
     */
    private void updateSelectedPics(List<PicVideoItem> picVideoItems) {
        selectedAdapter.setNewData(picVideoItems);
        //更新number
        pictureNumberText.setText(getString(R.string.picture_number, String.valueOf(picVideoItems.size())));
        // Emptying the selection restores the tab bar through selectTab, which keeps it hidden for
        // a fixed media type.
        if (picVideoItems.isEmpty()) {
            //使Tab显示 (unless a media type is fixed)
            selectTab();
            // The visibility checks make sure the layout constraints are only reapplied when the
            // bar really changes state.
            if (selectedBottomLayout.getVisibility() != View.GONE) {
                //隐藏已选列表
                selectedBottomLayout.setVisibility(View.GONE);
                adjustPagerLayout(false);
            }
        } else {
            // INVISIBLE rather than GONE keeps the tab bar's space, so any view laid out against
            // it stays where it is while the selection bar is shown.
            tabBarLayout.setVisibility(View.INVISIBLE);
            if (selectedBottomLayout.getVisibility() != View.VISIBLE) {
                selectedBottomLayout.setVisibility(View.VISIBLE);
                adjustPagerLayout(true);
            }
        }
    }

    /**
     * 预览已选
     *
     * @param item         item
     * @param itemPosition item位置
     */
    @Override
    public void onSelect(PicVideoItem item, int itemPosition) {
        viewModel.setCurrentItem(item);
    }

    /**
     * 删除已选
     *
     * @param adapter  已选列表adapter
     * @param position item位置
     */
    @Override
    public void onItemChildClick(BaseAdapter<PicVideoItem> adapter, int position) {
        PicVideoItem item = adapter.getItem(position);
        if (item != null) {
            // Deleting from the bar goes through the same toggle the grid uses, so the grid's
            // selection numbers and this list both update from the ViewModel.
            viewModel.toggleSelect(item);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closedBack:
                // Back closes the folder menu first, and finishes the activity only when the menu
                // is hidden.
                if (mediaMenuFragment.isVisible()) {//隐藏菜单
                    menuTitleText.performClick();
                } else finish();
                break;
            case R.id.menuTitle:
                //显示菜单，图片文件夹列表
                boolean menuShow = v.isSelected();//点击时取反
                v.setSelected(!menuShow);
                if (menuShow) {//原来是显示的，现在隐藏
                    showOrHideFragment(mediaMenuFragment, R.id.menu_container, false);
                } else showOrHideFragment(mediaMenuFragment, R.id.menu_container, true);//原来隐藏，现在显示
                break;
            case R.id.next:
                // The base class can take over the button; when it reports the event as handled,
                // the selection is not sent on.
                if (dispatchEvent(R.id.next)) return;
                List<PicVideoItem> selectedItems = viewModel.getSelectedItems().getValue();
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    // The selection travels to the next screen as a Gson JSON string; the flag is
                    // true in single-select mode.
                    String json = new Gson().toJson(selectedItems);
                    ActivityNavigator.startPublishEditActivityOrReturn(this, json, !viewModel.isMultiSelect());
                } else showLongToast(getString(R.string.selecte_empty_hint));
                break;
            case R.id.take_photo:
                if (dispatchEvent(R.id.take_photo)) return;
                openCamera();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        int visibleIndex = getVisibleFragmentIndex();
        // An open overlay or menu is closed first, and only with none open does back leave the
        // screen.
        if (visibleIndex != -1) {
            selectFragment(visibleIndex);
        } else super.onBackPressed();
    }

    /**
     * 打开相机
     */
    public void openCamera() {
        // The camera starts only from the permission callback, under request code 100, which
        // onActivityResult checks.
        PermissionHelper.requestPermissions(this, new ActionCallback<List<String>>() {
            @Override
            public void onAction(List<String> list) {
                Intent intent = new Intent(PublishMediaActivity.this, CameraActivity.class);
                startActivityForResult(intent, 100);
            }
        }, PermissionHelper.CAMERA_AUDIO_STORAGE_PERMISSIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the camera request are handled: 105 returns quietly, and 104 or a
        // missing or empty "data" path shows a failure toast. A path with 102 is also appended to
        // the video list, and 101 to 103 open the edit screen with that path. Any other code does
        // nothing.
        if (requestCode != 100) return;
        if (resultCode == 105) return;
        if (resultCode == 104
                || data == null
                || TextUtils.isEmpty(data.getStringExtra("data"))) {
            showLongToast(getString(R.string.take_failed));
            return;
        }
        String path = data.getStringExtra("data");
        if (resultCode == 102) viewModel.appendVideos(path);//追加视频列表中
        if (resultCode == 101
                || resultCode == 102
                || resultCode == 103) {
            ActivityNavigator.startPublishEditActivityOrReturn(this, path, !viewModel.isMultiSelect());
        }
    }

    private void showOrHideFragment(Fragment fragment, int containerId, boolean show) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment is added on its first use, so hiding a fragment that was never shown still
        // adds it, hidden.
        if (!fragment.isAdded()) {
            transaction.add(containerId, fragment);
        }
        if (show) {
            // The container's visibility changes together with the fragment, so a hidden overlay
            // takes no space and does not block touches.
            findViewById(containerId).setVisibility(View.VISIBLE);
            transaction.show(fragment);
        } else {
            findViewById(containerId).setVisibility(View.GONE);
            transaction.hide(fragment);
        }
        // commit is queued, so isVisible on this fragment only changes after the transaction has
        // run.
        transaction.commit();
    }

    /**
     * 根据点击的item类型，显示对应的fragment
     *
     * @param item item数据
     */
    private void showFragmentForItem(PicVideoItem item) {
        if (item.getMediaType() == 1) {//图片fragment显示
            showOrHideFragment(fullPictureFragment, R.id.full_media_container, true);
        } else if (item.getMediaType() == 2) {//显示视频fragment
            showOrHideFragment(fullVideoFragment, R.id.full_media_container, true);
        }
    }

    /**
     * 选择索引
     */
    private void selectTab() {
        TabLayout.Tab tab = null;
        int mediaType = getMediaType();
        // Types 1, 4 and 5 fix the picture tab and type 2 fixes the video tab; in those cases the
        // tab bar is hidden. Any other type shows both tabs.
        if (mediaType == 1 || mediaType == 4 || mediaType == 5) {
            tab = tabLayout.getTabAt(0);
        } else if (mediaType == 2) {
            tab = tabLayout.getTabAt(1);
        }
        if (tab != null) {
            tab.select();
            //只显示一种选择列表，去掉tab布局
            tabBarLayout.setVisibility(View.GONE);
        } else {
            tabBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getStatusBarColor() {
        return R.color.color_99_111111;
    }

}
