/*
 * A separate component name for ReTranslateActivity, enabled or disabled from SettingActivity.
 */
package com.lorlelin.mokkouyou.android.retranslate;

public class ReTranslateTwiccaActivity extends ReTranslateActivity {

}
