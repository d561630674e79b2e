/* Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves: a plain player view that
 * shows the JPEG pictures of a clip file (the camera stand-in's MJPEG) in turn, with its title, file and playing
 * state; no seeking, no sound. Reads no attributes. */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The clip's picture behind a top bar (back, title, full screen), the clip's file in the middle and a
 * play / pause control showing the state: 未开始, 播放中, 已暂停, 播放完成, 已释放 or 播放失败 (no picture
 * in the file). Plays ten pictures a second.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    private static final long FRAME_MILLIS = 100;
    private final ImageView picture;
    private final TextView backButton;
    private final TextView titleTextView;
    private final TextView fullscreenButton;
    private final TextView tvSource;
    private final TextView tvState;
    private String url;
    private String state = "未开始";
    private VideoAllCallBack callBack;
    private byte[] clip = new byte[0];
    /** Start and end offsets in clip of each JPEG picture. */
    private final List<int[]> frames = new ArrayList<>();
    private int frameIndex;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextFrame = this::showNextFrame;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        picture = new ImageView(context);
        addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout top = new LinearLayout(context);
        backButton = text("返回");
        titleTextView = text("");
        fullscreenButton = text("全屏");
        top.addView(backButton);
        top.addView(titleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        top.addView(fullscreenButton);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout middle = new LinearLayout(context);
        middle.setOrientation(LinearLayout.VERTICAL);
        middle.setGravity(Gravity.CENTER);
        tvSource = text("");
        tvState = text(state);
        tvState.setOnClickListener(v -> {
            if ("播放中".equals(state)) {
                onVideoPause();
            } else if ("已暂停".equals(state)) {
                onVideoResume();
            } else {
                startPlayLogic();
            }
        });
        middle.addView(tvSource);
        middle.addView(tvState);
        addView(middle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Takes the clip to play; {@code cacheWithPlay} has no meaning here. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        titleTextView.setText(title);
        tvSource.setText(url == null ? "" : new File(url).getName());
        setState("未开始");
        return true;
    }

    /** Plays the file from its first picture; a file that holds no picture ends in 播放失败. */
    public void startPlayLogic() {
        handler.removeCallbacks(nextFrame);
        readFrames();
        frameIndex = 0;
        if (!showFrame()) {
            setState("播放失败");
            return;
        }
        GSYVideoManager.register(this);
        setState("播放中");
        handler.postDelayed(nextFrame, FRAME_MILLIS);
    }

    public void onVideoPause() {
        if ("播放中".equals(state)) {
            handler.removeCallbacks(nextFrame);
            setState("已暂停");
        }
    }

    public void onVideoResume() {
        if ("已暂停".equals(state)) {
            setState("播放中");
            handler.postDelayed(nextFrame, FRAME_MILLIS);
        }
    }

    public void release() {
        handler.removeCallbacks(nextFrame);
        setState("已释放");
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    public TextView getBackButton() {
        return backButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getFullscreenButton() {
        return fullscreenButton;
    }

    private void setState(String state) {
        this.state = state;
        tvState.setText(state);
    }

    /** Shows the next picture, or ends in 播放完成 after the last one. */
    private void showNextFrame() {
        if (frameIndex + 1 >= frames.size()) {
            setState("播放完成");
            return;
        }
        frameIndex++;
        showFrame();
        handler.postDelayed(nextFrame, FRAME_MILLIS);
    }

    /** Decodes the current picture into the view; false when it is no picture. */
    private boolean showFrame() {
        if (frameIndex >= frames.size()) {
            return false;
        }
        int[] at = frames.get(frameIndex);
        Bitmap bitmap = BitmapFactory.decodeByteArray(clip, at[0], at[1] - at[0]);
        if (bitmap != null) {
            picture.setImageBitmap(bitmap);
        }
        return bitmap != null;
    }

    /** Reads the file and notes each JPEG picture in it (FFD8 starts one, FFD9 ends it). */
    private void readFrames() {
        frames.clear();
        try {
            clip = Files.readAllBytes(new File(url).toPath());
        } catch (IOException | RuntimeException e) {
            clip = new byte[0];
        }
        int start = -1;
        for (int i = 0; i + 1 < clip.length; i++) {
            if (start < 0 && (clip[i] & 0xff) == 0xFF && (clip[i + 1] & 0xff) == 0xD8) {
                start = i;
            } else if (start >= 0 && (clip[i] & 0xff) == 0xFF && (clip[i + 1] & 0xff) == 0xD9) {
                frames.add(new int[]{start, i + 2});
                start = -1;
                i++;
            }
        }
    }

    private TextView text(String text) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }
}
