/*
 * Shows how a cloud plan payment ended, with a success or failure icon and text, the order number,
 * and the price with a yuan sign. The price arrives in hundredths and is shown with two decimals.
 * start finishes the calling activity, so the pay page does not stay behind the result. Confirm
 * opens OrderActivity and closes this page.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;

public class CloudPayResultActivity extends AppActivity {

    private Button btnConfirm;
    private ImageView ivResult;
    private TextView tvResult;
    private TextView tvOrderNo;
    private TextView tvPrice;
    private boolean result;
    private String orderNo;
    private String price;

    /**
     * payResult is boxed into a Boolean extra, and initData reads it back with getSerializable.
     */
    public static void start(Context context, Boolean payResult, String orderNo, String price) {
        Intent intent = new Intent(context, CloudPayResultActivity.class);
        intent.putExtra("payResult", payResult);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("price", price);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Finishing the caller takes the pay page off the back stack; a context that is not an
        // Activity is left alone.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cloud_pay_result_activity;
    }

    @Override
    protected void initView() {
        btnConfirm = findViewById(R.id.btn_confirm);

        setOnClickListener(btnConfirm);

        ivResult = findViewById(R.id.iv_pay_result);
        tvResult = findViewById(R.id.tv_pay_result);
        tvOrderNo = findViewById(R.id.tv_order_no);
        tvPrice = findViewById(R.id.tv_price);
    }

    @Override
    protected void initData() {
        // The Boolean extra is unboxed here.
        result = (Boolean) getSerializable("payResult");
        orderNo = (String) getSerializable("orderNo");
        price = (String) getSerializable("price");

        if (result) {
            ivResult.setImageResource(R.drawable.ic_pay_success);
            tvResult.setText(getString(R.string.pay_successful));
        } else {
            ivResult.setImageResource(R.drawable.ic_pay_failue);
            tvResult.setText(getString(R.string.pay_fail));
        }
        tvOrderNo.setText(orderNo);
        tvPrice.setText("￥" + getPrice(price));
    }

    /**
     * Treats the text as hundredths: 1990 becomes 19.90 and 5 becomes 0.05. Text that is not a
     * number makes Float.parseFloat throw.
     */
    private String getPrice(String price) {
        float parseFloat = Float.parseFloat(price);
        parseFloat = parseFloat / 100f;
        return String.format("%.2f", parseFloat);
    }

    @Override
    public void onClick(View view) {
        // Hands over to OrderActivity and removes this page so back does not return to it.
        if (view == btnConfirm) {
            OrderActivity.start(this);
            finish();
        }
    }
}
