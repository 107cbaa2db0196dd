package com.apps.ips.teachernotes3;

/**
 * Cloud account screen, opened from the settings hub.
 */
public class SettingsCloudAccount extends TitledScreen
{
    @Override
    String screenTitle()
    {
        return getString(R.string.CloudOptions);
    }
}
