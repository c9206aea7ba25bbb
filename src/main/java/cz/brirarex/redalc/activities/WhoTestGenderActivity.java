/*
 * Asks for the respondent's gender as the last WHO test step and passes it to the result screen.
 * The alcohol total from the day screens is read once in onCreate and forwarded unchanged.
 */
package cz.brirarex.redalc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cz.brirarex.redalc.R;

public class WhoTestGenderActivity extends BaseActivity implements View.OnClickListener {

	private	Button		nextButton;
	private	Button		resetButton;

	/**
	 * Only the male button is kept; its parent group is cleared on reset, and its checked state
	 * alone decides the gender sent on.
	 */
	private	RadioButton	maleRadio;
	
	private int totalAlcoholContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		
		totalAlcoholContent = getIntent().getIntExtra(WhoTestResultActivity.INTENT_TOTAL_ALCOHOL, 0);
		
		nextButton = (Button) findViewById(R.id.next_button);
		nextButton.setOnClickListener(this);
		
		resetButton = (Button) findViewById(R.id.reset_button);
		resetButton.setOnClickListener(this);
		
		maleRadio = (RadioButton) findViewById(R.id.abhtest_gender_male);
		
		getSupportActionBar().setTitle(res.getString(R.string.who_test_name));
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_who_test_gender;
	}
	
	@Override
	public void onClick(View v) {
		if (v == resetButton)
			onResetClick();
		else if (v == nextButton)
			onNextClick();
	}
	
	private void onResetClick() {
		((RadioGroup) maleRadio.getParent()).clearCheck();
	}
	
	private void onNextClick() {
		// prejde na vysledek testu
		Intent i;

		i = new Intent(this, WhoTestResultActivity.class);
		i.putExtra(WhoTestResultActivity.INTENT_TOTAL_ALCOHOL, totalAlcoholContent);
		// If neither option is checked, isChecked is false, so the result screen treats the
		// respondent as female.
		i.putExtra(WhoTestResultActivity.INTENT_GENDER_MALE, maleRadio.isChecked());
		
		startActivity(i);
		
		
	}

	
}
