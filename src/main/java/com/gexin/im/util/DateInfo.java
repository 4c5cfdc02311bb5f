/*
 * Breaks a moment into calendar fields in the device's default time zone and formats them as
 * zero-padded date and time strings. The constructors fill the fields once and the instance
 * formatters read them. formatFullDateTime, formatDateTimeMinutes and currentYearMonth each build
 * their own Calendar from a given time or the current moment.
 */
package com.gexin.im.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateInfo {
	public final int year;
	/**
	 * Zero-based as in Calendar.MONTH (January is 0); the formatters add 1 before padding.
	 */
	public final int month;
	public int day;
	/**
	 * A Calendar.DAY_OF_WEEK value, where Sunday is 1.
	 */
	public int weekday;
	public final int hour;
	public final int minute;
	public final int second;
	public final int millisecond;
	/**
	 * Holds the timezone string as given; the calendar below does not read it.
	 */
	public final String zone;
	Calendar calendar;

	public DateInfo() {
		this(System.currentTimeMillis(), "GMT + 16");
	}

	public DateInfo(final long time, final String timezone) {
		this(new Date(time), timezone);
	}

	public DateInfo(final Date date, final String timezone) {
		zone = timezone;
		// Both branches use the device default zone; a null timezone only changes which
		// getInstance overload is called.
		calendar = timezone == null ? Calendar.getInstance() : Calendar
				.getInstance(TimeZone.getDefault());
		calendar.setTime(date);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		weekday = calendar.get(Calendar.DAY_OF_WEEK);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);
		millisecond = calendar.get(Calendar.MILLISECOND);
	}

	/**
	 * Generate full date time format:
	 * 
	 * <pre>
	 * Example: 2012/12/30 02:36:15
	 * </pre>
	 * 
	 * @return the formatted string
	 */
	public static String formatFullDateTime(final long time) {
		final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTime(new Date(time));
		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DAY_OF_MONTH);
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		final int minute = calendar.get(Calendar.MINUTE);
		final int second = calendar.get(Calendar.SECOND);
		// Month is shifted to 1-based and every part below 10 gets a leading zero, so March 5 at
		// 9:07:03 renders as .../03/05 09:07:03.
		return year + "/"
				+ (month + 1 < 10 ? "0" + (month + 1) : "" + (month + 1)) + "/"
				+ (day < 10 ? "0" + day : "" + day) + " "
				+ (hour < 10 ? "0" + hour : "" + hour) + ":"
				+ (minute < 10 ? "0" + minute : "" + minute) + ":"
				+ (second < 10 ? "0" + second : "" + second);
	}

	/**
	 * From the current Java Year,Month
	 * 
	 * @return [year,month]
	 */
	public static int[] currentYearMonth() {
		final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTime(new Date());
		final int[] _return = new int[2];
		_return[0] = calendar.get(Calendar.YEAR);
		// Unlike the month field, this value is 1-based.
		_return[1] = calendar.get(Calendar.MONTH) + 1;
		return _return;
	}

	/**
	 * Convert to string
	 * 
	 * <pre>
	 * Example: 2012-12-12
	 * </pre>
	 */
	public String toDateString() {
		final String month_s = month + 1 < 10 ? "0" + (month + 1) : ""
				+ (month + 1);
		final String day_s = day < 10 ? "0" + day : "" + day;
		// The result ends with a space, so toString puts two spaces between the date and the time.
		return "" + year + "-" + month_s + "-" + day_s + " ";
	}

	/**
	 * Format date
	 * 
	 * @return the formatted string
	 */
	public String formatDateTimeMinutes(final long time) {
		// Reads only its time argument and none of this object's fields, although it is an
		// instance method.
		final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTime(new Date(time));
		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DAY_OF_MONTH);
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		final int minute = calendar.get(Calendar.MINUTE);
		return year + "-"
				+ (month + 1 < 10 ? "0" + (month + 1) : "" + (month + 1))
				+ "-" + (day < 10 ? "0" + day : "" + day) + " "
				+ (hour < 10 ? "0" + hour : "" + hour) + ":"
				+ (minute < 10 ? "0" + minute : "" + minute);
	}

	/**
	 * Generate month day format:
	 * 
	 * <pre>
	 * Example: 04/25
	 * </pre>
	 * 
	 * @return the formatted string
	 */
	public String formatMonthDay() {
		final StringBuilder sb = new StringBuilder();
		// A month field of 3 prints as 04.
		sb.append(month + 1 < 10 ? "0" + (month + 1) : "" + (month + 1));
		sb.append("/");
		sb.append(day < 10 ? "0" + day : "" + day);
		return sb.toString();
	}

	/**
	 * Get the time
	 * 
	 * <pre>
	 * Example: 20:03
	 * </pre>
	 * 
	 * @return the format string
	 */
	public String formatTime() {
		final StringBuilder sb = new StringBuilder();
		sb.append(hour < 10 ? "0" + hour : "" + hour).append(":");
		sb.append(minute < 10 ? "0" + minute : "" + minute);
		return sb.toString();
	}

	@Override
	public String toString() {
		return toDateString() + " " + formatTime();
	}
}
