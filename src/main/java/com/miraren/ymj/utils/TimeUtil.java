/*
 * Turns times into display strings: a compact digit timestamp, a relative "how long ago" label,
 * and a clock-style media duration. getDisplayTime compares calendar fields of the given time with
 * the current time and picks one private formatter. The formatters share no state, and each call
 * builds new Calendar or formatter objects.
 */
package com.miraren.ymj.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class TimeUtil {

	public static String getFormatTime(long time){
		// A new formatter is built on each call, and the long is boxed and read as epoch
		// milliseconds. The result is 15 digits: two-digit year, month, day, hour, minute, second
		// and milliseconds.
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmssSSS");
		return format.format(time);
	}
	
	/**返回传入时间相对现在的显示文本*/
	public static String getDisplayTime( Date time ) {
		if(time==null) return "刚刚";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(new Date());
		int nowYear = nowCalendar.get(Calendar.YEAR);
		int year = calendar.get(Calendar.YEAR);
		int nowMonth = nowCalendar.get(Calendar.MONTH);
		int month = calendar.get(Calendar.MONTH);
		int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int nowhour = nowCalendar.get(Calendar.HOUR_OF_DAY);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int nowminute = nowCalendar.get(Calendar.MINUTE);
		int minute = calendar.get(Calendar.MINUTE);
		
		// The year is checked before the future check, so a time in another year, even a future
		// one, shows as a full date.
		if(nowYear != year) {
			return getYearMonthDay(calendar);
		}
		else if(nowCalendar.before(calendar)){
			return "刚刚";
		}
		else if(nowMonth == month && nowDay == day) {
			// Covers the previous hour when less than 60 minutes have passed. For example, 10:50
			// against 11:20 gives 60-50+20 = 30, below 60, so it shows relative text.
			if(nowhour - hour == 1 && 60 - minute + nowminute < 60) {
				return getAnHourDisplayTime(calendar,nowCalendar);
			}
			else if(nowhour==hour ) {
				return getAnHourDisplayTime(calendar,nowCalendar);
			}
			else {
				// Earlier on the same day, more than an hour back, shows "今天 HH:mm".
				return getHourMinute(calendar);
			}
		}
		else {
			// Any other day of the same year shows month, day and time.
			return getMonthDayTime(calendar);
		}
	}
	private static String getSecond(int second){
		// Above 50 shows one minute; 2 to 10 shows exactly; 11 to 50 rounds down to tens, so 37
		// shows "30秒前"; below 2, including negatives, shows "刚刚".
		return second>50? "1分钟前": second >= 2 && second <= 10 ? second +"秒前"
				: second >10 && second <= 50 ? second - (second % 10) +"秒前"
					: "刚刚";
	}
	
	private static String getAnHourDisplayTime(Calendar calendar,Calendar nowCalendar){
		
		int nowminute = nowCalendar.get(Calendar.MINUTE);
		int minute = calendar.get(Calendar.MINUTE);
		int nowsecond = nowCalendar.get(Calendar.SECOND);
		int second = calendar.get(Calendar.SECOND);
		if (nowminute == minute) {
			return getSecond(nowsecond-second);
		}
		else if ( (nowminute + 59) % 60 == minute ) {
			// Seconds across a minute boundary, the hour's too. For example, :50 to :05 of the next
			// minute gives 60-50+5 = 15, shown as "10秒前". This can exceed 60, which shows as one minute.
			return getSecond(60 - second + nowsecond);
		}
		// A later minute value means the hour rolled over. For example, :50 against :20 gives
		// 20+10 = 30 minutes.
		if (minute > nowminute) {
			return (nowminute + (60 - minute))+"分钟前";
		}
		else {
			return (nowminute - minute)+"分钟前";
		}
	}
	private static String getYearMonthDay(Calendar calendar) {
		
		// MONTH is zero-based, hence the +1. No zero-padding is done, so day 5 of month 3 shows as
		// "year-3-5".
		return calendar.get(Calendar.YEAR)+ "-"+ (calendar.get(Calendar.MONTH) + 1)+"-"+ calendar.get(Calendar.DAY_OF_MONTH);
		
		
	}
	
	private static String getMonthDayTime(Calendar calendar) {
		int minute = calendar.get(Calendar.MINUTE);
		String minute_s = String.valueOf(minute) ;
		// Pads a single digit to two, so 7 becomes "07". The hour gets the same treatment below.
		if(minute <10)
			minute_s = "0" + minute;
		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		String hour_s = String.valueOf(hour);
		if(hour < 10)
			hour_s = "0" + hour;
		return (calendar.get(Calendar.MONTH) + 1) + "-"+ calendar.get(Calendar.DAY_OF_MONTH)
				+ "  " +hour_s + ":"+ minute_s;
	}
	
	private static String getHourMinute(Calendar calendar) {
		int minute = calendar.get(Calendar.MINUTE);
		String minute_s = String.valueOf(minute) ;
		if(minute <10)
			minute_s = "0" + minute;
		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		String hour_s = String.valueOf(hour);
		if(hour < 10)
			hour_s = "0" + hour;
		
		return "今天  " +hour_s + ":"+minute_s;
	}

	public static String getVideoTime(int time) {
		// Only durations above 0 and under 24 hours of milliseconds are formatted. For example,
		// 3725000 gives 3725 s, that is h=1, m=2, s=5, so "1:02:05". 65000 gives "01:05".
		if (time > 0 && time < 24 * 60 * 60 * 1000) {
			int seconds = time / 1000;
			int s = seconds % 60;
			int m = (seconds / 60) % 60;
			int h = (seconds / 3600);
			
			Formatter formatter = new Formatter(new StringBuilder(),
					Locale.getDefault());
			if (h > 0) {
				return formatter.format("%d:%02d:%02d", h, m, s).toString();
			} else {
				return formatter.format("%02d:%02d", m, s).toString();
			}
		} else {
			return "00:00";// 时间错误,默认
		}
	}
}
