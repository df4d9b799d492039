/*
 * Reads the preference's styled attributes once, in the constructor, and turns them into rules on
 * a combined validator. checkValidity then runs those rules against the field and, on failure,
 * puts the combined validator's message on the field as its error.
 */
package com.brivetor.android.sdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brivetor.android.sdk.R;
import com.brivetor.android.sdk.ui.validation.AllValidator;
import com.brivetor.android.sdk.ui.validation.NotEmptyValidator;

/**
 * Builds the rules of a preference's field from its XML attributes (res/values/attrs.xml):
 * {@code notEmptyMessage} makes the field required, with that message.
 */
public class PreferenceValidityChecker implements ValidityChecker {
    private final EditText editText;
    private final AllValidator validator = new AllValidator();

    public PreferenceValidityChecker(EditText editText, AttributeSet attrs, Context context) {
        this.editText = editText;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValidatingEditTextPreference);
        String notEmptyMessage = a.getString(R.styleable.ValidatingEditTextPreference_notEmptyMessage);
        // The message has already been copied into a String, so the TypedArray can be returned
        // here before the rules are built.
        a.recycle();
        // An absent attribute reads as null, and then no required-field rule is added.
        if (notEmptyMessage != null) {
            validator.addValidator(new NotEmptyValidator(notEmptyMessage));
        }
    }

    @Override
    public boolean checkValidity() {
        if (validator.validate(editText)) {
            return true;
        }
        editText.setError(validator.getErrorMessage());
        return false;
    }
}
