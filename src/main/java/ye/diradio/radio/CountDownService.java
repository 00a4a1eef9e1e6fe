/*
 * Runs a sleep timer: each start command reads a minute count from the intent and restarts a
 * CountDownTimer that ticks once a minute. Each tick stores the whole minutes left under the
 * countdown_remaining preference and broadcasts the milliseconds left. On finish it clears that
 * preference, marks MainActivity's sleep timer inactive, sends the stopforeground action to
 * NotificationService and broadcasts a finished flag. Destroying the service cancels any running
 * timer.
 */
package ye.diradio.radio;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

public class CountDownService extends Service {

    int minutes;
    /**
     * One intent is reused for every broadcast; each send sets both extras, so receivers always
     * get the complete state.
     */
    Intent broadcastIntent = new Intent("ye.diradio.radio.countdown_br");
    CountDownTimer timer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("BroadcastService", "Starting timer...");
    }

    @Override
    public void onDestroy() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }

        Log.i("BroadcastService", "Timer cancelled");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // A null intent means 0 minutes, and a timer with no time left goes straight to
            // onFinish.
            if (intent == null) {
                minutes = 0;
            } else {
                minutes = intent.getIntExtra("countdown_minutes", 0);
            }
            // The old timer is cancelled first, so a second start command replaces the countdown
            // instead of running two.
            if (timer != null) {
                timer.cancel();
            }

            timer = new CountDownTimer(minutes * 60 * 1000, 60000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.i("BroadcastService", "Countdown seconds remaining: " + millisUntilFinished / 1000);
                    broadcastIntent.putExtra("countdown_remaining", millisUntilFinished);
                    broadcastIntent.putExtra("countdown_finished", false);
                    // Stored in whole minutes, for example 1,740,000 ms left gives 1,740,000 /
                    // 1000 / 60 = 29.
                    AppUtils.putInt(MyApplication.getAppContext(), "countdown_remaining", (int) (millisUntilFinished / 1000 / 60));
                    sendBroadcast(broadcastIntent);
                }

                @Override
                public void onFinish() {
                    Log.i("BroadcastService", "Timer finished");
                    MainActivity.setSleepTimerActive(false);
                    AppUtils.putInt(MyApplication.getAppContext(), "countdown_remaining", 0);
                    Intent notificationIntent = new Intent(CountDownService.this, NotificationService.class);
                    notificationIntent.setAction("ye.diradio.radio.action.stopforeground");
                    startService(notificationIntent);
                    broadcastIntent.putExtra("countdown_finished", true);
                    broadcastIntent.putExtra("countdown_remaining", 0);
                    sendBroadcast(broadcastIntent);
                }
            };
            timer.start();
        } catch(Exception ex) {}

        return super.onStartCommand(intent, flags, startId);
    }
}
