/*
 * Checks that settings made in SettingActivity reach the main screen on its next launch. It covers
 * a language switched off in the list, the font size picked on the seek bar, and the checkbox that
 * turns the ReTranslateTwiccaActivity component off and on through PackageManager.
 */
package com.lorlelin.mokkouyou.android.retranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	static Activity settings() throws Exception {
		// An explicit class name inside the app's package, so Start.launch resolves it straight to
		// SettingActivity.
		return Start.launch(new Intent().setClassName("com.lorlelin.mokkouyou.android.retranslate",
				SettingActivity.class.getName())).get();
	}

	static CheckBox row(Activity settings, int position) {
		ListView list = (ListView) settings.findViewById(R.id.settingList);
		// A fresh row view is built from the adapter each time. A second call after a click
		// therefore shows what the adapter now reports, not the clicked view's own state.
		return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.CheckBox01);
	}

	@Test
	public void aLanguageSwitchedOffLeavesTheSpinners() throws Exception {
		Activity settings = settings();
		CheckBox afrikaans = row(settings, 0);
		// Row 0 is Afrikaans, labelled with its name and its code in parentheses.
		assertEquals("Afrikaans(af)", afrikaans.getText().toString());
		afrikaans.performClick();
		assertFalse(row(settings, 0).isChecked());

		Activity main = ReTranslateActivityTest.launch().get();
		// With one language off there are 54 entries, and Albanian moves up to position 1 in the
		// target list.
		assertEquals(54, ((Spinner) main.findViewById(R.id.fromList)).getCount());
		assertEquals("Albanian", ((Spinner) main.findViewById(R.id.toList)).getItemAtPosition(1));
	}

	@Test
	public void theFontSizeFromTheSeekBarReachesTheMainFields() throws Exception {
		SeekBar seek = (SeekBar) settings().findViewById(R.id.fontSeek);
		// The bar starts at progress 3 on a fresh install.
		assertEquals(3, seek.getProgress());
		seek.setProgress(16);

		Activity main = ReTranslateActivityTest.launch().get();
		float density = main.getResources().getDisplayMetrics().density;
		for (int id : new int[] { R.id.EditTextOrig, R.id.EditTextResult, R.id.EditTextRetranslate }) {
			// Progress 16 must give a text size of 27 scaled by density, because getTextSize
			// returns pixels. A small tolerance absorbs float rounding.
			assertEquals(27 * density, ((EditText) main.findViewById(id)).getTextSize(), 0.01f);
		}
	}

	@Test
	public void theTwiccaCheckboxDisablesAndEnablesThePlugin() throws Exception {
		Activity settings = settings();
		CheckBox twicca = (CheckBox) settings.findViewById(R.id.chkTwiccaPlugin);
		PackageManager pm = settings.getPackageManager();
		ComponentName plugin = new ComponentName(settings, ReTranslateTwiccaActivity.class);
		twicca.performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(plugin));
		twicca.performClick();
		// Re-enabling is checked only after idling the main looper, so the change may be applied
		// from posted work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(plugin));
	}
}
