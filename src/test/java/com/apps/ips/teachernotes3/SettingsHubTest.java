/*
 * Robolectric tests that drive the settings hub, its linked screens, the security screen and the
 * other-apps screen through their real views. find searches the window depth-first for a TextView
 * with exactly the given text, and row climbs from it to the nearest clickable ancestor. tap
 * clicks that row and reads back the intent the click started. Screens are opened with the intent
 * and open helpers from ScreensOpenTest, and the security test shares the "UserDB" preferences and
 * one biometric shadow across its steps, so the order of those steps matters.
 */
package com.apps.ips.teachernotes3;

import static com.apps.ips.teachernotes3.ScreensOpenTest.intent;
import static com.apps.ips.teachernotes3.ScreensOpenTest.open;
import static com.apps.ips.teachernotes3.ScreensOpenTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.biometrics.BiometricManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest
{
    /**
     * Depth-first search that returns the first TextView whose whole text equals the argument, or
     * null. The match is exact, so the two leading spaces on the other-apps titles must be part of
     * the argument.
     */
    static View find(View view, String text)
    {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
        {
            return view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The title must be shown; if it is not, find returns null and the isClickable call throws.
     * The loop stops at the first clickable ancestor, which is the view that carries the row's
     * click listener.
     */
    static View row(Activity activity, String title)
    {
        View view = find(activity.getWindow().getDecorView(), title);
        while (!view.isClickable())
        {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each tap sees only what
     * its own click started, and it returns null if the click started nothing.
     */
    static Intent tap(Activity activity, String title)
    {
        row(activity, title).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Every hub in these tests is opened with both a display scale and a market extra, and the
     * rows pass these on.
     */
    static SettingsMain hub(float scale, String market)
    {
        return open(SettingsMain.class, intent(SettingsMain.class).putExtra("scale", scale).putExtra("market", market));
    }

    /** Job 1: the hub's one-column and card layouts, the Amazon and Play services rules, and each row's screen and extras. */
    @Test
    @Config(qualifiers = "w1160dp-h800dp-mdpi")
    public void hubRowsOpenTheirScreensWithTheirExtras()
    {
        Context c = RuntimeEnvironment.getApplication();
        String[] cards = {c.getString(R.string.AppData), c.getString(R.string.PersonalizeOptions),
            c.getString(R.string.Linkedaccounts), c.getString(R.string.Miscellaneous)};
        // At this width, scales 1.995 and 1.0 both give the card layout with all four cards, while
        // 2.0 below gives the one-column list. So the switch falls between 1.995 and 2.0.
        for (float scale : new float[] {1.995f, 1.0f})
        {
            SettingsMain wide = hub(scale, "Amazon");
            for (String card : cards)
            {
                assertTrue(card, shown(wide).contains(card));
            }
            assertTrue(shown(wide).contains(c.getString(R.string.Security)));
            // Even in the card layout, the Amazon market hides the Google Classroom and Bulk Email
            // rows.
            assertFalse(shown(wide).contains("Google Classroom"));
            assertFalse(shown(wide).contains(c.getString(R.string.BulkEmail)));
        }

        SettingsMain amazon = hub(2.0f, "Amazon");
        assertFalse(shown(amazon).contains(c.getString(R.string.AppData)));
        // In the one-column list, Amazon also hides the Security row, while the Google hub below
        // shows it and it is tapped there.
        assertFalse(shown(amazon).contains(c.getString(R.string.Security)));

        SettingsMain main = hub(2.0f, "Google");
        assertFalse(shown(main).contains(c.getString(R.string.AppData)));
        assertFalse(shown(main).contains("Google Classroom"));
        assertFalse(shown(main).contains(c.getString(R.string.BulkEmail)));
        // Each entry holds the row title, the screen it must start, whether the scale extra is
        // checked and whether the market extra is checked. False only skips the check; it does not
        // assert that the extra is missing.
        Object[][] rows = {
            {R.string.InAppPurchase, SettingsInAppPurchase.class, true, true},
            {R.string.BackupRestore, SettingsBackup.class, true, false},
            {R.string.GeneralSettings, SettingsDisplay.class, true, true},
            {R.string.QuickNoteSettings, SettingsQuickNotes.class, true, false},
            {R.string.Security, SettingsSecurity.class, true, false},
            {R.string.CloudOptions, SettingsCloudAccount.class, true, true},
            {R.string.MenuOtherApps, OtherApps.class, false, true}};
        for (Object[] r : rows)
        {
            String title = c.getString((Integer) r[0]);
            Intent started = tap(main, title);
            assertEquals(title, ((Class<?>) r[1]).getName(), started.getComponent().getClassName());
            // Every row tapped here passes deviceType "phone" along with its own extras.
            assertEquals(title, "phone", started.getStringExtra("deviceType"));
            if ((Boolean) r[2])
            {
                // The delta of 0 makes this an exact float check, and the default of 0f makes a
                // missing extra fail.
                assertEquals(title, 2.0f, started.getFloatExtra("scale", 0f), 0f);
            }
            if ((Boolean) r[3])
            {
                assertEquals(title, "Google", started.getStringExtra("market"));
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) r[1];
            // Opening each target with the intent it was really given proves that it accepts those
            // extras without finishing at once.
            assertFalse(title, open(screen, started).isFinishing());
        }
    }

    /** Job 2: each linked screen opens with its title and Up closes it. */
    @Test
    public void linkedScreensShowTheirTitleAndCloseOnUp()
    {
        Context c = RuntimeEnvironment.getApplication();
        // Google Classroom and Bulk Email are opened directly here, since the hub tests above
        // never show their rows.
        Object[][] screens = {
            {SettingsBackup.class, c.getString(R.string.BackupRestore)},
            {SettingsDisplay.class, c.getString(R.string.GeneralSettings)},
            {SettingsCloudAccount.class, c.getString(R.string.CloudOptions)},
            {SettingsGoogleClassroom.class, "Google Classroom"},
            {SettingsBulkEmailOptions.class, c.getString(R.string.BulkEmail)}};
        for (Object[] s : screens)
        {
            @SuppressWarnings("unchecked")
            Class<? extends AppCompatActivity> cls = (Class<? extends AppCompatActivity>) s[0];
            AppCompatActivity screen = open(cls, intent(cls));
            assertEquals(s[1], screen.getSupportActionBar().getTitle());
            assertFalse(screen.isFinishing());
            // A RoboMenuItem with android.R.id.home stands for the toolbar's Up arrow.
            screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertTrue(cls.getName(), screen.isFinishing());
        }
    }

    /** Job 3: security switch saved on Back and Up, readable label, rows per biometric answer, settings link. */
    @Test
    public void securitySavesSwitchAndFollowsBiometricAnswer()
    {
        Context c = RuntimeEnvironment.getApplication();
        // The shadow controls what the screen's BiometricManager reports, and each later setting
        // applies to the screen opened after it.
        ShadowBiometricManager biometric = Shadow.extract(c.getSystemService(BiometricManager.class));
        android.content.SharedPreferences prefs = c.getSharedPreferences("UserDB", Context.MODE_PRIVATE);

        biometric.setCanAuthenticate(true);
        // commit writes at once, so the screen opened next reads true.
        prefs.edit().putBoolean("useFingerPrint", true).commit();
        SettingsSecurity security = open(SettingsSecurity.class, intent(SettingsSecurity.class));
        assertTrue(security.fingerPrintSwitch.isChecked());
        assertTrue(shown(security).contains(c.getString(R.string.BiometricSecurityExplained)));
        assertEquals(View.VISIBLE, ((View) security.fingerPrintSwitch.getParent()).getVisibility());
        // While biometrics are available, the link to the system security settings stays hidden.
        assertEquals(View.GONE, find(security.getWindow().getDecorView(), c.getString(R.string.SecuritySettings)).getVisibility());
        TextView label = (TextView) find(security.getWindow().getDecorView(), c.getString(R.string.EnableBiomtetrics));
        View layout = ((ViewGroup) security.findViewById(android.R.id.content)).getChildAt(0);
        // The label's text colour must differ from the layout's plain-colour background, so the
        // label can be read. The cast requires that background to be a ColorDrawable.
        assertNotEquals(((ColorDrawable) layout.getBackground()).getColor(), label.getCurrentTextColor());
        security.fingerPrintSwitch.performClick();
        security.onBackPressed();
        // The click turned the switch from true to false. The default of true means this only
        // passes if Back wrote false.
        assertFalse(prefs.getBoolean("useFingerPrint", true));
        assertTrue(security.isFinishing());

        // The reopened screen reads the false saved by Back. The Up path then saves true, and the
        // default of false proves the write.
        security = open(SettingsSecurity.class, intent(SettingsSecurity.class));
        assertFalse(security.fingerPrintSwitch.isChecked());
        security.fingerPrintSwitch.performClick();
        security.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(prefs.getBoolean("useFingerPrint", false));
        assertTrue(security.isFinishing());

        // canAuthenticate stays false for the rest of the test. Only the error type changes what
        // is shown: with none enrolled, the switch row hides and the settings link appears.
        biometric.setCanAuthenticate(false);
        biometric.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        security = open(SettingsSecurity.class, intent(SettingsSecurity.class));
        assertTrue(shown(security).contains(c.getString(R.string.RegisterBiometric)));
        assertEquals(View.GONE, ((View) security.fingerPrintSwitch.getParent()).getVisibility());
        View link = find(security.getWindow().getDecorView(), c.getString(R.string.SecuritySettings));
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(security).getNextStartedActivity().getAction());

        // With no hardware, both the switch row and the settings link are hidden.
        biometric.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE);
        security = open(SettingsSecurity.class, intent(SettingsSecurity.class));
        assertTrue(shown(security).contains(c.getString(R.string.NoBiometricHardwarePresent)));
        assertEquals(View.GONE, ((View) security.fingerPrintSwitch.getParent()).getVisibility());
        assertEquals(View.GONE, find(security.getWindow().getDecorView(), c.getString(R.string.SecuritySettings)).getVisibility());
    }

    /** Job 4: other apps rows open the market's store page, the fifth card only for Google, two columns over 900 dp. */
    @Test
    @Config(qualifiers = "w900dp-h800dp-mdpi")
    public void otherAppsOpenStorePagesPerMarket()
    {
        Context c = RuntimeEnvironment.getApplication();
        String[] titles = {c.getString(R.string.TeacherAideDemo2), c.getString(R.string.MenuRubricScorerFree),
            c.getString(R.string.MenuClassCalendar), c.getString(R.string.MenuRandomStudent2Demo),
            c.getString(R.string.MenuDailyTaskTracker2)};
        String[] ids = {"teacheraidepro3", "rubricscorer2", "classplanner2", "randomstudent3", "dailytasktracker3"};
        String[][] markets = {{"Google", "market://details?id=com.apps.ips."},
            {"Amazon", "amzn://apps/android?p=com.apps.ips."}, {"SS", "samsungapps://ProductDetail/com.apps.ips."}};
        for (String[] market : markets)
        {
            OtherApps apps = open(OtherApps.class, intent(OtherApps.class).putExtra("market", market[0]));
            boolean google = market[0].equals("Google");
            // The fifth row exists only for the Google market.
            assertEquals(market[0], google, find(apps.getWindow().getDecorView(), "  " + titles[4]) != null);
            for (int i = 0; i < (google ? 5 : 4); i++)
            {
                Intent started = tap(apps, "  " + titles[i]);
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(market[1] + ids[i], started.getDataString());
            }
            // At exactly 900 dp, the first and third rows share one container, so the screen lays
            // them out in a single column.
            assertSame(row(apps, "  " + titles[0]).getParent().getParent(), row(apps, "  " + titles[2]).getParent().getParent());
        }

        // The new qualifiers apply to activities created after this call, and 901 dp is just over
        // the limit.
        RuntimeEnvironment.setQualifiers("w901dp-h800dp-mdpi");
        // No market extra is given here, and the fifth row is still found at the end of the test.
        OtherApps wide = open(OtherApps.class, intent(OtherApps.class));
        ViewGroup left = (ViewGroup) row(wide, "  " + titles[0]).getParent().getParent();
        ViewGroup right = (ViewGroup) row(wide, "  " + titles[2]).getParent().getParent();
        assertNotSame(left, right);
        // Two different containers under one parent form the two columns. The third and fifth rows
        // sit in the right one.
        assertSame(left.getParent(), right.getParent());
        assertSame(right, row(wide, "  " + titles[4]).getParent().getParent());
    }
}
