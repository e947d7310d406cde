package com.lorlelin.mokkouyou.android.retranslate.util;

import android.util.Log;

/**
 * タグ付けログ出力ユーティリティ。
 * デフォルト出力レベルはすべての出力。<br>
 * 現在ログ出力は無効。
 *
 */
public class LogUtil {

	/**
	 * ログ出力を行うか。
	 */
	private final static boolean LOG_OUT = false;


	/** ログのタグ */
	private final static String TAG = "Retranslate";

	/**
	 * ログ出力レベル。<br>
	 * android.util.Log の優先度にあわせる。
	 */
	private static int LOG_LEVEL = Log.VERBOSE;

	/**
	 * 変数 LOG_OUT を返す。<br>
	 *
	 * @return LOG_OUT
	 */
	public static boolean isLogOut() {
		// Always false, and every output method below has an empty body, so nothing is logged
		// whatever the level.
		return LOG_OUT;
	}

	/**
	 * ログ出力レベルの判断。
	 * @return DEBUG ログのとき true
	 */
	public static boolean isDebug() {
		// Lower android.util.Log priorities mean more output, so VERBOSE makes every isX method
		// return true.
		return 	LOG_LEVEL <= Log.DEBUG;
	}

	/**
	 * ログ出力レベルの判断。
	 * @return WARN ログのとき true
	 */
	public static boolean isWarn() {
		return 	LOG_LEVEL <= Log.WARN;
	}

	/**
	 * ログ出力レベルの判断。
	 * @return INFO ログのとき true
	 */
	public static boolean isInfo() {
		return 	LOG_LEVEL <= Log.INFO;
	}


	/**
	 * ログ出力レベルの判断。
	 * @return VERBOSE ログのとき true
	 */
	public static boolean isVerbose() {
		return 	LOG_LEVEL <= Log.VERBOSE;
	}


	/**
	 * ログ出力レベルの判断。
	 * @return ERROR ログのとき true
	 */
	public static boolean isError() {
		return 	LOG_LEVEL <= Log.ERROR;
	}


	/**
	 * DEBUG レベルでログを出力する。
	 *
	 * @param message 出力するログ
	 */
	public static void d(String message) {
	}

	/**
	 * WARN レベルでログを出力する。
	 *
	 * @param message 出力するログ
	 * @param e 出力時の例外情報
	 */
	public static void w(String message, Throwable e) {
	}

	/**
	 * WARN レベルでログを出力する。
	 *
	 * @param message 出力するログ
	 */
	public static void w(String message) {
		// Passing null for the throwable means no exception information.
		w(message, null);
	}


	/**
	 * INFO レベルでログを出力する。
	 * @param message 出力ログ
	 */
	public static void i(String message) {
	}

	/**
	 * VERBOSE レベルでログを出力する。
	 * @param message 出力ログ
	 */
	public static void v(String message) {
	}

	/**
	 * ERROR レベルでログを出力する。<br>
	 *
	 * @param message 出力するログ
	 */
	public static void e(String message) {
		e(message, null);
	}

	/**
	 * ERROR レベルでログを出力する。
	 *
	 * @param message 出力するログ
	 * @param e 出力時の例外情報
	 */
	public static void e(String message, Throwable e) {
	}

}
