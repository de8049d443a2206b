// Stand-in for JPush's JPushInterface: no push server; registration/alias results go to the app's manifest JPushMessageReceiver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.service.JCommonService;
import cn.jpush.android.service.JPushMessageReceiver;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_ALIAS_RESULT = "cn.jpush.android.intent.ALIAS_RESULT";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_ALIAS = "cn.jpush.android.ALIAS";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        // Here the flag only gates the log in reportNotificationOpened, while in JPush it turns on
        // the SDK's own logging.
        debugMode = debug;
    }

    /** Starts the app's push service (its JCommonService from the manifest), then reports the registration id. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        try {
            ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
                if (JCommonService.class.isAssignableFrom(Class.forName(service.name))) app.startService(new Intent().setClassName(app, service.name));
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            Log.e("JPushInterface", "no push service", e);
        }
        send(context, new Intent(ACTION_REGISTRATION_ID).putExtra(EXTRA_REGISTRATION_ID, getRegistrationID(context)));
    }

    /** Made once and kept on the device. */
    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("stub_jpush", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    /** The alias is kept on the device as the push server would keep it. */
    public static void setAlias(Context context, int sequence, String alias) {
        // The sequence argument is ignored and the result carries only the alias, whereas JPush
        // returns the same sequence on the JPushMessage so the app can match replies to calls.
        context.getSharedPreferences("stub_jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        send(context, new Intent(ACTION_ALIAS_RESULT).putExtra(EXTRA_ALIAS, alias));
    }

    /** Opening statistics go to the push server, which is absent: the last opened message id is kept on the device. */
    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
        context.getSharedPreferences("stub_jpush", Context.MODE_PRIVATE).edit().putString("opened", msgId).apply();
        if (debugMode) Log.d("JPushInterface", "notification opened: " + msgId);
    }

    /** Delivers like the system delivers to a manifest receiver: a new instance, onReceive on the main thread. */
    private static void send(Context context, Intent intent) {
        final Context app = context.getApplicationContext();
        try {
            ActivityInfo[] receivers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
            if (receivers == null) return;
            for (ActivityInfo receiver : receivers) {
                Class<?> type = Class.forName(receiver.name);
                if (!JPushMessageReceiver.class.isAssignableFrom(type)) continue;
                final JPushMessageReceiver instance = (JPushMessageReceiver) type.getDeclaredConstructor().newInstance();
                final Intent explicit = new Intent(intent).setClassName(app, receiver.name);
                new Handler(Looper.getMainLooper()).post(() -> instance.onReceive(app, explicit));
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            Log.e("JPushInterface", "no push receiver", e);
        }
    }
}
