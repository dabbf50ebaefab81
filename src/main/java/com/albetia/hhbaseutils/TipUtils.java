/*
 * A lazily created singleton holding at most one progress dialog. Each showProgressDialog overload
 * ends in the four-argument one, which dismisses any previous dialog before building a new one
 * from the library's layout, so the field always refers to the only dialog this class has open.
 */
package com.albetia.hhbaseutils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvirix.carguard.R;

/**
 * Process-wide toasts and one modal progress dialog.
 */
public class TipUtils {
	/**
	 * Created on the first getInstance call; synchronized so concurrent first calls share one
	 * instance.
	 */
	private static TipUtils instance;
	/**
	 * The dialog last shown, or null after dismissal; it holds the context it was created with.
	 */
	private Dialog progressDialog;

	public static synchronized TipUtils getInstance() {
		if (instance == null) {
			instance = new TipUtils();
		}
		return instance;
	}

	public void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	/** Null or empty text shows nothing. */
	public void showToast(Context context, String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void showProgressDialog(Context context, int resId) {
		// The shorter overloads pass false, so the back key cannot close the dialog.
		showProgressDialog(context, context.getString(resId), false);
	}

	public void showProgressDialog(Context context, String msg) {
		showProgressDialog(context, msg, false);
	}

	public void showProgressDialog(Context context, int resId, boolean cancelable) {
		showProgressDialog(context, context.getString(resId), cancelable);
	}

	/** Replaces a dialog that is still shown. */
	public void showProgressDialog(Context context, String msg, boolean cancelable) {
		// Dismissing first keeps a single dialog on screen when calls repeat.
		dismissProgressDialog();
		progressDialog = new Dialog(context, R.style.hh_dialog);
		progressDialog.setContentView(R.layout.hh_dialog_progress);
		((TextView) progressDialog.findViewById(R.id.hh_tv_progress_msg)).setText(msg);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was already hidden, for example cancelled by the user, so
		// no stale dialog is kept.
		progressDialog = null;
	}
}
