/*
 * Lists the cloud videos already saved under the app's external files directory. initData scans
 * one fixed download folder and turns each file into a LocalRecordBean holding its path, its
 * trimmed name and its size. It sorts the beans by that name in descending order and hands them to
 * a LocalRecordListAdapter. With no files, the adapter keeps its empty view.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearItemDecoration;
import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.bean.LocalRecordBean;
import com.brasarix.ikan2.zjviewer.ui.adapter.LocalRecordListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class CloudRecordListActivity extends AppActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, CloudRecordListActivity.class);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // Android throws at startActivity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    private RecyclerView recyclerView;
    private LocalRecordListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.local_record_list_activity;
    }

    @Override
    protected void initView() {
        setTitle("已下载云视频");

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(
                new RecyclerViewLinearItemDecoration.Builder(CloudRecordListActivity.this)
                        .color(getResources().getColor(R.color.black5))
                        .thickness(1)
                        .create());
        adapter = new LocalRecordListAdapter();
        recyclerView.setAdapter(adapter);

        // The adapter shows this while it holds no items. That is the case when the folder yields
        // no files, because addData is then never called.
        adapter.setEmptyView(R.layout.local_list_empty);
    }

    @Override
    protected void initData() {
        File externalFilesDir = getExternalFilesDir("/Care/Care/app_cache/download/cloud/temp");
        // The directory is passed as its path string, and the resulting list is also logged as
        // JSON.
        List<File> fileList = FileUtils.listFilesInDir(String.valueOf(externalFilesDir));
        Timber.e(new Gson().toJson(fileList));

        List<LocalRecordBean> list = new ArrayList<>();
        if (fileList.size() > 0) {

            for (File file : fileList) {
                LocalRecordBean recordBean = new LocalRecordBean();
                recordBean.path = file.getPath();
                recordBean.fileName = FileUtils.getFileName(file.getPath());
                // Keeps only the text before the first dot, if any. For example, "a.b.mp4" becomes "a".
                if (recordBean.fileName.contains(".")) {
                    recordBean.fileName = recordBean.fileName.substring(0, recordBean.fileName.indexOf("."));
                }

                recordBean.size = FileUtils.getSize(file.getPath());
                list.add(recordBean);
            }
            // Sorts in descending string order on the trimmed name, so "b" comes before "a", and
            // files that share the text before their first dot end up next to each other.
            Collections.sort(list, (o1, o2) -> o2.fileName.compareTo(o1.fileName));
            adapter.addData(list);
        }
    }
}
