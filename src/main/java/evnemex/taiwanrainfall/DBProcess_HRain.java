/*
 * Stores heavy-rain messages in a private SQLite table and reads back the newest ones. classInit
 * must run first: it opens or creates the database and the table and keeps the handle in db.
 * addData and queryData use that handle until closeDB. Each row holds a time string, a title and a
 * detail under an autoincrement id.
 */
package evnemex.taiwanrainfall;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DBProcess_HRain {

    static final String db_name="DB_HRain";
    static final String tb_name="HRain5";
    static final String TAG_COLUMN_TIME = "time";
    static final String TAG_COLUMN_TITLE = "title";
    static final String TAG_COLUMN_DETAIL = "detail";
    public Activity actSource;
    static final String[] FROM = {TAG_COLUMN_TIME, TAG_COLUMN_TITLE,TAG_COLUMN_DETAIL};
    SQLiteDatabase db;

    public void classInit(Activity actSourceInput){
        actSource=actSourceInput;
        db= actSource.openOrCreateDatabase(db_name, Context.MODE_PRIVATE, null); //開啟資料庫
        // IF NOT EXISTS lets each classInit call reuse the existing table and its rows.
        String init_table="CREATE TABLE IF NOT EXISTS "+
                            tb_name+" ( "
                            +BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                            +TAG_COLUMN_TITLE+" VARCHAR(200), "
                            +TAG_COLUMN_TIME+" VARCHAR(100), "
                            +TAG_COLUMN_DETAIL+" VARCHAR(500))";

        db.execSQL(init_table);
    }

    public void addData(String strTime,String strTitle, String strDetail){
        ContentValues cv = new ContentValues(3);
        cv.put(TAG_COLUMN_TITLE, strTitle);
        cv.put(TAG_COLUMN_TIME, strTime);
        cv.put(TAG_COLUMN_DETAIL, strDetail);
        // insert returns -1 on failure instead of throwing, and that result is not used here.
        db.insert(tb_name, null, cv);
    }

    public void closeDB(){
        db.close();
    }

    public Cursor queryData(){
        // Returns at most 10 rows, highest _id first; for example, with 12 rows it returns ids 12
        // down to 3.
        String query =" SELECT "+BaseColumns._ID+","
                +TAG_COLUMN_TIME+","+TAG_COLUMN_TITLE+","+TAG_COLUMN_DETAIL+" FROM "+tb_name
                + " order by "+BaseColumns._ID+" desc limit 10";
        Cursor cur = db.rawQuery(query, null);

        // An empty table is seeded with two sample alerts. The cursor has already counted zero
        // rows, so the seeds appear only from the next query on.
        if(cur.getCount()==0) {
            addData("201603251515001", "大雨特報", "華南雲雨區東移影響，今（２５）日南投地區及臺中、嘉義、高雄及臺東山區仍有局部大雨發生的機率；連日降雨，山區請慎防坍方及落石。");
            addData("201603252320001", "解除大雨特報", "由於降雨趨於緩和，發生大雨的機率降低，故解除大雨特報。");
        }

        return cur;
    }

}
