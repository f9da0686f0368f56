/*
 * Schedules and cancels one-shot exact alarms that broadcast to a given receiver class. The intent
 * carries content, the reminder code and a nextDayNum extra. The reminder code is also the
 * PendingIntent request code, so stopReminder needs the same code and receiver class to cancel an
 * alarm. For weekly reminders, the time is first moved to the next matching weekday that is not in
 * the past, and then handed to startReminder.
 */
package com.velrevio.checkbookwiz.utils.dateutil;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velrevio.checkbookwiz.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 说明：闹钟
 */
public class AlarmClockUtils {
    /**
     * Used only to format the scheduled time for the log message.
     */
    static SimpleDateFormat allsimpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss    EEEE");

    public static void startReminder(Long reminderTimeMillis, int reminderCode, Context context, Class<? extends BroadcastReceiver> cls, String content) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(reminderTimeMillis);
        // Zeroes the seconds field so the alarm fires at the start of the minute. The milliseconds
        // are left as they were.
        c.set(Calendar.SECOND, 0);
        Long reminderTime = c.getTimeInMillis();
        //创建一个AlarmManager。
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //创建BroadcastReceiver的Intent对象。
        Intent intent = new Intent(context, cls);
        intent.putExtra("content", content);
        intent.putExtra("remindercode", reminderCode);
        intent.putExtra("nextDayNum", 7);//提醒频率

        //创建一个PendingIntent对象
        PendingIntent pi = PendingIntent.getBroadcast(context, reminderCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        //android高版本设置定时任务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android M and later this call lets the alarm fire even while the device is idle.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminderTime, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, reminderTime, pi);
            LogUtils.d(AlarmClockUtils.class.getName(), "开始定时" + allsimpleDateFormat.format(reminderTime));
        }
    }

    /**
     * 启动每周闹钟提醒
     * @param reminderTimeMillis 时间毫秒
     * @param reminderCode       闹钟提醒标示码
     * @param dayOfWeek          一周的第几天
     * @param context
     * @param cls                广播处理接收对象
     * @param content            闹钟内容
     */
    public static void startWeekReminder(Long reminderTimeMillis, int reminderCode, int dayOfWeek, Context context, Class<? extends BroadcastReceiver> cls, String content) {
        // Builds a single exact alarm for the computed next occurrence, not a repeating one.
        startReminder(getReminderTime(dayOfWeek, reminderTimeMillis), reminderCode, context, cls, content);
    }


    /**
     * 停止闹钟提醒
     */
    public static void stopReminder(Context context, int reminderId, Class<? extends BroadcastReceiver> cls) {
        LogUtils.d(AlarmClockUtils.class.getName(), "取消定时");
        // 创建Intent对象
        Intent intent = new Intent(context, cls);
        //创建一个PendingIntent对象
        PendingIntent pi = PendingIntent.getBroadcast(context, reminderId, intent,
                0);
        //创建一个AlarmManager。
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling matches on the request code and the intent's component. Extras are ignored in
        // the match, so this intent does not need them.
        am.cancel(pi);
    }


    // 找到不早于当前时间的下一个提醒时间
    private static Long getReminderTime(int dayOfWeek, Long time) {

        Long reminderTime = getReminderWeekTime(dayOfWeek, time);

        // After the first call the weekday already matches, so each later call adds exactly one
        // week until the time is no longer in the past.
        while (reminderTime < System.currentTimeMillis()) {
            reminderTime = getReminderWeekTime(dayOfWeek, reminderTime);
        }
        return reminderTime;
    }

    private static Long getReminderWeekTime(int dayOfWeek, Long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar numbers days from Sunday as 1 to Saturday as 7, and dayOfWeek must use the same
        // numbering.
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == weekDay) {
            // On the matching weekday, a time later today is kept as it is. Only a time already
            // past moves forward one week.
            if (time < System.currentTimeMillis()) {
                time = time + 7L * 24L * 60L * 60L * 1000L;
            }
        } else if (dayOfWeek > weekDay)
            time = time + (dayOfWeek - weekDay) * 24L * 60L * 60L * 1000L;
        else if (dayOfWeek < weekDay)
            time = time + (dayOfWeek - weekDay + 7L) * 24L * 60L * 60L * 1000L;


        return time;
    }
}
