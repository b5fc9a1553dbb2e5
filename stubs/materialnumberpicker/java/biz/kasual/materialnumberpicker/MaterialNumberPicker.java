/*
 * Stand-in for MaterialNumberPicker (biz.kasual.materialnumberpicker; not served by Maven Central),
 * written from this project's calls. The platform NumberPicker with the library's range attributes
 * (app:npMinValue, app:npMaxValue, app:npDefaultValue); no styling.
 */
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class MaterialNumberPicker extends NumberPicker {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            setMinValue(attrs.getAttributeIntValue(RES_AUTO, "npMinValue", 1));
            setMaxValue(attrs.getAttributeIntValue(RES_AUTO, "npMaxValue", 10));
            setValue(attrs.getAttributeIntValue(RES_AUTO, "npDefaultValue", 1));
        }
    }
}
