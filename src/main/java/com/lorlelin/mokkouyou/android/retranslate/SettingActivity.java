/*
 * Settings screen with three controls: a checkbox that turns the ReTranslateTwiccaActivity
 * component off or on, a seek bar for the label font size, and a list with one checkbox per
 * language. onCreate sets the layout and opens the "retranslate" preferences. onResume reads the
 * stored values into the views and attaches listeners that commit each change at once. The
 * language rows come from ReTranslateActivity.KEY_LIST and CODE_LIST, with display names from the
 * langages string array, and each row's on/off state is read and written through PrefUtils.
 */
package com.lorlelin.mokkouyou.android.retranslate;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.lorlelin.mokkouyou.android.retranslate.util.PrefUtils;

public class SettingActivity extends Activity {

	/**
	 * Stored as true while the checkbox is checked, which is the state in which
	 * ReTranslateTwiccaActivity is disabled; an absent value reads as false.
	 */
	public static final String KEY_PREF_TWICCA = "use_twicca_plugin";
	public static final String KEY_PREF_FONT_SIZE = "label_font_size";

	/**
	 * Offset between seek bar progress and font size: progress 0 means 11dip.
	 */
	private static final int SEEK_MIN = 11;

	/** 設定管理用プリファレンス */
	private SharedPreferences pref;

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		// Must be set here because onResume and the adapter both read pref, and onCreate always
		// runs before onResume.
		pref = getSharedPreferences("retranslate", MODE_PRIVATE);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		final PackageManager pm = getPackageManager();
		CheckBox useTwicca = (CheckBox) findViewById(R.id.chkTwiccaPlugin);
		// Defaults to false, so on first run the box is unchecked, matching the component's
		// enabled state.
		boolean isDisabledTwicca = pref.getBoolean(KEY_PREF_TWICCA, false);
		useTwicca.setChecked(isDisabledTwicca);
		useTwicca.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The preference only mirrors the checkbox; the component's actual enabled state
				// is set through PackageManager below, and Android keeps that state on its own.
				pref.edit().putBoolean(KEY_PREF_TWICCA, isChecked).commit();
				// チェック時は twicca プラグインを無効にする
				if(!isChecked) {
					// DONT_KILL_APP keeps the app's process running while the component state
					// changes.
					pm.setComponentEnabledSetting(
							new ComponentName(SettingActivity.this, ReTranslateTwiccaActivity.class),
							PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
							PackageManager.DONT_KILL_APP);
				} else {
					pm.setComponentEnabledSetting(
							new ComponentName(SettingActivity.this, ReTranslateTwiccaActivity.class),
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
							PackageManager.DONT_KILL_APP);
				}
			}
		});

		ListView listView = (ListView) findViewById(R.id.settingList);
		// A new adapter on each resume makes every row read its state from pref again.
		SettingAdapter settingAdapter = new SettingAdapter(this);
		listView.setAdapter(settingAdapter);

		// Defaults to 14 when nothing is saved; the seek position is the size minus SEEK_MIN, so
		// 14 becomes progress 3.
		final int fontSize = pref.getInt(KEY_PREF_FONT_SIZE, 14);
		final TextView label = (TextView) findViewById(R.id.labelFont);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		final SeekBar fontSeek = (SeekBar) findViewById(R.id.fontSeek);
		// With the offset of 11, progress 0 to 16 gives font sizes 11 to 27.
		fontSeek.setMax(16);
		fontSeek.setProgress(fontSize - SEEK_MIN);

		// The listener is attached after setProgress, so restoring the saved position does not
		// trigger a write.
		fontSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every progress step, including the intermediate steps of a drag, updates the
				// preview and commits progress + SEEK_MIN; for example, progress 5 stores 16.
				label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, progress + SEEK_MIN);
				pref.edit().putInt(KEY_PREF_FONT_SIZE, progress + SEEK_MIN).commit();
			}
		});

		super.onResume();
	}



	/**
	 * 言語設定リストアダプタ。
	 * ListView の行に<br>
	 * 　＊言語名と言語コードを表示したチェックボックス<br>
	 * を表示する。<br>
	 *
	 */
	private class SettingAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * Indexed by row position in parallel with KEY_LIST and CODE_LIST, so the array needs at
		 * least KEY_LIST.size() entries.
		 */
		private String[] mLabels = getResources().getStringArray(R.array.langages);

		public SettingAdapter(Context context) {
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return ReTranslateActivity.KEY_LIST.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View line, ViewGroup parent) {
			LinearLayout l;
			CheckBox box;
			if(line == null) {
				// 行レイアウトを生成
				l = (LinearLayout) mInflater.inflate(R.layout.item_info, parent, false);
				box = (CheckBox)l.findViewById(R.id.CheckBox01);
			} else {
				l = (LinearLayout)line;
				box = (CheckBox)l.findViewById(R.id.CheckBox01);
				// A recycled row still holds the listener of the row it last showed, and
				// setChecked below would fire it; clearing it first stops this row's state from
				// being written under the old key.
				box.setOnCheckedChangeListener(null);
			}

			box.setText(mLabels[position] + "(" + ReTranslateActivity.CODE_LIST.get(position) + ")");
			String key = ReTranslateActivity.KEY_LIST.get(position);
			// Keys with no saved value show as checked.
			box.setChecked(PrefUtils.isUse(pref, key));

			// The listener reads the key from the tag, so it always writes to the key the box
			// currently shows.
			box.setTag(key);
			box.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					String tag = (String) buttonView.getTag();
					PrefUtils.setUse(pref, tag, isChecked);
				}
			});

			return l;
		}
	}

}
