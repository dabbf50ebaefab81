package com.albetia.hhbaseutils.listener;

import android.app.Dialog;
import android.view.View;

/** Click on a dialog's button; the callee dismisses the dialog itself. */
public interface DialogClickListener {
	void onClick(Dialog dialog, View view);
}
