/*
 * Runs real translations against the server that Start.startServers brings up. The translate
 * helpers launch through a given intent, pick both languages and type the input. They then wait
 * through Start.translate until the activity's progress dialog is gone. The tests cover a round
 * trip with retranslation, source detection and handing results back to the calling app. The last
 * test checks the error and warning toasts, after which the fields from the earlier success must
 * be unchanged.
 */
package com.lorlelin.mokkouyou.android.retranslate;

import static com.lorlelin.mokkouyou.android.retranslate.ReTranslateActivityTest.select;
import static com.lorlelin.mokkouyou.android.retranslate.ReTranslateActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.TranslationServer;

/** Translating through the stand-in translation service. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

	@Before
	public void startServers() throws Exception {
		Start.startServers();
	}

	/**
	 * Labels must match spinner items exactly. select ignores a label with no match and keeps the
	 * earlier choice, so a typo would translate with the wrong pair.
	 */
	static ReTranslateActivity translate(Intent intent, String from, String to, String input) throws Exception {
		ReTranslateActivity a = (ReTranslateActivity) Start.launch(intent).get();
		select(a, R.id.fromList, from);
		select(a, R.id.toList, to);
		((EditText) a.findViewById(R.id.EditTextOrig)).setText(input);
		Start.translate(a);
		return a;
	}

	static ReTranslateActivity translate(String from, String to, String input) throws Exception {
		return translate(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), from, to, input);
	}

	@Test
	public void translateFillsResultAndRetranslationAndRefreshesTheAd() throws Exception {
		ReTranslateActivity a = translate("English", "Spanish", "The cat is sleeping in the house.");
		// The expected texts are what the server's translator produces for this pair and input.
		assertEquals("El gato está durmiendo en la casa.", text(a, R.id.EditTextResult));
		assertEquals("The cat is sleeping in the house.", text(a, R.id.EditTextRetranslate));
		assertEquals(View.VISIBLE, a.findViewById(R.id.EditTextRetranslate).getVisibility());
		// A translation also hands a new ad request to the AdView, which keeps the last one it was
		// given.
		assertNotNull(((AdView) a.findViewById(R.id.ad)).getRequest());
	}

	@Test
	public void anUnknownSourceIsDetectedAndIsTheTargetOfTheWayBack() throws Exception {
		// With detection, the retranslation goes back into the detected language, so the Spanish
		// input comes back.
		ReTranslateActivity a = translate("(Detect language)", "English", "El gato está durmiendo en la casa.");
		assertEquals("The cat is sleeping in the house.", text(a, R.id.EditTextResult));
		assertEquals("El gato está durmiendo en la casa.", text(a, R.id.EditTextRetranslate));
	}

	@Test
	public void mushroomHandsTheResultBackUnderReplaceKey() throws Exception {
		// replace_key is empty, so the input comes only from the text the helper types.
		Intent intercept = new Intent("com.adamrocker.android.simeji.ACTION_INTERCEPT").putExtra("replace_key", "");
		ReTranslateActivity a = translate(intercept, "Spanish", "English", "El gato duerme.");
		a.findViewById(R.id.btnReturn).performClick();
		// Return finishes the activity with RESULT_OK and puts the result under replace_key.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("The cat sleeps.", shadowOf(a).getResultIntent().getStringExtra("replace_key"));
	}

	@Test
	public void editTweetWrapsTheTranslationAndHandsItBackAsText() throws Exception {
		Intent edit = new Intent("jp.r246.twicca.ACTION_EDIT_TWEET").putExtra("prefix", "@friend").putExtra("suffix", "#tag");
		ReTranslateActivity a = translate(edit, "English", "Spanish", "The cat is sleeping in the house.");
		// The prefix and suffix wrap both the result and the retranslation, each joined by a
		// space.
		assertEquals("@friend El gato está durmiendo en la casa. #tag", text(a, R.id.EditTextResult));
		assertEquals("@friend The cat is sleeping in the house. #tag", text(a, R.id.EditTextRetranslate));
		a.findViewById(R.id.btnReturn).performClick();
		// The wrapped result goes back under EXTRA_TEXT.
		assertEquals("@friend El gato está durmiendo en la casa. #tag", shadowOf(a).getResultIntent().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void errorsAreToastedAndLeaveTheFieldsAsTheyWere() throws Exception {
		ReTranslateActivity a = translate("English", "Spanish", "The cat sleeps.");
		String result = text(a, R.id.EditTextResult);
		String retranslation = text(a, R.id.EditTextRetranslate);

		select(a, R.id.toList, "Japanese");
		Start.translate(a);
		// The server refuses English to Japanese, and the app shows error_response.
		assertEquals(a.getString(R.string.error_response), ShadowToast.getTextOfLatestToast());

		select(a, R.id.toList, "(Detect language)");
		Start.translate(a);
		// Detect as the target language is refused with warn_select_to.
		assertEquals(a.getString(R.string.warn_select_to), ShadowToast.getTextOfLatestToast());

		select(a, R.id.toList, "Spanish");
		EditText input = (EditText) a.findViewById(R.id.EditTextOrig);
		input.setText("");
		Start.translate(a);
		// Empty input is refused with warn_noinput.
		assertEquals(a.getString(R.string.warn_noinput), ShadowToast.getTextOfLatestToast());

		input.setText("The house.");
		// Stopping the server makes the connection fail. The finally block starts it again so
		// later tests in the same JVM still have it.
		TranslationServer.stop();
		try {
			Start.translate(a);
			assertEquals(a.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
		} finally {
			TranslationServer.start();
		}
		// None of the four failures may touch the fields left by the first successful translation.
		assertEquals(result, text(a, R.id.EditTextResult));
		assertEquals(retranslation, text(a, R.id.EditTextRetranslate));
	}
}
