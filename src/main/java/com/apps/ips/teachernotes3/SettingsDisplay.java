package com.apps.ips.teachernotes3;

/**
 * General settings screen, opened from the settings hub.
 */
public class SettingsDisplay extends TitledScreen
{
    @Override
    String screenTitle()
    {
        return getString(R.string.GeneralSettings);
    }
}
