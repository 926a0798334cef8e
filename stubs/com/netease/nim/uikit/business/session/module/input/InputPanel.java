// Stand-in for the IM SDK (NIM UIKit, with this app's onAudioPermissionGranted), in memory, no server: the chat's
// input bar, built in code: a voice/keyboard switch, the text field (or, in voice mode, a hold-to-talk button that
// records with MediaRecorder and sends the file as a voice message), the send button, and a row of the actions.
package com.netease.nim.uikit.business.session.module.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.File;
import java.util.List;

public class InputPanel {
    private static final String TAG = "InputPanel";
    private final MessageFragment fragment;
    private final Context context;
    private final LinearLayout view;
    private final EditText editText;
    private final Button audioSwitch;
    private final Button recordButton;
    private final Button sendButton;
    private boolean audioMode;
    private MediaRecorder recorder;
    private File recordFile;

    public InputPanel(MessageFragment fragment, Context context, List<BaseAction> actions) {
        this.fragment = fragment;
        this.context = context;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setPadding(dp(4), dp(4), dp(4), dp(4));
        audioSwitch = new Button(context);
        audioSwitch.setText("语音");
        audioSwitch.setOnClickListener(v -> onAudioSwitch());
        bar.addView(audioSwitch);
        editText = new EditText(context);
        editText.setHint("输入消息");
        editText.setMaxLines(4);
        bar.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        recordButton = new Button(context);
        recordButton.setText("按住说话");
        recordButton.setVisibility(View.GONE);
        recordButton.setOnTouchListener(this::onRecordTouch);
        bar.addView(recordButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(v -> sendText());
        bar.addView(sendButton);
        view.addView(bar);

        LinearLayout actionRow = new LinearLayout(context);
        for (BaseAction a : actions) {
            Button b = new Button(context);
            b.setText(a.getTitle(context));
            b.setContentDescription(a.getTitle(context));
            if (a.getIconResId() != 0) {
                b.setCompoundDrawablesWithIntrinsicBounds(0, a.getIconResId(), 0, 0);
            }
            b.setOnClickListener(v -> a.onClick(true));
            actionRow.addView(b);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(actionRow);
        view.addView(scroll);
    }

    public View getView() {
        return view;
    }

    public EditText getEditText() {
        return editText;
    }

    /** Switches to voice input (the app calls this once its permission check passed). */
    public void onAudioPermissionGranted() {
        setAudioMode(true);
    }

    private void onAudioSwitch() {
        Object request = fragment.getPermissionRequest();
        if (audioMode) {
            setAudioMode(false);
        } else if (request != null) {
            NimUIKitImpl.call(request, "audioClick", this);
        } else {
            onAudioPermissionGranted();
        }
    }

    private void setAudioMode(boolean on) {
        audioMode = on;
        audioSwitch.setText(on ? "键盘" : "语音");
        editText.setVisibility(on ? View.GONE : View.VISIBLE);
        sendButton.setVisibility(on ? View.GONE : View.VISIBLE);
        recordButton.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    private void sendText() {
        String text = editText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        fragment.sendMessage(MessageBuilder.createTextMessage(fragment.getSessionId(), fragment.getSessionType(), text));
        editText.setText("");
    }

    @SuppressLint("ClickableViewAccessibility")
    private boolean onRecordTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            startRecording();
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            stopRecording(true);
        } else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
            stopRecording(false);
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    private void startRecording() {
        recordFile = new File(context.getCacheDir(), "voice_" + System.currentTimeMillis() + ".aac");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFile.getPath());
            recorder.prepare();
            recorder.start();
            recordButton.setText("松开发送");
        } catch (Exception ex) {
            Log.w(TAG, "cannot record", ex);
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecording(boolean send) {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException ex) {
            send = false;
        }
        recorder.release();
        recorder = null;
        recordButton.setText("按住说话");
        if (send && recordFile.length() > 0) {
            fragment.sendMessage(MessageBuilder.createFileMessage(fragment.getSessionId(), fragment.getSessionType(), MsgTypeEnum.audio, recordFile.getPath()));
        } else {
            recordFile.delete();
        }
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
