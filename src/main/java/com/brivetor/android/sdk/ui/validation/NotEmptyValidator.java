/*
 * Passes when the field holds a string that StringUtil.isEmpty does not reject. A FormSelect is
 * read through getValue rather than its text; for any other field a null Editable leaves the
 * string null before the check.
 */
package com.brivetor.android.sdk.ui.validation;

import android.text.Editable;
import android.widget.EditText;

import com.brivetor.android.sdk.ui.widget.FormSelect;
import com.brivetor.android.sdk.util.StringUtil;

/**
 *
 * Validate that the user input is not empty
 */
public class NotEmptyValidator extends Validator {

    /**
     * Ctor.
     *
     */
    public NotEmptyValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public boolean validate(EditText v) {
        String s = null;
        if (v instanceof FormSelect) {
            s = ((FormSelect) v).getValue();
        } else {
            Editable text = v.getText();
            if (text != null) {
                s = text.toString();
            }
        }
        return !StringUtil.isEmpty(s);
    }

}
