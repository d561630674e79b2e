/*
 * Displays the cloud_package_activity layout, with no views bound and no data loaded.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;

public class CloudPackageActivity extends AppActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.cloud_package_activity;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
