/*
 * A clickable text span that opens the user agreement screen when tapped. It draws its text in the
 * accent color with no underline, and PrivacyPolicyPopup places it over part of its consent text.
 */
package com.brasarix.ikan2.zjviewer.ui.popup;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.blankj.utilcode.util.ColorUtils;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.zjviewer.ui.activity.UserAgreementActivity;

public class AgreementClickableSpan extends ClickableSpan {

    private Context context;

    public AgreementClickableSpan(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        UserAgreementActivity.start(context);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base call applies the default link styling first; the color and underline set after
        // it override that styling.
        super.updateDrawState(ds);
        ds.setColor(ColorUtils.getColor(R.color.common_accent_color));
        ds.setUnderlineText(false);
    }
}
