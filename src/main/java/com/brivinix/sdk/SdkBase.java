/*
 * Connects the game activity to a login and payment channel through one overridable base class.
 * createSdk picks a subclass by SdkCfg.SD_TYPE and builds it by reflection, and most lifecycle and
 * feature hooks here do nothing until a subclass overrides them. Login delivery depends on two
 * pieces of shared state. showLogin sets m_bIsShowLogin, and onLoginSuccess builds m_pLoginStr
 * from a subclass's partly built JSON plus device details. notifyLoginSuccess forwards the string
 * only once both are present, so whichever step happens last delivers it. onCreate must run first
 * because every activity call goes through m_pMainActivity.
 */
package com.brivinix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.brivinix.main.GameConfig;
import com.brivinix.main.ResUtils;
import com.brivinix.main.dfh3Activity;

import org.json.JSONStringer;

public class SdkBase {
	/**
	 * Set only by onCreate; it stays null until then, and onLoginSuccess, notifyLoginSuccess and
	 * getConfigStr all dereference it.
	 */
	protected dfh3Activity         m_pMainActivity;
	/**
	 * Stays false until the game asks for login; before that, a finished login is stored but not
	 * delivered.
	 */
	protected boolean              m_bIsShowLogin	= false;
	/**
	 * Holds the complete login JSON; the empty literal means no result yet, and subclasses reset
	 * it to empty to discard an earlier login.
	 */
	protected String               m_pLoginStr		= "";
	/**
	 * Written into the login JSON as IsApkTest; EmptySdkImpl sets it to true.
	 */
	protected boolean              m_bIsApkTest 	= false;

