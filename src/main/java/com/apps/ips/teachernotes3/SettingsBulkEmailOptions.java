package com.apps.ips.teachernotes3;

/**
 * Bulk email screen, opened from the settings hub.
 */
public class SettingsBulkEmailOptions extends TitledScreen
{
    @Override
    String screenTitle()
    {
        return getString(R.string.BulkEmail);
    }
}
