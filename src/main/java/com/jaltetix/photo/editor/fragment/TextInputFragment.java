/*
 * Shows a dialog with one edit text, pre-filled from the "default_text" argument when arguments
 * are set, and passes its text to a TextInputListener. Each user edit calls onTextInputChanged;
 * the done button and the edit text's back key go through done, which reports and then dismisses,
 * while cancelling the dialog reports through onCancel. report sends onTextInputDone and then
 * drops the listener, so only the first of these paths reports the final text and no later edit is
 * passed on.
 */
package com.jaltetix.photo.editor.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.text.AlphaEditText;

/**
 * Full-width text input over the text tool. Every edit is reported live; the done button, the
 * back key and cancelling report the final text and close the dialog.
 */
public class TextInputFragment extends DialogFragment {
    private AlphaEditText editText;
    private TextInputListener listener;

    /**
     * Sets no arguments, so the edit text starts empty unless the caller adds a Bundle with
     * default_text before the view is created.
     */
    public static TextInputFragment newInstance() {
        return new TextInputFragment();
    }

    public void setListener(TextInputListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_input, container, false);
        editText = view.findViewById(R.id.et_text_input);
        if (getArguments() != null) {
            editText.setText(getArguments().getString("default_text", ""));
            editText.setSelection(editText.length());
        }
        // Added after the pre-fill, so only the user's edits are reported.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onTextInputChanged(s.toString());
                }
            }
        });
        editText.setOnKeyBackListener(new AlphaEditText.OnKeyBackListener() {
            @Override
            public void onBack() {
                done();
            }
        });
        view.findViewById(R.id.tv_text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized in onStart, once the dialog exists: full width, content height, with
        // the keyboard asked to stay open and focus on the edit text.
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        editText.requestFocus();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        report();
    }

    private void done() {
        report();
        // dismissAllowingStateLoss does not throw if the host has already saved its state; the
        // dismissal is then simply not kept in that saved state.
        dismissAllowingStateLoss();
    }

    /**
     * Reports the final text once: the back key reaches both the edit text and the dialog.
     */
    private void report() {
        if (listener != null) {
            listener.onTextInputDone(editText.getText().toString());
            // Also ends the live onTextInputChanged reports, since the text watcher checks this
            // same field.
            listener = null;
        }
    }

    public interface TextInputListener {
        void onTextInputDone(String text);

        void onTextInputChanged(String text);
    }
}
