/*
 * Launches the app through the intents that other apps send: the intercept intent with text under
 * replace_key, and the two tweet actions with text, user input, prefix and suffix. Each test
 * checks the screen that the intent sets up. Launches go through Start.launch, which resolves the
 * intent as Android would, so a changed intent filter fails here.
 */
package com.lorlelin.mokkouyou.android.retranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.lorlelin.mokkouyou.android.retranslate.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** The screens that the Simeji keyboard and the twicca client open. */
@RunWith(RobolectricTestRunner.class)
public class ExternalModesTest {

	/**
	 * The REPLACE category and the replace_key extra together make up the intercept request.
	 */
	static Activity mash(String text) throws Exception {
		return Start.launch(new Intent("com.adamrocker.android.simeji.ACTION_INTERCEPT")
				.addCategory("com.adamrocker.android.simeji.REPLACE").putExtra("replace_key", text)).get();
	}

	@Test
	public void mushroomListsEveryLanguageJapaneseToEnglishWithoutMenu() throws Exception {
		// Afrikaans is switched off first. The spinner still holds all 55 entries, so this mode
		// ignores the language settings.
		PrefUtils.setUse(RuntimeEnvironment.getApplication()
				.getSharedPreferences("retranslate", Activity.MODE_PRIVATE), "AFRIKAANS", false);
		Activity a = mash("こんにちは");
		assertEquals(55, ((Spinner) a.findViewById(R.id.fromList)).getCount());
		assertEquals("Japanese", ReTranslateActivityTest.selected(a, R.id.fromList));
		assertEquals("English", ReTranslateActivityTest.selected(a, R.id.toList));
		assertEquals("こんにちは", ReTranslateActivityTest.text(a, R.id.EditTextOrig));
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// This mode adds no options menu items.
		assertEquals(0, menu.size());
	}

	@Test
	public void anEmptyFieldOnAReturnButtonKeepsTheScreenOpen() throws Exception {
		Activity a = mash("text");
		// Neither the result nor the retranslation has been filled, so both clicks must leave the
		// activity running.
		a.findViewById(R.id.btnReturn).performClick();
		a.findViewById(R.id.btnReturnRetrans).performClick();
		assertFalse(a.isFinishing());
	}

	@Test
	public void showTweetDetectsIntoJapanese() throws Exception {
		Activity a = Start.launch(new Intent("jp.r246.twicca.ACTION_SHOW_TWEET").putExtra(Intent.EXTRA_TEXT, "a tweet")).get();
		// The show-tweet action resolves to ReTranslateTwiccaActivity, not to the main activity.
		assertEquals(ReTranslateTwiccaActivity.class, a.getClass());
		assertEquals("(Detect language)", ReTranslateActivityTest.selected(a, R.id.fromList));
		assertEquals("Japanese", ReTranslateActivityTest.selected(a, R.id.toList));
		assertEquals("a tweet", ReTranslateActivityTest.text(a, R.id.EditTextOrig));
	}

	@Test
	public void editTweetStartsTheResultAsPrefixAndSuffix() throws Exception {
		Activity a = Start.launch(new Intent("jp.r246.twicca.ACTION_EDIT_TWEET").putExtra("user_input", "my words")
				.putExtra("prefix", "@friend").putExtra("suffix", "#tag")).get();
		assertEquals("my words", ReTranslateActivityTest.text(a, R.id.EditTextOrig));
		// The prefix and suffix, joined by a space, fill the result field before any translation
		// has run.
		assertEquals("@friend #tag", ReTranslateActivityTest.text(a, R.id.EditTextResult));
	}
}
