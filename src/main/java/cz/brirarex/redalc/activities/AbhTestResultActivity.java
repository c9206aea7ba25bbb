/*
 * Shows the outcome of the ABH test. It reads the number of yes answers from the launching intent
 * and sets the score, title, text and title colour from it. Three buttons lead on to
 * WhoTestActivity, to Option2Activity, or to MainActivity. The Up action in the action bar returns
 * to the parent screen.
 */
package cz.brirarex.redalc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cz.brirarex.redalc.R;

/**
 * Prezentuje uzivateli vysledek ABH testu spocteny z odpovedi ktere uzivatel dal na otazky v predchozich aktivitach
 * (pocet kladnych odpovedi dostava v intentu).
 * 
 */
public class AbhTestResultActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra key under which AbhTestActivity passes the final count of yes answers.
	 */
	public static String INTENT_YES_ANSWERS = "AbhTestResultActivity.yesAnswers";

	int yesAnswerCount = 0;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_abh_test_result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra counts as zero yes answers, which gives the OK result.
		yesAnswerCount = getIntent().getIntExtra(INTENT_YES_ANSWERS, 0);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(res.getString(R.string.abh_test_name));

		// Nastav text s vysledkem
		TextView scoreText = (TextView) findViewById(R.id.abhresult_score);
		// The denominator is the length of the same question array that AbhTestActivity steps
		// through; with 4 yes answers out of N questions the text reads "4/N:".
		scoreText.setText(yesAnswerCount + "/" + res.getStringArray(R.array.abhtest_questions).length + ":");

		// Vyplnuju text s popisem vysledku v závislosti na skore a taky budu nastavovat ruzne barvy
		TextView resultTitle = (TextView) findViewById(R.id.abhresult_resultTitle);
		TextView resultText = (TextView) findViewById(R.id.abhresult_resultText);
		// The threshold is three: a score of 0, 1 or 2 gives the OK title and text in the no-alert
		// colour, and 3 or more gives the warning in the medium-alert colour.
		if (yesAnswerCount < 3) {
			resultTitle.setTextColor(res.getColor(R.color.alert_none));
			resultTitle.setText(res.getString(R.string.abhresult_oktitle));
			resultText.setText(res.getString(R.string.abhresult_oktext));
		} else {
			resultTitle.setTextColor(res.getColor(R.color.alert_medium));
			resultTitle.setText(res.getString(R.string.abhresult_warntitle));
			resultText.setText(res.getString(R.string.abhresult_warntext));
		}

		// Click listeners na tlacitka
		findViewById(android.R.id.button1).setOnClickListener(this);
		// The activity itself handles all three buttons in onClick, which tells them apart by view
		// id.
		findViewById(android.R.id.button2).setOnClickListener(this);
		findViewById(android.R.id.button3).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case android.R.id.button1:
			i = new Intent(this, WhoTestActivity.class);
			break;
		case android.R.id.button2:
			i = new Intent(this, Option2Activity.class);
			// CLEAR_TOP reuses an Option2Activity already in the task and removes the activities
			// above it, such as the chain of test question screens.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		case android.R.id.button3:
			i = new Intent(this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		default:
			// Clicks from any other view start nothing.
			return;
		}
		startActivity(i);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// The parent intent comes from BaseActivity.getSupportParentActivityIntent.
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			rv = super.onOptionsItemSelected(item);
		}

		return rv;
	}
}
