/*
 * Shows the message as a short toast; a single static call with no state.
 */
package com.jaltetix.photo.editor.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
