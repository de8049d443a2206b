/*
 * Runs on the UI thread after a full-size cover fails, handing the item and its batch index to the
 * adapter's addItem.
 */
package com.pelvabex.cloud.mobile.square.fragment;

public class CoverFailureUpdate implements Runnable {

    public final CoverTarget target;

    public CoverFailureUpdate(CoverTarget target) {
        this.target = target;
    }

    @Override
    public void run() {

        RecommendFragment.getAdapter(target.fragment).addItem(target.item, target.position);
    }
}
