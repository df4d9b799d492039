/*
 * Shows the required nickname preference from a user's point of view, inside a Robolectric-built
 * PreferenceActivity. It builds the preference with its not-empty message passed as an attribute,
 * puts it on a new screen, then presses OK once with "" and once with "Ada". For each input it
 * prints whether the dialog stayed open, the field's error and the saved text.
 */
package com.brivetor.android.sdk.ui.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.brivetor.android.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A required "nickname" preference: OK with an empty value is refused, OK with a value saves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValidatingPreferenceExample {

    /**
     * Empty subclass so that Robolectric can build a real PreferenceActivity to host the screen.
     */
    public static class Settings extends PreferenceActivity {
    }

    @Test
    public void run() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        PreferenceScreen screen = settings.getPreferenceManager().createPreferenceScreen(settings);
        settings.setPreferenceScreen(screen);
        ValidatingEditTextPreference nickname = new ValidatingEditTextPreference(settings,
                Robolectric.buildAttributeSet().addAttribute(R.attr.notEmptyMessage, "Please enter a nickname").build());
        nickname.setKey("nickname");
        screen.addPreference(nickname);

        for (String input : new String[] {"", "Ada"}) {
            // The dialog is shown again on each pass, because the previous pass always dismisses
            // it.
            nickname.showDialog(null);
            AlertDialog dialog = (AlertDialog) nickname.getDialog();
            nickname.getEditText().setText(input);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs whatever the click posted, so the printed state is the
            // state after OK was handled.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("OK with \"" + input + "\": dialog " + (dialog.isShowing() ? "open" : "closed")
                    + ", error " + nickname.getEditText().getError() + ", saved " + nickname.getText());
            // Dismissing here closes the dialog even when the empty input kept it open, so the
            // next pass starts from a closed dialog.
            dialog.dismiss();
        }
    }
}
