/*
 * Hosts a playback timeline for one device and downloads clips from it. Clips come from cloud
 * storage when mode is 1003 and from the device's SD card otherwise. startTimeLine builds the
 * timeline view, registers this object as the SDK's MP4 listener and wires the view's download
 * callbacks. Single-time and range requests start one SDK task each, while an event list is
 * fetched one item after another through downloadRecords. Progress updates one loading popup
 * through showProgress, and onRecordResult closes it and opens the result screen. index, timeSize,
 * downloadType and mITask are shared by all these callbacks.
 */
package com.brasarix.ikan2.zjviewer;

import android.app.Activity;
import android.view.ViewGroup;

import com.evlevio.smarthome.viewer.api.ITask;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.EventBean;
import com.evlevio.smarthome.viewer.bean.config.InnerIoTBean;
import com.evlevio.smarthome.viewer.bean.prop.MotionProp;
import com.evlevio.smarthome.viewer.callback.IDownloadProgressCallback;
import com.evlevio.smarthome.viewer.callback.IRecordMP4Listener;
import com.evlevio.smarthome.viewer.constant.AIIoTTypeEnum;
import com.evlevio.smarthome.viewer.ui.timeline.HMTimeLineView;
import com.brasarix.ikan2.zjviewer.ui.activity.CloudServiceActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.DLoadVideoActivity;
import com.brasarix.ikan2.zjviewer.utils.DateUtil;
import com.brasarix.ikan2.zjviewer.utils.JsonSerializer;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.util.List;

import timber.log.Timber;

public class BackSeeVideo implements IRecordMP4Listener {
    private static final String TAG = "BackSeeVideo";
    private HMTimeLineView hmTimeLineView;
    private Activity activity;
    /**
     * Compared with 1003 to choose cloud over SD card storage, and also passed on to the timeline
     * view.
     */
    private final int mode;
    private LoadingPopupView loadingPopupView;
    /**
     * Set by each download callback; onRecordResult reads it to decide whether every finished file
     * opens the result screen or only the last one.
     */
    private String downloadType;
    /**
     * One-based position within a list download, and 0 when no list is running; the popup also
     * shows it.
     */
    private int index = 0;
    /**
     * Number of files in the current download: 1 for a single time or a range, the list size
     * otherwise. It is the denominator in the popup title.
     */
    private int timeSize;
    /**
     * Holds only the latest SDK task, which the one-hour popup timeout and destroy cancel.
     */
    private ITask mITask;//回放录像

    public BackSeeVideo(int mode) {
        this.mode = mode;
    }

    /**
     * Does nothing until startTimeLine has created the view.
     */
    public void setShowNavigationBar(boolean show) {
        if (this.hmTimeLineView != null) {
            this.hmTimeLineView.showNavigationBar(show);
        }
    }

