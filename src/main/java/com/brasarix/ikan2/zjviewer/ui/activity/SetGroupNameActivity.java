/*
 * Names a device group and saves it to the local database, either as a new group built from a list
 * of device IDs or as an edit of an existing group. The start method used to launch the screen
 * decides the mode. initData fills insertBean from the ID list and the owner account, and sets
 * updateBean only when a group bean was passed. The name field strips disallowed characters as the
 * user types, and the save click writes on a background executor before opening HomeActivity.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.UserBean;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.app.AppDatabase;
import com.brasarix.ikan2.dao.DeviceGroupDao;
import com.brasarix.ikan2.manager.InputTextManager;
import com.brasarix.ikan2.zjviewer.bean.DeviceGroupBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class SetGroupNameActivity extends AppActivity {

    private static final String TAG = "SetGroupNameActivity";
    private EditText etGroupName;
    private AppCompatButton saveBtn;
    /**
     * Prepared in initData for the create path; written only when updateBean is null.
     */
    private DeviceGroupBean insertBean;
    /**
     * The group passed to the edit start method; when non-null, saving updates it instead of
     * inserting insertBean.
     */
    private DeviceGroupBean updateBean;

    /**
     * onDestroy shuts this pool down, which lets saves already submitted finish but accepts no new
     * ones.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    public static void start(Context context, ArrayList<String> deviceIdList) {
        Intent intent = new Intent(context, SetGroupNameActivity.class);
        intent.putStringArrayListExtra("deviceIdList", deviceIdList);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, DeviceGroupBean deviceGroupBean) {
        Intent intent = new Intent(context, SetGroupNameActivity.class);
        intent.putExtra("deviceGroupBean", deviceGroupBean);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_group;
    }

    @Override
    protected void initView() {

        etGroupName = findViewById(R.id.et_group_name);
        etGroupName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String text = filter(charSequence.toString());
                // Setting the filtered text fires this callback again, but the second pass finds
                // nothing to strip, so it doesn't loop; the cursor is moved to the end because
                // setText resets it.
                if (!charSequence.toString().equals(text)) {
                    etGroupName.setText(text);
                    etGroupName.setSelection(text.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        saveBtn = findViewById(R.id.btn_save);
        setOnClickListener(saveBtn);
        InputTextManager.with(this)
                .addView(etGroupName)
                .setMain(saveBtn)
                .build();


    }

    @Override
    protected void initData() {
        insertBean =new DeviceGroupBean();
        UserBean ownerAccountInfo = ZJViewerSdk.getInstance().getUserInstance().getOwnerAccountInfo();
        // Without an owner account the account field is left unset.
        if (ownerAccountInfo!=null)insertBean.account=ownerAccountInfo.getUserId();
        List<String> deviceIdList = getIntent().getStringArrayListExtra("deviceIdList");
        if (deviceIdList != null) {
            // Only the first four IDs fit the four device slots; later IDs are dropped.
            int max = Math.min(deviceIdList.size(), 4);
            for (int i = 0; i < max; i++) {
                switch (i) {
                    case 0:
                        insertBean.deviceId1= deviceIdList.get(i);
                        break;
                    case 1:
                        insertBean.deviceId2= deviceIdList.get(i);
                        break;
                    case 2:
                        insertBean.deviceId3= deviceIdList.get(i);
                        break;
                    case 3:
                        insertBean.deviceId4= deviceIdList.get(i);
                        break;
                }
            }

        }
        DeviceGroupBean deviceGroupBean=(DeviceGroupBean)getIntent().getSerializableExtra("deviceGroupBean");
        if (deviceGroupBean!=null){
            etGroupName.setText(deviceGroupBean.groupName);
            updateBean=deviceGroupBean;

        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == saveBtn) {
            // The database write runs off the main thread, and HomeActivity is started right away
            // without waiting for it.
            executor.execute(()->{
                DeviceGroupDao deviceGroupDao = AppDatabase.getInstance(this).deviceGroupDao();
                if (updateBean == null) {
                    insertBean.groupName=etGroupName.getText().toString().trim();
                    deviceGroupDao.addDevice(insertBean);
                } else {
                    updateBean.groupName = etGroupName.getText().toString().trim();
                    deviceGroupDao.update(updateBean);
                }
            });


            HomeActivity.start(getContext());
        }

    }

    /**
     * Removes every character that is neither in the CJK range U+4E00 to U+9FA5 nor a word
     * character (letter, digit, underscore), so "Home 1!" becomes "Home1".
     */
    public static String filter(String str) {
        String text=str.replaceAll("[^\\u4E00-\\u9FA5\\w]", "");
        Timber.tag(TAG).e(text);
        return text;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }
}
