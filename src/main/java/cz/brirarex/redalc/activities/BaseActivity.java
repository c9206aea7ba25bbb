package cz.brirarex.redalc.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import cz.brirarex.redalc.R;
import cz.brirarex.redalc.fragments.LoadingOverlayFragment;

/**
 * Common setup for screens: cached preferences and resources, the content view, the loading
 * overlay, the Up button and the gradient background.
 */
public abstract class BaseActivity extends ActionBarActivity {

	protected SharedPreferences prefs;

	protected Resources res;

	protected String packageName;

	protected DisplayMetrics displayMetrics;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Prefetchni klice ktere nejsou dale nijak cachovany
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		res = getResources();
		packageName = getApplicationContext().getPackageName();

		// Cache display metrics na prekreslovani pozadi
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// The subclass layout must be set before the fragment and view lookups below, or they
		// return null.
		setContentView(getContentViewId());

		LoadingOverlayFragment loadingOverlayFragment = getLoadingOverlayFragment();
		if (loadingOverlayFragment != null) {
			// The overlay starts visible; each subclass hides it once its data has loaded.
			loadingOverlayFragment.setVisible(true);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false); // skryt ikonku aplikace vlevo

		// Set gradient background to rootLayout (android.R.id.background)
		{
			View background = findViewById(android.R.id.background);
			if (background == null) {
				Log.w(packageName, "Activity " + getClass().getName() + " does not have background with id @android:id/background");
			} else {
				// The start color is listed twice, so the inner two thirds of the radius stay the
				// start color before fading.
				GradientDrawable rootGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { res.getColor(R.color.bg_gradient_start),
						res.getColor(R.color.bg_gradient_start), res.getColor(R.color.bg_gradient_end) });
				rootGradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
				// The radius is 90% of the screen width, for example 648 px on a 720 px wide
				// display.
				rootGradient.setGradientRadius(displayMetrics.widthPixels * 0.9f);

				// setBackground exists from API 16; older versions use the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					background.setBackground(rootGradient);
				} else {
					background.setBackgroundDrawable(rootGradient);
				}
			}
		}
	}

	/**
	 * Skryje/zobrazi loading overlay.
	 * 
	 * @param visible
	 *            nova viditelnost loadingOverlay
	 */
	public void setLoadingOverlayVisible(boolean visible) {
		LoadingOverlayFragment loadingOverlayFragment = getLoadingOverlayFragment();
		if (loadingOverlayFragment != null) {
			loadingOverlayFragment.setVisible(visible);
		}
	}

	/**
	 * Up leads to the screen that opened this one through {@link ActivityHelper#slideTo}, else to
	 * the parent that the manifest names.
	 */
	@Override
	public Intent getSupportParentActivityIntent() {
		Intent intent = ActivityHelper.getSupportParentActivityIntent(this);
		return intent != null ? intent : super.getSupportParentActivityIntent();
	}

	// -- internal

	/**
	 * Vrati activity-layout view definici (layout.xml)
	 * 
	 * @return view definice pro aktivitu
	 */
	protected abstract int getContentViewId();

	/**
	 * Loading Overlay je fragment ktery je includovany v layoutech jednotlivych aktivit. Tato metoda vraci instanci loadingOverlay fragmentu pro jednotlivou aktivitu.
	 * 
	 * @return loading overlay instance nebo null
	 */
	private LoadingOverlayFragment getLoadingOverlayFragment() {
		// Returns null for layouts that do not include the overlay fragment; callers check for
		// this.
		return ((LoadingOverlayFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_loading_overlay));
	}
}
