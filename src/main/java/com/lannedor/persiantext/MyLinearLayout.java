/*
 * LinearLayout that tells one optional listener when each layout pass is done. onLayout first lets
 * the parent place the children and then calls onLayoutDone, so the listener sees the final child
 * positions and sizes.
 */
package com.lannedor.persiantext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {

	public interface LayoutListener {
		void onLayoutDone();
	}
	
	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyLinearLayout(Context context) {
		super(context);
	}

	/**
	 * The field is public, so it can be assigned directly as well as through setListener. null
	 * means no callback.
	 */
	public LayoutListener listener = null;
	
	public void setListener(LayoutListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(this.listener != null){
			this.listener.onLayoutDone();
		}
	}

}
