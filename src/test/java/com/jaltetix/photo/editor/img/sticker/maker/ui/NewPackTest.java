/*
 * Checks the new-pack form's validation and its result. Invalid name or publisher input keeps the
 * activity open with errors on the input layouts. Valid input finishes it with RESULT_OK and the
 * trimmed values as "name" and "publisher" extras. A toolbar ImageButton finishes it with
 * RESULT_CANCELED and no data.
 */
package com.jaltetix.photo.editor.img.sticker.maker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.jaltetix.photo.editor.collage.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The "new pack" form the makers open with request 100: WhatsApp's limits on name and publisher,
 * the result the makers read, and RESULT_CANCELED on back.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPackTest {

    @Test
    public void limitsThenResult() {
        NewPackActivity activity = Robolectric.buildActivity(NewPackActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.et_name);
        EditText publisher = activity.findViewById(R.id.et_creator);
        TextInputLayout nameLayout = activity.findViewById(R.id.til_title);
        TextInputLayout publisherLayout = activity.findViewById(R.id.til_url);

        // A name of only spaces counts as missing, and 129 characters is one over the 128 limit,
        // so both errors show and the activity stays open.
        name.setText("   ");
        publisher.setText("x".repeat(129));
        activity.findViewById(R.id.btn_create).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("Required", String.valueOf(nameLayout.getError()));
        assertEquals("At most 128 characters", String.valueOf(publisherLayout.getError()));

        // The surrounding spaces are dropped, as the "Cats" in the result shows.
        name.setText("  Cats  ");
        // Exactly 128 characters is accepted, so the limit is inclusive.
        publisher.setText("p".repeat(128));
        activity.findViewById(R.id.btn_create).performClick();
        assertTrue(activity.isFinishing());
        // A valid submit clears the errors left by the first click.
        assertNull(nameLayout.getError());
        assertNull(publisherLayout.getError());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Cats", shadow.getResultIntent().getStringExtra("name"));
        assertEquals("p".repeat(128), shadow.getResultIntent().getStringExtra("publisher"));
    }

    @Test
    public void backCancels() {
        NewPackActivity activity = Robolectric.buildActivity(NewPackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText("Half typed");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which is how the navigation button is
        // reached without an id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Half-typed text is not returned on cancel.
        assertNull(shadowOf(activity).getResultIntent());
    }
}
