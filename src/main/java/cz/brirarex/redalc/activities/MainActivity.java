/*
 * Runs the main dashboard. A drink-counter fragment offers four drink types and two help toggles,
 * a side drawer opens the other screens, and a header fragment shows the day's consumption or plan
 * state. On every resume and after every counter change, RefreshTask loads the current edit day's
 * record, warning colour and flags off the UI thread. It then updates the header and counters and
 * stores that day in currentDate. onDrinkAdded saves the counts and flags under currentDate and
 * then refreshes, and the chooser stays disabled while either task runs. onCreate also schedules
 * alarms in the background and, from hour 11, offers to send an unsent report.
 */
package cz.brirarex.redalc.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.brirarex.redalc.R;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.MainDataSource;
import cz.brirarex.redalc.datasource.dto.DayFlagsDTO;
import cz.brirarex.redalc.datasource.dto.DayRecordDTO;
import cz.brirarex.redalc.datasource.dto.WarningColor;
import cz.brirarex.redalc.fragments.DrinksChoserFragment;
import cz.brirarex.redalc.fragments.HeaderFragment;
import cz.brirarex.redalc.fragments.SendReportDialogFragment;
import cz.brirarex.redalc.scheduling.TaskScheduler;
import cz.brirarex.redalc.util.DateHelper;
import cz.brirarex.redalc.util.Drinks;

import java.util.Date;

public class MainActivity extends BaseActivity implements DrinksChoserFragment.DrinkAddedListener, HeaderFragment.HeaderActionListener {

	private DrinksChoserFragment drinksChoser;
	private ListView drawerList;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggler;
	private MainDataSource dataSource;
	private HeaderFragment headerFragment;
	/**
	 * Formatted date of the day on screen, set at the end of each RefreshTask. It is the key for
	 * saves in onDrinkAdded and for the edit menu, and it is null until the first refresh
	 * completes.
	 */
	private String currentDate;
	private DayFlagsDTO dayFlags;

	/**
	 * Keys of the two toggle rows in the chooser; the same strings must be used with
	 * addToggleValue, isChecked and setChecked.
	 */
	private static final String DRUG_HELP_ID = "drugHelp";
	private static final String PSYCH_HELP_ID = "psychHelp";

	/**
	 * One drawer row: a title, an optional drawable resource (null shows no icon) and the activity
	 * started when the row is tapped.
	 */
	private static class DrawerItem {

		private final String title;
		private final Integer icon;
		private final Class<? extends Activity> activityClass;

		public DrawerItem(String title, Integer icon, Class<? extends Activity> activityClass) {
			this.title = title;
			this.icon = icon;
			this.activityClass = activityClass;
		}

		public String getTitle() {
			return title;
		}

		public Integer getIcon() {
			return icon;
		}

		public Class<? extends Activity> getActivityClass() {
			return activityClass;
		}
	}

	/**
	 * Adapter for the drawer list that builds each row from the drawer_layout resource.
	 */
	private class DrawerAdapter extends ArrayAdapter<DrawerItem> {

		private final Context context;
		private final DrawerItem[] objects;

		public DrawerAdapter(Context context, DrawerItem[] objects) {
			super(context, R.layout.drawer_layout, objects);
			this.context = context;
			this.objects = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.drawer_layout, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.drawer_text);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.drawer_icon);
			DrawerItem item = objects[position];
			textView.setText(item.getTitle());
			// A null icon leaves the image view as the layout defines it; the credits entry relies
			// on this.
			if (item.getIcon() != null) {
				imageView.setImageResource(item.getIcon());
			}
			return rowView;
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener is registered before the rows are added so later changes reach
		// onDrinkAdded.
		drinksChoser = (DrinksChoserFragment) getSupportFragmentManager().findFragmentById(
				R.id.main_drinkschoser);
		drinksChoser.setDrinksAddedListener(this);

		// Each drink's database column name serves as its key in the chooser, so the same names
		// later read counts for saveAmount and set them in RefreshTask.
		drinksChoser.addDrink(
				Drinks.WINE_BOTTLE.getDbColumnName(),
				res.getString(R.string.dashboard_winebottle_title),
				res.getString(R.string.dashboard_winebottle_subtitle),
				R.drawable.vine_bottle);

		drinksChoser.addDrink(
				Drinks.WINE_GLASS.getDbColumnName(),
				res.getString(R.string.dashboard_wineglass_title),
				res.getString(R.string.dashboard_wineglass_subtitle),
				R.drawable.vine_glass);

		drinksChoser.addDrink(
				Drinks.BEER.getDbColumnName(),
				res.getString(R.string.dashboard_beer_title),
				res.getString(R.string.dashboard_beer_subtitle),
				R.drawable.beer);

