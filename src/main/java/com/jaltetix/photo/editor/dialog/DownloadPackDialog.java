/*
 * Download progress dialog with no title and no dismissal on outside touch. Its views are found in
 * onCreate, so setDescription and setProgress work only after the dialog has been created,
 * normally by show().
 */
package com.jaltetix.photo.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltetix.photo.editor.collage.maker.R;

public class DownloadPackDialog extends Dialog  {

    private TextView percentText;
    private TextView descText;
    private ProgressBar progressBar;

    public DownloadPackDialog(Context context) {
        super(context);
    }


    private void bindViews() {
        percentText = findViewById(R.id.tv_percent);
        descText = findViewById(R.id.tv_desc);
        progressBar = findViewById(R.id.pb);
    }

    public void setDescription(String text) {
        descText.setText(text);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // The percent label is built from the raw value, for example 42 gives "42%". There is no
        // clamping.
        percentText.setText(progress + "%");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_pack);
        setCanceledOnTouchOutside(false);
        bindViews();
    }

}
