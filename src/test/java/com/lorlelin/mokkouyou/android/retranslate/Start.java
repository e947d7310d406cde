package com.lorlelin.mokkouyou.android.retranslate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lorlelin.mokkouyou.android.retranslate.util.PrefUtils;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.BugReportServer;
import stubs.TranslationServer;

/**
 * Starts reTranslate in its host: the stand-in servers, then the activity that the launcher
 * intent resolves to, which translates an example into Spanish and back; its screen is saved as
 * target/start.png. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		startServers();
		// Set before launch, so the first screen already has Spanish as its target.
		PrefUtils.setTmpTo(RuntimeEnvironment.getApplication().getSharedPreferences("retranslate", Context.MODE_PRIVATE), "SPANISH");
		ReTranslateActivity activity = (ReTranslateActivity) launch(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
		((EditText) activity.findViewById(R.id.EditTextOrig)).setText("The cat is sleeping in the house.");
		translate(activity);
		View screen = activity.getWindow().getDecorView();
		// Real pixels need GraphicsMode NATIVE on the class; Robolectric's legacy graphics would
		// leave the bitmap blank.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory; FileOutputStream throws if target does
		// not exist.
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The stand-ins for the two servers that the app names, once per JVM. */
	static void startServers() throws Exception {
		// Both calls do nothing after the first, so every test may call this in @Before.
		TranslationServer.start();
		BugReportServer.start();
	}

	/** Presses Translate and waits until the task has finished. */
	static void translate(ReTranslateActivity activity) throws InterruptedException {
		activity.findViewById(R.id.btnTranslate).performClick();
		long deadline = System.currentTimeMillis() + 60000;
		// The dialog field is non-null while a translation runs. Idling each round delivers the
		// task's result to the main thread. After 60 s this returns without failing, and the
		// caller's assertions fail instead.
		while (activity.dialog != null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** External storage is one directory for the whole run, as on a device. */
	private static Path sExternalStorage;

	/** Starts the activity of this app that the package manager resolves the intent to, as Android would. */
	static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
		// Created once per JVM, so a report written in one launch is still found by the next.
		if (sExternalStorage == null) {
			sExternalStorage = Files.createTempDirectory("external-storage");
		}
		// Set again on every launch because Robolectric resets its shadow state between tests.
		ShadowEnvironment.setExternalStorageDirectory(sExternalStorage);
		Context context = RuntimeEnvironment.getApplication();
		// Confines resolution to this app's activities, so no other handler or chooser can be
		// picked.
		intent.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
		// If nothing resolves, info is null and this throws NullPointerException.
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		// Runs the work posted while the activity was being set up.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}
}
