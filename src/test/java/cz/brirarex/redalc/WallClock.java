package cz.brirarex.redalc;

import java.util.TimeZone;

/**
 * The app reads the wall clock: a test that needs a given local hour moves the default time zone.
 */
public final class WallClock {

	private WallClock() {
	}

	/**
	 * Sets the default time zone so that the wall clock reads the given local time; returns the
	 * zone it replaced, for the test to restore.
	 */
	public static TimeZone setLocalTime(int hour, int minute) {
		TimeZone previous = TimeZone.getDefault();
		long offset = Math.floorMod(hour * 60 + minute - System.currentTimeMillis() / 60000 % 1440, 1440);
		if (offset > 720) {
			offset -= 1440;
		}
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
				Math.abs(offset) / 60, Math.abs(offset) % 60)));
		return previous;
	}
}
