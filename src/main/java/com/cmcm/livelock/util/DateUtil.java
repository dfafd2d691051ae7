/*
 * Formats and compares epoch times and turns a duration in seconds into a count and a unit for
 * relative display. formatSlashDate and isDifferentDay take seconds and multiply them by 1000,
 * while formatDashDate takes milliseconds. Formatting and day comparison use the default time
 * zone.
 */
package com.cmcm.livelock.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    private static String slashDateFormat = "yyyy/MM/dd";
    private static String dashDateFormat = "yyyy-MM-dd";

    public static String formatSlashDate(long dateInSec){
    	Date date = new Date(1000l*dateInSec);
    	SimpleDateFormat currentFormat = new SimpleDateFormat(slashDateFormat);
    	String strDate = currentFormat.format(date);
   		return strDate;
    }
    
    //Returns true if the two given dates (in seconds) fall on different days.
    public static boolean isDifferentDay(long date1InSec, long date2InSec){
        Date date1 = new Date(date1InSec*1000);
        Date date2 = new Date(date2InSec*1000);
        // Compares day of month, month and year in the default time zone, so two times one hour
        // apart that straddle local midnight count as different days.
        return !(date1.getDate() == date2.getDate() && date1.getMonth() == date2.getMonth() && date1.getYear() == date2.getYear());
    }
    
    /**
     * Result of toRelativeTime, where amount counts units of unitType and isAgo ends up true in
     * every case.
     */
    public static class TimeAgo{
    	public boolean isAgo;
    	public long amount;
    	public int unitType;
    	
    	public TimeAgo(boolean isAgo, long amount, int unitType){
    		this.isAgo = isAgo;
    		this.amount = amount;
    		this.unitType = unitType;
    	}
    	
    	/**
    	 * Used for the shortly case, where amount stays 0.
    	 */
    	public TimeAgo(int unitType){
    		this.unitType = unitType;
    		this.isAgo = true;
    	}
    }
    
    // unitType: 1 year, 2 month, 3 day, 4 hour, 5 minute, 6 shortly
    public static TimeAgo toRelativeTime(long timeAgoInSec){
        // Months are fixed at 30 days and years at 365 days. Units are tried from largest to
        // smallest and the first nonzero quotient wins: 90000 gives (true, 1, 3) and 3599 gives 59
        // minutes. Anything under 60, including negative input, gives unitType 6.
        final long ONEYEAR = 31536000l; 
        final long ONEMONTH = 2592000l;
        final long ONEDAY = 86400l;
        final long ONEHOUR = 3600l;
        final long ONEMINUTE = 60l;
        
    	long inteval = timeAgoInSec/ONEYEAR;
    	
    	if (inteval > 0){
    		return new TimeAgo(true, inteval, 1);
    	}
    	
    	inteval = timeAgoInSec/ONEMONTH;
    	if (inteval > 0){
    		return new TimeAgo(true, inteval, 2);
    	}
    	
    	inteval = timeAgoInSec/ONEDAY;
    	if (inteval > 0){
    		return new TimeAgo(true, inteval, 3);
    	}
    	
    	inteval = timeAgoInSec/ONEHOUR;
    	if (inteval > 0){
    		return new TimeAgo(true, inteval, 4);
    	}
    	
    	inteval = timeAgoInSec/ONEMINUTE;
    	if (inteval > 0){
    		return new TimeAgo(true, inteval, 5);
    	}
    	
    	return new TimeAgo(6);
    }
    
    /**
     * Subtracts the parse of midnight so the result is an offset in milliseconds, whatever the
     * time zone: "00:01:30.500" gives 90500. Input that does not match HH:mm:ss.SSS throws
     * ParseException.
     */
    public static long parseTimeMillis(String timeLength) throws ParseException{
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
        Date date = formatter.parse(timeLength);
        Date dateInitialDiff = formatter.parse("00:00:00.00");
        return date.getTime() - dateInitialDiff.getTime();
    }
    
    public static String formatDashDate(long dateInMilli){
    	Date date = new Date(dateInMilli);
    	SimpleDateFormat currentFormat = new SimpleDateFormat(dashDateFormat);
    	String strDate = currentFormat.format(date);
   		return strDate;
    }
}
