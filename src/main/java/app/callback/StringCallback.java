/*
 * A string task's result: the string on success, or an error text.
 */
package app.callback;

public interface StringCallback {
        void onSuccess(String str);
        void onError(String error);
    }
