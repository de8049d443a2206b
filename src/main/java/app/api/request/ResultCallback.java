/*
 * Receives a request's outcome: the typed response on success, or a Failure.
 */
package app.api.request;

import com.pelvabex.cloud.mobile.entity.Failure;

public interface ResultCallback<T> {

    void onSuccess(T response);

    void onFailure(Failure failure);
}
