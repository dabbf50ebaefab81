// Stand-in for the update library's UpdateCallback (shrunk to com.vector.update_app.g; not served):
// on a new version it shows the manager's update dialog.
package com.vector.update_app;

public class g {
	void hasNewApp(e bean, f manager) {
		manager.showDialog(bean);
	}
}
