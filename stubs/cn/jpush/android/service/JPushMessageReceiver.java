// Stand-in for the JPush SDK's JPushMessageReceiver (cn.jpush.android.service): a broadcast receiver whose
// callbacks the SDK calls; here they are called from the delivered intent (see JPushInterface's EXTRA_/EVENT_ names).
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = JPushEvents.event(intent);
        if (JPushInterface.EVENT_MESSAGE.equals(event)) {
            onMessage(context, JPushEvents.customMessage(intent));
        } else if (JPushInterface.EVENT_REGISTER.equals(event)) {
            onRegister(context, intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.EVENT_NOTIFY_ARRIVED.equals(event)) {
            onNotifyMessageArrived(context, JPushEvents.notificationMessage(intent));
        } else if (JPushInterface.EVENT_NOTIFY_OPENED.equals(event)) {
            onNotifyMessageOpened(context, JPushEvents.notificationMessage(intent));
        }
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    /**
     * Nothing in this stub calls this or onTagOperatorResult, unlike the JPush SDK, which calls
     * them with the result of an alias or tag operation.
     */
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }
}
