/*
 * Hosts the app's five tab pages and shows one at a time, hiding the previous page and showing the
 * chosen one in a single transaction; the pages sit in a map keyed by bottom-nav view id. initView
 * builds that map before the drawer and before clicking the first tab, then hands any push payload
 * in the "data" extra to PushDispatcher. The Message and Publish tabs need a login: the tapped
 * view is kept in pendingNavView and clicked again in onResume. A locked side drawer opens web
 * pages, settings and a QR scanner, and initExtra observes the view model to bind a push alias and
 * toast failures.
 */
package com.pelvabex.cloud.mobile;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.base.BaseLocationActivity;
import com.pelvabex.cloud.mobile.circle.CircleFragment;
import com.pelvabex.cloud.mobile.entity.DrawerItem;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.PersonInfo;
import com.pelvabex.cloud.mobile.message.MessageFragment;
import com.pelvabex.cloud.mobile.mine.DrawerListAdapter;
import com.pelvabex.cloud.mobile.mine.MineFragment;
import com.pelvabex.cloud.mobile.publish.PublishTypeFragment;
import com.pelvabex.cloud.mobile.publish.edit.PublishEditActivity;
import com.pelvabex.cloud.mobile.square.fragment.SquareFragment;
import com.pelvabex.cloud.mobile.util.LogUtils;
import com.pelvabex.cloud.mobile.util.view.VerticalItemDecoration;
import com.pelvabex.cloud.mobile.viewmodel.MainViewModel;
import com.umeng.socialize.UMShareAPI;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import app.im.PermissionHelper;
import app.permission.ActionCallback;
import app.push.PushDispatcher;
import app.ui.ActivityNavigator;
import app.ui.ConfirmDialog;
import app.ui.DensityUtils;
import app.ui.DraftStore;
import app.ui.ServerIpConfig;
import app.ui.util.StatusBarUtils;
import app.user.UserSession;
import app.web.WebUrls;
import app.web.WebViewPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/*
- 底部导航
- 首页
- app入口
- 抽屉
 */
public class MainActivity extends BaseLocationActivity {

    /**
     * Bottom-nav container; its children are clicked by position from initView (index 0) and from
     * onNewIntent ("fragmentIndex").
     */
    public ViewGroup navGroup;
    /**
     * The tab currently marked selected; the Publish tab never becomes it, because Publish opens
     * over the page instead of switching.
     */
    public View selectedNavView;
    /**
     * The page now shown; switchFragment hides it before showing the next one, and
     * onActivityResult forwards results to it only when it is the Mine page.
     */
    public BaseFragment currentFragment;
    /**
     * Filled by initFragments; keys are nav view ids, so the id of a clicked tab looks up its page
     * directly.
     */
    public Map<Integer, BaseFragment> fragments;

    public DrawerLayout drawerLayout;
    public View drawerContent;
    public List<DrawerItem> drawerItems;
    /**
     * Time in ms of the back press that showed the quit toast; starting at 0 makes the first press
     * always just show the toast.
     */
    public long lastBackPressTime = 0;
    public MainViewModel mainViewModel;
    /**
     * Nav item tapped while logged out; onResume clicks it again once if the login succeeded, and
     * clears it in either case.
     */
    public View pendingNavView;
    /**
     * Set when the settings page is opened; onResume consumes it once to refresh the cached person
     * info.
     */
    public boolean needsRefresh;

