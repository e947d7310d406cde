/*
 * Exercises the main translation screen under Robolectric. It covers the language spinners, swap,
 * clear, voice input through a registered recognizer, sharing and the options menu, and the saved
 * language pair. The helpers launch, select, selected and text are shared with the other tests in
 * the package. Every launch goes through Start.launch, which idles the main looper afterwards, so
 * assertions see the screen after its startup work has run.
 */
package com.lorlelin.mokkouyou.android.retranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReTranslateActivityTest {

	/**
	 * Launches the way a home-screen launcher does, with MAIN and the LAUNCHER category.
	 */
	static ActivityController<? extends Activity> launch() throws Exception {
		return Start.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	static void select(Activity activity, int spinnerId, String label) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		// If no label matches, the selection stays as it was. There is no break, so with duplicate
		// labels the last match wins.
		for (int i = 0; i < spinner.getCount(); i++) {
			// Items are compared as Strings, so the spinner's adapter has to hold String items.
			if (label.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
			}
		}
		// Idling runs any selection callback the spinner posted to the main looper before the
		// caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String selected(Activity activity, int spinnerId) {
		return (String) ((Spinner) activity.findViewById(spinnerId)).getSelectedItem();
	}

	static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void launchShowsSortedLanguagesWithEnglishToEnglish() throws Exception {
		Activity a = launch().get();
		Spinner from = (Spinner) a.findViewById(R.id.fromList);
		// 55 entries: the detect entry at 0, then the languages sorted by name, from Afrikaans at
		// 1 to Yiddish at 54.
		assertEquals(55, from.getCount());
		assertEquals("(Detect language)", from.getItemAtPosition(0));
		assertEquals("Afrikaans", from.getItemAtPosition(1));
		assertEquals("Yiddish", from.getItemAtPosition(54));
		// A fresh install with no saved pair starts both spinners on English.
		assertEquals("English", selected(a, R.id.fromList));
		assertEquals("English", selected(a, R.id.toList));
	}

	@Test
	public void swapExchangesTheLanguagesAndTheirCodes() throws Exception {
		ReTranslateActivity a = (ReTranslateActivity) launch().get();
		select(a, R.id.toList, "Japanese");
		// From English to Japanese, the swap must give Japanese to English. The codes in
		// mTmpCodeFrom and mTmpCodeTo, ja and en, must move with the labels.
		a.findViewById(R.id.btnChange).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Japanese", selected(a, R.id.fromList));
		assertEquals("English", selected(a, R.id.toList));
		assertEquals("ja", a.mTmpCodeFrom);
		assertEquals("en", a.mTmpCodeTo);
	}

	@Test
	public void clearEmptiesTheFieldsAndHidesTheRetranslation() throws Exception {
		Activity a = launch().get();
		for (int id : new int[] { R.id.EditTextOrig, R.id.EditTextResult, R.id.EditTextRetranslate }) {
			((EditText) a.findViewById(id)).setText("text");
		}
		// Made visible first, so the test can show that clear hides it again.
		a.findViewById(R.id.EditTextRetranslate).setVisibility(View.VISIBLE);
		a.findViewById(R.id.btnClear).performClick();
		assertEquals("", text(a, R.id.EditTextOrig));
		assertEquals("", text(a, R.id.EditTextResult));
		assertEquals("", text(a, R.id.EditTextRetranslate));
		assertEquals(View.GONE, a.findViewById(R.id.EditTextRetranslate).getVisibility());
	}

	@Test
	public void voiceIsDisabledWithoutARecognizer() throws Exception {
		// Without installRecognizer, no activity answers ACTION_RECOGNIZE_SPEECH, so the button
		// starts disabled.
		assertFalse(launch().get().findViewById(R.id.BtnVoice).isEnabled());
	}

	private static void installRecognizer() {
		Context context = RuntimeEnvironment.getApplication();
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "recognizer";
		recognizer.activityInfo.name = "Recognizer";
		// Adds a resolve entry for the speech intent so that the package manager finds a
		// recognizer. The package and class names only need to be present.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
	}

	@Test
	public void voiceAsksTheRecognizerAndTakesItsMatches() throws Exception {
		installRecognizer();
		Activity a = launch().get();

		a.findViewById(R.id.BtnVoice).performClick();
		// The click starts the recognizer for a result. Its intent carries the prompt from
		// title_voice_input.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		assertEquals(a.getString(R.string.title_voice_input), asked.getStringExtra(RecognizerIntent.EXTRA_PROMPT));

		// A single match goes straight into the input field.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, matches("hello"));
		assertEquals("hello", text(a, R.id.EditTextOrig));

		// Two matches open a list dialog instead. Clicking position 1 puts the second match, two,
		// into the field.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, matches("one", "two"));
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(list).clickOnItem(1);
		assertEquals("two", text(a, R.id.EditTextOrig));
	}

	private static Intent matches(String... words) {
		return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList(words)));
	}

	@Test
	public void shareSendsTheChosenFieldAndWarnsWhenItIsEmpty() throws Exception {
		Activity a = launch().get();
		((EditText) a.findViewById(R.id.EditTextResult)).setText("result");
		// Menu item 11 sends the result text through a chooser that wraps ACTION_SEND.
		shadowOf(a).clickMenuItem(11);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("result", send.getStringExtra(Intent.EXTRA_TEXT));

		// Item 12 starts no activity, and its toast is warn_text_empty.
		shadowOf(a).clickMenuItem(12);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.warn_text_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuOpensSettingsAndAbout() throws Exception {
		Activity a = launch().get();
		// Item 0 opens SettingActivity and item 1 opens AboutActivity; both are checked by
		// component class name.
		shadowOf(a).clickMenuItem(0);
		assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		shadowOf(a).clickMenuItem(1);
		Intent about = shadowOf(a).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

		// Launching the captured intent shows the app name, a space and the versionName, which is
		// 1.0 in this build.
		Activity aboutScreen = Start.launch(about).get();
		assertEquals("reTranslate 1.0", ((TextView) aboutScreen.findViewById(R.id.about)).getText().toString());
	}

	@Test
	public void thePairChosenInNormalAndEditTweetModeComesBack() throws Exception {
		ActivityController<? extends Activity> normal = launch();
		select(normal.get(), R.id.fromList, "German");
		select(normal.get(), R.id.toList, "French");
		// The pair has to survive pause, stop and destroy, since the next launch must read German
		// and French back.
		normal.pause().stop().destroy();
		Activity again = launch().get();
		assertEquals("German", selected(again, R.id.fromList));
		assertEquals("French", selected(again, R.id.toList));

		// Edit-tweet mode starts from the same saved source language, and its new target, Italian,
		// is what the next normal launch shows. Both modes therefore share one stored pair.
		ActivityController<? extends Activity> editTweet = Start.launch(new Intent("jp.r246.twicca.ACTION_EDIT_TWEET"));
		assertEquals("German", selected(editTweet.get(), R.id.fromList));
		select(editTweet.get(), R.id.toList, "Italian");
		editTweet.pause().stop().destroy();
		assertEquals("Italian", selected(launch().get(), R.id.toList));
	}

	@Test
	public void sharedTextFillsTheInputUntilVoiceInputReplacesIt() throws Exception {
		installRecognizer();
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words");
		ActivityController<? extends Activity> c = Start.launch(send);
		Activity a = c.get();
		assertEquals("shared words", text(a, R.id.EditTextOrig));

		a.findViewById(R.id.BtnVoice).performClick();
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		// The activity is stopped before the result arrives and restarted after it, as when coming
		// back from the recognizer. The spoken text must then replace the shared text that the
		// intent still carries.
		c.pause().stop();
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, matches("spoken"));
		c.restart().resume();
		assertEquals("spoken", text(a, R.id.EditTextOrig));
	}
}
