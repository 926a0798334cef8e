// Stand-in for the IM SDK (NIM base SDK), in memory, no server: the entry point; services are in-memory singletons
// working on ImCloud.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static Context context;

    private NIMClient() {
    }

    /** loginInfo (may be null): the account saved from an earlier login, logged in again at once. */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        NIMClient.context = context == null ? null : context.getApplicationContext();
        if (loginInfo != null) {
            ImCloud.login(loginInfo);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static StatusCode getStatus() {
        return ImCloud.status();
    }

    public static synchronized <T> T getService(Class<T> clazz) {
        Object s = services.get(clazz);
        if (s == null) {
            try {
                Constructor<T> c = clazz.getDeclaredConstructor();
                c.setAccessible(true);
                s = c.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no such IM service: " + clazz.getName(), e);
            }
            services.put(clazz, s);
        }
        return clazz.cast(s);
    }
}
