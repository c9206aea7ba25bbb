/*
 * Application subclass that sets up process-wide state once in onCreate: the base URL for the
 * backend services, a Spring RestTemplate with a Gson converter, and the app's PackageInfo. It
 * then publishes itself through getInstance. It also listens to the default shared preferences.
 * When the doctor e-mail changes, it marks the e-mail as not valid and starts
 * ValidateDoctorEmailService to check it with the server. The static URL getters build endpoints
 * from the stored base URL, so they are usable only after onCreate has run.
 */
package cz.brirarex.redalc;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.GsonBuilder;

import cz.brirarex.redalc.backend.shared.Path;
import cz.brirarex.redalc.notifications.GcmNotificationReceiver;
import cz.brirarex.redalc.services.ValidateDoctorEmailService;

import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RedalcApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String PACKAGE = "cz.brirarex.redalc";

	/**
	 * Assigned at the end of onCreate, so getInstance returns null until the application has
	 * finished creating itself.
	 */
	private static RedalcApplication INSTANCE;

	private PackageInfo packageInfo;

	/**
	 * Static and read by the static URL getters; it stays null until onCreate loads it from the
	 * cfg_services_url resource.
	 */
	private static String servicesBaseUrl;

	private RestTemplate restTemplate;

	@Override
	public void onCreate() {
		super.onCreate();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		servicesBaseUrl = getResources().getString(R.string.cfg_services_url);
		restTemplate = createRestTemplate();

		try {
			// If the lookup fails, packageInfo stays null and getPackageInfo returns null.
			packageInfo = getPackageManager().getPackageInfo(PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.wtf(getClass().getName(), "Package info for app package '" + PACKAGE + "' was not found", e);
		}

		INSTANCE = this;
		
		// Registrace pro gcm
		GcmNotificationReceiver.refreshRegistrationTokenAsync(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Writing cfg_doctor_email_valid below calls this listener again, but with that key, which
		// does not match here, so the validation starts only once.
		if ("cfg_doctor_email".equals(key)) {
			// Při změně doktorova emailu spustime validaci u serveru
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("cfg_doctor_email_valid", false);
			// commit writes synchronously, so the flag is already false when the validation
			// service starts.
			editor.commit();

			// The e-mail can be null if the key was removed, and it is passed on unchanged.
			String email = sharedPreferences.getString(key, null);
			ValidateDoctorEmailService.start(this, email);
		}
	}

	private RestTemplate createRestTemplate() {
		// The true argument keeps the default message converters; the Gson converter is appended
		// after them in the list.
		RestTemplate template = new RestTemplate(true);

		GsonHttpMessageConverter converter = new GsonHttpMessageConverter(true);
		GsonBuilder builder = new GsonBuilder();
		// Dates are written and parsed as ISO-like local time with a numeric zone offset such as
		// +0100.
		builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		converter.setGson(builder.create());
		template.getMessageConverters().add(converter);

		return template;
	}

	public static RedalcApplication getInstance() {
		return INSTANCE;
	}

	public RestTemplate getRestTemplate() {
		return restTemplate;
	}

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	/**
	 * Returns doctor email validation endpoint.
	 * 
	 * @return doctor email validation endpoint
	 */
	public static String getDoctorEmailUrl() {
		return Path.patientRegistrationUrl(servicesBaseUrl);
	}

	/**
	 * Return report endpoint.
	 * 
	 * @return report endpoint
	 */
	public static String getReportUrl() {
		return Path.getReportUrl(servicesBaseUrl);
	}
}
