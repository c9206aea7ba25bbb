/*
 * Closes the previous day's record each time the close-day alarm fires, then re-registers that
 * alarm. It reads yesterday's flags and, if the day is not yet closed, saves them back with only
 * the closed flag changed.
 */
package cz.brirarex.redalc.services;

import android.app.IntentService;
import android.content.Intent;

import cz.brirarex.redalc.datasource.CloseDayServiceDataSource;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.dto.DayFlagsDTO;
import cz.brirarex.redalc.scheduling.TaskScheduler;
import cz.brirarex.redalc.util.DateHelper;

import java.util.Date;

public class CloseDayService extends IntentService {

    private CloseDayServiceDataSource dataSource;

    public CloseDayService() {
        super("CloseDayService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dataSource = DataSourceFactory.getDataSource(CloseDayServiceDataSource.class,this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Date yesterday = DateHelper.plusDays(-1, new Date());

        DayFlagsDTO dto = dataSource.getDayFlags(yesterday);

        // A day that is already closed is left as it is, so a repeated run does not rewrite it.
        if (!dto.isClosed()) {
            dataSource.saveDayFlags(
                    DateHelper.formatDate(yesterday), dto.isAlcoholFree(),
                    dto.isDrugHelp(), true, dto.isPsychHelp());
        }
        TaskScheduler.scheduleNextCloseDay(this);
    }
}
