/*
 * Editing menu whose buttons open TargetAmountActivity or Option4Activity, with the home button
 * closing the screen.
 */
package cz.brirarex.redalc.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import cz.brirarex.redalc.R;

public class Option3Activity extends BaseActivity {

	@Override
	protected int getContentViewId() {
		return R.layout.activity_option3;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Button editButton = (Button) findViewById(R.id.edit_option3_button);
		ActivityHelper.setOnClickSlideTo(editButton, this, TargetAmountActivity.class);

		Button basicDataButton = (Button) findViewById(R.id.basic_data_option3_button);
		ActivityHelper.setOnClickSlideTo(basicDataButton, this, Option4Activity.class);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returned;
		switch (item.getItemId()) {
			// The up button just finishes this screen, returning to the activity below it in the
			// task.
			case android.R.id.home:
				finish();
				returned = true;
				break;
			default:
				returned = super.onOptionsItemSelected(item);
		}

		return returned;
	}

}
