/*
 * A centered consent popup that shows a fixed text containing two tappable regions, one opening
 * the user agreement and one the privacy policy, plus yes and no controls. Both controls dismiss
 * the popup and then call the matching listener method. The listener may be null.
 */
package com.brasarix.ikan2.zjviewer.ui.popup;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.brasarix.ikan2.R;
import com.lxj.xpopup.core.CenterPopupView;

public class PrivacyPolicyPopup extends CenterPopupView {

    private OnBtnClickListener listener;
    private AppCompatTextView tvText;
    private AppCompatButton btnYes;
    private AppCompatTextView tvNo;

    public PrivacyPolicyPopup(Context context, OnBtnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.privacy_policy_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvText = findViewById(R.id.tv_text);
        btnYes = findViewById(R.id.btn_yes);
        tvNo = findViewById(R.id.tv_no);
        // dismiss is called before the callback, so the listener runs while the popup is already
        // closing.
        btnYes.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onYesClick();
            }
        });
        tvNo.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onNoClick();
            }
        });
        String text = "欢迎使用e守卫，感谢您对e守卫一直以来的支持和信任。\n为了更好地保护您的权益以及履行监管的要求，请您在使用前务必阅读《用户协议》与《隐私政策》并充分理解各条款，包括但不限于：\n1、我们会根据您的具体功能需要，收集必要的用户信息（包括手机号、设备信息、位置信息等）或取得必要的授权（文件读取权限、文件写入权限等）。\n2、您拒绝或撤回授权同意，将导致您无法使用相应的特定功能，但不影响您使用e守卫的其他功能。\n3、未经您的同意，我们不会从第三方获取，共享或对外提供您的信息。您可以通过“用户协议”与“隐私政策”了解详细信息。\n\n点击”同意“，即表示同意上述内容及《用户协议》与《隐私政策》。";
        SpannableString spannableString = new SpannableString(text);
        // The span ranges are fixed character offsets into the text above, with the start
        // inclusive and the end exclusive. Any edit to the text before or inside the linked titles
        // means these numbers must be recomputed.
        spannableString.setSpan(new AgreementClickableSpan(getContext()), 58, 64, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new PolicyClickableSpan(getContext()), 65, 71, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvText.setText(spannableString);
        // LinkMovementMethod is what routes taps to the spans' onClick; without it the spans would
        // only change how the text looks.
        tvText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface OnBtnClickListener {
        void onYesClick();

        void onNoClick();
    }

}
