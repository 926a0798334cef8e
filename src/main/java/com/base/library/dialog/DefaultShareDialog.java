/*
 * Shows the share layout as a dialog in the dialogBase style, with no title bar, that closes when
 * the user touches outside it.
 */
package com.base.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.base.library.R;

public class DefaultShareDialog extends Dialog {

    public DefaultShareDialog(Activity context) {
        super(context, R.style.dialogBase);
        View defaultView = LayoutInflater.from(context).inflate(R.layout.dialog_share_default, null);

        // The no-title request has to come before setContentView, which is why it is placed here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(defaultView);

    }
}
