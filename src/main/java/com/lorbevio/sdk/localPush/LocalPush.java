package com.lorbevio.sdk.localPush;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Local Push
 *
 */
public class LocalPush extends Activity {

    private static AlarmManager alarmMgr;
    private static PendingIntent alarmIntent;
    private static Activity context;//本地推送Context
    private static Activity onlineContext;


    public static void init(Activity context, Class pushClass, int iconId){
        LocalPush.context = context;

        LocalPushReceiver.init(pushClass, iconId);
    }


    public static void onlineInit(Activity context){
        LocalPush.onlineContext = context;
    }

    /**
     * flag 0 uses the context from init and flag 1 the one from onlineInit, so the matching init
     * must run first; any other flag schedules nothing.
     */
    public static void pull(String pushTitle, String msg, int pushTime, int flag){
        Log.d("SDK", "LocalPush-PULL");

        if(flag==0) {

            Intent intent = new Intent(LocalPush.context, LocalPushReceiver.class);
            intent.putExtra("pushTitle", pushTitle);
            intent.putExtra("msg", msg);
            intent.putExtra("flag", "0");
            // alarmIntent and alarmMgr hold only the most recent pull, so cancelAlarm cancels that
            // alarm alone.
            alarmIntent = PendingIntent.getBroadcast(LocalPush.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // pushTime is in minutes here
            long triggerTime = System.currentTimeMillis() + 60000 * pushTime;

            alarmMgr = (AlarmManager) LocalPush.context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        }else if(flag==1){
            Intent intent = new Intent(LocalPush.onlineContext, LocalPushReceiver.class);
            intent.putExtra("flag", "1");
            // Request code 1 keeps this alarm apart from the push's (request code 0), which the
            // equal intent would otherwise replace.
            alarmIntent = PendingIntent.getBroadcast(LocalPush.onlineContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // pushTime is in seconds here
            long triggerTime = System.currentTimeMillis()+pushTime*1000;
            alarmMgr = (AlarmManager) LocalPush.onlineContext.getSystemService(Context.ALARM_SERVICE);
            // This repeats every pushTime seconds. For example, 30 fires after 30 s, then every
            // 30000 ms.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime,
                    pushTime * 1000, alarmIntent);
        }
    }

    public static void cancelAlarm(){
    	// Before any pull both fields are null, so this does nothing.
    	if(alarmMgr!=null){
            Log.d("SDK", "LocalPush-cancelAlarm");
    		alarmMgr.cancel(alarmIntent);
    	}
    }

    /**
     * Cancels the repeating online report (flag 1) from its own service, which may run in a
     * process started afresh where no pull set the fields above.
     */
    public static void cancelAlarm(Context context){
        Log.d("SDK", "LocalPush-cancelAlarm-online");
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, 1,
                new Intent(context, LocalPushReceiver.class), PendingIntent.FLAG_IMMUTABLE));
    }
}
