// Stand-in for the update library's ExceptionHandler (shrunk to com.vector.update_app.b.a_2; not served):
// hears what went wrong while updating (onException).
package com.vector.update_app.b;

public interface a_2 {
	void a(Exception e);
}
