/*
 * Tracks whether this device's GCM registration id has been obtained and sent to the server,
 * keeping the flags both in fields and in the preferences named strPreName. Callers call classInit
 * first, then updateSataus. Depending on the flags, updateSataus does nothing, asks GCM for an id
 * in the background, marks an existing id for upload, or sends the id and the IMEI through
 * WebService_KSoap2_UpdateMobileId. The TAG_ strings serve as preference keys, as log tags and as
 * values sent to the service.
 */
package evnemex.taiwanrainfall;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evnemex.util.PreferenceUsage;

import java.io.IOException;

/**
 *
 * <p>這是用來收集使用者註冊資料的方法
 * <p>分成下列項目
 * <hr>
 * <ul>
 * <li>SubscriberId SimServiceId
 * <li>SIM 卡序號 SimSerialId
 * <li>設備 IMEI 號碼 ImeiId
 * <li>Android Id
 * </ul>
 * <p>資料獲得後便可以註冊至伺服器
 *
 * @see PreferenceUsage
 */
public class MobileRegStatus {
	//行動相關tag欄位
	public static String TAG_SIM_SERVICE_ID = "SimServiceId";
	public static String TAG_SIM_SERIAL_ID = "SimSerialId";
	public static String TAG_IMEI_NUMBER = "ImeiId";
	public static String TAG_ANDROID_NUMBER = "AndroidId";
	public static String TAG_ENABLE_NOTIFICATION = "TagEnableNotification";
	public static String TAG_SUCCESS_UPLOAD_MOBILE_ID = "SuccessUploadMobileId";

    //註冊相關TAG
    public static String TAG_NEED_UPLOAD_REG_ID = "Tag_Need_Upload_Reg_Id";
	/**
	 * Preference keys for the registration state; this class writes TAG_REG_ID, TAG_GOT_REG_ID and
	 * TAG_NEED_UPLOAD_REG_ID.
	 */
	public static String TAG_GOT_REG_ID = "Tag_Got_Reg_Id";
	public static String TAG_REG_ID = "Tag_Reg_Id";
	public static String TAG_UPLOADED = "Tag_Uploaded";


	// Android and Apple Tag for log
	public static String TAG_ANDROID = "ANDROID";
	public static String TAG_APPLE = "APPLE";

	// LOG FOR MOBILE ID
	public static String TAG_LOG_MOBILE = "MOBILE_NUMBER";

	// hrain service tag string
	public static String TAG_HRAIN = "HRAIN";

	// 各種預設值初始化
	Boolean boolEnable = false;
	/**
	 * classInit overwrites these flags, and updateSataus picks its state from them.
	 */
	Boolean boolGotRegId = false;
	Boolean boolNeedUpload = false;
	Boolean boolUploaded = false;

	//行動電話來源初始測試值
    public String strPhoneNumber = "1234567890";
    /**
     * postRegId replaces these with the values read through MobileInfo.
     */
    public String strSimSerialNumber = "12345678901";
    public String strImeiNumber = "123456789012";
    public String strAndroidId = "1234567890123";

    // GCM 相關變數宣告
    GoogleCloudMessaging gcm;
    Activity actMobile;

    // 初始傳遞參數
    String strPreName = "";
    /**
     * Must be non-null before updateSataus or getRegId runs, because they call length() and
     * equals() on it; an empty string means no id yet.
     */
    String strRegId;

    String regid = ""; // 註冊編號

    // Google Cloud Messaging Sender_ID
    String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

    /**
     * Returns 0 when disabled, 3 when already uploaded, 2 when an upload is pending (after
     * starting postRegId), and 1 otherwise. In state 1, an empty strRegId starts getRegId, while a
     * stored id is only flagged for upload. For example, enabled, not uploaded, no upload pending
     * and a non-empty id returns 1 and sets boolNeedUpload, so the next call returns 2.
     */
    public int updateSataus() {

        // return value
        int intState = 0;

        if (!boolEnable) {
            intState = 0;

        }else{
            if (!boolUploaded) {

                if (boolNeedUpload) {

                    // need upload regid and mobile id!!
                    intState = 2;
                    Log.i(TAG_LOG_MOBILE, "RegIdState:2");
                    // update mobile id
                    postRegId();

                }else{

                    // not upload regid yet!!
                    intState = 1;
                    Log.i(TAG_LOG_MOBILE, "RegIdState:1");

                    // 檢查 regid 是否存在, 若是不存在, 到 Google 註冊
                    if (strRegId.length() == 0) {
                        // 取得 註冊資料
                        getRegId();
                    }else{
                        PreferenceUsage pu = new PreferenceUsage(actMobile, strPreName);

                        // 設定註冊號碼需要上傳
                        Log.i(TAG_LOG_MOBILE, "Need to Upload!!");
                        // Both the field and the stored flag are set, so the next call returns 2,
                        // whether on this instance or after the flags are reloaded.
                        boolNeedUpload = true;
                        pu.writeSingleBoolVar(TAG_NEED_UPLOAD_REG_ID, true);

                    }

                }

            }else{
                // already uploaded regid and mobile id, do nothing!!
                intState = 3;
                Log.i(TAG_LOG_MOBILE, "RegIdState:3");
            }

        }


        return intState;
    }
	
