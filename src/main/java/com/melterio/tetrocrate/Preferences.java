/*
 * Shows the settings screen built from the preferences XML resource and, on finish, replaces the
 * exit animation so the screen slides out downward.
 */
package com.melterio.tetrocrate;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity
{
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.do_nothing, R.anim.slide_out_down);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Perform default initialization
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
