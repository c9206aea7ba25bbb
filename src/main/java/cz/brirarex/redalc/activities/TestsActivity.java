/*
 * Shows two buttons that slide to WhoTestActivity and AbhTestActivity through ActivityHelper, with
 * the action bar's up arrow leading back to the parent screen.
 */
package cz.brirarex.redalc.activities;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.Button;

import cz.brirarex.redalc.R;

/**
 * Activity that provides access to WHO and ABH tests
 */
public class TestsActivity extends BaseActivity {

	@Override
	protected int getContentViewId() {
		return R.layout.activity_tests;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Enable Home button (up)
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Set click listeners to go to test activities
		Button whoButton = (Button) findViewById(R.id.who_test_tests_button);
		ActivityHelper.setOnClickSlideTo(whoButton, this, WhoTestActivity.class);
		
		Button abhButton = (Button) findViewById(R.id.abh_test_tests_button);
		ActivityHelper.setOnClickSlideTo(abhButton, this, AbhTestActivity.class);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case android.R.id.home:
	            // Unlike a plain finish(), navigateUpFromSameTask goes to the parent activity
	            // declared for this one, whichever screen started it.
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}
