package com.brivetor.android.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A select field: it shows a text, while its selected value is what validation checks.
 */
public class FormSelect extends EditText {
    private String value;

    public FormSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
