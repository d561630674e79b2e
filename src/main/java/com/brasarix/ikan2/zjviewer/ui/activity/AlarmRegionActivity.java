/*
 * Edits one device's intrusion fence over a live snapshot. initData loads the stored fences from
 * the SDK policy instance and fetches an image through Glide, then waits for the first layout of
 * the GestureView overlay. Stored points are fractions of the view size, scaled into pixels for
 * drawing and divided back on save. onRightClick chooses add, replace or delete; each success
 * shows a toast, returns result code 1 with the boolean extra "isFenceEmpty" and finishes, while a
 * failure shows the error code and keeps the screen open.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.FenceBean;
import com.evlevio.smarthome.viewer.bean.config.FenceInfoBean;
import com.evlevio.smarthome.viewer.bean.config.FencePointBean;
import com.evlevio.smarthome.viewer.callback.ILiveImageCallback;
import com.evlevio.smarthome.viewer.callback.IModifyfenceResult;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.FenceDetectAbilityEnum;
import com.evlevio.smarthome.viewer.constant.PictureTypeEnum;
import com.hjq.toast.ToastUtils;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.widget.GestureView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlarmRegionActivity extends AppActivity {
    private String deviceId;
    private FenceBean fenceInfo;
    private List<FenceInfoBean> fenceInfoBeanList;
    private List<FencePointBean> fencePointBeanList;
    private GestureView gestureView;
    private ImageView ivDelete;
    private ImageView ivImg;
    private ArrayList<PointF> pointFS;
    private int viewHeight;
    private int viewWidth;

    /**
     * The request code is also sent as the "flag" extra; callers get result code 1, not RESULT_OK.
     */
    public static void start(Activity activity, String deviceId, int requestCode) {
        Intent intent = new Intent(activity, AlarmRegionActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("flag", requestCode);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    protected int getLayoutId() {
        return R.layout.activity_alarm_region;
    }

    protected void initView() {
        this.ivDelete = findViewById(R.id.iv_delete);
        FrameLayout frameLayout = findViewById(R.id.frameLayout);
        // Added as the last child of frameLayout, so it draws above children declared in the
        // layout.
        this.gestureView = new GestureView(this);
        frameLayout.addView(this.gestureView);
        this.ivImg = findViewById(R.id.iv_image);
        setOnClickListener(this.ivDelete);
    }

    protected void initData() {
        this.deviceId = getIntent().getStringExtra("deviceId");
        // Read synchronously; the same FenceBean is read again after add and update to fill
        // "isFenceEmpty".
        this.fenceInfo = ZJViewerSdk.getInstance().newPolicyInstance(this.deviceId).getFenceInfo(this.deviceId);
        this.pointFS = new ArrayList<>();
        // The snapshot arrives asynchronously; errors are ignored, leaving the image view as the
        // layout set it.
        ZJViewerSdk.getInstance().newImageInstance(this.deviceId).getLiveStreamImage(PictureTypeEnum.NORMAL, new ILiveImageCallback() {
            public void onSuccess(byte[] imageBytes) {
                Glide.with(AlarmRegionActivity.this.getContext()).load(imageBytes).placeholder(R.drawable.video_default_bg).error(R.drawable.video_default_bg).into(AlarmRegionActivity.this.ivImg);
            }

            public void onError(int errorCode) {
            }
        });
        this.fenceInfoBeanList = this.fenceInfo.getFenceList();
        // onRightClick rebuilds this list before every write, so it always saves the latest
        // drawing.
        this.fencePointBeanList = getFencePointList();
        // Fence points are stored relative to the view size, so wait for layout before scaling them
        this.gestureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Example: a stored point (0.25, 0.5) on an 800 by 600 view becomes pixel (200,
                // 300).
                AlarmRegionActivity.this.viewWidth = AlarmRegionActivity.this.gestureView.getWidth();
                AlarmRegionActivity.this.viewHeight = AlarmRegionActivity.this.gestureView.getHeight();
                Iterator<FenceInfoBean> iterator = AlarmRegionActivity.this.fenceInfoBeanList.iterator();
                while (iterator.hasNext()) {
                    // Points from every stored fence are merged into one list for the GestureView.
                    for (FencePointBean point : iterator.next().getPointList()) {
                        AlarmRegionActivity.this.pointFS.add(new PointF(point.getPointX() * AlarmRegionActivity.this.viewWidth, point.getPointY() * AlarmRegionActivity.this.viewHeight));
                    }
                }
                AlarmRegionActivity.this.gestureView.setPointList(AlarmRegionActivity.this.pointFS);
                // Removing the listener makes the scaling run once; later layout passes would
                // otherwise append the same points to pointFS again.
                AlarmRegionActivity.this.gestureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public void onClick(View view) {
        if (view == this.ivDelete) {
            // Only the drawing is cleared; nothing is written until onRightClick, where an empty
            // drawing with a stored fence deletes it.
            this.gestureView.clear();
            ToastUtils.show("删除成功");
        }
    }

    /**
     * Save decision: no stored fence adds the drawn region; a stored fence with nothing drawn
     * deletes all fences; otherwise the first fence is replaced. A region is written only when
     * it is valid.
     */
    public void onRightClick(View view) {
        boolean valid = this.gestureView.isRegionValid();
        if (this.fenceInfoBeanList.isEmpty()) {
            if (valid) {
                this.fencePointBeanList = getFencePointList();
                addRegion(this.deviceId, this.fencePointBeanList);
                return;
            }
            ToastUtils.show("所选区域无效，请重新选择");
        } else if (this.gestureView.getPointList().isEmpty()) {
            clearRegion(this.deviceId, this.fenceInfoBeanList);
        } else if (valid) {
            // Only the first stored fence's region id is changed; any later fences keep their old
            // points.
            int regionId = this.fenceInfoBeanList.get(0).getRegionId();
            this.fencePointBeanList = getFencePointList();
            updateRegion(this.deviceId, regionId, this.fencePointBeanList);
        } else {
            ToastUtils.show("所选区域无效，请重新选择");
        }
    }

    private void updateRegion(String deviceId, int regionId, List<FencePointBean> list) {
        ZJViewerSdk.getInstance().newPolicyInstance(deviceId).changeFenceCoordinate(deviceId, regionId, FenceDetectAbilityEnum.INTO_AND_OUT_POLICE, list, new IResultCallback() {
            public void onSuccess() {
                ToastUtils.show("保存成功");
                // isFenceEmpty reflects whatever the FenceBean from initData holds now, not a
                // fresh SDK query.
                AlarmRegionActivity.this.fenceInfoBeanList = AlarmRegionActivity.this.fenceInfo.getFenceList();
                Intent intent = new Intent();
                intent.putExtra("isFenceEmpty", AlarmRegionActivity.this.fenceInfoBeanList.isEmpty());
                AlarmRegionActivity.this.setResult(1, intent);
                AlarmRegionActivity.this.finish();
            }

            public void onError(int errorCode) {
                ToastUtils.show("保存失败：" + errorCode);
            }
        });
    }

    private void addRegion(String deviceId, List<FencePointBean> list) {
        ZJViewerSdk.getInstance().newPolicyInstance(deviceId).addFenceCoordinate(deviceId, list, FenceDetectAbilityEnum.INTO_AND_OUT_POLICE, new IModifyfenceResult() {
            public void onSuccess(int regionId) {
                ToastUtils.show("保存成功");
                AlarmRegionActivity.this.fenceInfoBeanList = AlarmRegionActivity.this.fenceInfo.getFenceList();
                Intent intent = new Intent();
                intent.putExtra("isFenceEmpty", AlarmRegionActivity.this.fenceInfoBeanList.isEmpty());
                AlarmRegionActivity.this.setResult(1, intent);
                AlarmRegionActivity.this.finish();
            }

            public void onError(int errorCode) {
                ToastUtils.show("保存失败：" + errorCode);
            }
        });
    }

    private void clearRegion(String deviceId, List<FenceInfoBean> list) {
        ZJViewerSdk.getInstance().newPolicyInstance(deviceId).delFenceCoordinate(deviceId, list, new IResultCallback() {
            public void onSuccess() {
                ToastUtils.show("保存成功");
                Intent intent = new Intent();
                // Deletion reports an empty fence without re-reading the list.
                intent.putExtra("isFenceEmpty", true);
                AlarmRegionActivity.this.setResult(1, intent);
                AlarmRegionActivity.this.finish();
            }

            public void onError(int errorCode) {
                ToastUtils.show("保存失败：" + errorCode);
            }
        });
    }

    private List<FencePointBean> getFencePointList() {
        ArrayList<PointF> pointList = this.gestureView.getPointList();
        List<FencePointBean> list = new ArrayList<>();
        for (PointF point : pointList) {
            // Example: pixel (200, 300) on an 800 by 600 view gives (0.25, 0.5); before the first
            // layout the size is 0 and float division yields Infinity or NaN instead of throwing.
            list.add(new FencePointBean(point.x / this.viewWidth, point.y / this.viewHeight));
        }
        return list;
    }
}
