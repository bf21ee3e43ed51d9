/*
 * Stand-in for the channel SDK (a sign-in and billing service is not rebuilt here): keeps the
 * game's notifiers for Sdk, User and Payment to answer.
 */
package com.yaowanvivo;

import com.yaowanvivo.notifier.ExitNotifier;
import com.yaowanvivo.notifier.InitNotifier;
import com.yaowanvivo.notifier.LoginNotifier;
import com.yaowanvivo.notifier.LogoutNotifier;
import com.yaowanvivo.notifier.PayNotifier;
import com.yaowanvivo.notifier.SwitchAccountNotifier;

public class Platform {
	private static final Platform instance = new Platform();

	InitNotifier initNotifier;
	LoginNotifier loginNotifier;
	LogoutNotifier logoutNotifier;
	SwitchAccountNotifier switchAccountNotifier;
	PayNotifier payNotifier;
	ExitNotifier exitNotifier;
	private boolean landScape = true;
	private boolean showExitDialog = false;

	public static Platform getInstance() {
		return instance;
	}

	public Platform setInitNotifier(InitNotifier notifier) {
		initNotifier = notifier;
		return this;
	}

	public Platform setLoginNotifier(LoginNotifier notifier) {
		loginNotifier = notifier;
		return this;
	}

	public Platform setLogoutNotifier(LogoutNotifier notifier) {
		logoutNotifier = notifier;
		return this;
	}

	public Platform setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
		switchAccountNotifier = notifier;
		return this;
	}

	public Platform setPayNotifier(PayNotifier notifier) {
		payNotifier = notifier;
		return this;
	}

	public Platform setExitNotifier(ExitNotifier notifier) {
		exitNotifier = notifier;
		return this;
	}

	public LoginNotifier getLoginNotifier() {
		return loginNotifier;
	}

	public void setIsLandScape(boolean landScape) {
		this.landScape = landScape;
	}

	/** Whether the channel shows its own exit dialog; this stand-in shows none unless told to. */
	public boolean isShowExitDialog() {
		return showExitDialog;
	}

	public void setShowExitDialog(boolean showExitDialog) {
		this.showExitDialog = showExitDialog;
	}
}
