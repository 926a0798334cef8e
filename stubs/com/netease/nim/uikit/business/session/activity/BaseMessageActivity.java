// Stand-in for the IM SDK (NIM UIKit, with this app's requestPermission), in memory, no server: the base of the app's
// chat screen. onCreate sets the subclass's layout, lets it set up its title bar, and puts its MessageFragment into
// the fragment's container; activity results go on to the fragment (and its input actions).
package com.netease.nim.uikit.business.session.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.permission.PermissionHandler;

public abstract class BaseMessageActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST = 0x7e;
    /** The peer account or team id (the "account" extra). */
    protected String sessionId;
    private MessageFragment messageFragment;
    private PermissionHandler permissionHandler;

    protected abstract MessageFragment fragment();

    protected abstract int getContentViewId();

    protected abstract void initToolBar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        initToolBar();
        sessionId = getIntent().getStringExtra("account");
        messageFragment = fragment();
        int container = messageFragment.getContainerId() != 0 ? messageFragment.getContainerId() : android.R.id.content;
        getSupportFragmentManager().beginTransaction().replace(container, messageFragment).commitAllowingStateLoss();
    }

    /** handler.onGranted() at once when every permission is held, else after the user grants them all. */
    public void requestPermission(String[] permissions, PermissionHandler handler) {
        boolean all = true;
        for (String p : permissions) {
            all &= ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED;
        }
        if (all) {
            handler.onGranted();
        } else {
            permissionHandler = handler;
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHandler h = permissionHandler;
        if (requestCode != PERMISSION_REQUEST || h == null) {
            return;
        }
        permissionHandler = null;
        boolean all = grantResults.length > 0;
        for (int r : grantResults) {
            all &= r == PackageManager.PERMISSION_GRANTED;
        }
        if (all) {
            h.onGranted();
        } else {
            h.onDenied();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (messageFragment != null) {
            messageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
