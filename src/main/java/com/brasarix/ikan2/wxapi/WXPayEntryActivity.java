/*
 * Receives WeChat payment results and shows them to the user. onCreate gets the API object from
 * AppApplication and hands it the launching intent, with this activity as the event handler.
 * onNewIntent does the same for later intents, so a reused instance also gets its result. onResp
 * reads the response as a PayResp. For type 5 it shows a toast chosen by error code and then
 * finishes.
 */
package com.brasarix.ikan2.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.hjq.base.BaseActivity;
import com.brasarix.ikan2.app.AppApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import timber.log.Timber;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity111";

    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag(TAG).e("onCreate");

        iwxapi = AppApplication.getWXapi(this, "");
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in line with the newest delivery, because a reused instance
        // would otherwise still return the first intent.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        PayResp resp = (PayResp) baseResp;
        String extData = resp.extData;
        Timber.tag("onResp").e(resp.errStr);
        // 5: WeChat pay response
        if (baseResp.getType() == 5) {
            // Codes other than 0, -1 and -2 show no toast, but the activity still finishes below.
            switch (baseResp.errCode) {
                case 0:
                    paySuccess(extData);
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(this, "支付错误", Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(this, "用户取消了订单", Toast.LENGTH_SHORT).show();
                    break;
            }
            finish();
        }
    }

    private void paySuccess(String extData) {

    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
