/*
 * Final setup step, opened from the last start amount screen. The user picks a reduction
 * percentage and a duration in weeks on two ProgressFragment controls, prefilled from the
 * reduction settings in shared preferences. Next reads both values and the stored gender on the UI
 * thread, converts weeks to days, and passes them to TargetAmountDataSource.prepareDays on a
 * background thread. A dialog that cannot be cancelled then leads to MainActivity with the
 * activities above it cleared.
 */
package cz.brirarex.redalc.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import cz.brirarex.redalc.R;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.TargetAmountDataSource;
import cz.brirarex.redalc.fragments.ProgressFragment;

/**
 * This class is activity, with fragment that shows target amount settings screen
 */
public class TargetAmountActivity extends BaseActivity implements View.OnClickListener {

	private TargetAmountDataSource dataSource;
	private ProgressFragment reductionFragment;
	private ProgressFragment targetFragment;

	// Buttons
	private Button resetButton;
	private Button nextButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Change title
		getSupportActionBar().setTitle(res.getString(R.string.targetamount_title));
	    
	    // Get fragments and set text
		// Progress fragments
		// 1) Reduction fragment
	    reductionFragment =  (ProgressFragment) getSupportFragmentManager().findFragmentById(R.id.targetamount_reduction_progress);
	    reductionFragment.setTitleText(res.getString(R.string.targetamount_reduction_title));
	    reductionFragment.setDescriptionText(res.getString(R.string.targetamount_reduction_description));
	    reductionFragment.setUnits(0, 100, "%"); // Min, max, unit
	    reductionFragment.darkSkin();
	    
	    // 2) Target fragment
	    targetFragment = (ProgressFragment) getSupportFragmentManager().findFragmentById(R.id.targetamount_target_progress);
	    targetFragment.lightSkin();
	    targetFragment.setTitleText(res.getString(R.string.targetamount_days_title));
	    targetFragment.setDescriptionText(res.getString(R.string.targetamount_days_description));
	    targetFragment.setUnits(1, 52, " " + res.getString(R.string.week), " " + res.getString(R.string.weeks)); // Min, max, zero unit, unit
	    
	    // Buttons
	    resetButton = (Button) findViewById(R.id.reset_button);
	    resetButton.setOnClickListener(this);
	    nextButton = (Button) findViewById(R.id.next_button);
	    nextButton.setOnClickListener(this);
	    
	    // Data source
	    dataSource = DataSourceFactory.getDataSource(TargetAmountDataSource.class, this);
	    
	    setLoadingOverlayVisible(false);
	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    // Missing settings fall back to 365 days and 80 percent.
	    int targetDays = prefs.getInt(PreferencesActivity.CFG_REDUCTION_DAYS__I, 365);
	    // Stored as days but shown as whole weeks: the 365 default gives 365 / 7 = 52 by integer
	    // division, and any remainder under 7 days is dropped.
	    int targetWeeks = targetDays / 7;
	    int targetPercentage = prefs.getInt(PreferencesActivity.CFG_REDUCTION_PERCENTS__I, 80);
	    
	    reductionFragment.setCurrentValue(targetPercentage);
	    targetFragment.setCurrentValue(targetWeeks);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	    // handleNext shows the loading overlay and its onPostExecute leaves it on, so it is hidden
	    // here when this screen comes back into view.
	    setLoadingOverlayVisible(false);
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_target_amount;
	}

	/**
	 * Action to be done when resetButton is clicked
	 */
	private void handleReset() {
		// Only the on-screen values change; nothing is saved until Next.
		targetFragment.setCurrentValue(0);
		reductionFragment.setCurrentValue(0);
	}
	
	/**
	 * Action to be done when nextButton is clicked
	 */
	private void handleNext() {
		// Save the record to database, show loading overlay while saving
		new AsyncTask<Void, Void, Void>() {
			// Temporary storage to avoid locking UI thread 
			int reduction;
			int target;
			boolean male;
			
			@Override
			protected void onPreExecute() {
				setLoadingOverlayVisible(true);
				
				// Get current data from fragment
				reduction = reductionFragment.getCurrentValue();
				// Weeks are turned back into days, so 52 weeks passes 52 * 7 = 364, not the 365
				// the default started from.
				target = targetFragment.getCurrentValue()*7;

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TargetAmountActivity.this);
				// Gender is the value the personal data form saved, with male as the default, as
				// there.
				male = prefs.getBoolean(PreferencesActivity.CFG_GENDER__B, true);
			}
			@Override
			protected Void doInBackground(Void... params) {
				// Save data to database
				dataSource.prepareDays(TargetAmountActivity.this, reduction, target, male);
				
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Show confirmation dialog, if OK goto MainActivity
	    		new AlertDialog.Builder(TargetAmountActivity.this) 
	    				.setTitle(TargetAmountActivity.this.res.getString(R.string.targetamount_confirmpopup_title))
	    				.setMessage(TargetAmountActivity.this.res.getString(R.string.targetamount_confirmpopup_message))
	    				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    				   // The dialog is not cancelable, so this button is the only way out
		    				   // and the user always lands on MainActivity after saving.
		    				   public void onClick(DialogInterface dialog, int which) {
		    					   // Finish this dialog, start new activity
		    					   dialog.dismiss();
		    					   Intent i = new Intent(TargetAmountActivity.this, MainActivity.class);
		    					   // CLEAR_TOP finishes every activity above an existing
		    					   // MainActivity, so Back does not lead into the setup screens.
		    					   i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    					   startActivity(i);
		    				   }
	    				})
	    				.setCancelable(false)
	    				.show();
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		// Reset button
		if (v == resetButton) {
			handleReset();
		} 
		
		// Next/Save button
		else if (v == nextButton) {
			handleNext();
		}
	}

}
