package com.apps.ips.teachernotes3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.Arrays;

/** The launcher lists the classes, opens the class log and the settings hub, behind the fingerprint check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    static MainActivity start(String classNames, boolean useFingerPrint)
    {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("classNames", classNames).putBoolean("useFingerPrint", useFingerPrint).commit();
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    static Intent click(MainActivity start, String text)
    {
        ViewGroup rows = start.classListLayout;
        for (int i = 0; i < rows.getChildCount(); i++)
        {
            View row = rows.getChildAt(i);
            if (((TextView) row).getText().toString().equals(text))
            {
                row.performClick();
                return shadowOf(start).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + text + " in " + ScreensOpenTest.texts(rows));
    }

    static void assertExtras(Intent intent, Class<?> screen, float scale, String deviceType)
    {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(scale, intent.getFloatExtra("scale", 0), 0);
        assertEquals(deviceType, intent.getStringExtra("deviceType"));
        assertEquals("Google", intent.getStringExtra("market"));
    }

    /** Stored names show ("*!" as a comma, empty as "Class N"); a class opens its log, settings opens the hub. */
    @Test
    public void classesOpenTheirLogAndSettingsOpensTheHub()
    {
        MainActivity start = start(" ,Math*!Art,,History" + ",".repeat(18) + " ", false);
        assertTrue(ScreensOpenTest.shown(start).containsAll(Arrays.asList("Math,Art", "Class 2", "Class 20")));

        Intent log = click(start, "History");
        assertExtras(log, LogOverallUI.class, 1.0f, "phone");
        assertEquals(2, log.getIntExtra("currentClass", -1));
        assertEquals("History", ScreensOpenTest.open(LogOverallUI.class, log).getSupportActionBar().getTitle());

        assertExtras(click(start, start.getString(R.string.MenuSettings)), SettingsMain.class, 1.0f, "phone");
    }

    /** On a wide xhdpi screen the extras carry the density and the "mtablet" band. */
    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-xhdpi")
    public void wideScreenSendsItsScaleAndDeviceType()
    {
        MainActivity start = start(" ,,,,,,,,,,,,,,,,,,,,, ", false);
        assertExtras(click(start, "Class 1"), LogOverallUI.class, 2.0f, "mtablet");
    }

    /** With useFingerPrint the prompt comes first: classes only after success, and an error closes the start; with none enrolled the classes show with no prompt. */
    @Test
    public void fingerprintGuardsTheClasses()
    {
        ShadowBiometricManager biometric = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometric.setCanAuthenticate(true);
        MainActivity start = start(" ,,,,,,,,,,,,,,,,,,,,, ", true);
        assertEquals(0, start.classListLayout.getChildCount());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ScreensOpenTest.shown(start).contains("Class 1"));
        assertFalse(start.isFinishing());

        MainActivity refused = start(" ,,,,,,,,,,,,,,,,,,,,, ", true);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancel");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refused.isFinishing());
        assertEquals(0, refused.classListLayout.getChildCount());

        biometric.setCanAuthenticate(false);
        biometric.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        MainActivity unguarded = start(" ,,,,,,,,,,,,,,,,,,,,, ", true);
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertTrue(ScreensOpenTest.shown(unguarded).contains("Class 1"));
    }
}
