package cz.brirarex.redalc.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cz.brirarex.redalc.R;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.StartAmountDataSource;
import cz.brirarex.redalc.datasource.dto.DayRecordDTO;
import cz.brirarex.redalc.fragments.DrinksPerDayFragment;

/**
 * This class is activity, with fragment that shows start amounts setting screen for all days
 */
public class StartAmountActivity extends BaseActivity implements View.OnClickListener {
	// Parameters for activity intent
	private static final String INTENT_DAY_OF_WEEK = "StartAmountActivity.dayOfWeek";
	
	// Fragment and data source
	private DrinksPerDayFragment drinksPerDayFragment;
	private StartAmountDataSource dataSource;
	
	// Buttons
	private Button resetButton;
	private Button nextButton;
	
	// Data about current day of week
	private String[] daysOfWeek;
	private int currentDayOfWeek;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Load days of week names
	    daysOfWeek = res.getStringArray(R.array.days_of_week);
	    	    
		// Get day of week number from intent parameter (0 = first day)
	    currentDayOfWeek = getIntent().getIntExtra(INTENT_DAY_OF_WEEK, 0);
		
	    // Change title
		getSupportActionBar().setTitle(
			daysOfWeek[currentDayOfWeek].toUpperCase(res.getConfiguration().locale)
		);
	    
	    // Get fragment and bind it to controls
	    drinksPerDayFragment = (DrinksPerDayFragment)getSupportFragmentManager().findFragmentById(R.id.drinksperday_fragment);

	    // Get button and create listeners
	    nextButton = (Button) findViewById(R.id.next_button);
	    nextButton.setOnClickListener(this);
	    
	    resetButton = (Button) findViewById(R.id.reset_button);
	    resetButton.setOnClickListener(this);
	    
	    // Create data source
	    dataSource = DataSourceFactory.getDataSource(StartAmountDataSource.class, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Load record from database and set values into fragment
		new AsyncTask<Void, Void, DayRecordDTO>() {
			@Override
			protected void onPreExecute() {
				setLoadingOverlayVisible(true);
			}
			@Override
			protected DayRecordDTO doInBackground(Void... params) {
				return dataSource.getStartAmountDayRecordByDayOfWeek(currentDayOfWeek);
			}
			@Override
			protected void onPostExecute(DayRecordDTO d) {
				// With no stored record the fragment keeps its current values.
				if(d != null) {
					drinksPerDayFragment.setAmmounts(
							d.getWineGlass(), d.getWine(), d.getBeer(), d.getDrink()
						);
				}
				setLoadingOverlayVisible(false);
			}
		}.execute();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_start_amount;
	}

	/**
	 * Listens to my control click events
	 */
	@Override
	public void onClick(View v) {
		// Reset button
		if(v == resetButton) {
			onResetClick();
		}
		// Next/Save button
		else if (v == nextButton) {
			onNextClick();
		}
	}
	
	/**
	 * Action to be done when resetButton is clicked
	 */
	private void onResetClick() {
		drinksPerDayFragment.setAmmounts(0, 0, 0, 0);
	}
	
	/**
	 * Action to be done when nextButton is clicked
	 */
	private void onNextClick() {
		// Save the record to database, show loading overlay while saving
		new AsyncTask<Void, Void, Void>() {
			// Values are read from the fragment in onPreExecute because views may only be touched
			// on the UI thread.
			int wineGlass;
			int wine;
			int drink;
			int beer;
			
			@Override
			protected void onPreExecute() {
				setLoadingOverlayVisible(true);
				
				// Get current data from fragment
				wineGlass = drinksPerDayFragment.getWineGlassAmmount();
				wine = drinksPerDayFragment.getWineAmmount();
				drink = drinksPerDayFragment.getDrinkAmmount();
				beer = drinksPerDayFragment.getBeerAmmount();
			}
			@Override
			protected Void doInBackground(Void... params) {
				// Save data to database
				dataSource.saveStartAmountDayRecord(
					currentDayOfWeek, wine, wineGlass, beer, drink
				);
				
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// If this is last day of week (6), go to next activity - TargetAmountActivity
				Intent i;
				// Each day starts a new instance of this activity for the next index; after day 6
				// the flow moves to the target screen.
				if(currentDayOfWeek >= 6) {
					i = new Intent(StartAmountActivity.this, TargetAmountActivity.class);
				}
				// Go to next activity
				else {
					i = new Intent(StartAmountActivity.this, StartAmountActivity.class);
					i.putExtra(StartAmountActivity.INTENT_DAY_OF_WEEK, currentDayOfWeek+1);
				}
				startActivity(i);
			}
		}.execute();
	}

}
