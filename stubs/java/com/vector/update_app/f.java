// Stand-in for the update library's UpdateAppManager (shrunk to com.vector.update_app.f, its Builder to
// f.a_2; not served). a(json, callback, bean) offers the given version in a dialog: version name,
// notes, "Upgrade" and, unless forced, "Later". Upgrade downloads the file through the builder's
// HttpManager with progress shown, then opens the package installer. The version comes as a bean, so
// the check request settings (update URL, post, default params) are kept unused, and an empty update
// URL is fine.
package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

public class f {
	private final Activity activity;
	private final c_2 httpManager;
	private final com.vector.update_app.b.a_2 exceptionHandler;

	f(a_2 builder) {
		activity = builder.activity;
		httpManager = builder.httpManager;
		exceptionHandler = builder.exceptionHandler;
	}

	/** Offers the bean's version when it says there is one. */
	public void a(String json, g callback, e bean) {
		if ("Yes".equals(bean.update)) {
			callback.hasNewApp(bean, this);
		}
	}

	void showDialog(final e bean) {
		if (activity.isFinishing()) {
			return;
		}
		int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
		LinearLayout body = new LinearLayout(activity);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(pad, pad / 2, pad, 0);
		TextView notes = new TextView(activity);
		notes.setText(bean.updateLog);
		final ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		bar.setMax(100);
		bar.setVisibility(ProgressBar.GONE);
		final TextView state = new TextView(activity);
		body.addView(notes);
		body.addView(bar);
		body.addView(state);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle("Update to version " + bean.newVersion + "?")
				.setView(body)
				.setPositiveButton("Upgrade", null)
				.setCancelable(!bean.constraint);
		if (!bean.constraint) {
			builder.setNegativeButton("Later", null);
		}
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		final Button upgrade = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		upgrade.setOnClickListener(v -> download(bean, dialog, upgrade, bar, state));
	}

	private void download(final e bean, final AlertDialog dialog, final Button upgrade, final ProgressBar bar, final TextView state) {
		String url = bean.apkFileUrl == null ? "" : bean.apkFileUrl;
		String name = url.replaceAll("[?#].*$", "");
		name = name.substring(name.lastIndexOf('/') + 1);
		name = name.isEmpty() ? "update.apk" : name.endsWith(".apk") ? name : name + ".apk";
		File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
		String path = new File(dir, bean.newVersion == null ? "update" : bean.newVersion).getPath();
		httpManager.a(url, path, name, new c_2.a_2() {
			@Override
			public void a() {
				upgrade.setEnabled(false);
				bar.setVisibility(ProgressBar.VISIBLE);
				bar.setProgress(0);
				state.setText("Downloading 0%");
			}

			@Override
			public void a(float progress, long total) {
				bar.setProgress(Math.round(progress * 100));
				state.setText("Downloading " + Math.round(progress * 100) + "%");
			}

			@Override
			public void a(String error) {
				upgrade.setEnabled(true);
				upgrade.setText("Retry");
				state.setText(error);
			}

			@Override
			public void a(final File file) {
				bar.setProgress(100);
				state.setText("Downloaded to " + file.getPath());
				upgrade.setEnabled(true);
				upgrade.setText("Install");
				upgrade.setOnClickListener(v -> install(file, dialog, bean.constraint));
				install(file, dialog, bean.constraint);
			}
		});
	}

	private void install(File file, AlertDialog dialog, boolean constraint) {
		Intent intent = new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			activity.startActivity(intent);
			if (!constraint) {
				dialog.dismiss();
			}
		} catch (RuntimeException e) {
			if (exceptionHandler != null) {
				exceptionHandler.a(e);
			}
		}
	}

	/** The UpdateAppManager.Builder. */
	public static class a_2 {
		private Activity activity;
		private c_2 httpManager;
		private com.vector.update_app.b.a_2 exceptionHandler;

		/** setActivity */
		public a_2 a(Activity activity) {
			this.activity = activity;
			return this;
		}

		/** setHttpManager */
		public a_2 a(c_2 httpManager) {
			this.httpManager = httpManager;
			return this;
		}

		/** handleException */
		public a_2 a(com.vector.update_app.b.a_2 handler) {
			exceptionHandler = handler;
			return this;
		}

		/** setIgnoreDefParams (for the unused check request) */
		public a_2 a(boolean ignoreDefParams) {
			return this;
		}

		/** setPost (for the unused check request) */
		public a_2 b(boolean post) {
			return this;
		}

		/** setUpdateUrl (the unused check request's URL; may be empty) */
		public a_2 c(String updateUrl) {
			return this;
		}

		/** dismissNotificationProgress: progress shows in the dialog only. */
		public a_2 o() {
			return this;
		}

		/** build */
		public f l() {
			return new f(this);
		}
	}
}
