/*
 * Computes the WHO test risk for a given date from the drinks recorded in the seven days before
 * it, stores the result and shows a notification. The date arrives as an intent extra, set either
 * by the TaskScheduler alarm or by startService. The gender preference chooses between the male
 * and female risk calculation.
 */
package cz.brirarex.redalc.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import cz.brirarex.redalc.backend.shared.dto.WHOTestRisk;
import cz.brirarex.redalc.datasource.ComputeWhoTestServiceDataSource;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.dto.DayRecordDTO;
import cz.brirarex.redalc.notifications.Notifications;
import cz.brirarex.redalc.util.DateHelper;
import cz.brirarex.redalc.util.Drinks;
import cz.brirarex.redalc.util.WHOTest;

import java.util.Date;
import java.util.List;

/**
 * Compute and store who test result.
 */
public class ComputeWhoTestResultService extends IntentService {

    public static final String INTENT_DATE = "ComputeWhoTestResultService.INTENT_DATE";

    /**
     * Obtained in onCreate, once the service has its base context, as the other services do.
     */
    private ComputeWhoTestServiceDataSource dataSource;

    public ComputeWhoTestResultService() {
        super("ComputeWhoTestResultService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dataSource = DataSourceFactory.getDataSource(ComputeWhoTestServiceDataSource.class, this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String dateString = intent.getStringExtra(INTENT_DATE);
        // Without a date there is no window to evaluate, so the service does nothing.
        if (dateString == null) {
            Log.e(getClass().getName(), "No date was specified for service, exiting");
            return;
        }

        Log.i(getClass().getName(), "Computing WHO risiko test for date " + dateString);

        Date endDate = DateHelper.parseDate(dateString);
        // The window runs from seven days before endDate to endDate; the data source decides
        // whether its ends are included.
        Date startDate = DateHelper.plusDays(-7, endDate);

        //compute who test
        List<DayRecordDTO> records = dataSource.getRecordsBetween(startDate, endDate);
        int alcoholSum = 0;
        // Sums alcohol over every record and every drink type as alcohol per serving times
        // servings. Example: two days, each with 3 servings of a drink at 10 per serving, give 60.
        for(DayRecordDTO dto : records){
            for(Drinks d: Drinks.values()){
                alcoholSum += d.getAlcoholPerServing() * dto.getByType(d);
            }
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An unset gender preference counts as male.
        boolean male = prefs.getBoolean("cfg_gender", true);

        WHOTestRisk risk;
        if(male) {
            risk = WHOTest.getRiskForMale(alcoholSum);
        } else {
            risk = WHOTest.getRiskForFemale(alcoholSum);
        }

        // The risk is stored under endDate, the date that was passed in.
        dataSource.setComputedRisk(endDate, risk);
        Notifications.showWhoTestComputed(this);
    }

    public static void startService(Context ctx, Date date){
        Intent intent = new Intent(ctx, ComputeWhoTestResultService.class);
        intent.putExtra(ComputeWhoTestResultService.INTENT_DATE, DateHelper.formatDate(date));
        ctx.startService(intent);
    }
}
