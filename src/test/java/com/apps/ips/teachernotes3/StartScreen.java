package com.apps.ips.teachernotes3;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command. Starts the manifest's launcher entry and prints what
 * the start screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen
{
    @Test
    public void start() throws Exception
    {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
        Activity start = Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        assertNotNull(start);
        for (String text : ScreensOpenTest.shown(start))
        {
            System.out.println(text);
        }
    }
}
