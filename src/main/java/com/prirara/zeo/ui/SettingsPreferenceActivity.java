/*
 * Shows the settings from setting_preference in a fragment and keeps their summaries in step with
 * the stored values. Summaries are built once when the fragment is created, and again on every
 * shared preference change while the fragment is resumed. The optimization list also updates its
 * summary as a new value is chosen. The three check boxes show "Enabled" or a prompt, based on the
 * stored flag.
 */
package com.prirara.zeo.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.zella.dialer.app.R;
import com.prirara.zeo.ui.generic.AppConfig;
import com.prirara.zeo.utils.AppUtils;

public class SettingsPreferenceActivity extends PreferenceActivity {

    /**
     * Holds the last created instance of this screen and is set after the fragment transaction is
     * committed.
     */
    static Activity activity;
    public static String echoPrefKey = "echo";
    public static String noisePrefKey = "noise";
    public static String gainPrefKey = "gaint";

    static String optimizationPrefKey = "optimization";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(AppUtils.getToolbarColor()));
        // replace puts the settings fragment in the content area, replacing any fragment already
        // there.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment())
                .commit();
        activity = this;
    }

    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.setting_preference);

            // The key must name a list preference in setting_preference, or the cast or the call
            // below fails.
            ListPreference optimizationPref = (ListPreference) findPreference(
                    optimizationPrefKey);
            optimizationPref
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference,
                                                          Object newValue) {
                            ListPreference listPreference = (ListPreference) preference;

                            // Finds the position of the chosen value among the entry values. For
                            // the second entry value the loop stops at 1, and the summary becomes
                            // the second entry.
                            int listIndex = 0;
                            for (listIndex = 0; listIndex < listPreference
                                    .getEntryValues().length; listIndex++)
                                if (listPreference.getEntryValues()[listIndex]
                                        .equals(newValue.toString()))
                                    break;
                            // fall back to the first entry when the value is not listed
                            if (listIndex >= listPreference.getEntryValues().length)
                                listIndex = 0;
                            preference.setSummary(listPreference
                                    .getEntries()[listIndex]);
                            // Returning true accepts the value, so it is saved. While resumed, the
                            // change listener then runs updateSummaries, which sets the summary
                            // again by its own rule.
                            return true;
                        }
                    });
            SharedPreferences sp = getPreferenceScreen()
                    .getSharedPreferences();
            updateSummaries(sp);
        }

        private void updateSummaries(SharedPreferences sp) {
            // Skips all work while the fragment is not attached to its activity, logging only in
            // debug builds.
            if (isAdded()) {
                ListPreference optimizationPref = (ListPreference) findPreference(
                        optimizationPrefKey);
                // With no stored value, "2" is stored and the second entry is shown, which agrees
                // with the rule in the else branch.
                if (optimizationPref.getValue() == null) {
                    optimizationPref.setValue("2");
                    optimizationPref
                            .setSummary(
                                    optimizationPref.getEntries()[1]);

                } else {
                    // The stored value is read as a 1-based position among the entries: "3" shows
                    // entries[2]. Values must therefore be numeric and within the entry count.
                    optimizationPref
                            .setSummary(optimizationPref.getEntries()[Integer.parseInt(
                                    optimizationPref.getValue())
                                    - 1]);
                }

                CheckBoxPreference echoPref = (CheckBoxPreference) findPreference(echoPrefKey);
                CheckBoxPreference noisePref = (CheckBoxPreference) findPreference(noisePrefKey);
                CheckBoxPreference gainPref = (CheckBoxPreference) findPreference(gainPrefKey);

                // Each box reads as checked and shows "Enabled" when its key is not stored.
                boolean isChecked = sp.getBoolean(echoPrefKey, true);

                if (isChecked) {
                    echoPref.setChecked(true);
                    echoPref.setSummary("Enabled");
                } else {
                    echoPref.setChecked(false);
                    echoPref.setSummary("Select AcousticEchoCanceler");
                }
                isChecked = sp.getBoolean(noisePrefKey, true);

                if (isChecked) {
                    noisePref.setChecked(true);
                    noisePref.setSummary("Enabled");
                } else {
                    noisePref.setChecked(false);
                    noisePref.setSummary("Select Noise Suppressor");
                }
                isChecked = sp.getBoolean(gainPrefKey, true);

                if (isChecked) {
                    gainPref.setChecked(true);
                    gainPref.setSummary("Enabled");
                } else {
                    gainPref.setChecked(false);
                    gainPref.setSummary("Select AutomaticGainControl");
                }
            } else {
                if (AppConfig.debug)
                    Log.e("", "not added");
            }
        }

        @Override
        public void onResume() {
            // Set up a listener whenever a key changes
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
            super.onResume();
        }

        @Override
        public void onPause() {
            // Paired with onResume, so summaries refresh on changes only while the screen is in
            // front.
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences, String key) {
            // Any key change rebuilds all summaries, not only the one for key.
            updateSummaries(sharedPreferences);
        }


    }



}
