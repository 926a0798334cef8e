// Stand-in for the IM SDK (NIM UIKit), in memory, no server: an image (shown; "[图片]" when unreadable), video or
// voice message (a label); a tap opens the image or video in another app, or plays the voice recording.
package com.netease.nim.uikit.business.session.viewholder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.InputStream;

public class MsgViewHolderFile extends MsgViewHolderBase {
    private ImageView imageView;
    private TextView label;

    public MsgViewHolderFile(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return 0;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        LinearLayout l = new LinearLayout(context);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setPadding(dp(6), dp(6), dp(6), dp(6));
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxWidth(dp(160));
        imageView.setMaxHeight(dp(160));
        l.addView(imageView);
        label = text(16, TEXT_DARK);
        l.addView(label);
        l.setOnClickListener(v -> open());
        return l;
    }

    @Override
    protected void inflateContentView() {
    }

    @Override
    protected void bindContentView() {
        MsgTypeEnum t = message.getMsgType();
        boolean image = t == MsgTypeEnum.image;
        imageView.setVisibility(image ? View.VISIBLE : View.GONE);
        label.setVisibility(image ? View.GONE : View.VISIBLE);
        label.setText(t == MsgTypeEnum.audio ? "[语音] ▶" : t == MsgTypeEnum.video ? "[视频] ▶" : "[图片]");
        Bitmap b = image ? decode(uri()) : null;
        imageView.setImageBitmap(b);
        if (image && b == null) {
            imageView.setVisibility(View.GONE);
            label.setVisibility(View.VISIBLE);
        }
    }

    /** The image scaled down to about 320 px, or null when it cannot be read. */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            o.inJustDecodeBounds = false;
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= 320) {
                o.inSampleSize *= 2;
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, o);
            }
        } catch (Exception e) {
            Log.w("MsgViewHolderFile", "cannot show " + uri, e);
            return null;
        }
    }

    private Uri uri() {
        if (!(message.getAttachment() instanceof FileAttachment)) {
            return null;
        }
        String path = ((FileAttachment) message.getAttachment()).getPath();
        return path == null ? null : path.startsWith("/") ? Uri.fromFile(new java.io.File(path)) : Uri.parse(path);
    }

    private void open() {
        Uri uri = uri();
        if (uri == null) {
            return;
        }
        if (message.getMsgType() == MsgTypeEnum.audio) {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(context, uri);
                player.setOnCompletionListener(MediaPlayer::release);
                player.prepare();
                player.start();
            } catch (Exception e) {
                player.release();
                Log.w("MsgViewHolderFile", "cannot play " + uri, e);
            }
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(uri, message.getMsgType() == MsgTypeEnum.image ? "image/*" : "video/*");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.w("MsgViewHolderFile", "no app shows " + uri);
        }
    }
}
