/*
 * Settings screen for the lock screen, backed by the shared preferences file that
 * ConfigurationUtils reads. onCreate names the file, inflates the preferences and looks up the
 * widgets, then starts or stops LockScreenService to match the stored on/off flag. Clicks on the
 * lock switch or the colour entry go through onPreferenceTreeClick. onResume copies the stored
 * values back into the widgets each time the screen returns.
 */
package com.lee.wavelockscreen.lockutils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lee.wavelockscreen.R;
import com.lee.wavelockscreen.colorpicker.ColorPickerDialog;
import com.lee.wavelockscreen.service.LockScreenService;
import com.newqm.sdkoffer.QuMiConnect;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置首选项类
 */
public class ConfigurationActivity extends PreferenceActivity {

    private static final String TAG = "ConfigurationActivity";
    private static final boolean DEBUG = true;

    /**
     * Id passed to showDialog and matched in onCreateDialog; the activity builds the dialog once
     * per id and reuses it afterwards.
     */
    private static final int COLOR_PICKER_DIALOG = 1;
    private static final int SOUND_PICKER_DIALOG = 2;

    /**
     * Looked up once in initComponents; most of these are refreshed from stored values in
     * onResume.
     */
    private CheckBoxPreference mIsLockScreenOnPreference;
    private CheckBoxPreference mIsSignatureOnPreference;
    private EditTextPreference mSignatureEditTextPreference;
    private ListPreference mSoundListPreference;
    private Preference mSignatureColorPreference;
    private ListPreference mSignatureTextSizePreference;
    private ListPreference mWallpaperPreference;

    private ImageView mBackImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //趣米广告
        QuMiConnect.ConnectQuMi(this, "YOUR_QUMI_APP_ID", "YOUR_QUMI_APP_SECRET");
        // The back image that initComponents finds lives in this layout.
        setContentView(R.layout.advice_layout);
        // The file name is set before inflation, so the widgets load their values from the file
        // ConfigurationUtils reads, and onResume copies the stored values into them again.
        getPreferenceManager().setSharedPreferencesName(ConstantValues.SHAREDPREFERENCES_NAME);
        addPreferencesFromResource(R.xml.setting_preferences);


        // Must run before the click listener below, which uses the mBackImg assigned here.
        initComponents();
        // Brings the service in line with the stored flag each time the screen is created.
        startServiceWhenEnableLock();

        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 返回键
                finish();
            }
        });

    }

    /**
     * Each cast assumes the XML entry under that key has the matching preference type; a different
     * type throws ClassCastException, and a missing key leaves the field null.
     */
    private void initComponents() {
        mIsLockScreenOnPreference = (CheckBoxPreference) findPreference(getString(R.string.is_lockscreen_on));
        mIsSignatureOnPreference = (CheckBoxPreference) findPreference(getString(R.string.is_signature_on));
        mSignatureEditTextPreference = (EditTextPreference) findPreference(getString(R.string.signature_content));
        mSignatureColorPreference = findPreference(getString(R.string.signature_text_color_setting));
        mSoundListPreference = (ListPreference) findPreference(getString(R.string.unlock_sound_key));
        mSignatureTextSizePreference = (ListPreference) findPreference(getString(R.string.signature_textsize_key));
        mWallpaperPreference = (ListPreference) findPreference(getString(R.string.wallpaper_key));
        mBackImg = (ImageView) findViewById(R.id.back);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        // Runs after the check box has handled the click and saved its new state, so
        // startServiceWhenEnableLock reads the updated flag; keys are compared ignoring case.
        if (preference.getKey().equalsIgnoreCase(getString(R.string.is_lockscreen_on))) {
            startServiceWhenEnableLock();
        } else if (preference.getKey().equalsIgnoreCase(getString(R.string.signature_text_color_setting))) {
            showDialog(COLOR_PICKER_DIALOG);
        } else if (preference.getKey().equalsIgnoreCase(getString(R.string.unlock_sound_key))) {
            // nothing to do, the list preference handles the choice itself
        }
        // Every click is reported as handled, including keys not matched above.
        return true;
    }

    private void startServiceWhenEnableLock() {
        // Any exception from the check or from starting or stopping the service is caught and
        // dropped, leaving the service as it was.
        try {
            // The flag defaults to false, so with nothing stored the service is stopped.
            if (ConfigurationUtils.isLockScreenEnable(this)) {
                Intent intent = new Intent(this, LockScreenService.class);
                startService(intent);
            } else {
                stopService(new Intent(this, LockScreenService.class));
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // This plain dialog is returned unchanged for any id other than COLOR_PICKER_DIALOG.
        Dialog alertDialog = new Dialog(this);
        switch (id) {
            case COLOR_PICKER_DIALOG:
                alertDialog = new ColorPickerDialog(this, 0xff1c1c1c);
                ((ColorPickerDialog) alertDialog).setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        // Writes to the same file and key that
                        // ConfigurationUtils.getSignatureTextColor reads.
                        SharedPreferences sp = getSharedPreferences(ConstantValues.SHAREDPREFERENCES_NAME,
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt(ConstantValues.SIGNATURE_TEXTCOLOR, color);
                        // commit writes synchronously before the toast confirms the change; its
                        // boolean result is not checked.
                        editor.commit();

                        Toast.makeText(ConfigurationActivity.this, getString(R.string.set_signature_color_success), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            default:
                break;
        }

        return alertDialog;
    }

    @Override
    protected void onResume() {
        if (DEBUG) System.out.println("ConfigurationActivity onResume...");
        super.onResume();
        // Re-reads the shown values so the widgets match the file even if it changed while the
        // screen was away; the colour and wallpaper entries are not refreshed here.
        mIsLockScreenOnPreference.setChecked(ConfigurationUtils.isLockScreenEnable(this));
        mIsSignatureOnPreference.setChecked(ConfigurationUtils.isSignatureEnable(this));
        mSignatureEditTextPreference.setText(ConfigurationUtils.getSignatureText(this));
        // List preferences hold strings, so the stored ints are turned back into text, e.g. sound
        // 3 becomes "3".
        mSoundListPreference.setValue(String.valueOf(ConfigurationUtils.getRawSoundResId(this)));
        mSignatureTextSizePreference.setValue(String.valueOf(ConfigurationUtils.getSignatureFontSize(this)));


        // 友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        if (DEBUG) System.out.println("ConfigurationActivity onPause...");
        super.onPause();

        // 友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) System.out.println("ConfigurationActivity onDestroy...");
        super.onDestroy();
    }

}
