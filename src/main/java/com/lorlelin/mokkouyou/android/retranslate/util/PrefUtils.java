package com.lorlelin.mokkouyou.android.retranslate.util;

import android.content.SharedPreferences;

/**
 * Preference ユーティリティ。
 *
 */
public class PrefUtils {

	/** プリファレンスに保存する言語設定のキー */
	private static final String PREF_LABEL = "useLanguage";

	/** プリファレンスに保存する テンポラリ From 言語設定のキー */
	private static final String PREF_TMP_FROM = "langTmpFrom";
	/** プリファレンスに保存する テンポラリ To 言語設定のキー */
	private static final String PREF_TMP_TO = "langTmpTo";


	/**
	 * 指定したキーが有効かを保存データから調べる。<br>
	 * 保存データ存在しないものはデフォルトで有効にする。
	 *
	 * @param pref {@link SharedPreferences} インスタンス
	 * @param key 調べる言語を表すキー
	 * @return 有効なら true
	 */
	public static boolean isUse(SharedPreferences pref, String key) {
		// The stored key is the prefix plus the language key, such as "useLanguage" + key; a
		// missing entry counts as enabled.
		boolean use = pref.getBoolean(PREF_LABEL + key, true);
		LogUtil.v(key + " is " + (use ? "use" : "unuse"));
		return use;
	}


	/**
	 * 指定されたキーに対応する言語設定を指定する。
	 *
	 * @param pref {@link SharedPreferences} インスタンス
	 * @param key キー
	 * @param use 有効な場合 true
	 */
	public static void setUse(SharedPreferences pref, String key, boolean use) {
		LogUtil.v(key + " is save " + (use ? "use" : "unuse"));
		// commit writes synchronously and runs on the caller's thread, which here is the UI
		// thread.
		pref.edit().putBoolean(PREF_LABEL + key, use).commit();
	}

	/**
	 * テンポラリに一時保存された言語設定 From を取得する。
	 *
	 * @param pref {@link SharedPreferences} インスタンス
	 * @return 言語設定 From
	 */
	public static final String getTmpFrom(SharedPreferences pref) {
		// A missing entry falls back to "ENGLISH", and getTmpTo does the same.
		return pref.getString(PREF_TMP_FROM, "ENGLISH");
	}

	/**
	 * 言語設定 From を一時保存する。
	 *
	 * @param pref {@link SharedPreferences} インスタンス
	 * @param tmp 言語設定 From
	 */
	public static final void setTmpFrom(SharedPreferences pref, String tmp) {
		pref.edit().putString(PREF_TMP_FROM, tmp).commit();
	}


	/**
	 * テンポラリに一時保存された言語設定 To を取得する。
	 *
	 * @param pref {@link SharedPreferences} インスタンス
	 * @return 言語設定 To
	 */
	public static final String getTmpTo(SharedPreferences pref) {
		return pref.getString(PREF_TMP_TO, "ENGLISH");
	}

	/**
	 * 言語設定 To を一時保存する。
	 *
	 * @param pref {@link SharedPreferences} インスタンス
	 * @param tmp 言語設定 To
	 */
	public static final void setTmpTo(SharedPreferences pref, String tmp) {
		pref.edit().putString(PREF_TMP_TO, tmp).commit();
	}


}
