/*
 * Checks the crash-report cycle. A thread dies with an uncaught exception after the main screen
 * has started, and a report file appears in external storage. The next launch shows a dialog: its
 * positive button posts the report and its negative button discards it. The default handler set
 * before the launch records into handedOn, which shows the crash is still passed on. Posting
 * happens off the main thread, so post polls the report server's shared list until it grows.
 */
package com.lorlelin.mokkouyou.android.retranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.BugReportServer;

/** A crash is saved by the handler that ReTranslateActivity installs, then offered at the next start. */
@RunWith(RobolectricTestRunner.class)
public class BugReportTest {

	/**
	 * Exceptions received by the default handler set in crash. It is filled on the crashing thread
	 * and read only after join.
	 */
	private final List<Throwable> handedOn = new ArrayList<Throwable>();

	@Before
	public void startServers() throws Exception {
		// Start.startServers starts each server only once per JVM, so calling it before every test
		// starts nothing twice.
		Start.startServers();
	}

	/** Crashes a thread after the first start, with Android's own handler in place before it. */
	File crash(String message) throws Exception {
		// Set before the launch, so it is already the default when the activity installs its own
		// handler. The first test expects the crash to reach it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		ReTranslateActivityTest.launch();
		Thread thread = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		thread.start();
		// An uncaught-exception handler runs on the dying thread before that thread ends, so join
		// waits for the report file to be written.
		thread.join();
		// The directory is the temporary one that Start.launch sets as external storage for the
		// whole run.
		return new File(Environment.getExternalStorageDirectory(), "retranslate_bugreport.txt");
	}

	/** The bug-report dialog of the next start. */
	static AlertDialog nextStart() throws Exception {
		ReTranslateActivityTest.launch();
		// Only the most recently created AlertDialog is returned, so dialogs shown earlier in the
		// same test are passed over.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Depth-first search for the first EditText under a view. Returns null when the tree holds
	 * none.
	 */
	static EditText messageField(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = messageField(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static Map<String, String> post(AlertDialog dialog, String message) throws Exception {
		// The report list is static and keeps reports from earlier tests, so the count taken here
		// lets the wait below spot the new report.
		int before = BugReportServer.reports().size();
		messageField(dialog.getWindow().getDecorView()).setText(message);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Polls for up to 20 seconds. If nothing arrives, get(before) throws
		// IndexOutOfBoundsException and the test fails.
		long deadline = System.currentTimeMillis() + 20000;
		while (BugReportServer.reports().size() == before && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		return BugReportServer.reports().get(before);
	}

	@Test
	public void aCrashIsSavedOfferedAtTheNextStartAndPosted() throws Exception {
		File report = crash("boom");
		assertTrue(report.exists());
		assertEquals("boom", handedOn.get(0).getMessage());
		assertTrue(new String(Files.readAllBytes(report.toPath())).contains("IllegalStateException: boom"));

		AlertDialog dialog = nextStart();
		assertTrue(dialog.isShowing());
		Map<String, String> posted = post(dialog, "it crashed");
		// Exactly these eight field names must arrive. Set equality ignores the order in which the
		// server decoded them.
		assertEquals(Set.of("dev", "mod", "sdk", "ver", "bug", "app", "loc", "message"), posted.keySet());
		assertTrue(posted.get("bug").contains("IllegalStateException: boom"));
		assertEquals("reTranslate", posted.get("app"));
		assertEquals("1.0", posted.get("ver"));
		assertEquals("it crashed", posted.get("message"));
		// Posting also removes the saved report file.
		assertFalse(report.exists());
	}

	@Test
	public void cancelDeletesTheReportAndPostsNothing() throws Exception {
		File report = crash("cancelled");
		int before = BugReportServer.reports().size();
		// Cancel must delete the file without anything reaching the server.
		nextStart().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(report.exists());
		assertEquals(before, BugReportServer.reports().size());
	}

	@Test
	public void aLongMessageIsCutTo490Characters() throws Exception {
		crash("long");
		String message = "m".repeat(600);
		// 600 characters are typed and only the first 490 arrive.
		assertEquals(message.substring(0, 490), post(nextStart(), message).get("message"));
	}
}
