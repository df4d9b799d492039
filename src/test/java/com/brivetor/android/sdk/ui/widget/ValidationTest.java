/*
 * Tests the input validators and the validating preference under Robolectric. It covers
 * NotEmptyValidator on plain text and on a FormSelect's chosen value, and how AllValidator and
 * AnyValidator combine their children and which message they report. It also checks that the
 * preference dialog stays open on invalid input and saves valid input. The helper failing builds a
 * validator that never passes, and field builds an EditText holding a given text.
 */
package com.brivetor.android.sdk.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.brivetor.android.sdk.R;
import com.brivetor.android.sdk.ui.validation.AllValidator;
import com.brivetor.android.sdk.ui.validation.AnyValidator;
import com.brivetor.android.sdk.ui.validation.NotEmptyValidator;
import com.brivetor.android.sdk.ui.validation.Validator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValidationTest {

    public static class Host extends PreferenceActivity {
    }

    /**
     * The anonymous validator always returns false, so a composite's result and message can be
     * traced back to a known child.
     */
    private static Validator failing(final String message) {
        return new Validator(message) {
            @Override
            public boolean validate(EditText v) {
                return false;
            }
        };
    }

    private static EditText field(String text) {
        // The application from RuntimeEnvironment is enough to build a bare EditText, without
        // starting an activity.
        EditText e = new EditText(RuntimeEnvironment.getApplication());
        e.setText(text);
        return e;
    }

    @Test
    public void notEmptyChecksTextOrSelectedValue() {
        NotEmptyValidator v = new NotEmptyValidator("required");
        assertFalse(v.validate(field("")));
        assertTrue(v.validate(field("x")));
        FormSelect select = new FormSelect(RuntimeEnvironment.getApplication(), null);
        // Shown text alone does not count: with only a label the select fails, and it passes once
        // a value such as "VN" is set.
        select.setText("Choose a country");
        assertFalse(v.validate(select));
        select.setValue("VN");
        assertTrue(v.validate(select));
    }

    @Test
    public void compositesTakeFirstFailureOrAnyPass() {
        AllValidator all = new AllValidator();
        // With no children, AllValidator passes any input.
        assertTrue(all.validate(field("")));
        all.addValidator(new NotEmptyValidator("empty"));
        all.addValidator(failing("second"));
        // On "" both children fail and the message is "empty", from the first child added. On "x"
        // only the second fails, so the message becomes "second".
        assertFalse(all.validate(field("")));
        assertEquals("empty", all.getErrorMessage());
        assertFalse(all.validate(field("x")));
        assertEquals("second", all.getErrorMessage());

        // AnyValidator fails while its only child fails, and passes once one child passes. It
        // keeps reporting its own "none passed" message rather than a child's.
        AnyValidator any = new AnyValidator("none passed", failing("a"));
        assertFalse(any.validate(field("x")));
        any.addValidator(new NotEmptyValidator("empty"));
        assertTrue(any.validate(field("x")));
        assertEquals("none passed", any.getErrorMessage());
    }

    @Test
    public void dialogStaysOpenOnInvalidAndSavesOnValid() {
        PreferenceActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        activity.setPreferenceScreen(screen);
        ValidatingEditTextPreference pref = new ValidatingEditTextPreference(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.notEmptyMessage, "Name needed").build());
        pref.setKey("name");
        screen.addPreference(pref);

        pref.showDialog(null);
        AlertDialog dialog = (AlertDialog) pref.getDialog();
        // OK on an empty field leaves the dialog open, puts the attribute's message on the field
        // as its error, and saves nothing, so getText stays null.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("Name needed", pref.getEditText().getError().toString());
        assertNull(pref.getText());

        pref.getEditText().setText("Ada");
        // The valid entry is confirmed through the keyboard's Done action rather than the OK
        // button; it still closes the dialog and saves "Ada".
        pref.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("Ada", pref.getText());
    }
}
