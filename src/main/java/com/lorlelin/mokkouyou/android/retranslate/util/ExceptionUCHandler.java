/*
 * Writes the stack trace of an uncaught exception to a file on external storage and offers to send
 * it on a later run. The constructor stores the context, package info and locale in static fields
 * and remembers the default handler in place at that moment. uncaughtException saves the trace and
 * then passes the exception on to that earlier handler. showBugReportDialogIfExist uses sContext,
 * so a handler must have been constructed first. When the file exists it shows a dialog: cancel
 * deletes the file, and post starts a Post thread that reads the file, deletes it, and sends its
 * contents with device details as a form POST.
 */
package com.lorlelin.mokkouyou.android.retranslate.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlelin.mokkouyou.android.retranslate.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

/**
 * 未捕捉例外をファイルに保存し、次回起動時にバグレポートとして送信するハンドラ。
 *
 */
public class ExceptionUCHandler implements Thread.UncaughtExceptionHandler {

	private static final String APP_NAME = "reTranslate";

	private static final String HTTP_URL = "http://bugreport.example/report/accept";
	private static final String BUG_REPO_FILENAME = "retranslate_bugreport.txt";

	/**
	 * Stays null when there is no external storage directory; in that case nothing is saved and
	 * the dialog never appears.
	 */
	private static File BUG_REPORT_FILE = null;
	static {
		File d = Environment.getExternalStorageDirectory();
		if(d != null && d.exists()) {
			BUG_REPORT_FILE = new File(d, BUG_REPO_FILENAME);
		}
	}

	private static Context sContext;
	private static String sLocale;
	private static PackageInfo sPackInfo;

	private Thread.UncaughtExceptionHandler mDefaultUEH;

	public ExceptionUCHandler(Context context) {
		sContext = context;
		try {
			// Any failure here is swallowed, which leaves sPackInfo and/or sLocale null.
			sPackInfo = context.getPackageManager().getPackageInfo(context.getPackageName() , 0);
			sLocale = context.getResources().getConfiguration().locale.toString();
		} catch(Exception e) {
		}
		// Read at construction, so it is whichever handler was the default at that time.
		mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		try {
			saveState(e);
		} catch (FileNotFoundException e1) {
		}
		// Passing the exception on keeps the platform's usual crash handling after the trace is
		// saved.
		mDefaultUEH.uncaughtException(t, e);
	}

	private void saveState(Throwable th) throws FileNotFoundException {
		if(BUG_REPORT_FILE != null) {
			// FileOutputStream truncates the file, so only the most recent crash's trace is kept.
			PrintWriter pw = new PrintWriter(new FileOutputStream(BUG_REPORT_FILE));
			th.printStackTrace(pw);
			pw.flush();
			pw.close();
		}
	}

	public static final void showBugReportDialogIfExist() {
		if(BUG_REPORT_FILE != null && BUG_REPORT_FILE.exists()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
			builder.setTitle(sContext.getText(R.string.bugreport_title));

			final EditText info = new EditText(sContext);

			ScrollView sv = new ScrollView(sContext);
			sv.setVerticalScrollBarEnabled(true);
			LinearLayout ll = new LinearLayout(sContext);
			ll.setVerticalScrollBarEnabled(true);
			ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			ll.setOrientation(LinearLayout.VERTICAL);
			TextView tv = new TextView(sContext);
			tv.setText(sContext.getText(R.string.bugreport_message));
			ll.addView(tv);
			ll.addView(info);

			sv.addView(ll);
			sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			builder.setView(sv);
			builder.setNegativeButton(sContext.getText(R.string.bugreport_cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel throws the saved report away, so the dialog does not appear again on
					// the next run.
					delete();
					finish(dialog);
				}
			});

			builder.setPositiveButton(sContext.getText(R.string.bugreport_post), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// バックグラウンドで送信する
					postBugReportInBackground(info.getText().toString());
					finish(dialog);
				}
			});
			builder.show();

		}
	}

	private static void postBugReportInBackground(String message) {
		// The network work runs on its own thread, so the dialog's UI thread is not blocked.
		Post p = new Post(message);
		p.start();
	}

	private static void postBugReport(String bug, String message) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		// Device
		nvps.add(new BasicNameValuePair("dev", Build.DEVICE));
		nvps.add(new BasicNameValuePair("mod", Build.MODEL));
		nvps.add(new BasicNameValuePair("sdk", Build.VERSION.SDK));
		// Version
		nvps.add(new BasicNameValuePair("ver", sPackInfo.versionName));
		// BugReport
		nvps.add(new BasicNameValuePair("bug", bug));
		// App
		nvps.add(new BasicNameValuePair("app", APP_NAME));
		// Locale
		nvps.add(new BasicNameValuePair("loc", sLocale));
		// Message
		if(message != null && message.length() >= 500) {
			// Messages of 500 characters or more are cut to their first 490; a 600-character
			// message becomes 490, and one of 499 is sent unchanged.
			message = message.substring(0, 500 - 10);
		}
		nvps.add(new BasicNameValuePair("message", message));
		try {
			HttpPost httpPost = new HttpPost(HTTP_URL);
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Both the read timeout and the connect timeout are 10000 ms.
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
			httpClient.execute(httpPost);
			// The response is never read; abort releases the connection held by the request.
			httpPost.abort();
		}
		catch (IOException ex) {
			// 送信失敗は無視する
		}
	}
	private static String getFileBody(File bugReportFile) {
		final StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		FileReader fr = null;
		try {
			fr = new FileReader(bugReportFile);
			br = new BufferedReader(fr);
			String line;
			while((line = br.readLine()) != null) {
				// Lines are joined again with CRLF; a read error ends the loop and returns
				// whatever was read up to that point.
				sb.append(line).append("\r\n");
			}
		} catch(Exception ex) {
		} finally {
			if(br != null) {
				try {
					br.close();
				} catch(IOException e) {
				}
			}
			if(fr != null) {
				try {
					fr.close();
				} catch(IOException e) {
				}
			}
		}
		return sb.toString();
	}

	private static void delete() {
		File bugReportFile = BUG_REPORT_FILE;
		// If the immediate delete fails, deleteOnExit schedules the file for removal when the VM
		// exits.
		if(bugReportFile.exists()) {
			boolean deleted = bugReportFile.delete();
			if(!deleted) {
				bugReportFile.deleteOnExit();
			}
		}
	}
	private static void finish(DialogInterface dialog) {
		dialog.dismiss();
	}

	static class Post extends Thread {
		String message;
		Post(String message) {
			this.message = message;
		}

		@Override
		public void run() {
			// The report is read first and deleted before posting, so a post that fails is not
			// retried on the next run.
			String bug = getFileBody(BUG_REPORT_FILE);
			delete();
			postBugReport(bug, message);
		}
	}


}
