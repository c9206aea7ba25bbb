/*
 * Shows a start menu whose buttons lead to Option2Activity, MainActivity and TestsActivity, and
 * whose home button navigates up to the parent activity.
 */
package cz.brirarex.redalc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cz.brirarex.redalc.R;

public class Option1Activity extends BaseActivity {

	@Override
	protected int getContentViewId() {
		return R.layout.activity_option1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		Button reductionButton = (Button) findViewById(R.id.reduction_option1_button);
		ActivityHelper.setOnClickSlideTo(reductionButton, this, Option2Activity.class);

		Button mainButton = (Button) findViewById(R.id.main_option1_button);
		// This listener starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which closes the
		// activities above an existing MainActivity in the task.
		mainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Option1Activity.this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);

			}
		});
		ActivityHelper.setOnClickSlideTo(mainButton, this, MainActivity.class);

		Button testButton = (Button) findViewById(R.id.test_option1_button);
		ActivityHelper.setOnClickSlideTo(testButton, this, TestsActivity.class);

		getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returned;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Goes to the parent activity declared for this one in the manifest, within the
				// same task.
				NavUtils.navigateUpFromSameTask(this);
				returned = true;
				break;
			default:
				returned = super.onOptionsItemSelected(item);
		}

		return returned;
	}

}
