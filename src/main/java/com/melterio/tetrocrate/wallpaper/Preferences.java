package com.melterio.tetrocrate.wallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import com.melterio.tetrocrate.R;

/**
 * Shows a list of preferences for the Wallpaper, and restores saved values.
 */
public class Preferences extends PreferenceActivity {

    /**
     * Initialize the activity with the appropriate XML resource.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede addPreferencesFromResource so values load from and save to the "wallpaper"
        // file, not the default preferences.
        getPreferenceManager().setSharedPreferencesName("wallpaper");
        addPreferencesFromResource(R.xml.preferences_wallpaper);

        // Apply preference margins
        View listView = getListView();
        int padding = getResources().getDimensionPixelOffset(R.dimen.wallpaper_settings_horizontal_margin);
        // Adds the margin to existing side padding instead of replacing it; top and bottom stay
        // unchanged.
        listView.setPadding(listView.getPaddingLeft() + padding, listView.getPaddingTop(),
                            padding + listView.getPaddingRight(), listView.getPaddingBottom());
    }
}
