/*
 * A callback with no arguments, invoked when a click has happened.
 */
package app.callback;

public interface ClickCallback {
        void onClick();
    }
