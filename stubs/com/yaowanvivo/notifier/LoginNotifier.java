/*
 * Stand-in for the channel SDK (a sign-in and billing service is not rebuilt here): the notifier the game hands it.
 */
package com.yaowanvivo.notifier;

import com.yaowanvivo.entity.UserInfo;

public interface LoginNotifier {
	void onSuccess(UserInfo userInfo);
	void onFailed(String message, String trace);
	void onCancel();
}
