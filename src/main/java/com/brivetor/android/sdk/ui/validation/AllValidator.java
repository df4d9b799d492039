/*
 * Combines child validators with logical AND: validate asks each one in insertion order, stops at
 * the first failure and copies that child's error message as its own; with no children it passes.
 */
package com.brivetor.android.sdk.ui.validation;

import android.widget.EditText;

/**
 * All requirements must validate
 *
 */
public class AllValidator extends CompositeValidator {

    public AllValidator() {
        super(null);
    }

    @Override
    public boolean validate(EditText v) {
        for (Validator validator : validators) {
            if (!validator.validate(v)) {
                errorMessage = validator.getErrorMessage();
                return false;
            }
        }
        return true;
    }
}
