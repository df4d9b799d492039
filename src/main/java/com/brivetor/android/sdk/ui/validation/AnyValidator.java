/*
 * Combines child validators with logical OR: validate returns true at the first child that passes
 * and false otherwise, including when the list is empty, keeping the error message given to the
 * constructor.
 */
package com.brivetor.android.sdk.ui.validation;

import android.widget.EditText;

/**
 * At least one requirement must validate
 *
 */
public class AnyValidator extends CompositeValidator {

    public AnyValidator(String errorMessage, Validator... validators) {
        super(errorMessage, validators);
    }

    @Override
    public boolean validate(EditText v) {
        for (Validator validator : validators) {
            if (validator.validate(v)) {
                return true;
            }
        }

        return false;
    }
}
