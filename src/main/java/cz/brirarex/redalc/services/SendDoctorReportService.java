/*
 * Shows the reminder to send the doctor report; the alarm repeats on its own every 14 days, so
 * nothing is rescheduled here.
 */
package cz.brirarex.redalc.services;

import android.app.IntentService;
import android.content.Intent;

import cz.brirarex.redalc.notifications.Notifications;

public class SendDoctorReportService extends IntentService {

    public SendDoctorReportService() {
        super("DoctorReportService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Notifications.showSendDoctorReportNotification(this);
    }
}
