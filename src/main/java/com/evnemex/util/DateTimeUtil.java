/*
 * Builds date strings and date parts from the device's current local time, and parses text into a
 * Date. Each method reads a fresh Calendar, so no state is shared between calls; only getNowString
 * is static, so the other methods need an instance.
 */
package com.evnemex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

	
    public static String getNowString() {

        Calendar c = Calendar.getInstance();

        int intYear=c.get(Calendar.YEAR);//年
        // Calendar.MONTH counts from 0, so adding 1 makes January 1.
        int intMonth=c.get(Calendar.MONTH)+1;//月
        int intDay=c.get(Calendar.DAY_OF_MONTH);//日
        int intHour=c.get(Calendar.HOUR_OF_DAY);//時
        int intMin=c.get(Calendar.MINUTE);//分
        int intSec=c.get(Calendar.SECOND);//秒

        // Pads every field except the year to two digits, so 5 March 2016 at 9:07:03 becomes
        // 2016-03-05 09:07:03.
        String strReturn=String.valueOf(intYear)+"-"+
        					String.format("%02d",intMonth)+"-"+
        					String.format("%02d",intDay)+" "+
        					String.format("%02d",intHour)+":"+
        					String.format("%02d",intMin)+":"+
        					String.format("%02d",intSec);
        return strReturn;
    }
	
	public int[] getTodayArray(){
		int[] YearMonthDay= new int[3];
		Calendar c = Calendar.getInstance();
		YearMonthDay[0]=c.get(Calendar.YEAR);//年
		YearMonthDay[1]=c.get(Calendar.MONTH)+1;//月
		YearMonthDay[2]=c.get(Calendar.DAY_OF_MONTH);//日
		return YearMonthDay;
	}
	
	public String getTodayString(){

		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//format of y-m-d
		String strToday = sdf.format(c.getTime());
		return strToday;
	}
	
	public String getYesterdayString(){

		Calendar c = Calendar.getInstance();
		// Month and year roll back as needed, so on 1 March this gives the last day of February.
		c.add(Calendar.DAY_OF_MONTH, -1);//yesterday
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//format of y-m-d
		String strToday = sdf.format(c.getTime());
		return strToday;
	}

	public Date strToDate(String strSource,String strSourceFormat){
		SimpleDateFormat format=new SimpleDateFormat(strSourceFormat, Locale.getDefault());
		// On a parse failure the stack trace is printed and null is returned, so callers must
		// check for null.
		Date destDate=null;
		try {
			destDate=format.parse(strSource);
		} catch (ParseException e) {
			e.printStackTrace();
		}


		return destDate;
	}

}
