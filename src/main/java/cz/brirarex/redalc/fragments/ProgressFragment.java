/*
 * Seek bar with title, description, min and max labels and a current-value label with unit
 * suffixes, shown in a dark or light color scheme. Setters store their values in fields and push
 * them to the views only while uiCreated is true; onCreateView sets that flag and onDestroyView
 * clears it. onCreateView replays the stored title, description, units and skin, so these may be
 * set before the view exists. setCurrentValue and getCurrentValue use the seek bar directly and so
 * need the view. Every progress change, from the user or from code, goes through onProgressChanged
 * to refresh the current-value label.
 */
package cz.brirarex.redalc.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.brirarex.redalc.R;

public class ProgressFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

	private TextView minValueText;
	private TextView maxValueText;

	private SeekBar seekBar;
	private TextView currentValueText;

	private TextView titleText;
	private String title;

	private String description;
	private TextView descriptionText;

	private RelativeLayout background;

	private int minValue;
	private int maxValue;

	private String oneUnit;
	private String moreUnits;

	private Resources res;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.fragment_progress, container);

		res = getResources();

		background = (RelativeLayout) ret.findViewById(android.R.id.background);
		titleText = (TextView) ret.findViewById(R.id.progress_title);
		titleText.setText(title);
		descriptionText = (TextView) ret.findViewById(R.id.progress_description);
		descriptionText.setText(description);

		currentValueText = (TextView) ret.findViewById(R.id.progress_currentvalue);

		minValueText = (TextView) ret.findViewById(R.id.progress_minvalue);
		maxValueText = (TextView) ret.findViewById(R.id.progress_maxvalue);

		seekBar = (SeekBar) ret.findViewById(R.id.progress_seekbar);

		seekBar.setOnSeekBarChangeListener(this);

		// Must be set before the update calls below, or they would return without touching the
		// views.
		uiCreated = true;

		updateTitle();
		updateDescription();
		updateUnits();
		applySkin();

		return ret;
	}

	/**
	 * Dark is the default scheme until lightSkin is called.
	 */
	private boolean darkSkin = true;
	private boolean uiCreated = false;

	public void lightSkin() {
		darkSkin = false;
		applySkin();
	}

	public void darkSkin() {
		darkSkin = true;
		applySkin();
	}

	private void applySkin() {
		// Like the text setters, does nothing until the view exists; onCreateView applies it.
		if (!uiCreated) {
			return;
		}
		if (darkSkin) {
			applyDarkSkin();
		} else {
			applyLightSkin();
		}
	}

	private void applyDarkSkin() {
		background.setBackgroundColor(res.getColor(R.color.dark));

		setColors(titleText, android.R.color.white, R.color.dark);
		setColors(descriptionText, android.R.color.white, R.color.dark);
		setColors(currentValueText, android.R.color.white, R.color.dark);

		setColors(minValueText, android.R.color.white, R.color.dark);
		setColors(maxValueText, android.R.color.white, R.color.dark);
	}

	/**
	 * text and background are color resource ids, resolved through res.
	 */
	private void setColors(TextView t, int text, int background) {
		t.setTextColor(res.getColor(text));
		t.setBackgroundColor(res.getColor(background));

	}

	private void applyLightSkin() {
		background.setBackgroundColor(res.getColor(R.color.medium));

		setColors(titleText, R.color.font_color, R.color.medium);
		setColors(descriptionText, R.color.font_color, R.color.medium);
		// In the light scheme the value and label texts stay white, while the title and
		// description use font_color.
		setColors(currentValueText, android.R.color.white, R.color.medium);

		setColors(minValueText, android.R.color.white, R.color.medium);
		setColors(maxValueText, android.R.color.white, R.color.medium);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// From here on the setters only store values until a new view is created.
		uiCreated = false;
	}

	public void setTitleText(String title) {
		this.title = title;
		updateTitle();
	}

	private void updateTitle() {
		if (uiCreated) {
			titleText.setText(title);
		}
	}

	public void setDescriptionText(String description) {
		this.description = description;
		updateDescription();
	}

	private void updateDescription() {
		if (uiCreated) {
			descriptionText.setText(description);
		}
	}

	public void setUnits(int minValue, int maxValue, String oneUnit, String moreUnits) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.oneUnit = oneUnit;
		this.moreUnits = moreUnits;
		updateUnits();
	}

	public void setUnits(int minValue, int maxValue, String unit) {
		setUnits(minValue, maxValue, unit, unit);
	}

	/**
	 * The seek bar's range is 0 to maxValue, so minValue only sets the starting position and the
	 * left label; each call resets the progress to minValue.
	 */
	private void updateUnits() {
		if (uiCreated) {
			seekBar.setMax(maxValue);
			seekBar.setProgress(minValue);
			minValueText.setText(getUnitText(minValue));
			maxValueText.setText(getUnitText(maxValue));
			updateCurrentValueText();
		}
	}

	private String getUnitText(int ammount) {
		// Amounts below 2, including 0 and negatives, take oneUnit: 0 and 1 use oneUnit, and 2
		// uses moreUnits.
		return ammount < 2 ? ammount + oneUnit : ammount + moreUnits;
	}

	public void setCurrentValue(int value) {
		// Clamps into [minValue, maxValue]; with min 1 and max 10, 15 becomes 10 and -3 becomes 1.
		seekBar.setProgress(Math.max(Math.min(value, maxValue), minValue));
		// Refreshes the label explicitly as well, which covers the case where the progress value
		// did not change.
		updateCurrentValueText();
	}

	public int getCurrentValue() {
		return seekBar.getProgress();
	}

	private void updateCurrentValueText() {
		currentValueText.setText(getUnitText(seekBar.getProgress()));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for user drags and for setProgress calls alike, so the label always follows the
		// bar.
		updateCurrentValueText();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// nothing
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// nothing
	}

}
