/*
 * Confirmation dialog shown when the user tries to leave the paywall after prices have loaded. It
 * restates the yearly price with the same strings as the paywall and offers two choices, the
 * yearly row and the close icon. Each choice dismisses the dialog, then calls the matching
 * QuitListener method. Touches outside the dialog do not cancel it, but the back key still
 * dismisses it without calling the listener.
 */
package com.jaltetix.photo.editor.img.sticker.billing;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.jaltetix.photo.editor.collage.maker.R;

public class BillingQuitDialog extends Dialog implements View.OnClickListener {

    private QuitListener listener;

    private SkuDetails product;

    public BillingQuitDialog(Context context, QuitListener listener, SkuDetails product) {
        super(context);
        this.listener = listener;
        this.product = product;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestFeature must run before setContentView, or the platform throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own background visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_billing_quit);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        final TextView billingDesc = findViewById(R.id.tv_billing_desc);
        final TextView yearDesc = findViewById(R.id.tv_year_desc);
        View llYearly = findViewById(R.id.ll_yearly);
        llYearly.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);

        // With no product, both description texts are formatted with an empty price.
        String price = "";
        if (product != null) {
            price = product.getPrice();
        }

        Resources resources = getContext().getResources();
        yearDesc.setText(resources.getString(R.string.bt_new_yearly_desc, price));

        billingDesc.setText(resources.getString(R.string.new_billing_desc));
        billingDesc.append(resources.getString(R.string.new_billing_yr_desc, price, price));
        billingDesc.append(getContext().getText(R.string.billing_policy));
        billingDesc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface QuitListener {
        void onSubscribeClicked();

        void onCloseClicked();
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog is gone before the listener finishes or relaunches the
        // purchase flow.
        switch (v.getId()) {
            case R.id.iv_close: {
                dismiss();
                if (listener != null) {
                    listener.onCloseClicked();
                }
                break;
            }
            case R.id.ll_yearly: {
                dismiss();
                if (listener != null) {
                    listener.onSubscribeClicked();
                }
                break;
            }
        }
    }


}
