/*
 * Lifecycle hooks for a task: its start, its finish, and cancellation.
 */
package app.callback;

public interface TaskCallback {

    void onStart();

    void onFinish();

    void cancel();
}
