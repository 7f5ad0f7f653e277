/*
 * Converts dates between numeric strings and Chinese text, and turns a timestamp into a short
 * relative-time label. toChineseDate reads a dash-separated year-month-day string and converts
 * each character with toChineseDigit. It uses segmentLength and tailLength on the first and last
 * dash to tell one-digit month and day fields from two-digit ones. The extract methods split a
 * Chinese-formatted string at its 年, 月 and 日 markers. formatRelativeTime compares calendar fields
 * of the current time with those of the timestamp, both in the default time zone.
 */
package me.myfont.note.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化及中文日期转换
 */
public class DateTextUtil {
    /**
     * These are approximate durations in milliseconds, with a month taken as 30 days and a year as
     * 12 such months, which is 360 days.
     */
    private long minuteMillis = 1 * 60 * 1000;
    private long hourMillis = 60 * minuteMillis;
    private long dayMillis = 24 * hourMillis;
    private long monthMillis = 30 * dayMillis;
    private long yearMillis = 12 * monthMillis;
    /**
     * 格式化日期
     */
    public static String formatDate(Date date){
        // A new formatter is created on each call because SimpleDateFormat is not safe to share
        // across threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        return simpleDateFormat.format(date);
    }

    /**
     * 获取y年
     */
    public static String extractYear(String YMD){
        // The year must be exactly the first four characters of the string.
        return YMD.substring(0, 4);
    }

    /**
     * 获取n月
     */
    public static String extractMonth(String YMD){
        // Returns the text between the first 年 and the first 月. If 月 is absent, the end index is
        // -1 and substring throws.
        return YMD.substring(YMD.indexOf("年") + 1, YMD.indexOf("月"));
    }

    /**
     * 获取yyyy-MM-dd的中间那一段的长度
     */
    public static int segmentLength(String YMD, int indexOne, int indexTwo){
        // With the first and last dash of the input, this is the month's digit count, either 1 or
        // 2.
        return YMD.substring(indexOne + 1, indexTwo).length();
    }

    public static int tailLength(String YMD, int lastIndex){
        // Given the last dash, this is the day's digit count.
        return YMD.substring(lastIndex + 1).length();
    }

    /**
     * 获取d日
     */
    public static String extractDay(String YMD){
        // Returns the text between the first 月 and the first 日.
        return YMD.substring(YMD.indexOf("月") + 1, YMD.indexOf("日"));
    }

    /**
     * 转换成中文日历
     */
    public static String toChineseDate(String date){
        StringBuffer buffer = new StringBuffer();
        // one and two are the first and last dash; the month lies between them and the day after
        // two.
        int one = date.indexOf("-");
        int two = date.lastIndexOf("-");
        // The year is converted digit by digit with no place words, so it must occupy indices 0 to
        // 3.
        for (int i=0; i<4; i++){
            buffer.append(toChineseDigit(date.charAt(i)));
        }
        buffer.append('年');

        // This is the one-digit month branch: the month is at index 5 and the day starts at index
        // 7.
        if (segmentLength(date, one, two) == 1 ){
            buffer.append(toChineseDigit(date.charAt(5)) + "月");
            if (date.charAt(7) != '0'){
                if (tailLength(date, two) == 1){
                    buffer.append(toChineseDigit(date.charAt(7)) + "日");
                }
                if (tailLength(date, two) == 2){
                    // Two-digit days follow Chinese counting: a tens digit other than 1 is written
                    // before 十. For example, 23 becomes 二十三, 20 becomes 二十, 14 becomes 十四 and 10
                    // becomes 十.
                    if ((date.charAt(7) != '1') && (date.charAt(8) != '0')){
                        buffer.append(toChineseDigit(date.charAt(7)) + "十" + toChineseDigit(date.charAt(8)) + "日");
                    }else if ( (date.charAt(7) != '1') && (date.charAt(8) == '0')){
                        buffer.append(toChineseDigit(date.charAt(7)) + "十" + "日");
                    }else if ( (date.charAt(7) == '1') && (date.charAt(8) != '0')){
                        buffer.append("十" + toChineseDigit(date.charAt(8)) + "日");
                    }else{
                        buffer.append("十" + "日");
                    }
                }
            }else{
                // A day with a leading zero at index 7 keeps only the digit at index 8.
                buffer.append(toChineseDigit(date.charAt(8)) + "日");
            }
        }

        // This is the two-digit month branch: the month is at indices 5 and 6, and the day starts
        // at index 8.
        if (segmentLength(date, one, two) == 2){
            if ((date.charAt(5) != '0') && (date.charAt(6) != '0')){
                // Only months 11 and 12 reach here, since index 5 is non-zero; they become 十一 and
                // 十二.
                buffer.append("十" + toChineseDigit(date.charAt(6)) + "月");
                if (tailLength(date, two) == 1){
                    buffer.append(toChineseDigit(date.charAt(8)) + "日");
                }
                if (tailLength(date, two) == 2){
                    if (date.charAt(8) != '0'){
                        if ((date.charAt(8) != '1') && (date.charAt(9) != '0')){
                            buffer.append(toChineseDigit(date.charAt(8)) + "十" + toChineseDigit(date.charAt(9)) + "日");
                        }else if ( (date.charAt(8) != '1') && (date.charAt(9) == '0')){
                            buffer.append(toChineseDigit(date.charAt(8)) + "十" + "日");
                        }else if ( (date.charAt(8) == '1') && (date.charAt(9) != '0')){
                            buffer.append("十" + toChineseDigit(date.charAt(9)) + "日");
                        }else{
                            buffer.append("十" + "日");
                        }
                    }else{
                        // A zero-padded day such as 07 keeps only its ones digit, giving 七.
                        buffer.append(toChineseDigit(date.charAt(9)) + "日");
                    }
                }
            }else if ((date.charAt(5) != '0') && (date.charAt(6) == '0')){
                // Month 10 is written as 十月 on its own, without 一.
                buffer.append("十月");
                if (tailLength(date, two) == 1){
                    buffer.append(toChineseDigit(date.charAt(8)) + "日");
                }
                if (tailLength(date, two) == 2){
                    if (date.charAt(8) != '0'){
                        if ((date.charAt(8) != '1') && (date.charAt(9) != '0')){
                            buffer.append(toChineseDigit(date.charAt(8)) + "十" + toChineseDigit(date.charAt(9)) + "日");
                        }else if ( (date.charAt(8) != '1') && (date.charAt(9) == '0')){
                            buffer.append(toChineseDigit(date.charAt(8)) + "十" + "日");
                        }else if ( (date.charAt(8) == '1') && (date.charAt(9) != '0')){
                            buffer.append("十" + toChineseDigit(date.charAt(9)) + "日");
                        }else{
                            buffer.append("十" + "日");
                        }
                    }else{
                        buffer.append(toChineseDigit(date.charAt(9)) + "日");
                    }
                }
            }else{
                // A zero-padded month such as 07 reads only its second digit, giving 七月.
                buffer.append(toChineseDigit(date.charAt(6)) + "月");
                if (tailLength(date, two) == 1){
                    buffer.append(toChineseDigit(date.charAt(8)) + "日");
                }
                if (tailLength(date, two) == 2){
                    if (date.charAt(8) != '0'){
                        if ((date.charAt(8) != '1') && (date.charAt(9) != '0')){
                            buffer.append(toChineseDigit(date.charAt(8)) + "十" + toChineseDigit(date.charAt(9)) + "日");
                        }else if ( (date.charAt(8) != '1') && (date.charAt(9) == '0')){
                            buffer.append(toChineseDigit(date.charAt(8)) + "十" + "日");
                        }else if ( (date.charAt(8) == '1') && (date.charAt(9) != '0')){
                            buffer.append("十" + toChineseDigit(date.charAt(9)) + "日");
                        }else{
                            buffer.append("十" + "日");
                        }
                    }else{
                        buffer.append(toChineseDigit(date.charAt(9)) + "日");
                    }
                }
            }
        }
        return buffer.toString();
    }


