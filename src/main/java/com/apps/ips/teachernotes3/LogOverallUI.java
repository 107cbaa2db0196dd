/*
 * Shows every student in one class as a card of dated notes, lets the teacher add student or
 * parent notes from that list, and exports the notes in a chosen date range as a PDF or an emailed
 * CSV. Notes are kept in SharedPreferences as one comma-joined string per student and log type.
 * drawScreen parses these strings into parallel per-student arrays and a grid of reusable views.
 * Each edit appends to those arrays, sorts them, writes the whole string back through saveNotes
 * and then redraws. startDate and endDate come from onStart, the range popup or the custom dialog,
 * and they decide which rows updateNoteVisibility shows and which notes the HTML and CSV exports
 * include. isStudentLog switches every path between the student log (time, text and rating per
 * note) and the parent log (time and text), and the shared arrays hold whichever log was drawn
 * last.
 */
package com.apps.ips.teachernotes3;

import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LogOverallUI extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Holds contentLayout inside the scroll view. On screens wider than 600dp, onCreate pads its
     * sides so the cards sit in a centred 600dp column.
     */
    LinearLayout rootContainer;
    /**
     * One horizontal row per student and note slot, indexed [student][note], each holding a date
     * view and a note view. The 200 by 400 size matches maxStudents and maxNotesLarge.
     */
    LinearLayout[][] noteRows = new LinearLayout[200][400];
    /**
     * Rating chosen in the add-note dialog: "P", "N" or "" for neutral. showAddNoteDialog resets
     * it to "" each time the dialog opens.
     */
    String noteType;
    /**
     * For each student, the number of note rows drawScreen has already created in student mode.
     * Later redraws reuse those rows and build only the extra ones.
     */
    int[] noteViewCounts = new int[200];
    /**
     * Tappable label that shows the current range name or the custom start and end dates. Tapping
     * it opens selectRangePopup.
     */
    TextView rangeLabel;
    /**
     * Holds "Today", "Week", "Month", "LastMonth", "All" or "Custom" and is persisted under
     * allRangeType. onStart rebuilds the range from it, and any other stored value falls into the
     * All branch there.
     */
    String rangeType;
    TextView startDateView;
    TextView endDateView;
    /**
     * Set to "startDate" or "endDate" just before the date picker opens. It tells the picker
     * callback which pending date to fill.
     */
    String dateTarget = "";
    /**
     * Shared calendar that the date labels move to the committed start or end before
     * showDatePicker hands it to DateDialogFragment.
     */
    Calendar calendar;
    /**
     * Range bounds in epoch milliseconds. updateNoteVisibility, both HTML builders and exportCsv
     * filter notes against them.
     */
    long startDate;
    long endDate;
    /**
     * Working copies that the date picker edits while the custom-range dialog is open. They
     * replace startDate and endDate only when Save is pressed, so Dismiss leaves the active range
     * unchanged.
     */
    long pendingStartDate;
    long pendingEndDate;
    LinearLayout contentLayout;
    /**
     * Pixel width of the date column in each note row. onCreate sets it equal to dateWidth.
     */
    int nameWidth;
    /**
     * Pixel width of the note text column: the content width minus the date column and another 10
     * pixels.
     */
    int noteWidth;
    /**
     * Resolved from the theme's selectableItemBackground attribute in onCreate, so that tappable
     * labels show touch feedback.
     */
    TypedValue selectableBackground;
    /**
     * Both flags are set by checkPdfViewers just before a PDF is opened, and they decide which
     * installed viewer package the view intent is pinned to.
     */
    boolean hasAdobeReader;
    boolean hasGooglePdfViewer;
    TextView studentTab;
    TextView parentTab;
    /**
     * True for the student log and false for the parent log. It picks the preference key prefix
     * (sNotes or pNotes), the number of stored items per note (three or two) and which face
     * buttons are visible.
     */
    boolean isStudentLog;
    /**
     * Rating labels that onStart reads with string-resource fallbacks. They appear on the add-note
     * buttons and in the HTML legend.
     */
    String positiveTitle;
    String improvementTitle;
    String neutralTitle;
    String deviceType;
    String market;
    /**
     * Number of students whose card and header row already exist. drawScreen creates views only
     * for indices at or past it and reuses the rest, so it never decreases.
     */
    int rowsBuilt;

    /**
     * Multiplier for the date column width: 1.1, 1.3 or 1.5, chosen from the screen width in dp.
     */
    double textScale;
    int screenWidth;
    int screenWidthDp;
    /**
     * Pixels per dp, taken from the launching activity's extras rather than read from the display.
     * Every dp-based size in this class is multiplied by it.
     */
    float scale;

    BottomAppBar bottomBar;
    /**
     * Latest date picker fragment created by showDatePicker.
     */
    DateDialogFragment dateDialog;

    TextView pdfDateHeader;

    /**
     * Base spacing of 5dp in pixels. Most paddings in this class are small multiples of it.
     */
    int padding;
    int classIndex;
    int maxClasses = 20;
    /**
     * Note limit per student for adding. The add handlers refuse once the stored count reaches
     * maxNotes - 1. onCreate raises it to maxNotesLarge (400) for premium or pro users, which
     * equals the second dimension of the note arrays.
     */
    int maxNotes = 100;
    int maxNotesLarge = 400;
    /**
     * First dimension of every per-student array below.
     */
    int maxStudents = 200;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * File mode passed to getSharedPreferences when opening the UserDB store.
     */
    int mode = MODE_PRIVATE;
    boolean isPremium;
    boolean isPro;

    /**
     * Number of stored student notes and parent notes per student. drawScreen sets both from the
     * parsed strings, and the add paths increase the active one by one.
     */
    int[] studentNoteCounts = new int[maxStudents];
    int[] parentNoteCounts = new int[maxStudents];


    /**
     * Parallel arrays for one log's notes, indexed [student][note]: time in epoch milliseconds,
     * encoded text (commas stored as #! and line breaks as |) and rating. They hold whichever log
     * drawScreen last parsed, so they only make sense together with the current isStudentLog.
     */
    long[][] noteTimes = new long[maxStudents][maxNotesLarge];
    String[][] noteTexts = new String[maxStudents][maxNotesLarge];
    String[][] noteRatings = new String[maxStudents][maxNotesLarge];
    /**
     * Per-student views that drawScreen builds once and then reuses: the card, its coloured header
     * row, the name label and the four action buttons.
     */
    LinearLayout[] studentCards = new LinearLayout[maxStudents];
    LinearLayout[] studentRows = new LinearLayout[maxStudents];
    TextView[] nameViews = new TextView[maxStudents];
    ImageView[] happyButtons = new ImageView[maxStudents];
    ImageView[] sadButtons = new ImageView[maxStudents];
    ImageView[] neutralButtons = new ImageView[maxStudents];
    ImageView[] editButtons = new ImageView[maxStudents];
    /**
     * Date and text views for each note inside noteRows. exportCsv reads their text back, so
     * drawScreen must have built them for the current log first.
     */
    TextView[][] studentDateViews = new TextView[maxStudents][maxNotesLarge];
    TextView[][] noteViews = new TextView[maxStudents][maxNotesLarge];
    /**
     * Student identity loaded by loadStudentNames. The class index followed by first name, last
     * name and id forms each student's preference key.
     */
    String[] firstNames = new String[maxStudents];
    String[] lastNames = new String[maxStudents];
    String[] studentIds = new String[maxStudents];

    /**
     * Display names for up to maxClasses classes. loadClassNames fills every slot, using a
     * numbered default for empty ones.
     */
    String[] classNames = new String[maxClasses];
    /**
     * Base text size in sp: 12, 14 or 16 depending on screen width. Other text sizes add small
     * offsets to it.
     */
    int baseTextSize;
    /**
     * Number of students in the current class, as parsed by loadStudentNames. Every per-student
     * loop runs up to it.
     */
    int studentCount;

    // Create arrays for possible quick notes types
    String[] positiveQuickNotes = new String[50];
    /**
     * The quick-note arrays hold decoded text (commas restored and | turned into line breaks),
     * with room for 50 entries of each kind.
     */
    String[] needsImprovementQuickNotes = new String[50];
    String[] neutralQuickNotes = new String[50];
    String[] parentQuickNotes = new String[50];

    /**
     * Live entry count of each quick-note array, set by loadQuickNotes. A count of zero makes the
     * matching face button show the no-quick-notes alert instead of a popup.
     */
    int positiveNoteCount;
    int needsImprovementCount;
    int neutralNoteCount;
    int parentNoteCount;

    private void showToast(String text) {
        Toast.makeText(LogOverallUI.this, text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Builds one HTML page for the whole class: class name, log title, a colour legend in student
     * mode, then a three-column table (student, date, note) holding only the notes strictly
     * between startDate and endDate. It reads each student's string from preferences into local
     * arrays that shadow the fields of the same names, so building a PDF leaves the on-screen
     * arrays untouched.
     */
    public String getAllNotesHtml() {

        // Day of week plus short date, for example "Mon, Mar 3" in an English locale, used for the
        // date column.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, MMM d", Locale.getDefault());

        long[] noteTimes = new long[maxNotesLarge];
        String[] noteTexts = new String[maxNotesLarge];
        String[] noteRatings = new String[maxNotesLarge];

        String result;
        StringBuilder sb = new StringBuilder();
        String noteStr;

        // The class name heads the page. The style block from getHtmlStyle supplies the roundLeft
        // and roundRight classes used on the header cells below.
        sb.append("<body style='margin:20;'>" +
                "<FONT SIZE=3>" + classNames[classIndex] + "<br>");
        sb.append("<html><head>" + getHtmlStyle() + "</head>");

        if (isStudentLog) {
            sb.append(getString(R.string.StudentNotes) + "<br>");
        } else {
            sb.append(getString(R.string.ParentNotes) + "<br>");
        }


        // The legend entries use the same font colours that the P and N note cells get further
        // down, so the report explains its own colouring.
        if (isStudentLog) {
            sb.append(getString(R.string.Legend) + ":&nbsp");
            sb.append("<FONT COLOR =\"00A600\">");
            sb.append(positiveTitle + "&nbsp&nbsp&nbsp");
            sb.append("<FONT COLOR =\"C14F60\">");
            sb.append(improvementTitle + "&nbsp&nbsp&nbsp");
            sb.append("<FONT COLOR =\"000000\">");
            sb.append(neutralTitle);
            sb.append("<BR><BR>");
        }

        // Build HTML string of table rows

        sb.append("<table border=\"0\" cellspacing = \"0\" cellpadding = \"4\">");
        // Header row: a blank corner cell over the name column, then the Date and Notes headings.
        sb.append("<tr><th class=\"roundLeft\" bgcolor=\"188F46\">" + "&nbsp" + "</th><td bgcolor=\"188F46\">" + "<FONT COLOR = \"FFFFFF\"><b>" + "&nbsp" + getString(R.string.Date) +
                "</b></td><th class=\"roundRight\" bgcolor=\"188F46\"><FONT SIZE=3><B>"
                + "&nbsp" + getString(R.string.Notes) + "&nbsp</B>" + "</th></tr>");

        String bgString;
        // Counts only students who have notes in range, so the two row shades alternate between
        // the students that are listed rather than by student index.
        int colorIndex = 0;

        if (isStudentLog) {

            for (int i1 = 0; i1 < studentCount; i1++) {

                // read all student notes and set counter
                String fileString = "sNotes" + classIndex + firstNames[i1] + lastNames[i1] + studentIds[i1];
                // A missing key falls back to " , ", which splits into two padding items and so
                // yields zero notes.
                String noteString = prefs.getString(fileString, " , ");
                String[] allStrings = noteString.split(",");
                // Each student note takes three items between the leading and trailing padding
                // items. Example: " ,1700,Hi,P, " splits into 5 items, and (5 - 2) / 3 = 1 note.
                int noteCount = (allStrings.length - 2) / 3;

                int validNoteCount = 0;

                for (int i3 = 0; i3 < noteCount; i3++) {
                    int stringPosition = i3 * 3;
                    // Item 1 + 3k is the time, item 2 + 3k the text and item 3 + 3k the rating. A
                    // time that is not a number throws NumberFormatException out of this method;
                    // drawScreen substitutes the current time instead.
                    noteTimes[i3] = Long.parseLong(allStrings[stringPosition + 1]);
                    noteTexts[i3] = allStrings[stringPosition + 2];
                    noteRatings[i3] = allStrings[stringPosition + 3];
                }

                for (int i2 = 0; i2 < noteCount; i2++) {
                    // Both bounds are exclusive here, the same as in getSeparatePagesHtml and
                    // exportCsv.
                    if (noteTimes[i2] > startDate && noteTimes[i2] < endDate) {
                        validNoteCount= validNoteCount +1;
                    }
                }


                // A student with no note in range gets no rows at all, not even a name row.
                if (validNoteCount > 0) {

                    if (colorIndex % 2 == 0) {
                        bgString = "BGCOLOR=\"#F5F5F5\"";
                    } else {
                        bgString = "BGCOLOR=\"#EBEBEB\"";
                    }
                    colorIndex++;

                    // Repeated dates are blanked so that only the first note of each day shows its
                    // date. Example: notes on Mar 3, Mar 3 and Mar 4 print "Mon, Mar 3", "" and
                    // "Tue, Mar 4".
                    String oldDateString = "";
                    int displayCount = 0;

                    for (int i2 = 0; i2 < noteCount; i2++) {
                        if (noteTimes[i2] > startDate && noteTimes[i2] < endDate) {
                            String dateString = simpleDateFormat.format(new Date(noteTimes[i2]));
                            if (dateString.equals(oldDateString)) {
                                dateString = "";
                            } else {
                                oldDateString = dateString;
                            }

                            // The student's name fills only the first row for that student; later
                            // rows leave the name cell empty.
                            if (displayCount == 0) {
                                sb.append("<TR " + bgString + "><TD>" + firstNames[i1] + "&nbsp" + lastNames[i1] + "</TD><TD><FONT SIZE=3>" + "&nbsp" + dateString + "&nbsp</TD>");
                            } else {
                                sb.append("<TR " + bgString + "><TD></TD><TD><FONT SIZE=3>" + "&nbsp" + dateString + "&nbsp</TD>");
                            }
                            displayCount++;

                            // P notes and N notes each get their own font colour. Any other
                            // rating, including "", keeps the default colour.
                            if (noteRatings[i2].equals("P")) {
                                noteStr = "<FONT COLOR =\"00A600\">";
                            } else if (noteRatings[i2].equals("N")) {
                                noteStr = "<FONT COLOR =\"C14F60\">";
                            } else {
                                noteStr = "";
                            }

                            // Decodes the stored text: #! becomes a comma again and | becomes an
                            // HTML line break.
                            sb.append("<TD>" + noteStr + noteTexts[i2].replace("#!", ",").replace("|","<br>") + "&nbsp&nbsp</TD></TR>");


                        }
                    }
                }
            }
        } else {

            // The parent branch mirrors the student one, except that each note takes two items
            // (time and text) and has no rating colour.
            for (int i1 = 0; i1 < studentCount; i1++) {

                // read all parent notes and set counter
                String fileString = "pNotes" + classIndex + firstNames[i1] + lastNames[i1] + studentIds[i1];
                String noteString = prefs.getString(fileString, " , ");
                String[] allStrings = noteString.split(",");
                // Example: " ,1700,Call home, " splits into 4 items, and (4 - 2) / 2 = 1 note.
                int noteCount = (allStrings.length - 2) / 2;


                int validNoteCount = 0;

                for (int i3 = 0; i3 < noteCount; i3++) {
                    int stringPosition = i3 * 2;
                    noteTimes[i3] = Long.parseLong(allStrings[stringPosition + 1]);
                    noteTexts[i3] = allStrings[stringPosition + 2];
                }


                for (int i2 = 0; i2 < noteCount; i2++) {
                    if (noteTimes[i2] > startDate && noteTimes[i2] < endDate) {
                        validNoteCount= validNoteCount +1;
                    }
                }


                if (validNoteCount > 0) {


                    if (colorIndex % 2 == 0) {
                        bgString = "BGCOLOR=\"#F5F5F5\"";
                    } else {
                        bgString = "BGCOLOR=\"#EBEBEB\"";
                    }
                    colorIndex++;

                    String oldDateString = "";
                    int displayCount = 0;

                    for (int i2 = 0; i2 < noteCount; i2++) {
                        if (noteTimes[i2] > startDate && noteTimes[i2] < endDate) {
                            String dateString = simpleDateFormat.format(new Date(noteTimes[i2]));
                            if (dateString.equals(oldDateString)) {
                                dateString = "";
                            } else {
                                oldDateString = dateString;
                            }

                            if (displayCount == 0) {
                                sb.append("<TR " + bgString + "><TD>" + firstNames[i1] + "&nbsp" + lastNames[i1] + "</TD><TD><FONT SIZE=3>&nbsp" + dateString + "&nbsp</TD>");
                            } else {
                                sb.append("<TR " + bgString + "><TD></TD><TD><FONT SIZE=3>&nbsp" + dateString + "&nbsp</TD>");
                            }
                            displayCount++;

                            sb.append("<TD>" + noteTexts[i2].replace("#!", ",").replace("|", "<br>") + "&nbsp&nbsp</TD></TR>");
                        }
                    }
                }
            }
        }

        // close the table and finish string
        sb.append("</TABLE>");
        result = sb.toString();


        return result;
    }


    /**
     * Builds one section per student: name, log title, class name, a legend in student mode, then
     * either a date and note table or a no-notes message. CSS page breaks separate the sections,
     * so in the PDF each student starts on a new page. Notes are parsed from preferences into
     * local arrays with the same encoding as getAllNotesHtml and filtered strictly between
     * startDate and endDate.
     */
    public String getSeparatePagesHtml() {


        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, MMM d", Locale.getDefault());

        long[] studentNoteTimes = new long[maxNotesLarge];
        String[] studentNoteTexts = new String[maxNotesLarge];
        String[] studentNoteRatings = new String[maxNotesLarge];

        StringBuilder sb = new StringBuilder();

        String noteStr;

        for (int i1 = 0; i1 < studentCount; i1++) {

            // Every student section opens with its own body and head markup, so the style block is
            // repeated for each student.
            sb.append("<body style='margin:20;'>" +
                    "<FONT COLOR =\"000000\">" +
                    "<FONT SIZE=3>" + firstNames[i1] +
                    "&nbsp" + lastNames[i1] + "<br>");

            sb.append("<html><head>" + getHtmlStyle() + "</head>");

            if (isStudentLog) {
                sb.append(getString(R.string.StudentNotes) + "<br>");
            } else {
                sb.append(getString(R.string.ParentNotes) + "<br>");
            }

            sb.append(classNames[classIndex] + "<BR><BR>");

            // This legend lists only the positive and needs-improvement titles.
            if (isStudentLog) {
                sb.append(getString(R.string.Legend) + ":&nbsp");
                sb.append("<FONT COLOR =\"00A600\">");
                sb.append(positiveTitle + "&nbsp&nbsp&nbsp");
                sb.append("<FONT COLOR =\"C14F60\">");
                sb.append(improvementTitle);
                sb.append("<BR>");
                sb.append("<BR>");
            }

            if (isStudentLog) {

                // read all student notes and set counter
                String fileString = "sNotes" + classIndex + firstNames[i1] + lastNames[i1] + studentIds[i1];
                String noteString = prefs.getString(fileString, " , ");
                String[] allStrings = noteString.split(",");
                int noteCount = (allStrings.length - 2) / 3;

                // check for notes in range and set a boolean
                boolean notesInRange = false;


                for (int i3 = 0; i3 < noteCount; i3++) {
                    int stringPosition = i3 * 3;
                    studentNoteTimes[i3] = Long.parseLong(allStrings[stringPosition + 1]);
                    studentNoteTexts[i3] = allStrings[stringPosition + 2];
                    studentNoteRatings[i3] = allStrings[stringPosition + 3];
                }

                // A single note strictly inside the range is enough to draw the table for this
                // student.
                for (int i2 = 0; i2 < noteCount; i2++) {
                    if (studentNoteTimes[i2] > startDate && studentNoteTimes[i2] < endDate) {
                        notesInRange = true;
                    }
                }

                if (notesInRange) {
                    sb.append("<table border=\"0\" cellspacing = \"0\" cellpadding = \"4\">");
                    // Two-column header; the student's name already appears in the section
                    // heading.
                    sb.append(
                            "<tr>" +
                                    "<th class=\"roundLeft\" bgcolor=\"188F46\">" + "&nbsp" + getString(R.string.Date) + "</th>" +
                                    "<th class=\"roundRight\" bgcolor=\"188F46\"><FONT SIZE=4><B>" + "&nbsp" + getString(R.string.Notes) + "&nbsp</B></th></tr>");


                    // Reset for each student so that each student's first listed note always shows
                    // its date.
                    String oldDateString = "";

                    for (int i2 = 0; i2 < noteCount; i2++) {
                        if (studentNoteTimes[i2] > startDate && studentNoteTimes[i2] < endDate) {
                            String dateString = simpleDateFormat.format(new Date(studentNoteTimes[i2]));
                            if (dateString.equals(oldDateString)) {
                                dateString = "";
                            } else {
                                oldDateString = dateString;
                            }

                            sb.append("<TR><TD bgcolor = \"#EBEBEB\"><FONT SIZE=3>&nbsp" + dateString + "&nbsp</TD>");

                            if (studentNoteRatings[i2].equals("P")) {
                                noteStr = "<FONT COLOR =\"00A600\">";
                            } else if (studentNoteRatings[i2].equals("N")) {
                                noteStr = "<FONT COLOR =\"C14F60\">";
                            } else {
                                noteStr = "";
                            }

                            sb.append("<TD bgcolor = \"#EBEBEB\">" + noteStr + studentNoteTexts[i2].replace("#!", ",").replace("|", "<br>") + "&nbsp&nbsp</TD></TR>");
                        }
                    }
                    sb.append("</TABLE>");
                } else {
                    // A student without notes in range still gets a section, holding this message.
                    // The combined report omits such students instead.
                    sb.append("<br>" + getString(R.string.NoNotesAvailableInRange));
                }

            } else {

                // read all parent notes and set counter
                String fileString = "pNotes" + classIndex + firstNames[i1] + lastNames[i1] + studentIds[i1];
                String noteString = prefs.getString(fileString, " , ");
                String[] allStrings = noteString.split(",");
                // Parent notes take two items each. Example: " ,1700,Call, " splits into 4 items,
                // giving 1 note.
                int noteCount = (allStrings.length - 2) / 2;

                // check for notes in range and set a boolean
                boolean notesInRange = false;


                for (int i3 = 0; i3 < noteCount; i3++) {
                    int stringPosition = i3 * 2;
                    studentNoteTimes[i3] = Long.parseLong(allStrings[stringPosition + 1]);
                    studentNoteTexts[i3] = allStrings[stringPosition + 2];
                }


                for (int i2 = 0; i2 < noteCount; i2++) {
                    if (studentNoteTimes[i2] > startDate && studentNoteTimes[i2] < endDate) {
                        notesInRange = true;
                    }
                }

                if (notesInRange) {

                    sb.append("<table border=\"0\" cellspacing = \"0\" cellpadding = \"4\">");
                    sb.append("<tr><th class=\"roundLeft\" bgcolor=\"188F46\">" + "&nbsp" + getString(R.string.Date) + "</th><th class=\"roundRight\" bgcolor=\"188F46\"><FONT SIZE=4><B>"
                            + "&nbsp" + getString(R.string.Notes) + "&nbsp</B></th></tr>");

                    String oldDateString = "";

                    for (int i2 = 0; i2 < noteCount; i2++) {
                        if (studentNoteTimes[i2] > startDate && studentNoteTimes[i2] < endDate) {
                            String dateString = simpleDateFormat.format(new Date(studentNoteTimes[i2]));
                            if (dateString.equals(oldDateString)) {
                                dateString = "";
                            } else {
                                oldDateString = dateString;
                            }

                            sb.append("<TR><TD bgcolor = \"#EBEBEB\"><FONT SIZE=3>&nbsp" + dateString + "&nbsp</TD>");

                            sb.append("<TD bgcolor = \"#EBEBEB\">" + studentNoteTexts[i2].replace("#!", ",").replace("|", "<br>") + "&nbsp&nbsp</TD></TR>");
                        }
                    }
                    sb.append("</TABLE>");
                } else {
                    sb.append("<br>" + getString(R.string.NoNotesAvailableInRange));

                }
            }

            // The page break goes before the next student's section, so no break follows the last
            // student.
            if (i1 < studentCount - 1) {
                sb.append("<P style=\"page-break-before: always\">");
            }
        }

        return sb.toString();
    }

    /**
     * Reads the comma-joined class list and fills every class slot, using "ClassName N" wherever
     * an entry is empty.
     */
    public void loadClassNames () {
        // The default has 21 commas, giving 22 items: padding at index 0 and index 21, with 20
        // empty names at 1 to 20, so every slot gets its numbered default. The stored string needs
        // at least 21 items, or the index i1 + 1 runs past the end of the array.
        String tempClassNames = prefs.getString("classNames", " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] classNamesArray = tempClassNames.split(",");

        // sets class names if not already set
        for (int i1=0; i1<maxClasses; i1++) {
            if (classNamesArray[i1+1].equals("")) {
                classNames [i1] = getString(R.string.ClassName) + " " + (i1+1);
            } else {
                // Class names store commas as *!, a different marker from the #! used in note
                // text.
                classNames [i1] = classNamesArray[i1+1].replace("*!", ",");
            }

        }
    }
    /**
     * Parses classStudentNames<classIndex> into first name, last name and id triples after the
     * leading padding item. Example: " ,Ann,Lee,7, " splits into 5 items, and (5 - 2) / 3 = 1
     * student. It must run before drawScreen, because every per-student key is built from these
     * fields.
     */
    public void loadStudentNames () {
        String studentNamesStr = "classStudentNames" + classIndex;

        String tempStudentNames = prefs.getString(studentNamesStr, " , ");
        String[] tempStudentNamesArray = tempStudentNames.split(",");
        studentCount = (tempStudentNamesArray.length - 2) / 3;

        for (int i1 = 0; i1 < studentCount; i1++) {
            firstNames[i1] = tempStudentNamesArray[i1 * 3 + 1];
            lastNames[i1] = tempStudentNamesArray[i1 * 3 + 2];
            studentIds[i1] = tempStudentNamesArray[i1 * 3 + 3];
        }
    }

    /**
     * Loads the four quick-note lists that the face-button popups offer. The positive and
     * needs-improvement lists fall back to built-in defaults, while the neutral and parent lists
     * default to none. Each list has one item per note between a leading and a trailing padding
     * item, so the count is the number of items minus 2.
     */
    public void loadQuickNotes () {
        // Retrieve all positive quicknotes from sharedpref and split by commas
                String quickNotesArray1 = prefs.getString("quickPNotes",
                        " ," + getString(R.string.PNote0default) + "," + getString(R.string.PNote1default) +
                                "," + getString(R.string.PNote2default) + "," + getString(R.string.PNote3default) + ", ");
                String[] positiveQuickNotesArray0 = quickNotesArray1.split(",");

                // the first and last entries are padding, so they are not counted
                positiveNoteCount = (positiveQuickNotesArray0.length - 2);

                // Place the positive notes in an array
                for (int i1 = 0; i1 < positiveNoteCount; i1++) {
                    positiveQuickNotes[i1] = positiveQuickNotesArray0[i1 + 1].replace("#!", ",").replace("|", "\n"); // restore commas and line breaks
                }

        // There are no default neutral notes: " , " gives a count of 0.
        String quickNotesArray2 = prefs.getString("quickNeuNotes",
                " , ");
        String[] neutralQuickNotesArray0 = quickNotesArray2.split(",");

        // the first and last entries are padding, so they are not counted
        neutralNoteCount = (neutralQuickNotesArray0.length - 2);

        // Place the neutral notes in an array
        for (int i1 = 0; i1 < neutralNoteCount; i1++) {
            neutralQuickNotes[i1] = neutralQuickNotesArray0[i1 + 1].replace("#!", ",").replace("|", "\n"); // restore commas and line breaks
        }

        // Retrieve all negative quicknotes from sharedpref and split by commas
        String quickNotesArray3 = prefs.getString("quickNNotes",
                " ," + getString(R.string.NNote0default) + "," + getString(R.string.NNote1default) +
                        "," + getString(R.string.NNote2default) + "," + getString(R.string.NNote3default) +
                        "," + getString(R.string.NNote4default) + "," + getString(R.string.NNote5default) + ", ");
        // With no saved list, the six default notes plus two padding items give 8 items, so the
        // count is 6.
        String[] needsImprovementQuickNotesArray0 = quickNotesArray3.split(",");

        // Split array on , to find the number of notes present
        needsImprovementCount = (needsImprovementQuickNotesArray0.length - 2);

        // Place the negative notes in an array
        for (int i2 = 0; i2 < needsImprovementCount; i2++) {
            needsImprovementQuickNotes[i2] = needsImprovementQuickNotesArray0[i2 + 1].replace("#!", ",").replace("|", "\n");
        }

        // Retrieve all parent quicknotes from sharedpref and split by commas

        String quickNotesArray4 = prefs.getString("quickParentNotes", " , ");
        // Parent quick notes also default to none. With no saved list, the neutral button in
        // parent mode shows the no-quick-notes alert.
        String[] parentQuickNotesArray0 = quickNotesArray4.split(",");

        // Split array on , to find the number of notes present
        parentNoteCount = (parentQuickNotesArray0.length - 2);

        // Place the note in an array
        for (int i3 = 0; i3 < parentNoteCount; i3++) {
            parentQuickNotes[i3] = parentQuickNotesArray0[i3 + 1].replace("#!", ",").replace("|", "\n");
        }
    }

    /**
     * Rebuilds the card list for the current log. It tints the active tab, then for each student
     * reuses or creates the card and header row, re-reads both note strings from preferences,
     * refreshes both count arrays and the active log's note arrays, and refills the note rows.
     * Every stored note is shown here, so updateNoteVisibility must run afterwards to hide rows
     * outside the range, and the callers always pair the two.
     */
    public void drawScreen () {      // draws the screen

        // The active tab uses the toolbar colour and the other tab a fixed grey.
        if (isStudentLog) {
            studentTab.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            parentTab.setTextColor(Color.rgb(140, 140, 140));
        } else {
            parentTab.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            studentTab.setTextColor(Color.rgb(140, 140, 140));
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d", Locale.getDefault());

        int flexibleTextViewWidth;

        // The name label leaves about 200dp for the four buttons. Example: at scale 3 on a 1080px
        // (360dp) screen, 1080 * 0.9 - 600 = 372px. Above 600dp the column is capped at 600dp, so
        // scale 2 gives 1200 - 400 = 800px.
        if (screenWidthDp > 600) {
            flexibleTextViewWidth = (int) ((int) (600 * scale) - scale * 200);
        } else {
            flexibleTextViewWidth = (int) (screenWidth * 0.9 - scale * 200);
        }


        // Every card is detached first because reused cards are added again below, and Android
        // refuses to add a view that still has a parent.
        contentLayout.removeAllViews();

        for (int i1 = 0; i1 < studentCount; i1++) {

            // Cards are kept between redraws, and only students at or past rowsBuilt get a new
            // one. Because rowsBuilt only grows, a student index keeps its card for the life of
            // the activity.
            if (i1 >= rowsBuilt) {
                studentCards[i1] = new LinearLayout(this);
                studentCards[i1].setOrientation(LinearLayout.VERTICAL);
                studentCards[i1].setGravity(Gravity.CENTER);
                studentCards[i1].setBackgroundResource(R.drawable.white_rectangle_with_corners);
                studentCards[i1].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
                studentCards[i1].setPadding(0, 0, 0, padding);
                studentCards[i1].setClipToOutline(true);
                studentCards[i1].setElevation(5);
            }

            // removes all the views inside the card and builds them fresh each time
            studentCards[i1].removeAllViews();

            // builds the header row only for students beyond the rows already built

            if (i1 >= rowsBuilt) {
                // The header row is created once per student. Its listeners capture index, so they
                // keep acting on the same student slot across redraws.
                studentRows[i1] = new LinearLayout(this);
                studentRows[i1].setOrientation(LinearLayout.HORIZONTAL);
                studentRows[i1].setGravity(Gravity.CENTER);
                studentRows[i1].setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));

                // The listeners read this final copy rather than the loop variable, so each one is
                // bound to its own student.
                final int index = i1;

                // defines the name views within each row
                nameViews[i1] = new TextView(this);
                nameViews[i1].setWidth(flexibleTextViewWidth);
                nameViews[i1].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                nameViews[i1].setTextColor(Color.WHITE);
                nameViews[i1].setTextSize(baseTextSize + 4);
                nameViews[i1].setPadding(padding, padding, padding, padding);
                nameViews[i1].setBackgroundResource(selectableBackground.resourceId);

                // Tapping the name opens the per-student log screen and passes the student index
                // together with the scale, device type and market values this activity received.
                nameViews[i1].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent newActivity = new Intent(LogOverallUI.this, LogUI.class);
                        newActivity.putExtra("i", index);
                        newActivity.putExtra("scale", scale);
                        newActivity.putExtra("deviceType", deviceType);
                        newActivity.putExtra("market", market);
                        startActivity(newActivity);
                    }
                });

                happyButtons[i1] = new ImageView(this);
                happyButtons[i1].setImageResource(R.drawable.vector_happy_face);
                happyButtons[i1].setPadding(padding*2, padding, padding*2, padding);
                happyButtons[i1].setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

                happyButtons[i1].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // First checks that positive quick notes exist, then re-reads the stored
                        // student string to count notes against the limit before the popup is
                        // offered.
                        if (positiveNoteCount > 0) {

                            String positiveNoteFileString = "sNotes" + classIndex + firstNames[index] + lastNames[index] + studentIds[index];
                            String positiveNoteString = prefs.getString(positiveNoteFileString, " , ");
                            String PositiveString1 = positiveNoteString.trim();
                            String[] allPositiveStrings = PositiveString1.split(",");
                            int positiveNoteCount = (allPositiveStrings.length - 2) / 3;// each note takes 3 array items


                            // With maxNotes at 100 the popup opens only while fewer than 99 notes
                            // are counted; with 400 the limit is 399, so the new note's index
                            // stays inside the arrays' 400 slots.
                            if (positiveNoteCount < maxNotes -1) {
                                showPositivePopup(happyButtons[index], index);

                            } else {
                                showAlert(getString(R.string.Alert), getString(R.string.MaxNotesAlert));
                            }

                        } else {
                            showAlert(getString(R.string.Alert), getString(R.string.NoQuickNotesAvailable));
                        }
                    }
                });

                neutralButtons[i1] = new ImageView(this);
                neutralButtons[i1].setImageResource(R.drawable.vector_neutral_face);
                neutralButtons[i1].setPadding(padding * 2, padding, padding * 2, padding);
                neutralButtons[i1].setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

                neutralButtons[i1].setOnClickListener (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The neutral face serves both logs. It needs neutral quick notes in
                        // student mode and parent quick notes in parent mode, and it counts three
                        // or two items per note to match.
                        if ((isStudentLog && neutralNoteCount > 0) || (!isStudentLog && parentNoteCount > 0)) {

                            String neutralNoteFileString;
                            String neutralNoteString;
                            String NeutralString1;
                            String[] allNeutralStrings;
                            int neutralNoteCount = 0;

                            if (isStudentLog) {
                                neutralNoteFileString = "sNotes" + classIndex + firstNames[index] + lastNames[index] + studentIds[index];
                                neutralNoteString = prefs.getString(neutralNoteFileString, " , ");
                                NeutralString1 = neutralNoteString.trim();
                                allNeutralStrings = NeutralString1.split(",");
                                neutralNoteCount = (allNeutralStrings.length - 2) / 3;// each student note takes 3 array items
                            } else {
                                neutralNoteFileString = "pNotes" + classIndex + firstNames[index] + lastNames[index] + studentIds[index];
                                neutralNoteString = prefs.getString(neutralNoteFileString, " , ");
                                NeutralString1 = neutralNoteString.trim();
                                allNeutralStrings = NeutralString1.split(",");
                                neutralNoteCount = (allNeutralStrings.length - 2) / 2;// each parent note takes 2 array items
                            }

                            if (neutralNoteCount < maxNotes - 1) {
                                showNeutralPopup(neutralButtons[index], index);

                            } else {
                                showAlert(getString(R.string.Alert), getString(R.string.MaxNotesAlert));
                            }

                        } else {
                            showAlert(getString(R.string.Alert), getString(R.string.NoQuickNotesAvailable));

                        }
                    }
                });

                sadButtons[i1] = new ImageView(this);
                sadButtons[i1].setImageResource(R.drawable.vector_sad_face);
                sadButtons[i1].setPadding(padding * 2, padding, padding * 2, padding);
                sadButtons[i1].setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

                sadButtons[i1].setOnClickListener (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The sad face is visible only in student mode, so this handler reads the
                        // student key only.
                        if (needsImprovementCount > 0) {
                            String needsImprovementNoteFileString;
                            String needsImprovementNoteString;
                            String NeedsImprovementString1;
                            String[] allNeedsImprovementStrings;
                            int needsImprovementNoteCount = 0;

                            needsImprovementNoteFileString = "sNotes" + classIndex + firstNames[index] + lastNames[index] + studentIds[index];
                            needsImprovementNoteString = prefs.getString(needsImprovementNoteFileString, " , ");
                            NeedsImprovementString1 = needsImprovementNoteString.trim();
                            allNeedsImprovementStrings = NeedsImprovementString1.split(",");
                            needsImprovementNoteCount = (allNeedsImprovementStrings.length - 2) / 3;// each note takes 3 array items

                            if (needsImprovementNoteCount < maxNotes - 1) {
                                showNeedsImprovementPopup(sadButtons[index], index);
                            } else if (maxNotes == 100) {
                                showAlert(getString(R.string.Alert), getString(R.string.MaxNotesAlert));

                            } else {
                                showAlert(getString(R.string.Alert), getString(R.string.MaxNotesFinalAlert));
                            }

                        } else {
                            showAlert(getString(R.string.Alert), getString(R.string.NoQuickNotesAvailable));
                        }
                    }
                });

                editButtons[i1] = new ImageView(this);
                editButtons[i1].setImageResource(R.drawable.vector_edit);
                editButtons[i1].setPadding(padding * 2, padding, padding * 2, padding);
                editButtons[i1].setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

                // The edit button opens the free-text dialog for whichever log is active, under
                // the same note limit as the faces.
                editButtons[i1].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String fileString;
                        String noteString;
                        String trimmedNoteString = "";
                        String[] allStrings1;

                        fileString = (isStudentLog ? "sNotes" : "pNotes") + classIndex + firstNames[index] + lastNames[index] + studentIds[index];
                        noteString = prefs.getString(fileString, " , ");
                        trimmedNoteString = noteString.trim();
                        allStrings1 = trimmedNoteString.split(",");
                        int noteCount = (allStrings1.length - 2) / (isStudentLog ? 3 : 2);// a student note takes 3 array items, a parent note 2

                        if (noteCount < maxNotes - 1) {
                            showAddNoteDialog(index);

                        } else {

                            showAlert(getString(R.string.Alert), getString(R.string.MaxNotesAlert));
                        }
                    }
                });

                // add the columns to the row

                studentRows[i1].addView(nameViews[i1]);
                // Header order from left to right: name, positive face, neutral face,
                // needs-improvement face, edit.
                studentRows[i1].addView(happyButtons[i1]);
                studentRows[i1].addView(neutralButtons[i1]);
                studentRows[i1].addView(sadButtons[i1]);
                studentRows[i1].addView(editButtons[i1]);

                // counts the total number of rows built (used to decide whether to build
                // new rows or simply edit existing ones)

                rowsBuilt++;
            }

            // Set on every draw, including reused rows. The leading space carries into the CSV
            // student line, because exportCsv reads this text.
            nameViews[i1].setText(" " + firstNames[i1] + " " + lastNames[i1]);

            // The header row is re-added first so that it stays above the note rows added below.
            studentCards[i1].addView(studentRows[i1]);

            // adds all student and parent notes
            String fileStringS = "sNotes" + classIndex + firstNames[i1] + lastNames[i1] + studentIds[i1];
            // Both logs are parsed on every draw so that both count arrays stay current, but only
            // the active log fills the note arrays.
            String noteStringS = prefs.getString(fileStringS, " , ");
            String[] allStringsS = noteStringS.split(",");

            String fileStringP = "pNotes" + classIndex + firstNames[i1] + lastNames[i1] + studentIds[i1];
            String noteStringP = prefs.getString(fileStringP, " , ");
            String[] allStringsP = noteStringP.split(",");

            // assigns note count
            studentNoteCounts[i1] = (allStringsS.length - 2) / 3;
            // Three items per student note and two per parent note, after the two padding items
            // are removed.
            parentNoteCounts[i1] = (allStringsP.length - 2) / 2;

            // add notes to student card layouts - include loops to build more text views if required
            if (isStudentLog) {

                // Student rows are reused: slots below noteViewCounts keep their views and only
                // get new text and colour, and views are built only for notes past that count.
                for (int i2 = 0; i2 < studentNoteCounts[i1]; i2++) {
                    try {
                        // A non-numeric time is replaced by the current time for display, so one
                        // bad entry does not stop the screen from drawing.
                        noteTimes[i1][i2] = Long.parseLong(allStringsS[i2 * 3 + 1]);
                    } catch (NumberFormatException e) {
                        noteTimes[i1][i2] = System.currentTimeMillis();
                    }
                    String dateString = simpleDateFormat.format(new Date(noteTimes[i1][i2]));
                    int textIndex = i2 * 3;
                    noteTexts[i1][i2] = allStringsS[textIndex + 2];
                    noteRatings[i1][i2] = allStringsS[textIndex + 3];

                    // noteViewCounts only ever grows, so a row slot built once stays available for
                    // every later student-mode draw.
                    if (i2 >= noteViewCounts[i1]) {

                        studentDateViews[i1][i2] = new TextView(this);
                        studentDateViews[i1][i2].setWidth(nameWidth);
                        studentDateViews[i1][i2].setTextSize(baseTextSize + 1);

                        studentDateViews[i1][i2].setPadding(padding * 2, padding, padding, padding);
                        studentDateViews[i1][i2].setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));

                        noteViews[i1][i2] = new TextView(this);
                        noteViews[i1][i2].setWidth(noteWidth);
                        noteViews[i1][i2].setTextSize(baseTextSize + 2);
                        noteViews[i1][i2].setPadding(padding, padding, padding, padding);

                        noteRows[i1][i2] = new LinearLayout(this);
                        noteRows[i1][i2].setOrientation(LinearLayout.HORIZONTAL);

                        noteRows[i1][i2].addView(studentDateViews[i1][i2]);
                        noteRows[i1][i2].addView(noteViews[i1][i2]);

                        noteViewCounts[i1]++;
                    }
                    studentDateViews[i1][i2].setText(" " + dateString);
                    noteViews[i1][i2].setText(noteTexts[i1][i2].replace("#!", ",").replace("|", "\n"));

                    // The colour follows the rating: P uses the toolbar colour, N uses red and
                    // anything else uses grey.
                    if (allStringsS[textIndex + 3].equals("P")) {
                        noteViews[i1][i2].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                    } else if (allStringsS[textIndex + 3].equals("N")) {
                        noteViews[i1][i2].setTextColor(ContextCompat.getColor(this, R.color.colorRed));
                    } else {
                        noteViews[i1][i2].setTextColor(ContextCompat.getColor(this, R.color.colorGreyEnabled));
                    }

                    studentCards[i1].addView(noteRows[i1][i2]);

                }
                // An empty TextView after each card adds vertical space between cards.
                contentLayout.addView(studentCards[i1]);
                // Add a margin card
                TextView marginText = new TextView(this);
                marginText.setText("");
                contentLayout.addView(marginText);

            } else {
                // handle parent notes

                for (int i2 = 0; i2 < parentNoteCounts[i1]; i2++) {
                    // Parent rows are built fresh on every draw and written into the same row and
                    // view slots that student mode uses.
                    try {
                        noteTimes[i1][i2] = Long.parseLong(allStringsP[i2 * 2 + 1]);
                    } catch (NumberFormatException e) {
                        noteTimes[i1][i2] = System.currentTimeMillis();
                    }
                    String dateString = simpleDateFormat.format(new Date(noteTimes[i1][i2]));
                    noteTexts[i1][i2] = allStringsP[i2 * 2 + 2];

                    // defines the date views within each row
                    studentDateViews[i1][i2] = new TextView(this);
                    studentDateViews[i1][i2].setWidth(nameWidth);
                    studentDateViews[i1][i2].setText(" " + dateString);
                    studentDateViews[i1][i2].setPadding(padding *2, padding, padding, padding);
                    studentDateViews[i1][i2].setTextSize(baseTextSize + 1);
                    studentDateViews[i1][i2].setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));

                    noteViews[i1][i2] = new TextView(this);
                    noteViews[i1][i2].setWidth(noteWidth);
                    noteViews[i1][i2].setTextSize(baseTextSize + 2);
                    noteViews[i1][i2].setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
                    studentDateViews[i1][i2].setPadding(padding*2, padding, padding, padding);
                    noteViews[i1][i2].setText(noteTexts[i1][i2].replace("#!", ",").replace("|", "\n"));

                    noteRows[i1][i2] = new LinearLayout(this);
                    noteRows[i1][i2].setOrientation(LinearLayout.HORIZONTAL);

                    noteRows[i1][i2].addView(studentDateViews[i1][i2]);
                    noteRows[i1][i2].addView(noteViews[i1][i2]);

                    studentCards[i1].addView(noteRows[i1][i2]);

                }
                contentLayout.addView(studentCards[i1]);
                // Add a margin card
                TextView marginText = new TextView(this);
                marginText.setText("");
                contentLayout.addView(marginText);
            }
        }

    }

    /**
     * Writes one student's notes for the active log back in the comma format the loaders parse,
     * under sNotes or pNotes followed by the class index and student key. Example: one student
     * note at time 1700 with text Hi and rating P becomes " ,1700,Hi,P, ". It writes whatever the
     * arrays hold, so it must follow a drawScreen for the same log, which leaves that student's
     * full list in the arrays.
     */
    public void saveNotes (int index) {
        String newFileString;
        // Leading padding item; the trailing " " added when the string is stored closes the list.
        String newNoteTosaveS = " ,";

        newFileString = firstNames[index] + lastNames[index] + studentIds[index];

        if (isStudentLog) {

            // Text is written as stored, so commas must already be encoded as #!, or they would
            // split into extra items on the next read.
            for (int i2 = 0 ; i2 < studentNoteCounts[index]; i2++) {
                newNoteTosaveS = newNoteTosaveS
                        + noteTimes[index][i2] + ","
                        + noteTexts[index][i2] + ","
                        + noteRatings[index][i2] + ",";
            }
            prefsEditor.putString("sNotes" + classIndex + newFileString, newNoteTosaveS + " ");
        } else {
            for (int i2 = 0 ; i2 < parentNoteCounts[index]; i2++) {
                newNoteTosaveS = newNoteTosaveS
                        + noteTimes[index][i2] + ","
                        + noteTexts[index][i2] + ",";
            }
            prefsEditor.putString("pNotes" + classIndex + newFileString, newNoteTosaveS + " ");
        }


        // commit writes synchronously, so the drawScreen that follows reads the new string.
        prefsEditor.commit();
    }


    /**
     * Shows the needs-improvement quick notes as a popup menu whose item ids are their array
     * positions. Choosing one appends it with rating N and the current time, then the notes are
     * sorted, saved and redrawn.
     */
    public void showNeedsImprovementPopup (View v, int index) {
            String[] needsImprovementQuickNotesModifed = new String[needsImprovementCount];

            for (int i1 = 0; i1 < needsImprovementCount; i1++) {
                needsImprovementQuickNotesModifed[i1] = needsImprovementQuickNotes[i1].replace("#!", ",").replace("|", "\n");
            }

            PopupMenu popup = new PopupMenu(LogOverallUI.this, v);
            for (int i4 = 0; i4 < needsImprovementCount; i4++) {
                // Item id i4 equals the array index, and the listener uses it to look the chosen
                // text up again.
                popup.getMenu().add(0, i4, 0, needsImprovementQuickNotesModifed[i4]);
            }


            // Create a listener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // The new note goes into the first free slot, studentNoteCounts[index], before
                    // the count is raised.
                    noteTimes[index][studentNoteCounts[index]] = System.currentTimeMillis();
                    // Commas are encoded as #! again so that the quick-note text cannot break the
                    // comma-separated storage.
                    noteTexts[index][studentNoteCounts[index]] = needsImprovementQuickNotesModifed[item.getItemId()].replace(",", "#!");
                    noteRatings[index][studentNoteCounts[index]] = "N";
                    studentNoteCounts[index]++;

                    // The order matters: sort so the stored list stays in time order, save it,
                    // redraw from the saved string, then apply the date filter again.
                    sortNotesByDate(index);
                    saveNotes(index);
                    drawScreen();
                    updateNoteVisibility();

                    return true;
                }
            });

        popup.show();

    }




    /**
     * In student mode it offers the neutral quick notes and stores the choice with an empty rating
     * in the student log. In parent mode it offers the parent quick notes and appends to the
     * parent log, where saveNotes ignores the rating.
     */
    public void showNeutralPopup (View v, int index) {

        if (isStudentLog) {

            String[] neutralQuickNotesModifed = new String[neutralNoteCount];

            for (int i1 = 0; i1 < neutralNoteCount; i1++) {
                neutralQuickNotesModifed[i1] = neutralQuickNotes[i1].replace("#!", ",").replace("|", "\n");
            }

            PopupMenu popup = new PopupMenu(LogOverallUI.this, v);
            for (int i4 = 0; i4 < neutralNoteCount; i4++) {
                popup.getMenu().add(0, i4, 0, neutralQuickNotesModifed[i4]);
            }


            // Create a listener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    noteTimes[index][studentNoteCounts[index]] = System.currentTimeMillis();
                    noteTexts[index][studentNoteCounts[index]] = neutralQuickNotesModifed[item.getItemId()].replace(",", "#!");
                    noteRatings[index][studentNoteCounts[index]] = "";
                    studentNoteCounts[index]++;

                    sortNotesByDate(index);
                    saveNotes(index);
                    drawScreen();
                    updateNoteVisibility();

                    return true;
                }
            });

            popup.show();
        } else {

            String[] parentQuickNotesModifed = new String[parentNoteCount];

            for (int i1 = 0; i1 < parentNoteCount; i1++) {
                parentQuickNotesModifed[i1] = parentQuickNotes[i1].replace("#!", ",").replace("|", "\n");
            }

            PopupMenu popup = new PopupMenu(LogOverallUI.this, v);
            for (int i4 = 0; i4 < parentNoteCount; i4++) {
                popup.getMenu().add(0, i4, 0, parentQuickNotesModifed[i4]);
            }


            // Create a listener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Parent notes use parentNoteCounts as the next free slot and raise it
                    // afterwards.
                    noteTimes[index][parentNoteCounts[index]] = System.currentTimeMillis();
                    noteTexts[index][parentNoteCounts[index]] = parentQuickNotesModifed[item.getItemId()].replace(",", "#!");
                    noteRatings[index][parentNoteCounts[index]] = "";
                    parentNoteCounts[index]++;

                    sortNotesByDate(index);
                    saveNotes(index);
                    drawScreen();
                    updateNoteVisibility();

                    return true;
                }
            });

            popup.show();

        }
    }

    /**
     * Same flow as the needs-improvement popup, but with the positive quick notes and rating P.
     */
    public void showPositivePopup (View v, int index) {
        String[] positiveQuickNotesModifed = new String[positiveNoteCount];

        for (int i1 = 0; i1 < positiveNoteCount; i1++) {
            positiveQuickNotesModifed[i1] = positiveQuickNotes[i1].replace("#!", ",").replace("|", "\n");
        }

        PopupMenu popup = new PopupMenu(LogOverallUI.this, v);
        for (int i4 = 0; i4 < positiveNoteCount; i4++) {
            popup.getMenu().add(0, i4, 0, positiveQuickNotesModifed[i4]);
        }


        // Create a listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                noteTimes[index][studentNoteCounts[index]] = System.currentTimeMillis();
                noteTexts[index][studentNoteCounts[index]] = positiveQuickNotesModifed[item.getItemId()].replace(",", "#!");
                noteRatings[index][studentNoteCounts[index]] = "P";
                studentNoteCounts[index]++;

                sortNotesByDate(index);
                saveNotes(index);
                drawScreen();
                updateNoteVisibility();

                return true;
            }
        });

        popup.show();

    }

    /**
     * Shows a non-cancelable dialog with tappable start and end dates. The date picker writes into
     * pendingStartDate and pendingEndDate and updates the labels. Save copies them into startDate
     * and endDate, stores the range as Custom in preferences and redraws; Dismiss discards them.
     */
    public void showCustomDateRangeDialog() {
        // access to the custom date range popup menu

        SimpleDateFormat formatDate = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

        // Starting from the current range means a side the user does not touch keeps its old value
        // on Save.
        pendingStartDate = startDate;
        pendingEndDate = endDate;

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder (this);

        LinearLayout dateMain = new LinearLayout(this);
        dateMain.setOrientation(LinearLayout.VERTICAL);

        // The label column is 140dp wide so that the start and end rows line up.
        int startEndDateHeaderTextWidth = (int) (140 * scale);

        LinearLayout dateStartLayout = new LinearLayout(this);
        dateStartLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateStartLayout.setPadding(padding * 2, padding * 2, padding, padding);

        TextView dateStartHeaderLabel = new TextView(this);
        dateStartHeaderLabel.setText(getString(R.string.StartDate) + ":");
        dateStartHeaderLabel.setWidth(startEndDateHeaderTextWidth);
        dateStartHeaderLabel.setPadding(padding, padding, padding * 4, padding);
        dateStartHeaderLabel.setTextSize(16);

        startDateView = new TextView(this);
        startDateView.setText(getString(R.string.Select));
        startDateView.setPadding(padding, padding, padding, padding);
        startDateView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        startDateView.setTextSize(16);
        // The Select text set just above is replaced at once by the current start date.
        startDateView.setText(formatDate.format(new Date(startDate)));

        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tells the picker callback which pending value to fill. The calendar is moved to
                // the committed start, which the picker receives.
                dateTarget = "startDate";
                calendar.setTimeInMillis(startDate);

                // Display the date dialog
                showDatePicker();
            }
        });

        dateStartLayout.addView(dateStartHeaderLabel);
        dateStartLayout.addView(startDateView);

        LinearLayout dateEndLayout = new LinearLayout(this);
        dateEndLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateEndLayout.setPadding(padding * 2, padding, padding, padding);

        TextView dateEndHeaderLabel = new TextView(this);
        dateEndHeaderLabel.setText(getString(R.string.EndDate) + ":");
        dateEndHeaderLabel.setWidth(startEndDateHeaderTextWidth);
        dateEndHeaderLabel.setPadding(padding, padding, padding * 4, padding);
        dateEndHeaderLabel.setTextSize(16);

        endDateView = new TextView(this);
        endDateView.setText(getString(R.string.Select));
        endDateView.setWidth(startEndDateHeaderTextWidth);
        endDateView.setPadding(padding, padding, padding, padding);
        endDateView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        endDateView.setTextSize(16);
        endDateView.setText(formatDate.format(new Date(endDate)));

        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dateTarget = "endDate";
                calendar.setTimeInMillis(endDate);

                // Display the date dialog
                showDatePicker();
            }
        });

        dateEndLayout.addView(dateEndHeaderLabel);
        dateEndLayout.addView(endDateView);

        dateMain.addView(dateStartLayout);
        dateMain.addView(dateEndLayout);

        // Create title
        alertDialogBuilder.setTitle(getString(R.string.SelectDateRange));
        alertDialogBuilder.setView(dateMain);

        // Not cancelable, so the dialog closes only through Save or Dismiss.
        alertDialogBuilder.setCancelable(false);


        alertDialogBuilder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The custom bounds are persisted so that onStart can restore them when the
                // activity comes back.
                rangeType = "Custom";
                startDate = pendingStartDate;
                endDate = pendingEndDate;

                String startDateString = formatDate.format(new Date(pendingStartDate));
                String endDateString = formatDate.format(new Date(pendingEndDate));

                rangeLabel.setText(startDateString + " - " + endDateString);

                prefsEditor.putString("allRangeType", rangeType);
                prefsEditor.putLong("allCustomStartDate", startDate);
                prefsEditor.putLong("allCustomEndDate", endDate);
                prefsEditor.commit();

                drawScreen();
                updateNoteVisibility();

            }
        });

        // Provide negative button
        alertDialogBuilder.setNegativeButton(getString(R.string.Dismiss),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                    }
                });
        // Create the AlertDialog
        androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();


        // Show the alert
        alertDialog.show();
    }

    /**
     * Non-cancelable message dialog whose single Dismiss button just closes it.
     */
    public void showAlert (String title,  String message) {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder (this);

        // Create title and message

        alertDialogBuilder.setTitle(title);

        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setCancelable(false);

        // Provide negative button
        alertDialogBuilder.setNegativeButton(getString(R.string.Dismiss),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
        }
        });
        // Create the AlertDialog
        androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();


        // Show the alert
        alertDialog.show();
    }


    /**
     * Opens DateDialogFragment with the shared calendar and a new listener whose handled flag lets
     * only its first onDateSet call take effect. The chosen day's midnight becomes the pending
     * start; for the end, 23 hours are added so that notes made later that day still fall before
     * it.
     */
    public void showDatePicker() {
            // displays the calendar dialogue

            FragmentTransaction ft = getFragmentManager().beginTransaction();

            // Create and show the dialog
            dateDialog = DateDialogFragment.newInstance(this,
                    new DateSetListener() {
                        boolean handled = false;
                        @Override
                        public void onDateSet(int year, int monthOfYear, int dayOfMonth) {

                            if (!handled) {
                                Calendar selectedCalendar = Calendar.getInstance();
                                // Hours, minutes and seconds are set to 0. monthOfYear is passed
                                // straight to Calendar.set, so it uses Calendar's zero-based
                                // months.
                                selectedCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

                                if (dateTarget.equals("startDate")) {
                                    pendingStartDate = selectedCalendar.getTimeInMillis();
                                    SimpleDateFormat formatDate = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                                    String startDateString = formatDate.format(new Date(pendingStartDate));
                                    startDateView.setText(startDateString);
                                }

                                if (dateTarget.equals("endDate")) {
                                    // Example: choosing 5 March gives 5 March 00:00 plus 23 hours,
                                    // which is 23:00 that day. 23 * 60 * 60 * 1000 is 82,800,000,
                                    // which fits in an int.
                                    pendingEndDate = selectedCalendar.getTimeInMillis() + 23 * 60 * 60 * 1000; // adds 23 hours
                                    SimpleDateFormat formatDate = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                                    String endDateString = formatDate.format(new Date(pendingEndDate));
                                    endDateView.setText(endDateString);
                                }
                                handled = true;
                            }
                        }
                    },
                    calendar);
            dateDialog.show(ft, "DateDialogFragmentForLogOverallUI");
    }


    // Handles the possibility that the user has added a note with a date older than later ones previously added
    public void sortNotesByDate(int index) {
        // sort existing notes in date order (bubble sort in place)
        if (isStudentLog) {
            // Bubble sort over the parallel arrays. Each swap moves time, text and rating together
            // so a note's fields stay aligned, and passes repeat until one makes no swap. Example:
            // times 5, 9, 7 become 5, 7, 9 after one swap, and a second pass confirms the order.
            boolean swapped;
            do {
                swapped = false;
                for (int i1 = 0; i1 < studentNoteCounts[index] - 1; i1++) {

                    if (noteTimes[index][i1] > noteTimes[index][i1 + 1]) {
                        long temp = noteTimes[index][i1];
                        noteTimes[index][i1] = noteTimes[index][i1 + 1];
                        noteTimes[index][i1 + 1] = temp;
                        String temp2 = noteTexts[index][i1];
                        noteTexts[index][i1] = noteTexts[index][i1 + 1];
                        noteTexts[index][i1 + 1] = temp2;
                        String temp3 = noteRatings[index][i1];
                        noteRatings[index][i1] = noteRatings[index][i1 + 1];
                        noteRatings[index][i1 + 1] = temp3;
                        swapped = true;
                    }
                }

            }while (swapped);
        } else {
            // Parent notes have no rating, so only time and text are swapped.
            boolean swapped;
            do {
                swapped = false;
                for (int i1 = 0; i1 < parentNoteCounts[index] - 1; i1++) {

                    if (noteTimes[index][i1] > noteTimes[index][i1 + 1]) {
                        long temp = noteTimes[index][i1];
                        noteTimes[index][i1] = noteTimes[index][i1 + 1];
                        noteTimes[index][i1 + 1] = temp;
                        String temp2 = noteTexts[index][i1];
                        noteTexts[index][i1] = noteTexts[index][i1 + 1];
                        noteTexts[index][i1 + 1] = temp2;
                        swapped = true;
                    }
                }

            }while (swapped);
        }
    }


        /**
         * Shows or hides each note row by the current range without rebuilding any views, and sets
         * which face buttons are visible for the active log. Student rows count a note exactly at
         * startDate as inside; parent rows need a time strictly after startDate. It uses the
         * noteRows and counts that drawScreen built, so drawScreen must have run for the same log
         * first.
         */
        public void updateNoteVisibility() {

        for (int i = 0; i < studentCount; i++) {
            // loops through all student cards

            if (isStudentLog) {

                for (int i1 = 0; i1 < studentNoteCounts[i]; i1++) {

                    if (noteTimes[i][i1] >= startDate && noteTimes[i][i1] < endDate) {
                        noteRows[i][i1].setVisibility(View.VISIBLE);
                    } else {
                        noteRows[i][i1].setVisibility(View.GONE);
                    }
                }

                // Student mode shows all three faces again, undoing the hiding done in parent
                // mode.
                happyButtons[i].setVisibility(View.VISIBLE);
                neutralButtons[i].setVisibility(View.VISIBLE);
                sadButtons[i].setVisibility(View.VISIBLE);
                studentCards[i].setVisibility(View.VISIBLE);

            } else {

                // parent notes: hide the happy and sad buttons
                happyButtons[i].setVisibility(View.GONE);
                sadButtons[i].setVisibility(View.GONE);

                // Only the neutral face and the edit button stay visible in parent mode, since the
                // happy and sad faces were hidden above.
                for (int i1 = 0; i1 < parentNoteCounts[i]; i1++) {

                    if (noteTimes[i][i1] > startDate && (noteTimes[i][i1] < endDate)) {
                        noteRows[i][i1].setVisibility(View.VISIBLE);
                    } else {
                        noteRows[i][i1].setVisibility(View.GONE);
                    }
                }

                studentCards[i].setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Renders getSeparatePagesHtml in an off-screen WebView and, once the page has loaded, has
     * PdfExporter write it under the app's external files directory. On success it opens the file
     * through FileProvider with a PDF view intent.
     */
    public void createSeparatePagesPdf () {
        // converts each individual student into an HTML page and renders, saves and opens the PDF

        String fileName;
        if (isStudentLog) {
            // The regex removes backslash, slash, question mark, colon, double quote, asterisk,
            // angle brackets and pipe from the class name. Here fileName already includes the
            // /PDF/ folder.
            fileName = ("/PDF/" + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "") + "_All_Student_Notes.pdf"); // This removes all chrs not permitted in filenames
        } else {
            fileName = ("/PDF/" + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "") + "_All_Parent_Notes.pdf"); // This removes all chrs not permitted in filenames
        }


        WebView mWebView = new WebView (this);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.loadDataWithBaseURL(null, getSeparatePagesHtml(), "text/html", "utf-8", null);
        // An unattached WebView has no size, so it is given a fixed layout of 1000 by 1400 pixels
        // to render into.
        mWebView.layout(0, 0, 1000, 1400);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            // The export waits for onPageFinished so that the HTML has finished loading before it
            // is captured.
            @Override
            public void onPageFinished(WebView view, String url) {

                PdfExporter.exportWebViewToPdf(
                        LogOverallUI.this,
                        mWebView,
                        getExternalFilesDir(null),
                        fileName,
                        false,
                        new PdfExporter.PdfExportCallback() {
                        @Override
                        public void onSuccess (String reason) {
                            // Rebuilds the path that PdfExporter was given, so the URI points at
                            // the file just written.
                            File newReportFile = new File(getExternalFilesDir(null).toString() + fileName);
                            // The FileProvider authority is the package name followed by
                            // .provider.
                            Uri reportURI = FileProvider.getUriForFile(LogOverallUI.this,
                                                getApplicationContext().getPackageName() + ".provider", newReportFile);

                            // Installed viewers are checked on each export. If one of the two
                            // preferred viewer packages is present, the intent is pinned to it;
                            // otherwise the system offers any app that handles PDFs.
                            checkPdfViewers();

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(reportURI,"application/pdf");

                            if (hasAdobeReader) {
                                intent.setPackage("com.adobe.reader");
                            } else if (hasGooglePdfViewer) {
                                intent.setPackage("com.google.android.apps.pdfviewer");
                            }

                            // Grants the chosen viewer read access to the content URI for this
                            // intent.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                        }

                        @Override
                        public void onFailure () {

                        }
                    }
                );
            }


        });

    }

    /**
     * Deletes any existing _All_Student_Notes file for this class, using the same name cleaning as
     * createSeparatePagesPdf, then builds the separate-pages PDF.
     */
    public void recreateSeparatePagesPdf() {
        File file = new File(getExternalFilesDir(null).toString() + "/PDF/" + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "") + "_All_Student_Notes.pdf");
        if (file.exists()) {
            file.delete();
        }

        createSeparatePagesPdf ();
    }

    /**
     * Asks whether each student should go on a separate page. With the switch on it builds the
     * per-student PDF; otherwise it builds the single-table class PDF.
     */
    public void showPdfOptionsDialog() {

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder (this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        LinearLayout multiDateRowLayout = new LinearLayout(this);
        multiDateRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        multiDateRowLayout.setPadding(padding, padding * 3, padding, padding * 2);

        TextView multiTypeRowLabel = new TextView(this);
        multiTypeRowLabel.setTextSize(16);
        multiTypeRowLabel.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        multiTypeRowLabel.setText(getString(R.string.SeparatePage));
        multiTypeRowLabel.setPadding(padding, 0, padding * 3, 0);

        SwitchCompat separateCheck = new SwitchCompat(this);

        multiDateRowLayout.addView(multiTypeRowLabel);
        multiDateRowLayout.addView(separateCheck);

        layout.addView(multiDateRowLayout);

        // Create title
        alertDialogBuilder.setTitle(getString(R.string.Alert));
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setMessage(getString(R.string.ViewAllProgressPDFAlertMessage));
        alertDialogBuilder.setCancelable(false);

        // Provide positive button
        alertDialogBuilder.setPositiveButton(getString(R.string.ViewPDF),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // The switch starts unchecked, so the combined PDF is the default choice.
                        if (separateCheck.isChecked()) {
                            recreateSeparatePagesPdf ();
                        } else{
                            createCombinedPdf ();
                        }
                    }
                });

        // Provide negative button
        alertDialogBuilder.setNegativeButton(getString(R.string.Dismiss),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                    }
                });
        // Create the AlertDialog
        androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();


        // Show the alert
        alertDialog.show();

    }

    /**
     * Same WebView-to-PDF flow as createSeparatePagesPdf, but it uses the single-table HTML from
     * getAllNotesHtml and names the file after the class and log type. The /PDF/ folder is
     * prepended when the path is passed to the exporter and again when the path is rebuilt on
     * success.
     */
    public void createCombinedPdf() {
        final String fileName;
        if (isStudentLog) {
            fileName = (classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "") + "_Student_Notes.pdf"); // This removes all chrs not permitted in filenames
        } else {
            fileName = (classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "") + "_Parent_Notes.pdf"); // This removes all chrs not permitted in filenames
        }

        // Loads HTML to a PDF file

        WebView mWebView = new WebView (this);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.loadDataWithBaseURL(null, getAllNotesHtml(), "text/html", "utf-8", null);
        mWebView.layout(0, 0, 1000, 1400);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                String classNameString = ((classNames[classIndex]).replaceAll("[\\\\/?:\"*><|]", "-"));

                PdfExporter.exportWebViewToPdf(
                        LogOverallUI.this,
                        mWebView,
                        getExternalFilesDir(null),
                        "/PDF/" + fileName,
                        false,
                        new PdfExporter.PdfExportCallback() {
                            @Override
                            public void onSuccess (String reason) {
                                File newReportFile = new File(getExternalFilesDir(null).toString() + "/PDF/" + fileName);
                                Uri reportURI = FileProvider.getUriForFile(LogOverallUI.this,
                                        getApplicationContext().getPackageName() + ".provider", newReportFile);


                                checkPdfViewers();

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(reportURI,"application/pdf");

                                if (hasAdobeReader) {
                                    intent.setPackage("com.adobe.reader");
                                } else if (hasGooglePdfViewer) {
                                    intent.setPackage("com.google.android.apps.pdfviewer");
                                }

                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            }

                            @Override
                            public void onFailure () {

                            }
                        }
                );

            }

        });

    }

    // Functions that run on create and when back from other activities

    @Override
    public void onCreate (Bundle savedInstanceState) {
        // Setup order: read the premium flags and preferences, read the launch extras, size
        // everything from the screen, load the class names, build the toolbar, range header,
        // scroll area and bottom tabs, then load the student list. The extras currentClass, scale,
        // deviceType and market must be present, and deviceType must not be null because equals is
        // called on it. Drawing is left to onStart, which runs next.
        super.onCreate(savedInstanceState);

        GlobalVar globalVar = (GlobalVar) getApplicationContext();
        isPremium = globalVar.isPremium();
        isPro = globalVar.isPro();

        selectableBackground = new TypedValue();
        this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        prefs = getSharedPreferences("UserDB", mode);
        prefsEditor = prefs.edit();

        calendar = Calendar.getInstance();

        Bundle dateListActivityIntent = this.getIntent().getExtras();
        // The activity always opens on the student log.
        classIndex = dateListActivityIntent.getInt("currentClass");
        isStudentLog = true;
        scale = dateListActivityIntent.getFloat("scale");
        deviceType = dateListActivityIntent.getString("deviceType");
        market = dateListActivityIntent.getString("market");

        if (isPremium || isPro) {
            // Raises the note limit to 400, the same as the second dimension of the note arrays.
            maxNotes = maxNotesLarge;
        }

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        screenWidth = size.x;
        // Example: 1080px at scale 3 is 360dp, which picks the smallest text settings below.
        screenWidthDp = (int) (screenWidth / scale);

        padding = (int) (5 * scale);

        rangeType = "Today";

        if (screenWidthDp < 450) {
            baseTextSize = 12;
            textScale = 1.1;
        } else if (screenWidthDp < 900) {
            baseTextSize = 14;
            textScale = 1.3;
        } else {
            baseTextSize = 16;
            textScale = 1.5;
        }

        // Only the device types ltablet and mtablet may rotate; every other type is locked to
        // portrait.
        if (!deviceType.equals ("ltablet") && !deviceType.equals ("mtablet")) {
            // if not a tablet then set orientation to locked to portrait
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Clears the row-reuse counters so that the first drawScreen builds every note row.
        for (int i1 = 0; i1 < maxStudents; i1++) {
            noteViewCounts[i1] = 0;
        }

        rowsBuilt = 0;

        loadClassNames(); // gets all the class names from SharedPrefs and gives them their default value if empty

        // sets the UI for this Activity

        setContentView(R.layout.main_layout); // sets the XML layout resource

        ScrollView mainScroll = new ScrollView(this);
        mainScroll.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        mainScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mainScroll.setFillViewport(true);

        LinearLayout mainLayout = findViewById(R.id.llMain);

        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // top toolbar used as the action bar

        Toolbar toolbar = new Toolbar(this);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(classNames[classIndex]);

        toolbar.setElevation(10);
        mainLayout.addView(toolbar); // sets the Action Bar in the activity


        // In day mode the light-status-bar flag is added to the existing system UI flags rather
        // than replacing them.
        if ((getResources().getConfiguration().uiMode &                 // checks it is not in night mode
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flags
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;                  // add light status bar
            getWindow().getDecorView().setSystemUiVisibility(flags);        // update flags
        }

        getWindow().setStatusBarColor(ContextCompat.getColor(this,  R.color.colorBackgroundPrimary));


        bottomBar = findViewById(R.id.bottom_app_bar);
        bottomBar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundSecondary));
        bottomBar.setElevation(60);
        bottomBar.setPadding (0, 0,0,0);
        bottomBar.setTitleTextColor(Color.WHITE);

        // Each tab area is half of the width left after a 28dp margin. Example: 1080px at scale 3
        // gives (1080 - 84) / 2 = 498px. Above 600dp each tab is 300dp and leftMargin centres the
        // pair; for example, 2560px at scale 2 gives (2560 - 1200 - 56) / 2 = 652px.
        int halfScreenWidthAndMargin = (screenWidth - (int) (28 * scale)) / 2;

        int leftMargin = 0;

        if (screenWidthDp > 600) {
            leftMargin = (int) ((screenWidth - (int) (600 * scale) - (int) (28 * scale)) / 2);
            halfScreenWidthAndMargin = (int) (300 * scale);
        }


        rootContainer = new LinearLayout(this);
        rootContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        rootContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        rootContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        // Centres a 600dp column on wide screens. Example: 2560px at scale 2 pads (2560 - 1200) /
        // 2 = 680px on each side.
        if (screenWidthDp > 600) {
            int sideMargin = (screenWidth - (int) (600 * scale)) / 2;
            rootContainer.setPadding(sideMargin, 0, sideMargin, 0);
        }


        contentLayout = new LinearLayout(this);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        contentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        contentLayout.setClipToPadding(false);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // The date column is 60dp scaled by textScale, with 0.5 added before truncation so the
        // width rounds to the nearest pixel. Example: scale 3 and textScale 1.1 give 198 + 0.5,
        // which becomes 198px.
        int dateWidth = (int) (60 * scale * textScale + 0.5f);
        nameWidth = dateWidth;

        if (screenWidthDp > 600) {
            // Example: a 1080px screen with a 198px date column leaves 1080 - 198 - 10 = 872px for
            // note text.
            noteWidth = (int) (600 * scale) - dateWidth - 10;
        } else {
            noteWidth = (screenWidth - dateWidth - 10);
        }

        LinearLayout topMenu = new LinearLayout(this);
        topMenu.setOrientation(LinearLayout.HORIZONTAL);
        topMenu.setPadding(padding * 2, padding, padding, padding * 2);
        topMenu.setElevation(10);
        topMenu.setGravity(Gravity.CENTER);

        pdfDateHeader = new TextView(this);
        pdfDateHeader.setText(getString(R.string.PDFDateHeader));
        pdfDateHeader.setTextSize(baseTextSize + 4);
        pdfDateHeader.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
        pdfDateHeader.setPadding(padding,padding,padding * 3, padding);

        int rangeWidth = (int) (160 * scale);

        rangeLabel = new TextView(this);
        rangeLabel.setText(getString(R.string.Today));
        rangeLabel.setTextSize(baseTextSize + 4);
        rangeLabel.setWidth(rangeWidth);
        rangeLabel.setPadding(padding, padding, padding, padding);
        rangeLabel.setBackgroundResource(selectableBackground.resourceId);
        rangeLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));


        rangeLabel.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectRangePopup(rangeLabel);
            }
        });

        topMenu.addView(pdfDateHeader);
        topMenu.addView(rangeLabel);

        mainLayout.addView(topMenu);

        int homeTabHeight = (int) (40 * scale + 0.5f);
        int tabWidth = (int) (140 * scale);

        LinearLayout studentLogLayout = new LinearLayout(this);
        studentLogLayout.setLayoutParams(new LinearLayout.LayoutParams(halfScreenWidthAndMargin,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        studentLogLayout.setGravity(Gravity.CENTER);
        studentLogLayout.setOrientation(LinearLayout.VERTICAL);

        studentTab = new TextView(this);
        studentTab.setGravity(Gravity.CENTER);
        studentTab.setHeight(homeTabHeight);
        studentTab.setWidth(tabWidth);
        studentTab.setText(getString(R.string.StudentCommentTitle));
        studentTab.setTextSize(baseTextSize + 5);
        studentTab.setTextColor(Color.rgb(50,50,50));

        studentLogLayout.addView(studentTab);
        // Switching tabs only flips isStudentLog and redraws; the date range stays as it is.
        studentLogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isStudentLog = true;
                drawScreen();
                updateNoteVisibility();

            }
        });

        LinearLayout parentLogLayout = new LinearLayout(this);
        parentLogLayout.setLayoutParams(new LinearLayout.LayoutParams(halfScreenWidthAndMargin,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        parentLogLayout.setOrientation(LinearLayout.VERTICAL);
        parentLogLayout.setGravity(Gravity.CENTER);

        parentTab = new TextView(this);
        parentTab.setHeight(homeTabHeight);
        parentTab.setGravity(Gravity.CENTER);

        parentTab.setWidth(tabWidth);
        parentTab.setText(getString(R.string.ParentCommentTitle));
        parentTab.setTextSize(baseTextSize + 5);
        parentTab.setTextColor(Color.rgb(50,50,50));

        parentLogLayout.addView(parentTab);
        parentLogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isStudentLog = false;
                drawScreen();
                updateNoteVisibility();

            }
        });

        TextView spacer1 = new TextView(this);
        spacer1.setText("");
        spacer1.setWidth(screenWidth/3);

        TextView spacer2 = new TextView(this);
        spacer2.setText(" ");
        spacer2.setWidth(screenWidth/6);

        LinearLayout bottomOuterLayout = new LinearLayout(this);
        bottomOuterLayout.setPadding(leftMargin, 0, 0, 0);
        bottomOuterLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomOuterLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        bottomOuterLayout.addView(studentLogLayout);
        bottomOuterLayout.addView(parentLogLayout);
        bottomBar.addView(bottomOuterLayout);

        rootContainer.addView(contentLayout);

        // adds the scroll view to the main Layout

        mainScroll.addView(rootContainer);
        mainLayout.addView(mainScroll);

        // Must run before onStart's drawScreen, which reads studentCount and the name arrays.
        loadStudentNames(); // populates students

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_class_log_ui, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home closes the activity, EmailCSV opens the CSV prompt, and PDF needs premium or pro,
        // otherwise an alert explains why it is unavailable. Every case still passes the item on
        // to super.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            case R.id.EmailCSV:
                showEmailCsvDialog();
                break;

            case R.id.PDF:

                if (isPremium || isPro) {
                    showPdfOptionsDialog ();     // This is an all student PDF function

                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.CombinedPDFNoPremium));
                }

                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Tints the PDF icon red when PDF export is locked and in the primary text colour when it
        // is available.
        MenuItem PDFicon = menu.findItem(R.id.PDF);

        if (!(isPro || isPremium)) {
            PDFicon.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorRed), PorterDuff.Mode.MULTIPLY);

        } else {
            PDFicon.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorTextPrimary), PorterDuff.Mode.MULTIPLY);
        }

        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onStart, so the saved range and log type replace what onStart
        // computed from preferences, and the screen is drawn again with them.
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            classIndex = savedInstanceState.getInt("currentPeriod");
            rangeType = savedInstanceState.getString("rangeValue");
            startDate = savedInstanceState.getLong("startDate");
            endDate = savedInstanceState.getLong("endDate");
            isStudentLog = savedInstanceState.getBoolean("logType");
            drawScreen();

            updateNoteVisibility();
        }
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        // These keys are the ones read back in onRestoreInstanceState.
        super.onSaveInstanceState(outState);
        outState.putInt("currentPeriod", classIndex);
        outState.putString("rangeValue", rangeType);
        outState.putLong("startDate", startDate);
        outState.putLong("endDate", endDate);
        outState.putBoolean("logType", isStudentLog);
    }

    @Override
    protected void onStart() {
        // Each time the activity becomes visible it reloads the rating titles and the saved range
        // type, recomputes startDate and endDate relative to now, redraws, applies the filter and
        // reloads the quick notes, so changes made on other screens show up on return.
        super.onStart();

        positiveTitle = prefs.getString("positiveTitle", getString(R.string.Positive));
        improvementTitle = prefs.getString("improvementTitle", getString(R.string.NeedsImprovement));
        neutralTitle = prefs.getString("neutralTitle", getString(R.string.Neutral));


        rangeType = prefs.getString("allRangeType", "Today");


        Calendar niRightNow = Calendar.getInstance();
        int hour = niRightNow.get(Calendar.HOUR_OF_DAY);
        int minute = niRightNow.get(Calendar.MINUTE);

        if (rangeType.equals("Today")) {

            rangeLabel.setText(getString(R.string.Today));

            // Today: subtracting the hours and minutes leaves the seconds, so at 14:35:20 the
            // range starts at 00:00:20 and ends 24 hours later.
            startDate = System.currentTimeMillis() - hour * 60 * 60 * 1000 - minute * 60 * 1000;
            endDate = startDate + 1000 * 60 * 60 * 24; // adds one day
        } else if (rangeType.equals("Week")) {

            rangeLabel.setText(getString(R.string.ThisWeek));

            Calendar calendar = Calendar.getInstance();
            // Going back DAY_OF_WEEK - 1 days reaches Sunday, because Sunday is 1. Example:
            // Wednesday (4) at 15:20 goes back 3 days to Sunday 15:20, and minus 15 hours gives
            // Sunday 00:20.
            long currentTimeInMilliSecs = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000L;
            calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) -1)));
            startDate = calendar.getTimeInMillis() - currentTimeInMilliSecs;
            endDate = startDate + 86400000L * 7; //   7 days in milliseconds
        } else if (rangeType.equals("Month")) {

            rangeLabel.setText(getString(R.string.ThisMonth));

            Calendar calendar = Calendar.getInstance();
            // Going back DAY_OF_MONTH - 1 days lands on day 1 of this month, and hours and minutes
            // are taken off as for Today. On 15 April at 10:20:25 this gives 1 April 00:00:25.
            // endDate is one day after now.
            calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_MONTH) + 1);
            startDate = calendar.getTimeInMillis() - hour * 60 * 60 * 1000L - minute * 60 * 1000L;
            endDate = (System.currentTimeMillis()) + 1000 * 60 * 60 * 24; // adds one day
        } else if (rangeType.equals("LastMonth")) {

            rangeLabel.setText(getString(R.string.LastMonth));

            // LastMonth: going back DAY_OF_MONTH + 2 days always lands in the previous month, and
            // the second step moves to day 1 of that month, keeping the time of day. Example: on
            // 15 April at 10:20, going back 17 days reaches 29 March, going back 28 more reaches 1
            // March 10:20, and 31 days later the range ends at 1 April 10:20.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, (-calendar.get(Calendar.DAY_OF_MONTH) - 2));
            calendar.add(Calendar.DAY_OF_MONTH, (-calendar.get(Calendar.DAY_OF_MONTH) + 1));
            int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            startDate = calendar.getTimeInMillis();
            endDate = startDate + 24 * 60 * 60 * 1000L * daysInMonth; // convert days to millisecs
        } else if (rangeType.equals("Custom")) {

            SimpleDateFormat formatDate = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

            // Defaults used when no custom range was saved: from 24 hours ago to 10 hours ahead.
            startDate = prefs.getLong("allCustomStartDate", (System.currentTimeMillis() - 1000 * 60 * 60 * 24));
            endDate = prefs.getLong("allCustomEndDate", (System.currentTimeMillis() + 10 * 60 * 60 * 1000));

            String startDateString = formatDate.format(new Date(startDate));
            String endDateString = formatDate.format(new Date(endDate));

            rangeLabel.setText(startDateString + " - " + endDateString);

        } else {

            rangeLabel.setText(getString(R.string.All));

            startDate = 1357012800000L; // 1st Jan 2013, as the menu's "All"
            // "All" set here ends 30 days past now; choosing "All" from the menu sets its own
            // end.
            endDate = (System.currentTimeMillis()) + 30 * 24 * 60 * 60 * 1000L; // adds 30 days
        }

        // Drawing follows once the range is set, and the quick notes load last. The face buttons
        // read the quick-note counts only when tapped.
        drawScreen();
        updateNoteVisibility();
        loadQuickNotes();

    }


    /**
     * Offers six ranges whose menu ids 0 to 5 match the labels array. Each of the first five
     * stores its range type, sets the label, recomputes the bounds as onStart does and then only
     * re-applies the row filter, since the stored notes have not changed. All ends 365 days ahead
     * here. The last item opens the custom dialog, which saves its own range on Save.
     */
    public void selectRangePopup(View view) {
        //Creating the instance of PopupMenu

        // gets labels for dates + default dates
        PopupMenu popup = new PopupMenu(this, view);

        final String[] labels = {getString(R.string.Today), getString(R.string.ThisWeek), getString(R.string.ThisMonth), getString(R.string.LastMonth), getString(R.string.All), getString(R.string.SpecificDateRange)};

        for (int i1 = 0; i1 < 6; i1++) {
            popup.getMenu().add(0, i1, 0, labels[i1]);
        }

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                Calendar niRightNow1 = Calendar.getInstance();
                int hour1 = niRightNow1.get(Calendar.HOUR_OF_DAY);
                int minute1 = niRightNow1.get(Calendar.MINUTE);

                if (item.getItemId() == 0) {

                    rangeType = "Today";
                    prefsEditor.putString("allRangeType", "Today");
                    prefsEditor.commit();

                    rangeLabel.setText(labels[item.getItemId()]);

                    // hour1 * 60 * 60 * 1000 stays within int range, at most 82,800,000.
                    startDate = System.currentTimeMillis() - hour1 * 60 * 60 * 1000 - minute1 * 60 * 1000;
                    endDate = startDate + 1000 * 60 * 60 * 24;
                    updateNoteVisibility();

                }
                if (item.getItemId() == 1) {

                    rangeType = "Week";

                    prefsEditor.putString("allRangeType", "Week");
                    prefsEditor.commit();

                    rangeLabel.setText(labels[item.getItemId()]);
                    Calendar calendar = Calendar.getInstance();
                    long currentTimeInMilliSecs = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000L;
                    calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) - 1)));
                    long startTimeInMilis = calendar.getTimeInMillis();
                    startDate = (startTimeInMilis - currentTimeInMilliSecs);
                    endDate = startDate + 86400000L * 7; //   7 days in milliseconds
                    updateNoteVisibility();

                }
                if (item.getItemId() == 2) {

                    rangeType = "Month";

                    prefsEditor.putString("allRangeType", "Month");
                    prefsEditor.commit();

                    rangeLabel.setText(labels[item.getItemId()]);

                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_MONTH) + 1);

                    startDate = calendar.getTimeInMillis() - hour1 * 60 * 60 * 1000L - minute1 * 60 * 1000L;
                    endDate = (System.currentTimeMillis()) + 1000 * 60 * 60 * 24; // adds one day
                    updateNoteVisibility();

                }
                if (item.getItemId() == 3) {

                    rangeType = "LastMonth";

                    prefsEditor.putString("allRangeType", "LastMonth");
                    prefsEditor.commit();

                    rangeLabel.setText(labels[item.getItemId()]);

                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_MONTH, (-calendar.get(Calendar.DAY_OF_MONTH) - 2));
                    calendar.add(Calendar.DAY_OF_MONTH, (-calendar.get(Calendar.DAY_OF_MONTH) + 1));
                    int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                    startDate = calendar.getTimeInMillis();
                    endDate = startDate + 24 * 60 * 60 * 1000L * daysInMonth; // convert days to millisecs
                    updateNoteVisibility();

                }
                if (item.getItemId() == 4) {

                    rangeType = "All";

                    prefsEditor.putString("allRangeType", "All");
                    prefsEditor.commit();

                    rangeLabel.setText(labels[item.getItemId()]);

                    startDate = 1357012800000L; // 1st Jan 2013
                    // The L suffix on 1000L makes the product long, because 365 days in
                    // milliseconds would overflow an int.
                    endDate = (System.currentTimeMillis()) + 1000L * 60 * 60 * 24 * 365; // 365 days in milliseconds
                    updateNoteVisibility();

                }

                if (item.getItemId() == 5) {
                    showCustomDateRangeDialog();

                }

                return true;
            }
        });

        popup.show();

    }


    /**
     * Probes two viewer packages with getApplicationInfo. NameNotFoundException means a package is
     * not installed, which leaves its flag false.
     */
    public void checkPdfViewers() {

        hasAdobeReader = false;
        hasGooglePdfViewer = false;

        try {
            getPackageManager().getApplicationInfo("com.adobe.reader", 0);
            hasAdobeReader = true;
        } catch (PackageManager.NameNotFoundException e) {
            hasAdobeReader = false;
        }

        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.pdfviewer", 0);
            hasGooglePdfViewer = true;
        } catch (PackageManager.NameNotFoundException e) {
            hasGooglePdfViewer = false;
        }
    }

    // dialog to type a new note for the student, with a rating choice for student notes

    public void showAddNoteDialog (int index) {

        // Opens a free-text note dialog for one student. noteType is reset to "" so each dialog
        // starts on neutral, and the rating buttons are added only in student mode. Save encodes
        // the text, appends it to the active log's arrays, then sorts, saves and redraws.
        noteType = "";

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);

        if (isStudentLog) {
            alertDialogBuilder.setMessage(getString(R.string.NotesFor) + " " + firstNames[index] + " " + lastNames[index]);
        } else {
            alertDialogBuilder.setMessage(getString(R.string.NotesFor) + " " + firstNames[index] + " " + lastNames[index]);

        }


        LinearLayout layoutOuterInput = new LinearLayout(this);
        layoutOuterInput.setOrientation(LinearLayout.VERTICAL);
        LinearLayout layoutInput = new LinearLayout(this);
        layoutInput.setOrientation(LinearLayout.VERTICAL);
        layoutInput.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);

        // Calculates width of views to be the same
        int threeButtonWidth = (int) (100 * scale);
        // Multi-line entry that shows up to four lines and capitalises the start of each sentence.
        final EditText entry = new EditText(this);
        entry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        entry.setText("");
        entry.setSingleLine(false);
        entry.setMaxLines(4);
        layoutInput.addView(entry);

        final TextView buttonPositive = new TextView(this);
        final TextView buttonNeutral = new TextView(this);
        final TextView buttonNegative = new TextView(this);

        buttonPositive.setText(positiveTitle);
        buttonPositive.setWidth(threeButtonWidth - 20);
        buttonPositive.setPadding(padding * 2, padding, padding * 2, padding);
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteType = "P";
                buttonPositive.setTypeface(null, Typeface.BOLD);
                buttonNegative.setTypeface(null, Typeface.NORMAL);
                buttonNeutral.setTypeface(null, Typeface.NORMAL);

                buttonPositive.setTextColor(ContextCompat.getColor(LogOverallUI.this, R.color.ToolBarColor));
                buttonNegative.setTextColor(ContextCompat.getColor(LogOverallUI.this, R.color.colorGreyDisabled));
                buttonNeutral.setTextColor(ContextCompat.getColor(LogOverallUI.this, R.color.colorGreyDisabled));

            }
        });


        buttonNegative.setText(improvementTitle);
        buttonNegative.setPadding(padding * 2, padding, padding * 2, padding);
        buttonNegative.setWidth(threeButtonWidth + 40);
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                noteType = "N";
                buttonNegative.setTextColor(ContextCompat.getColor(LogOverallUI.this, R.color.colorRed));
                buttonNegative.setTypeface(null, Typeface.BOLD);
                buttonPositive.setTypeface(null, Typeface.NORMAL);
                buttonNeutral.setTypeface(null, Typeface.NORMAL);

                buttonPositive.setTextColor(ContextCompat.getColor(LogOverallUI.this, R.color.colorGreyDisabled));
                buttonNeutral.setTextColor(ContextCompat.getColor(LogOverallUI.this, R.color.colorGreyDisabled));


            }
        });

        buttonNeutral.setText(getString((R.string.Neutral)));
        buttonNeutral.setWidth(threeButtonWidth - 20);
        buttonNeutral.setPadding(padding * 2, padding, padding * 2, padding);
        buttonNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteType = "";
                buttonNeutral.setTypeface(null, Typeface.BOLD);
                buttonPositive.setTypeface(null, Typeface.NORMAL);
                buttonNegative.setTypeface(null, Typeface.NORMAL);

                buttonNeutral.setTextColor(ContextCompat.getColor(LogOverallUI.this, R.color.colorGreyEnabled));
                buttonPositive.setTextColor(ContextCompat.getColor(LogOverallUI.this, R.color.colorGreyDisabled));
                buttonNegative.setTextColor(ContextCompat.getColor(LogOverallUI.this, R.color.colorGreyDisabled));
            }
        });

        // The initial state matches noteType "": neutral is bold and highlighted, and the other
        // two are greyed.
        buttonNeutral.setTypeface(null, Typeface.BOLD);
        buttonPositive.setTypeface(null, Typeface.NORMAL);
        buttonNegative.setTypeface(null, Typeface.NORMAL);

        buttonNeutral.setTextColor(ContextCompat.getColor(this, R.color.colorGreyEnabled));
        buttonPositive.setTextColor(ContextCompat.getColor(this, R.color.colorGreyDisabled));
        buttonNegative.setTextColor(ContextCompat.getColor(this, R.color.colorGreyDisabled));


        LinearLayout smileFrownLayout = new LinearLayout(this);
        smileFrownLayout.setGravity(Gravity.CENTER);
        smileFrownLayout.setPadding(padding, padding, padding, padding * 2);

        smileFrownLayout.addView(buttonPositive);
        smileFrownLayout.addView(buttonNegative);
        smileFrownLayout.addView(buttonNeutral);

        if (isStudentLog) {
            layoutInput.addView(smileFrownLayout);
        }

        alertDialogBuilder.setView(layoutInput);
        alertDialogBuilder.setCancelable(false);

        // Setting Positive button
        alertDialogBuilder.setPositiveButton(getString(R.string.Save),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        String newNote2 = entry.getText().toString();

                        // Encoding keeps the text as one comma-separated item. Example: "Good,
                        // then\nquiet" is stored as "Good#! then|quiet".
                        newNote2 = newNote2.replace(",", "#!");
                        newNote2 = newNote2.replace("\n", "|");

                        if (isStudentLog) {

                            noteTimes[index][studentNoteCounts[index]] = System.currentTimeMillis();
                            noteTexts[index][studentNoteCounts[index]] = newNote2;
                            noteRatings [index][studentNoteCounts[index]] = noteType;
                            studentNoteCounts[index]++;
                            sortNotesByDate(index);
                            saveNotes(index);

                        } else {

                            // Parent notes take no rating.
                            noteTimes[index][parentNoteCounts[index]] = System.currentTimeMillis();
                            noteTexts[index][parentNoteCounts[index]] = newNote2;
                            parentNoteCounts[index]++;
                            sortNotesByDate(index);

                            saveNotes (index);

                        }

                        drawScreen();
                        updateNoteVisibility();



                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); // stops the keyboard covering the screen
                        imm.hideSoftInputFromWindow(entry.getWindowToken(), 0);

                    }

                });

        // Setting Negative Button
        alertDialogBuilder.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); // stops the keyboard covering the screen
                        imm.hideSoftInputFromWindow(entry.getWindowToken(), 0);
                    }
                });

        // Showing Alert Message
        androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // Focuses the field and forces the soft keyboard up so typing can start at once; both
        // dialog buttons hide it again.
        entry.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }


    public void exportCsv(){

        // Writes the notes in range for the active log to a CSV file under TeacherNotes/ArchiveCSV
        // in the app's external files directory, then offers it to an email app as an attachment.
        // The text comes from the on-screen views, so drawScreen must have built them for the
        // current log.
        String path = getExternalFilesDir (null).toString();

        // Transfers the CSV string into a file
        // create the directory if doesn't exist
        File folder = new File(path + "/TeacherNotes/ArchiveCSV/");
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }

        try {

            String classNameCleansed;
            // Falls back to a numbered class name when the stored name is empty.
            if (classNames[classIndex].equals("")) {

                classNameCleansed = (getString(R.string.ClassName) + " " + (classIndex + 1));

            } else {
                classNameCleansed = classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-");

            }

            File filePath = new File(path, "/TeacherNotes/ArchiveCSV/TeacherNotes-StudentCSV_" + classNameCleansed + ".csv");
            // FileWriter replaces any earlier export for the same class.
            BufferedWriter fw = new BufferedWriter(new FileWriter(filePath));
            String noteStr = "";

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());

            fw.write(classNameCleansed +"\n" + "\n");

            for (int i1 = 0; i1 < studentCount; i1++) {

                // Each student block starts with a blank line and then the on-screen name,
                // including its leading space.
                noteStr = ("\n" + nameViews[i1].getText().toString() + ",\n");
                fw.write(noteStr);

                if (isStudentLog) {
                    for (int i2 = 0; i2 < studentNoteCounts[i1]; i2++) {
                        // Uses the same exclusive bounds as the HTML reports.
                        if (noteTimes[i1][i2] > startDate && (noteTimes[i1][i2] < endDate)) {
                            // Student rows quote both the full date and the displayed note,
                            // turning line breaks into two spaces so that each note stays on one
                            // CSV line.
                            noteStr = ("\"" + simpleDateFormat.format(new Date(noteTimes[i1][i2])) + "\",\"" + noteViews[i1][i2].getText().toString().replace("\n", "  ") + "\"\n");
                            fw.write(noteStr);
                        }
                    }
                } else {
                    for (int i2 = 0; i2 < parentNoteCounts[i1]; i2++) {
                        if (noteTimes[i1][i2] > startDate && (noteTimes[i1][i2] < endDate)) {
                            // Parent rows reuse the date label text from drawScreen, which is the
                            // short "MMM d" form with a leading space, and leave that cell
                            // unquoted.
                            noteStr = (studentDateViews[i1][i2].getText().toString() + ",\"" + noteViews[i1][i2].getText().toString().replace("\n", "  ") + "\"\n");
                            fw.write(noteStr);
                        }


                    }

                }
            }

            fw.flush();
            fw.close();

            try {
                //start email intent
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, (getString(R.string.ArchiveEmailSubject)  + classNameCleansed));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.ArchiveEmailBody));
                // The file is shared through the same FileProvider authority as the PDFs.
                emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(LogOverallUI.this, getApplicationContext().getPackageName() + ".provider", filePath));
                emailIntent.setType("text/plain");
                startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                showToast("Feature not available until email account set up on device");
            }

        } catch (IOException e) {
            e.printStackTrace();
            showToast(getString(R.string.CsvExportFailed));
        }

    }

    /**
     * Callback that showDatePicker passes to DateDialogFragment. monthOfYear goes straight into
     * Calendar.set, so it follows Calendar's zero-based months.
     */
    public interface DateSetListener {
        void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }


    // asks whether to email the notes as a CSV file


    public void showEmailCsvDialog() {

        // Explains the CSV export and runs exportCsv when Email is pressed; Cancel just closes the
        // dialog.
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout layoutMain = new LinearLayout(this);
        layoutMain.setOrientation(LinearLayout.VERTICAL);

        int exportDialogueMargins = (int) (5 * scale);

        TextView sampleTextView = new TextView(this);

        String exportEmailText = getString(R.string.LogsCSVMessage);
        sampleTextView.setText(exportEmailText);
        sampleTextView.setTextSize(baseTextSize + 2);
        sampleTextView.setPadding(exportDialogueMargins * 4, exportDialogueMargins, exportDialogueMargins * 4, exportDialogueMargins * 3);
        layoutMain.addView(sampleTextView);

        scrollView.addView(layoutMain);

        alertDialogBuilder.setTitle(getString(R.string.MenuSettings));
        alertDialogBuilder.setView(scrollView);

        alertDialogBuilder.setPositiveButton(getString(R.string.Email),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        exportCsv(); // writes the CSV file and starts the email intent
                    }
                });

        // Provide negative button
        alertDialogBuilder.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                    }
                });

        // Show the AlertDialog
        alertDialogBuilder.show();
    }

    /**
     * Returns the CSS block placed in each page head: rounded top corners and white text for the
     * table header cells, rounded bottom-corner classes, and a watermark class.
     */
    public String getHtmlStyle() {
        return (
                "<style>\n" +
                        "th.roundRight {border-radius: 0 10px 0 0;\n" +
                        "    color: #FFFFFF}\n" +
                        "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                        "color: #FFFFFF}\n" +
                        "td.roundBottomRight {border-radius: 0 0 10px 0}\n" +
                        "td.roundBottomLeft {border-radius: 0 0 0 10px}\n" +
                        ".watermark {\n" +
                        "    position: absolute;\n" +
                        "    color: #929292;\n" +
                        "    opacity: 0.25;\n" +
                        "    font-size: 130;\n" +
                        "    width: 100%;\n" +
                        "    top: 10%;    \n" +
                        "    text-align: center;\n" +
                        "    z-index: 0;\n" +
                        "}" +
                        "</style>\n" +
                        "\n"
        );
    }

}
