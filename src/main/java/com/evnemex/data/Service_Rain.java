/*
 * Background service that runs a self-rescheduling task on a Handler every intTimeMin minutes. A
 * run checks a stored boolean flag and, if it is not set, seeds the rainfall table through
 * DB_RAIN.initDB and then stores the flag. Once the flag is known to be set, each later run starts
 * an OD_RAIN download. onDestroy removes pending runs.
 */
package com.evnemex.data;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.evnemex.util.DateTimeUtil;
import com.evnemex.util.PreferenceUsage;

public class Service_Rain extends Service {
	public String PRES_NAME_GRD = "MyPrefsFile";
	public String TAG_GRD_UPDATE_TIME = "TagGrdUpdateTime";
	/**
	 * Built at field initialization with this service as Context; it opens the database only
	 * later, when an update runs.
	 */
	OD_RAIN objOdRain = new OD_RAIN(this,PRES_NAME_GRD);
	int intThread = 0;
	boolean boolIsInitFinished = false; //資料初始化完成
	/**
	 * Delay is intTimeMin*60000 ms, so 60 gives 3,600,000 ms, one hour between runs.
	 */
	int intTimeMin = 60; //更新間隔(分鐘)
	String TAG_IS_INIT_FINISH = "TagIsInitFinish";
	String TAG_LOG_SERVICE = "LOG_SERVICE";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG_LOG_SERVICE, "Service onStartCommand");
		// 啟動計時器
        handler.postDelayed(showTime, intTimeMin*60000);
        return Service.START_STICKY;                   
    }

	@Override
	public IBinder onBind(Intent intent) {		
		// 不提供繫結
		return null; 		
	}
	
	@Override
    public void onDestroy() {
		handler.removeCallbacks(showTime);
        super.onDestroy();
    }
	
	private Handler handler = new Handler();
	// 定時執行的工作
	private Runnable showTime = new Runnable() {
		public void run() {
			// 取得目前時間
			String strNow = DateTimeUtil.getNowString();
			Log.i(TAG_LOG_SERVICE,"strNow:"+strNow+",intThread:"+String.valueOf(intThread));
			intThread += 1;
			
			// 每intTimeMin分鐘執行一次
			if(!boolIsInitFinished){//執行雨量DB初始化									
				PreferenceUsage pu = new PreferenceUsage(Service_Rain.this, PRES_NAME_GRD);
				boolIsInitFinished = pu.readSingleBoolVar(
							TAG_IS_INIT_FINISH, false); //若沒有儲存資料, 預設值是false
				if (!boolIsInitFinished){ //如果尚未儲存資料, 則執行初始化
					initGRDDB();// 初始化DB
					Log.i(TAG_LOG_SERVICE,"Finish DB Initialization!!");
					pu.writeSingleBoolVar(TAG_IS_INIT_FINISH, true);
					boolIsInitFinished = true;
				}
			}else{// 更新雨量資料 -----------------------------------------------------------------
				// Only errors in starting the thread reach this catch; exceptions inside the
				// download thread are handled there.
				try {
						objOdRain.exeDonwload(); // 執行雨量資訊下載
				} catch (Exception e) {
				}
				Log.i(TAG_LOG_SERVICE,"Updating New Data!!");
			}
			
			// 再次排程自己, 於intTimeMin分鐘後執行
			handler.postDelayed(this, intTimeMin*60000);
		}
	};
	/**
	 * Runs on the Handler's thread and inserts all MAX rows before returning.
	 */
	private void initGRDDB() {
		DB_RAIN objDbRain = new DB_RAIN(this,PRES_NAME_GRD);
		objDbRain.initDB();
		Log.i(TAG_LOG_SERVICE,"Initialize DB!!");
	}
}
