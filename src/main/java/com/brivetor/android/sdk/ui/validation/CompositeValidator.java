/*
 * Base for validators built from an ordered list of child validators, which subclasses walk in
 * validate. The varargs constructor copies the array into a new list and rejects a null array;
 * addValidator appends, so the order of adding is the order of checking.
 */
package com.brivetor.android.sdk.ui.validation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for composite validators.
 */
public abstract class CompositeValidator extends Validator {
    protected final List<Validator> validators;

    public CompositeValidator(String errorMessage) {
        super(errorMessage);
        validators = new ArrayList();
    }
    public CompositeValidator(String errorMessage, Validator... validators) {
        super(errorMessage);
        if (validators == null) {
            throw new NullPointerException("validators is null");
        }
        this.validators = new ArrayList(Arrays.asList(validators));
    }

    public void addValidator(Validator v) {
        validators.add(v);
    }
}
