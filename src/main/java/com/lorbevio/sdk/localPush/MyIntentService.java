/*
 * Background worker that, on Android O and later, runs in the foreground under a per-game
 * notification channel, and for each intent it handles either reports the user online or counts
 * runs made while the app is in the background. The count lives in the preference
 * "LPRGameUserOnline". Any foreground run resets it to 0. Starting from 0, two background runs in
 * a row with no foreground run between them cancel LocalPush's repeating request-code-1 alarm.
 */
package com.lorbevio.sdk.localPush;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.util.PreferenceUtil;

public class MyIntentService extends IntentService {

    public MyIntentService() {
        super("MyIntentService");
        Log.i("SDK", "MyIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only from O on does the service need a channel and foreground state; startForeground
        // with id 1 is called once each time the service is created.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            Log.i("SDK", "MyIntentService-oncreate"+PreferenceUtil.getInt(this,"popgameId"));
            // The channel id comes from the stored popgameId. For example, 12 gives
            // "my_lorbevio_12".
            String CHANNEL_ID = "my_lorbevio_"+PreferenceUtil.getInt(this,"popgameId");
            CharSequence CHANNEL_NAME = "my_lorbevio_"+PreferenceUtil.getInt(this,"popgameId");
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            NotificationManager manager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            manager.createNotificationChannel(notificationChannel);

            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .build();

            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (!LocalPushReceiver.isBackground(this)) {
            Log.i("SDK", "MyIntentService-LocalPush-qiantai");
            PreferenceUtil.pubInt(this,"LPRGameUserOnline",0);
            PopApi.sharedInstance().gameUserOnline(this,PreferenceUtil.getString(this,"userOnlineServerId"),PreferenceUtil.getString(this,"userOnlineRoleId"));
        }else{
            // Counter rules: 0 becomes 1; 1 or -1 goes back to 0 and cancels the alarm; any other
            // value is left unchanged.
            int i = PreferenceUtil.getInt(this,"LPRGameUserOnline");
            Log.i("SDK", "MyIntentService-LocalPush-i="+i);
            if(i==0){
                PreferenceUtil.pubInt(this,"LPRGameUserOnline",1);
            }else if(i==1||i==-1){
                PreferenceUtil.pubInt(this,"LPRGameUserOnline",0);
                LocalPush.cancelAlarm(this);
            }
        }
    }


}
