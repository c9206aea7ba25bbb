/*
 * Sends push broadcasts to the app and checks that only a message with no message type becomes a
 * notification and a saved message. It also checks that restarting the application replaces a
 * stale push token. The new token must end up in three places: the registration the backend holds,
 * the cached token and the cfg_last_server_token preference.
 */
package cz.brirarex.redalc.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import cz.brirarex.redalc.AppTestCase;
import cz.brirarex.redalc.R;
import cz.brirarex.redalc.RedalcApplication;
import cz.brirarex.redalc.backend.shared.dto.Doctor;
import cz.brirarex.redalc.backend.shared.dto.Patient;
import cz.brirarex.redalc.backend.shared.dto.PatientRegistration;
import cz.brirarex.redalc.backend.shared.dto.Platform;
import cz.brirarex.redalc.backend.stub.DoctorBackend;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.MessagesDataSource;

import org.junit.Test;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

/**
 * Job 15: the doctor's push messages, and the push token the backend holds.
 */
public class GcmNotificationReceiverTest extends AppTestCase {

	@Test
	public void doctorsMessageIsShownAndSavedOtherTypesIgnored() throws Exception {
		// A null type adds no message_type extra, which is how a plain message from the doctor
		// arrives.
		push("See you on Monday at 9.", null);
		// A typed broadcast such as deleted_messages must produce neither a notification nor a
		// saved row.
		push("Not for the user.", "deleted_messages");

		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		// One notification in total shows that the typed push was dropped.
		assertEquals(1, shown.size());
		assertEquals(context().getString(R.string.notification_doctor_message), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("See you on Monday at 9.", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		// The cursor is closed once the checks are done.
		Cursor messages = DataSourceFactory.getDataSource(MessagesDataSource.class, context()).getAllMessagesCursor();
		assertEquals(1, messages.getCount());
		messages.moveToFirst();
		assertEquals("See you on Monday at 9.", messages.getString(messages.getColumnIndexOrThrow("content")));
		messages.close();
	}

	@Test
	public void startSendsAChangedPushTokenToTheBackend() throws Exception {
		// The app sends to the port of cfg_services_url, so the backend listens there.
		int port = URI.create(context().getString(R.string.cfg_services_url)).getPort();
		DoctorBackend backend = new DoctorBackend(port, Arrays.asList("known@doctor.cz"));
		backend.start();
		try {
			// Registered with a token that this app version no longer has in its cache.
			int id = GcmNotificationReceiver.updateServerRegistration(context(), new PatientRegistration(
					new Patient("Eva", "Nova", null, Patient.Gendre.FEMALE), new Doctor("known@doctor.cz"), Platform.ANDROID, "old-token"));

			((RedalcApplication) context()).onCreate();
			// Lets the asynchronous token refresh and the upload to the backend finish.
			settle();

			String token = GcmNotificationReceiver.getCachedRegistrationToken(context());
			assertNotNull(token);
			assertNotEquals("old-token", token);
			assertEquals(token, backend.getRegistrations().get(id).getPushToken());
			assertEquals(token, PreferenceManager.getDefaultSharedPreferences(context()).getString("cfg_last_server_token", null));
		} finally {
			// Stops the backend even when an assertion fails, so the port is released.
			backend.stop();
		}
	}

	private void push(String body, String messageType) {
		// The action and the package category are what the receiver's intent filter matches.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context().getPackageName()).putExtra("body", body);
		if (messageType != null) {
			push.putExtra("message_type", messageType);
		}
		context().sendBroadcast(push);
		// Runs the queued receiver work on the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
