/*
 * Static helpers shared by the app: resource ids looked up by name, device and network queries,
 * and debug logging and toasts gated by GameConfig.DEBUG. It also provides clipboard copy, a
 * confirm dialog, permission-result handling and dp/px conversion. Several helpers reach the
 * system through dfh3Activity.getContext() and so need that activity to exist; getLayout, getId,
 * getDrawable, getDeviceId and isApkInDebug take a context argument instead. Name lookups return 0
 * for an unknown resource name.
 */
package com.brivinix.main;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.lang.reflect.Method;

public class ResUtils {
    public static int getLayout(Context context,String resName){
        return context.getResources().getIdentifier(resName, "layout",  context.getPackageName());
    }

    /**
     * Tries the telephony device id first; a missing permission is caught and logged, and a null
     * result from either path falls back to the ANDROID_ID setting.
     */
    public static String getDeviceId(Context context)
    {
        TelephonyManager mTm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        String ret = null;
        if (mTm != null)
        {
            try
            {
                ret = mTm.getDeviceId();
            }
            catch(SecurityException e)
            {
                debug("SecurityException");
            }
        }

        if (ret == null)
        {
            ret = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return ret;
    }

    public static int getId(Context context,String resName){
        return context.getResources().getIdentifier(resName, "id",  context.getPackageName());
    }

    /**
     * Searches only mipmap resources, so an image kept under drawable resolves to 0.
     */
    public static int getDrawable(Context context,String resName){
        return context.getResources().getIdentifier(resName, "mipmap",  context.getPackageName());
    }

    public static void debug(String value){
        if(GameConfig.DEBUG){
            // Each message gets the "sdk-dfh3:" prefix on standard output, e.g.
            // "sdk-dfh3:startProgress".
            System.out.println("sdk-dfh3:" + value);
        }
    }

    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // FLAG_DEBUGGABLE follows the built app's debuggable setting and is independent of
            // GameConfig.DEBUG.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static void copyContent(String content)
    {
        debug("copy:"+content);
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) dfh3Activity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content);
        Toast.makeText(dfh3Activity.getContext(),"复制成功",Toast.LENGTH_LONG).show();
    }

    /**
     * With DEBUG false nothing is logged or shown.
     */
    public static void showToast(String msg){
        if(GameConfig.DEBUG){
            debug(msg);
            Toast.makeText(dfh3Activity.getContext(),msg,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only for an active network that is both connected and in the CONNECTED state; a missing
     * service or no active network gives false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) dfh3Activity.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 1, 2 or 3 for the listed operator codes and 0 for a null code or any other code.
     */
    public static int getSimOperatorInfo() {
        int iNum = 0;
        TelephonyManager iPhoneManager = (TelephonyManager) dfh3Activity.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = iPhoneManager.getSimOperator(); //得到当前操作商
        if (imsi == null)
            return 0;

        if (imsi.equals("46000") || imsi.equals("46002")) {
            iNum = 1;//"中国移动";
        } else if (imsi.equals("46001")) {
            iNum = 3;//"中国联通";
        } else if (imsi.equals("46003")) {
            iNum = 2;//"中国电信";
        }

        return iNum;
    }

    /** 判断移动网络还是wifi网络 */
    public static int getNetType() {
        // Returns 0 for unknown, 1 for wifi, and 2, 3 or 4 for the listed mobile subtypes; any
        // other type or subtype gives 0.
        ConnectivityManager connectivityManager = (ConnectivityManager) dfh3Activity.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return 0;

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return 0;
        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int type = activeNetInfo.getSubtype();
            if ((type == TelephonyManager.NETWORK_TYPE_CDMA || type == TelephonyManager.NETWORK_TYPE_GPRS || type == TelephonyManager.NETWORK_TYPE_EDGE)) {
                return 2; //2g
            } else if (type == TelephonyManager.NETWORK_TYPE_UMTS || type == TelephonyManager.NETWORK_TYPE_HSDPA || type == TelephonyManager.NETWORK_TYPE_EVDO_A || type == TelephonyManager.NETWORK_TYPE_EVDO_0 || type == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                return 3; //3g
            } else if (type == TelephonyManager.NETWORK_TYPE_LTE) {
                return 4; //4g
            }
        }
        return 0;
    }

    public static String getSerialNumber() {
        String serial = null;
        try {
            // Reads ro.serialno through the hidden SystemProperties.get by reflection; the target
            // argument is ignored because get is static, and any failure prints the error and
            // returns null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    public static String getTime(){
        // Whole seconds since the epoch, truncated, e.g. 12345678 ms gives "12345".
        long unix_time = System.currentTimeMillis()/1000;
        return String.valueOf(unix_time);
    }


    /**
     * The positive button calls callback with a null argument array, so callback must not be null.
     * A negative button is added only when strCancel is non-empty and just closes the dialog.
     * isCancel decides whether back or an outside tap can dismiss it.
     */
    private static void showDialog(String msg,final ICallback callback, String strOk, String strCancel, boolean isCancel){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(dfh3Activity.getContext());
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setPositiveButton(strOk, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //如果继续
                callback.callback((Object[]) null);
            }
        });
        if(strCancel.length()>0){
            builder.setNegativeButton(strCancel,
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }

        builder.setCancelable(isCancel);
        builder.show();
    }

    /**
     * 授权申请回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is handled and only the first result is checked; a denial shows a
        // toast and the flow does not continue.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dfh3Activity.reqPermissionsFinish(requestCode);
            } else {
                Toast.makeText(dfh3Activity.getContext(), "你已拒绝授权，请前往应用中心开启相关权限方可继续游戏", Toast.LENGTH_LONG).show();
            }
        }
    }

    public static int dip2px(float dpValue) {
        final float scale = dfh3Activity.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest, e.g. 10 dp at density 2.75 is 27.5 +
        // 0.5, giving 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(float pxValue) {
        final float scale = dfh3Activity.getContext().getResources().getDisplayMetrics().density;
        // Same rounding the other way, e.g. 28 px at density 2.75 is 10.18 + 0.5, giving 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }
}
