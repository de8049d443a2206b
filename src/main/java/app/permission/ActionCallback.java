package app.permission;

import com.yanzhenjie.permission.Action;

/**
 * 回调接口
 *
 */
public abstract class ActionCallback<T> implements Action<T> {

    /**
     * 开始授权
     */
    public void onStart() {
    }

}
