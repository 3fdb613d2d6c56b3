/*
 * Adds nothing to AppCompatEditText. Both constructors only pass their arguments on; layout
 * inflation calls the second one.
 */
package com.melmenix.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
