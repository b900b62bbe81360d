/*
 * Loads every station row from the local rainfall table, keeps those whose publish time mentions
 * today's or yesterday's date, and passes them to MapsMarkerActivity as ten parallel string arrays
 * plus the first row's publish time, then finishes. Database and table names and the slot count
 * MAX come from a DB_RAIN built with a preferences name. Index i refers to the same station in
 * every array, and each array holds exactly MAX entries: rows with other dates and slots beyond
 * the table's last row are filled with empty strings. Rows past MAX are not read.
 */
package evnemex.taiwanrainfall;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evnemex.data.DB_RAIN;
import com.evnemex.util.DateTimeUtil;

public class InitDB extends AppCompatActivity {
    Cursor cur;
    SQLiteDatabase db;
    String PRES_NAME="MyPrefsFile";
    /**
     * Field initializers run in order, so the three fields below read their values from
     * obj_db_rain after it is built.
     */
    DB_RAIN obj_db_rain=new DB_RAIN(this,PRES_NAME);
    String DB_NAME=obj_db_rain.DB_NAME;//雨量資料資料庫
    String TB_NAME=obj_db_rain.TB_NAME;//每一level的Table
    int MAX=obj_db_rain.MAX;//最大測站筆數(大約)
    DateTimeUtil dtu = new DateTimeUtil();
    String DBPublishTime="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_db);

        String[] arraySiteId=new String[MAX];//測站編號
        String[] arraySiteName=new String[MAX];//測站名稱
        String[] arrayCounty = new String[MAX];//縣市
        String[] arrayTownship= new String[MAX];//鄉鎮
        String[] arrayTWD67Lon = new String[MAX];//經度
        String[] arrayTWD67Lat = new String[MAX];//緯度
        String[] arrayRainfall10min =new String[MAX];
        String[] arrayRainfall1hr =new String[MAX];
        String[] arrayRainfall24hr =new String[MAX];
        // Publication time
        String[] arrayPublishTimes = new String[MAX];
        // Read stations list from SQLite
        db=this.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // Column positions 0 to 9 in this SELECT are the indexes read by cur.getString below, with
        // 9 being PublishTime.
        cur = db.rawQuery(
                "SELECT SiteId,SiteName,County,Township,TWDLon,TWDLat,Rainfall10min,Rainfallhr,Rainfall24hr,PublishTime FROM " + TB_NAME, null);
        // Computed once, so every row is checked against the same two date strings.
        String strToday=dtu.getTodayString();
        String strYesterday=dtu.getYesterdayString();
        //====================get data from sqlite db====================
        cur.moveToFirst();
        // Fills MAX slots; slots past the table's last row count as not published in the range.
        for (int i = 0; i < MAX; i++) {
            // 第零列取得DB更新時間
            if(i==0 && !cur.isAfterLast()){
                // Taken from the first row whatever its date, so it may be older than the kept
                // stations; with an empty table it stays empty.
                DBPublishTime=cur.getString(9);
            }
            // Once the cursor has passed its last row, the empty text fails both date checks and
            // the slot is blanked.
            String strSiteDate=cur.isAfterLast() ? "" : cur.getString(9);

            // Keep only stations published today or yesterday
            if((strSiteDate.contains(strToday)||strSiteDate.contains(strYesterday))){
                arraySiteId[i]=cur.getString(0);//測站編號
                arraySiteName[i] =cur.getString(1);//測站名稱
                arrayCounty[i]=cur.getString(2);//縣市
                arrayTownship[i]=cur.getString(3);//鄉鎮
                arrayTWD67Lon[i]=cur.getString(4);//經度
                arrayTWD67Lat[i]=cur.getString(5);//緯度
                arrayRainfall10min[i]=cur.getString(6);//目前十分鐘累積雨量
                arrayRainfall1hr[i]=cur.getString(7);//目前一小時累積雨量
                arrayRainfall24hr[i]=cur.getString(8);//目前24小時累積雨量
                arrayPublishTimes[i] = cur.getString(9);//發布時間
            }else{
                arraySiteId[i]="";//測站編號
                arraySiteName[i] ="";//測站名稱
                arrayCounty[i]="";//縣市
                arrayTownship[i]="";//鄉鎮
                arrayTWD67Lon[i]="";//經度
                arrayTWD67Lat[i]="";//緯度
                arrayRainfall10min[i]="";//目前十分鐘累積雨量
                arrayRainfall1hr[i]="";//目前一小時累積雨量
                arrayRainfall24hr[i]="";//目前24小時累積雨量
                arrayPublishTimes[i] = "";//發布時間
            }
            // Advancing past the last row is harmless; isAfterLast stays true for the remaining
            // slots.
            cur.moveToNext();
        }
        cur.close();
        db.close();
        //====================get data from sqlite db====================
        // 顯示地圖
        showMap(arraySiteId,arraySiteName, arrayCounty,
                arrayTownship, arrayTWD67Lon, arrayTWD67Lat,
                arrayRainfall10min,arrayRainfall1hr,arrayRainfall24hr,arrayPublishTimes,DBPublishTime);
        // Ending this activity keeps it off the back stack, so leaving the map does not return
        // here.
        this.finish();
    }
    // 顯示地圖
    public void showMap(String[] arraySiteId,String[] arraySiteName, String[] arrayCounty,
                        String[] arrayTownship, String[] arrayTWD67Lon,
                        String[] arrayTWD67Lat,String[] arrayRainfall10min,
                        String[] arrayRainfall1hr,String[] arrayRainfall24hr,
                        String[] arrayPublishTimes,
                        String strDBPublishTime) {
        // Define target activity
        Intent i = new Intent(getApplicationContext(),
                MapsMarkerActivity.class);
        // Keys must match what MapsMarkerActivity reads; the TWD67 coordinate arrays travel under
        // the keys arrayTWDLon and arrayTWDLat.
        i.putExtra("arraySiteId",arraySiteId);
        i.putExtra("arraySiteName", arraySiteName);
        i.putExtra("arrayCounty", arrayCounty);
        i.putExtra("arrayTownship", arrayTownship);
        i.putExtra("arrayTWDLon", arrayTWD67Lon);
        i.putExtra("arrayTWDLat", arrayTWD67Lat);
        i.putExtra("arrayRainfall10min",arrayRainfall10min);
        i.putExtra("arrayRainfall1hr",arrayRainfall1hr);
        i.putExtra("arrayRainfall24hr",arrayRainfall24hr);
        i.putExtra("arrayPublishTime", arrayPublishTimes);
        i.putExtra("strDBPublishTime",strDBPublishTime);
        // Begin target activity
        startActivity(i);
    }
}
