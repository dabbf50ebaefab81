package com.albetia.hhbaseutils.listener;

import android.app.Activity;

import com.tencent.tauth.IUiListener;

/** QQ share callbacks of a share page, and the page itself. */
public interface ShareListener extends IUiListener {
	Activity getActivity();
}
