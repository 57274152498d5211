// Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api): no push server is reached. init() gives the
// device a registration id (random, kept in its own preferences, so it stays the same across runs) and tells the
// app's JPush receiver about it, as the SDK does once registered.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class JPushInterface {
    /** Broadcast the app's JPushMessageReceiver listens for (see the manifest). */
    public static final String ACTION_RECEIVER_MESSAGE = "cn.jpush.android.intent.RECEIVER_MESSAGE";
    /** Intent the app's JPushMessageService is started with. */
    public static final String ACTION_SERVICE_MESSAGE = "cn.jpush.android.intent.SERVICE_MESSAGE";
    /** Extra naming the callback: one of the EVENT_ values. */
    public static final String EXTRA_EVENT = "cn.jpush.android.EVENT";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EVENT_MESSAGE = "message";
    public static final String EVENT_REGISTER = "register";
    public static final String EVENT_NOTIFY_ARRIVED = "notify_arrived";
    public static final String EVENT_NOTIFY_OPENED = "notify_opened";

    private static final String PREFS = "jpush_standin";
    private static final String KEY_ID = "registration_id";

    private JPushInterface() {
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String id = getRegistrationID(app);
        Intent intent = new Intent(ACTION_RECEIVER_MESSAGE)
                .setPackage(app.getPackageName())
                .addCategory(app.getPackageName())
                .putExtra(EXTRA_EVENT, EVENT_REGISTER)
                .putExtra(EXTRA_REGISTRATION_ID, id);
        app.sendBroadcast(intent);
    }

    /** The device's registration id; made on first use and kept. */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
