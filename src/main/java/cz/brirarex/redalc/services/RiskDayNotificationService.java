/*
 * Shows the risk day notification when its one-shot alarm fires, then schedules the alarm for the
 * next risk day, because TaskScheduler sets these alarms without repetition.
 */
package cz.brirarex.redalc.services;

import android.app.IntentService;
import android.content.Intent;

import cz.brirarex.redalc.notifications.Notifications;
import cz.brirarex.redalc.scheduling.TaskScheduler;

public class RiskDayNotificationService extends IntentService {

    public RiskDayNotificationService() {
        super("RiskDayNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Notifications.showRiskDayNotification(this);

        //reschedule next notification
        TaskScheduler.scheduleNextRiskDay(this);
    }
}
