package cz.brirarex.redalc.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cz.brirarex.redalc.DatabaseConstants;
import cz.brirarex.redalc.R;
import cz.brirarex.redalc.RedalcApplication;
import cz.brirarex.redalc.backend.shared.dto.DailyReport;
import cz.brirarex.redalc.backend.shared.dto.Patient;
import cz.brirarex.redalc.backend.shared.dto.ReductionPath;
import cz.brirarex.redalc.backend.shared.dto.Report;
import cz.brirarex.redalc.backend.shared.dto.validation.ValidationError;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.SendDoctorReportDataSource;
import cz.brirarex.redalc.util.DateHelper;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * Implementation of the modal dialog for asking user whether
 * he really wants to send his data to doctor.
 *
 */
public class SendReportDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {

	/** Result code: report sent succesfully */
	private static final int STATUS_SUCCESS = 0;

	/** Result code: failed to send report */
	private static final int STATUS_FAILURE = 1;

	/** Result code: not enough data provided */
	private static final int STATUS_NOT_ENOUGH_DATA = 2;

	/** Minimal number of reports needed to send report to doctor */
	private static final int MIN_REPORTS_TO_SEND = 6;

	/** Date of the report for which to send the data */
	private Date date;

	/** View containing question if user wants to send email (report) */
	private View questionView;

	/** View containing progress bar/icon of current progress */
	private View progressView;

	/** View containing error description - displayed when report cannot be sent */
	private View errorView;

	/**
	 * Last result of sending operation (could be {@link #STATUS_SUCCESS},
	 * {@link #STATUS_FAILURE} or {@link #STATUS_NOT_ENOUGH_DATA}.
	 */
	private int lastStatus = STATUS_FAILURE;

	/**
	 * Sets date of report to send.
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * We create the dialog by inflating from XML resource.
	 * Button listeners are attached in {@link #onShow(DialogInterface)}.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A fragment that the system recreated gets its date and last result back
		if (savedInstanceState != null) {
			date = (Date) savedInstanceState.getSerializable("date");
			lastStatus = savedInstanceState.getInt("lastStatus");
		}
		// build the view
		LayoutInflater inflater = getActivity().getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Listeners are passed as null so AlertDialog does not attach its own auto-dismissing
		// handler; the real listeners are set in onShow, which keeps the dialog open while sending
		// or showing an error.
		builder.setPositiveButton(R.string.notification_report_send_dialog_send_button, null);
		builder.setNegativeButton(R.string.notification_report_send_dialog_dontesend_button, null);
		builder.setNeutralButton(R.string.cancel_button, null);

		View v = inflater.inflate(R.layout.fragment_send_report_dialog, null);

		// get internal views
		questionView = v.findViewById(R.id.report_dialog_question);
		progressView = v.findViewById(R.id.report_dialog_progress);
		errorView = v.findViewById(R.id.report_dialog_error);
		// All three panels share the same space; hiding them first and then showing one keeps
		// exactly one panel visible at a time.
		hideViews();
		questionView.setVisibility(View.VISIBLE);

		// return result
		builder.setView(v);
		AlertDialog ret = builder.create();
		// Buttons of an AlertDialog exist only once it is shown, so listener wiring has to wait
		// for onShow.
		ret.setOnShowListener(this);
		return ret;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("date", date);
		outState.putInt("lastStatus", lastStatus);
	}

	/**
	 * Displays info about error.
	 *
	 * @param err Error text to display.
	 */
	private void showErrorText(int err) {
		hideViews();
		errorView.setVisibility(View.VISIBLE);

		TextView errorText = ((TextView)errorView.findViewById(R.id.report_dialog_error_text));
		errorText.setText(getResources().getString(err));
	}

