/*
 * Builds the settings screen from the preferences XML resource and wires three entries by key: a
 * reset entry, an entry that opens Option3Activity, and the doctor email field. The public key
 * constants name shared preference entries that other screens read and write, such as the personal
 * data form and the target amount screen. Reset asks for confirmation. Then DeleteDataTask clears
 * the database and all shared preferences in the background and returns to MainActivity. A new
 * doctor email is accepted only if it is empty or passes PersonalDataActivity.isEmailValid.
 */
package cz.brirarex.redalc.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import cz.brirarex.redalc.R;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.PreferencesDataSource;

/**
 * This class is activity, that shows settings screen
 */

public class PreferencesActivity extends PreferenceActivity {

	// Settings keys
	public static final String CFG_EMAIL__S = "cfg_email";
	/**
	 * The string values are the stored keys. They must stay equal to the literals
	 * PersonalDataActivity uses, or the form and this screen would read different entries.
	 */
	public static final String CFG_FIRSTNAME__S = "cfg_firstname";
	public static final String CFG_LASTNAME__S = "cfg_lastname";
	public static final String CFG_DOCTOR_EMAIL__S = "cfg_doctor_email";
	public static final String CFG_DOCTOR_EMAIL_VALID__B = "cfg_doctor_email_valid";
	public static final String CFG_GENDER__B = "cfg_gender";
	public static final String CFG_PUSH__B = "cfg_push";
	
	public static final String CFG_REDUCTION_PERCENTS__I = "cfg_reduction_percents";
	public static final String CFG_REDUCTION_DAYS__I = "cfg_reduction_days";
	public static final String CFG_REDUCTION_TARGET_AMMOUNT__I = "cfg_reduction_target_ammount";
	public static final String CFG_REDUCTION_STARTDATE__D = "cfg_reduction_startdate";
	public static final String CFG_REDUCTION_ENDDATE__D = "cfg_reduction_enddate";
	
	/**
	 * These two entries are removed by a reset like all others, because DeleteDataTask clears the
	 * whole default preference file.
	 */
	public static final String CFG_USER_ID__I = "cfg_user_id";
	public static final String CFG_LAST_SERVER_TOKEN__S = "cfg_last_server_token";

	/**
	 * These two keys name clickable entries in the preferences XML, not stored values.
	 */
	private final static String BTN_REDUCTION_SETTINGS = "preferences_reduction_settings";
	private final static String BTN_RESET = "preferences_reset";

	// Data source used for reset button
	private PreferencesDataSource dataSource;
	private Resources res;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any listener can fire, so DeleteDataTask can use it from its background
		// thread.
		this.dataSource = DataSourceFactory.getDataSource(PreferencesDataSource.class, this);
		res = getResources();
		addPreferencesFromResource(R.xml.preferences);
		
		// Reset button
		Preference resetPref = findPreference(BTN_RESET);
		// findPreference returns null for a key missing from the XML, so each of the three keys
		// used here must be declared there.
		resetPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				
				// Show confirmation dialog
	    		new AlertDialog.Builder(PreferencesActivity.this) 
    				.setMessage(PreferencesActivity.this.getResources().getString(R.string.preferences_reset_prompt))
    				.setIcon(android.R.drawable.ic_dialog_alert) 
	    			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	    				   public void onClick(DialogInterface dialog, int which) {
	    					   	// Delete all data
	    					   new DeleteDataTask().execute();
	    				   } 
	    			})
	    			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 
	    						dialog.cancel(); 
	    					} 
	    			})
	    			.show();
				
				// TODO log event
				return true;
			}
		});
		
		// Reduction settings button
		Preference reductionSettings = findPreference(BTN_REDUCTION_SETTINGS);
		reductionSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Start Option3Activity
				Intent i = new Intent(PreferencesActivity.this, Option3Activity.class);
				startActivity(i);
				
				// TODO log event
				return true;
			}
		});
		
		// Email validation
		Preference doctorEmailPreference = findPreference(CFG_DOCTOR_EMAIL__S);
		doctorEmailPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			// Returning false rejects the change: an invalid address is not stored and the
			// previous value stays. The dialog only explains why.
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// The cast assumes the preference delivers a CharSequence; an empty value clears the
				// optional doctor email, as in the personal data form.
				boolean emailValid = ((CharSequence)newValue).length() == 0 || PersonalDataActivity.isEmailValid((CharSequence)newValue);
				
				// Show error dialog
				if(!emailValid) {
					new AlertDialog.Builder(PreferencesActivity.this)
						.setTitle(res.getString(R.string.validation_error))
				    	.setMessage(res.getString(R.string.validation_bad_email))
					    .setPositiveButton(res.getString(android.R.string.ok), null)
					    .show();
				}
				
				// Return validation result
				return emailValid;
			}
		});
	}
	
	/**
	 * Task for deleting all user data
	 */
	private class DeleteDataTask extends AsyncTask<Void,Void,Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Delete and recreate database
			dataSource.clearDatabase();
			
			// Remove all preferences
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PreferencesActivity.this);
			// clear removes every key in the default shared preferences, including the user id,
			// the server token and the reduction settings, not just those shown on this screen.
			preferences.edit().clear().commit();
			
			return null;
		}
		
		/**
		 * Goes to mainActivity
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Go to the main activity, clearing all others
			Intent i = new Intent(PreferencesActivity.this, MainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in
			// the task, so Back does not return to screens built from the deleted data.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			
			// Show toast for info
			Toast.makeText(
					PreferencesActivity.this,
					PreferencesActivity.this.getResources().getString(R.string.preferences_all_data_deleted),
					Toast.LENGTH_LONG)
			.show();
		}
	}
}
