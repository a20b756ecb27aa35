package com.jaltetix.photo.editor.img.sticker.maker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.databinding.ActivityCreatePackBinding;

/**
 * Form for a new pack's name and publisher. Returns RESULT_OK with the extras "name" and
 * "publisher" (the makers then create the pack), or RESULT_CANCELED on back.
 */
public class NewPackActivity extends AppCompatActivity {

    // WhatsApp refuses a pack whose name or publisher is longer than this.
    private static final int MAX_LENGTH = 128;

    private ActivityCreatePackBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_create_pack);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        binding.toolbar.setNavigationOnClickListener(v -> onBackPressed());
        binding.btnCreate.setOnClickListener(v -> createPack());
    }

    private void createPack() {
        // Both fields are checked so both errors show at once.
        String name = checkField(binding.tilTitle, binding.etName);
        String publisher = checkField(binding.tilUrl, binding.etCreator);
        if (name == null || publisher == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("name", name);
        data.putExtra("publisher", publisher);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Returns the trimmed text, or null after showing the inline error when it is empty or too
     * long.
     */
    private String checkField(TextInputLayout layout, TextInputEditText editText) {
        Editable editable = editText.getText();
        String text = editable == null ? "" : editable.toString().trim();
        if (text.isEmpty()) {
            layout.setError("Required");
            return null;
        }
        if (text.length() > MAX_LENGTH) {
            layout.setError("At most " + MAX_LENGTH + " characters");
            return null;
        }
        layout.setError(null);
        return text;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
