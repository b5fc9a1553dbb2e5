/*
 * Renders an icon with a text label, both taken from the ActionView XML attributes. The
 * constructor copies the image resource id and the text out of the styled attributes. initViews
 * inflates the layout and applies both, and keeps the label view so that setActionText can replace
 * the text later.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lannedor.mbank.sina.R;

public class ActionView extends RelativeLayout{

    public Context context;
    public CustomTextView actionTextView;
    public int imageResId;
    public String actionText;

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray arr =
                context.obtainStyledAttributes(attrs, com.lannedor.mbank.R.styleable.ActionView);
        // Attribute index 0 is the icon; when it is not set, the edit drawable is used.
        imageResId = arr.getResourceId(0, R.drawable.material_edit);
        // Attribute index 1 is the label; getString yields null when the attribute is absent.
        actionText = arr.getString(1);

        // initViews runs before recycle, but it only reads the fields already copied out of the
        // array.
        initViews();
        arr.recycle();
    }

    public final void initViews() {
        inflate(context, R.layout.action_view, this);
        ImageView imageView = findViewById(R.id.action_image_view);
        actionTextView = findViewById(R.id.action_text_view);

        imageView.setImageDrawable(context.getResources().getDrawable(imageResId));
        actionTextView.setText(actionText);
    }

    /**
     * Valid only after initViews has assigned actionTextView.
     */
    public void setActionText(String text) {
        actionText = text;
        actionTextView.setText(actionText);
    }
}
