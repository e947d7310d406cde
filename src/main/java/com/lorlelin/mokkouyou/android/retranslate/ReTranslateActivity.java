/*
 * Translates text that the user types, speaks or passes in, then translates the result back into
 * the source language, showing the original, the translation and the back-translation. The
 * launching intent's action picks one of four modes, and the mode decides the layout, which
 * languages are offered, the default language pair and whether buttons hand text back to the
 * caller. onResume builds both language spinners from the parallel KEY_LIST and CODE_LIST tables
 * and wires the buttons. The translate button starts a TranslateAsyncTask, which reads the
 * selected codes from shared fields, makes two requests in the background and fills the fields in
 * onPostExecute. onPause cancels a running task and, in normal and edit modes, saves the chosen
 * language keys so the next onResume restores them.
 */
package com.lorlelin.mokkouyou.android.retranslate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.retranslate.util.ExceptionUCHandler;
import com.lorlelin.mokkouyou.android.retranslate.util.LogUtil;
import com.lorlelin.mokkouyou.android.retranslate.util.PrefUtils;
import com.lorlelin.mokkouyou.android.retranslate.util.ToastMaster;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReTranslateActivity extends Activity {

	/**
	 * Extra name used both to read the text from the intercept intent and to return the chosen
	 * text in setResult(String).
	 */
	private static final String REPLACE_KEY = "replace_key";

	/**
	 * Extra names read from the edit-tweet intent: the user's text, plus a prefix and suffix that
	 * are kept apart from it and later wrapped around translations.
	 */
	private static final String ET_KEY_PREFIX = "prefix";
	private static final String ET_KEY_SUFFIX = "suffix";
	private static final String ET_KEY_USERINPUT = "user_input";

	/**
	 * onCreate compares the launching action against these three; any other action falls through
	 * to normal mode.
	 */
	private static final String ACTION_INTERCEPT = "com.adamrocker.android.simeji.ACTION_INTERCEPT";
	private static final String ACTION_SHOW_TWEET = "jp.r246.twicca.ACTION_SHOW_TWEET";
	private static final String ACTION_EDIT_TWEET = "jp.r246.twicca.ACTION_EDIT_TWEET";

	/**
	 * The settings and about items go in group NONE and the share items in group FIRST;
	 * onOptionsItemSelected throws for any id not listed here.
	 */
	private static final int MENU_ID_SETTING = 0;
	private static final int MENU_ID_ABOUT = 1;

	private static final int MENU_SHARE_ORIGINAL = 10;
	private static final int MENU_SHARE_RESULT = 11;
	private static final int MENU_SHARE_RETRANSLATE = 12;

	private static final byte MODE_NORMAL = 0;
	private static final byte MODE_MASH = 1;
	private static final byte MODE_SHOW_TWEET = 2;
	private static final byte MODE_EDIT_TWEET = 3;

	/**
	 * Set once in onCreate and then read by onResume, onPause, the options menu and onPostExecute.
	 */
	byte mMode = MODE_NORMAL;

	/**
	 * Text passed in by the launching intent. onResume puts it into the input field and then nulls
	 * it.
	 */
	String mReplaceString;
	String mEtPrefix;
	String mEtSuffix;

	/**
	 * Created by each TranslateAsyncTask constructor. onPause, onCancelled and onPostExecute each
	 * dismiss it and set it to null, so every later check must allow for null.
	 */
	ProgressDialog dialog;
	/**
	 * The code fields are sent in the request's language pair, while the key fields hold KEY_LIST
	 * names that are saved to preferences. The spinner listeners update both together, and
	 * doInBackground reads the code fields from the worker thread.
	 */
	String mTmpCodeFrom ="en";
	String mTmpCodeTo = "en";
	String mTmpKeyFrom = "ENGLISH";
	String mTmpKeyTo = "ENGLISH";

	/**
	 * The most recent task started by the translate button; it is set back to null when the task
	 * is cancelled or finishes with a result.
	 */
	TranslateAsyncTask task;

	/**
	 * The two lists are parallel: entry i of KEY_LIST has its request code at entry i of CODE_LIST
	 * and its label at index i of the langages string array read in onResume.
	 */
	public static final ArrayList<String> KEY_LIST;
	public static final ArrayList<String> CODE_LIST;
	static {
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> codeList = new ArrayList<String>();

		list.add("AFRIKAANS");
		codeList.add("af");
		list.add("ALBANIAN");
		codeList.add("sq");
		list.add("ARABIC");
		codeList.add("ar");
		list.add("BELARUSIAN");
		codeList.add("be");
		list.add("BULGARIAN");
		codeList.add("bg");
		list.add("CATALAN");
		codeList.add("ca");
		list.add("CHINESE");
		codeList.add("zh");
		list.add("CHINESE_SIMPLIFIED");
		codeList.add("zh-CN");
		list.add("CHINESE_TRADITIONAL");
		codeList.add("zh-TW");
		list.add("CROATIAN");
		codeList.add("hr");
		list.add("CZECH");
		codeList.add("cs");
		list.add("DANISH");
		codeList.add("da");
		list.add("DUTCH");
		codeList.add("nl");
		list.add("ENGLISH");
		codeList.add("en");
		list.add("ESTONIAN");
		codeList.add("et");
		list.add("FILIPINO");
		codeList.add("tl");
		list.add("FINNISH");
		codeList.add("fi");
		list.add("FRENCH");
		codeList.add("fr");
		list.add("GALICIAN");
		codeList.add("gl");
		list.add("GERMAN");
		codeList.add("de");
		list.add("GREEK");
		codeList.add("el");
		list.add("HEBREW");
		codeList.add("iw");
		list.add("HINDI");
		codeList.add("hi");
		list.add("HUNGARIAN");
		codeList.add("hu");
		list.add("ICELANDIC");
		codeList.add("is");
		list.add("INDONESIAN");
		codeList.add("id");
		list.add("IRISH");
		codeList.add("ga");
		list.add("ITALIAN");
		codeList.add("it");
		list.add("JAPANESE");
		codeList.add("ja");
		list.add("KOREAN");
		codeList.add("ko");
		list.add("LATVIAN");
		codeList.add("lv");
		list.add("LITHUANIAN");
		codeList.add("lt");
		list.add("MACEDONIAN");
		codeList.add("mk");
		list.add("MALAY");
		codeList.add("ms");
		list.add("MALTESE");
		codeList.add("mt");
		list.add("NORWEGIAN");
		codeList.add("no");
		list.add("PERSIAN");
		codeList.add("fa");
		list.add("POLISH");
		codeList.add("pl");
		list.add("PORTUGUESE");
		codeList.add("pt-PT");
		list.add("ROMANIAN");
		codeList.add("ro");
		list.add("RUSSIAN");
		codeList.add("ru");
		list.add("SERBIAN");
		codeList.add("sr");
		list.add("SLOVAK");
		codeList.add("sk");
		list.add("SLOVENIAN");
		codeList.add("sl");
		list.add("SPANISH");
		codeList.add("es");
		list.add("SWAHILI");
		codeList.add("sw");
		list.add("SWEDISH");
		codeList.add("sv");
		list.add("TAGALOG");
		codeList.add("tl");
		list.add("THAI");
		codeList.add("th");
		list.add("TURKISH");
		codeList.add("tr");
		list.add("UKRAINIAN");
		codeList.add("uk");
		list.add("VIETNAMESE");
		codeList.add("vi");
		list.add("WELSH");
		codeList.add("cy");
		list.add("YIDDISH");
		codeList.add("yi");
		// UNKNOWN maps to an empty code. As the source, it makes doInBackground take the detected
		// language from the first response. As the target, the task refuses to run and shows
		// warn_select_to.
		list.add("UNKNOWN");
		codeList.add("");
		KEY_LIST = list;
		CODE_LIST = codeList;
	}

	/**
	 * One spinner entry: key is the saved name, code is sent in the request, and label is shown
	 * and used for sorting.
	 */
	public static class Item {
		String key;
		String code;
		String label;

		public Item(String key, String code, String label) {
			super();
			this.key = key;
			this.code = code;
			this.label = label;
		}
	}

	/**
	 * Rebuilt on every onResume. After sorting, the index in this list equals the spinner
	 * position, so the listeners look items up by position.
	 */
	public ArrayList<Item> mItemList;

	@Override
	protected void onStart() {
		super.onStart();
		ExceptionUCHandler.showBugReportDialogIfExist();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.d("onCreate start");
		super.onCreate(savedInstanceState);
		// Installed before any layout work, so uncaught exceptions on any thread go to
		// ExceptionUCHandler; onStart then calls its bug report dialog check.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionUCHandler(this));

		// タイトルバーを無くす
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The title bar request above has to come before setContentView, and every branch below
		// calls setContentView.
		Intent it = getIntent();
		String action = it.getAction();

		// Each mode loads its own layout, but onResume finds the same view ids in all of them. Ids
		// used there without a null check, such as fromList, EditTextOrig, btnTranslate and
		// focusText, must exist in every layout.
		if (ACTION_INTERCEPT.equals(action)) {
			mReplaceString = it.getStringExtra(REPLACE_KEY);
			mMode = MODE_MASH;
			setContentView(R.layout.mash);
		} else if (ACTION_SHOW_TWEET.equals(action)) {
			mReplaceString = it.getStringExtra(Intent.EXTRA_TEXT);
			mMode = MODE_SHOW_TWEET;
			setContentView(R.layout.show_tweet);
		} else if (ACTION_EDIT_TWEET.equals(action)) {
			mReplaceString = it.getStringExtra(ET_KEY_USERINPUT);
			mEtPrefix = it.getStringExtra(ET_KEY_PREFIX);
			mEtSuffix = it.getStringExtra(ET_KEY_SUFFIX);
			mMode = MODE_EDIT_TWEET;
			setContentView(R.layout.edit_tweet);
		} else {
			// In normal mode, passed text is taken only from a SEND or EDIT intent that carries
			// EXTRA_TEXT; otherwise the input starts empty.
			if (android.content.Intent.ACTION_SEND.equals(action) || android.content.Intent.ACTION_EDIT.equals(action)) {
				// 文字列が指定されて起動された場合
				Bundle extras = it.getExtras();
				if (extras != null) {
					CharSequence ext = extras.getCharSequence(Intent.EXTRA_TEXT);
					if (ext != null) {
						mReplaceString = ext.toString();
					}
				}
			}
			mMode = MODE_NORMAL;
			setContentView(R.layout.main);
		}

		LogUtil.d("onCreate end");
	}

	@Override
	protected void onPause() {
		LogUtil.d("onPause call");

		// 処理する前にタスクをKill
		if (dialog != null && dialog.isShowing()) {
			// Nulling the field makes the later checks in onCancelled and onPostExecute skip a
			// dialog that is already dismissed.
			dialog.dismiss();
			dialog = null;
		}
		// cancel(true) may interrupt the worker. AsyncTask then calls onCancelled instead of
		// onPostExecute, so a request that finishes after the pause does not write into the
		// fields.
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}

		// Mash and show-tweet modes use fixed language pairs set in onResume, so only normal and
		// edit modes save the selection; this keeps the fixed pairs from overwriting the user's
		// saved choice.
		if (mMode == MODE_NORMAL || mMode == MODE_EDIT_TWEET) {
			SharedPreferences pref = getSharedPreferences("retranslate", MODE_PRIVATE);
			PrefUtils.setTmpFrom(pref, mTmpKeyFrom);
			PrefUtils.setTmpTo(pref, mTmpKeyTo);
		}
		super.onPause();
	}

	/**
	 * Linear search that ignores case. It returns -1 when the key is not in the filtered list; for
	 * example, if JAPANESE is turned off in settings, a lookup for "JAPANESE" gives -1 and
	 * onResume falls back to English.
	 */
	private int getIndexFromKey(String key) {
		for (int i = 0; i < mItemList.size(); i++) {
			Item item = mItemList.get(i);
			if (item.key.equalsIgnoreCase(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Read from preferences on each onResume, default 14, and applied in dip to all three text
	 * fields.
	 */
	private int mFontSize;

	void setTextSize(EditText target) {
		target.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
	}

	@Override
	protected void onResume() {
		LogUtil.d("onResume start");
		// not use soft key
		final InputMethodManager inputMethodManager 
			= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		Resources res = getResources();
		// languages[i] is taken as the label for KEY_LIST entry i, so this array must list labels
		// in the same order and have at least as many entries.
		String[] languages = res.getStringArray(R.array.langages);

		SharedPreferences pref = getSharedPreferences("retranslate", MODE_PRIVATE);
		mFontSize = pref.getInt(SettingActivity.KEY_PREF_FONT_SIZE, 14);

		// Spinner入れ物作成
		int size = KEY_LIST.size();
		mItemList = new ArrayList<Item>();

		for (int i = 0; i < size; i++) {
			String key = KEY_LIST.get(i);
			// Mash mode offers every language; the other modes offer only languages that
			// PrefUtils.isUse enables.
			if (mMode == MODE_MASH || PrefUtils.isUse(pref, key)) {
				String code = CODE_LIST.get(i);
				String label = languages[i];
				Item item = new Item(key, code, label);
				mItemList.add(item);
			}
		}

		// 選択時にソート
		Collections.sort(mItemList, new Comparator<Item>() {
			@Override
			public int compare(Item object1, Item object2) {
				// Sorts by the shown label using case-sensitive String.compareTo, so spinner order
				// follows the labels, not KEY_LIST order.
				return object1.label.compareTo(object2.label);
			}
		});
		// 選択時にSpinner作成
		List<String> spinners = new ArrayList<String>();
		// Built after sorting, so spinner position p shows mItemList.get(p).label.
		for (Item item : mItemList) {
			spinners.add(item.label);
		}
		// 弄らない
		final Spinner from = (Spinner) findViewById(R.id.fromList);
		final Spinner to = (Spinner) findViewById(R.id.toList);

		// 必要な箇所を組み立て
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, spinners);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Both spinners share one adapter and therefore the same positions, which the swap button
		// relies on.
		from.setAdapter(arrayAdapter);
		to.setAdapter(arrayAdapter);

		// Fixed pairs: mash mode translates Japanese to English, and show-tweet mode translates
		// from UNKNOWN (detection) to Japanese. The other modes restore the saved keys.
		if (mMode == MODE_MASH) {
			mTmpKeyFrom = "JAPANESE";
			mTmpKeyTo = "ENGLISH";
		} else if (mMode == MODE_SHOW_TWEET) {
			mTmpKeyFrom = "UNKNOWN";
			mTmpKeyTo = "JAPANESE";
		} else {
			mTmpKeyFrom = PrefUtils.getTmpFrom(pref);
			mTmpKeyTo = PrefUtils.getTmpTo(pref);
		}

		int fromIndex = getIndexFromKey(mTmpKeyFrom);
		int toIndex = getIndexFromKey(mTmpKeyTo);

		// If a key is missing from the filtered list, the code and key fall back to English, but
		// the spinner selection is not changed here.
		if (fromIndex < 0) {
			mTmpCodeFrom = "en";
			mTmpKeyFrom = "ENGLISH";
		} else {
			mTmpCodeFrom = mItemList.get(fromIndex).code;
			from.setSelection(fromIndex, true);
		}
		if (toIndex < 0) {
			mTmpCodeTo = "en";
			mTmpKeyTo = "ENGLISH";
		} else {
			mTmpCodeTo = mItemList.get(toIndex).code;
			to.setSelection(toIndex, true);
		}

		// Keeps the code and key fields in step with the selection by looking up the item at the
		// selected position.
		from.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Item item = mItemList.get(position);
				mTmpCodeFrom = item.code;
				mTmpKeyFrom = item.key;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// nothing to do
			}
		});
		to.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Item item = mItemList.get(position);
				mTmpCodeTo = item.code;
				mTmpKeyTo = item.key;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// nothing to do
			}
		});

		// 逆転ボタン
		Button changeBtn = (Button) findViewById(R.id.btnChange);
		if (changeBtn != null) {
			changeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both positions are read before either is set, so the second setSelection
					// uses the old value; for example, from at 3 and to at 7 become from 7 and to
					// 3. The listeners then update the code and key fields.
					int fromP = from.getSelectedItemPosition();
					int toP = to.getSelectedItemPosition();
					to.setSelection(fromP, true);
					from.setSelection(toP, true);
				}
			});
		}

		final EditText orig = (EditText) findViewById(R.id.EditTextOrig);
		setTextSize(orig);
		if (mReplaceString != null) {
			orig.setText(mReplaceString);
		}

		final EditText result = (EditText) findViewById(R.id.EditTextResult);
		setTextSize(result);

		final EditText retrans = (EditText) findViewById(R.id.EditTextRetranslate);
		setTextSize(retrans);

		// When a field loses focus, the soft keyboard is hidden; gaining focus does nothing, so
		// the keyboard only appears when the user asks for it.
		orig.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					// soft key 表示は手動
				} else {
					inputMethodManager.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
				}
			}
		});

		result.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
				} else {
					inputMethodManager.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
				}
			}
		});

		retrans.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
				} else {
					inputMethodManager.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
				}
			}
		});

		// The back-translation field stays hidden until translate is pressed, and the clear button
		// hides it again.
		retrans.setVisibility(View.GONE);

		// クリアボタン押下
		Button clearBtn = (Button) findViewById(R.id.btnClear);
		if (clearBtn != null) {
			clearBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputMethodManager.hideSoftInputFromWindow(orig.getWindowToken(), 0);

					orig.setText("");
					result.setText("");
					retrans.setText("");
					retrans.setVisibility(View.GONE);
				}
			});
		}

		// 翻訳ボタン押下
		final Button transBtn = (Button) findViewById(R.id.btnTranslate);
		// Each click creates a new task, replacing both the task and dialog fields, and passes the
		// current input text as its only parameter.
		transBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				inputMethodManager.hideSoftInputFromWindow(orig.getWindowToken(), 0);
				retrans.setVisibility(View.VISIBLE);
				task = new TranslateAsyncTask();
				task.execute(new String[] { orig.getText().toString() });
			}
		});

		// FET では、callback を実行
		if (mMode == MODE_MASH) {

			if (mReplaceString != null) {
				orig.setText(mReplaceString);
			}
			orig.clearFocus();

			Button returnBtn = (Button) findViewById(R.id.btnReturn);
			// Returns the translation under REPLACE_KEY and finishes. When the field is empty,
			// nothing happens and the activity stays open.
			returnBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String resultTxt = result.getText().toString();
					if (resultTxt != null && resultTxt.length() > 0) {
						setResult(resultTxt);
						finish();
					}
				}
			});
			returnBtn = (Button) findViewById(R.id.btnReturnRetrans);
			returnBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String resultTxt = retrans.getText().toString();
					if (resultTxt != null && resultTxt.length() > 0) {
						setResult(resultTxt);
						finish();
					}
				}
			});
			transBtn.requestFocus(); // 不要かもしれないけど
		} else if (mMode == MODE_SHOW_TWEET) {

			if (mReplaceString != null) {
				orig.setText(mReplaceString);
			}
			orig.clearFocus();
			transBtn.requestFocus();

		} else if (mMode == MODE_EDIT_TWEET) {

			if (mReplaceString != null) {
				orig.setText(mReplaceString);
			}
			orig.clearFocus();

			// Pre-fills the result with the prefix and suffix joined by one space: prefix "@a" and
			// suffix "#t" give "@a #t", and an empty prefix with suffix "#t" gives "#t" because
			// the space is added only when text is already there.
			String resultTxt = (mEtPrefix != null) ? mEtPrefix : "";
			// Suffix
			if (mEtSuffix != null) {
				if (resultTxt.length() > 0) {
					resultTxt += " ";
				}
				resultTxt += mEtSuffix;
			}
			// 半自動でセット
			result.setText(resultTxt);

			Button returnBtn = (Button) findViewById(R.id.btnReturn);
			returnBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String resultTxt = result.getText().toString();
					if (resultTxt != null && resultTxt.length() > 0) {
						// Edit mode returns the text under EXTRA_TEXT instead of REPLACE_KEY.
						setEtResult(resultTxt);
						finish();
					}
				}
			});
			returnBtn = (Button) findViewById(R.id.btnReturnRetrans);
			returnBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String resultTxt = retrans.getText().toString();
					if (resultTxt != null && resultTxt.length() > 0) {
						setEtResult(resultTxt);
						finish();
					}
				}
			});
			transBtn.requestFocus(); // 不要かもしれないけど
		}
		// The passed text fills the input on the first resume only, so a later resume (after voice
		// input or the settings) keeps what the input holds by then.
		mReplaceString = null;

		// The button is disabled when no activity handles the speech recognition intent. The catch
		// below still covers a start that fails.
		Button voiceBtn = (Button) findViewById(R.id.BtnVoice);
		if (voiceBtn != null) {
			PackageManager pm = getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			// Disable button if no recognition service is present
			if (activities.size() == 0) {
				voiceBtn.setEnabled(false);
			} else {
				voiceBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// インテント作成
						Intent intent = new Intent(
								RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
						// 言語モデルの指定
						intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
								RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
						// ヒントテキストの設定
						intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
								ReTranslateActivity.this.getString(R.string.title_voice_input));
						// インテント発行
						try {
							// The recognizer's answer comes back through onActivityResult under
							// request code 200.
							startActivityForResult(intent,
									VOICE_RECOGNITION_REQUEST_CODE);
						} catch (ActivityNotFoundException e) {
							ToastMaster.makeText(ReTranslateActivity.this, R.string.error_voice_input, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
		
		LogUtil.d("onResume end");

		// move the initial focus to the dummy view
		View dummy = findViewById(R.id.focusText);
		// Giving focus to the dummy view keeps it off the text fields, so the keyboard does not
		// open on resume. requestFocusFromTouch is the fallback when the plain request returns
		// false.
		if(!dummy.requestFocus()) {
			dummy.requestFocusFromTouch();
		}
		super.onResume();
	}

	public static final int VOICE_RECOGNITION_REQUEST_CODE = 200;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful recognition changes the input. A single match replaces it directly;
		// several matches are shown in a list, and the one the user taps replaces it.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE &&  resultCode == RESULT_OK) {
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches != null) {
				int size = matches.size();
				if (size > 0) {
					final EditText orig = (EditText) findViewById(R.id.EditTextOrig);
					if (size == 1) {
						orig.setText(matches.get(0));
					} else {
						final String[] array = matches.toArray(new String[size]);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setItems(array, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								orig.setText(array[which]);
							}
						}).show();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stores the text as the activity result; the caller receives it only after finish().
	 */
	void setResult(String s) {
		Intent data = new Intent();
		data.putExtra(REPLACE_KEY, s);
		setResult(RESULT_OK, data);
	}

	void setEtResult(String s) {
		Intent data = new Intent();
		data.putExtra(Intent.EXTRA_TEXT, s);
		setResult(RESULT_OK, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// FETモードなら何もしない
		if (mMode != MODE_MASH) {
			MenuItem item = menu.add(Menu.FIRST, MENU_SHARE_RESULT, Menu.NONE,
					R.string.hint_result);
			item.setIcon(android.R.drawable.ic_menu_share);

			menu.add(Menu.FIRST, MENU_SHARE_RETRANSLATE, Menu.NONE,
				R.string.hint_retranslate).setIcon(android.R.drawable.ic_menu_share);
			// 一応
			menu.add(Menu.FIRST, MENU_SHARE_ORIGINAL, Menu.NONE,
					R.string.hint_orig).setIcon(android.R.drawable.ic_menu_share);

			menu.add(Menu.NONE, MENU_ID_SETTING, Menu.NONE, R.string.menuSetting)
					.setIcon(android.R.drawable.ic_menu_preferences);
			menu.add(Menu.NONE, MENU_ID_ABOUT, Menu.NONE, R.string.menuAbout)
					.setIcon(android.R.drawable.ic_menu_info_details);
		}
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		Intent i = null;
		switch (item.getItemId()) {
		case MENU_ID_ABOUT:
			i = new Intent(this, AboutActivity.class);
			startActivity(i);
			break;
		case MENU_ID_SETTING:
			i = new Intent(this, SettingActivity.class);
			startActivity(i);
			break;
		case MENU_SHARE_ORIGINAL: {
			EditText t = (EditText) findViewById(R.id.EditTextOrig);
			String text = t.getText().toString();
			share(text);
			break;
		}
		case MENU_SHARE_RESULT: {
			EditText t = (EditText) findViewById(R.id.EditTextResult);
			String text = t.getText().toString();
			share(text);
			break;
		}
		case MENU_SHARE_RETRANSLATE: {
			EditText t = (EditText) findViewById(R.id.EditTextRetranslate);
			String text = t.getText().toString();
			share(text);
			break;
		}
		default:
			// 起きえない
			throw new IllegalStateException("Illegal Option menu");
		}
		return true;
	}

	/**
	 * Empty or null text shows a warning toast; otherwise the text is sent as plain text through a
	 * chooser.
	 */
	void share(String text) {
		if (text != null && text.length() != 0) {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain"); // HTMLとかの時は text/plain
			i.putExtra(Intent.EXTRA_TEXT, text);
			try {
				startActivity(Intent.createChooser(i, null));
			} catch (ActivityNotFoundException e) {
				// 無いこと自体起きえないけど
				ToastMaster.makeText(this, R.string.warn_client_not_found, Toast.LENGTH_LONG).show();
			}
		} else {
			ToastMaster.makeText(this, R.string.warn_text_empty, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs the translation round trip. The input is the one String parameter. The return value is
	 * one of the four status markers below, while the texts themselves travel back in fields read
	 * by onPostExecute.
	 */
	class TranslateAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * Internal status markers that are compared with equals in onPostExecute and never shown
		 * to the user.
		 */
		static final String RESULT_TO_EMPTY = "error.to.empty";
		static final String RESULT_TRANS_ERROR = "error.trans";
		static final String RESULT_RETRANS_ERROR = "error.retrans";
		static final String RESULT_SUCCSESS = "result.trans.success";

		/**
		 * Written on the worker thread by doInBackground and trans, and read on the main thread in
		 * onPostExecute; a later write replaces an earlier one, so the back-translation request's
		 * message wins.
		 */
		String mMessage;
		String mResultString;
		String mRetransString;

		boolean mawarikomi = true;

		/**
		 * Runs on the UI thread from the click handler. The dialog cannot be cancelled, so the
		 * user cannot dismiss it while a request is running.
		 */
		public TranslateAsyncTask() {
			dialog = new ProgressDialog(ReTranslateActivity.this);
			dialog.setCancelable(false);
		}

		@Override
		protected void onCancelled() {
			LogUtil.v("Canceled!!");
			super.onCancelled();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// Clearing the field lets onPause skip cancelling a task that has already been
			// cancelled.
			task = null;
		}

		@Override
		protected void onPostExecute(String result) {
			LogUtil.v("postExecute!!");

			// ここで処理します

			AdView ad = (AdView) findViewById(R.id.ad);
			// Loads an ad after each finished run; any exception from loading is caught so the
			// results are still shown.
			if(ad != null) {
				try {
					AdRequest adRequest = new AdRequest();
					ad.loadAd(adRequest);
				} catch(Exception e){
				}
			}

			
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (mMessage != null) {
				ToastMaster.makeText(ReTranslateActivity.this, mMessage,
						Toast.LENGTH_LONG).show();
			}
			// TO_EMPTY and TRANS_ERROR leave the fields as they were, RETRANS_ERROR writes only
			// the translation, and SUCCESS writes both. In edit mode each text is wrapped with the
			// prefix and suffix.
			if (RESULT_TO_EMPTY.equals(result) || RESULT_TRANS_ERROR.equals(result)) {
				// 処理しない
			} else {
				EditText resultET = (EditText) findViewById(R.id.EditTextResult);
				if(mMode == MODE_EDIT_TWEET) {
					resultET.setText(appendPrefixAndSuffix(mResultString));
				} else {
					resultET.setText(mResultString);
				}
				if (RESULT_RETRANS_ERROR.equals(result)) {
					task = null;
				} else {
					// 通過してるはず
					EditText retransET = (EditText) findViewById(R.id.EditTextRetranslate);
					if(mMode == MODE_EDIT_TWEET) {
						retransET.setText(appendPrefixAndSuffix(mRetransString));
					} else {
						retransET.setText(mRetransString);
					}
					task = null;
				}
			}
		}
		
		/**
		 * Joins the parts with single spaces and skips an empty prefix or suffix: "RT", "hello"
		 * and "#tag" give "RT hello #tag", and a null s gives "RT  #tag" with two spaces.
		 */
		private String appendPrefixAndSuffix(String s) {
			StringBuilder sb = new StringBuilder();
			if(mEtPrefix != null && mEtPrefix.length() > 0) {
				sb.append(mEtPrefix);
				sb.append(" ");
			}
			if(s != null) {
				sb.append(s);
			}
			if(mEtSuffix != null && mEtSuffix.length() > 0) {
				sb.append(" ");
				sb.append(mEtSuffix);
			}
			return sb.toString();
		}

		@Override
		protected void onPreExecute() {
			// ここで処理します
			dialog.setIndeterminate(true);
			// Runs on the UI thread before doInBackground, so the spinner shows for the whole
			// round trip.
			dialog.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Shows the first published value as the dialog text.
			dialog.setMessage(values[0]);
		}

		@Override
		protected String doInBackground(String... params) {

			String string = params[0];
			// The codes are copied once, so both requests use the same pair even if the spinners
			// change while the task runs.
			String fromCode = mTmpCodeFrom;
			String toCode = mTmpCodeTo;
			String result = null;

			// An empty target code means UNKNOWN was chosen as the target, and no request is made.
			if (toCode.length() == 0) {
				mMessage = getText(R.string.warn_select_to).toString();
				result = RESULT_TO_EMPTY;
			} else {
				JSONObject json = trans(string, fromCode, toCode);
				if (json != null) {
					mResultString = getJsonResult(json);

					// With an UNKNOWN source, the detected language from the first response
					// becomes the target of the back-translation.
					if (fromCode == null || fromCode.length() == 0) {
						fromCode = getDetectLang(json);
					}

					// Translates the result back from the target to the source. A null
					// mResultString makes trans return null with warn_noinput, which leads to
					// RETRANS_ERROR.
					JSONObject retransJson = trans(mResultString, toCode, fromCode);
					if(retransJson != null) {
						mRetransString = getJsonResult(retransJson);
						result = RESULT_SUCCSESS;
					} else {
						result = RESULT_RETRANS_ERROR;
					}
				} else {
					result = RESULT_TRANS_ERROR;
				}
			}
			return result;
		}

		/**
		 * Reads responseData.translatedText and decodes its entities; it returns null when either
		 * field is missing.
		 */
		String getJsonResult(JSONObject json) {
			String ret = null;
			try {
				String rawResult = json.getJSONObject("responseData").getString("translatedText");
				ret = reEscape(rawResult);
			} catch (JSONException e) {
				LogUtil.e("error", e);
			}
			return ret;
		}

		/**
		 * "&amp;" is decoded last, so "&amp;lt;" comes out as "&lt;" rather than "<".
		 */
		String reEscape(String line) {
			// Only these five entities are decoded; for example, "&lt;b&gt;" becomes "<b>", and
			// any other entity is left as it is.
			return line.replace("&#39;", "'")
				.replace("&lt;", "<")
				.replace("&gt;", ">")
				.replace("&quot;", "\"")
				.replace("&amp;", "&");
		}

		/**
		 * Reads responseData.detectedSourceLanguage; it returns null when the field is missing.
		 */
		String getDetectLang(JSONObject json) {
			String ret = null;
			try {
				ret = json.getJSONObject("responseData")
						.getString("detectedSourceLanguage");
			} catch (JSONException e) {
				LogUtil.e("error", e);
			}
			return ret;
		}

		/**
		 * A null or empty keyword sets warn_noinput and returns null without any network call.
		 * Otherwise it posts UTF-8 form fields v, q and langpair "from|to", for example "ja|en",
		 * with 10-second connect and read timeouts.
		 */
		JSONObject trans(String keyword, String from, String to) {
			JSONObject ret = null;
			if (keyword == null || keyword.length() == 0) {
				mMessage = getText(R.string.warn_noinput).toString();
				return ret;
			}

			String url = "https://ajax.googleapis.com/ajax/services/language/translate";

			try {
				HttpClient client = new DefaultHttpClient();

				HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
				HttpConnectionParams.setConnectionTimeout(client.getParams(),
						10000);

				HttpPost httpPost = new HttpPost(url);

				// 付加する際のパラメータ（簡単なもの）
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("v", "1.0"));
				params.add(new BasicNameValuePair("q", keyword));
				params.add(new BasicNameValuePair("langpair", from + "|" + to));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				httpPost.setEntity(entity);

				HttpResponse resp = client.execute(httpPost);
				String body = EntityUtils.toString(resp.getEntity());
				httpPost.abort();

				// The body must be JSON with an integer responseStatus. A missing or non-integer
				// status throws JSONException, which sets error_response, and any value other than
				// 200 also sets it and returns null.
				ret = new JSONObject(body);
				int status = ret.getInt("responseStatus");
				if(status != 200) {
					LogUtil.w(ret.toString());
					//Error
					mMessage = getText(R.string.error_response).toString();
					ret = null;
				}
			} catch (UnsupportedEncodingException e) {
				LogUtil.e("error", e);
			} catch (MalformedURLException e) {
				LogUtil.e("error", e);
			} catch (IOException e) {
				// MalformedURLException is caught first and only logged, so only other
				// IOExceptions set the connection error message.
				mMessage = getText(R.string.error_connection).toString();
				LogUtil.e("error", e);
			} catch (JSONException e) {
				mMessage = getText(R.string.error_response).toString();
				LogUtil.e("error", e);
				ret = null;
			}
			return ret;
		}
	}
}
