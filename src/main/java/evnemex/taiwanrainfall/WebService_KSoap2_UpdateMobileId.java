/*
 * Registers a mobile id with a SOAP web service and records the outcome locally. uploadMobileId
 * packs six string properties into a SOAP 1.1 request, sends it over HTTP with ksoap2, and keeps
 * the reply text in strResponse. Only a reply of exactly "true" triggers
 * writeIsNeedUpload_RegId_Uploaded, which stores the id and the flags "no upload needed" and
 * "uploaded" in SharedPreferences. AsyncCallWS runs the upload off the main thread, taking its
 * arguments from this object's public fields and storing the result in boolUploadSuccess.
 */
package evnemex.taiwanrainfall;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService_KSoap2_UpdateMobileId {
	//WebService
	public String NAMESPACE = "http://cdx.epa.gov.tw/wsdl/NodeFileCtrl/1/";
	public String URL = "http://203.0.113.10/GCMMessage/Message.asmx";
	public String SOAP_ACTION = "http://cdx.epa.gov.tw/wsdl/NodeFileCtrl/1/uploadMobileId";
	public String METHOD_NAME = "uploadMobileId";
	private String TAG = "MOBILE";

	//Preferences
	public SharedPreferences settings;
	public static final String PREFS_NAME = "PrefsFile-GcmReceiver";
	public static String TAG_NEED_UPLOAD_REG_ID = "Tag_Need_Upload_Reg_Id";
	public static String TAG_REG_ID="Tag_Reg_Id";
	public static String TAG_UPLOADED="Tag_Uploaded";

	//Paras
	public String strAct = "YOUR_ACCOUNT";
	public String strPwd = "YOUR_PASSWORD";
	public String strMobileId = "";
	public String strPhoneNo = "";
	public String strPhoneType = "";
	public String strServiceId = "";
	public String strErrMsg = "";
	public String strResponse= "";
	
	/**
	 * Written by AsyncCallWS.doInBackground, so it holds the result only once that task has run.
	 */
	public Boolean boolUploadSuccess =false;
    
    /**
     * The parameters shadow the same-named fields, so a direct call uses its arguments, while
     * AsyncCallWS passes the fields. The method returns true only when the call succeeds and the
     * reply is "true"; every other reply or exception gives false and leaves the preferences
     * untouched.
     */
    public Boolean uploadMobileId(String strAct,String strPwd,String strMobileId
            ,String strPhoneNo,String strPhoneType,String strServiceId
                                  ,String strErrMsg){
    	Boolean boolReturn=false;

        //use SoapObject to save information that is needed to call the method
        SoapObject request = new SoapObject( NAMESPACE, METHOD_NAME);
        
        //create Property and add to SoapObject
        PropertyInfo mobileInfo_strAct = new PropertyInfo();
        mobileInfo_strAct.setName( "strAct" );
        mobileInfo_strAct.setValue( strAct );
        mobileInfo_strAct.setType( String.class );
        request.addProperty(mobileInfo_strAct);
        
        PropertyInfo mobileInfo_strPwd = new PropertyInfo();
        mobileInfo_strPwd.setName( "strPwd" );
        mobileInfo_strPwd.setValue( strPwd );
        mobileInfo_strPwd.setType( String.class );
        request.addProperty(mobileInfo_strPwd);
        
        PropertyInfo mobileInfo_strMobileId = new PropertyInfo();
        mobileInfo_strMobileId.setName( "strMobileId" );
        mobileInfo_strMobileId.setValue( strMobileId );
        mobileInfo_strMobileId.setType( String.class );
        request.addProperty(mobileInfo_strMobileId);
        
        PropertyInfo mobileInfo_strPhoneNo = new PropertyInfo();
        mobileInfo_strPhoneNo.setName( "strPhoneNo" );
        mobileInfo_strPhoneNo.setValue( strPhoneNo );
        mobileInfo_strPhoneNo.setType( String.class );
        request.addProperty(mobileInfo_strPhoneNo);
        
        PropertyInfo mobileInfo_strPhoneType = new PropertyInfo();
        mobileInfo_strPhoneType.setName( "strPhoneType" );
        mobileInfo_strPhoneType.setValue( strPhoneType );
        mobileInfo_strPhoneType.setType( String.class );
        request.addProperty(mobileInfo_strPhoneType);
        
        PropertyInfo mobileInfo_strServiceId = new PropertyInfo();
        mobileInfo_strServiceId.setName( "strServiceId" );
        mobileInfo_strServiceId.setValue( strServiceId );
        mobileInfo_strServiceId.setType( String.class );
        request.addProperty(mobileInfo_strServiceId);        
        
        //SoapSerializationEnvelope to save the soap request information.
        SoapSerializationEnvelope envelope =
                new SoapSerializationEnvelope(SoapEnvelope.VER11);
        
        // Formats the request the way ASP.NET (.asmx) services expect, which this service's URL
        // implies.
        envelope.dotNet = true;    
    	envelope.setOutputSoapObject(request);
    	
        //set up HttpTransportSE to call WS
    	HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			
			 // A reply that is not a primitive value throws ClassCastException here, which the
			 // catch below turns into a false result; strResponse keeps its earlier value in that
			 // case.
			 SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
		     strResponse=response.toString();
		     
		     Log.i(TAG, "Posted and return message:"+strResponse );
		     
		     if(strResponse.equals("true")){
		    	 boolReturn = true;
		    	 // Stores the uploaded id with the need-upload flag cleared and the uploaded flag
		    	 // set, so a later check can skip registering the same id again.
		    	 writeIsNeedUpload_RegId_Uploaded(false,strMobileId,true);
		     }			
		}
        catch (Exception e) {
			// Network errors, SOAP faults and parsing failures all end here; the method then falls
			// through and returns false.
			e.printStackTrace();
		}
  
        return boolReturn;
    }

	/**
	 * The three values are written in one editor and saved together by commit, so they are updated
	 * as a set rather than one by one.
	 */
	public void writeIsNeedUpload_RegId_Uploaded(Boolean boolNeedUpload,String strRegId,Boolean boolUploaded){
		//Write the upload state and registration id to SharedPreferences.
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean( TAG_NEED_UPLOAD_REG_ID, boolNeedUpload );
		editor.putString(TAG_REG_ID,strRegId);
		editor.putBoolean(TAG_UPLOADED,boolUploaded);
		// Commit the edits!
		editor.commit();
		Log.i(TAG, "Success update preference data!!");
	}
    
    /**
     * Runs uploadMobileId on a background thread; the fields must be filled before execute, since
     * doInBackground ignores its params and reads them instead.
     */
    public class AsyncCallWS extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground( String... params ){
			Log.i(TAG, "doInBackground");
			
        	boolUploadSuccess=uploadMobileId(strAct,strPwd,strMobileId,
                	strPhoneNo,strPhoneType,strServiceId,strErrMsg);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			Log.i(TAG, "onPostExecute");
			// Runs on the main thread after doInBackground, so strResponse shows this upload's
			// reply, or the previous value if the call failed.
			Log.i(TAG, strResponse+ "∞ F");
		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute");
			Log.i(TAG, "Posting");
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Log.i(TAG, "onProgressUpdate");

		}
	}
	
}
