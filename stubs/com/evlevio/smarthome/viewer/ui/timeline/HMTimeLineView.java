/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: the
 * playback timeline view (ui.timeline.HMTimeLineView). A plain list of the day's recordings from the
 * stand-in cloud and cameras, played through the SDK's stream API. */
package com.evlevio.smarthome.viewer.ui.timeline;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlevio.smarthome.viewer.api.IZJViewerStream;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.EventBean;
import com.evlevio.smarthome.viewer.callback.IEventListCallback;
import com.evlevio.smarthome.viewer.cloud.Camera;
import com.evlevio.smarthome.viewer.cloud.ZJCloud;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The timeline of one camera for one day: a day bar (previous / next day), the player, the
 * download and purchase actions, and one row per recording (tap to play, "下载" to download it).
 * Mode 1002 shows the TF card's recordings, 1003 the cloud's. The stand-in's events carry no kind
 * and no face pictures, so the event filters and face pictures are kept but change nothing.
 */
public class HMTimeLineView extends LinearLayout {
    private static final int MODE_CLOUD = 1003;
    private static final String DAY = "yyyy-MM-dd";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /** What the user picks on the timeline; the app downloads it or opens the purchase page. */
    public interface DownloadVideoCallback {
        void onPurchaseCloud(String deviceId);

        /** Download a fixed-length clip from this moment. */
        void onDownloadByTime(String timeStart);

        /** Download these events one after another. */
        void onDownloadByTime(List<EventBean> events);

        void onDownloadByRange(String timeStart, String timeEnd);
    }

    private final Activity activity;
    private String deviceId;
    private String day;
    private int mode;
    private boolean showFaceImage;
    private boolean filterEnabled;
    private boolean filterHuman;
    private boolean filterFace;
    private DownloadVideoCallback downloadVideoCallback;

    private final TextView tvDay;
    private final ImageView ivPlayer;
    private final TextView tvPlayState;
    private final TextView tvDownloadNow;
    private final TextView tvDownloadEvents;
    private final TextView tvPurchase;
    private final LinearLayout llRecords;

    private int streamId = -1;
    private long playStart;
    private long playTime;
    private List<EventBean> dayEvents = new ArrayList<>();
    private final byte[] frame = new byte[1 << 20];
    private final int[] frameInfo = new int[4];
    private final Runnable framePump = this::pumpFrame;

