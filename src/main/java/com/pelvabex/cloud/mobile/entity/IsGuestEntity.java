/*
 * Holds a numeric key; isGuest derives guest status from it instead of from the boolean field.
 */
package com.pelvabex.cloud.mobile.entity;

public class IsGuestEntity {
    public int key;
    private boolean isGuest;

    /**
     * key 为 1 时是游客
     */
    public boolean isGuest() {
        // Only a key of exactly 1 counts as a guest.
        if(key == 1){
            return true;
        }
        return false;
    }

}