    /**
     * Must run before any download, because it sets the activity that showProgress and
     * onRecordResult use.
     */
    public void startTimeLine(Activity activity, String deviceId, String date, ViewGroup layoutTimeLine) {
        this.activity = activity;
        String sdPath = String.valueOf(activity.getExternalFilesDir("/Care/Care/app_cache/download/sd/temp"));
        String cloudPath = String.valueOf(activity.getExternalFilesDir("/Care/Care/app_cache/download/cloud/temp"));
        // Registered before any download starts, so onRecordResult receives every finished file;
        // destroy unregisters it.
        ZJViewerSdk.getInstance().registerRecordMP4Listener(this);
        hmTimeLineView = new HMTimeLineView(activity, deviceId);
        hmTimeLineView.showFaceImage(true);//展示人脸照片
        // Filters are configured before the view is attached and the timeline is started.
        enableFilterEvent(hmTimeLineView, deviceId);
        layoutTimeLine.addView(hmTimeLineView);
        hmTimeLineView.setDownloadVideoCallback(new HMTimeLineView.DownloadVideoCallback() {
            @Override
            public void onPurchaseCloud(String deviceid) {
                CloudServiceActivity.start(activity, deviceid);
            }

            @Override
            public void onDownloadByTime(String timeStart) {
                Timber.tag(TAG).e("onDownloadByTime");
                downloadType = "onDownloadByTime";
                timeSize = 1;
                Timber.e(timeStart);
                // A single time point becomes a 30-second clip: the start is converted to a
                // timestamp, 30000 ms are added, and the sum is converted back to a date string.
                String timeEnd = DateUtil.stampToDate(DateUtil.dateToStamp(timeStart) + 30000);
                // 1003: cloud playback mode
                boolean isCloud = mode == 1003;
                if (isCloud) {
                    //设备云存储下载录像
                    mITask = ZJViewerSdk.getInstance().newRecordInstance(deviceId).downloadCloudRecord(timeStart, timeEnd, cloudPath, new IDownloadProgressCallback() {
                        @Override
                        public void onDownloadProgress(int progress, int total) {
                            Timber.tag(TAG).e("onDownloadProgress:%s,, %s", progress, total);
                            // Passes 1 as the displayed position and leaves index unchanged, so
                            // onRecordResult sees index 0 and opens the result screen for this one
                            // file.
                            showProgress(progress, total, 1);
                        }

                        @Override
                        public void onError(int code) {
                            Timber.tag(TAG).e("onError:%s,", code);
                        }
                    });
                } else {
                    //设备sd卡下载录像
                    mITask = ZJViewerSdk.getInstance().newRecordInstance(deviceId).downloadLocalRecord(timeStart, timeEnd, sdPath, new IDownloadProgressCallback() {
                        @Override
                        public void onError(int code) {
                            Timber.tag(TAG).e("onError:%s,", code);
                        }

                        @Override
                        public void onDownloadProgress(int progress, int total) {
                            Timber.tag(TAG).e("onDownloadByTime onDownloadProgress:%s,, %s", progress, total);
                            showProgress(progress, total, 1);
                        }
                    });
                }
            }

            @Override
            public void onDownloadByTime(List<EventBean> timeStartList) {
                Timber.tag(TAG).e("onDownloadByTime2：%s", timeStartList);

                // This shares its downloadType with the single-time path; onRecordResult tells the
                // two apart only by index.
                downloadType = "onDownloadByTime";
                timeSize = timeStartList.size();
                boolean isCloud = mode == 1003;
                // The chain relies on index being 0 at this point, as left by a finished list, an
                // error or the popup timeout.
                downloadRecords(isCloud, timeStartList, deviceId, isCloud ? cloudPath : sdPath);
            }


            @Override
            public void onDownloadByRange(String timeStart, String timeEnd) {
                boolean isCloud = mode == 1003;
                // For range downloads, onRecordResult opens the result screen without looking at
                // index.
                downloadType = "onDownloadByRange";
                timeSize = 1;
                if (isCloud) {
                    //设备云存储下载录像
                    mITask = ZJViewerSdk.getInstance().newRecordInstance(deviceId).downloadCloudRecord(timeStart, timeEnd, cloudPath, new IDownloadProgressCallback() {
                        @Override
                        public void onError(int code) {
                            Timber.tag(TAG).e("onDownloadByRange onError:%s,", code);
                        }

                        @Override
                        public void onDownloadProgress(int progress, int total) {
                            Timber.tag(TAG).e("onDownloadByRange:%s,, %s,,,,,,,,,%s", progress, total, cloudPath);
                            showProgress(progress, total, 1);
                        }
                    });
                } else {
                    //设备sd卡下载录像
                    mITask = ZJViewerSdk.getInstance().newRecordInstance(deviceId).downloadLocalRecord(timeStart, timeEnd, sdPath, new IDownloadProgressCallback() {
                        @Override
                        public void onError(int code) {
                            Timber.tag(TAG).e("onDownloadByRange onError:%s,", code);
                        }

                        @Override
                        public void onDownloadProgress(int progress, int total) {
                            Timber.tag(TAG).e("onDownloadByRange onDownloadProgress:%s,, %s,,,,,,,,,%s", progress, total, cloudPath);
                            showProgress(progress, total, 1);
                        }
                    });
                }
            }
        });
        // The timeline starts only after the view is attached and its callbacks are set.
        startTimeLine(hmTimeLineView, deviceId, date, mode);
    }

    /**
     * Downloads the list one event at a time. index is 1-based and is raised before use, so index
     * 1 fetches element 0; once past the end it returns. The next item starts only when progress
     * reaches total. An onError therefore stops the chain and resets index for the next download.
     */
    private void downloadRecords(boolean isCloud, List<EventBean> timeStartList, String deviceId, String downloadPath) {
        index++;
        //表示下载完成了
        if (index > timeStartList.size()) {
            return;
        }
        EventBean eventBean = timeStartList.get(index - 1);
        if (isCloud) {
            mITask = ZJViewerSdk.getInstance().newRecordInstance(deviceId).downloadCloudRecord(eventBean.getCreateTime(), eventBean.getEndTime(), downloadPath, new IDownloadProgressCallback() {
                @Override
                public void onDownloadProgress(int progress, int total) {
                    Timber.tag(TAG).e("onDownloadProgress:%s,, %s", progress, total);
                    // The current index goes into the popup, so with three events it reads 2/3
                    // while the second one downloads.
                    showProgress(progress, total, index);
                    if (progress == total) {
                        //成功后再下载下一个
                        downloadRecords(true, timeStartList, deviceId, downloadPath);
                    }
                }

                @Override
                public void onError(int code) {
                    Timber.tag(TAG).e("onError:%s,", code);
                    index = 0;
                }
            });
        } else {
            //设备sd卡下载录像
            mITask = ZJViewerSdk.getInstance().newRecordInstance(deviceId).downloadLocalRecord(eventBean.getCreateTime(), eventBean.getEndTime(), downloadPath, new IDownloadProgressCallback() {
                @Override
                public void onError(int code) {
                    Timber.tag(TAG).e("onError:%s,", code);
                    index = 0;
                }

                @Override
                public void onDownloadProgress(int progress, int total) {
                    Timber.tag(TAG).e("onDownloadProgress:%s,, %s", progress, total);
                    showProgress(progress, total, index);
                    if (progress == total) {
                        //成功后再下载下一个
                        downloadRecords(false, timeStartList, deviceId, downloadPath);
                    }
                }
            });
        }
    }


