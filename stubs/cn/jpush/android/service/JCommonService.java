// Stand-in for the JPush SDK's JCommonService (cn.jpush.android.service): the SDK's long-lived service, which
// the app subclasses only to declare it; here it does nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
