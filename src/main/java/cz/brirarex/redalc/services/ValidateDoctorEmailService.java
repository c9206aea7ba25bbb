/*
 * Registers the patient with the backend under the given doctor email and records whether that
 * succeeded. It builds a PatientRegistration from the stored profile preferences, the push token
 * when one can be obtained, and any stored user id, then passes it to
 * GcmNotificationReceiver.updateServerRegistration. On success it sets the valid flag. On failure
 * it removes the stored doctor data, and for network or HTTP errors it also shows a notification.
 */
package cz.brirarex.redalc.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import cz.brirarex.redalc.backend.shared.dto.Doctor;
import cz.brirarex.redalc.backend.shared.dto.Patient;
import cz.brirarex.redalc.backend.shared.dto.PatientRegistration;
import cz.brirarex.redalc.backend.shared.dto.Platform;
import cz.brirarex.redalc.notifications.GcmNotificationReceiver;
import cz.brirarex.redalc.notifications.Notifications;

import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;

/**
 * Validate doctors email with backend. If it valid, sets the variable, otherwise show notification.
 */
public class ValidateDoctorEmailService extends IntentService {

    public static final String INTENT_EMAIL = "ValidateDoctorEmailService.email";

    public ValidateDoctorEmailService() {
        super("ValidateDoctorEmailService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String email = intent.getStringExtra(INTENT_EMAIL);

        // A null or empty email ends the run without touching preferences.
        if (email == null || email.length() < 1) {
            Log.e(getClass().getName(), "Service started without doctor email");
            return;
        }

        Log.i(getClass().getName(), "Validating doctor email '" + email + "'");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        PatientRegistration patientRegistration = new PatientRegistration();
        // Profile fields missing from preferences are passed as null, and an unset gender counts
        // as male.
        Patient patient = new Patient(
                prefs.getString("cfg_firstname", null),
                prefs.getString("cfg_lastname", null),
                prefs.getString("cfg_email", null),
                prefs.getBoolean("cfg_gender", true) ? Patient.Gendre.MALE : Patient.Gendre.FEMALE
        );
        Doctor doc = new Doctor(email);

        patientRegistration.setPlatform(Platform.ANDROID);
        patientRegistration.setPatient(patient);
        patientRegistration.setDoctor(doc);
        try {
            // The inner catch lets registration go ahead without a push token when the token
            // cannot be obtained.
            try {
                patientRegistration.setPushToken(GcmNotificationReceiver.getRegistrationToken(this));
            } catch (GcmNotificationReceiver.GcmNotAvailableException e) {
                GcmNotificationReceiver.handleGcmNotAvailable(this, e);
            }

            // -1 means no user id is stored, and the registration is then sent without an id.
            int id = prefs.getInt("cfg_user_id", -1);
            if (id != -1) {
                patientRegistration.setId(id);
            }

            GcmNotificationReceiver.updateServerRegistration(this, patientRegistration);

            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // Reached only when updateServerRegistration returned without throwing; commit writes
            // synchronously, which is acceptable on the service's worker thread.
            e.putBoolean("cfg_doctor_email_valid", true);
            e.commit();

        } catch (ResourceAccessException e) {
            // Spring throws ResourceAccessException for I/O errors such as a missing connection
            // and HttpStatusCodeException for an error HTTP status. Both are caught before the
            // general Exception handler, which only logs and clears data without a notification.
            Log.e(getClass().getName(), "Failed to validate doctor email '" + email + "'", e);
            Notifications.showDoctorEmailValidationFailedNoInternet(this);
            clearData();
        } catch (HttpStatusCodeException e) {
            Log.e(getClass().getName(), "Failed to validate doctor email '" + email + "'", e);
            Notifications.showDoctorEmailValidationFailedInvalidEmail(this);
            clearData();
        } catch (Exception e) {
            Log.e(getClass().getName(), "Unexpected exception when validating doctor email '" + email + "'", e);
            clearData();
        }
    }

    /**
     * Removes the doctor email, its valid flag and the user id together, so none of them stays
     * stored after a failed check.
     */
    private void clearData() {
        //remove doctor email
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = prefs.edit();
        e.remove("cfg_doctor_email");
        e.remove("cfg_doctor_email_valid");
        e.remove("cfg_user_id");
        e.commit();
    }

    /**
     * Starts the service for the given email; an IntentService handles such requests one at a time
     * on its worker thread.
     */
    public static void start(Context ctx, String doctorEmail) {
        Intent intent = new Intent(ctx, ValidateDoctorEmailService.class);
        intent.putExtra(ValidateDoctorEmailService.INTENT_EMAIL, doctorEmail);
        ctx.startService(intent);
    }
}