    @Override
    public void onRecordResult(int status, String recordPath) {
        // Range downloads open the result screen for every file. A list's next item starts when
        // the previous one reaches 100%, before its file is announced, so the last file arrives
        // with index past timeSize; a single clip leaves index at 0. index is then reset so the
        // next list starts at element 0.
        if (!downloadType.equals("onDownloadByTime")) {
            if (loadingPopupView != null) {
                loadingPopupView.dismiss();
            }
            DLoadVideoActivity.start(activity, status, recordPath);
        } else {
            // Example with timeSize 3: the results for files 1 and 2 arrive with index 2 and 3 and
            // are ignored, and the last one arrives with index 4 and opens the screen.
            if (index == 0 || index > timeSize) {
                Timber.tag(TAG).e("filePath:%s", recordPath);
                if (loadingPopupView != null) {
                    loadingPopupView.dismiss();
                }
                DLoadVideoActivity.start(activity, status, recordPath);
                index = 0;
            }
        }
    }

    /**
     * Shows the percentage truncated to a whole number: progress 37 of total 200 gives 0.185 and
     * displays 18%. The popup is created only when none exists or the previous one was dismissed;
     * otherwise only its title changes.
     */
    private void showProgress(int progress, int total, int index) {
        // Because of the cast this is floating-point division, so a total of 0 does not throw.
        double pr = (double) progress / total;
        int pro = (int) (pr * 100);
        String strProgress = String.format("%d%%", pro);
        if (loadingPopupView == null || loadingPopupView.isDismiss()) {
            loadingPopupView = new XPopup.Builder(activity)
                    .asLoading("正在下载" + index + "/" + timeSize + "：" + strProgress);
            loadingPopupView.show();
            // After an hour the popup closes and this action cancels the latest task. this.index
            // refers to the field, because the parameter shadows it.
            loadingPopupView.delayDismissWith(60 * 60 * 1000, () -> {//一小时后取消下载
                if (mITask != null) {
                    mITask.cancelRequest();//主动取消请求下载
                    this.index = 0;
                }
            });
        } else {
            loadingPopupView.setTitle("正在下载" + index + "/" + timeSize + "：" + strProgress);
        }
    }

    /**
     * Passes on the given mode, which callers may set apart from the field.
     */
    public void startTimeLine(HMTimeLineView hmTimeLineView, String deviceId, String date, int mode) {
        hmTimeLineView.startTimeLine(deviceId, date, mode);
    }

    /**
     * Uses only the first MOTION IoT entry. The second flag is whether its deserialized MotionProp
     * has a human setting, and the third is whether the device's AI supports faces. With no MOTION
     * entry, no filter is enabled.
     */
    private void enableFilterEvent(HMTimeLineView hmTimeLineView, String deviceId) {
        List<InnerIoTBean> iotList = ZJViewerSdk.getInstance().newIoTInstance(deviceId).getInnerIoTInfo()
                .getIoTList();
        for (InnerIoTBean innerIoTBean : iotList) {
            if (innerIoTBean.getIoTType() == AIIoTTypeEnum.MOTION) {
                hmTimeLineView.enableFilterEvent(true,
                        JsonSerializer.deSerialize(innerIoTBean.getProp(), MotionProp.class).getHuman() != null,
                        ZJViewerSdk
                                .getInstance()
                                .newAIInstance(deviceId)
                                .getAIInfo()
                                .isSupportAIFace());
                break;
            }
        }
    }

    /**
     * Can be called before startTimeLine, since both fields are null-checked, but it cancels only
     * the task held in mITask. After unregistering, onRecordResult no longer reaches this object.
     */
    public void destroy() {
        if (hmTimeLineView != null) {
            hmTimeLineView.stopStream();
        }
        if (mITask != null) {
            mITask.cancelRequest();
        }
        ZJViewerSdk.getInstance().unregisterRecordMP4Listener(this);
    }
}
