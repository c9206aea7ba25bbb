package cz.brirarex.redalc.datasource;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.brirarex.redalc.DatabaseConstants;
import cz.brirarex.redalc.backend.shared.dto.WHOTestRisk;
import cz.brirarex.redalc.datasource.dto.DayRecordDTO;
import cz.brirarex.redalc.util.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ComputeWhoTestServiceDataSource extends BaseDataSource {
	ComputeWhoTestServiceDataSource(SQLiteDatabase database) {
		super(database);
	}

	/**
	 * @param startDateInclusive start
	 * @param endDateExclusive end
	 * @return list of found records ordered by date, note the records does not have to contain all
	 *         types of drinks. Returns empty list if no data found for given date range.
	 */
	public List<DayRecordDTO> getRecordsBetween(Date startDateInclusive, final Date endDateExclusive) {
		// query
		String start= DateHelper.formatDate(startDateInclusive);
		String end= DateHelper.formatDate(endDateExclusive);
		// The start is inclusive and the end exclusive; days without a linked record are skipped.
		String query= "SELECT dr.* FROM day d JOIN day_record dr ON d.day_record = dr._id WHERE d.date>= ? AND date< ? ORDER BY d.date";
		Cursor c= this.database.rawQuery(query, new String[] { start, end });
		// convert response to the 'List'
		final List<DayRecordDTO> ret;
		try {
			ret= new ArrayList<DayRecordDTO>(c.getCount());
			while (c.moveToNext()) {
				DayRecordDTO rec= cursorToRecord(c);
				ret.add(rec);
			}
		} finally {
			c.close();
		}
		return ret;
	}

	/**
	 * Update the 'compute_who_test_status' column of given day with appropriate value from WHOTest
	 * risk. Does not use the transaction
	 * 
	 * @param date day of the update
	 * @param risk computed risk
	 */
	public void setComputedRisk(Date date, WHOTestRisk risk) {
		String dateString= DateHelper.formatDate(date);
		ContentValues values= new ContentValues();
		values.put("compute_who_test_status", toWhoStatus(risk));
		// Only an existing day row is updated; a date with no row is left unchanged.
		this.database.update("day", values, "date" + " = ?", new String[] { dateString });
	}

	private static int toWhoStatus(WHOTestRisk risk) {
		// Any other value has no status and throws.
		switch (risk) {
		case HIGH:
			return DatabaseConstants.Day.WHO_HIGH_RISK;
		case MEDIUM:
			return DatabaseConstants.Day.WHO_MEDIUM_RISK;
		case NONE:
			return DatabaseConstants.Day.WHO_NO_RISK;
		case VERY_HIGH:
			return DatabaseConstants.Day.WHO_VERY_HIGH_RISK;
		default:
			throw new IllegalArgumentException("Unknown constant of " + WHOTestRisk.class.getSimpleName() + " " + risk);
		}
	}
}
