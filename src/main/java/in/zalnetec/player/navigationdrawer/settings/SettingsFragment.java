/*
 * Builds the settings screen from the R.xml.setting preference resource and gives each preference
 * an action. The theme color picker and the rescan item send broadcasts. The sleep timer item
 * opens a dialog whose choice goes out as an auto-off broadcast in milliseconds. The licence,
 * equalizer and FAQ items open a web view dialog, another activity and a text dialog. The fragment
 * registers with the application as a settings listener in onCreate and unregisters in onDestroy,
 * and an auto-off change refreshes the sleep timer summary. The dialog shares its current choice
 * with its button handlers through the minsInt and checkedIdGlobal fields.
 */
package in.zalnetec.player.navigationdrawer.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import in.zalnetec.player.EqualizerActivity;
import in.zalnetec.player.MusicPlayerApplication;
import in.zalnetec.player.R;
import in.zalnetec.player.custom.colorpicker.ColorPreference;
import in.zalnetec.player.custom.colorpicker.OnColorPickerDialogCloseListener;
import in.zalnetec.player.listener.InvalidSettingsRegistrationException;
import in.zalnetec.player.listener.OnSettingsChangedListener;
import in.zalnetec.player.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SettingsFragment extends PreferenceFragment implements OnSettingsChangedListener {

    /**
     * Minutes chosen in the sleep timer dialog. Preset radio buttons set it, the custom button
     * resets it to 0, and the Set button overwrites it with any typed number; 0 means the timer is
     * turned off.
     */
    long minsInt = 0;
    /**
     * Id of the radio button last checked in the sleep timer dialog, starting at -1. The Set
     * button reads it to tell an empty custom entry apart from the off choice.
     */
    int checkedIdGlobal = -1;
    private ColorPreference listThemeColorPref;
    private Preference prefLicence;
    private Preference prefEqualizer;
    private Preference prefRescan;
    private Preference prefSleepTimer;
    private Preference prefFAQ;
    private MusicPlayerApplication playerApplication;
    private OnColorPickerDialogCloseListener colorPickerDialogCloseListenerPrimary;
    private SettingsActivity settingsActivity;

    /**
     * Creates the settings fragment for the given activity
     *
     * @param settingsActivity the activity
     */
    public SettingsFragment(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    /**
     * No-argument constructor, as Android needs when it recreates a fragment; settingsActivity
     * then stays null until onCreate fills it.
     */
    public SettingsFragment() {
    }

    /**
     * Read a raw resource and convert it to a String
     * 读取原始资源并将其转换为字符串
     *
     * @param ctx The context from which to obtain resources
     * @param resId the resource ID of the raw file
     * @return the resulting string, or null if reading failed
     */
    private static String readTextFile(Context ctx, int resId) {

        // Reads the whole resource line by line and ends each line with '\n'. An IOException
        // throws away everything read so far and returns null. The reader, and with it the
        // resource's stream, is closed either way.
        InputStream inputStream = ctx.getResources().openRawResource(resId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader bufferedreader = new BufferedReader(inputreader);

        StringBuilder stringBuilder = new StringBuilder();
        String s = null;
        while (true) {
            String line;
            try {
                line = bufferedreader.readLine();
            } catch (IOException e) {
                break;
            }
            if (line == null) {
                s = stringBuilder.toString();
                break;
            }
            stringBuilder.append(line);
            stringBuilder.append('\n');
        }
        try {
            bufferedreader.close();
        } catch (IOException e) {
        }
        return s;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the one-argument constructor sets the field; otherwise the host activity is cast
        // here, so it must be a SettingsActivity.
        if (settingsActivity == null) {
            settingsActivity = (SettingsActivity) getActivity();
        }
        // The preferences must be inflated from XML before the findPreference lookups below, or
        // those lookups find nothing.
        addPreferencesFromResource(R.xml.setting);
        // The application object holds the stored sleep timer value and the list of settings
        // listeners this fragment joins.
        playerApplication = (MusicPlayerApplication) settingsActivity.getApplicationContext();

        listThemeColorPref = (ColorPreference) getPreferenceManager().findPreference("listThemeColorPref"); // 列表主题颜色首选项
        // Whenever the color picker dialog closes with a color, that color is sent as the
        // themeColor extra of a theme-changed broadcast.
        colorPickerDialogCloseListenerPrimary = new OnColorPickerDialogCloseListener() {
            @Override
            public void onColorSelected(int color) {
                broadcastThemeChangedIntent(color);
            }
        };
        listThemeColorPref.setOnColorPickerDialogCloseListener(colorPickerDialogCloseListenerPrimary);

        prefRescan = getPreferenceManager().findPreference("prefRescan");// 重新扫描
        prefRescan.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference arg0) {

                // Shows a scanning notice, sends the rescan broadcast, then finishes the settings
                // activity. Returning false, as every click listener here does, leaves the
                // preference's default click handling in place.
                Toast.makeText(settingsActivity, getResources().getString(R.string.lbl_scanning), Toast.LENGTH_SHORT).show();
                broadcastRescanSongsIntent();
                settingsActivity.finish();
                return false;
            }
        });

        prefSleepTimer = getPreferenceManager().findPreference("prefSleepTimer"); // 睡眠计时器
        // sleep timer is stored in ms and shown in minutes  ms转 分
        long sleepTimer = playerApplication.getSleepTimer();
        // -1 is the stored value for no timer. Any other value is milliseconds shown in whole
        // minutes, rounded down by toMinutes; for example, 1,800,000 ms shows 30 and 90,000 ms
        // shows 1.
        if (sleepTimer == -1) {
            prefSleepTimer.setSummary(settingsActivity.getResources().getString(R.string.lbl_zero_sleep_time));
        } else
            prefSleepTimer.setSummary(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(sleepTimer)) + " " + settingsActivity.getResources().getString(R.string.lbl_minutes));
        prefSleepTimer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference arg0) {
                openSetSleepTimerDialog();
                return false;
            }
        });

        prefLicence = getPreferenceManager().findPreference("prefLicence"); // Licence许可证
        prefLicence.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference arg0) {
                // Passing true loads the bundled licences page under the licence title.
                showWebViewDialog(true);
                return false;
            }
        });

        prefEqualizer = getPreferenceManager().findPreference("prefEqualizer");// 均衡器
        prefEqualizer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // Starts the equalizer screen; unlike the rescan item, this leaves the settings
                // activity open.
                Intent intent = new Intent(settingsActivity, EqualizerActivity.class);
                startActivity(intent);
                return false;
            }
        });

        prefFAQ = getPreferenceManager().findPreference("prefFAQ");// 常见问题解答
        prefFAQ.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // A non-cancelable dialog ignores back presses, so its OK button is the only way
                // to close it.
                AlertDialog alertDialog = new AlertDialog.Builder(settingsActivity).create();
                alertDialog.setCancelable(false);
                alertDialog.setTitle(settingsActivity.getResources().getString(R.string.settings_support_preference_faq_title));
                // readTextFile returns null on a read error, and this catch absorbs any exception
                // from opening the resource, so the dialog still shows with its title and OK
                // button.
                try {
                    alertDialog.setMessage(readTextFile(settingsActivity, R.raw.faq));
                } catch (Exception e) {
                }
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
                return false;
            }
        });

        // listen for settings changes so the sleep timer summary gets refreshed
        playerApplication.setSettingsChangedListener(this);
    }

    /**
     * The application holds its settings listeners, so this screen leaves the list when it goes.
     */
    @Override
    public void onDestroy() {
        // An InvalidSettingsRegistrationException from removal is ignored, so super.onDestroy()
        // still runs.
        try {
            playerApplication.removeSettingsChangedListener(this);
        } catch (InvalidSettingsRegistrationException e) {
        }
        super.onDestroy();
    }

    //helper method to send change theme intent
    public void broadcastThemeChangedIntent(int color) {

        // Receivers match on the action string and read the color from the themeColor extra. This
        // broadcast uses getActivity() as its context, while the other two use settingsActivity.
        Intent intent = new Intent();
        intent.setAction("in.zalnetec.player.THEME_CHANGED");
        intent.putExtra("themeColor", color);
        AppUtils.sendImplicitBroadcast(getActivity(), intent);
    }

    public void broadcastRescanSongsIntent() {
        // Carries no extras; the action alone asks receivers to rescan.
        Intent intent = new Intent();
        intent.setAction("in.zalnetec.player.RESCAN_SONGS");
        AppUtils.sendImplicitBroadcast(settingsActivity, intent);
    }

    public void broadcastMusicAutoOffIntent(long milliSeconds) {
        // The milliseconds extra holds the timer length. 0 is sent when the user turns the timer
        // off.
        Intent intent = new Intent();
        intent.setAction("in.zalnetec.player.MUSIC_AUTO_OFF");
        intent.putExtra("milliseconds", milliSeconds);
        AppUtils.sendImplicitBroadcast(settingsActivity, intent);
    }

    private void openSetSleepTimerDialog() {
        LayoutInflater li = LayoutInflater.from(settingsActivity);
        // Inflated with a null parent because the dialog supplies the container through setView.
        final View promptView = li.inflate(R.layout.sleep_time, null);
        AlertDialog.Builder alert;
        // Below KitKat the default dialog theme is used; from KitKat on, the app's
        // AppCompatAlertDialogStyle is applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alert = new AlertDialog.Builder(settingsActivity);
        } else {
            alert = new AlertDialog.Builder(settingsActivity, R.style.AppCompatAlertDialogStyle);
        }
        alert.setCancelable(false);
        alert.setTitle(settingsActivity.getString(R.string.settings_music_auto_off));
        alert.setView(promptView);

        final RadioGroup radioGrpSleepTime = (RadioGroup) promptView.findViewById(R.id.radioGrpSleepTime);
        final EditText custom_value_edit_text = (EditText) promptView.findViewById(R.id.custom_value_edit_text);
        final TextView custom_value_text = (TextView) promptView.findViewById(R.id.custom_value_text);
        // The custom minutes field starts disabled and becomes editable only when the custom radio
        // button is checked.
        custom_value_edit_text.setEnabled(false);
        custom_value_text.setEnabled(false);
        radioGrpSleepTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                // Saved in a field because the Set button's listener runs later and needs to know
                // which option was picked last.
                checkedIdGlobal = checkedId;
                RadioButton checkedRadioButton = (RadioButton) promptView.findViewById(checkedId);
                if (checkedId == R.id.radioCustomMin) {
                    custom_value_edit_text.setEnabled(true);
                    custom_value_text.setEnabled(true);
                    // a custom value must be entered
                    minsInt = 0;
                } else if (checkedId == R.id.radioTenMin) {
                    disableCustomValues(custom_value_edit_text, custom_value_text);
                    minsInt = 10;
                } else if (checkedId == R.id.radioTwentyMin) {
                    disableCustomValues(custom_value_edit_text, custom_value_text);
                    minsInt = 20;
                } else if (checkedId == R.id.radioThirtyMin) {
                    disableCustomValues(custom_value_edit_text, custom_value_text);
                    minsInt = 30;
                } else if (checkedId == R.id.radioSixtyMin) {
                    disableCustomValues(custom_value_edit_text, custom_value_text);
                    minsInt = 60;
                } else if (checkedId == R.id.radioNintyMin) {
                    disableCustomValues(custom_value_edit_text, custom_value_text);
                    minsInt = 90;
                } else if (checkedId == R.id.radioCloseSleepMode) {
                    disableCustomValues(custom_value_edit_text, custom_value_text);
                    minsInt = 0;
                }
            }

            // Clearing the text matters. The Set handler treats any non-empty text as the minutes
            // value, so a leftover custom entry would override a preset choice.
            private void disableCustomValues(EditText custom_value_edit_text, TextView custom_value_text) {
                custom_value_edit_text.setText("");
                custom_value_edit_text.setEnabled(false);
                custom_value_text.setEnabled(false);
            }
        });

        alert.setPositiveButton(
                settingsActivity.getString(R.string.lbl_set).toUpperCase(Locale.getDefault()),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Typed text takes priority over the minsInt set by the radio buttons. For
                        // example, choosing custom and typing 45 gives 45, while a preset leaves
                        // the field empty and keeps its own value, such as 20.
                        String str_custom_value_edit_text = custom_value_edit_text.getText().toString();
                        if (!str_custom_value_edit_text.isEmpty()) {
                            minsInt = Integer.valueOf(str_custom_value_edit_text);
                        }
                        // A custom choice with nothing typed, or with 0 typed, only shows a toast
                        // and sends no broadcast. The dialog still closes, because this is its
                        // positive button.
                        if (checkedIdGlobal == R.id.radioCustomMin && minsInt == 0) {
                            Toast.makeText(settingsActivity,
                                    settingsActivity.getResources().getString(R.string.lbl_plz_enter_valid_value) + "", Toast.LENGTH_SHORT).show();
                        } else {
                            // A value of 0 here comes from the off option and is sent as 0 ms
                            // rather than converted.
                            if (minsInt == 0) {
                                // 关闭计时器
                                broadcastMusicAutoOffIntent(0);
                            } else {
                                // converting minutes into millis  分钟转换为毫秒
                                long minInMilli = TimeUnit.MINUTES.toMillis(minsInt);
                                // The minutes are converted to milliseconds before sending; for
                                // example, 30 minutes becomes 1,800,000 ms.
                                broadcastMusicAutoOffIntent(minInMilli);
                            }
                        }
                    }
                });
        alert.setNegativeButton(
                settingsActivity.getString(R.string.lbl_cancel).toUpperCase(Locale.getDefault()),
                new DialogInterface.OnClickListener() {
                    // Cancel sends nothing. minsInt and checkedIdGlobal keep whatever the radio
                    // buttons last set.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alert.show();
    }

    /**
     * Show a WebView inside an alert.
     *
     * @param isLicenses true if licences should be displayed, false if contacts page
     */
    private void showWebViewDialog(boolean isLicenses) {
        AlertDialog.Builder alert = new AlertDialog.Builder(settingsActivity);
        String url;
        // The licences page is read from the app's assets folder, and the same file is used for
        // every language.
        if (isLicenses) {
            String currentLang = Locale.getDefault().getLanguage().toString();
            if (currentLang != null && currentLang.equalsIgnoreCase("ja")) {
                url = "file:///android_asset/Licenses.html";
            } else {
                url = "file:///android_asset/Licenses.html";
            }
            alert.setTitle(settingsActivity.getString(R.string.settings_licence));
        } else {
            url = "http://vendor-site.example/contacts/";
            alert.setTitle(settingsActivity.getString(R.string.about_us));
        }
        WebView wv = new WebView(settingsActivity);
        wv.loadUrl(url);
        // Loading each clicked link in this same view and returning true keeps navigation inside
        // the dialog instead of handing links to another app.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return true;
            }
        });

        alert.setView(wv);
        alert.setNegativeButton(settingsActivity.getString(R.string.lbl_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Receives actions from the listener registration made in onCreate. Only the auto-off action
     * updates the screen; every other action is ignored.
     */
    @Override
    public void settingsChanged(String action) {

        if (action.equals("in.zalnetec.player.MUSIC_AUTO_OFF")) {

            applySleepTimerChange();
        }
    }

    /**
     * Rereads the stored timer, so the summary shows what the application saved rather than the
     * minutes picked in the dialog.
     */
    private void applySleepTimerChange() {

        // same summary logic as in onCreate
        // 与onCreate方法中的摘要逻辑相同
        long sleepTimer = playerApplication.getSleepTimer();
        if (sleepTimer == -1) {
            prefSleepTimer.setSummary(settingsActivity.getResources().getString(R.string.lbl_zero_sleep_time));
        } else
            prefSleepTimer.setSummary(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(sleepTimer)) + " " + settingsActivity.getResources().getString(R.string.lbl_minutes));
    }


}
