/*
 * Stand-in for the channel SDK (a billing service is not rebuilt here): every order is answered
 * unpaid, through the PayNotifier's onFailed with the order's cpOrderID.
 */
package com.yaowanvivo;

import android.app.Activity;

import com.yaowanvivo.entity.GameRoleInfo;
import com.yaowanvivo.entity.OrderInfo;

public class Payment {
	private static final Payment instance = new Payment();

	public static Payment getInstance() {
		return instance;
	}

	public void pay(Activity activity, OrderInfo order, GameRoleInfo roleInfo) {
		Platform.getInstance().payNotifier.onFailed(order.getCpOrderID(), "unpaid", "");
	}
}
