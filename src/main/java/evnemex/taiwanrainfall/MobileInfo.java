/*
 * Reads device identifiers through the activity held in actMobile: the subscriber id, SIM serial
 * and device id from TelephonyManager, and the Android ID from secure settings. actMobile must be
 * set before any getter is called, because each getter uses it.
 */
package evnemex.taiwanrainfall;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MobileInfo {
    public Activity actMobile;

	// 透過 TelephonyManager 取得 SubscriberId
	// 需求權限 READ_PHONE_STATE
	public String getSimServiceNumber() {
		TelephonyManager tm = (TelephonyManager) actMobile
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getSubscriberId needs READ_PHONE_STATE and returns null when the value is not available.
		String number = tm.getSubscriberId();
		return number;

	}

	// 透過 TelephonyManager 取得 SIM 卡序號 SimSerialNumber
	public String getSimSerialNumber() {
		TelephonyManager tm = (TelephonyManager) actMobile
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simSerialNumber = tm.getSimSerialNumber();
		return simSerialNumber;

	}

	// 透過 TelephonyManager 取得硬體 IMEI
	// 需求權限 READ_PHONE_STATE
	public String getImeiNumber() {
		TelephonyManager tm = (TelephonyManager) actMobile
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		return imei;

	}

	// 透過 Android_Id 取得
	public String getAndroidId() {

        String android_id = Settings.Secure.getString(actMobile.getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The Android ID is also written to the verbose log under the ola_log tag.
        Log.v("ola_log", "android_id:"+android_id);

        return android_id;
	}

}
