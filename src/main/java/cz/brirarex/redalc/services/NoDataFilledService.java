/*
 * Runs each evening from the daily reminder alarm and shows a reminder when nothing is recorded
 * for today. A day flagged alcohol-free counts as filled; otherwise today's record must have at
 * least one drink type with a count above zero.
 */
package cz.brirarex.redalc.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.NoDataFilledServiceDataSource;
import cz.brirarex.redalc.datasource.dto.DayFlagsDTO;
import cz.brirarex.redalc.datasource.dto.DayRecordDTO;
import cz.brirarex.redalc.notifications.Notifications;
import cz.brirarex.redalc.util.Drinks;

import java.util.Date;

public class NoDataFilledService extends IntentService {

    private NoDataFilledServiceDataSource dataSource;

    public NoDataFilledService() {
        super("NoDataFilledService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dataSource = DataSourceFactory.getDataSource(NoDataFilledServiceDataSource.class, this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(getClass().getName(), "Checking if any data were filled today");

        Date today = new Date();
        DayFlagsDTO flags = dataSource.getDayFlags(today);

        // Missing flags are treated like a day that is not marked alcohol-free.
        if (flags == null || !flags.isAlcoholFree()) {
            DayRecordDTO dayRecord = dataSource.getDayRecordByDate(today);
            boolean isEmptyRecord = true;
            // A missing record counts as empty. Example: all counts at zero, or no record at all,
            // lead to the reminder; a single drink of any type suppresses it.
            if (dayRecord != null) {
                for (Drinks d : Drinks.values()) {
                    if(dayRecord.getByType(d) > 0){
                        isEmptyRecord = false;
                        break;
                    }
                }
            }
            if(isEmptyRecord){
                Notifications.showNoDataFilledYet(this);
            }
        }
    }
}
