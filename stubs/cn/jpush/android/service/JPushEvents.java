// Part of the JPush SDK stand-in (cn.jpush.android.service): reads a delivered intent into the callbacks of
// JPushMessageReceiver and JPushMessageService.
package cn.jpush.android.service;

import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

final class JPushEvents {
    private JPushEvents() {
    }

    static CustomMessage customMessage(Intent intent) {
        CustomMessage m = new CustomMessage();
        m.messageId = intent.getStringExtra(JPushInterface.EXTRA_MSG_ID);
        m.message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        m.extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        return m;
    }

    static NotificationMessage notificationMessage(Intent intent) {
        NotificationMessage m = new NotificationMessage();
        m.msgId = intent.getStringExtra(JPushInterface.EXTRA_MSG_ID);
        m.notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        return m;
    }

    static String event(Intent intent) {
        return intent == null ? null : intent.getStringExtra(JPushInterface.EXTRA_EVENT);
    }
}
