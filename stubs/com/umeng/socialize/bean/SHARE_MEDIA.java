// Stand-in for Umeng share's platform enum (com.umeng.socialize, not served here): the platforms the
// app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ
}
