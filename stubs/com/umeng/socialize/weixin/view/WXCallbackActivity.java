// Stand-in for Umeng share's WeChat callback activity (com.umeng.socialize.weixin.view, not served
// here): a plain Activity; with no WeChat to answer, it has nothing to handle and closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
