/*
 * Credits screen that adds the installed version name to the layout, using the version string
 * resource.
 */
package cz.brirarex.redalc.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import cz.brirarex.redalc.R;

/**
 * Obrazovka autorů.
 */
public class CreditsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView versionText = (TextView) findViewById(R.id.credits_version);
		// If the package lookup fails, the error is logged and the version text keeps whatever the
		// layout gives it.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// The version name is put into the version string resource as its format argument.
			versionText.setText(res.getString(R.string.version, packageInfo.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(getClass().getName(), "Failed to get version info", e);
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_credits;
	}
}
