package cz.brirarex.redalc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.brirarex.redalc.R;

public class AbhTestActivity extends BaseActivity {

	public static String INTENT_QUESTION_NO = "AbhTestActivity.questionNo";

	public static String INTENT_YES_ANSWERS = "AbhTestActivity.yesAnswers";

	/**
	 * Question numbers start at 1, so the question array is indexed with questionNo - 1.
	 */
	private int questionNo = 1; // Cislo otazky kterou ted ukazuju (od jednicky)

	private int yesAnswers = 0; // Kolik kladnych odpovedi zatim padlo

	private int questionCount = 0;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_abh_test;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each question runs in its own activity instance; the question number and the running
		// count of yes answers travel in the intent.
		questionNo = getIntent().getIntExtra(INTENT_QUESTION_NO, 1);
		yesAnswers = getIntent().getIntExtra(INTENT_YES_ANSWERS, 0);

		// Ukaz cislo otazky
		TextView questionNoText = (TextView) findViewById(R.id.abhtest_question);
		questionNoText.setText(getResources().getString(R.string.abhtest_question, this.questionNo));

		// Ukaz samotnou otazku
		TextView questionText = (TextView) findViewById(R.id.abhtest_questionText);
		String[] questions = getResources().getStringArray(R.array.abhtest_questions);
		questionCount = questions.length;
		// A question number larger than the array length would throw here; handleAnswer stops at
		// questionCount.
		questionText.setText(questions[this.questionNo - 1]);

		// Listenery na odpovedi
		Button yesButton = (Button) findViewById(R.id.abhtest_buttonYes);
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAnswer(true);
			}
		});
		Button noButton = (Button) findViewById(R.id.abhtest_buttonNo);
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAnswer(false);
			}
		});

		getSupportActionBar().setTitle(res.getString(R.string.abh_test_name));
	}

	/**
	 * Metoda která udela tohle:
	 * <ol>
	 * <li>Spustí nový activity s další otázkou, pokud je nějaká nezodpovězená zbývající</li>
	 * <li>Spustí activity s výsledkem, pokud byly zodpovězeny všechny otázky testu</li>
	 * </ol>
	 * 
	 * @param yes
	 *            zda uzivatel odpovedel ano
	 */
	private void handleAnswer(boolean yes) {
		// Each activity adds its own answer to the count it received and passes the new total on; the
		// received count stays, so answering again after going back counts the answer once.
		int yesAnswers = yes ? this.yesAnswers + 1 : this.yesAnswers;

		// After the last question, for example question 10 of 10, the result screen gets the final
		// count; otherwise the next question starts.
		if (questionNo >= questionCount) {
			Intent intent = new Intent(this, AbhTestResultActivity.class);
			intent.putExtra(AbhTestResultActivity.INTENT_YES_ANSWERS, yesAnswers);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, AbhTestActivity.class);
			intent.putExtra(INTENT_QUESTION_NO, questionNo + 1);
			intent.putExtra(INTENT_YES_ANSWERS, yesAnswers);
			startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			rv = super.onOptionsItemSelected(item);
		}

		return rv;
	}
}
