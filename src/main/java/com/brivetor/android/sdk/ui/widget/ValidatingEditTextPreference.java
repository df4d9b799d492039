package com.brivetor.android.sdk.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * {@link android.preference.EditTextPreference} subclass that uses {@link PreferenceValidityChecker} to validate the user input.
 */
public class ValidatingEditTextPreference extends EditTextPreference {
    private ValidityChecker validator;

    public ValidatingEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        validator = new PreferenceValidityChecker(getEditText(), attrs, context);
    }

    public ValidatingEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        validator = new PreferenceValidityChecker(getEditText(), attrs, context);
    }

    /** {@inheritDoc} */
    @Override
    protected void showDialog(Bundle state) {
        // The parent builds the dialog first; only then do the positive button and editor action
        // handler exist to be replaced.
        super.showDialog(state);
        // replace the positive button and editor action handling so the input is validated before the dialog closes
        if (super.getDialog() instanceof AlertDialog) {
            AlertDialog dialog = (AlertDialog) super.getDialog();
            // remember the original bottom padding; Integer.MIN_VALUE means it could not be read
            int paddingBottom = Integer.MIN_VALUE;

            try {
                paddingBottom = ((LinearLayout) getEditText().getParent()).getPaddingBottom();
            } catch (Exception e) {
            }

            // Replacing the button's click listener stops the default handler from closing the
            // dialog on invalid input.
            Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            ConfirmClickListener confirmClickListener = new ConfirmClickListener(paddingBottom, dialog);
            btn.setOnClickListener(confirmClickListener);
            getEditText().setOnEditorActionListener(confirmClickListener);
        }
    }

    /**
     * Handles both the positive button and the keyboard action, so each path validates before the
     * dialog closes.
     */
    private final class ConfirmClickListener implements View.OnClickListener, TextView.OnEditorActionListener {
        private final int originalPaddingBottom;
        private final AlertDialog dialog;

        private ConfirmClickListener(int originalPaddingBottom, AlertDialog dialog) {
            this.originalPaddingBottom = originalPaddingBottom;
            this.dialog = dialog;
        }

        public void validateAndDismiss() {
            // reset the error
            getEditText().setError(null);

            // The padding is changed only while it still equals the original, so repeated invalid
            // attempts grow it once, not on every click.
            if (validator.checkValidity()) {
                // the input is valid, dismiss the dialog
                dialog.dismiss();
                // call the original method
                ValidatingEditTextPreference.this.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                // restore the original bottom padding
                if (originalPaddingBottom != Integer.MIN_VALUE) {
                    LinearLayout ll = (LinearLayout) getEditText().getParent();
                    if (originalPaddingBottom != ll.getPaddingBottom()) {
                        ll.setPadding(ll.getPaddingLeft(), ll.getPaddingTop(), ll.getPaddingRight(), originalPaddingBottom);
                    }
                }
            } else {
                // the input is not valid, increase the padding, so the error message is not cropped by the small dialog text field
                if (originalPaddingBottom != Integer.MIN_VALUE) {
                    LinearLayout ll = (LinearLayout) getEditText().getParent();
                    if (originalPaddingBottom == ll.getPaddingBottom()) {
                        // Example: with bottom padding 10 px and a 40 px field, the new padding is
                        // 10 + 42 = 52 px.
                        ll.setPadding(ll.getPaddingLeft(), ll.getPaddingTop(), ll.getPaddingRight(), (int) (ll.getPaddingBottom() + getEditText().getHeight() * 1.05));
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            validateAndDismiss();
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            validateAndDismiss();
            // Returning true consumes the action, so the keyboard does not run its default
            // handling.
            return true;
        }
    }
}
