/*
 * Hosts a Material text input layout whose hint text is always passed through TextReshaper and
 * whose typeface is looked up by name from FontProvider. The two- and three-argument constructors
 * read the fontname attribute, reshape any non-blank hint, and use reflection to add rendering
 * flags to the paint of the superclass's collapsing hint helper. When an EditText child is added,
 * the layout re-runs its own onLayout after every global layout pass of that child.
 */
package com.lannedor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import androidx.annotation.Nullable;
import com.google.android.material.textfield.TextInputLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import java.lang.reflect.Field;

import unnamed.FontProvider;
import unnamed.R;
import unnamed.TextReshaper;

/**
 * TextInputLayout whose hint is passed through TextReshaper and whose typeface comes from the
 * fontname attribute. The one-argument constructor does neither of these.
 */
public class PersianTextInputLayout extends TextInputLayout {

    public PersianTextInputLayout(Context context) {
        super(context);
    }

    /**
     * Holds the result of the last FontProvider lookup, which may be null; setFontName only
     * applies it when it is non-null.
     */
    private Typeface typeface;

    public PersianTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PersianTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Inside the layout editor preview, attribute reading, hint reshaping and the reflective
        // paint change are all skipped.
        if (isInEditMode()) {
            return;
        }

        // getIndex walks only the attributes actually present, so a layout without fontname leaves
        // the inherited typeface untouched.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyControl);
        for (int i = 0; i < a.length(); i++) {

            int attr = a.getIndex(i);
            if (attr == R.styleable.MyControl_fontname) {
                String fontName = a.getString(attr);
                setFontName(context, fontName);
            }

        }

        // Recycling must follow the last read from the TypedArray, since the array cannot be used
        // after it is returned.
        a.recycle();
        // A hint that is null or only whitespace is left as it is and is not passed back through
        // setHint.
        if (getHint() != null && getHint().toString().trim().length() > 0)
            setHint(TextReshaper.INSTANCE.reshape(getHint().toString()));

        // The lookup goes through getClass().getSuperclass(), so it finds the private field only
        // when the runtime class extends TextInputLayout directly. Any failure, such as a missing
        // field, is caught, and the layout keeps its default paint flags.
        try {
            //read the superclass's collapsing text helper
            Field field = this.getClass().getSuperclass().getDeclaredField("mCollapsingTextHelper");
            field.setAccessible(true);
            Object collapsingTextHelper = field.get(this);
            //get mTextPaint object from collapsingTextHelper
            Field textPaintField = collapsingTextHelper.getClass().getDeclaredField("mTextPaint");
            // The helper's TextPaint keeps its existing flags and gains subpixel text,
            // anti-aliasing and device kerning.
            textPaintField.setAccessible(true);
            //update mTextpaint
            ((TextPaint) textPaintField.get(collapsingTextHelper)).setFlags(((TextPaint) textPaintField.get(collapsingTextHelper)).getFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        } catch (Exception e) {
        }

    }


    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {

        // The listener is registered only for EditText children and is never removed, so onLayout
        // runs again with the current bounds after every layout pass of that child's view tree.
        if (child instanceof EditText) {
            child.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("WrongCall")
                        @Override
                        public void onGlobalLayout() {
                            onLayout(false, getLeft(), getTop(), getRight(), getBottom());
                        }
                    }
            );
        }
        super.addView(child, index, params);

    }

    @Override
    public void setHint(@Nullable CharSequence hint) {
        // A null hint is passed through unchanged, and any other hint is converted to a String
        // before it is reshaped.
        super.setHint(hint != null ? TextReshaper.INSTANCE.reshape(hint.toString()) : hint);
    }

    /**
     * The context argument is not used; the typeface comes only from FontProvider's shared
     * instance.
     */
    public void setFontName(Context context, String fontName) {
        typeface = FontProvider.getInstance().getTypeface(fontName);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
