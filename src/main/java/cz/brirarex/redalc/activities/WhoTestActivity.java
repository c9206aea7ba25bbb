/*
 * Collects one day's drink amounts per screen for the WHO test, launching a new instance of itself
 * for each following day and carrying a running alcohol total in the intent. Each instance reads
 * its day index and the total so far from the launching intent. On Next it adds the fragment's
 * total alcohol weight and starts either the next day or, after index 6, the gender screen.
 */
package cz.brirarex.redalc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.brirarex.redalc.R;
import cz.brirarex.redalc.fragments.DrinksPerDayFragment;

public class WhoTestActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key for the zero-based day index; a missing extra gives 0, so the first launch
	 * shows the first entry of the days_of_week array.
	 */
	private final static 	String 	INTENT_DAY_OF_WEEK = "WhoTestActivity.INTENT_DAY_OF_WEEK";
	
	private 		int						currentDayOfWeek;
	private 		int						totalAlcoholSum;
	private			TextView 				dayOfWeekText;
	private			Button					nextButton;
	private			Button					resetButton;
	private			DrinksPerDayFragment	drinksPerDayFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		
		currentDayOfWeek = getIntent().getIntExtra(INTENT_DAY_OF_WEEK, 0);
		totalAlcoholSum = getIntent().getIntExtra(WhoTestResultActivity.INTENT_TOTAL_ALCOHOL, 0);
		
		getSupportActionBar().setTitle(res.getString(R.string.who_test_name));
		
		dayOfWeekText = (TextView) findViewById(R.id.whotest_day);
		// The day index selects from the days_of_week string array, so it must stay below that
		// array's length; the name is uppercased with the current configuration locale.
		dayOfWeekText.setText(res.getStringArray(R.array.days_of_week)[currentDayOfWeek].toUpperCase(res.getConfiguration().locale));
		drinksPerDayFragment = (DrinksPerDayFragment) getSupportFragmentManager().findFragmentById(R.id.drinksperday_fragment);
		nextButton = (Button) findViewById(R.id.next_button);
		nextButton.setOnClickListener(this);
		
		resetButton = (Button) findViewById(R.id.reset_button);
		resetButton.setOnClickListener(this);
		
		getSupportActionBar().setTitle(res.getString(R.string.who_test_name));
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_who_test;
	}
	
	@Override
	public void onClick(View v) {
		if (v == resetButton)
			onResetClick();
		else if (v == nextButton)
			onNextClick();
	}
	
	private void onResetClick() {
		// vynuluje mnozstvi napoju

		drinksPerDayFragment.setAmmounts(0, 0, 0, 0);
	}
	
	private void onNextClick() {
		// prejde na dalsi den
		int alcoholSum = totalAlcoholSum + drinksPerDayFragment.getTotalAlcoholWeight();
		Intent i;
		// Indices 0 to 6 give seven screens. For example, day 6 with a carried total of 40 and 10
		// entered sends 50 to the gender screen, while day 2 with the same numbers starts day 3
		// with 50. No screen calls finish, so Back returns to the previous day with its own total.
		if (currentDayOfWeek >= 6) {			
			// ak je to posledny den, ideme na vyber pohlavia
			i = new Intent(this, WhoTestGenderActivity.class);
			i.putExtra(WhoTestResultActivity.INTENT_TOTAL_ALCOHOL, alcoholSum);
		} else {
			i = new Intent(this, WhoTestActivity.class);
			i.putExtra(INTENT_DAY_OF_WEEK, currentDayOfWeek + 1);
			i.putExtra(WhoTestResultActivity.INTENT_TOTAL_ALCOHOL, alcoholSum);
		}
		
		startActivity(i);
		
		
	}

	
}
