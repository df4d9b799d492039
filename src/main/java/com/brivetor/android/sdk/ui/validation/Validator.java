package com.brivetor.android.sdk.ui.validation;

import android.widget.EditText;

/**
 * A rule that an input field must meet, with the message shown when it does not.
 */
public abstract class Validator {
    protected String errorMessage;

    public Validator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public abstract boolean validate(EditText v);
}
