// Stand-in for the update library's UpdateAppBean (shrunk to com.vector.update_app.e; not served):
// the new version the update dialog offers.
package com.vector.update_app;

import java.io.Serializable;

public class e implements Serializable {
	String update;
	String newVersion;
	String apkFileUrl;
	String updateLog;
	boolean constraint;

	/** setUpdate: "Yes" when there is a new version. */
	public e b(String update) {
		this.update = update;
		return this;
	}

	/** setNewVersion */
	public e c(String newVersion) {
		this.newVersion = newVersion;
		return this;
	}

	/** setApkFileUrl */
	public e d(String apkFileUrl) {
		this.apkFileUrl = apkFileUrl;
		return this;
	}

	/** setUpdateLog */
	public e e(String updateLog) {
		this.updateLog = updateLog;
		return this;
	}

	/** setConstraint: a forced update, which the dialog offers no way to skip. */
	public e b(boolean constraint) {
		this.constraint = constraint;
		return this;
	}

	/** A flag the app always clears; the stand-in dialog has nothing it would switch. */
	public void e(boolean flag) {
	}
}
