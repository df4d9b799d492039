package com.brivetor.android.sdk.ui.widget;

/**
 * Checks an input and shows the error on it when the input is not valid.
 */
public interface ValidityChecker {
    boolean checkValidity();
}
