/*
 * Activity with no layout that stores one heavy-rain message from its Intent extras and finishes
 * at once. It reads the id, title and detail, strips a fixed prefix from the id, and inserts a row
 * through DBProcess_HRain, with the stripped id going into the time column. It closes the database
 * before finishing.
 */
package evnemex.taiwanrainfall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class DBHRain extends AppCompatActivity {

    public String TAG_MSG_ID="Tag_Msg_Id";
    public String TAG_TITLE="Tag_Title";
    public String TAG_DETAIL="Tag_Detail";

    String strMsgId="";
    String strTitle="";
    String strDetail="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intentSource=getIntent();
        // The Intent must carry extras; without them getExtras returns null and the next line
        // throws.
        Bundle bundleSource=intentSource.getExtras();
        strMsgId=bundleSource.getString(TAG_MSG_ID);
        strTitle=bundleSource.getString(TAG_TITLE);
        strDetail=bundleSource.getString(TAG_DETAIL);

        String strMsgIdReplace=strReplaceMsgId(strMsgId);

        DBProcess_HRain dbProcess=new DBProcess_HRain();
        dbProcess.classInit(this);
        dbProcess.addData(strMsgIdReplace,strTitle,strDetail);
        dbProcess.closeDB();

        finish();
    }

    public String strReplaceMsgId(String strSource){
        String strReturn;

        // For example, "CWB-Weather_extremely-rain_201603251515001" becomes "201603251515001"; an
        // id without the prefix passes through unchanged.
        strReturn=strSource.replace("CWB-Weather_extremely-rain_","");

        return strReturn;
    }
}
