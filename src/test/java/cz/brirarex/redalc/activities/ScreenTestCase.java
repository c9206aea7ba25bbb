package cz.brirarex.redalc.activities;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import cz.brirarex.redalc.AppTestCase;
import cz.brirarex.redalc.R;

import org.junit.After;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Opens screens from the dashboard's drawer as a user taps them, and sets the local hour.
 */
public abstract class ScreenTestCase extends AppTestCase {

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Sets the default time zone so that the local hour is now about the given one.
	 */
	protected static void atHour(int hour) {
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		int offset = (hour - utcHour + 36) % 24 - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	/**
	 * Taps the drawer entry with the given title and returns the screen it opens.
	 */
	protected Activity openFromDrawer(Activity main, int titleId) throws Exception {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		String title = main.getString(titleId);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			TextView text = (TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.drawer_text);
			if (title.equals(text.getText().toString())) {
				drawer.performItemClick(null, i, i);
				return follow(main);
			}
		}
		throw new AssertionError("No drawer entry " + title);
	}
}
