package cz.brirarex.redalc.datasource;

import android.database.sqlite.SQLiteDatabase;

import cz.brirarex.redalc.datasource.dto.DayRecordDTO;

import java.util.Date;

/**
 * Stand-alone dedicated datasource, used from app-wise views presenting actual
 * stored values.
 *
 */
public class MainDataSource extends BaseDataSource {

	MainDataSource(SQLiteDatabase database) {
		super(database);
	}

	/**
	 * Retrieves day recordfor particular date ONLY if it's stored in DB.
	 *
	 * @param date
	 *            to retrieve data
	 * @return reference to contained data or null if data for given date was
	 *         not stored
	 */
	@Override
	public DayRecordDTO getDayRecordByDate(Date date) {
		// Same lookup as the base class: null when the day has no row or no linked record.
		Integer dayRecordId= getDayRecordIdByDate(date);
		return dayRecordId == null ? null : getDayRecordById(dayRecordId);
	}

}
