package cz.brirarex.redalc.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Pomocné metody pro snadnější implementaci aktivit.
 * 
 */
public final class ActivityHelper {

	private static final String PARENT_CLASS_NAME_EXTRA = "parentClassNameExtra";

	private ActivityHelper() {
	}

	/**
	 * Nastaví button tak, aby při kliknutí provedl transition na novou aktivitu.
	 * 
	 * @param v
	 *            tlačítko
	 * @param from
	 *            activity from
	 * @param to
	 *            activity to
	 */
	static void setOnClickSlideTo(View v, final Activity from, final Class<? extends Activity> to) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityHelper.slideTo(from, to);
			}
		});
	}

	/**
	 * Zobrazí activitu z aktuální pomocí slide transition.
	 * 
	 * @param from
	 *            aktuální activita
	 * @param to
	 *            activita kterou chci zobrazit
	 */
	static void slideTo(Activity from, Class<? extends Activity> to) {
		Intent intent = new Intent(from, to);
		// The caller's class name is stored so the started activity can later rebuild an Up intent
		// to it.
		intent.putExtra(PARENT_CLASS_NAME_EXTRA, from.getClass().getName());
		from.startActivity(intent);
	}

	/**
	 * Gets an Intent that starts the parent activity whose class name was stored in the launching intent by
	 * {@link #slideTo(Activity, Class)}. Returns null if the class cannot be found.
	 * 
	 * @return a new Intent targeted at the parent activity of this activity or null
	 */
	static Intent getSupportParentActivityIntent(Activity activity) {
		// The extra exists only if the activity was started through slideTo.
		String className = activity.getIntent().getStringExtra(PARENT_CLASS_NAME_EXTRA);
		Intent newIntent = null;
		if (className == null) {
			return null;
		}
		try {
			// Class.forName needs the fully qualified name, as written by slideTo.
			newIntent = new Intent(activity, Class.forName(className));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return newIntent;
	}
}