	/**
	 * Enables/disables all buttons on the dialog.
	 */
	private void setButtonsEnabled(boolean enabled) {
		// getDialog() may return null once the fragment has lost its dialog, for example when the
		// task finishes after dismissal, so the null check avoids a crash.
		final AlertDialog dlg = (AlertDialog)getDialog();
		if (dlg != null) {
			dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enabled);
			dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(enabled);
			dlg.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(enabled);
		}
	}

	/**
	 * Makes all views invisible (But they do occupy space).
	 */
	private void hideViews() {
		questionView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.INVISIBLE);
		errorView.setVisibility(View.INVISIBLE);
	}

	/**
	 * We set listener to each button here.
	 */
	@Override
	public void onShow(DialogInterface d) {
		// Replacing the button click listeners here overrides the default behaviour, so a button
		// closes the dialog only when its listener calls dismiss or cancel itself.
		final AlertDialog dlg = (AlertDialog)getDialog();
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(sendButtonListener);
		dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(dontSendButtonListener);
		dlg.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(cancelButtonListener);
	}

	/**
	 * When this button is clicked we try to send the report to doctor.
	 */
	private final View.OnClickListener sendButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A new task is created on every click because an AsyncTask instance can run only
			// once; buttons are disabled in onPreExecute so a second send cannot start while one
			// is running.
			new AsyncTask<Date, Void, Integer>() {

				/** Kept while the fragment is attached, as it may be detached before the task runs */
				private final Context ctx = getActivity().getApplicationContext();

				@Override
				protected void onPreExecute() {
					// disable all buttons, show progress bar
					setButtonsEnabled(false);
					hideViews();
					progressView.setVisibility(View.VISIBLE);
				}

				@Override
				protected Integer doInBackground(Date... d) {
					// Runs on a background thread, so it uses the context taken when the task was made.
					SendDoctorReportDataSource reportsSource = DataSourceFactory.getDataSource(SendDoctorReportDataSource.class, ctx);

					Log.d(this.getClass().getName(), "Sending doctor report");

					// get preferences containing user config
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

					// check whether we have enough data to send
					List<DailyReport> reports = reportsSource.getDailyReportsForReportOnDate(d[0]);
					// With fewer than 6 daily reports (for example 5) nothing goes to the server
					// and the dialog shows the not-enough-data text instead.
					if (reports.size() < MIN_REPORTS_TO_SEND) {
						return STATUS_NOT_ENOUGH_DATA;
					} else {
						// create the Report entity
						Report r = new Report();
						Patient p = new Patient(
								prefs.getString("cfg_firstname", null),
								prefs.getString("cfg_lastname", null),
								prefs.getString("cfg_email", null),
								prefs.getBoolean("cfg_gender", true) ? Patient.Gendre.MALE : Patient.Gendre.FEMALE
						);

						// -1 is the default used elsewhere to mean the user has no server
						// registration yet.
						p.setId(prefs.getInt("cfg_user_id", -1));

						ReductionPath path = new ReductionPath();
						path.setTargetAmount(prefs.getInt("cfg_reduction_target_ammount", 0));
						// A missing end date passes null to DateHelper.parseDate.
						path.setTargetDate(DateHelper.parseDate(prefs.getString("cfg_reduction_enddate", null)));
						path.setTargetDays(prefs.getInt("cfg_reduction_days", 0));
						path.setTargetPercent(prefs.getInt("cfg_reduction_percents", 0));

						r.setPatient(p);
						r.setEmail(prefs.getString("cfg_doctor_email", null));
						r.setReductionPath(path);
						for (DailyReport dr : reports) {
							r.addDailyReport(dr);
						}

						// try to send the report
						try {
							HttpHeaders requestHeaders = new HttpHeaders();
							requestHeaders.setContentType(MediaType.APPLICATION_JSON);
							requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

							// The entity is built without requestHeaders, so the content type and
							// accept headers set above are not sent with this request.
							HttpEntity<Report> requestEntity = new HttpEntity<Report>(r);
							RestTemplate rt = RedalcApplication.getInstance().getRestTemplate();
							// Any exception, including HTTP error responses thrown by
							// RestTemplate, ends up in the catch below and reports STATUS_FAILURE.
							rt.exchange(RedalcApplication.getReportUrl(), HttpMethod.POST, requestEntity, ValidationError.class);

							Log.i(this.getClass().getName(), "Successfuly sent doctor report for day " + DateHelper.formatDate(new Date()));

							// mark all daily reports as sent
							reportsSource.setReportStatusForDay(DateHelper.formatDate(d[0]), DatabaseConstants.Day.SRD_SENT_SUCCESSFULLY);

							return STATUS_SUCCESS;
						} catch (Exception e) {
							Log.e(this.getClass().getName(), "Failed to send doctor report", e);
							return STATUS_FAILURE;
						}
					}
				}

				@Override
				protected void onPostExecute(Integer result) {
					// Nothing to show once the dialog has been closed, e.g. with the back key
					if (!isAdded()) {
						return;
					}
					// Stored so the don't-send button can tell whether the last attempt failed for
					// lack of data.
					lastStatus = result;
					setButtonsEnabled(true);

					// Success closes the dialog; any other result leaves it open on the error
					// panel with buttons re-enabled, so the user can retry or choose another
					// button.
					switch (result) {
						case STATUS_SUCCESS:
							getDialog().dismiss();
							break;
						case STATUS_NOT_ENOUGH_DATA:
							showErrorText(R.string.notification_report_send_dialog_error_notenoughdata);
							break;
						default:
							showErrorText(R.string.notification_report_send_dialog_error_message);
							break;
					}
				}
			}.execute(date);
		}
	};

	/**
	 * When this button is clicked, we close the dialog.
	 */
	private final View.OnClickListener cancelButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getDialog().cancel();
		}
	};

	/**
	 * When this button is clicked, we mark the data as not to be send ever.
	 */
	private final View.OnClickListener dontSendButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// report status: 2 when there was not enough data, 0 otherwise
			int status = (lastStatus == STATUS_NOT_ENOUGH_DATA) ? DatabaseConstants.Day.SRD_NOT_ENOUGH_DATA : DatabaseConstants.Day.SRD_DONT_SEND;
			SendDoctorReportDataSource ds = DataSourceFactory.getDataSource(SendDoctorReportDataSource.class, getActivity());
			ds.setReportStatusForDay(DateHelper.formatDate(date), status);

			// hide the dialog
			getDialog().dismiss();
		}
	};
}
