// Stand-in for JPush's receiver base class (cn.jpush.android.service, not served here): the app's
// receiver overrides onReceive and reads the broadcasts JPushInterface sends.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