    /**
     * 初始化抽屉
     */
    public final void initDrawer() {
        // The list must exist before addDrawerItems appends to it, and the adapter below is built
        // on this same list.
        drawerItems = new ArrayList<>();
        addDrawerItems();
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerContent = findViewById(R.id.drawerContent);
        // The empty listener makes the drawer panel clickable, so taps on its blank area are
        // consumed there and do not reach the page underneath.
        drawerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        View settingView = findViewById(R.id.setting);
        View qrScanView = findViewById(R.id.qrScan);
        RecyclerView moreFunctionList = findViewById(R.id.moreFunctionList);
        moreFunctionList.addItemDecoration(new VerticalItemDecoration(DensityUtils.dpToPx(this, 30)));
        DrawerListAdapter drawerAdapter = new DrawerListAdapter(drawerItems);
        moreFunctionList.setAdapter(drawerAdapter);
        // Locked closed, so a swipe cannot open the drawer; only openDrawer shows it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        drawerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A null item leaves title null, so none of the title checks below match.
                DrawerItem item = drawerAdapter.getItem(position);
                String title = null;
                if (null != item) {
                    title = item.title;
                }
                // When dispatchEvent returns true for this view id, the click ends here and the
                // drawer stays open.
                if (dispatchEvent(view.getId())) {
                    return;
                }

                String url = "";
                // Mine - update server ip
                if (getResources().getString(R.string.drawer_update_ip).equals(title)) {
                   final  ServerIpConfig config = new ServerIpConfig(MainActivity.this);
                    final EditText text = new EditText(MainActivity.this);
                    text.setText(config.getIp());
                    // The positive button saves the text and ends the process; an empty field
                    // saves nothing and the dialog closes.
                    new AlertDialog.Builder(MainActivity.this).setView(text).setPositiveButton("确定并重启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!TextUtils.isEmpty(text.getText().toString())) {
                                config.saveIp(text.getText().toString());
                                System.exit(0);
                            }
                        }
                    }).show();
                    // Returning here skips the page navigation and leaves the drawer open beneath
                    // the dialog.
                    return;
                }
                // Mine - orders
                if (getString(R.string.drawer_mine_order).equals(title)) {
                    url = WebUrls.orderListUrl();
                }
                // Mine - merchant
                else if (getString(R.string.drawer_mine_store).equals(title)) {
                    url = WebUrls.shopListUrl();
                }
                //Mine - points
                else if (getString(R.string.drawer_mine_points).equals(title)) {
                    url = WebUrls.pointsHomeUrl();
                }
                // Mine - screen module
                else if (getString(R.string.drawer_mine_put_screen).equals(title)) {
                    url = WebUrls.mineHomeUrl();
                }

                // A URL of "-1" from WebUrls sends the user to login instead of the detail screen.
                if (TextUtils.equals("-1", url)) {
                    ActivityNavigator.startLoginActivityWithComponent(MainActivity.this);
                } else {
                    ActivityNavigator.startDetailsActivity(MainActivity.this, url);
                }
                drawerLayout.closeDrawers();
            }
        });

        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dispatchEvent(view.getId())) {
                    return;
                }
                // Flagged so that returning from the settings page refreshes the person info in
                // onResume.
                needsRefresh = true;
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
                String url = WebUrls.settingsUrl();
                ActivityNavigator.startDetailsActivity(MainActivity.this, url);
            }
        });

        qrScanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dispatchEvent(view.getId())) {
                    return;
                }
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
                // The scanner starts only in the granted callback, with request code 10; its
                // result comes back through onActivityResult.
                PermissionHelper.requestPermissions(MainActivity.this, new ActionCallback<List<String>>() {
                    @Override
                    public void onAction(List<String> names) {
                        Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                        startActivityForResult(intent, 10);
                    }
                }, PermissionHelper.CAMERA_PERMISSIONS);
            }
        });
    }

    /**
     * Add drawer items
     */
    public final void addDrawerItems() {
        // Rows appear in the drawer in the order they are added here.
        drawerItems.add(new DrawerItem(R.mipmap.drawer_mine_order, getResources().getString(R.string.drawer_mine_order)));
        drawerItems.add(new DrawerItem(R.mipmap.drawer_mine_store, getResources().getString(R.string.drawer_mine_store)));
        drawerItems.add(new DrawerItem(R.mipmap.drawer_mine_put_screen, getResources().getString(R.string.drawer_mine_put_screen)));
    }

    /**
     * Init home (5 modules)
     */
    public final void initFragments() {
        // ArrayMap keyed by nav view id; each page is created now, but the loop below may swap it
        // for a page restored by the fragment manager.
        fragments = new ArrayMap<>();
        fragments.put(R.id.nav_square, new SquareFragment());//square
        fragments.put(R.id.nav_circle, new CircleFragment());//circle
        fragments.put(R.id.nav_publish, new PublishTypeFragment());//publish
        fragments.put(R.id.nav_msg, new MessageFragment());//message
        fragments.put(R.id.nav_mine, new MineFragment());//mine
        // After a recreate the fragment manager has brought back the previous pages: they take the
        // place of the new ones, so each page is there once.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            for (Map.Entry<Integer, BaseFragment> entry : fragments.entrySet()) {
                if (entry.getValue().getClass() == restored.getClass()) {
                    entry.setValue((BaseFragment) restored);
                }
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (BaseFragment fragment : fragments.values()) {
            // New pages are added hidden. Publish goes into homeRootLayout, a container apart from
            // the other pages' navFramgLayout.
            if (!fragment.isAdded()) {
                // publish page
                if (fragment instanceof PublishTypeFragment) {
                    transaction.add(R.id.homeRootLayout, fragment).hide(fragment);
                } else {
                    transaction.add(R.id.navFramgLayout, fragment).hide(fragment);
                }
            } else {
                // A brought-back page is shown again only when its tab is selected.
                transaction.hide(fragment);
            }
        }
        // Nothing is visible after this commit; the first tab click in initView shows the first
        // page.
        transaction.commit();
    }

    public final void switchToFragment(int id) {
        // An id that is not in the map gives null here.
        BaseFragment fragment = fragments.get(id);
        switchFragment(fragment);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(drawerContent);

    }

    public final void openAppNotificationSettings() {
        Intent intent = new Intent();
        // From Android O the app's details screen is opened by package URI; below it, the
        // notification settings action takes the package name and uid as extras.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android." +
                    "settings." +
                    "APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        }
        startActivity(intent);
    }


    /**
     * 切换fragment
     *
     * @param fragment
     */
    public final void switchFragment(BaseFragment fragment) {
        // Hiding the old page and showing the new one in one transaction switches them together;
        // on the first call there is no old page to hide.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        currentFragment = fragment;
        transaction.show(currentFragment)
                .commit();
    }

    public void setNavVisible(boolean visible) {
        // GONE also drops the bar's space from the layout, while VISIBLE restores it.
        navGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLocation(AMapLocation location) {
        // Updates stop after the first fix, so only one location is taken.
        stopLocation();
    }

    @Override
    public void onLocationError(AMapLocation location) {
        String errorMessage;
        if (null == location) {
            // With no location object the message is built from permission_get_failed with the
            // location string put into its placeholder.
            errorMessage = String.format(getString(R.string.permission_get_failed), getString(R.string.location));
        } else {
            errorMessage = location.getErrorInfo();

        }
        LogUtils.e(errorMessage);
    }

    @Override
    public void initView() {

        requestLocationPermission();
        initFragments();

        initDrawer();

        navGroup = findViewById(R.id.navGroup);

        if (null == selectedNavView) {
            // With no tab selected yet, child 0 is clicked through onNavItemClick, which looks
            // pages up in the map, so initFragments must run before this.
            navGroup.getChildAt(0).performClick();
        }

        // NotificationManager.areNotificationsEnabled is only available from Android N, so older
        // versions skip the reminder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DraftStore draftStore = new DraftStore(this);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            boolean isOpened = manager.areNotificationsEnabled();
            // Either button stores false through setRemindNotification, so the dialog is not
            // raised again from this flag.
            if (draftStore.shouldRemindNotification() && !isOpened) {
                ConfirmDialog.Builder builder = new ConfirmDialog.Builder(MainActivity.this).setMessage(getString(R.string.open_setting))
                        .setSureText(getString(R.string.open))
                        .setSureListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openAppNotificationSettings();
                                draftStore.setRemindNotification(false);
                            }
                        }).setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                draftStore.setRemindNotification(false);
                            }
                        });
                builder.create().show();
            }
        }
        // The "data" extra is the push payload that SplashActivity forwards when it starts this
        // screen.
        Intent intent = getIntent();
        if (null != intent) {
            String data = intent.getStringExtra("data");
            if (TextUtils.isEmpty(data)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(data);
                // get throws when "n_extras" is missing. That lands in the catch, so a payload
                // without it is dropped, and only logged.
                Object object = json.get("n_extras");
                if (null != object) {
                    LogUtils.i("msg content is " + object);
                    // The n_extras value goes to PushDispatcher as a string, e.g. a nested JSON
                    // object arrives in its JSON text form.
                    PushDispatcher.dispatch(getApplicationContext(), object.toString());
                }
            } catch (JSONException e) {
                LogUtils.e("parse push data error");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the share SDK before this screen handles its own request
        // codes.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // The Publish chooser's camera (ActivityNavigator.startCamera): 105 returns silently, 104
        // or a missing path shows the failure toast, 101 to 103 open the edit screen with the path
        // and keep this screen under it, as a draft does.
        if (requestCode == 100 && resultCode != 105) {
            String path = data == null ? null : data.getStringExtra("data");
            if (resultCode == 104 || TextUtils.isEmpty(path)) {
                showLongToast(getString(R.string.take_failed));
            } else if (resultCode >= 101 && resultCode <= 103) {
                startActivity(new Intent(this, PublishEditActivity.class).putExtra("mediaList", path));
            }
        }
        // Of all the pages, only the Mine page receives results; the others do not.
        if (null != currentFragment) {
            if (currentFragment instanceof MineFragment) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // A 3000 ms window: a press at t=10000 shows the toast, one at t=12500 leaves, while one
        // at t=14000 shows the toast again and restarts the window.
        if (now - lastBackPressTime > 3000) {
            this.lastBackPressTime = now;
            showLongToast(getResources().getString(R.string.quit_app));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pooled web views and the share SDK are released when the main screen goes away.
        WebViewPool.getInstance().releaseAll();
        UMShareAPI.get(this).release();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Bottom nav 切换
     *
     * @param view
     */
    public void onNavItemClick(View view) {
        // The cast assumes every bottom-nav item is a TextView.
        TextView item = (TextView) view;
        int id = item.getId();
        // Status bar style depends on the selected tab
        if (id == R.id.nav_mine) {
            StatusBarUtils.setTransparent(this);
        } else {
            StatusBarUtils.setColor(this, true, getStatusBarColor());
        }

        // Only the Message and Publish tabs need a login; the others open in any case.
        boolean isCheckLogin = id == R.id.nav_msg || id == R.id.nav_publish;
        if (isCheckLogin && (!UserSession.getInstance().isLoggedIn())) {
            // Kept so onResume can repeat this click after the login screen returns.
            this.pendingNavView = item;
            ActivityNavigator.startLoginActivityWithComponent(this);
        } else {
            if (id == R.id.nav_publish) {
                // Publish is only shown on top; selectedNavView and currentFragment stay as they
                // are, so the page underneath stays selected.
                BaseFragment fragment = fragments.get(id);
                if (fragment.isHidden()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.show(fragment).commit();
                }
            } else {
                // Clearing the old selection first means tapping the already selected tab leaves
                // it unselected below, so it is selected again and its page shown again.
                if (selectedNavView != null) {
                    selectedNavView.setSelected(false);
                }
                selectedNavView = item;
                if (!item.isSelected()) {
                    item.setSelected(true);
                    switchToFragment(id);
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //Multi-tab events
        if (null != intent) {
            // -1 means no tab was requested; the index is checked against the child count, and the
            // click goes through onNavItemClick, login check included.
            int index = intent.getIntExtra("fragmentIndex", -1);
            if (index != -1 && navGroup != null) {
                if (index < navGroup.getChildCount()) {
                    View view = navGroup.getChildAt(index);
                    if (null != view) {
                        view.performClick();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The catch covers both the repeated click and the refresh, so a failure in either is
        // printed and does not end onResume.
        try {
            if (pendingNavView != null) {
                // Determine whether the login is successful
                if (UserSession.getInstance().isLoggedIn()) {
                    // A cancelled or failed login drops the pending tab without opening it.
                    pendingNavView.performClick();
                }
                pendingNavView = null;
            }

            if (null != mainViewModel && needsRefresh) {
                needsRefresh = false;
                mainViewModel.refreshCachedPersonInfo("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initExtra() {
        super.initExtra();
        // Obtained through ViewModelProvider on this activity, so it is kept as long as the
        // activity's view model store is.
        if (null == mainViewModel) {
            mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        }

        mainViewModel.getPersonInfoLiveData().observe(this, new Observer<PersonInfo>() {
            @Override
            public void onChanged(PersonInfo person) {
                // Bind Alias
                if (null != person && !TextUtils.isEmpty(person.getUserId())) {
                    // The alias is the user id with hyphens removed, e.g. "ab-12-cd" becomes
                    // "ab12cd", sent with a random sequence number.
                    JPushInterface.setAlias(getApplicationContext(), new Random().nextInt(), person.getUserId().replace("-", ""));
                }
            }
        });

        // Error
        mainViewModel.getFailureLiveData().observe(this, new Observer<Failure>() {
            @Override
            public void onChanged(Failure failure) {
                // Every failure posted by the view model is shown as a long toast of its errMsg.
                showLongToast(failure.errMsg);
            }
        });
    }
}
