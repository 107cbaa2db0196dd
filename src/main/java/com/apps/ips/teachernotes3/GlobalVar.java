package com.apps.ips.teachernotes3;

import android.app.Application;

/**
 * The application object, named in the manifest, that holds what the user has unlocked. Premium
 * is the "hasPremium" flag of "UserDB", read when asked: SettingsInAppPurchase stores it after an
 * Amazon or Samsung purchase, and setPremium stores it for a Google purchase, so a grant on any
 * market opens every gate at once and holds after a restart. This app makes no pro edition and no
 * trial, so neither is ever granted.
 */
public class GlobalVar extends Application
{
    public boolean isPremium()
    {
        return getSharedPreferences("UserDB", MODE_PRIVATE).getBoolean("hasPremium", false);
    }

    public void setPremium(Boolean premium)
    {
        getSharedPreferences("UserDB", MODE_PRIVATE).edit().putBoolean("hasPremium", premium).commit();
    }

    public boolean isPro()
    {
        return false;
    }

    public boolean hasTrialAccess()
    {
        return false;
    }

    public boolean hasFullAccess()
    {
        return isPremium() || isPro();
    }
}
