/*
 * Stand-in for the channel SDK (a sign-in service is not rebuilt here): login answers at once with
 * a stand-in user and a fresh token; logout answers success; the game's role is kept.
 */
package com.yaowanvivo;

import android.app.Activity;

import com.yaowanvivo.entity.GameRoleInfo;
import com.yaowanvivo.entity.UserInfo;

import java.util.UUID;

public class User {
	private static final User instance = new User();

	public static final String STUB_UID = "10001";
	public static final String STUB_USER_NAME = "stub_user";

	private GameRoleInfo gameRoleInfo;
	private boolean roleCreated;

	public static User getInstance() {
		return instance;
	}

	public void login(Activity activity) {
		Platform.getInstance().loginNotifier.onSuccess(newUser());
	}

	/** Plays the user switching account in the SDK's own menu. */
	public void switchAccount(Activity activity) {
		Platform.getInstance().switchAccountNotifier.onSuccess(newUser());
	}

	public void logout(Activity activity) {
		Platform.getInstance().logoutNotifier.onSuccess();
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isCreate) {
		this.gameRoleInfo = gameRoleInfo;
		this.roleCreated = isCreate;
	}

	public GameRoleInfo getGameRoleInfo() {
		return gameRoleInfo;
	}

	public boolean isRoleCreated() {
		return roleCreated;
	}

	private UserInfo newUser() {
		return new UserInfo(STUB_UID, STUB_USER_NAME, UUID.randomUUID().toString());
	}
}
