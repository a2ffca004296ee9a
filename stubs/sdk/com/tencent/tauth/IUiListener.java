// Stand-in for the QQ open SDK's IUiListener: the app's callback for QQ sign-in and API calls.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
