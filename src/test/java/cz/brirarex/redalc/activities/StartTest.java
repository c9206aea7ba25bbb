/*
 * Launches the app on a fresh install and checks the dashboard it opens with: the no-plan header,
 * the drink chooser strip, the drawer entries and one options-menu item. It then prints what it
 * found and renders the window into a PNG. The NATIVE graphics mode makes Robolectric draw real
 * pixels, so the screenshot holds the drawn views and not a blank bitmap.
 */
package cz.brirarex.redalc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cz.brirarex.redalc.AppTestCase;
import cz.brirarex.redalc.R;
import cz.brirarex.redalc.RedalcApplication;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job 1: the app starts from its launcher intent on a fresh install and shows the dashboard. Also
 * the README's start command: it prints what the dashboard shows and saves a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

	@Test
	public void dashboardComesUpWithHeaderChooserDrawerAndMenu() throws Exception {
		Activity activity = launchApp();

		// The launcher intent must resolve to MainActivity and not to some other first screen.
		assertTrue(activity instanceof MainActivity);
		assertNotNull(RedalcApplication.getInstance().getRestTemplate());
		assertEquals("1.0", RedalcApplication.getInstance().getPackageInfo().versionName);

		// No plan yet: today's grams and the button that starts one.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.header_no_reduction_wrapper).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.header_drink_wrapper).getVisibility());
		assertEquals("0 g", text(activity, R.id.header_noreduction_grams_text));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.header_start_reduction_button).getVisibility());
		// The loading overlay must already be hidden, so nothing covers the header when the
		// screenshot is taken.
		assertEquals(View.GONE, activity.findViewById(R.id.fragment_loading_overlay_layout).getVisibility());

		// Four drinks and two toggles between the two paddings of the strip.
		ViewGroup strip = (ViewGroup) activity.findViewById(R.id.drinkschoser_itemwrapper);
		// Eight children means six items plus the leading and trailing padding views.
		assertEquals(8, strip.getChildCount());
		StringBuilder items = new StringBuilder();
		// Starting at 1 and stopping before 7 skips the padding children at indexes 0 and 7, which
		// have no title view.
		for (int i = 1; i < 7; i++) {
			items.append(((TextView) strip.getChildAt(i).findViewById(R.id.drinkschoser_drink_title)).getText()).append('|');
		}
		assertEquals("Wine|Wine|Beer|Spirits|Medication|Psychological help|", items.toString());

		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		StringBuilder entries = new StringBuilder();
		// Passing null as the convert view makes the adapter build a fresh row for each position,
		// so every entry is read even if the ListView has not laid out its rows.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			entries.append(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.drawer_text)).getText()).append('|');
		}
		assertEquals("Tests|Calendar|Messages|Settings|Credits|", entries.toString());

		// The options menu has to have been created and hold the edit item.
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.main_menu_edit));

		System.out.println("Dashboard: " + text(activity, R.id.header_noreduction_grams_text) + " today; chooser " + items
				+ " drawer " + entries);
		// The path is relative to the working directory the tests run in.
		saveScreenshot(activity, new File("target/screens/dashboard.png"));
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not in the activity's layout.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void saveScreenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be measured and laid out, because Bitmap.createBitmap
		// rejects a width or height of zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The result of mkdirs is ignored, so a directory that cannot be made only fails at the
		// FileOutputStream below.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
