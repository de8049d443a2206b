/*
 * Shows a map with one marker at coordinates passed in the launching intent. It also shows the
 * blue my-location dot and puts the passed title in the page header. readIntentExtras fills the
 * longitude, latitude, title and subtitle fields, and onCreate calls it before building the marker
 * and before initView, because both read those fields. The activity forwards its create, pause,
 * resume, save and destroy callbacks to the MapView.
 */
package com.pelvabex.cloud.mobile.other;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseActivity;

import app.ui.ActivityNavigator;

/**
 * 地图
 */
public class MapViewActivity extends BaseActivity {

    /**
     * Assigned in onCreate from the layout; the pause, resume, save and destroy overrides all
     * forward to it.
     */
    public MapView mapView;
    /**
     * Coordinates stay as strings from the intent and are parsed in onCreate; a null or
     * non-numeric value makes the marker step throw, and the map then opens without a marker.
     */
    public String longitude;
    public String latitude;
    public String title;
    public String subTitle;

    @Override
    public int getLayoutId() {
        return R.layout.activity_map_view;
    }

    /**
     * Wires the back button to finish, then fills the header from title, using an empty string
     * when no title extra was passed.
     */
    @Override
    public void initView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.page_title)).setText(TextUtils.isEmpty(title)?"":title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first: the marker and the header below both read the fields it fills.
        readIntentExtras();

        mapView = findViewById(R.id.mapview);
        // The MapView gets the saved state here, before getMap and the style calls below use it.
        mapView.onCreate(savedInstanceState);

        AMap aMap = mapView.getMap();
        MyLocationStyle myLocationStyle = new MyLocationStyle();

//设置定位间隔,单位毫秒
        myLocationStyle.interval(50000);
//定位模式
        myLocationStyle.myLocationType(4);


        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，
        // Catches parse failures so a missing or malformed coordinate leaves only the marker out,
        // not the whole screen.
        try{
            //添加标记
            LatLng latLngMark = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            aMap.addMarker(new MarkerOptions()
                    .position(latLngMark)
                    .title(title)
                    .snippet(subTitle)).showInfoWindow();//设置默认显示一个infowinbow
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }

        // Runs last so title is already read when the header text is set.
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Copies each extra only when it is a String; an absent or differently typed extra leaves that
     * field null.
     */
    public final void readIntentExtras() {

        //经度
        Object objectLongitude = ActivityNavigator.getExtraObject(this, "intent_longitude");
        if (objectLongitude instanceof String) {
                    longitude = (String) objectLongitude;
        }
        //纬度
        Object objectLatitude = ActivityNavigator.getExtraObject(this, "intent_latitude");
        if (objectLatitude instanceof String) {
            latitude = (String) objectLatitude;
        }

        Object objectTitle = ActivityNavigator.getExtraObject(this, "intent_title");
        if (objectTitle instanceof String) {
            title = (String) objectTitle;
        }

        Object objectSubTitle = ActivityNavigator.getExtraObject(this, "intent_sub_title");
        if (objectSubTitle instanceof String) {
            subTitle = (String) objectSubTitle;
        }



    }
}
