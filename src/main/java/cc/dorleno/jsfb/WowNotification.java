/*
 * Builds and posts a status-bar notification that brings a given Activity to the front when
 * tapped. On Android 8.0 and later it first registers a low-importance channel and uses the
 * platform builder bound to that channel. On older versions it uses the compat builder with no
 * channel. In both cases it then attaches the tap intent, turns on the default sound and posts the
 * notification under the caller's id offset by 100.
 */
package cc.dorleno.jsfb;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class WowNotification {

    // 参数：要启动的Activity类名，提示文字，标题，内容，消息id
    public static void doNotify(Context context, String activityClassName, String ticker,
                                String title, String content, int notifiId) {
        // activityClassName must be a fully qualified Activity class name, because it is passed to
        // Class.forName below.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The compat builder is created up front but used only on the pre-8.0 branch.
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context);
        System.out.println(activityClassName);
        Notification notice = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//判断android版本号是不为8.0以上
            // The channel id here and the id passed to the builder below must stay the same
            // string, or the notification is posted to a channel that was never created.
            NotificationChannel channel = new NotificationChannel("Qideadldl", "新斗罗大陆", NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);//如果channelID存在,这条语句无任何功能
            notice = new Notification.Builder(context, "Qideadldl")
                    .setTicker(ticker)//第一次提示消息的时候显示在通知栏上
                    .setContentTitle(title)//长度有限制
                    .setContentText(content)//显示内容，长度有限制
                    .setAutoCancel(true)
                    .setSmallIcon(context.getResources().getIdentifier("icon", "drawable", context.getPackageName()))
                    .build();
        } else {
            nBuilder.setTicker(ticker);
            nBuilder.setContentTitle(title);
            nBuilder.setContentText(content);
            nBuilder.setAutoCancel(true);
            nBuilder.setSmallIcon(context.getResources().getIdentifier("icon", "drawable", context.getPackageName()));
            notice = nBuilder.build();
        }
        // If the class named by activityClassName cannot be loaded, the notification is never posted;
        // the exception is only printed.
        try {
            Log.v("MyService",activityClassName);
            Log.v("MyService",Class.forName(activityClassName).toString());
            Intent i = new Intent(context, Class.forName(activityClassName));//实例化一个Intent
            i.setAction(Intent.ACTION_MAIN);
            // The launcher action and category plus CLEAR_TOP with SINGLE_TOP let a running
            // instance of the Activity receive the intent instead of a new copy being stacked on
            // top.
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            //PendingIntent有多种启动模式，这些模式与Intent启动模式类似
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
                // always given; on older versions FLAG_ONE_SHOT is added so the intent can fire
                // only once.
                notice.contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
            } else {
                notice.contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            }
            notice.defaults = Notification.DEFAULT_SOUND;//默认提示音
            // A later call with the same notifiId replaces this notification; for example,
            // notifiId 5 is posted as id 105.
            mNotificationManager.notify(notifiId + 100, notice);//发送通知！！！！！！
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
