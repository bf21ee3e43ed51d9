/*
 * Handles login without any external service. On first login it makes a random 8-character user id
 * and stores it in SharedPreferences "SP" under NativeUID; later logins reuse the stored id. The
 * id and a fixed super_open_id go through the base onLoginSuccess. Logout reports success to the
 * activity at once.
 */
package com.brivinix.sdk.empty;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivinix.main.ResUtils;
import com.brivinix.main.dfh3Activity;
import com.brivinix.sdk.SdkBase;

import java.util.Random;

import org.json.JSONStringer;

public class EmptySdkImpl extends SdkBase {
	
	private String m_userid = "";

	public EmptySdkImpl(){
		// This makes the login JSON carry IsApkTest as true.
		this.m_bIsApkTest = true;
	}

	@Override
	public void showLogin(String jsonData){
		// An earlier login is dropped so that the base call does not send it again; the new one is sent below.
		m_pLoginStr = "";
		super.showLogin(jsonData);
		SharedPreferences share = dfh3Activity.getContext().getSharedPreferences("SP", Context.MODE_PRIVATE);
		String nat = share.getString("NativeUID","");
		// The first login generates the id and commits it; later ones read it back, so the uid
		// stays the same until the app data is cleared.
		if(nat!="")m_userid = nat;else{
		m_userid = genRandomNum(8);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("NativeUID", m_userid);
        editor.commit();
		}
     	// super.showLogin has already set m_bIsShowLogin, so this login is delivered at once
     	// through notifyLoginSuccess.
     	onLoginSuccess(m_userid);
	}
	
	private void onLoginSuccess(String uid){
		ResUtils.debug("localTest = onLoginSuccess");
		try {
			JSONStringer jStr = new JSONStringer().object();
			jStr.key("super_open_id").value("YOUR_SUPER_OPEN_ID");
			jStr.key("uid").value(uid);
			onLoginSuccess(jStr);
     	} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void logout(){
		m_pMainActivity.onLogoutSuccess();
	}

	/**
	 * Each pass takes one of the 36 lowercase letters and digits. nextInt(36) always gives 0 to
	 * 35, so every pass appends a character. For example, 8 gives an 8-character string, and 0 or
	 * a negative length gives "".
	 */
	public String genRandomNum(int pwd_len){  
		int i; //生成的随机数  
		int count = 0; //生成的密码的长度  
		char[] str = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',    
					 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
					 'q', 'r', 's', 't', 'u', 'v', 'w', 'x',    
					 'y', 'z', '0', '1', '2', '3', '4', '5',
					 '6', '7', '8', '9' };  
		
		StringBuffer pwd = new StringBuffer("");  
		Random r = new Random();  
		while(count < pwd_len){  
			   //生成随机数，取绝对值，防止生成负数，  
			   
			i = Math.abs(r.nextInt(36));  
			//生成的数最大为36-1  
			if (i >= 0 && i < str.length){  
				pwd.append(str[i]);  
				count ++;  
			}  
		 }  
		return pwd.toString();  
	}  
	
	public String getLoaderUrl(){
		return "http://h5.cdn.studio.example/hunting/rgzy/android/quickbtandroid.php";
	}
	
	public String getPlatform(){
		return "temp";
	}
	
	public String getServerCfg(){
		return "http://hunting-bt-platform.studio.example/";
	}

}
