/*
 * Shares a device with another account. The confirm button reads the trimmed account text, the SDK
 * resolves it by email to a user id, and that user is invited into the group that holds the
 * device. The click handler reads mDevice, which initData fills from the intent extra. A
 * successful invite closes the screen, and each failure shows a toast with the SDK error code.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;

import com.blankj.utilcode.util.StringUtils;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.IGetUserIdCallback;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.bean.Device;

public class ShareByAccountActivity extends AppActivity {

    /**
     * Intent extra key for the serialized Device; start writes it and initData reads it back with
     * the same key.
     */
    private static final String DEVICE = "device";

    public static void start(Context context, Device device) {
        Intent intent = new Intent(context, ShareByAccountActivity.class);
        intent.putExtra(DEVICE, device);
        // Starting an activity from a non-Activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the launch.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private EditText etAccount;
    private AppCompatButton btnConfirm;
    private Device mDevice;

    @Override
    protected int getLayoutId() {
        return R.layout.share_by_account_activity;
    }

    @Override
    protected void initView() {
        etAccount = findViewById(R.id.et_account);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(v -> {
            String account = etAccount.getText().toString().trim();
            // Empty or whitespace-only input stops here with a prompt, so a blank account never
            // reaches the SDK lookup.
            if (StringUtils.isEmpty(account)) {
                toast("请输入账号");
                return;
            }
            // The account text is passed as the email argument, and the device id is taken from
            // the device loaded in initData.
            accountSharedDevice("86", account, mDevice.getDeviceId());
        });
    }

    @Override
    protected void initData() {
        mDevice = getSerializable(DEVICE);
    }

    /**
     * 用户通过邮箱查询对方userId，再邀请对方为家庭成员
     */
    public void accountSharedDevice(String countryCode, String email, String deviceID) {
        ZJViewerSdk.getInstance().getUserInstance().getUserIdByEmail(
                email, new IGetUserIdCallback() {
                    @Override
                    public void onError(int errorCode) {
                        toast("获取userId失败，errorCode=" + errorCode);
                    }

                    @Override
                    public void onSuccess(String userID) {
                        // Comparing with the signed-in user's id blocks sharing a device with
                        // oneself. The group lookup and the invite run only for a different user.
                        if (userID.equals(ZJViewerSdk.getInstance().getUserInstance().getUserId())) {
                            toast("不能分享设备给自己");
                            return;
                        }

                        // The group id comes from the SDK's own device instance for this id, not
                        // from the Device bean held by this screen.
                        String groupId = ZJViewerSdk.getInstance().newDeviceInstance(deviceID).getDeviceInfo().getGroupId();
                        inviteUserByUserId(groupId, userID);
                    }
                });
    }

    /**
     * 用户A通过sdk邀请用户B为家庭成员
     */
    public void inviteUserByUserId(String groupId, String userid) {
        // Success shows a toast and finishes this screen, which returns the user to whatever
        // opened it. Failure leaves the screen open so the account can be edited and sent again.
        ZJViewerSdk.getInstance().newGroupInstance(groupId).inviteUserByUserId(userid, "3", new IResultCallback() {
            @Override
            public void onError(int errorCode) {
                toast("邀请失败，erroCode=" + errorCode);
            }

            @Override
            public void onSuccess() {
                toast("邀请成功");
                finish();
            }
        });
    }


}
