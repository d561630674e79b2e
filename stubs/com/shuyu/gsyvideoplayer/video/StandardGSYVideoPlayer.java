/* Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves: a plain player view that
 * decodes nothing; it shows the clip's title, file and playing state. Reads no attributes. */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.io.File;

/**
 * Top bar (back, title, full screen), the clip's file in the middle and a play / pause control
 * showing the state: 未开始, 播放中, 已暂停, 已释放 or 播放失败 (file missing).
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    private final TextView backButton;
    private final TextView titleTextView;
    private final TextView fullscreenButton;
    private final TextView tvSource;
    private final TextView tvState;
    private String url;
    private String state = "未开始";
    private VideoAllCallBack callBack;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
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

    /** Starts playing; a local file that is missing ends in 播放失败. */
    public void startPlayLogic() {
        if (url == null || (!url.contains("://") && !new File(url).isFile())) {
            setState("播放失败");
            return;
        }
        GSYVideoManager.register(this);
        setState("播放中");
    }

    public void onVideoPause() {
        if ("播放中".equals(state)) {
            setState("已暂停");
        }
    }

    public void onVideoResume() {
        if ("已暂停".equals(state)) {
            setState("播放中");
        }
    }

    public void release() {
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
