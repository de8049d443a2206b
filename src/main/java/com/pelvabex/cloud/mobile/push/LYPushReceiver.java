/*
 * Receives JPush callbacks for this app. It logs alias-operation results and the registration id,
 * and leaves custom messages and arrived notifications to the base class. When the user opens a
 * notification, it hands that notification's extras, with the context, to PushDispatcher.
 */
package com.pelvabex.cloud.mobile.push;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.pelvabex.cloud.mobile.util.LogUtils;

import app.push.PushDispatcher;

public class LYPushReceiver extends JPushMessageReceiver {
  @Override
  public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    super.onAliasOperatorResult(context, jPushMessage);
    LogUtils.i("alias = " + jPushMessage.getAlias());
  }

  @Override
  public void onMessage(Context context, CustomMessage customMessage) {
    super.onMessage(context, customMessage);
  }

  @Override
  public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    super.onNotifyMessageArrived(context, notificationMessage);
  }

  @Override
  public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    LogUtils.i("notificationMessage = " + notificationMessage.toString());

    // Unlike the other overrides, this one does not call super, so handling of an opened
    // notification rests on the extras passed here.
    PushDispatcher.dispatch(context, notificationMessage.notificationExtras);
  }

  @Override
  public void onRegister(Context context, String registrationId) {
    super.onRegister(context, registrationId);
    LogUtils.i("RegisterId = " + registrationId);
  }
}
