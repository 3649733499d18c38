/*
 * A ScrollView subclass that reads the platform touch slop when it is built from layout
 * attributes. The one-argument constructor does not read it, so the slop stays 0 there.
 */
package com.tormetra.publiccode.view.headerScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class ClickScrollView  extends ScrollView{

	
	/**
	 * Distance in pixels a finger must move before it counts as a drag. It is set only by the
	 * attribute constructors.
	 */
	private int touchSlop;

	public ClickScrollView(Context context) {
		super(context);
	}

	public ClickScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClickScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	
	
}
