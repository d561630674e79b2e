package com.evlevio.smarthome.viewer.api.preset;

import android.content.Context;
import android.graphics.Bitmap;

import com.evlevio.smarthome.viewer.bean.config.PresetBean;
import com.evlevio.smarthome.viewer.callback.IImageLocalCallback;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.NetWorkTypeEnum;

import java.io.IOException;
import java.util.List;

/**
 * Preset operations for PTZ devices, each keyed by a device id string.
 */
public interface PresetManager {

    /**
     * Takes a NetWorkTypeEnum value. This interface has no getter for it.
     */
    void setConnectMode(NetWorkTypeEnum mode);

    /***************************** ptz预置位 *****************************/

    /**
     * 是否支持预置位
     *
     * @param deviceId 设备id
     * @return true 表示支持
     */
    boolean isSupportPreset(String deviceId);

    /**
     * 是否支持监控预置位
     *
     * @param deviceId 设备id
     * @return true 支持
     */
    boolean isSupportWatchPresetPos(String deviceId);

    /**
     * 是否支持智能巡航
     *
     * @param deviceId 设备id
     * @return true 支持
     */
    boolean isSupportIntelligentCruise(String deviceId);

    /**
     * 获取当前设备的预置位列表
     *
     * @param deviceId 设备Id
     * @return 预置位列表
     */
    List<PresetBean> getPresetList(final String deviceId);

    /**
     * 删除指定通道的云台监控预置位置
     *
     * @param context  上下文背景
     * @param deviceId 设备id
     * @param channelId    监控通道
     * @param callback 结果回调
     */
    void deleteWatchedPtz(Context context, String deviceId, int channelId, IResultCallback callback);

    /**
     * 设置指定通道的预览预置位置
     *
     * @param context  上下文背景
     * @param deviceId 设备id
     * @param channel  监控通道
     * @param index    需要设置的预置位编号
     * @param callback 结果回调
     */
    void setWatchedPtz(Context context, String deviceId, int channel, int index, IResultCallback callback);

    /**************************************************************************************************************
     * 预置位点操作接口
     **************************************************************************************************************/

    /**
     * 增加预置位置
     *
     * @param deviceId   设备id
     * @param channel    设备监控通道
     * @param presetName 预置位名字
     * @param bitmap     预置位截图
     * @param callback   结果回调
     * @throws IOException IOException
     */
    void addOnePreset(String deviceId, int channel, String presetName, Bitmap bitmap, IAddPresetCallback callback) throws IOException;

    /**
     * 增加预置位置
     *
     * @param deviceId   设备id
     * @param channel    设备监控通道
     * @param presetName 预置位名字
     * @param bitmap     预置位截图
     * @param callback   结果回调
     * @throws IOException IOException
     */
    void addOnePreset(String deviceId, int channel, String presetName, Bitmap bitmap, double resize, boolean flip, int rotateDegree, IAddPresetCallback callback) throws IOException;

    /**
     * 调用或设置预置点
     *
     * @param deviceId 设备id
     * @param index    预置点编号
     * @param callback 结果回调
     */
    void ctrlPtzToPresetPoint(String deviceId, int index, IResultCallback callback);

    /**
     * 删除预置点
     *
     * @param deviceId    设备id
     * @param deleteIndex 要删除的预置点编号
     * @param callback    结果回调
     */
    void deletePreset(String deviceId, int deleteIndex, boolean needDeleteFile, IResultCallback callback);

    /**
     * 更新预置位名字或者显示图片地址
     *
     * @param deviceId 设备id
     * @param index    预置点编号
     * @param name     预置点名
     * @param showUrl  资源显示图Url地址
     * @param callback 结果回调
     */
    void updataPreset(String deviceId, int index, String name, String showUrl, IResultCallback callback);

    /**
     * 更新预置位名字
     *
     * @param deviceId 设备id
     * @param index    预置点编号
     * @param name     预置点名
     * @param callback 结果回调
     */
    void setPresetName(String deviceId, int index, String name, IResultCallback callback);

    /**
     * 下载预置点显示图
     *
     * @param deviceId 设备id
     * @param url      服务器地址
     * @param callback 结果回调
     */
    void downloadPresetImage(String deviceId, String url, IImageLocalCallback callback);

    /**
     * Outcome of addOnePreset. Exactly one of these methods is expected per call.
     */
    interface IAddPresetCallback {
        void onSuccess(PresetBean presetBean);

        /**
         * error is an int code, not an exception.
         */
        void onError(int error);
    }
}
