// Stand-in for the JPush SDK's JPushMessageService (cn.jpush.android.service): a service whose callbacks the SDK
// calls; here they are called from the intent the service is started with (see JPushInterface's EXTRA_/EVENT_ names).
package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String event = JPushEvents.event(intent);
        if (JPushInterface.EVENT_MESSAGE.equals(event)) {
            onMessage(this, JPushEvents.customMessage(intent));
        } else if (JPushInterface.EVENT_NOTIFY_OPENED.equals(event)) {
            onNotifyMessageOpened(this, JPushEvents.notificationMessage(intent));
        }
        return START_NOT_STICKY;
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }
}
