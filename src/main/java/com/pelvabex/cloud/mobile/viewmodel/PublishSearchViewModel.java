/*
 * Runs the searches behind a publish screen: circles, topics, hot users and business lists from
 * the request layer, plus nearby places from the AMap search service, and exposes each result
 * through LiveData. Every paged loader first asks canLoadPage, which reads the shared pageInfos
 * map that successful responses update with their page info. A response for page 1 replaces the
 * published list, and later pages are appended to the same list instance and published again.
 * Empty results and request failures become Failure values on the base class's failure LiveData.
 * updateLiveData and postFailure use setValue on the main thread and postValue elsewhere, so
 * callbacks may arrive on any thread.
 */
package com.pelvabex.cloud.mobile.viewmodel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.lifecycle.MutableLiveData;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseViewModel;
import com.pelvabex.cloud.mobile.entity.BusinessList;
import com.pelvabex.cloud.mobile.entity.CircleItem;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.HotUsers;
import com.pelvabex.cloud.mobile.entity.PageInfo;
import com.pelvabex.cloud.mobile.entity.PageResponseData;
import com.pelvabex.cloud.mobile.entity.Topic;
import com.pelvabex.cloud.mobile.util.LogUtils;

import app.api.request.RequestManager;
import app.api.request.ResultCallback;
import app.ui.LocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PublishSearchViewModel extends BaseViewModel {
    /**
     * Stays null until a POI search succeeds; loadInitialPois relies on that to decide whether a
     * first search is still needed.
     */
    public MutableLiveData<List<PoiItem>> poiResults = new MutableLiveData<>();
    public MutableLiveData<List<CircleItem>> circleItems = new MutableLiveData<>();
    public MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    /**
     * Keyed by business type; each entry holds every page loaded so far for that type.
     */
    public MutableLiveData<Map<Integer, List<BusinessList>>> businessLists = new MutableLiveData<>();
    /**
     * Paging record shared by all loaders, keyed by the string resource id for circles, topics and
     * hot users, or by the raw business type. Each value is the page info of the latest successful
     * response. canLoadPage creates the map, and callbacks write to it only once it exists.
     */
    public MutableLiveData<Map<Integer, PageInfo>> pageInfos = new MutableLiveData<>();
    public MutableLiveData<List<Topic>> topics = new MutableLiveData<>();
    public MutableLiveData<List<HotUsers>> hotUsers = new MutableLiveData<>();

    public MutableLiveData<Map<Integer, List<BusinessList>>> getBusinessLists() {
        return businessLists;
    }

    public void loadCircleItems(String keyword, int curPage, int pageSize) {
        // Skips the request when the stored page info shows no items can fall on this page.
        if (canLoadPage(R.string.publish_friends, curPage)) {
            RequestManager.getInstance().getCircleItems(keyword, curPage, pageSize, new ResultCallback<PageResponseData<List<CircleItem>>>() {
                @Override
                public void onSuccess(PageResponseData<List<CircleItem>> pageResponseData) {
                    // With no list published yet, an empty list is published so observers still
                    // get a value. With a list present, page 1 reports a no-result message
                    // instead, and the existing items stay as they were. An empty later page
                    // simply ends paging.
                    if (pageResponseData == null || pageResponseData.data == null || pageResponseData.data.isEmpty()) {
                        List<CircleItem> items = circleItems.getValue();
                        if(items ==null){
                            updateLiveData(circleItems, new ArrayList<>());
                        }else if (curPage == 1){
                            reportNoSearchResult(keyword);
                        }
                        return;
                    }

                    if (pageInfos.getValue() != null) {
                        pageInfos.getValue().put(R.string.publish_friends, pageResponseData.page);
                    }
                    List<CircleItem> circleList = circleItems.getValue();
                    if (circleList == null) {
                        updateLiveData(circleItems, pageResponseData.data);
                    } else {
                        // Page 1 means a fresh search, so the old items are dropped before the new
                        // ones are added.
                        if (curPage == 1) {
                            circleList.clear();
                        }
                        circleList.addAll(pageResponseData.data);
                        updateLiveData(circleItems, circleList);
                    }
                }

                @Override
                public void onFailure(Failure failure) {
                    postFailure(failure);
                }
            });
        }
    }

    public MutableLiveData<List<CircleItem>> getCircleItems() {
        return circleItems;
    }

    public MutableLiveData<List<HotUsers>> getHotUsers() {
        return hotUsers;
    }

    public MutableLiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public MutableLiveData<List<PoiItem>> getPoiResults() {
        return poiResults;
    }

    /**
     * Calling stream() on the response list needs API level 24; the annotation keeps lint from
     * flagging it.
     */
    @SuppressLint("NewApi")
    public void loadTopics(String keyword, int curPage, int pageSize) {
        if (canLoadPage(R.string.edit_topic, curPage)) {
            RequestManager.getInstance().getTopics(keyword, curPage, pageSize, new ResultCallback<PageResponseData<List<Topic>>>() {
                @Override
                public void onSuccess(PageResponseData<List<Topic>> pageResponseData) {
                    if (pageResponseData == null || pageResponseData.data == null || pageResponseData.data.isEmpty()) {
                        // With nothing found for a typed keyword, the keyword itself is offered as
                        // a single custom topic entry.
                        if (curPage == 1 && !TextUtils.isEmpty(keyword)){
                            List<Topic> data = new ArrayList<>();
                            Topic custom = createCustomTopic(keyword);
                            data.add(custom);
                            updateLiveData(topics, data);
                        }
                        return;
                    }
                    LogUtils.i("curPage :" + curPage + "  pageInfo : " + pageResponseData.page);
                    if (pageInfos.getValue() != null) {
                        pageInfos.getValue().put(R.string.edit_topic, pageResponseData.page);
                    }

                    List<Topic> topicList = topics.getValue();
                    if (topicList == null) {
                        updateLiveData(topics, pageResponseData.data);
                    } else {
                        if (curPage == 1) {
                            topicList.clear();

                            // Unless a returned topic's title equals the keyword exactly, a custom
                            // entry for the keyword is put first. This happens only on page 1, and
                            // only on the branch where a topic list is already published.
                            if (!TextUtils.isEmpty(keyword)) {
                                // true when no returned topic has exactly the searched title
                                boolean noExactTitle = pageResponseData.data.stream()
                                        .noneMatch(t -> TextUtils.equals(keyword, t.title));

                                if (noExactTitle){
                                    pageResponseData.data.add(0, createCustomTopic(keyword));
                                }
                            }
                        }
                        topicList.addAll(pageResponseData.data);
                        updateLiveData(topics, topicList);
                    }
                }

                @Override
                public void onFailure(Failure failure) {
                    postFailure(failure);
                }
            });
        }
    }

    public MutableLiveData<List<Topic>> getTopics() {
        return topics;
    }

    public boolean isCircleListEmpty() {
        return circleItems.getValue() == null || circleItems.getValue().isEmpty();
    }

    /**
     * Returns whether a page request is worth sending. Page 1 and any type with no recorded page
     * info always pass. Otherwise, it passes only while total > (curPage - 1) * pageSize, meaning
     * at least one item would land on this page.
     */
    public final boolean canLoadPage(int type, int curPage) {
        Map<Integer, PageInfo> map = pageInfos.getValue();
        // On the first call of any loader, the shared map is created and published, and the load
        // goes ahead.
        if (map == null) {
            map = new ArrayMap<>();
            updateLiveData(pageInfos, map);
            return true;
        }
        if (curPage == 1) {
            return true;
        }
        PageInfo pageInfo = map.get(type);
        if (pageInfo == null) {
            return true;
        }
        // Example: total 45, pageSize 20. Page 3 gives 45 - 60 = -15, which is greater than -20,
        // so it passes. Page 4 gives 45 - 80 = -35, which fails.
        int remaining = pageInfo.total - curPage * pageInfo.pageSize;
        return remaining > -pageInfo.pageSize;
    }


    /**
     * Publishes a fixed no-content message as a failure. It is used when a POI search has no
     * location or no results.
     */
    public final void reportNoResult() {
        Failure failure = new Failure();
        failure.errMsg = "没找到相关内容";
        if (isMainThread()) {
            getFailureLiveData().setValue(failure);
        } else {
            getFailureLiveData().postValue(failure);
        }
    }

    public final void reportNoSearchResult(String keyword){
        // An empty keyword means a browse rather than a search, so no message is shown.
        if (TextUtils.isEmpty(keyword)){
            return;
        }
        Failure failure = new Failure();
        StringBuilder s = new StringBuilder();
        failure.errMsg = s.append("没有搜索到")
                .append(" \"")
                .append(keyword)
                .append("\" 内容").toString();
        if (isMainThread()) {
            getFailureLiveData().setValue(failure);
        } else {
            getFailureLiveData().postValue(failure);
        }
    }

    /**
     * Loads one page of business entries for a single type, sending the last known location with
     * the request.
     */
    public void loadBusinessLists(int type, int curPage, int pageSize, String keyword) {
        // Type 3 sends no request. It publishes a map that holds only one blank entry under that
        // type, replacing entries for all other types.
        if (type == 3){
            List<BusinessList> reports = new ArrayList<>();
            Map<Integer, List<BusinessList>> map = new ArrayMap<>();
            reports.add(new BusinessList());
            map.put(type, reports);
            // Uses setValue directly, so this branch must run on the main thread.
            businessLists.setValue(map);
            return;
        }

        if (!canLoadPage(type, curPage)){
            return;
        }

        AMapLocation myLocation = LocationManager.getInstance().getLastLocation();
        // Without a last known location, the request is sent with coordinates 0, 0.
        double lon = 0;
        double lat = 0;
        if (myLocation != null) {
            lon = myLocation.getLongitude();
            lat = myLocation.getLatitude();
        }
        RequestManager.getInstance().getBusinessList(Collections.singletonList(type), keyword, lat, lon, curPage, pageSize, new ResultCallback<PageResponseData<List<BusinessList>>>() {

            @Override
            public void onSuccess(PageResponseData<List<BusinessList>> pageResponseData) {

                Map<Integer, List<BusinessList>> tempMap = businessLists.getValue();
                if (tempMap == null){
                    tempMap = new ArrayMap<>();
                }

                // A missing body is stored as an empty list for this type, so observers can tell
                // that loading finished.
                if (pageResponseData == null || pageResponseData.data == null){
                    tempMap.put(type, new ArrayList<>());
                    updateLiveData(businessLists, tempMap);
                    return;
                }

                if (pageInfos.getValue() != null){
                    pageInfos.getValue().put(type, pageResponseData.page);
                }
                List<BusinessList> responseData =  pageResponseData.data;
                // Page 1 replaces this type's list. A later page is appended to the stored list,
                // or becomes the list if none is stored. Unlike the other loaders, an empty page
                // is stored rather than reported.
                if (curPage == 1){
                    tempMap.put(type, responseData);
                }else {
                    List<BusinessList> tempList = tempMap.get(type);
                    if (tempList == null){
                        tempMap.put(type, responseData);
                    }else {
                        tempList.addAll(responseData);
                        tempMap.put(type,tempList);
                    }
                }
                updateLiveData(businessLists, tempMap);
            }

            @Override
            public void onFailure(Failure failure) {
                postFailure(failure);
            }
        });
    }

    /**
     * Runs a browse search around the user only while no POI result has been published. A failed
     * search leaves poiResults null, so a later call tries again.
     */
    public void loadInitialPois(Context context) {
        List<PoiItem> list = poiResults.getValue() ;
        if (list == null){
            searchPois(context, "");
        }
    }

    /**
     * Searches places by keyword near the last known location and publishes up to 50 results. If
     * the location, the search or the result fails, reportNoResult is called instead.
     */
    public void searchPois(Context context, String keyword) {
        try {
            if (TextUtils.isEmpty(keyword)) {
                keyword = "";
            }
            AMapLocation mapLocation = LocationManager.getInstance().getLastLocation();
            if (mapLocation == null){
                LogUtils.e("map location is null ");
                reportNoResult();
                return;
            }else {
                LogUtils.i("location longitude : " + mapLocation.getLongitude() + " latitude : " + mapLocation.getLatitude());
            }
            PoiSearch.Query query = new PoiSearch.Query(keyword, "","");

            PoiSearch poiSearch = new PoiSearch(context.getApplicationContext(), query);
            // With no keyword, the search is limited to a 1500 metre radius around the user. A
            // keyword search has no such bound.
            if (TextUtils.isEmpty(keyword)){
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mapLocation.getLatitude(), mapLocation.getLongitude()), 1500));
            }
            query.setPageSize(50);

            query.setPageNum(0);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int resultCode) {
                    List<PoiItem> temp = poiResult == null ? null : poiResult.getPois();
                    // 1000 is the code the AMap search SDK reports for success. Anything else, or
                    // an empty list, is reported as no result.
                    if (resultCode == 1000 && temp != null && temp.size() >0 ){
                        for (PoiItem item : temp){
                            // Where the service gives no distance, the straight-line distance in
                            // metres from the user's location is filled in, truncated to an int.
                            if (item.getDistance() <= 0){
                                LatLonPoint point = item.getLatLonPoint();
                                LatLng target = new LatLng(point.getLatitude(), point.getLongitude());
                                LatLng current = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
                                int dis = (int) AMapUtils.calculateLineDistance(target, current);
                                item.setDistance(dis);
                            }
                        }
                        updateLiveData(poiResults, temp);
                        return;
                    }
                    reportNoResult();
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {
                }
            });
            poiSearch.searchPOIAsyn();
        } catch (AMapException e) {
            e.printStackTrace();
            reportNoResult();
        }
    }

    public void loadHotUsers(String keyword, int curPage, int pageSize) {

        // Same paging pattern as circles. An empty first page reports a no-result message, and an
        // empty later page is ignored.
        if (canLoadPage(R.string.edit_hotuser, curPage)) {

            RequestManager.getInstance().searchHotUsers(keyword, curPage, pageSize, new ResultCallback<PageResponseData<List<HotUsers>>>() {
                @Override
                public void onSuccess(PageResponseData<List<HotUsers>> listPageResponseData) {
                    if (listPageResponseData == null || listPageResponseData.data == null || listPageResponseData.data.isEmpty()) {
                        if (curPage == 1) {
                            reportNoSearchResult(keyword);
                        }
                        return;
                    }
                    if (pageInfos.getValue() != null) {
                        pageInfos.getValue().put(R.string.edit_hotuser, listPageResponseData.page);
                    }
                    List<HotUsers> userList = hotUsers.getValue();
                    if (userList == null) {
                        updateLiveData(hotUsers, listPageResponseData.data);
                    } else {
                        if (curPage == 1) {
                            userList.clear();
                        }
                        userList.addAll(listPageResponseData.data);
                        updateLiveData(hotUsers, userList);
                    }
                }

                @Override
                public void onFailure(Failure failure) {
                    postFailure(failure);
                }
            });
        }
    }

    /**
     * Failures may arrive from background callbacks. setValue is only allowed on the main thread,
     * so postValue is used off it.
     */
    public final void postFailure(Failure failure) {
        if (isMainThread()) {
            getFailureLiveData().setValue(failure);
        } else {
            getFailureLiveData().postValue(failure);
        }
    }


    /**
     * Calls setValue directly, so callers must be on the main thread.
     */
    public void setLoadingState(boolean loading) {
        loadingState.setValue(loading);
    }

    /**
     * Picks setValue or postValue by thread. On the main thread, observers see the value at once;
     * from other threads, it is delivered later on the main thread.
     */
    public final <T> void updateLiveData(MutableLiveData<T> liveData, T value) {
        if (isMainThread()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }

    /**
     * Asks the server to create a topic with the title at this position, then puts the returned
     * topic in its place. The list captured at call time is the one updated.
     */
    public void refreshTopic(int position){
        List<Topic> topicList = topics.getValue();
        if (topicList != null && position < topicList.size()){
            Topic topic = topicList.get(position);
            RequestManager.getInstance().createTopic(topic.title, new ResultCallback<Topic>() {
                @Override
                public void onSuccess(Topic updated) {
                    if (updated == null){
                        return;
                    }
                    // A null reply leaves the entry unchanged.
                    topicList.set(position,updated);
                    updateLiveData(topics, topicList);
                }

                @Override
                public void onFailure(Failure failure) {
                    postFailure(failure);
                }
            });
        }
    }

    /**
     * Builds a local topic entry with id "-1" and showAddTopic set. It is placed in lists
     * alongside topics returned by the server.
     */
    public final Topic createCustomTopic(String title){
        Topic topic = new Topic();
        topic.id = "-1";
        topic.title = title;
        topic.showAddTopic = true;
        return topic;
    }
}