	/**
	 * With SD_TYPE equal to main, className becomes the SdkImpl path. An unmatched type leaves
	 * className empty, Class.forName throws, and the method returns null instead of throwing. The
	 * chosen class needs a public no-argument constructor for newInstance to succeed.
	 */
	public static SdkBase createSdk(){
		String className = "";
		switch (SdkCfg.SD_TYPE) {
            case SdkCfg.empty :
				className = "com.brivinix.sdk.empty.EmptySdkImpl";
				break;
            case SdkCfg.main :
                className = "com.brivinix.sdk.main.SdkImpl";
                break;
			default: break;
		}
		// the implementation is loaded by class name
		try {
			return (SdkBase) Class.forName(className).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public SdkBase(){
		
	}
	
	/**
	 * This is the only place the activity is stored, so overrides must call it before anything
	 * else; an activity that is not a dfh3Activity makes the cast throw.
	 */
	public void onCreate(Activity aThis){
		m_pMainActivity = (dfh3Activity)aThis;
	}

	public void onStart(Activity aThis){
		
	}
	
	public void onRestart(Activity aThis){
		
	}

	public void onStop(Activity aThis){
		
	}
	
	public void onDestroy(Activity aThis){
		
	}
	
	public void onNewIntent(Intent intent){
		
	}
	
	public void onActivityResult(Activity aThis, int requestCode, int resultCode, Intent data){
		
	}

	public void onPause(Activity aThis){
		
	}
	
	public void onResume(Activity aThis){
		
	}
	
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
		
	}

	public void sdkInit(Activity activity){
		
	}

	public void setSdkInfo(String jsonInfo){

	}

	public void initNotifier(Activity activity){
		
	}
	
	/**
	 * Marks login as requested and then delivers any login string that is already built, so a
	 * result that arrived before this call is not lost.
	 */
	public void showLogin(String jsonInfo){
		m_bIsShowLogin = true;
		notifyLoginSuccess();
	}
	
	public void showLoginView(){
		
	}
	
	/**
	 * Expects an object a subclass has opened and partly filled but not closed; the device and
	 * build fields are appended here, the object is closed, stored and delivered. Any exception
	 * thrown while gathering values is printed, and in that case m_pLoginStr keeps its old value.
	 */
	protected void onLoginSuccess(JSONStringer jStr){
			
		   	TelephonyManager  telephonyManager=(TelephonyManager)m_pMainActivity.getSystemService(Context.TELEPHONY_SERVICE);			  	
			DisplayMetrics dm = new DisplayMetrics();  
	        // Fills dm with the display size; for example, a width of 1080 and a height of 2340
	        // give the resolution string "1080x2340".
	        m_pMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        int iw = dm.widthPixels;  
			int ih = dm.heightPixels;  
			try {
				String imei = ResUtils.getDeviceId(m_pMainActivity);
				
                jStr.key("IS_SWITCH").value(isCanSwitch());
                jStr.key("IsApkTest").value(m_bIsApkTest);
                jStr.key("platform").value(getPlatform());
                jStr.key("serverCfg").value(getServerCfg());
	            jStr.key("VERSION").value(GameConfig.VERSION);
	            jStr.key("Packaged_Version").value(GameConfig.SHOW_VERSION);
	            jStr.key("channel").value(getChannelType());
	            jStr.key("imei").value(imei);
	            jStr.key("os").value("android");
	            jStr.key("DEBUG").value(GameConfig.DEBUG);
	            jStr.key("device_type").value(3);
	            jStr.key("sysver").value(android.os.Build.VERSION.RELEASE);
	            jStr.key("resolution").value(String.valueOf(iw)+"x"+String.valueOf(ih));
	            jStr.key("operator").value(ResUtils.getSimOperatorInfo());
	            jStr.key("net").value(ResUtils.getNetType());
	            jStr.key("serial").value(ResUtils.getSerialNumber());
	            jStr.key("sim").value(telephonyManager.getLine1Number());
	            jStr.key("ttime").value(ResUtils.getTime());
	            jStr.key("brand").value(android.os.Build.BRAND);
	            jStr.key("device").value(android.os.Build.MODEL);
	     		// Closes the object the subclass opened, so toString now yields the whole JSON
	     		// text.
	     		jStr.endObject();
	     		m_pLoginStr = jStr.toString();
	     		ResUtils.debug("onLoginSuccess:"+m_pLoginStr);
				notifyLoginSuccess();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Delivers only when a login string exists and showLogin has run; it is called from both
	 * sides, so the order of the login request and the channel callback does not matter.
	 */
	protected void notifyLoginSuccess(){
		if(m_pLoginStr != "" && m_bIsShowLogin){
			m_pMainActivity.onLoginSuccess(m_pLoginStr);
		}
	}
	

	/**
	 * Reported as IS_SWITCH in the login JSON; subclasses can override it.
	 */
	protected boolean isCanSwitch(){
		return true;
	}
	

	public void setGameRoleInfo(String jsonInfo){

	}
	
	public void realAuthen(String jsonInfo){

	}
		
	public void payment(String jsonInfo){

	}
	
	public void logout(){

	}

	/**
	 * getConfig returns the object still open, so an override can add keys; this method closes it
	 * and passes the text to the activity's onGetConfig.
	 */
	public void getConfigStr(){
		try {
			JSONStringer jStr = getConfig();
			jStr.endObject();
			
			String jsonStr = jStr.toString();
			ResUtils.debug("getConfigStr:"+jsonStr);
     		m_pMainActivity.onGetConfig(jsonStr);
     	} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an open object, or null if building it throws.
	 */
	protected JSONStringer getConfig(){
		try{
	        JSONStringer jStr = new JSONStringer().object();
			jStr.key("DEBUG").value(GameConfig.DEBUG);
			jStr.key("device").value(android.os.Build.MODEL);
			jStr.key("platform").value(getPlatform());
			jStr.key("IsCustomer").value(true);
			jStr.key("IS_OFFICIALLOGIN").value(true);
	        return jStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
    protected boolean isRealShare(){
    	return true;
    }
	

    public void showShare(String jsonInfo){
	}

	public void exitSDk(){
		
	}
	
	public boolean isShowExitDialog(){
		return false;
	}
	
	/**
	 * The defaults here are empty strings; onLoginSuccess writes them as platform, serverCfg and
	 * channel unless a subclass overrides them.
	 */
	public String getPlatform(){
		return "";
	}
	public String getServerCfg(){
		return "";
	}
	public String getLoaderUrl(){
		return "";
	}
	public String getChannelType(){
		return "";
	}

}
