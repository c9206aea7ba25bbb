package cz.brirarex.redalc.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import cz.brirarex.redalc.R;
import cz.brirarex.redalc.RedalcApplication;
import cz.brirarex.redalc.backend.shared.dto.PatientRegistration;
import cz.brirarex.redalc.backend.shared.dto.Platform;

import java.io.IOException;
import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Receives push messages from doctor and manages the registration token
 * used to send them to this device.
 *
 */
public class GcmNotificationReceiver extends BroadcastReceiver {

	/** Key under which the message sent from doctor is stored in the intent */
	private static final String MESSAGE_DATA = "body";

	/** Private preferences key under which we store the registration key found in cache */
	private static final String REG_KEY = "registration_key";

	/**
	 * Gets registration token from cache.
	 *
	 * @return Registration token or null if no cached token exists.
	 */
	public static String getCachedRegistrationToken(Context ctx) {
		return getCachedRegistrationToken(ctx, getPrefs(ctx));
	}

	/**
	 * Gets registration token from cache using given {@link SharedPreferences}.
	 */
	private static String getCachedRegistrationToken(Context ctx, SharedPreferences prefs) {
		return prefs.getString(REG_KEY, null);
	}

	/**
	 * Saves registration token to cache.
	 */
	private static void cacheRegistrationToken(SharedPreferences prefs, String key) {
		SharedPreferences.Editor e = prefs.edit();
		e.putString(REG_KEY, key);
		if (!e.commit()) {
			Log.e(GcmNotificationReceiver.class.getName(), "Failed to save GCM key to persistent storage");
		}
	}

	/**
	 * @return The {@link SharedPreferences} object that can be used to work
	 * with cached keys. Note that the cached key is tied to application
	 * version.
	 */
	private static SharedPreferences getPrefs(Context ctx) {
		// The file name includes the app versionCode, so after an update the cached token lives in
		// a new file and a fresh registration is requested; for example version 12 reads a file
		// ending in "_12".
		return ctx.getSharedPreferences(GcmNotificationReceiver.class.getName() + "_" + RedalcApplication.getInstance().getPackageInfo().versionCode, Context.MODE_PRIVATE);
	}

	/**
	 * Returns registration token or throws exception if there is some error
	 * during obtaining it.
	 *
	 * @param ctx Context to use to get token.
	 * @return Registration token.
	 * @throws GcmNotAvailableException Thrown when play services are not available.
	 * @throws IOException Thrown when there is some issue while trying to get the token.
	 */
	public static String getRegistrationToken(Context ctx) throws GcmNotAvailableException, IOException {
		Log.d(GcmNotificationReceiver.class.getName(), "Getting GCM registration token");

		SharedPreferences prefs = getPrefs(ctx);
		String key = getCachedRegistrationToken(ctx, prefs);
		// A cached token is returned without contacting Play services; only a cache miss triggers
		// the availability check and a new registration.
		if (key != null) {
			// no need to get new key, use cached
			Log.d(GcmNotificationReceiver.class.getName(), "GCM registration token found in cache");
		} else {
			Log.d(GcmNotificationReceiver.class.getName(), "GCM key not found in cache, obtaining new one");
			// first check whether GCM is available
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
			Log.d(GcmNotificationReceiver.class.getName(), "Checking GCM availability finished with status " + status);
			if (status != ConnectionResult.SUCCESS) {
				// Carries the Play services status code so handleGcmNotAvailable can decide
				// whether the user can fix it.
				throw new GcmNotAvailableException(status);
			} else {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ctx);
				// Blocking network call that throws IOException on failure; it must not run on the
				// main thread.
				key = gcm.register(ctx.getResources().getString(R.string.cfg_gcm_appId));
				// The token is cached only after register returns, so a failed registration leaves
				// the cache empty and the next call retries.
				cacheRegistrationToken(prefs, key);
			}
		}

