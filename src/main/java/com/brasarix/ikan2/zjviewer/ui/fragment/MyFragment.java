/*
 * Shows the account page inside the home activity: a name label, a cache-size row, and rows that
 * open other screens or log out. The name comes from the SDK owner vCard nickname and falls back
 * to the account email. It is reloaded when the personal-data screen returns a result. The cache
 * size is fetched asynchronously from the SDK and formatted into the clear-cache row. The
 * clear-cache popup calls back into the same fetch after a successful clear, so the row shows the
 * new size. Logout ends the SDK session and reopens login with the saved credentials.
 */
package com.brasarix.ikan2.zjviewer.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.UserBean;
import com.evlevio.smarthome.viewer.bean.config.UserVCardBean;
import com.evlevio.smarthome.viewer.callback.ICacheSizeCallback;
import com.google.gson.Gson;
import com.hjq.base.BaseDialog;
import com.hjq.widget.layout.SettingBar;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.TitleBarFragment;
import com.brasarix.ikan2.manager.SpUtils;
import com.brasarix.ikan2.ui.dialog.MessageDialog;
import com.brasarix.ikan2.zjviewer.ui.activity.AboutActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.AlbumActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.CloudActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.HomeActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.LoginActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.LookHelpActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.OrderActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.PersonalDataActivity;
import com.brasarix.ikan2.zjviewer.ui.popup.ClearCachePopup;
import com.lxj.xpopup.XPopup;

import java.text.DecimalFormat;

import timber.log.Timber;

public class MyFragment extends TitleBarFragment<HomeActivity> {

    private TextView tvName;
    private SettingBar sbSettingClear;


    public static MyFragment newInstance() {
        return new MyFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initView() {
        // Each listed row is dispatched by onClick below. The clear-cache row gets its own
        // listener because it opens a popup instead of a screen.
        setOnClickListener(R.id.sb_logout, R.id.sb_dd, R.id.sb_ycc, R.id.sb_xc, R.id.sb_setting_help, R.id.sb_setting_about, R.id.iv_setting);
        tvName = findViewById(R.id.tv_name);
        sbSettingClear = findViewById(R.id.sb_setting_clear);
        sbSettingClear.setOnClickListener(v -> {
            // getLocalCacheSize is passed as the popup's finish listener, so the size row is
            // fetched again after a successful clear.
            new XPopup.Builder(getContext()).asCustom(new ClearCachePopup(getContext(), this::getLocalCacheSize)).show();
        });
    }

    @Override
    protected void initData() {
        // This runs after initView, so tvName and sbSettingClear are already bound when these
        // calls write to them.
        refreshData();
        getLocalCacheSize();
    }

    private void refreshData() {
        UserVCardBean ownerVCardInfo = ZJViewerSdk.getInstance().getUserInstance().getOwnerVCardInfo();
        // A missing vCard and an empty nickname both fall back to the email. If the account info
        // is also null, the label keeps its current text.
        if (ownerVCardInfo == null || StringUtils.isEmpty(ownerVCardInfo.getNickName())) {
            UserBean ownerAccountInfo = ZJViewerSdk.getInstance().getUserInstance().getOwnerAccountInfo();
            if (ownerAccountInfo != null) {
                Timber.d(new Gson().toJson(ownerAccountInfo));
                tvName.setText(ownerAccountInfo.getEmail());
            }
        } else {
            Timber.tag("MyFragment").e(new Gson().toJson(ownerVCardInfo));
            tvName.setText(ownerVCardInfo.getNickName());
        }
    }

    private void getLocalCacheSize() {
        ZJViewerSdk.getInstance().getUserInstance().getLocalCacheSize(new ICacheSizeCallback() {
            @Override
            public void onGetDiskCacheSize(int size) {
                Timber.d("本地缓存大小=" + size);
                // The SDK reports the size in bytes, which getCacheSizeStr turns into a unit
                // string for the row's right-hand text.
                sbSettingClear.setRightText(getCacheSizeStr(size));
            }

            @Override
            public void onError(int errorCode) {

            }
        });
    }

    @Override
    public boolean isStatusBarEnabled() {
        // Returns the opposite of the base class's choice, which inverts the default status-bar
        // handling for this page.
        return !super.isStatusBarEnabled();
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first, then the id chain sends each row registered in initView to
        // its target.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.sb_logout) {
            // Logout only happens through onConfirm. Cancel just closes the dialog.
            new MessageDialog.Builder(getActivity())
                    .setTitle("温馨提示")
                    .setMessage("确定要退出登录吗？")
                    // 确定按钮文本
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(new MessageDialog.OnListener() {

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            logout();
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                        }
                    })
                    .show();
        } else if (id == R.id.sb_xc) {
            AlbumActivity.start(getContext());
        } else if (id == R.id.sb_setting_help) {
            LookHelpActivity.start(getContext());
        } else if (id == R.id.sb_setting_about) {
            AboutActivity.start(getContext());
        } else if (id == R.id.iv_setting) {
            // The result callback reloads the name so that edits made on the personal-data screen
            // appear on return. The result value itself is ignored.
            PersonalDataActivity.start(getAttachActivity(), result -> {
                refreshData();
            });
        } else if (id == R.id.sb_dd) {
            OrderActivity.start(getContext());
        } else if (id == R.id.sb_ycc) {
            CloudActivity.start(getContext());
        }
    }

    private void logout() {
        // The SDK session is ended before the login screen opens. The attached home activity is
        // then finished, which removes it from the back stack.
        ZJViewerSdk.getInstance().getUserInstance().logout();
        // The login form is prefilled from the values stored under the keys name and password.
        LoginActivity.start(getContext(), SpUtils.decodeString("name"), SpUtils.decodeString("password"));
        getAttachActivity().finish();
    }


    /**
     * Picks the largest unit whose threshold the size reaches, divides by the matching power of
     * 1024 and keeps two decimals. For example, 500 gives 500 B and 1536 gives 1.50 KB. The
     * largest divisor, 1024 cubed, still fits in an int.
     */
    private String getCacheSizeStr(int size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return df.format((float) size / 1024) + " KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format((float) size / (1024 * 1024)) + " MB";
        } else {
            return df.format((float) size / (1024 * 1024 * 1024)) + " GB";
        }
    }
}
