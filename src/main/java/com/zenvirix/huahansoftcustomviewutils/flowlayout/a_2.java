package com.zenvirix.huahansoftcustomviewutils.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/** The flow layout as {@link b} names it; {@link TagFlowLayout} is one. */
public class a_2 extends FlowLayout {

	public a_2(Context context) {
		super(context);
	}

	public a_2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
