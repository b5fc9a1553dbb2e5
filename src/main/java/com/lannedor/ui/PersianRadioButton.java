/*
 * A RadioButton whose label goes through TextShaper.prepareText whenever it changes. Its typeface
 * can come from FontManager by name, through the fontname attribute or setFontname. init runs from
 * the attribute constructors: it reads the attributes, sets the current text again and adds paint
 * flags.
 */
package com.lannedor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import unnamed.R;
import unnamed.FontManager;
import unnamed.TextShaper;

public class PersianRadioButton extends RadioButton {

	private boolean isUpdatingText = false;
	/**
	 * Only stored and returned; this class does not otherwise use it.
	 */
	private float variableTextSize;

	public PersianRadioButton(Context context) { 
		super(context); 
	}

	public PersianRadioButton(Context context, AttributeSet attrs) { 
		super(context, attrs);
		init(context ,attrs);
	}

	public PersianRadioButton(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle); 
		init(context ,attrs);
	}

	private void init(Context context, AttributeSet attrs){
		if (this.isInEditMode()) 
			return;
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyControl);
		for (int i = 0; i < a.getIndexCount(); i++) {
			int attr = a.getIndex(i);
			if (attr == R.styleable.MyControl_fontname) {
				setFontname(a.getString(attr));
			} else if (attr == R.styleable.MyControl_variableTextSize) {
				variableTextSize = a.getDimension(R.styleable.MyControl_variableTextSize, 0);
			}
		}
		a.recycle();
		// Setting the current text again sends it through onTextChanged, so it is shaped after the
		// typeface is applied.
		setText(this.getText());

		this.setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
	}
	
	
	public float getVariableTextSize() {
		return variableTextSize;
	}

	public void setVariableTextSize(float textSize) {
		variableTextSize = textSize;
	}
	
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // The setText below re-enters onTextChanged; the flag stops the inner call from shaping
        // again and recursing.
        if (!isUpdatingText) {
            isUpdatingText = true;

            text = TextShaper.instance.prepareText(text.toString());
            this.setText(text);

            isUpdatingText = false;
        }
    }
	
	public void setFontname(String font) {
		FontManager fontManager = FontManager.getInstance();
		Typeface typeface;
		typeface = fontManager.getTypefaceByName(font);
		// A null typeface leaves the current one in place.
		if (typeface != null)
			setTypeface(typeface);
	}
	

}
