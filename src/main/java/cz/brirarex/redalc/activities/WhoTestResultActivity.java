/*
 * Maps the accumulated alcohol total and the gender flag to a WHOTestRisk via WHOTest, then shows
 * a matching title, colour and description. Three buttons with standard ids lead on to the ABH
 * test, to the option-2 screen, or back to the main screen.
 */
package cz.brirarex.redalc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.brirarex.redalc.R;
import cz.brirarex.redalc.backend.shared.dto.WHOTestRisk;
import cz.brirarex.redalc.util.WHOTest;

public class WhoTestResultActivity extends BaseActivity implements  View.OnClickListener {

	/**
	 * The day and gender screens use these keys to pass the total and the gender flag here.
	 */
	public static String INTENT_TOTAL_ALCOHOL = "WhoTestResultActivity.INTENT_TOTAL_ALCOHOL";
	public static String INTENT_GENDER_MALE = "WhoTestResultActivity.INTENT_GENDER_MALE";
	
	private int totalAlcoholContent;
	private boolean male;
	
	private 	TextView	resultTitle;
	private		TextView	resultDescription;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		totalAlcoholContent = getIntent().getIntExtra(INTENT_TOTAL_ALCOHOL, 0);
		// Defaults to true when the extra is absent, whereas the gender screen sends false when
		// nothing is checked.
		male = getIntent().getBooleanExtra(INTENT_GENDER_MALE, true);
		resultTitle = (TextView) findViewById(R.id.whoresult_resultTitle);
		resultDescription = (TextView) findViewById(R.id.whoresult_resultText);
		findViewById(android.R.id.button1).setOnClickListener(this);
		findViewById(android.R.id.button2).setOnClickListener(this);
		findViewById(android.R.id.button3).setOnClickListener(this);

		WHOTestRisk risk;
		if (male)
			risk = WHOTest.getRiskForMale(totalAlcoholContent);
		else
			risk = WHOTest.getRiskForFemale(totalAlcoholContent);
		
		showRisk(risk);
		
		getSupportActionBar().setTitle(res.getString(R.string.who_test_name));
	}
	
	@Override
	public void onClick(View v) {
		// Clicks from any other view return in the default branch, so startActivity is never
		// reached with a null intent.
		Intent i = null;
		switch (v.getId()) {
			case android.R.id.button1:
				i = new Intent(this, AbhTestActivity.class);
				break;
			case android.R.id.button2:
				i = new Intent(this, Option2Activity.class);
				// If the target is already in the back stack, CLEAR_TOP brings that instance
				// forward and finishes the test screens above it.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;
			case android.R.id.button3:
				i = new Intent(this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;
			
			default:
				return;
		}
		startActivity(i);
	}
	 
	/**
	 * Any value not matched explicitly, including NONE, falls through to the low-risk view.
	 */
	private void showRisk(WHOTestRisk risk) {
		switch (risk) {
			
		case HIGH:
			showHighRisk();
			break;
		case MEDIUM:
			showMediumRisk();
			break;
		case VERY_HIGH:
			showVeryHighRisk();
			break;
		default:
			showLowRisk();
			break;
		}
	}

	/**
	 * Each show method sets the title text, title colour and description from resources; only the
	 * resource ids differ between levels.
	 */
	private void showLowRisk() {
		resultTitle.setText(res.getString(R.string.whotest_result_risk_low_title));
		resultTitle.setTextColor(res.getColor(R.color.alert_none));
		resultDescription.setText(res.getString(R.string.whotest_result_risk_low_description));
	}
	
	private void showMediumRisk() {
		resultTitle.setText(res.getString(R.string.whotest_result_risk_medium_title));
		resultTitle.setTextColor(res.getColor(R.color.alert_medium));
		resultDescription.setText(res.getString(R.string.whotest_result_risk_medium_description));
	}
	
	private void showHighRisk() {
		resultTitle.setText(res.getString(R.string.whotest_result_risk_high_title));
		resultTitle.setTextColor(res.getColor(R.color.alert_high));
		resultDescription.setText(res.getString(R.string.whotest_result_risk_high_description));
	}
	
	private void showVeryHighRisk() {
		resultTitle.setText(res.getString(R.string.whotest_result_risk_veryhigh_title));
		resultTitle.setTextColor(res.getColor(R.color.alert_highest));
		resultDescription.setText(res.getString(R.string.whotest_result_risk_veryhigh_description));
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_who_test_result;
	}

}
