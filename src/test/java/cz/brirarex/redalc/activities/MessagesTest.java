/*
 * Opens the messages screen from the drawer against an empty table and checks its empty view. It
 * then writes three rows straight into the messages table through `save`, out of date order. On
 * reopening, the list must be sorted newest first, with backgrounds alternating from `row_odd` and
 * a date text that depends on the message's age. The rows are written behind the screen's back, so
 * only a screen rebuilt from the database can show them.
 */
package cz.brirarex.redalc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cz.brirarex.redalc.DatabaseHelper;
import cz.brirarex.redalc.AppTestCase;
import cz.brirarex.redalc.R;
import cz.brirarex.redalc.util.DateHelper;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Job 6: the messages screen from the drawer, empty and with stored messages.
 */
public class MessagesTest extends AppTestCase {

	@Test
	public void messagesNewestFirstWithRelativeTimeInAlternatingColours() throws Exception {
		// Noon keeps the newest message, two hours old, on today's date (10:00), so it is shown as
		// a time of day.
		atLocalTime(12, 0);
		// Aligns `SystemClock` with `System.currentTimeMillis`, the base all stored times below
		// are computed from.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Activity main = launchApp();

		ListView list = (ListView) openFromDrawer(main, R.string.message_button).findViewById(R.id.messages_list);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertEquals("No messages", ((TextView) list.getEmptyView()).getText().toString());

		SQLiteDatabase db = new DatabaseHelper(context()).getWritableDatabase();
		long now = System.currentTimeMillis();
		// Inserted oldest, newest, middle, so the newest-first order can only come from the
		// screen's sorting.
		save(db, "Older", now - 3 * 86400000L);
		save(db, "Newest", now - 2 * 3600000L);
		save(db, "Middle", now - 2 * 86400000L);

		// The list from the first opening was built from the empty table, so the screen is opened
		// again.
		list = (ListView) openFromDrawer(main, R.string.message_button).findViewById(R.id.messages_list);
		assertEquals(View.GONE, list.getEmptyView().getVisibility());
		// The loading overlay sits in the list's grandparent and must be gone once the rows are
		// loaded.
		assertEquals(View.GONE, ((View) list.getParent().getParent()).findViewById(R.id.fragment_loading_overlay_layout).getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		// Row 0 takes `row_odd`, row 1 `row_even` and row 2 `row_odd` again through `i % 2`.
		int[] colours = { main.getResources().getColor(R.color.row_odd), main.getResources().getColor(R.color.row_even) };
		String[] contents = { "Newest", "Middle", "Older" };
		// Android's relative time: the time of day for today's message, the date for older ones.
		String[] times = { new SimpleDateFormat("h:mm a", Locale.US).format(new Date(now - 2 * 3600000L)),
				day(now - 2 * 86400000L), day(now - 3 * 86400000L) };
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(colours[i % 2], ((ColorDrawable) row.getBackground()).getColor());
			assertEquals(contents[i], ((TextView) row.findViewById(R.id.messages_row_content)).getText().toString());
			// `\h` turns any horizontal space, such as a no-break space before AM/PM, into a plain
			// space to match `SimpleDateFormat`'s output.
			String time = ((TextView) row.findViewById(R.id.messages_row_date)).getText().toString().replaceAll("\\h", " ");
			// Today's row must equal the time exactly. Older rows need only hold the day of month
			// as a whole word: on the 15th, Middle must contain "13".
			assertTrue(time + " for " + times[i], i == 0 ? time.equals(times[i]) : time.matches(".*\\b" + times[i] + "\\b.*"));
		}
	}

	/**
	 * Day of month in the default time zone, unpadded: the 5th gives "5", which `\b` then matches
	 * as a word.
	 */
	private static String day(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Writes one row with `type` 1 and the time in `DateHelper`'s format, in which the screen
	 * parses it.
	 */
	private static void save(SQLiteDatabase db, String content, long time) {
		ContentValues values = new ContentValues();
		values.put("time", DateHelper.formatDateTime(new Date(time)));
		values.put("type", 1);
		values.put("content", content);
		db.insert("messages", null, values);
	}
}
