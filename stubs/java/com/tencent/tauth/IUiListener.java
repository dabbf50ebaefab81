// Stand-in for the QQ connect SDK's IUiListener (not served): the answer of a sign-in, profile or
// share request.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
