/*
 * Switches the header between a drink panel and a no-reduction panel, each showing an intake in
 * grams. setNoConsumption and setConsumption show the drink panel and set its color, thumb icon
 * and title. setConsumption picks these by warning level and remembers the last level, so the
 * target-exceeded dialog only appears when the level changes to RED. setNoReductionPlan shows the
 * other panel, whose button forwards clicks to the HeaderActionListener. Every setter uses the
 * views and res captured in onCreateView, so the view must exist before they are called.
 */
package cz.brirarex.redalc.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.brirarex.redalc.R;
import cz.brirarex.redalc.datasource.dto.WarningColor;

public class HeaderFragment extends Fragment {

	private RelativeLayout drinkWrapper;
	private RelativeLayout noReductionWrapper;

	private TextView titleText;
	private TextView gramsText;
	private ImageView headerImage;

	private TextView noReductionGramsText;
	private Button startReductionButton;

	private HeaderActionListener listener;

	private Resources res;

	private boolean ignoreCheck = false;

	/**
	 * Starts as null, so the first RED passed to setConsumption shows the dialog.
	 */
	private WarningColor lastWarning = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_header, container);
		res = getResources();
		noReductionGramsText = (TextView) v.findViewById(R.id.header_noreduction_grams_text);
		titleText = (TextView) v.findViewById(R.id.header_text);
		gramsText = (TextView) v.findViewById(R.id.header_grams_text);

		headerImage = (ImageView) v.findViewById(R.id.header_icon);
		drinkWrapper = (RelativeLayout) v.findViewById(R.id.header_drink_wrapper);

		noReductionWrapper = (RelativeLayout) v.findViewById(R.id.header_no_reduction_wrapper);
		startReductionButton = (Button) v.findViewById(R.id.header_start_reduction_button);
		startReductionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is forwarded to the listener given to setHeaderActionListener.
				listener.onStartReduction();
			}
		});
		return v;

	}

	/**
	 * Shows the drink panel in the ok state with 0 g. lastWarning is left as it was, so if the
	 * last level was RED, a later RED shows no dialog.
	 */
	public void setNoConsumption(boolean drinkFree) {
		drinkWrapper.setVisibility(View.VISIBLE);
		noReductionWrapper.setVisibility(View.GONE);
		drinkWrapper.setBackgroundColor(res.getColor(R.color.header_ok));
		headerImage.setImageDrawable(res.getDrawable(R.drawable.thumb_up));
		titleText.setText(res.getString(R.string.header_warning_noconsumption));
		gramsText.setText(getGramsText(0));
	}

	/**
	 * Sets the header displaying consumption according to the warning level.
	 * Shows a dialog when the warning turns red.
	 * 
	 * @param ammount
	 *            ammount of intake in grams
	 * @param warning
	 *            warning level
	 */
	public void setConsumption(int ammount, WarningColor warning) {
		drinkWrapper.setVisibility(View.VISIBLE);
		noReductionWrapper.setVisibility(View.GONE);
		gramsText.setText(getGramsText(ammount));
		switch (warning) {
		case YELLOW:
			drinkWrapper.setBackgroundColor(res.getColor(R.color.header_warning));
			headerImage.setImageDrawable(res.getDrawable(R.drawable.thumb_up));
			titleText.setText(res.getString(R.string.header_warning_yellow));
			break;
		case RED:
			drinkWrapper.setBackgroundColor(res.getColor(R.color.header_alert));
			headerImage.setImageDrawable(res.getDrawable(R.drawable.thumb_down));
			titleText.setText(res.getString(R.string.header_warning_red));
			// Example: GREEN then RED shows the dialog, RED then RED does not, and RED then YELLOW
			// then RED shows it again.
			if (lastWarning != warning) {
				showTargetExceededDialog();
			}
			break;
		case GREEN:
			drinkWrapper.setBackgroundColor(res.getColor(R.color.header_gray));
			headerImage.setImageDrawable(res.getDrawable(R.drawable.thumb_up));
			titleText.setText(res.getString(R.string.header_warning_green));
			break;

		}
		// The level is stored after the switch so that the RED case above compares against the
		// previous call.
		lastWarning = warning;
	}

	/**
	 * For example, 35 becomes "35 g".
	 */
	private static String getGramsText(int grams) {
		return grams + " g";
	}

	/**
	 * Hides the drink panel and leaves lastWarning untouched.
	 */
	public void setNoReductionPlan(int consumption) {
		noReductionGramsText.setText(getGramsText(consumption));
		drinkWrapper.setVisibility(View.GONE);
		noReductionWrapper.setVisibility(View.VISIBLE);
	}

	public void setHeaderActionListener(HeaderActionListener l) {
		this.listener = l;
	}

	/**
	 * Shows dialog when user has exceeded the target
	 */
	private void showTargetExceededDialog() {
		AlertDialog d = new AlertDialog.Builder(getActivity()).create();
		d.setTitle(getString(R.string.header_target_exceeded_dialog_title));
		d.setMessage(getString(R.string.header_target_exceeded_dialog_message));
		d.setIcon(R.drawable.ic_action_warning);
		// The click handler is empty because AlertDialog buttons dismiss the dialog by default.
		d.setButton(DialogInterface.BUTTON_NEUTRAL, getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		d.show();
	}

	public interface HeaderActionListener {

		void onStartReduction();

	}

}
