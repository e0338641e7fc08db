/*
 * Formats, parses and shifts java.util.Date values with static helpers that share two
 * SimpleDateFormat instances: long_df for date plus time and short_df for date only. Arithmetic
 * and field access go through a fresh Calendar each time, so every result follows the JVM's
 * default time zone. The UTC and local conversions shift the Date's instant by the zone and
 * daylight offset that applies now, in whole hours for getZoneTimeByHours. main only prints sample
 * results.
 */
package nl.beldelix;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTime {
    public static SimpleDateFormat long_df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat short_df = new SimpleDateFormat("yyyy-MM-dd");

    public static String Now(){
        return toString(null, new Date());
    }
    public static String toString(SimpleDateFormat formatter, Date time) {
        // A null time gives an empty string rather than an exception.
        if (time == null)
            return "";
        // A null formatter falls back to long_df, the "yyyy-MM-dd HH:mm:ss" layout.
        if (formatter == null)
            return long_df.format(time);
        else
            return formatter.format(time);
    }
    
    public static Date toDate(SimpleDateFormat formatter, String time)
            throws ParseException {

        // With a null formatter the text must include a time part; "2019-01-01" then raises
        // ParseException, while passing short_df accepts it.
        if (formatter == null)
            return long_df.parse(time);
        else
            return formatter.parse(time);
    }
  
    /**
     * 计算两个时间之间的时间差（单位为毫秒）
     */
    public static long getTotalMilliSecond(Date startDate, Date endDate) {
        // The result is negative when endDate is earlier than startDate, and either argument being
        // null fails on getTime.
        long millisSecond = endDate.getTime() - startDate.getTime();
        return millisSecond;
    }

    /**
     * 在一个日期上加上几年
     */
    public static Date addYear(Date time, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        calendar.add(Calendar.YEAR, year);
        return calendar.getTime();
    }

    /**
     * 在一个日期上加上几个月
     */
    public static Date addMonth(Date time, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        // Calendar.add clamps to the end of a shorter month, so Jan 31 plus one month gives Feb
        // 28, or Feb 29 in a leap year.
        calendar.add(Calendar.MONTH, month);
        return calendar.getTime();
    }

    /**
     * 在一个日期上加上几天
     */
    public static Date addDay(Date time, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        // Calendar.add carries into the month and year fields, so Dec 31 plus one day lands on Jan
        // 1 of the next year.
        calendar.add(Calendar.DAY_OF_YEAR, day);
        return calendar.getTime();
    }

    /**
     * 在一个日期上加上几小时
     */
    public static Date addHour(Date time, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        calendar.add(Calendar.HOUR, hour);
        return calendar.getTime();
    }

    /**
     * 在一个日期上加上几分钟
     */
    public static Date addMinute(Date time, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        calendar.add(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    /**
     * 在一个日期上加上几秒钟
     */
    public static Date addSecond(Date time, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        calendar.add(Calendar.SECOND, second);
        return calendar.getTime();
    }

    /**
     * 在一个日期上加上几毫秒
     */
    public static Date addMilliSecond(Date time, int millisecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        calendar.add(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }

    /**
     * 获取指定日期是星期几（0为星期日）
     */
    public static int getWeekOfDate(Date time) {
        int weekIndex = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives 0 to 6; the
        // clamp below keeps the result non-negative.
        weekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekIndex < 0) {
            weekIndex = 0;
        }
        return weekIndex;
    }

    /**
     * 获取指定月的最后一天
     */
    public static int getMaxDayByYearMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the month so that, when today is the 31st, choosing a shorter
        // month does not spill into the next one. Without it, February would be read as March and
        // the method would return 31 instead of 28 or 29.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取UTC当前时间
     */
    public static Date UTCNow() {
        Calendar calendar = Calendar.getInstance();
        // The zone and daylight offsets are subtracted from the current instant, so the returned
        // Date shows UTC wall-clock time when formatted in the local zone; under UTC+8 it is eight
        // hours earlier than new Date().
        calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)));
        return calendar.getTime();
    }

    /**
     * 将当地时间转为UTC时间
     */
    public static Date getUTCDate(Date time) {

        // The whole-hour offset is taken for the current moment, not for the given date, so a date
        // on the other side of a daylight-saving change is shifted by the wrong amount.
        int hour = getZoneTimeByHours();
        return addHour(time, hour * -1);
    }

    /**
     * 获取当地时间
     */
    public static Date getLocalTime(Date time) {
        int hour = getZoneTimeByHours();
        return addHour(time, hour);
    }

    public static Date getLocalTime(long timestamp) {

        return getLocalTime(new Date(timestamp));
    }

    public static int getZoneTimeByHours() {
        Calendar calendar = Calendar.getInstance();
        int off = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        // Integer division drops partial hours, so a UTC+5:30 zone gives 5 and a UTC-3:30 zone
        // gives -3.
        return off / (1000 * 60 * 60);// 毫秒转为小时
    }

    /**
     * 获取当地现在时间
     */
    public static Date getLocalTime() {
        return new Date();
    }

    /**
     * 获取时间从毫秒
     */
    public static Date getDate(long cur) {
        return new Date(cur);
    }

    /**
     * 获取当天第一分钟时间
     */
    public static Date getADayFisrt(Date day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);

        // Only hour, minute and second are reset; the milliseconds of the input are kept.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }
    /**
     * 获取一年第一天
     */
    public static Date getAYearFirstDay (int year){
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field, so setting only the year yields Jan 1 00:00:00.000 local
        // time.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);

        return calendar.getTime();
    }
    /**
     * 获取一年最后一天
     */
    public static Date getAYearLastDay (int year){
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        // roll wraps within the same year without carrying, so stepping back from day 1 gives Dec
        // 31 of that year, e.g. 2019-12-31 00:00:00 for 2019.
        calendar.roll(Calendar.DAY_OF_YEAR,-1);
        return calendar.getTime();
    }

    /**
     * 将日期的月份设为指定月份
     * @param month 1-12
     */
    public static Date getDateFromMonth(Date day,int month){
        Date ret = day;
        // A month outside 1-12 returns the input Date object unchanged.
        if(month>0 && month<=12){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(day);
            // The lenient Calendar normalises impossible days, so 2019-01-31 with month 2 becomes
            // 2019-03-03 rather than a February date.
            calendar.set(Calendar.MONTH, month-1);
            ret = calendar.getTime();
        }
        return ret;
    }

    public static int getFieldValue(Date day,int field){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        // The field is a Calendar constant, and MONTH comes back 0-based, so January reads as 0.
        return calendar.get(field);
    }

    public static void main(String[] args) {
        String date = Now();
        System.out.println(date);
        Date dd = addHour(new Date(), -12);
        System.out.println(toString(null,dd));
        Date dday1 = addDay(new Date(), -30);
        System.out.println(toString(null,dday1));

        System.out.println("utc time:");
        System.out.println(toString(null,UTCNow()));

        System.out.println("get a day fist:");
        System.out.println(toString(null,getADayFisrt(getLocalTime())));
        System.out.println("get a year first day:");

        System.out.println(toString(null,getAYearFirstDay(2019)));
        System.out.println("get a year last day:");
        System.out.println(toString(null,getAYearLastDay(2019)));

        System.out.println("get now from month:");
        System.out.println(toString(null,getDateFromMonth(getLocalTime(),9)));

    }

}
