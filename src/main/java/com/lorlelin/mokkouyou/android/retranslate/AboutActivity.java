/*
 * Shows a screen without a title bar whose about text is the app name, a space and the package's
 * versionName.
 */
package com.lorlelin.mokkouyou.android.retranslate;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * About screen: the app's name and its version.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		// Stays empty if the package lookup throws, so the text then ends in a bare space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
		}
		TextView about = (TextView) findViewById(R.id.about);
		about.setText(getText(R.string.app_name) + " " + version);
	}
}
