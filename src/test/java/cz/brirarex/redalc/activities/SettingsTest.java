/*
 * Drives the settings screen opened from the drawer. The test saves a doctor's e-mail only when it
 * is well formed, and a saved one starts the validation service with that address. With
 * notifications off, a risk-day notification is only stored as a message. The test opens the
 * reduction settings and finally confirms the reset, which clears all data and brings the
 * dashboard back with a toast. Preferences are reached by clicking their rows through `tap`, and
 * every step is settled before it is checked.
 */
package cz.brirarex.redalc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import cz.brirarex.redalc.AppTestCase;
import cz.brirarex.redalc.R;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.MessagesDataSource;
import cz.brirarex.redalc.notifications.Notifications;
import cz.brirarex.redalc.services.ValidateDoctorEmailService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 7: the settings screen from the drawer.
 */
public class SettingsTest extends AppTestCase {

	@Test
	public void doctorEmailNotificationsReductionSettingsAndReset() throws Exception {
		Activity main = launchApp();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		prefs.edit().putString("cfg_firstname", "Jan").commit();
		// One drink is recorded, so the header shows a total (80 g) that the reset must bring back
		// to 0 g.
		main.findViewById(R.id.drinkschoser_plusbutton).performClick();
		settle();
		assertEquals("80 g", ((TextView) main.findViewById(R.id.header_noreduction_grams_text)).getText().toString());
		PreferencesActivity settings = (PreferencesActivity) openFromDrawer(main, R.string.settings_button);

		// A badly formed doctor's e-mail: error dialog, nothing saved, no validation.
		enterDoctorEmail(settings, "doctor.example.com");
		// The bad address is refused with an error dialog.
		assertEquals(settings.getString(R.string.validation_bad_email), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(prefs.contains("cfg_doctor_email"));
		// No validation service was started.
		assertNull(shadowOf(settings.getApplication()).getNextStartedService());
		// A well-formed one is saved and its validation starts.
		enterDoctorEmail(settings, "doctor@example.com");
		assertEquals("doctor@example.com", prefs.getString("cfg_doctor_email", null));
		// The next started service is the validation, and the intent carries the address.
		Intent validation = shadowOf(settings.getApplication()).getNextStartedService();
		assertEquals(ValidateDoctorEmailService.class.getName(), validation.getComponent().getClassName());
		assertEquals("doctor@example.com", validation.getStringExtra(ValidateDoctorEmailService.INTENT_EMAIL));

		// Notifications off: a notification is only saved as a message.
		tap(settings, "cfg_push");
		// Starts true by default, so one tap turns notifications off.
		assertFalse(prefs.getBoolean("cfg_push", true));
		Notifications.showRiskDayNotification(settings);
		// No notification is posted, but one message is stored.
		assertEquals(0, shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertEquals(1, DataSourceFactory.getDataSource(MessagesDataSource.class, settings).getAllMessagesCursor().getCount());

		tap(settings, "preferences_reduction_settings");
		assertTrue(follow(settings) instanceof Option3Activity);

		// Reset, confirmed: no data, no settings, the dashboard on top with the toast.
		tap(settings, "preferences_reset");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Peeked, not removed, so `follow` below still finds the same intent.
		Intent dashboard = shadowOf(settings).peekNextStartedActivity();
		// `FLAG_ACTIVITY_CLEAR_TOP` removes the screens above the dashboard.
		assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		main = follow(settings);
		assertTrue(main instanceof MainActivity);
		assertEquals(settings.getString(R.string.preferences_all_data_deleted), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getAll().toString(), prefs.getAll().isEmpty());
		assertEquals("0 g", ((TextView) main.findViewById(R.id.header_noreduction_grams_text)).getText().toString());
	}

	private void enterDoctorEmail(PreferencesActivity settings, String email) {
		// Opening the row shows the preference's edit dialog.
		tap(settings, "cfg_doctor_email");
		((EditTextPreference) settings.findPreference("cfg_doctor_email")).getEditText().setText(email);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the preference's change handling run before it is checked.
		settle();
	}

	/**
	 * Taps the row of the given preference in the settings list.
	 */
	@SuppressWarnings("deprecation")
	private void tap(PreferencesActivity settings, String key) {
		// The row is found by the preference object's identity (`==`), not by its key.
		ListAdapter adapter = settings.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == settings.findPreference(key)) {
				// Position and id are both `i`; no row view is needed.
				settings.getListView().performItemClick(null, i, i);
				settle();
				return;
			}
		}
		// Reached when no row in this list holds that preference.
		throw new AssertionError("No preference " + key);
	}
}
