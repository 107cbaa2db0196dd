package com.apps.ips.teachernotes3;

import android.app.Application;

/**
 * The application object, named in the manifest, that holds what the user has unlocked. Premium
 * starts from the "hasPremium" flag that SettingsInAppPurchase stores after an Amazon or Samsung
 * purchase, and setPremium records a Google purchase. This app makes no pro edition and no trial,
 * so neither is ever granted.
 */
public class GlobalVar extends Application
{
    boolean premium;

    @Override
    public void onCreate()
    {
        super.onCreate();
        premium = getSharedPreferences("UserDB", MODE_PRIVATE).getBoolean("hasPremium", false);
    }

    public boolean isPremium()
    {
        return premium;
    }

    public void setPremium(Boolean premium)
    {
        this.premium = premium;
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
        return premium || isPro();
    }
}
