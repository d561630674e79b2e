/*
 * Edits the owner's nickname. The vCard arrives as JSON in the "data" extra and is parsed in
 * initData, which pre-fills the text field. This depends on initView having already found
 * etNickname. On save, the trimmed nickname is written into the vCard, handed to the SDK, and the
 * screen closes.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.UserVCardBean;
import com.google.gson.Gson;
import com.hjq.widget.view.ClearEditText;
import com.hjq.widget.view.SubmitButton;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.manager.InputTextManager;

/**
 *    desc   : 修改昵称
 */
public class PersonalNicknameActivity extends AppActivity {

    /**
     * personalInfo is expected to be a UserVCardBean in JSON. NEW_TASK is added because starting
     * an activity from a non-Activity context requires it.
     */
    public static void start(Context context, String personalInfo) {
        Intent intent = new Intent(context, PersonalNicknameActivity.class);
        intent.putExtra("data", personalInfo);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private ClearEditText etNickname;
    private SubmitButton btnSave;

    private UserVCardBean vCardBean;

    @Override
    protected int getLayoutId() {
        return R.layout.personal_nickname_activity;
    }

    @Override
    protected void initView() {
        etNickname = findViewById(R.id.et_nickname);
        btnSave = findViewById(R.id.btn_save);

        // InputTextManager links the save button to the nickname field as its watched input.
        InputTextManager.with(this)
                .addView(etNickname)
                .setMain(btnSave)
                .build();

        setOnClickListener(btnSave);
    }

    @Override
    protected void initData() {
        String data = getString("data");
        if (!StringUtils.isEmpty(data)) {
            vCardBean = new Gson().fromJson(data, UserVCardBean.class);
            etNickname.setText(vCardBean.getNickName());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == btnSave) {
            btnSave.showProgress();

            // Without incoming data, a fresh vCard is created, so only its nickname is set and all
            // other fields keep their defaults.
            if (vCardBean == null) {
                vCardBean = new UserVCardBean();
            }

            // Surrounding spaces are dropped, so "  Tom " is saved as "Tom" and an input of only
            // spaces becomes "".
            String nickname = etNickname.getText().toString().trim();
            vCardBean.setNickName(nickname);
            // No callback is passed here: the button shows success and the activity finishes as
            // soon as this call returns.
            ZJViewerSdk.getInstance().getUserInstance().setOwnerVCardInfo(vCardBean);

            btnSave.showSucceed();

            finish();
        }
    }
}
