/*
 * Builds a screen that edits the music service's Equalizer and BassBoost effects. onCreate takes
 * both effects from Player.musicService, builds one seek bar per band, fills a preset spinner
 * whose last entry is a custom setting, then adds a bass-boost bar. The order matters because the
 * spinner's listener finds the band bars by id, and the band bars read the spinner's selection.
 * The custom band levels are kept in the "custom" SharedPreferences under keys "0", "1" and so on,
 * and the bass strength under "bassboost". An INIT_EQUALIZER broadcast swaps in fresh effect
 * references while the screen is alive.
 */
package in.zalnetec.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.notification.Player;
import in.zalnetec.player.service.MusicService;
import in.zalnetec.player.slidinguppanel.SlidingUpPanelLayout;
import in.zalnetec.player.util.AppConstants;
import in.zalnetec.player.util.AppUtils;

import java.util.ArrayList;

public class EqualizerActivity extends AbstractActivity implements View.OnClickListener {
    /**
     * Every band read and write below goes through this field rather than a captured copy, so the
     * listeners follow any swap the receiver makes.
     */
    private Equalizer mEqualizer;
    /**
     * Holds the custom preset as one int per band, keyed by the band index as a string, in the
     * equalizer's millibel units, plus the bass strength.
     */
    SharedPreferences prefs;
    private BassBoost bassBoost;
    Spinner equalizerPresetSpinner;
    private LinearLayout mLayoutBass;
    private LinearLayout visualLinearLayout;
    /**
     * On a matching action it only reassigns the two effect fields; seek bars already built keep
     * the ranges and band count read from the previous equalizer.
     */
    BroadcastReceiver initEqualizerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && !action.isEmpty()) {
                if (action.equals("in.zalnetec.player.INIT_EQUALIZER")) {
                    mEqualizer = Player.musicService.getEqualizer();
                    bassBoost = Player.musicService.getBassBoost();
                }
            }
        }
    };

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_equalizer, "");
        initActionBar();
        visualLinearLayout = (LinearLayout) findViewById(R.id.visualLinearLayout);
        prefs = getSharedPreferences("custom", Context.MODE_PRIVATE);
        mEqualizer = Player.musicService.getEqualizer();
        bassBoost = Player.musicService.getBassBoost();
        // Band bars must exist before equalizeSound runs, because its spinner listener looks each
        // one up with findViewById(bandIndex).
        setupEqualizerFxAndUI();
        equalizeSound();
        setupBassBoost();
        IntentFilter initEqualizerFilter = new IntentFilter("in.zalnetec.player.INIT_EQUALIZER");
        // The receiver is registered on the application context, so it must be unregistered on
        // that same context, as onPause does when finishing and onDestroy does otherwise.
        getApplicationContext().registerReceiver(this.initEqualizerReceiver, initEqualizerFilter);
    }

    /**
     * With N presets, spinner positions 0..N-1 are preset indices and position N is the custom
     * entry. The initial choice is the equalizer's current preset, falling back to custom, and a
     * stored position overrides it.
     */
    private void equalizeSound() {
        ArrayList<String> equalizerPresetNames = new ArrayList<String>();
        equalizerPresetSpinner = (Spinner) findViewById(R.id.spinner);
        for (short i = 0; i < mEqualizer.getNumberOfPresets(); i++)
            equalizerPresetNames.add(mEqualizer.getPresetName(i));
        equalizerPresetNames.add(getString(R.string.custom));
        equalizerPresetSpinner.setAdapter(new EqualizerAdapter(this, R.layout.spinnner_equalizer_row, equalizerPresetNames));
        // A current preset outside 0..N-1 cannot name a preset entry, so the custom entry is
        // selected instead.
        if (mEqualizer.getCurrentPreset() < mEqualizer.getNumberOfPresets() && mEqualizer.getCurrentPreset() >= 0)
            equalizerPresetSpinner.setSelection(mEqualizer.getCurrentPreset());
        else
            equalizerPresetSpinner.setSelection(equalizerPresetSpinner.getCount() - 1);
        equalizerPresetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The last entry is the user's custom setting, restored from the saved band levels
                if (position == equalizerPresetSpinner.getCount() - 1) {
                    MusicPlayerApplication.setEqualizerPresetPref(position);
                    final short numberFrequencyBands = mEqualizer.getNumberOfBands();
                    final short lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];
                    for (short i = 0; i < numberFrequencyBands; i++) {
                        SeekBar seekBar = (SeekBar) findViewById(i);
                        // Progress is the saved level minus the lower bound; with a range of
                        // -1500..1500, a saved 300 gives progress 1800, and a missing key (level
                        // 0) gives 1500. The equalizer itself is updated by each bar's listener,
                        // which applies programmatic changes while custom is selected.
                        seekBar.setProgress((prefs.getInt(String.valueOf(i), 0)) - lowerEqualizerBandLevel);
                    }
                } else {
                    // Applies the preset first so the bars below mirror its levels; those
                    // setProgress calls reach the bar listener with fromUser false and a preset
                    // selected, so the listener neither changes the equalizer nor saves the
                    // preset's levels as custom.
                    mEqualizer.usePreset((short) position);
                    MusicPlayerApplication.setEqualizerPresetPref(position);
                    final short numberFrequencyBands = mEqualizer.getNumberOfBands();
                    final short lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];
                    for (short i = 0; i < numberFrequencyBands; i++) {
                        SeekBar seekBar = (SeekBar) findViewById(i);
                        seekBar.setProgress(mEqualizer.getBandLevel(i) - lowerEqualizerBandLevel);
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A stored position other than -1 wins over the selection made above; otherwise the first
        // preset is chosen.
        if (MusicPlayerApplication.getEqualizerPresetPref() != -1) {
            int equalizerPresetPref = MusicPlayerApplication.getEqualizerPresetPref();
            equalizerPresetSpinner.setSelection(equalizerPresetPref);
        } else
            equalizerPresetSpinner.setSelection(0);
    }


    /**
     * For each band it adds a centre-frequency header, then a row of lower-limit label, seek bar
     * and upper-limit label. A bar's progress p stands for the level lower + p, so progress 0 is
     * the lowest level.
     */
    private void setupEqualizerFxAndUI() {

        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutEqual);
        final short numberFrequencyBands = mEqualizer.getNumberOfBands();

        final short lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];
        final short upperEqualizerBandLevel = mEqualizer.getBandLevelRange()[1];


        for (short i = 0; i < numberFrequencyBands; i++) {
            final short equalizerBandIndex = i;
            TextView frequencyHeaderTextview = new TextView(this);
            frequencyHeaderTextview.setTextColor(getResources().getColor(R.color.black));
            LinearLayout.LayoutParams lpFrequency = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpFrequency.setMargins(0, 10, 0, 10);
            frequencyHeaderTextview.setLayoutParams(lpFrequency);
            frequencyHeaderTextview.setGravity(Gravity.CENTER_HORIZONTAL);
            // getCenterFreq reports milliHertz, so dividing by 1000 gives Hz; 60000 shows as "60
            // Hz".
            frequencyHeaderTextview.setText((mEqualizer.getCenterFreq(equalizerBandIndex) / 1000) + " Hz");
            linearLayout.addView(frequencyHeaderTextview);
            LinearLayout seekBarRowLayout = new LinearLayout(this);
            seekBarRowLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView lowerEqualizerBandLevelTextview = new TextView(this);
            lowerEqualizerBandLevelTextview.setTextColor(getResources().getColor(R.color.black));
            lowerEqualizerBandLevelTextview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Band levels are millibels, so dividing by 100 gives whole dB (truncated); -1500
            // shows as "-15 dB".
            lowerEqualizerBandLevelTextview.setText((lowerEqualizerBandLevel / 100) + " dB");
            TextView upperEqualizerBandLevelTextview = new TextView(this);
            upperEqualizerBandLevelTextview.setTextColor(getResources().getColor(R.color.black));
            upperEqualizerBandLevelTextview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            upperEqualizerBandLevelTextview.setText((upperEqualizerBandLevel / 100) + " dB");

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1.0f;

            SeekBar seekBar = new SeekBar(this);
            // Newer platforms get a 40-pixel grey oval thumb, grey tints and a top margin; older
            // ones keep the default look.
            if (Build.VERSION.SDK_INT > 19) {
                layoutParams.setMargins(0, 10, 0, 0);
                ShapeDrawable thumb = new ShapeDrawable(new OvalShape());
                thumb.setColorFilter(getResources().getColor(R.color.grey_ee), PorterDuff.Mode.SRC_IN);
                thumb.setIntrinsicHeight(40);
                thumb.setIntrinsicWidth(40);
                seekBar.setThumb(thumb);
                seekBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey_ee)));
                seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey_ee)));
            }
            // The band index doubles as the view id so the preset spinner can find this seek bar
            seekBar.setId(i);
            seekBar.setLayoutParams(layoutParams);
            // The bar spans the whole level range; -1500..1500 gives a max of 3000.
            seekBar.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // User drags always apply; programmatic changes apply only while custom is
                    // selected, which is how restoring saved custom levels reaches the equalizer.
                    if (fromUser || equalizerPresetSpinner.getSelectedItemPosition() == equalizerPresetSpinner.getCount() - 1) {
                        mEqualizer.setBandLevel(equalizerBandIndex, (short) (lowerEqualizerBandLevel + progress));
                        // Only a user move saves this band; programmatic changes under custom
                        // already came from the saved values.
                        if (fromUser) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt(String.valueOf(equalizerBandIndex), mEqualizer.getBandLevel(equalizerBandIndex));
                            editor.commit();
                        }

                        // Dragging while a preset is selected first saves all current band levels
                        // as the custom set, then switches the spinner to custom without
                        // animation. The resulting item callback restores the bars from that fresh
                        // snapshot, so the levels do not jump.
                        if (equalizerPresetSpinner.getSelectedItemPosition() != equalizerPresetSpinner.getCount() - 1) {
                            SharedPreferences.Editor editor = prefs.edit();
                            final short numberFrequencyBands = mEqualizer.getNumberOfBands();
                            for (short i = 0; i < numberFrequencyBands; i++) {
                                editor.putInt(String.valueOf(i), mEqualizer.getBandLevel(i));
                            }
                            editor.commit();
                            equalizerPresetSpinner.setSelection(equalizerPresetSpinner.getCount() - 1, false);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
            seekBarRowLayout.addView(lowerEqualizerBandLevelTextview);
            seekBarRowLayout.addView(seekBar);
            seekBarRowLayout.addView(upperEqualizerBandLevelTextview);
            linearLayout.addView(seekBarRowLayout);

        }
    }

    /**
     * Renders the closed and the drop-down spinner views alike, with spinnner_equalizer_row
     * showing the preset name at that position in txtEqualizer.
     */
    public class EqualizerAdapter extends ArrayAdapter<String> {
        private ArrayList<String> equalizerPresetNames;

        public EqualizerAdapter(Context ctx, int txtViewResourceId, ArrayList<String> equalizerPresetNames) {
            super(ctx, txtViewResourceId, equalizerPresetNames);
            this.equalizerPresetNames = equalizerPresetNames;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View mySpinner = getLayoutInflater().inflate(R.layout.spinnner_equalizer_row, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.txtEqualizer);
            main_text.setText(equalizerPresetNames.get(position));
            return mySpinner;
        }
    }

    /**
     * Adds the bass bar only when the effect supports setting its strength. The bar's 0..1000
     * range matches BassBoost's strength range, so progress is used as the strength directly.
     */
    private void setupBassBoost() {
        if (bassBoost.getStrengthSupported()) {
            mLayoutBass = (LinearLayout) findViewById(R.id.linearLayoutBass);
            TextView bassBoostTextview = new TextView(this);
            bassBoostTextview.setTextColor(getResources().getColor(R.color.black));
            bassBoostTextview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bassBoostTextview.setText(R.string.bass_boost_strength);
            mLayoutBass.addView(bassBoostTextview);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            SeekBar seekBar = new SeekBar(this);
            if (Build.VERSION.SDK_INT > 19) {
                layoutParams.setMargins(0, 10, 0, 0);
                ShapeDrawable thumb = new ShapeDrawable(new OvalShape());
                thumb.setColorFilter(getResources().getColor(R.color.grey_ee), PorterDuff.Mode.SRC_IN);
                thumb.setIntrinsicHeight(40);
                thumb.setIntrinsicWidth(40);
                seekBar.setThumb(thumb);
                seekBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey_ee)));
                seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey_ee)));
            }
            seekBar.setLayoutParams(layoutParams);
            mLayoutBass.addView(seekBar);
            seekBar.setMax(1000);
            // Set before the listener is attached, so showing the current strength does not write
            // it back or save it.
            seekBar.setProgress(bassBoost.getRoundedStrength());
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Every change, from the user or not, is applied and saved at once; the
                    // rounded strength is stored, which can differ slightly from the value set.
                    bassBoost.setStrength((short) progress);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("bassboost", bassBoost.getRoundedStrength());
                    editor.commit();
                }
            });

        }
    }

    /**
     * Shows the "equalizer" title and a back arrow on the toolbar's left button, which is routed
     * to onClick.
     */
    private void initActionBar() {
        TextView txtToolBarTitle = (TextView) getToolbar().findViewById(R.id.toolbar_title);
        txtToolBarTitle.setVisibility(View.VISIBLE);
        txtToolBarTitle.setText(R.string.equalizer);
        Button backButton = (Button) getRlLayoutToolBar().findViewById(R.id.headerLeftBtn);
        Drawable imgBack = AppUtils.getDrawableResource(R.drawable.ic_action_back);
        backButton.setCompoundDrawablesWithIntrinsicBounds(imgBack, null, null, null);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        backButton.bringToFront();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu, false);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.headerLeftBtn:
                // The header back button closes the screen; other clicks go to the base activity.
                finish();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onPlayerStateChange(MusicService.PlayerState state, Song song) {
        // Playing or Paused reveals the mini player unless the screen is closing; the base class
        // is told of every state regardless.
        if (!isFinishing()) {
            if (state == MusicService.PlayerState.Playing || state == MusicService.PlayerState.Paused)
                setSlidingPlayerLayout();
        }
        super.onPlayerStateChange(state, song);
    }

    /**
     * Shows the drag view and reserves room below the content for the bottom player, then un-hides
     * the panel in its collapsed state. The margin converts dp to pixels with rounding: a height
     * of 65 at density 2.0 gives (int) 130.5 = 130 px.
     */
    public void setSlidingPlayerLayout() {
        getDragView().setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) visualLinearLayout.getLayoutParams();
        final float scale = getResources().getDisplayMetrics().density;
        int _65dp = (int) (AppConstants.BOTTOM_PLAYER_HEIGHT * scale + 0.5f);
        layoutParams.setMargins(0, 0, 0, _65dp);
        visualLinearLayout.setLayoutParams(layoutParams);
        if (getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    protected void onPause() {
        // Nulling the field afterwards keeps onDestroy from unregistering the same receiver a
        // second time.
        if (isFinishing() && initEqualizerReceiver != null) {
            getApplicationContext().unregisterReceiver(initEqualizerReceiver);
            initEqualizerReceiver = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A screen the system recreates, e.g. on a configuration change, was not finishing at
        // onPause, so its receiver goes here.
        if (initEqualizerReceiver != null) {
            getApplicationContext().unregisterReceiver(initEqualizerReceiver);
            initEqualizerReceiver = null;
        }
        super.onDestroy();
    }
}
