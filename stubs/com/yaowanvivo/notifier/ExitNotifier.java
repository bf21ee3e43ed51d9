/*
 * Stand-in for the channel SDK (a sign-in and billing service is not rebuilt here): the notifier the game hands it.
 */
package com.yaowanvivo.notifier;

public interface ExitNotifier {
	void onSuccess();
	void onFailed(String message, String trace);
}
