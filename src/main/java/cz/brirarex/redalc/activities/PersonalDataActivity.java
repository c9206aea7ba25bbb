/*
 * Collects the user's name, email addresses and gender, prefills them from the default shared
 * preferences, and stores them back under the same keys that PreferencesActivity declares as CFG_
 * constants. The Next button runs validateForm. Only a passing form opens the privacy dialog, and
 * that dialog's OK writes the form and slides on to StartAmountActivity. The Reset button wipes
 * the database and every shared preference on a background thread, then refills the form, which
 * now shows the defaults. The form fields are looked up once in onCreate and must be set before
 * fillFormFromPreferences or writeFormToPreferences runs.
 */
package cz.brirarex.redalc.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.brirarex.redalc.R;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.PreferencesDataSource;

/**
 * This class is activity that shows personal data form
 */
		
public class PersonalDataActivity extends BaseActivity {
	
	// Form fields
	private TextView firstNameText;
	private TextView lastNameText;
	private TextView emailText;
	private TextView doctorEmailText;
	private RadioButton maleRadio;
	private RadioButton femaleRadio;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_personal_data;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		// Register click listeners
	    Button resetButton = (Button) findViewById(R.id.reset_personal_data_button);
		// The reset asks for confirmation first because it deletes much more than this form: the
		// whole database and all settings.
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResetDialog();
			}
		});
		
		Button nextButton = (Button) findViewById(R.id.next_personal_data_button);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNext();
			}
		});
			
		// Get references to fields
		firstNameText = (TextView) findViewById(R.id.personal_data_first_name);
		lastNameText = (TextView) findViewById(R.id.personal_data_last_name);
		emailText = (TextView) findViewById(R.id.personal_data_email);
		doctorEmailText = (TextView) findViewById(R.id.personal_data_doctor_email);
		maleRadio = (RadioButton) findViewById(R.id.personal_data_sex_male);
		femaleRadio = (RadioButton) findViewById(R.id.personal_data_sex_female);
		
		// Change title
		getSupportActionBar().setTitle(res.getString(R.string.personal_data_title));

		// A recreated screen keeps the text that was typed into it
		if (savedInstanceState == null) {
			fillFormFromPreferences();
		}
	}
	
	/**
	 * Reads data from shared preferences and fills form
	 */
	private void fillFormFromPreferences() {
		// Called when the screen is first created and after a reset, so unsaved edits survive a
		// return to the foreground.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Missing keys fall back to empty text, so a fresh install or a reset shows empty fields.
		firstNameText.setText(prefs.getString("cfg_firstname", ""));
		lastNameText.setText(prefs.getString("cfg_lastname", ""));
		emailText.setText(prefs.getString("cfg_email", ""));
		doctorEmailText.setText(prefs.getString("cfg_doctor_email", ""));
		
		// Gender is one boolean, true for male, with male as the default. Both radios are set
		// explicitly so that exactly one is checked after a reset, even if female was picked
		// before.
		boolean male = prefs.getBoolean("cfg_gender", true);
		maleRadio.setChecked(male);
		femaleRadio.setChecked(!male);
	}
	
	/**
	 * Writes data from form to shared preferences
	 */
	private boolean writeFormToPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString("cfg_firstname", firstNameText.getText().toString());
		editor.putString("cfg_lastname", lastNameText.getText().toString());
		editor.putString("cfg_email", emailText.getText().toString());
		editor.putString("cfg_doctor_email", doctorEmailText.getText().toString());
		editor.putBoolean("cfg_gender", maleRadio.isChecked());
				
		// commit writes synchronously on the calling thread, here the UI thread, and returns
		// whether the write succeeded.
		return editor.commit();
	}
	
	/**
	 * validateForm marks each bad field with an inline error before the warning dialog appears, so
	 * the user sees which fields to fix once it is closed.
	 */
	private void handleNext() {
		// If validation is ok, show legal privacy warning
		if (validateForm()) {
			showConfirmationDialog();
		}
		else {
			showValidationFailedDialog();
		}
	}

	/**
	 * Shows dialog with confirmation text. When OK is clicked, form data are stored and next activity is opened.
	 */
	private void showConfirmationDialog() {
		// The form is written only from the OK button. Cancelling leaves the stored values
		// unchanged, and the edits stay only on screen.
		final AlertDialog d = new AlertDialog.Builder(this).create();
		d.setTitle(getString(R.string.legal_privacy_title));
		d.setMessage(getString(R.string.legal_privacy_text));
		d.setIcon(R.drawable.ic_action_accept);
		
		d.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				writeFormToPreferences();
				// TODO - possibly add flag to PersonalData activity that tho target activity has home button, not back button
				ActivityHelper.slideTo(PersonalDataActivity.this, StartAmountActivity.class);
			}
		});
		
		d.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		
		d.show();
	}
	
	/**
	 * Shows dialog with warning that reset will delete all entered data
	 */
	private void showResetDialog() {
		final AlertDialog d = new AlertDialog.Builder(this).create();
		d.setTitle(getString(R.string.warning));
		d.setMessage(getString(R.string.reset_prompt));
		d.setIcon(R.drawable.ic_action_discard);
		
		d.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The database reset and the blocking commit run off the UI thread. onPostExecute
				// runs back on the UI thread, where the views may be touched.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// The same deletion as the reset in the settings
						DataSourceFactory.getDataSource(PreferencesDataSource.class, PersonalDataActivity.this).clearDatabase();
						PreferenceManager.getDefaultSharedPreferences(PersonalDataActivity.this).edit().clear().commit();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Reads the now cleared preferences, so every text field becomes empty and
						// male is selected.
						fillFormFromPreferences();
					}
				}.execute();
			}
		});
		
		d.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		
		d.show();
	}
	
	private void showValidationFailedDialog() {
		final AlertDialog d = new AlertDialog.Builder(this).create();
		d.setTitle(getString(R.string.warning));
		d.setMessage(getString(R.string.validation_warning));
		d.setIcon(R.drawable.ic_action_warning);
		
		d.setButton(DialogInterface.BUTTON_NEUTRAL, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		
		d.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case android.R.id.home:
	            // Home only closes this screen, returning to whatever activity started it.
	            this.finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/*
	 * Data validations
	 */

	private boolean isEmpty(String str) {
		// Whitespace counts as empty: "  " trims to length 0 and returns true.
		return str == null || str.trim().length() < 1;
	}
	
	/**
	 * Checks every field instead of stopping at the first failure, so all bad fields get their
	 * error marks in one pass. The names are required, and the two emails are checked only when
	 * filled.
	 */
	private boolean validateForm() {
		boolean isValid = true;
		
		// Validate required fields
		EditText firstName = (EditText) findViewById(R.id.personal_data_first_name);
		if (isEmpty(firstName.getText().toString())) {
			firstName.setError(getString(R.string.validation_must_be_filled));
			isValid = false;
		}
		
		EditText lastName = (EditText) findViewById(R.id.personal_data_last_name);
		if (isEmpty(lastName.getText().toString())) {
			lastName.setError(getString(R.string.validation_must_be_filled));
			isValid = false;
		}
		
		RadioGroup sex = (RadioGroup)findViewById(R.id.personal_data_sex);
		// The error is shown on the group's last child, taken by index, and the cast requires that
		// child to be a RadioButton.
		RadioButton lastSex = (RadioButton) sex.getChildAt(sex.getChildCount()-1);	// Get last option
		// RadioGroup returns -1 when no button in it is checked.
		if (sex.getCheckedRadioButtonId() == -1) {
			lastSex.setError(getString(R.string.validation_must_be_filled));
		}
		
		// Validate format if filled
		EditText email = (EditText) findViewById(R.id.personal_data_email);
		// The trimmed value is validated, while writeFormToPreferences stores the untrimmed text,
		// so surrounding spaces pass here and are still saved.
		String emailString = email.getText().toString().trim();
		if (!isEmpty(emailString)) {
			if (!isEmailValid(emailString)) {
				email.setError(getString(R.string.validation_bad_email));
				isValid = false;
			}
		}
		
		EditText doctorEmail = (EditText) findViewById(R.id.personal_data_doctor_email);
		String doctorEmailString = doctorEmail.getText().toString().trim();
		if (!isEmpty(doctorEmailString)) {
			if (!isEmailValid(doctorEmailString)) {
				// The doctor field shows the bad-format message, not the bad-email one used for
				// the user's own address.
				doctorEmail.setError(getString(R.string.validation_bad_format));
				isValid = false;
			}
		}
		
		return isValid;
	}
	
	public static boolean isEmailValid(CharSequence email) {
		return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
