/*
 * Runs on the UI thread after a thumbnail loads, handing the sized item and its batch index to the
 * adapter's addItem.
 */
package com.pelvabex.cloud.mobile.square.fragment;

public class ThumbnailUpdate implements Runnable {

    public final ThumbnailTarget target;

    public ThumbnailUpdate(ThumbnailTarget target) {
        this.target = target;
    }


    @Override
    public void run() {
        RecommendFragment.getAdapter(target.task.fragment).addItem(target.item, target.position);
    }
}