    /**
     * 通过当前日期和目标日期获取距离的时间
     */
    public static String formatRelativeTime(long dateTime) {
        Calendar current = Calendar.getInstance();

        int currentYear = current.get(Calendar.YEAR);
        int currentMonth= current.get(Calendar.MONTH) + 1;
        int currentDay = current.get(Calendar.DAY_OF_MONTH);
        int currentHour = current.get(Calendar.HOUR_OF_DAY);
        int currentMinute = current.get(Calendar.MINUTE);

        Log.e("", "now " + currentYear + currentMonth + currentDay);
        Date date = new Date(dateTime);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");// 设置日期格式
        String dateString = simpleDateFormat.format(date);
        // The formatted timestamp is split on dashes into integer fields, so each field is
        // compared on its own rather than as an elapsed duration.
        String[] data = dateString.split("-");
        int year = Integer.parseInt(data[0]);
        int month = Integer.parseInt(data[1]);
        int day = Integer.parseInt(data[2]);
        int hour = Integer.parseInt(data[3]);
        int minute = Integer.parseInt(data[4]);
        int second = Integer.parseInt(data[5]);
        Log.e("", "msg " + year + month + day);
        // Each test compares a single field. A timestamp at 12:50 seen at 14:05 on the same day
        // gives 2小时前, and one at 14:03 seen at 14:05 gives 2分钟前. A day difference of 1 gives 昨天
        // plus HH:mm, a difference of 2 or more gives yyyy.MM.dd, and any case that passes every
        // test returns 刚刚.
        if (currentYear>year){
            return new SimpleDateFormat("yyyy.MM.dd").format(date);
        }else if(currentMonth > month){

            return new SimpleDateFormat("yyyy.MM.dd").format(date);
        }else if(currentDay - day >= 2){

            return new SimpleDateFormat("yyyy.MM.dd").format(date);
        }else if(currentDay - day == 1){

            return "昨天" + new SimpleDateFormat("HH:mm").format(date);
        }else if(currentHour > hour){

            return currentHour - hour + "小时前";
        }else if(currentMinute > minute){

            return currentMinute - minute + "分钟前";
        }else {
            return "刚刚";
        }
    }

    /**
     * 转换成中文数字
     */
    public static char toChineseDigit(char digit){
        // Maps ASCII digits 0 to 9 to Chinese numerals and returns any other character unchanged.
        // The ifs run in sequence, but a replaced character never matches a later digit.
        if (digit == '0'){
            digit = '零';
        }
        if (digit == '1'){
            digit = '一';
        }
        if (digit == '2'){
            digit = '二';
        }
        if (digit == '3'){
            digit = '三';
        }
        if (digit == '4'){
            digit = '四';
        }
        if (digit == '5'){
            digit = '五';
        }
        if (digit == '6'){
            digit = '六';
        }
        if (digit == '7'){
            digit = '七';
        }
        if (digit == '8'){
            digit = '八';
        }
        if (digit == '9'){
            digit = '九';
        }
        return digit;
    }
}
