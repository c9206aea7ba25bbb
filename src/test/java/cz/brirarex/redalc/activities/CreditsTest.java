package cz.brirarex.redalc.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cz.brirarex.redalc.AppTestCase;
import cz.brirarex.redalc.R;

import org.junit.Test;

/**
 * Job 11: the credits screen from the drawer shows the manifest's version name.
 */
public class CreditsTest extends AppTestCase {

	@Test
	public void creditsShowVersionName() throws Exception {
		TextView version = (TextView) openFromDrawer(launchApp(), R.string.preferences_credits).findViewById(R.id.credits_version);
		// The expected text has to change together with the manifest's version name.
		assertEquals("Version 1.0", version.getText().toString());
	}
}
