package com.prirara.zeo.ui.generic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The dial pad's number field: typed from the pad's keys, so no soft keyboard opens.
 */
public class PhoneNumberText extends EditText {

    public PhoneNumberText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowSoftInputOnFocus(false);
    }
}