		return key;
	}

	/**
	 * Notifies user that Play services are not available.
	 *
	 * @param ctx Context.
	 * @param e Exception caught.
	 */
	public static void handleGcmNotAvailable(Context ctx, GcmNotAvailableException e) {
		// check whether the issue is recoverable
		if (GooglePlayServicesUtil.isUserRecoverableError(e.getCode())) {
			// 9000 is the request code for the resolution intent.
			PendingIntent intent = GooglePlayServicesUtil.getErrorPendingIntent(e.getCode(), ctx, 9000);
			// Even for a recoverable error the intent can be null, in which case the fatal
			// notification below is shown instead.
			if (intent != null) {
				// it is recoverable and we got intent that can be used for it
				Notifications.showPlayServicesNotAvailableRecoverable(ctx, intent);
				Log.e(GcmNotificationReceiver.class.getName(), "Play services not available, sending recovery intent");
				return;
			}
		}

		// not recoverable - just show info about it
		Notifications.showPlayServicesNotAvailableFatal(ctx);
		Log.e(GcmNotificationReceiver.class.getName(), "Play services not available, unrecoverable error, messages from doctor not available");
	}

	/**
	 * Refreshes user's registration token (asynchronously) and updates it on server.
	 *
	 * @param ctx Context.
	 */
	public static void refreshRegistrationTokenAsync(final Context ctx) {
		// get all required data and checks
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		final int userId = sharedPrefs.getInt("cfg_user_id", -1);
		// A missing user id means the patient was never registered on the server, so there is
		// nothing to update.
		if (userId != -1) {
			final String lastServerToken = sharedPrefs.getString("cfg_last_server_token", null);
			final String cachedToken = getCachedRegistrationToken(ctx);

			// The server is updated when it has never received a token or holds one different from
			// the locally cached token; equal tokens mean no work.
			if (lastServerToken == null || !equals(lastServerToken, cachedToken)) {
				AsyncTask<Integer, Void, Void> at = new AsyncTask<Integer, Void, Void>() {

					@Override
					protected Void doInBackground(Integer... params) {
						try {
							String token = getRegistrationToken(ctx);
							// Also stores the token in the default preferences under the
							// receiver's key, separate from the version-specific cache written in
							// getRegistrationToken.
							cacheRegistrationToken(sharedPrefs, token);
							// Sends the user id passed to execute, read before the task started.
							updateServerRegistration(ctx, params[0], token);
						} catch (GcmNotAvailableException e) {
							handleGcmNotAvailable(ctx, e);
						} catch (IOException e) {
							Log.e(GcmNotificationReceiver.class.getName(), "Failed to get registration token: " + e.getMessage());
						} catch (RestClientException e) {
							Log.e(GcmNotificationReceiver.class.getName(), "Failed to update server token: " + e.getMessage());
						}
						return null;
					}

				};
				at.execute(userId);
			}
		}
	}

	/**
	 * Handles null equals.
	 */
	private static boolean equals(Object o1, Object o2) {
		// Two nulls are equal; a null and a non-null are not.
		return (o1 == null) ? (o2 == null) : o1.equals(o2);
	}

	/**
	 * Updates server registration.
	 *
	 * @param ctx Context (needed to obtain resources/configuration).
	 * @param reg Registration object.
	 * @return User's ID.
	 * @throws RestClientException
	 */
	public static int updateServerRegistration(Context ctx, PatientRegistration reg) throws RestClientException {
		RestTemplate template = RedalcApplication.getInstance().getRestTemplate();

		HttpHeaders requestHeaders = new HttpHeaders();
		// The device language goes in Accept-Language, for example "cs" for a Czech locale.
		requestHeaders.setAcceptLanguage(ctx.getResources().getConfiguration().locale.getLanguage());
		requestHeaders.setContentType(MediaType.APPLICATION_JSON);
		requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

		HttpEntity<PatientRegistration> requestEntity = new HttpEntity<PatientRegistration>(reg, requestHeaders);
		ResponseEntity<PatientRegistration> response = template.exchange(RedalcApplication.getDoctorEmailUrl(), HttpMethod.POST, requestEntity, PatientRegistration.class);

		// get the id
		int newId = response.getBody().getId();

		// and user settings
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("cfg_user_id", newId);
		// Recording the token the server now holds lets refreshRegistrationTokenAsync skip updates
		// while the cached token is unchanged.
		e.putString("cfg_last_server_token", reg.getPushToken());
		if (!e.commit()) Log.e(GcmNotificationReceiver.class.getName(), "Failed to persist user id and last server token");

		return newId;
	}

	/**
	 * Updates server registration.
	 *
	 * @param ctx Context (needed to obtain resources/configuration).
	 * @param userId User's ID.
	 * @param token Push notification token.
	 * @throws RestClientException
	 */
	public static void updateServerRegistration(Context ctx, int userId, String token) throws RestClientException {
		PatientRegistration reg = new PatientRegistration();
		reg.setId(userId);
		reg.setPushToken(token);
		reg.setPlatform(Platform.ANDROID);
		updateServerRegistration(ctx, reg);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		String messageType = gcm.getMessageType(intent);
		// Only ordinary messages are shown; other GCM message types, such as deleted or send-error
		// notices, are ignored.
		if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			// The text may be null if the message lacks the "body" extra.
			String message = intent.getStringExtra(MESSAGE_DATA);

			Log.d(GcmNotificationReceiver.class.getName(), "Received message from doctor: '" + message + "'");

			Notifications.showDoctorPushMessage(context, message);
		}
	}

	/**
	 * Exception thrown when {@link GoogleCloudMessaging} instance isn't available for our application.
	 *
	 */
	public static class GcmNotAvailableException extends Exception {
		private static final long serialVersionUID = 1L;

		private final int code;

		/**
		 * See {@link GooglePlayServicesUtil} for possible values that can be
		 * passed as parameter.
		 *
		 * @param code
		 */
		public GcmNotAvailableException(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}
