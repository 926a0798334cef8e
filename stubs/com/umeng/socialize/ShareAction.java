// Stand-in for Umeng share's ShareAction (com.umeng.socialize, not served here). There is no share
// service on this machine: share() logs what would have been shared and reports it to the listener
// (if any) as not shared, through onError on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        Log.i("ShareAction", "not shared (no share service): " + platform
                + (web == null ? "" : " " + web.getUrl() + " \"" + web.getTitle() + "\"")
                + " from " + activity.getClass().getSimpleName());
        final UMShareListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    l.onError(platform, new UnsupportedOperationException("no share service")));
        }
    }
}
