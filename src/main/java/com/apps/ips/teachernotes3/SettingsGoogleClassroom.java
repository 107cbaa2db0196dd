package com.apps.ips.teachernotes3;

/**
 * Google Classroom screen, opened from the settings hub; titled as its row is.
 */
public class SettingsGoogleClassroom extends TitledScreen
{
    @Override
    String screenTitle()
    {
        return "Google Classroom";
    }
}