	// Class initiation
	public void classInit(Activity actSource, String strPreNameSource,
			Boolean boolEnableSource, Boolean boolGotRegIdSource,
            String strRegIdSource, Boolean boolNeedUploadSource, Boolean boolUploadedSource) {
		
		// Supplies the activity used for preferences, telephony and GCM, along with the stored
		// flags and id; this must happen before updateSataus.
		this.actMobile  = actSource;
		this.strPreName = strPreNameSource;
		this.boolEnable = boolEnableSource;
		this.boolGotRegId = boolGotRegIdSource;
		this.strRegId = strRegIdSource;
		this.boolNeedUpload = boolNeedUploadSource;
		this.boolUploaded = boolUploadedSource;
		
	}
	
	public void postRegId () {

		Boolean boolUploadSuccessStatus = false;

		// 取得行動電話資料
        String[] strMobile = getMobileInfo(actMobile);

        strPhoneNumber = strMobile[0];
        strSimSerialNumber = strMobile[1];
        strImeiNumber = strMobile[2];
        strAndroidId = strMobile[3];

        Log.i(TAG_LOG_MOBILE, "PhoneNumber:" + strPhoneNumber);
        Log.i(TAG_LOG_MOBILE, "SimSerialNumber:" + strSimSerialNumber);
        Log.i(TAG_LOG_MOBILE, "ImeiNumber:" + strImeiNumber);
        Log.i(TAG_LOG_MOBILE, "AndroidNumber:" + strAndroidId);

        PreferenceUsage pu = new PreferenceUsage(actMobile, strPreName);

        /***************************************************************
         **** Web Service implement ! Start!! *****
         ***************************************************************/
        // variable defined for readability
        String tmpServiceId, tmpMobileId, tmpPhoneType, tmpPhoneNo;

        // all value must be String type
        tmpServiceId = TAG_HRAIN;
        // The GCM registration id is sent as the mobile id and the IMEI as the phone number.
        tmpMobileId = strRegId;
        tmpPhoneType = TAG_ANDROID;
        tmpPhoneNo = strImeiNumber;

        WebService_KSoap2_UpdateMobileId ws = new WebService_KSoap2_UpdateMobileId();

        ws.strMobileId = tmpMobileId;
        ws.strPhoneNo = tmpPhoneNo;
        ws.strPhoneType = tmpPhoneType;
        ws.strServiceId = tmpServiceId;

        // The web service object gets the same preferences file, opened in private mode.
        SharedPreferences settings = actMobile.getSharedPreferences(strPreName, Context.MODE_PRIVATE);
        ws.settings = settings;

        // 實作 Async call with WS
        WebService_KSoap2_UpdateMobileId.AsyncCallWS task = ws.new AsyncCallWS();
        task.execute();

        // When boolUploadSuccess is true, the stored need-upload flag is cleared; otherwise it
        // stays set and the failure is only logged.
        boolUploadSuccessStatus = ws.boolUploadSuccess;

        if (boolUploadSuccessStatus) {
            pu.writeSingleBoolVar(TAG_NEED_UPLOAD_REG_ID, false);
            Log.i(TAG_LOG_MOBILE, "Success Upload Regid!!");
        }else{
            Log.i(TAG_LOG_MOBILE, "Failed Upload Regid!!");
        }
	
	}
	
	/**
	 * Returns four identifiers in a fixed order: subscriber id, SIM serial, IMEI and Android ID;
	 * any of them may be null when the platform cannot supply it.
	 */
	public String[] getMobileInfo( Activity actMobile ) {
		
		MobileInfo mi = new MobileInfo();
		
		mi.actMobile = actMobile;

        String[] arrMobileInfo = new String[] {
        mi.getSimServiceNumber(),
        mi.getSimSerialNumber(),
        mi.getImeiNumber(),
        mi.getAndroidId()
        };

		return arrMobileInfo;
	
	}
	
	public void getRegId() {
		// gcm.register blocks on network I/O, so it runs in doInBackground, off the main thread.
		new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // The GoogleCloudMessaging instance is created once, on first use, and kept in
                    // gcm.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(actMobile.getApplicationContext());
                    }
                    regid = gcm.register(PROJECT_NUMBER);

                    // The preferences and strRegId change only when GCM returns a different,
                    // non-empty id; only the stored need-upload flag is set here, not the
                    // boolNeedUpload field.
                    if (!strRegId.equals(regid)) {
                    PreferenceUsage pu = new PreferenceUsage(actMobile,
                            strPreName);

                    if (regid.length() > 0) {

                        pu.writeSingleStringVar(TAG_REG_ID, regid);
                        pu.writeSingleBoolVar(MobileRegStatus.TAG_GOT_REG_ID, true);
                        pu.writeSingleBoolVar(
                                MobileRegStatus.TAG_NEED_UPLOAD_REG_ID,
                                true);

                        strRegId = regid;
                    }

                }

                    msg = "Device registered, Registration ID=" + regid
                            + ",\nIsNeedUpload:" + boolNeedUpload.toString();
                    Log.i(TAG_LOG_MOBILE, msg);
                } catch (IOException ex) {

                    // An IOException from register is logged and leaves strRegId and the
                    // preferences unchanged.
                    msg = "Error :" + ex.getMessage();
                    Log.e(TAG_LOG_MOBILE, msg);

                }

                return msg;
            }

            // onPostExecute is empty, so the caller gets no callback when registration finishes.
            @Override
            protected void onPostExecute(String msg) {
            }

        }.execute(null, null, null);

	}	
}
