/*
 * Shows the doctor appointment reminder named by the intent's type extra, then asks TaskScheduler
 * for the next reminder, which keeps the chain of one-shot alarms going.
 */
package cz.brirarex.redalc.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import cz.brirarex.redalc.notifications.Notifications;
import cz.brirarex.redalc.scheduling.TaskScheduler;

public class DoctorAppointmentNotificationService extends IntentService {

    public static final String TYPE_NAME = "cz.brirarex.redalc.extras.DOCTOR_APPOINTMENT_TYPE";

    public static final int TWO_DAYS_NOTIFICATION = 0;

    public static final int TWO_HOURS_NOTIFICATION = 1;

    public DoctorAppointmentNotificationService() {
        super("DoctorAppointmentNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // -1 marks a missing extra. Neither -1 nor any unknown value shows a notification, but the
        // reschedule below still runs in every case.
        int type = intent.getIntExtra(TYPE_NAME, -1);
        switch(type){
            case TWO_DAYS_NOTIFICATION:
                Notifications.showDoctorAppointmentInTwoDays(this);
                break;
            case TWO_HOURS_NOTIFICATION:
                Notifications.showDoctorAppointmentInTwoHours(this);
                break;
            case -1:
                Log.e(getClass().getName(), "No extras specified when notifying doctor appointment!");
                break;
        }

        TaskScheduler.scheduleNextDoctorAppointment(this);
    }
}
