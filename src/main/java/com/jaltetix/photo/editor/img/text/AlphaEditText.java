/*
 * Edit text field that reports the hardware back key to a listener before the input method handles
 * it, so the host can close its text editing UI when the user backs out of the keyboard.
 */
package com.jaltetix.photo.editor.img.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class AlphaEditText extends AppCompatEditText {

    private OnKeyBackListener backListener;

    public AlphaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

            if (this.backListener != null) {
                this.backListener.onBack();
            }

            // Returning false lets the key go on to the input method, so the keyboard still
            // closes.
            return false;
        }
        return super.onKeyPreIme(keyCode, event);

    }

    public void setOnKeyBackListener(OnKeyBackListener listener) {
        this.backListener = listener;
    }

    public interface OnKeyBackListener {
        void onBack();
    }
}
