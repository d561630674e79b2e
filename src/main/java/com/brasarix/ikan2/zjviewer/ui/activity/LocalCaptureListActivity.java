/*
 * Lists the image files found in JvtData/images under the app's external files directory in a
 * LocalCaptureListAdapter. Rows have a one-pixel divider, and an empty layout shows when no files
 * are found. Each file becomes a LocalCaptureBean holding its path, its name without extension and
 * its size. The list is sorted by that name, last name first, before it is added.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearItemDecoration;
import com.blankj.utilcode.util.FileUtils;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.bean.LocalCaptureBean;
import com.brasarix.ikan2.zjviewer.ui.adapter.LocalCaptureListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the pictures captured from live view (<external files>/JvtData/images), newest name first.
 */
public class LocalCaptureListActivity extends AppActivity {

    private RecyclerView recyclerView;
    private LocalCaptureListAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, LocalCaptureListActivity.class);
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
        setTitle("本地截图");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Draws a divider one pixel thick in the black5 color between rows.
        recyclerView.addItemDecoration(new RecyclerViewLinearItemDecoration.Builder(this).color(getResources().getColor(R.color.black5)).thickness(1).create());
        adapter = new LocalCaptureListAdapter();
        recyclerView.setAdapter(adapter);
        // Shown instead of rows when initData adds nothing.
        adapter.setEmptyView(R.layout.local_list_empty);
    }

    @Override
    protected void initData() {
        List<File> files = FileUtils.listFilesInDir(getExternalFilesDir(null) + "/JvtData/images");
        List<LocalCaptureBean> list = new ArrayList<>();
        // Builds one bean per file that FileUtils lists in the directory.
        for (File file : files) {
            LocalCaptureBean bean = new LocalCaptureBean();
            bean.path = file.getPath();
            bean.fileName = FileUtils.getFileNameNoExtension(file);
            bean.size = FileUtils.getSize(file);
            list.add(bean);
        }
        // Names compare as strings in reverse order, so "b9" comes before "b10" because '9' is
        // greater than '1'. Names built from fixed-width timestamps therefore list the latest
        // first.
        Collections.sort(list, (o1, o2) -> o2.fileName.compareTo(o1.fileName));
        // addData appends to the adapter's rows, which are still empty when this runs.
        adapter.addData(list);
    }
}
