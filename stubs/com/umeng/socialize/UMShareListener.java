// Stand-in for Umeng share's result listener (com.umeng.socialize, not served here). The stand-in
// ShareAction reports every share as failed.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
