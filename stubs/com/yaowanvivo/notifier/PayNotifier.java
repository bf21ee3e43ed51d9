/*
 * Stand-in for the channel SDK (a sign-in and billing service is not rebuilt here): the notifier the game hands it.
 */
package com.yaowanvivo.notifier;

public interface PayNotifier {
	void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);
	void onCancel(String cpOrderID);
	void onFailed(String cpOrderID, String message, String trace);
}
