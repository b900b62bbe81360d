/*
 * Handles each incoming push message on a worker thread. It reads the Base64-encoded title and
 * message plus a message id from the intent extras, decodes them, and posts a toast that also
 * records the last title and arrival time in shared preferences. When the stored notification flag
 * is on, it also shows a system notification and starts the DBHRain activity with the id, title
 * and detail. addDBData reads strMsgId from a field, so it depends on onHandleIntent having set
 * that field first. The wake lock from GcmBroadcastReceiver is released after each handled intent.
 */
package evnemex.taiwanrainfall;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Calendar;

public class GcmMessageHandler extends IntentService {
	/**
	 * Created in onCreate on the main thread, so runnables posted to it from the worker thread run
	 * on the UI thread, where a toast can be shown.
	 */
	private Handler handler;
	String strRegId;
	public  String TAG_MSG_ID="Tag_Msg_Id";
	public  String TAG_TITLE="Tag_Title";
	public  String TAG_DETAIL="Tag_Detail";
	String strMsgId="";
	String strTitle="";
	String strDetail="";
	Boolean boolEnable = false;
	Boolean boolGotRegId = false;
	Boolean boolNeedUpload = false;
	Boolean boolUploaded = false;
	String strTitleBase64 = "";
	String strDetailBase64 = "";
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String TAG_LASTMSG_TIME = "Tag_LastMsg_Time";
    public static final String TAG_LASTMSG_TITLE = "Tag_LastMsg_Title";
    public static String TAG_ENABLE_NOTIFICATION = "TagEnableNotification";
    public static String TAG_SUCCESS_UPLOAD_MOBILE_ID = "SuccessUploadMobileId";
    public static String TAG_NEED_UPLOAD_REG_ID = "Tag_Need_Upload_Reg_Id";
    public static String TAG_GOT_REG_ID = "Tag_Got_Reg_Id";
    public static String TAG_REG_ID = "Tag_Reg_Id";
    public static String TAG_UPLOADED = "Tag_Uploaded";
    
    public GcmMessageHandler()
    {
        super("GcmMessageHandler");
    }

    @Override
	public void onCreate()
	{
		super.onCreate();
		handler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
         // title and message arrive Base64 encoded
         strTitleBase64 = extras.getString("title");
         strDetailBase64 = extras.getString("message");
         // Kept in a field because addDBData reads strMsgId here instead of taking it from the
         // extras.
         strMsgId = extras.getString("msgid");
         Base64Util b64 = new Base64Util();
         strTitle = b64.Base64ToStrPLUS(strTitleBase64);
         strDetail = b64.Base64ToStrPLUS(strDetailBase64);
         
         // Runs before the enable check, so the toast and the saved last title appear even when
         // notifications are off.
         showToast();
	
		 Log.i("GCM", "Received : (" + messageType + ")  " + strTitle);
         SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
         // A missing key reads as false, so only the toast happens until the preference is set to
         // true.
         boolEnable =settings.getBoolean(TAG_ENABLE_NOTIFICATION, false);
         Log.i("LOG_GCM" , "boolEnable:"+boolEnable );

         if(boolEnable) {
	         generateNotification(getApplicationContext(), extras);
	         addDBData(getApplicationContext(), extras);
         }
		 // Release the wake lock provided by the WakefulBroadcastReceiver.
		 GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	public void showToast()
	{
		// Copied into a final local because the runnable runs later, and by then the worker may
		// have overwritten the field with the next message's title.
		final String strTitle = this.strTitle;
		handler.post(new Runnable()
		{
			public void run()
			{
				Toast.makeText(getApplicationContext(), strTitle,
						Toast.LENGTH_LONG).show();
		        SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = settings.edit();
                editor.putString(TAG_LASTMSG_TITLE, strTitle);
		    	Calendar c = Calendar.getInstance(); 
		    	String strNow = c.getTime().toString(); 

                editor.putString(TAG_LASTMSG_TIME, strNow);
                editor.commit();
			}
		});
	}


	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, Bundle extras) {
		int icon = R.drawable.ic_launcher;
	    long when = System.currentTimeMillis();
		String strTitleBase64 = "";
		String strDetailBase64 = "";

	    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Intent ni = new Intent(context, MainActivity.class);
	    ni.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    PendingIntent intent = PendingIntent.getActivity(context, 0, ni, 0);

	    Base64Util b64 = new Base64Util();
        strTitleBase64 = extras.getString("title","");
    	String strTitle = b64.Base64ToStrPLUS(strTitleBase64);
        strDetailBase64 = extras.getString("message","");
    	String strDetail = b64.Base64ToStrPLUS(strDetailBase64);

	    Notification noti = new NotificationCompat.Builder(context)
	    .setContentTitle(strTitle)
	    .setContentText(strDetail)
	    .setContentIntent(intent)
	    .setDefaults(Notification.DEFAULT_ALL)
	    .setSmallIcon(icon)
	    .setWhen(when)
	    .build();

	    // The fixed id 0 makes each new message replace the previous notification instead of
	    // adding another.
	    nm.notify(0, noti);
	}
	
	private void addDBData(Context context, Bundle extras){
		String strTitleBase64 = "";
		String strDetailBase64 = "";


		Base64Util b64 = new Base64Util();
		strTitleBase64 = extras.getString("title","");
    	String strTitle = b64.Base64ToStrPLUS(strTitleBase64);
        strDetailBase64 = extras.getString("message","");
    	String strDetail = b64.Base64ToStrPLUS(strDetailBase64);

		Intent actAddData = new Intent(context, DBHRain.class);
		// NEW_TASK is required because startActivity is called from a service context, not an
		// activity.
		actAddData.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Bundle bundle = new Bundle();
		bundle.putString(TAG_MSG_ID, strMsgId);
		bundle.putString(TAG_TITLE, strTitle);
		bundle.putString(TAG_DETAIL, strDetail);

		actAddData.putExtras(bundle);

		startActivity(actAddData);
	}


	
}
