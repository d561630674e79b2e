/* Stand-in for the ShapeView library (com.hjq.shape), which no registry serves: a plain button. */
package com.hjq.shape.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button; the library's shape attributes are not read, only the standard button attributes.
 */
public class ShapeButton extends AppCompatButton {

    public ShapeButton(Context context) {
        super(context);
    }

    public ShapeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
