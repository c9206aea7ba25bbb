/*
 * Menu step whose buttons open PersonalDataActivity for new data or Option3Activity for editing,
 * with the home button closing the screen.
 */
package cz.brirarex.redalc.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import cz.brirarex.redalc.R;

public class Option2Activity extends BaseActivity {

	@Override
	protected int getContentViewId() {
		return R.layout.activity_option2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Button newButton = (Button) findViewById(R.id.new_option2_button);
		ActivityHelper.setOnClickSlideTo(newButton, this, PersonalDataActivity.class);

		Button editButton = (Button) findViewById(R.id.edit_option2_button);
		ActivityHelper.setOnClickSlideTo(editButton, this, Option3Activity.class);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returned;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home finishes this activity instead of navigating up, returning to whichever
				// screen started it.
				finish();
				returned = true;
				break;
			default:
				returned = super.onOptionsItemSelected(item);
		}

		return returned;
	}

}
