/*
 * Robolectric tests of LogOverallUI on class 0, "Math, 7B", with students Ann Lee and Bob Ray
 * whose student and parent notes are stored as padded comma lists under keys built from class,
 * names and number. setUp fixes a time zone where it is mid-afternoon and writes the fixture;
 * tearDown puts the zone back. The helpers drive the screen as a user would: picking popup items
 * by title, pressing dialog buttons after idling the main looper, typing into the focused field
 * and setting dates in the picker. Stored lists are compared with times masked as T, and visible
 * rows as strings of V and G.
 */
package com.apps.ips.teachernotes3;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.apps.ips.teachernotes3.ScreensOpenTest.intent;
import static com.apps.ips.teachernotes3.ScreensOpenTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/** The class log's jobs; Ann has notes from 2015, last month and today. */
@RunWith(RobolectricTestRunner.class)
public class LogOverallUITest
{
    /**
     * Zone in force before each test, put back in tearDown so the fixed zone does not outlive the
     * test.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private SharedPreferences prefs;
    private int today;

    @Before
    public void setUp()
    {
        // A zone where it is 15:xx now, far from midnight, with no summer time.
        long hour = System.currentTimeMillis() / 3600000 % 24;
        // hour is the UTC hour, so GMT+(15 - hour) makes it 15:xx locally, e.g. hour 10 gives
        // GMT+5; at hour 0 GMT-9 is used, which is 15:xx of the day before. Plain GMT offsets have
        // no summer time, and the notes at 22:00 and 23:00 today are still later today.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", hour == 0 ? -9 : 15 - hour)));
        // Day of month in the fixed zone; notes are placed relative to it.
        today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", 0);
        // Slot 0 is "Math*! 7B", shown as "Math, 7B"; the commas leave the other slots' names
        // empty.
        put("classNames", "Math*! 7B" + ",".repeat(19));
        // Students in triples of first name, last name and number; these form the note keys, as in
        // sNotes0AnnLee1 and sNotes0BobRay2.
        put("classStudentNames0", "Ann", "Lee", 1, "Bob", "Ray", 2);
        // Student notes are triples of time, text and rating ("N", "P" or empty): Ann has one very
        // old note, one on the 15th of last month, and two today at 22:00 and 23:00.
        put("sNotes0AnnLee1", 1433160000000L, "Old", "N", at(-1, 15, 12), "Mid", "", at(0, today, 22), "Good#! Ann|now", "P", at(0, today, 23), "Late", "");
        // Parent notes are pairs of time and text with no rating.
        put("pNotes0AnnLee1", 1433160000000L, "Gone", at(-1, 15, 12), "Called", at(0, today, 23), "Sent");
    }

    @After
    public void tearDown()
    {
        TimeZone.setDefault(ZONE);
    }

    /**
     * Local time at hour:00:00 on the given day, months from this month; Calendar rolls an
     * out-of-range day over, so day 0 is the last day of the month before. Milliseconds are
     * dropped, e.g. at(-1, 15, 12) is noon on the 15th of last month.
     */
    static long at(int months, int day, int hour)
    {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + months, day, hour, 0, 0);
        return c.getTimeInMillis() / 1000 * 1000;
    }

    void put(String key, Object... fields)
    {
        // Adds a blank field at each end, so fields "a" and "b" are stored as " ,a,b, ".
        String s = " ,";
        for (Object f : fields)
        {
            s += f + ",";
        }
        prefs.edit().putString(key, s + " ").commit();
    }

    Object[] many(int count, String rating)
    {
        Object[] notes = new Object[count];
        for (int i = 0; i < count; i++)
        {
            // Each element carries its own commas: a time of noon yesterday plus i ms, text "n"
            // and the rating, so with ",P" it reads "T,n,P" once masked; the i offset keeps each
            // time distinct.
            notes[i] = at(0, today - 1, 12) + i + ",n" + rating;
        }
        return notes;
    }

    String stored(String key)
    {
        // Masks every 13-digit millisecond time as T, so a stored list compares without the clock.
        return prefs.getString(key, "").replaceAll("\\d{13}", "T");
    }

    static ActivityController<LogOverallUI> start()
    {
        // Creates, starts and resumes the log for class 0 with the extras ScreensOpenTest.intent
        // adds.
        return Robolectric.buildActivity(LogOverallUI.class, intent(LogOverallUI.class).putExtra("currentClass", 0)).setup();
    }

    static String shows(View... views)
    {
        String s = "";
        for (View view : views)
        {
            s += view.getVisibility() == View.VISIBLE ? "V" : "G";
        }
        return s;
    }

    static String rows(LogOverallUI a)
    {
        // One V or G per note row of Ann, the first student, reading only as many rows as she has
        // notes on the open tab.
        return shows(Arrays.copyOf(a.noteRows[0], a.isStudentLog ? a.studentNoteCounts[0] : a.parentNoteCounts[0]));
    }

    static void choose(String title)
    {
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        int i = 0;
        // Finds the popup item whose title matches exactly and runs its action as a tap would.
        while (!title.contentEquals(menu.getItem(i).getTitle()))
        {
            i++;
        }
        menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
    }

    static void range(LogOverallUI a, String label)
    {
        a.rangeLabel.performClick();
        choose(label);
    }

    static AlertDialog dialog()
    {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static boolean says(int message)
    {
        // True when the latest dialog has a view showing the given string resource.
        return labelled(RuntimeEnvironment.getApplication().getString(message)) != null;
    }

    static void press(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        // Idles the main looper so work the button posts has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View labelled(String text)
    {
        ArrayList<View> views = new ArrayList<>();
        dialog().getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.isEmpty() ? null : views.get(0);
    }

    /**
     * Writes into whichever view has focus in the latest dialog.
     */
    static void type(String text)
    {
        ((TextView) dialog().getCurrentFocus()).setText(text);
    }

    /**
     * Clicks the view holding the tab's label rather than the label itself.
     */
    static void tab(TextView tab)
    {
        ((View) tab.getParent()).performClick();
    }

    /**
     * Opens the field's picker, sets the given day in the month that many months away, passing
     * Calendar's 0-based month, and confirms.
     */
    static void pick(TextView field, int months, int day)
    {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day);
        picker.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 1: the class, its cards, today's notes coloured by rating. */
    @Test
    public void showsTheClass()
    {
        var a = start().get();
        // Title, Bob's name card, the default Today range and Ann's third note, whose "#!" shows
        // as a comma and "|" as a line break.
        assertEquals("Math, 7B Bob RayTodayGood, Ann\nnow",
                a.getSupportActionBar().getTitle() + "" + a.nameViews[1].getText() + a.rangeLabel.getText() + a.noteViews[0][2].getText());
        // Today hides Ann's old and last-month notes and shows both of today's.
        assertEquals("GGVV", rows(a));
        // Rating colours in Ann's order: N red, empty grey, P the toolbar colour.
        int[] colours = {R.color.colorRed, R.color.colorGreyEnabled, R.color.ToolBarColor};
        for (int i = 0; i < 3; i++)
        {
            assertEquals(a.getColor(colours[i]), a.noteViews[0][i].getCurrentTextColor());
        }
    }

    /** Job 2: quick notes stored rated in time order; no list or the limit alerts. */
    @Test
    public void addsQuickNotes()
    {
        // Bob's one note lies two days ahead, so notes added now sort before it.
        put("sNotes0BobRay2", at(0, today + 2, 12), "Later", "P");
        put("quickPNotes", "Kind", "Well done#! Bob");
        var controller = start();
        var a = controller.get();
        // No neutral list is stored yet, so the neutral button only alerts; the sad button offers
        // "Missing homework" with no sad list stored.
        a.neutralButtons[1].performClick();
        assertTrue(says(R.string.NoQuickNotesAvailable));
        a.happyButtons[1].performClick();
        choose("Well done, Bob");
        a.sadButtons[1].performClick();
        choose("Missing homework");
        put("quickNeuNotes", "Read aloud");
        // The neutral list stored meanwhile is used after stop and restart, without a new screen.
        controller.pause().stop().restart().start().resume();
        a.neutralButtons[1].performClick();
        choose("Read aloud");
        // The three new notes in order, rated P, N and empty, then Later; the comma of "Well done,
        // Bob" is stored as "#!".
        assertEquals(" ,T,Well done#! Bob,P,T,Missing homework,N,T,Read aloud,,T,Later,P, ", stored("sNotes0BobRay2"));

        // The limit is 100 notes a student without premium and 400 with it: from 99 notes, "Kind"
        // makes the 100th with no new dialog, and the next press shows MaxNotesAlert.
        for (int limit : new int[] {100, 400})
        {
            ((GlobalVar) RuntimeEnvironment.getApplication()).setPremium(limit == 400);
            put("sNotes0BobRay2", many(limit - 1, ",P"));
            a = start().get();
            AlertDialog before = dialog();
            a.happyButtons[1].performClick();
            choose("Kind");
            assertTrue(before == dialog());
            a.happyButtons[1].performClick();
            assertTrue(before != dialog() && says(R.string.MaxNotesAlert));
        }
    }

    /** Job 3: typed notes escaped, neutral unless rated; Cancel stores nothing. */
    @Test
    public void typesNotes()
    {
        var a = start().get();
        a.editButtons[1].performClick();
        // The comma is stored as "#!" and the line break as "|"; a note left unrated gets an empty
        // rating, and "Needs Improvement" gives N.
        type("Hi, all\nsoon");
        press(dialog(), BUTTON_POSITIVE);
        a.editButtons[1].performClick();
        type("Loud");
        labelled("Needs Improvement").performClick();
        press(dialog(), BUTTON_POSITIVE);
        a.editButtons[1].performClick();
        // Cancel adds nothing to the stored list.
        press(dialog(), BUTTON_NEGATIVE);
        assertEquals(" ,T,Hi#! all|soon,,T,Loud,N, ", stored("sNotes0BobRay2"));
    }

    /** Job 4: the parent tab shows and adds parent notes. */
    @Test
    public void parentTabKeepsParentNotes()
    {
        put("quickParentNotes", "Sent letter#! signed");
        var a = start().get();
        tab(a.parentTab);
        // On the parent tab Ann's happy and sad buttons are gone, and of her three parent notes
        // only today's shows.
        assertEquals("GG GGV", shows(a.happyButtons[0], a.sadButtons[0]) + " " + rows(a));
        assertTrue(shown(a).contains("Sent") && !shown(a).contains("Late"));
        // Parent quick notes come from quickParentNotes through the neutral button and are stored
        // as time and text pairs.
        a.neutralButtons[1].performClick();
        choose("Sent letter, signed");
        a.editButtons[1].performClick();
        type("Met mum");
        press(dialog(), BUTTON_POSITIVE);
        assertEquals(" ,T,Sent letter#! signed,T,Met mum, ", stored("pNotes0BobRay2"));
        // Back on the student tab the rating buttons return and student notes replace parent
        // notes.
        tab(a.studentTab);
        assertEquals("VV", shows(a.happyButtons[0], a.sadButtons[0]));
        assertTrue(shown(a).contains("Late") && !shown(a).contains("Met mum"));
    }

    /** Jobs 5 and 1: the ranges filter rows, are stored and used on the next start. */
    @Test
    public void picksTheDateRange()
    {
        // This week's Sunday at 06:00, as DAY_OF_WEEK counts Sunday as 1: on Wednesday the 10th
        // (4) it is day 7.
        long sunday = at(0, today - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 1, 6);
        // Ann's notes: very old, the 2nd of last month, the 1st of this month at 16:00, this
        // Sunday, and today at 23:00.
        put("sNotes0AnnLee1", 1528000000000L, "Old", "", at(-1, 2, 12), "Last", "", at(0, 1, 16), "This", "",
                sunday, "Sunday", "", at(0, today, 23), "Late", "");
        var a = start().get();
        String[] labels = {"Today", "This week", "This month", "Last month", "All"};
        // A "." matches a note that may fall either way: the 1st and Sunday can both be today, the
        // 1st can be in this week, and Sunday can be in last month.
        String[] expected = {"Today GG..V", "Week GG.VV", "Month GGV.V", "LastMonth GVG.G", "All VVVVV"};
        for (int i = 0; i < 5; i++)
        {
            range(a, labels[i]);
            assertTrue(expected[i], (prefs.getString("allRangeType", "") + " " + rows(a)).matches(expected[i]) && labels[i].contentEquals(a.rangeLabel.getText()));
        }
        // A new start reads the stored "All" range.
        assertEquals("VVVVV", rows(start().get()));

        // A custom range from the 1st to the 2nd of last month shows only the note on the 2nd and
        // stores "Custom" with both bounds.
        range(a, "Specific date range");
        AlertDialog custom = dialog();
        pick(a.startDateView, -1, 1);
        pick(a.endDateView, -1, 2);
        press(custom, BUTTON_POSITIVE);
        assertEquals("Custom" + a.startDate + a.endDate + "GVGGG",
                prefs.getString("allRangeType", "") + prefs.getLong("allCustomStartDate", 0) + prefs.getLong("allCustomEndDate", 0) + rows(a));
        // The custom range is kept on the next start.
        assertEquals("GVGGG", rows(start().get()));
        range(a, "Specific date range");
        custom = dialog();
        // A start 240 months back, then Cancel, leaves the shown rows as they were.
        pick(a.startDateView, -240, 1);
        press(custom, BUTTON_NEGATIVE);
        assertEquals("GVGGG", rows(a));
    }

    static String csv(LogOverallUI a) throws Exception
    {
        // Confirming writes the class CSV, named after the class as shown.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.EmailCSV));
        press(dialog(), BUTTON_POSITIVE);
        return new String(Files.readAllBytes(new File(a.getExternalFilesDir(null), "TeacherNotes/ArchiveCSV/TeacherNotes-StudentCSV_Math, 7B.csv").toPath()));
    }

    /** Job 6: the CSV of the notes in range is sent through the app's FileProvider. */
    @Test
    public void sendsTheCsv() throws Exception
    {
        var a = start().get();
        String date = "\"" + new SimpleDateFormat("MMM d, yyyy").format(at(0, today, 22)) + "\",\"";
        String written = csv(a);
        // Only today's notes are written; the "|" break becomes two spaces, and Bob, having none,
        // gets only his name line.
        assertEquals("Math, 7B\n\n\n Ann Lee,\n" + date + "Good, Ann  now\"\n" + date + "Late\"\n\n Bob Ray,\n", written);
        Intent sent = shadowOf(a).getNextStartedActivity();
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out by ACTION_SEND with a content URI of the app's provider, and reading
        // that URI back gives the same bytes.
        assertTrue(sent.getAction().equals(Intent.ACTION_SEND) && stream.toString().startsWith("content://com.apps.ips.teachernotes3.provider/"));
        try (InputStream in = a.getContentResolver().openInputStream(stream))
        {
            assertEquals(written, new String(in.readAllBytes()));
        }
    }

    /** Job 7: PDF needs premium; the switch picks pages; the HTML holds notes and legend. */
    @Test
    public void makesThePdf() throws Exception
    {
        // Without premium, PDF only alerts.
        start().get().onOptionsItemSelected(new RoboMenuItem(R.id.PDF));
        assertTrue(says(R.string.CombinedPDFNoPremium));
        ((GlobalVar) RuntimeEnvironment.getApplication()).setPremium(true);
        var a = start().get();
        File separate = new File(a.getExternalFilesDir(null), "PDF/Math, 7B_All_Student_Notes.pdf");
        separate.getParentFile().mkdirs();
        // A file left at the separate-page path beforehand no longer exists after choosing
        // separate pages and confirming.
        assertTrue(separate.createNewFile());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.PDF));
        ((ViewGroup) labelled("Each student on a separate page").getParent()).getChildAt(1).performClick();
        press(dialog(), BUTTON_POSITIVE);
        assertTrue(!separate.exists());

        String all = a.getAllNotesHtml();
        String pages = a.getSeparatePagesHtml();
        String note = "<FONT COLOR =\"00A600\">Good, Ann<br>now";
        // The legend names Positive, Needs Improvement and Neutral, each in its colour.
        assertTrue(all.contains("Positive&nbsp&nbsp&nbsp<FONT COLOR =\"C14F60\">Needs Improvement&nbsp&nbsp&nbsp<FONT COLOR =\"000000\">Neutral<BR>"));
        // The combined table holds only students with notes in range: Ann's notes from today, not
        // last month's "Mid", and no Bob.
        assertTrue(all.contains("<TD>Ann&nbspLee</TD>") && all.contains(note) && !all.contains("Mid") && !all.contains("Bob"));
        // Separate pages list every student, and Bob, with no notes in range, ends with
        // NoNotesAvailableInRange.
        assertTrue(pages.contains(note) && !pages.contains("Mid") && pages.contains("Bob&nbspRay<br>"));
        assertTrue(pages.endsWith("<br>" + a.getString(R.string.NoNotesAvailableInRange)));
    }

    /** Job 8: a name opens LogUI with the index and extras. */
    @Test
    public void opensTheStudentsLog()
    {
        var a = start().get();
        // Bob is at position 1 while his stored number is 2; "i" carries the position, and scale
        // 2.0, "phone" and "Google" are passed along.
        a.nameViews[1].performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(LogUI.class.getName() + 1 + 2.0 + "phoneGoogle", started.getComponent().getClassName() + started.getIntExtra("i", 0)
                + started.getFloatExtra("scale", 0) + started.getStringExtra("deviceType") + started.getStringExtra("market"));
    }

    /** Job 9: recreating keeps tab, class and range. */
    @Test
    public void recreatingKeepsTabClassAndRange()
    {
        var controller = start();
        range(controller.get(), "Last month");
        tab(controller.get().parentTab);
        // The preference is changed behind the screen, yet the recreated screen shows Last month
        // on the parent tab, GVG, so tab and range come from its saved state.
        prefs.edit().putString("allRangeType", "Today").commit();
        LogOverallUI a = controller.recreate().get();
        assertEquals("Math, 7B false GVG", a.getSupportActionBar().getTitle() + " " + a.isStudentLog + " " + rows(a));
    }
}
