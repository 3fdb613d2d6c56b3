/*
 * Button subclass with no behaviour of its own; both constructors only pass their arguments to
 * AppCompatButton.
 */
package com.melmenix.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
