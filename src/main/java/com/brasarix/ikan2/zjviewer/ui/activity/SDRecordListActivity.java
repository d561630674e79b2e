/*
 * Lists the files found in one app-specific external download folder as rows with path, name and
 * size. initView sets up the RecyclerView with a divider and an empty-state layout. initData scans
 * the folder, builds one LocalRecordBean per file, sorts them and hands them to the adapter.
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

public class SDRecordListActivity extends AppActivity {


    private RecyclerView recyclerView;
    private LocalRecordListAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, SDRecordListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.local_record_list_activity;
    }

    @Override
    protected void initView() {
        setTitle("已下载摄像机视频");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerViewLinearItemDecoration.Builder(this).color(getResources().getColor(R.color.black5)).thickness(1).create());
        adapter = new LocalRecordListAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.local_list_empty);
    }

    @Override
    protected void initData() {

        // getExternalFilesDir resolves this subfolder under the app's own external files area, and
        // its string form is the path FileUtils scans.
        String path = String.valueOf(getContext().getExternalFilesDir("/Care/Care/app_cache/download/sd/temp"));
        List<File> files = FileUtils.listFilesInDir(path);
        Timber.e(new Gson().toJson(files));
        List<LocalRecordBean> localRecordBeans = new ArrayList<>();
        // With no files nothing is added to the adapter, so the empty layout set in initView stays
        // visible.
        if (files.size() > 0) {
            for (File file : files) {
                LocalRecordBean localRecordBean = new LocalRecordBean();
                localRecordBean.path = file.getPath();
                localRecordBean.fileName = FileUtils.getFileName(file.getPath());
                // strip the extension, if any
                int dotIndex = localRecordBean.fileName.indexOf(".");
                // Cutting at the first dot means "clip.part.mp4" becomes "clip".
                if (dotIndex >= 0) {
                    localRecordBean.fileName = localRecordBean.fileName.substring(0, dotIndex);
                }
                localRecordBean.size = FileUtils.getSize(file.getPath());
                localRecordBeans.add(localRecordBean);
            }

            // Sorts by file name descending with plain string comparison, so "rec_2" comes before
            // "rec_10" because '2' sorts after '1'.
            Collections.sort(localRecordBeans, (o1, o2) -> {
                return o2.fileName.compareTo(o1.fileName);
            });
            adapter.addData(localRecordBeans);
        }
    }


}
