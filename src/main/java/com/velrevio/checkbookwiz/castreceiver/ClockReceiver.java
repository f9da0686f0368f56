/*
 * Handles a reminder broadcast by posting a notification with the intent's "content" text. When
 * the intent carries a non-zero "remindercode", it also schedules the same intent to fire again a
 * set number of days later. The re-armed alarm carries the original extras, so each firing repeats
 * both steps with the same text, code and day count.
 */
package com.velrevio.checkbookwiz.castreceiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velrevio.checkbookwiz.R;
import com.velrevio.checkbookwiz.constant.Constants;
import com.velrevio.checkbookwiz.ui.activity.home.MainActivity;

public class ClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("content");
        int remindercode = intent.getIntExtra("remindercode", 0);
        // A missing day count defaults to 1, so a repeating reminder falls back to daily.
        int nextDayNum = intent.getIntExtra("nextDayNum", 1);

        // A code of 0 only posts the notification; no further alarm is set.
        if (remindercode != 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long systemTime = System.currentTimeMillis();
            // The reminder code is used as the request code. Reminders with different codes get
            // separate PendingIntents and alarms, while re-arming with the same code replaces that
            // reminder's pending alarm.
            PendingIntent sender = PendingIntent.getBroadcast(context, remindercode, intent, 0);
            // 选择的时间
            long selectTime = nextDayNum * Constants.DAYTIME;
            // 进行闹铃注册
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Example: nextDayNum 3 gives 3 × 86,400,000 = 259,200,000 ms after now. Below
                // KitKat neither branch runs and no alarm is set.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, systemTime + selectTime, sender);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, systemTime + selectTime, sender);
            }
        }

        // 获取NotificationManager实例
        NotificationManager notifyManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //实例化Notification.Builder并设置相关属性
        Notification.Builder builder = new Notification.Builder(context)
                //设置通知标题
                .setContentTitle(context.getString(R.string.app_name) + "：")
                //设置通知内容
                .setContentText(content)
                //点击通知打开主界面
                .setContentIntent(PendingIntent.getActivity(context, 5, new Intent(context, MainActivity.class), 0));

        builder.setSmallIcon(R.mipmap.free_icon762x);
        // Tapping opens MainActivity, and auto-cancel then removes the notification. The fixed
        // notify id 1 means a new reminder replaces any one still shown.
        builder.setAutoCancel(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //只在Android O及以上需要渠道
            NotificationChannel notificationChannel =
                    new NotificationChannel("1","channel_name", NotificationManager.IMPORTANCE_HIGH);
            notifyManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(notificationChannel.getId());
        }  else {
            // Before O there is no channel, so sound, vibration and lights come from the defaults
            // rather than from channel importance.
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        //参数1：通知的id
        //参数2：通知对象Notification的实例
        notifyManager.notify(1,builder.build());
    }

}
