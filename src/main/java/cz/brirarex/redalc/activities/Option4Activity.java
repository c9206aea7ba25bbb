/*
 * Basic data menu with buttons to PersonalDataActivity and StartAmountActivity. The start amount
 * button is shown only once the first name, last name and gender preferences exist.
 */
package cz.brirarex.redalc.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cz.brirarex.redalc.R;

public class Option4Activity extends BaseActivity {

	private Button startAmountButton;
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_option4;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Button personalDataButton = (Button) findViewById(R.id.personal_data_option4_button);
		ActivityHelper.setOnClickSlideTo(personalDataButton, this, PersonalDataActivity.class);

		startAmountButton = (Button) findViewById(R.id.start_amount_option4_button);
		ActivityHelper.setOnClickSlideTo(startAmountButton, this, StartAmountActivity.class);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Checked on every resume, so returning from the personal data screen can reveal the
		// button; INVISIBLE keeps its space in the layout.
		startAmountButton.setVisibility(isPersonalDataSet() ? View.VISIBLE : View.INVISIBLE);

	}
	
	private boolean isPersonalDataSet() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Only presence is checked, so stored empty values also count as set. Gender is required
		// here, while MainActivity.onStartReduction looks only at the two names.
		return (prefs.contains("cfg_firstname")
				&& prefs.contains("cfg_lastname")
				&& prefs.contains("cfg_gender"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returned;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home finishes this screen and returns to the activity that started it.
				finish();
				returned = true;
				break;
			default:
				returned = super.onOptionsItemSelected(item);
		}

		return returned;
	}

}
