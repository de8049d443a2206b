/*
 * Receives user data in two forms: a LoginUser record, or a PersonInfo profile.
 */
package app.callback;

import com.pelvabex.cloud.mobile.entity.LoginUser;
import com.pelvabex.cloud.mobile.entity.PersonInfo;

public interface UserCallback {
    void onLoginUser(LoginUser loginUser);

    void onPersonInfo(PersonInfo personInfo);
}
