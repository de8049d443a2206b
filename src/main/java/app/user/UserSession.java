/*
 * Holds the signed-in user and profile in one process-wide instance and persists both with Java
 * serialization. setUuid must run before loadFromPath, which fixes the file; until then save does
 * nothing. Each setter stores the value, rewrites the file and then calls every listener.
 * clearAccessToken instead changes the token in place and saves without notifying.
 */
package app.user;

import android.text.TextUtils;

import com.pelvabex.cloud.mobile.entity.LoginUser;
import com.pelvabex.cloud.mobile.entity.PersonInfo;
import com.pelvabex.cloud.mobile.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callback.UserCallback;

/**
 * 登录会话：保存登录用户(token)和个人信息，写入 files 目录下以设备 uuid 命名的文件，变化时通知监听者。
 */
public class UserSession {
    private static final UserSession instance = new UserSession();

    /**
     * Copy-on-write lets a listener add or remove listeners while it is being notified.
     */
    private final List<UserCallback> listeners = new CopyOnWriteArrayList<>();
    private LoginUser loginUser;
    private PersonInfo personInfo;
    private String uuid = "";
    private File file;

    public static UserSession getInstance() {
        return instance;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    //从 files 目录读取上次保存的会话，须在 setUuid 之后调用
    public synchronized void loadFromPath(String dir) {
        // The file name is a name-based UUID of the device uuid, so the same device uuid always
        // maps to the same file.
        file = new File(dir, "session_" + UUID.nameUUIDFromBytes(uuid.getBytes(StandardCharsets.UTF_8)));
        if (!file.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            loginUser = (LoginUser) in.readObject();
            // Objects are read in the order save writes them; if reading the profile fails, the
            // user read before it is kept.
            personInfo = (PersonInfo) in.readObject();
        } catch (Exception e) {
            LogUtils.e("loadFromPath : " + e);
        }
    }

    private synchronized void save() {
        if (file == null) {
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(loginUser);
            out.writeObject(personInfo);
        } catch (Exception e) {
            LogUtils.e("save : " + e);
        }
    }

    public boolean isLoggedIn() {
        // Reading the field once keeps the null check and the token read on the same object.
        LoginUser user = loginUser;
        return user != null && !TextUtils.isEmpty(user.accessToken);
    }

    public LoginUser getLoginUser() {
        return loginUser;
    }

    //传 null 即退出登录
    public void setLoginUser(LoginUser loginUser) {
        this.loginUser = loginUser;
        save();
        for (UserCallback listener : listeners) {
            listener.onLoginUser(loginUser);
        }
    }

    public PersonInfo getPersonInfo() {
        return personInfo;
    }

    public void setPersonInfo(PersonInfo personInfo) {
        this.personInfo = personInfo;
        save();
        for (UserCallback listener : listeners) {
            listener.onPersonInfo(personInfo);
        }
    }

    public void resetPersonInfo() {
        setPersonInfo(null);
    }

    /**
     * token 过期：丢弃过期的 accessToken，保留 refreshToken 供刷新使用，不通知监听者；刷新成功后 setLoginUser 存入新的登录信息。
     */
    public void clearAccessToken() {
        LoginUser user = loginUser;
        if (user != null) {
            // The change is made on the shared LoginUser, so anyone holding that object sees the
            // empty token.
            user.accessToken = "";
            save();
        }
    }

    public void addListener(UserCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(UserCallback listener) {
        listeners.remove(listener);
    }
}
