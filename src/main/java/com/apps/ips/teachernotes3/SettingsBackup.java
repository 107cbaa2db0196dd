package com.apps.ips.teachernotes3;

/**
 * Backup and restore screen, opened from the settings hub.
 */
public class SettingsBackup extends TitledScreen
{
    @Override
    String screenTitle()
    {
        return getString(R.string.BackupRestore);
    }
}