		drinksChoser.addDrink(
				Drinks.DRINK.getDbColumnName(),
				res.getString(R.string.dashboard_drink_title),
				res.getString(R.string.dashboard_drink_subtitle),
				R.drawable.drink);


		drinksChoser.addToggleValue(
				DRUG_HELP_ID,
				res.getString(R.string.dashboard_drughelp_title),
				res.getString(R.string.dashboard_drughelp_subtitle),
				R.drawable.drug_help);

		drinksChoser.addToggleValue(
				PSYCH_HELP_ID,
				res.getString(R.string.dashboard_psychhelp_title),
				res.getString(R.string.dashboard_psychhelp_subtitle),
				R.drawable.psych_help);

		// Alarm scheduling runs on a background thread on every creation of this activity.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				TaskScheduler.scheduleAlarms(MainActivity.this);
				return null;
			}
		}.execute();

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		headerFragment = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.header_fragment);
		headerFragment.setHeaderActionListener(this);

		drawerList = (ListView) findViewById(R.id.left_drawer);

		// Array order is the order of the drawer rows.
		DrawerItem[] items = new DrawerItem[]{
			new DrawerItem(res.getString(R.string.test_button), R.drawable.ic_menu_test, TestsActivity.class),
			new DrawerItem(res.getString(R.string.calendar_button), R.drawable.ic_menu_calendar, CalendarActivity.class),
			new DrawerItem(res.getString(R.string.message_button), R.drawable.ic_menu_message, MessagesActivity.class),
			new DrawerItem(res.getString(R.string.settings_button), R.drawable.ic_menu_settings, PreferencesActivity.class),
			new DrawerItem(res.getString(R.string.preferences_credits), null, CreditsActivity.class),};

		// The toggle is synced in onPostCreate and gets configuration changes forwarded, which
		// keeps the drawer icon in step with the drawer state.
		drawerToggler = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked item comes from the adapter, so it is the DrawerItem at that row;
				// the drawer is closed before the new activity starts.
				DrawerItem item = (DrawerItem) parent.getItemAtPosition(position);
				drawerLayout.closeDrawer(GravityCompat.START);
				startActivity(new Intent(MainActivity.this, item.getActivityClass()));
			}
		});
		drawerLayout.setDrawerListener(drawerToggler);
		DrawerAdapter adapter = new DrawerAdapter(this, items);
		drawerList.setAdapter(adapter);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(res.getDrawable(R.drawable.header_logo));

		// Assigned before checkDoctorReport, whose background step reads it.
		dataSource = DataSourceFactory.getDataSource(MainDataSource.class, this);

		// The report check runs only when DateHelper reports an hour of 11 or later.
		if (DateHelper.getHours(new Date()) >= 11) {
			checkDoctorReport();
		}
	}

	/**
	 * Looks up the date of the last unsent report on a background thread. If one exists, a
	 * SendReportDialogFragment is shown for that date; a null result shows nothing.
	 */
	private void checkDoctorReport() {

		new AsyncTask<Void, Void, Date>() {

			@Override
			protected Date doInBackground(Void... params) {
				return dataSource.getLastNotSentReportDate();
			}

			@Override
			protected void onPostExecute(Date result) {
				if (result != null) {
					SendReportDialogFragment f = new SendReportDialogFragment();
					f.setDate(result);
					f.show(getSupportFragmentManager(), "xxx");
				}
			}
		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the day's data each time the screen returns to the foreground.
		new RefreshTask().execute();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggler.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggler.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returned;
		// The drawer toggle gets the item first so the home button opens and closes the drawer;
		// other items fall through to the switch.
		if (drawerToggler.onOptionsItemSelected(item)) {
			returned = true;
		} else {
			switch (item.getItemId()) {
				case R.id.main_menu_edit:
					// The stored date string is parsed back into a Date for the daily editor.
					Date date = DateHelper.parseDate(currentDate);

					DailyConsumationActivity.show(this, date);
					returned = true;
					break;
				default:
					returned = super.onOptionsItemSelected(item);
			}
		}

		return returned;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key opens the drawer only while it is closed; when it is open, the key
		// gets default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && !drawerLayout.isDrawerOpen(drawerList)) {
			drawerLayout.openDrawer(drawerList);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onDrinkAdded() {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// This task never re-enables the chooser itself; the RefreshTask started in
				// onPostExecute does that when it finishes.
				drinksChoser.setEnabled(false);
			}

			@Override
			protected Void doInBackground(Void... params) {
				dataSource.saveAmount(
						currentDate,
						drinksChoser.getDrinkCount(Drinks.WINE_BOTTLE.getDbColumnName()),
						drinksChoser.getDrinkCount(Drinks.WINE_GLASS.getDbColumnName()),
						drinksChoser.getDrinkCount(Drinks.BEER.getDbColumnName()),
						drinksChoser.getDrinkCount(Drinks.DRINK.getDbColumnName()));

				// Only the drug and psych help toggles come from the chooser; the first and third
				// flag arguments are always passed as false.
				dataSource.saveDayFlags(
						currentDate,
						false,
						drinksChoser.isChecked(DRUG_HELP_ID),
						false,
						drinksChoser.isChecked(PSYCH_HELP_ID));

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				new RefreshTask().execute();
			}
		}.execute();
	}

	@Override
	public void onStartReduction() {

		if (prefs.getString("cfg_firstname", null) == null || prefs.getString("cfg_lastname", null) == null) {
			Intent i = new Intent(this, PersonalDataActivity.class);
			startActivity(i);
		} else {
			Intent i = new Intent(this, StartAmountActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Loads one day's data in the background and applies it to the header and chooser. The fields
	 * carry the results from doInBackground to onPostExecute.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, Void> {

		private Date date;
		private DayRecordDTO dto;
		private WarningColor warningColor;
		private DayFlagsDTO dayFlagsDTO;

		@Override
		protected void onPreExecute() {
			drinksChoser.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The day shown is the data source's current edit date, which need not be today.
			date = dataSource.getCurrentEditDate();
			dto = dataSource.getDayRecordByDate(date);
			warningColor = dataSource.getWarningColorByDate(date);
			dayFlagsDTO = dataSource.getDayFlags(date);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {

			// A missing end date, or one on a day before today, means no active plan. For example,
			// an end date of yesterday shows the no-plan header, while an end date of today still
			// passes isSameDay and counts as active.
			Date endDate = DateHelper.parseDate(prefs.getString("cfg_reduction_enddate", null));
			Date today = new Date();

			if (endDate == null || (endDate.before(today) && !DateHelper.isSameDay(today, endDate))) {
				// Without a record the header gets 0.
				headerFragment.setNoReductionPlan(dto == null ? 0 : dto.getAlcoholContent());
			} else {
				// With an active plan and no record or zero consumption, the header shows the
				// stored alcohol-free flag, or false when no flags exist.
				if (dto == null || dto.isZeroConsumption()) {
					// Without stored flags both toggles are cleared so values from a previous day
					// do not remain.
					if (dayFlagsDTO == null) {
						headerFragment.setNoConsumption(false);
						drinksChoser.setChecked(DRUG_HELP_ID, false);
						drinksChoser.setChecked(PSYCH_HELP_ID, false);
					} else {
						headerFragment.setNoConsumption(dayFlagsDTO.isAlcoholFree());
						drinksChoser.setChecked(DRUG_HELP_ID, dayFlagsDTO.isDrugHelp());
						drinksChoser.setChecked(PSYCH_HELP_ID, dayFlagsDTO.isPsychHelp());
					}


				} else {
					// Both branches show the amount with its warning colour; they differ only in
					// where the toggle states come from.
					if (dayFlagsDTO == null) {
						headerFragment.setConsumption(dto.getAlcoholContent(), warningColor);
						drinksChoser.setChecked(DRUG_HELP_ID, false);
						drinksChoser.setChecked(PSYCH_HELP_ID, false);
					} else {
						headerFragment.setConsumption(dto.getAlcoholContent(), warningColor);
						drinksChoser.setChecked(DRUG_HELP_ID, dayFlagsDTO.isDrugHelp());
						drinksChoser.setChecked(PSYCH_HELP_ID, dayFlagsDTO.isPsychHelp());
					}
				}

			}

			// Counts are set whatever the plan state, with 0 for each drink when the day has no
			// record.
			drinksChoser.setDrinkCount(Drinks.BEER.getDbColumnName(), dto == null ? 0 : (dto.getBeer()));
			drinksChoser.setDrinkCount(Drinks.WINE_BOTTLE.getDbColumnName(), dto == null ? 0 : (dto.getWine()));
			drinksChoser.setDrinkCount(Drinks.WINE_GLASS.getDbColumnName(), dto == null ? 0 : (dto.getWineGlass()));
			drinksChoser.setDrinkCount(Drinks.DRINK.getDbColumnName(), dto == null ? 0 : (dto.getDrink()));

			// currentDate changes only after the UI matches the loaded day, so later saves go to
			// the day the user sees.
			currentDate = DateHelper.formatDate(date);

			setLoadingOverlayVisible(false);
			// The chooser is re-enabled here, and this also ends the lock set by onDrinkAdded.
			drinksChoser.setEnabled(true);
		}
	}
}
