/*
 * Lets the user pick one of three fixed sensitivity levels and hands the choice back to the
 * caller. start passes the current level under the "text" key and registers a result callback
 * through BaseActivity. The listener is called only when the result is RESULT_OK and carries data.
 * Tapping a row updates currentText and the adapter's highlight. Only the title bar's right button
 * returns the pick; leaving any other way returns nothing to the listener.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hjq.base.BaseActivity;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.ui.adapter.DeviceSensitivitySettingAdapter;

import java.util.ArrayList;
import java.util.List;

public class DeviceSensitivitySettingActivity extends AppActivity {

    private static final String INTENT_KEY_TEXT = "text";

    /**
     * The caller's listener gets the string this screen put back under the same key; it is skipped
     * if the listener is null, the result is not RESULT_OK or no data came back.
     */
    public static void start(BaseActivity activity, String text, OnResultListener listener) {
        Intent intent = new Intent(activity, DeviceSensitivitySettingActivity.class);
        intent.putExtra(INTENT_KEY_TEXT, text);
        activity.startActivityForResult(intent, (resultCode, data) -> {
            if (listener != null && data != null && resultCode == RESULT_OK) {
                listener.onResult(data.getStringExtra(INTENT_KEY_TEXT));
            }
        });
    }

    public interface OnResultListener {

        void onResult(String text);
    }

    private RecyclerView recyclerView;
    private DeviceSensitivitySettingAdapter adapter;
    /**
     * Starts as the level passed in and changes on each tap; it is what the right button returns.
     */
    private String currentText;

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter = new DeviceSensitivitySettingAdapter());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    // Uses the outer field because the callback's own adapter parameter hides it.
                    currentText = DeviceSensitivitySettingActivity.this.adapter.getItem(position);
                    DeviceSensitivitySettingActivity.this.adapter.setCurrentText(currentText);
            }
        });
    }

    @Override
    protected void initData() {
        // Reads the level that start put into the intent, so the row matching it can be marked as
        // current.
        currentText = getString(INTENT_KEY_TEXT);
        // List order fixes positions: 0 is 低, 1 is 中, 2 is 高, which is how a tap position maps
        // back to a level.
        List<String> data = new ArrayList<>();
        data.add("低");
        data.add("中");
        data.add("高");
        adapter.setNewInstance(data);
        adapter.setCurrentText(currentText);
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        // Returns currentText even if the user tapped nothing, so the caller gets its own value
        // back.
        setResult(RESULT_OK, new Intent().putExtra(INTENT_KEY_TEXT, currentText));
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_sensitivity_setting_activity;
    }

}
