/*
 * Formats the current date and time for display, turns "HH:mm" strings into today's timestamps and
 * fields, and decides whether now falls inside the bedtime window stored in the lock preferences.
 * The helpers that take clock strings anchor them to today by prefixing the "yyyyMMdd" date and
 * parsing with the "yyyyMMddHH:mm" pattern.
 */
package unnamed;

import android.annotation.SuppressLint;

import clock.lock.screen.clocklocker.AppApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
	
	private static boolean isInTimeRange(String fromTime, String destTime) {
		boolean isInTimeRange = false;
		long curTimeL = System.currentTimeMillis();
		String dateString = getTimeString(curTimeL, "yyyyMMdd");
		// Anchoring both ends to today lets plain millisecond comparisons decide the range; at
		// today 10:00, "09:00" to "17:00" is in range because 09:00 <= 10:00 <= 17:00.
		String fromTimeString = dateString + fromTime;
		String destTimeString = dateString + destTime;
		long fromTimeL = stringTimeToLong(fromTimeString, "yyyyMMddHH:mm");
		long destTimeL = stringTimeToLong(destTimeString, "yyyyMMddHH:mm");
		if (fromTimeL < destTimeL) {
			if (fromTimeL <= curTimeL && curTimeL <= destTimeL)
				isInTimeRange = true;
		} else {
			// range crosses midnight: check against both yesterday's start and tomorrow's end
			boolean fromYesterday = (fromTimeL - 24 * 60 * 60 * 1000 <= curTimeL && curTimeL < destTimeL);
			// With "23:00" to "07:00": at 02:00 the first test holds (yesterday 23:00 <= 02:00 <
			// 07:00), at 23:30 the second holds (23:00 <= 23:30 < tomorrow 07:00), and at 12:00
			// neither holds. Equal ends also land here and cover the whole day.
			boolean untilTomorrow = (fromTimeL <= curTimeL && curTimeL < destTimeL + 24 * 60 * 60 * 1000);
			if (fromYesterday || untilTomorrow)
				isInTimeRange = true;
		}
		return isInTimeRange;
	}
	
	public static String getBedsideDateString() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(getTimeZone());
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and MONTH starts at 0, hence the
		// +1; Tuesday 5 March yields "TUES 3/5".
		String dayNum = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		String dayOfWeek = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
		String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
		switch (dayOfWeek) {
			case "1":
				dayOfWeek = "SUN";
				break;
			case "2":
				dayOfWeek = "MON";
				break;
			case "3":
				dayOfWeek = "TUES";
				break;
			case "4":
				dayOfWeek = "WED";
				break;
			case "5":
				dayOfWeek = "THUR";
				break;
			case "6":
				dayOfWeek = "FRI";
				break;
			case "7":
				dayOfWeek = "SAT";
				break;
		}
		return dayOfWeek + " " + month + "/" + dayNum;
	}
	
	public static String getCurrentTimeZone() {
		// Short standard-time name of the device's default zone, ignoring daylight saving.
		return getTimeZone().getDisplayName(false, TimeZone.SHORT);
	}
	
	public static int getHourFromString(String strTime) {
		int hour = 0;
		// "07:30" gives 7; a string that does not parse is printed and gives 0.
		String fromTimeString = getTimeString(System.currentTimeMillis(), "yyyyMMdd") + strTime;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH:mm");
		try {
			Date d = dateFormat.parse(fromTimeString);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			hour = c.get(Calendar.HOUR_OF_DAY);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return hour;
	}
	
	public static long getLocalTimeStamp() {
		return System.currentTimeMillis();
	}
	
	public static long getLongTimeFormHHmm(String time) {
		String timeString = getTimeString(System.currentTimeMillis(), "yyyyMMdd") + time;
		// Gives 0 if the string does not parse, through stringTimeToLong.
		return stringTimeToLong(timeString, "yyyyMMddHH:mm");
	}
	
	public static int getMinuteFromString(String strTime) {
		int minute = 0;
		// Same anchoring as getHourFromString; "07:30" gives 30, and a parse failure gives 0.
		String fromTimeString = getTimeString(System.currentTimeMillis(), "yyyyMMdd") + strTime;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH:mm");
		try {
			Date d = dateFormat.parse(fromTimeString);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			minute = c.get(Calendar.MINUTE);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return minute;
	}
	
	public static String getStringData() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(getTimeZone());
		// Same field numbering as getBedsideDateString; Tuesday 5 March yields "Tuesday, 5 Mar".
		String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
		String dayNum = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		String dayOfWeek = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));

		switch (dayOfWeek) {
			case "1":
				dayOfWeek = "Sunday";
				break;
			case "2":
				dayOfWeek = "Monday";
				break;
			case "3":
				dayOfWeek = "Tuesday";
				break;
			case "4":
				dayOfWeek = "Wednesday";
				break;
			case "5":
				dayOfWeek = "Thursday";
				break;
			case "6":
				dayOfWeek = "Friday";
				break;
			case "7":
				dayOfWeek = "Saturday";
				break;
		}

		switch (month) {
			case "1":
				month = "Jan";
				break;
			case "2":
				month = "Feb";
				break;
			case "3":
				month = "Mar";
				break;
			case "4":
				month = "Apr";
				break;
			case "5":
				month = "May";
				break;
			case "6":
				month = "June";
				break;
			case "7":
				month = "July";
				break;
			case "8":
				month = "Aug";
				break;
			case "9":
				month = "Sept";
				break;
			case "10":
				month = "Oct";
				break;
			case "11":
				month = "Nov";
				break;
			case "12":
				month = "Dec";
				break;
		}

		return dayOfWeek + ", " + dayNum + " " + month;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTimeStr() {
		// Uses the default locale and zone, unlike getTimeString, which formats in English.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date());
	}
	
	public static String getTimeString(long timeMillis, String pattern) {
		// The English locale keeps the digits and names the same whatever the device language.
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
		return dateFormat.format(new Date(timeMillis));
	}
	
	public static TimeZone getTimeZone() {
		return TimeZone.getDefault();
	}
	
	public static int getTodayDayInYear() {
		// Uses the fixed GMT+8 zone rather than the device zone, so near midnight this day number
		// can differ from the local-date helpers here.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		calendar.setTimeInMillis(System.currentTimeMillis());
		return calendar.get(Calendar.DAY_OF_YEAR);
	}
	
	public static boolean isDuringBedtime() {
		// The window defaults to 23:00 to 07:00 when the lock preferences hold no values.
		String startBedsideTime = SharedPrefsProvider.getLockSP(AppApplication.getInstance().getApplicationContext()).getString("start_time_bedside_smartlock", "23:00");
		String endBedsideTime = SharedPrefsProvider.getLockSP(AppApplication.getInstance().getApplicationContext()).getString("end_time_bedside_smartlock", "07:00");
		return isInTimeRange(startBedsideTime, endBedsideTime);
	}
	
	public static boolean isToday(long timeMillis) {
		boolean result = false;
		// A future time gives a negative difference and passes this test; a past time must be
		// under 24 hours old and share today's day-of-year number.
		if (System.currentTimeMillis() - timeMillis < 24 * 60 * 60 * 1000) {
			Calendar now = Calendar.getInstance();
			Calendar target = Calendar.getInstance();
			target.setTimeInMillis(timeMillis);
			if (now.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR))
				result = true;
		}
		return result;
	}

	public static long stringTimeToLong(String timeString, String pattern) {
		long milliseconds = 0;
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		try {
			Date date = dateFormat.parse(timeString);
			// Gives 0 when parsing fails, so callers get the epoch instead of an exception.
			milliseconds = (date == null ? 0 : date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return milliseconds;
	}
}