    public HMTimeLineView(Activity activity, String deviceId) {
        super(activity);
        this.activity = activity;
        this.deviceId = deviceId;
        setOrientation(VERTICAL);

        LinearLayout dayBar = new LinearLayout(activity);
        dayBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView tvPrev = text("前一天", Color.rgb(0x1E, 0x88, 0xE5));
        tvDay = text("", Color.DKGRAY);
        tvDay.setGravity(Gravity.CENTER);
        TextView tvNext = text("后一天", Color.rgb(0x1E, 0x88, 0xE5));
        tvPrev.setOnClickListener(v -> changeDay(-1));
        tvNext.setOnClickListener(v -> changeDay(1));
        dayBar.addView(tvPrev);
        dayBar.addView(tvDay, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        dayBar.addView(tvNext);
        addView(dayBar);

        ivPlayer = new ImageView(activity);
        ivPlayer.setBackgroundColor(Color.BLACK);
        ivPlayer.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(ivPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, dp(200)));
        tvPlayState = text("点击录像开始播放", Color.DKGRAY);
        addView(tvPlayState);

        LinearLayout actions = new LinearLayout(activity);
        tvDownloadNow = text("下载此刻", Color.rgb(0x1E, 0x88, 0xE5));
        tvDownloadEvents = text("下载事件", Color.rgb(0x1E, 0x88, 0xE5));
        tvPurchase = text("购买云存储", Color.rgb(0xE5, 0x39, 0x35));
        tvDownloadNow.setOnClickListener(v -> {
            if (downloadVideoCallback != null && streamId >= 0) {
                downloadVideoCallback.onDownloadByTime(format(TIME, playTime));
            }
        });
        tvDownloadEvents.setOnClickListener(v -> {
            if (downloadVideoCallback != null && !dayEvents.isEmpty()) {
                downloadVideoCallback.onDownloadByTime(new ArrayList<>(dayEvents));
            }
        });
        tvPurchase.setOnClickListener(v -> {
            if (downloadVideoCallback != null) {
                downloadVideoCallback.onPurchaseCloud(this.deviceId);
            }
        });
        actions.addView(tvDownloadNow);
        actions.addView(tvDownloadEvents);
        actions.addView(tvPurchase);
        addView(actions);

        ScrollView scrollView = new ScrollView(activity);
        llRecords = new LinearLayout(activity);
        llRecords.setOrientation(VERTICAL);
        scrollView.addView(llRecords);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void showFaceImage(boolean show) {
        showFaceImage = show;
    }

    public void enableFilterEvent(boolean enable, boolean human, boolean face) {
        filterEnabled = enable;
        filterHuman = human;
        filterFace = face;
    }

    public void setDownloadVideoCallback(DownloadVideoCallback callback) {
        downloadVideoCallback = callback;
    }

    /** Shows or hides the system navigation bar (shown in landscape). */
    public void showNavigationBar(boolean show) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(show ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Lists the recordings of a day ("yyyy-MM-dd"; "" or null for today). A moment
     * ("yyyy-MM-dd HH:mm:ss") lists its day and starts playing there.
     */
    public void startTimeLine(String deviceId, String date, int mode) {
        this.deviceId = deviceId;
        this.mode = mode;
        tvPurchase.setVisibility(mode == MODE_CLOUD ? VISIBLE : GONE);
        long moment = parse(TIME, date);
        day = date == null || date.length() < 10 ? format(DAY, System.currentTimeMillis()) : date.substring(0, 10);
        load();
        if (moment >= 0) {
            play(moment);
        }
    }

    /** Stops the recording being played. */
    public void stopStream() {
        removeCallbacks(framePump);
        if (streamId >= 0) {
            ZJViewerSdk.getInstance().getStreamInstance().closeStream(streamId);
            streamId = -1;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopStream();
    }

    private void changeDay(int days) {
        long dayStart = parse(DAY, day);
        day = format(DAY, dayStart + days * 86_400_000L + 3_600_000L * 12);
        stopStream();
        tvPlayState.setText("点击录像开始播放");
        load();
    }

    /** Fills the rows with the day's recordings and looks up the day's events inside them. */
    private void load() {
        tvDay.setText(day);
        llRecords.removeAllViews();
        dayEvents = new ArrayList<>();
        tvDownloadEvents.setText("下载事件");
        long dayStart = parse(DAY, day);
        List<Camera.Timed> records = new ArrayList<>();
        int error = ZJCloud.get().recordings(deviceId, mode == MODE_CLOUD, dayStart, parse(DAY, format(DAY, dayStart + 36 * 3_600_000L)), records);
        if (error != 0) {
            llRecords.addView(text("录像加载失败：" + error, Color.DKGRAY));
            return;
        }
        if (records.isEmpty()) {
            llRecords.addView(text(mode == MODE_CLOUD ? "当天没有云录像" : "当天没有录像", Color.DKGRAY));
            return;
        }
        for (Camera.Timed record : records) {
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView tvSpan = text(format("HH:mm:ss", record.startMs) + " - " + format("HH:mm:ss", record.endMs), Color.BLACK);
            tvSpan.setOnClickListener(v -> play(record.startMs));
            TextView tvDownload = text("下载", Color.rgb(0x1E, 0x88, 0xE5));
            tvDownload.setOnClickListener(v -> {
                if (downloadVideoCallback != null) {
                    downloadVideoCallback.onDownloadByRange(format(TIME, record.startMs), format(TIME, record.endMs));
                }
            });
            row.addView(tvSpan, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            row.addView(tvDownload);
            llRecords.addView(row);
        }
        String loadedDay = day;
        ZJViewerSdk.getInstance().newMessageInstance(deviceId).getCloudEventList(day, new IEventListCallback() {
            @Override
            public void onSuccess(boolean isCache, List<EventBean> events) {
                if (!loadedDay.equals(day)) {
                    return;
                }
                for (EventBean event : events) {
                    long start = parse(TIME, event.getCreateTime());
                    long end = parse(TIME, event.getEndTime());
                    for (Camera.Timed record : records) {
                        if (record.startMs < end && record.endMs > start) {
                            dayEvents.add(event);
                            break;
                        }
                    }
                }
                tvDownloadEvents.setText("下载事件(" + dayEvents.size() + ")");
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }

    /** Opens the day's record (TF card) or cloud stream at a moment and shows its frames. */
    private void play(long moment) {
        stopStream();
        IZJViewerStream stream = ZJViewerSdk.getInstance().getStreamInstance();
        String start = format(TIME, moment);
        streamId = mode == MODE_CLOUD ? stream.openCloudStream(deviceId, 0, start) : stream.openRecordStream(deviceId, 0, start);
        if (streamId < 0) {
            tvPlayState.setText("播放失败");
            return;
        }
        playStart = moment;
        playTime = moment;
        tvPlayState.setText("播放中 " + start);
        pumpFrame();
    }

    private void pumpFrame() {
        if (streamId < 0) {
            return;
        }
        if (ZJViewerSdk.getInstance().getStreamInstance().getVideoFrame(0, streamId, frame, frameInfo) == ErrorEnum.SUCCESS.intValue() && frameInfo[1] > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(frame, 0, frameInfo[1]);
            if (bitmap != null) {
                ivPlayer.setImageBitmap(bitmap);
            }
            playTime = playStart + frameInfo[0];
            tvPlayState.setText("播放中 " + format(TIME, playTime));
        }
        postDelayed(framePump, 100);
    }

    private TextView text(String text, int color) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(15);
        tv.setPadding(dp(12), dp(10), dp(12), dp(10));
        return tv;
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    private static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
    }

    /** -1 when text does not fit the pattern. */
    private static long parse(String pattern, String text) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return text == null ? -1 : format.parse(text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
