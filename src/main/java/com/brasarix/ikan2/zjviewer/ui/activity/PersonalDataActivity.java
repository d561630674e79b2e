/*
 * Shows the signed-in owner's nickname and email, and routes taps to the nickname editor, privacy
 * policy, user agreement or account deletion. Data comes from the SDK's owner vCard on every
 * resume, with the email falling back to the account record when blank. The vCard cached in that
 * refresh is what gets serialised to JSON for the nickname editor. Deletion first asks for
 * confirmation in a MessageDialog, then calls the SDK and, on success, moves to the login screen.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.UserBean;
import com.evlevio.smarthome.viewer.bean.config.UserVCardBean;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.google.gson.Gson;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.widget.layout.SettingBar;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.aop.SingleClick;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.manager.ActivityManager;
import com.brasarix.ikan2.ui.dialog.MessageDialog;
import com.ruffian.library.widget.RTextView;

/**
 *    desc   : 个人资料
 */
public final class PersonalDataActivity extends AppActivity {

    /**
     * The result callback ignores both resultCode and data, and calls onResult with null whenever
     * a listener was given.
     */
    public static void start(BaseActivity activity, OnResultListener listener) {
        activity.startActivityForResult(new Intent(activity, PersonalDataActivity.class), (resultCode, data) -> {
            if (listener == null) {
                return;
            }
            listener.onResult(null);
        });
    }

    private SettingBar sbPersonDataNickname;
    private SettingBar sbPersonDataEmail;
    private RTextView tvDeleteAccount;

    /**
     * Replaced on every resume. It is null when the SDK has no vCard, and then a tap on the
     * nickname bar does nothing.
     */
    private UserVCardBean vCardBean;

    @Override
    protected int getLayoutId() {
        return R.layout.personal_data_activity;
    }

    @Override
    protected void initView() {
        sbPersonDataNickname = findViewById(R.id.sb_person_data_nickname);
        sbPersonDataEmail = findViewById(R.id.sb_person_data_email);
        tvDeleteAccount = findViewById(R.id.tv_delete_account);
        // The policy and agreement bars are only wired for clicks by id, so they are not kept as
        // fields.
        setOnClickListener(R.id.sb_person_data_nickname, R.id.tv_delete_account, R.id.sb_setting_policy, R.id.sb_setting_agreement);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs in onResume rather than initData so that a nickname saved in
        // PersonalNicknameActivity shows as soon as this screen returns to the front.
        UserVCardBean vCardBean = ZJViewerSdk.getInstance().getUserInstance().getOwnerVCardInfo();
        this.vCardBean = vCardBean;
        if (vCardBean != null) {
            sbPersonDataNickname.setRightText(vCardBean.getNickName());
            sbPersonDataEmail.setRightText(vCardBean.getEmail());
        }

        // When the vCard has no email, or there is no vCard and the bar is still blank, the email
        // is taken from the owner's account info instead.
        if (StringUtils.isEmpty(sbPersonDataEmail.getRightText().toString())) {
            UserBean accountInfo = ZJViewerSdk.getInstance().getUserInstance().getOwnerAccountInfo();
            if (accountInfo != null) {
                sbPersonDataEmail.setRightText(accountInfo.getEmail());
            }
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sb_person_data_nickname) {
            if (vCardBean != null) {
                // The editor receives a JSON copy. Its changes go to the SDK and come back here
                // only through the next onResume refresh.
                PersonalNicknameActivity.start(this, new Gson().toJson(vCardBean));
            }
        } else if (view.getId() == com.brasarix.ikan2.R.id.tv_delete_account) {
            new MessageDialog.Builder(this.getActivity())
                    // 标题可以不用填写
                    .setTitle("温馨提示")
                    // 内容必须要填写
                    .setMessage("删除后该账号\n将无法再使用，确定要删除吗？")
                    // 确定按钮文本
                    .setConfirm(getString(com.brasarix.ikan2.R.string.common_confirm))
                    // 设置 null 表示不显示取消按钮
                    .setCancel(getString(com.brasarix.ikan2.R.string.common_cancel))
                    .setListener(new MessageDialog.OnListener() {

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            ZJViewerSdk.getInstance()
                                    .getUserInstance().deleteAccount(new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    // The login screen is opened with empty arguments before
                                    // ActivityManager finishes the other activities.
                                    LoginActivity.start(PersonalDataActivity.this.getContext(), "", "");
                                    ActivityManager.getInstance().finishAllActivities(LoginActivity.class);
                                }

                                @Override
                                public void onError(int errorCode) {
                                    // On failure the screen stays open and shows the SDK error
                                    // code in a toast.
                                    toast("删除失败，错误码=" + errorCode);
                                }
                            });
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                        }
                    })
                    .show();
        } else if (view.getId() == R.id.sb_setting_policy) {
            PrivacyPolicyActivity.start(this.getContext());
        } else if (view.getId() == R.id.sb_setting_agreement) {
            UserAgreementActivity.start(this.getContext());
        }
    }

    /**
     * start only ever calls onResult with null, so the vcard argument is always null there.
     */
    public interface OnResultListener {

        /**
         * 结果回调
         */
        void onResult(String vcard);
    }
}
