/*
 * Tests the quick-note settings screen through its real views and dialogs, plus the class log that
 * reads the same "UserDB" lists. Each list is stored as " ," plus the notes joined by commas plus
 * ", ". Inside a note, a comma is stored as "#!" and a line break as "|". after and menu record
 * the latest dialog or popup before the clicks and demand a new one after them. save fills in the
 * open dialog's text field and confirms it, and choose fires a popup item. assertList then checks
 * the stored string and the drawn rows together.
 */
package com.apps.ips.teachernotes3;

import static com.apps.ips.teachernotes3.ScreensOpenTest.intent;
import static com.apps.ips.teachernotes3.ScreensOpenTest.open;
import static com.apps.ips.teachernotes3.ScreensOpenTest.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Quick-note settings through the real screen, and what the class log offers from them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsQuickNotesTest
{
    /**
     * Mode 0 is MODE_PRIVATE, which opens the same "UserDB" file the screens read and write.
     */
    private static SharedPreferences prefs()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", 0);
    }

    private static String text(int id)
    {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static SettingsQuickNotes screen()
    {
        return open(SettingsQuickNotes.class, intent(SettingsQuickNotes.class));
    }

    /**
     * The label's parent carries the tab's click listener, so the click goes there.
     */
    private static void tab(TextView label)
    {
        ((View) label.getParent()).performClick();
    }

    /**
     * The dialog seen before the clicks proves that the clicks opened a new one, and the assertion
     * fails if none did. The result is every text in the new dialog's window, such as its title or
     * the limit message.
     */
    private static List<String> after(View... clicks)
    {
        Dialog before = ShadowDialog.getLatestDialog();
        for (View view : clicks)
        {
            view.performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame("no dialog opened", before, dialog);
        return texts(dialog.getWindow().getDecorView());
    }

    /**
     * This expects the latest dialog to be an AlertDialog whose custom view's first child holds
     * the EditText first. It returns the old text so an edit can be checked; the edit of "b" at
     * the end returns "b". Idling the main looper runs any posted save or redraw before the caller
     * asserts.
     */
    private static String save(String text)
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        EditText input = (EditText) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
        String old = input.getText().toString();
        input.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return old;
    }

    /**
     * The titles come back in menu order, which lets tests check which of edit, move and delete
     * each row offers.
     */
    private static List<String> menu(View button)
    {
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        button.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotSame("no popup shown", before, popup);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++)
        {
            items.add(popup.getMenu().getItem(i).getTitle().toString());
        }
        return items;
    }

    /**
     * The title must be one of the menu's items. The item's listener is called directly with that
     * item, which stands in for a tap on the open popup.
     */
    private static void choose(View button, int title)
    {
        int position = menu(button).indexOf(text(title));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first text of each student list is skipped, while the parent list is taken whole. For
     * example, texts [header, "Good"] give ["Good"].
     */
    private static List<String> notes(SettingsQuickNotes s, LinearLayout list)
    {
        List<String> all = texts(list);
        return list == s.parentListLayout ? all : all.subList(1, all.size());
    }

    private static void assertList(SettingsQuickNotes s, String key, LinearLayout list, String... notes)
    {
        // For notes "Tardy" and "Late", the stored string must be " ,Tardy,Late, ". Only plain
        // notes are passed here, since commas would be stored as "#!".
        assertEquals(" ," + String.join(",", notes) + ", ", prefs().getString(key, null));
        assertEquals(asList(notes), notes(s, list));
    }

    /** Job 1: default lists on a first start, saved lists after. */
    @Test
    public void showsDefaultListsThenSavedLists()
    {
        SettingsQuickNotes s = screen();
        assertEquals(asList(text(R.string.PNote0default), text(R.string.PNote1default), text(R.string.PNote2default),
            text(R.string.PNote3default)), notes(s, s.positiveListLayout));
        // The sixth negative row shows the sixth default, so the negative defaults run at least to
        // index 5.
        assertEquals(text(R.string.NNote5default), notes(s, s.negativeListLayout).get(5));
        assertEquals(asList(), notes(s, s.neutralListLayout));

        // "#!" comes back as a comma and "|" as a line break, and " , " is an empty list that
        // shows no defaults.
        prefs().edit().putString("quickPNotes", " ,Kind#! calm,Line|two, ").putString("quickNNotes", " , ")
            .putString("quickNeuNotes", " ,Quiet, ").putString("quickParentNotes", " ,Call, ").commit();
        s = screen();
        assertEquals(asList("Kind, calm", "Line\ntwo"), notes(s, s.positiveListLayout));
        assertEquals(asList(), notes(s, s.negativeListLayout));
        assertEquals(asList("Quiet"), notes(s, s.neutralListLayout));
        // The parent list is only laid out after its tab is chosen.
        tab(s.parentTabLabel);
        assertEquals(asList("Call"), notes(s, s.parentListLayout));
    }

    /** Job 2: adding through the main button's menu, the backdrop and the parent tab. */
    @Test
    public void addsNotesThroughTheMainButton()
    {
        prefs().edit().putString("quickPNotes", " ,Good, ").putString("quickNNotes", " ,Tardy, ").commit();
        SettingsQuickNotes s = screen();
        // The first click expands the button's menu and makes its rows clickable. Choosing a row
        // opens the add dialog and collapses the menu again.
        s.mainFab.performClick();
        assertTrue(s.fabExpanded && s.positiveFabRow.isClickable() && s.negativeFabRow.isClickable());
        assertTrue(after(s.positiveFabRow).contains(text(R.string.NewQuickNote)));
        assertFalse(s.fabExpanded || s.positiveFabRow.isClickable());
        save("Kind, polite");
        // The comma typed into the note is stored as "#!".
        assertEquals(" ,Good,Kind#! polite, ", prefs().getString("quickPNotes", null));
        assertEquals(asList("Good", "Kind, polite"), notes(s, s.positiveListLayout));
        after(s.mainFab, s.negativeFabRow);
        save("Late");
        assertList(s, "quickNNotes", s.negativeListLayout, "Tardy", "Late");
        // A second click on the main button while it is expanded opens the neutral add dialog.
        after(s.mainFab, s.mainFab);
        save("Quiet");
        assertList(s, "quickNeuNotes", s.neutralListLayout, "Quiet");

        Dialog last = ShadowDialog.getLatestDialog();
        s.mainFab.performClick();
        s.floatingButtonContainer.performClick();
        assertFalse(s.fabExpanded || s.positiveFabRow.isClickable() || s.floatingButtonContainer.isClickable());
        // Tapping the backdrop collapses the menu and opens no dialog, so the latest dialog is
        // still the last one.
        assertSame(last, ShadowDialog.getLatestDialog());

        tab(s.parentTabLabel);
        // In the parent tab, one click on the main button opens the add dialog directly, without
        // expanding.
        after(s.mainFab);
        assertFalse(s.fabExpanded);
        save("Call home");
        assertList(s, "quickParentNotes", s.parentListLayout, "Call home");
    }

    /** Job 3: the free limit of five notes on every student add path; premium lifts it. */
    @Test
    public void freeVersionStopsAtFiveNotesPerList()
    {
        String max = text(R.string.Maximum10QuickNotes);
        // Positive and negative start at five notes and neutral at four, so neutral accepts one
        // more and then refuses.
        prefs().edit().putString("quickPNotes", " ,1,2,3,4,5, ").putString("quickNNotes", " ,1,2,3,4,5, ")
            .putString("quickNeuNotes", " ,1,2,3,4, ").commit();
        SettingsQuickNotes s = screen();
        assertTrue(after(s.mainFab, s.positiveFabRow).contains(max));
        assertTrue(after(s.mainFab, s.negativeFabRow).contains(max));
        assertTrue(after(s.mainFab, s.mainFab).contains(text(R.string.NewQuickNote)));
        save("5");
        assertTrue(after(s.mainFab, s.mainFab).contains(max));
        // The neutral row's container is a separate add path and is refused the same way.
        assertTrue(after(s.neutralFabContainer).contains(max));
        // None of the refused adds changed a stored list.
        for (String key : new String[] {"quickPNotes", "quickNNotes", "quickNeuNotes"})
        {
            assertEquals(" ,1,2,3,4,5, ", prefs().getString(key, null));
        }

        ((GlobalVar) RuntimeEnvironment.getApplication()).setPremium(true);
        // Premium is set on the application before reopening, and then a sixth positive note is
        // accepted.
        s = screen();
        assertTrue(after(s.mainFab, s.positiveFabRow).contains(text(R.string.NewQuickNote)));
        save("6");
        assertList(s, "quickPNotes", s.positiveListLayout, "1", "2", "3", "4", "5", "6");
    }

    /** A full list of fifty refuses another note, in the parent tab and with premium alike. */
    @Test
    public void fullListOfFiftyRefusesAnotherNote()
    {
        // This builds " ,n,...,n, " with fifty notes, which is full even with premium.
        String fifty = " ," + String.join(",", Collections.nCopies(50, "n")) + ", ";
        prefs().edit().putString("quickPNotes", fifty).putString("quickParentNotes", fifty).commit();
        ((GlobalVar) RuntimeEnvironment.getApplication()).setPremium(true);
        SettingsQuickNotes s = screen();
        assertTrue(after(s.mainFab, s.positiveFabRow).contains(text(R.string.Maximum50QuickNotes)));
        tab(s.parentTabLabel);
        assertTrue(after(s.mainFab).contains(text(R.string.Maximum50QuickNotes)));
        assertEquals(fifty, prefs().getString("quickPNotes", null));
        assertEquals(fifty, prefs().getString("quickParentNotes", null));
    }

    /** Job 4: each list's note menu edits, moves and deletes, saved and redrawn. */
    @Test
    public void noteMenuEditsMovesAndDeletesInEveryList()
    {
        String[] keys = {"quickPNotes", "quickNNotes", "quickNeuNotes", "quickParentNotes"};
        for (String key : keys)
        {
            prefs().edit().putString(key, " ,a,b,c, ").commit();
        }
        SettingsQuickNotes s = screen();
        ImageView[][] buttons = {s.positiveNoteButtons, s.negativeNoteButtons, s.neutralNoteButtons, s.parentNoteButtons};
        LinearLayout[] lists = {s.positiveListLayout, s.negativeListLayout, s.neutralListLayout, s.parentListLayout};
        String edit = text(R.string.EditNote), up = text(R.string.MoveUp);
        String down = text(R.string.MoveDown), delete = text(R.string.DeleteNote);
        // The parent list's buttons are used only after switching to its tab, so the tab is chosen
        // before the fourth list.
        for (int l = 0; l < 4; l++)
        {
            if (l == 3)
            {
                tab(s.parentTabLabel);
            }
            ImageView[] b = buttons[l];
            // The first row offers no Move Up and the last row offers no Move Down.
            assertEquals(asList(edit, down, delete), menu(b[0]));
            assertEquals(asList(edit, up, down, delete), menu(b[1]));
            assertEquals(asList(edit, up, delete), menu(b[2]));
            // Starting from a,b,c: edit b to x gives a,x,c; moving the second note up gives x,a,c;
            // moving it down gives x,c,a; deleting the first gives c,a; deleting again leaves one
            // note, whose menu offers only edit and delete.
            choose(b[1], R.string.EditNote);
            assertEquals("b", save("x"));
            assertList(s, keys[l], lists[l], "a", "x", "c");
            choose(b[1], R.string.MoveUp);
            assertList(s, keys[l], lists[l], "x", "a", "c");
            choose(b[1], R.string.MoveDown);
            assertList(s, keys[l], lists[l], "x", "c", "a");
            choose(b[0], R.string.DeleteNote);
            assertList(s, keys[l], lists[l], "c", "a");
            choose(b[0], R.string.DeleteNote);
            assertEquals(asList(edit, delete), menu(b[0]));
        }
    }

    /** Job 5: the header menus edit the three titles. */
    @Test
    public void headerMenusEditTheThreeTitles()
    {
        SettingsQuickNotes s = screen();
        View[] icons = {s.positiveMenuIcon, s.improvementMenuIcon, s.neutralMenuIcon};
        TextView[] headers = {s.positiveTitleView, s.improvementTitleView, s.neutralTitleView};
        TextView[] labels = {s.positiveFabLabel, s.negativeFabLabel, s.neutralFabLabel};
        String[] keys = {"positiveTitle", "improvementTitle", "neutralTitle"};
        for (int i = 0; i < 3; i++)
        {
            assertTrue(after(icons[i]).contains(text(R.string.EditNotesTitle)));
            // Commas and line breaks are dropped from titles, so "Good, work\nnow0" becomes "Good
            // worknow0". The same text is used for the saved title, the header and the button
            // label.
            save("Good, work\nnow" + i);
            assertEquals("Good worknow" + i, prefs().getString(keys[i], null));
            assertEquals("Good worknow" + i, headers[i].getText().toString());
            assertEquals("Good worknow" + i, labels[i].getText().toString());
        }
    }

    /** Job 6: tabs swap the lists and survive recreation. */
    @Test
    public void tabsSwapListsAndSurviveRecreation()
    {
        // Holding on to the controller lets the test recreate the activity and get the new
        // instance.
        ActivityController<SettingsQuickNotes> controller =
            Robolectric.buildActivity(SettingsQuickNotes.class, intent(SettingsQuickNotes.class)).setup();
        SettingsQuickNotes s = controller.get();
        tab(s.parentTabLabel);
        // The parent tab shows its list as the only child of the content area.
        assertEquals(1, s.contentLayout.getChildCount());
        assertSame(s.parentListLayout, s.contentLayout.getChildAt(0));
        // The chosen tab survives recreation, and its label keeps the ToolBarColor text colour.
        s = controller.recreate().get();
        assertEquals(1, s.contentLayout.getChildCount());
        assertSame(s.parentListLayout, s.contentLayout.getChildAt(0));
        assertEquals(ContextCompat.getColor(s, R.color.ToolBarColor), s.parentTabLabel.getCurrentTextColor());
        // After recreation, adding still goes to the parent list.
        after(s.mainFab);
        save("Call");
        assertList(s, "quickParentNotes", s.parentListLayout, "Call");

        tab(s.studentTabLabel);
        s = controller.recreate().get();
        // Back on the student tab after recreation, the content area holds five children with the
        // neutral list last.
        assertEquals(5, s.contentLayout.getChildCount());
        assertSame(s.neutralListLayout, s.contentLayout.getChildAt(4));
    }

    /** Job 7: saved notes appear in the class log's popups. */
    @Test
    public void savedNotesAppearInClassLogPopups()
    {
        // Class 0 gets a student list so the class log has rows with note buttons.
        prefs().edit().putString("classStudentNames0", " ,Ann,Lee,7, ").putString("quickNNotes", " ,Tardy, ")
            .putString("quickPNotes", " ,Good, ").commit();
        SettingsQuickNotes s = screen();
        after(s.mainFab, s.positiveFabRow);
        save("Kind, polite");
        after(s.mainFab, s.negativeFabRow);
        save("Late");
        after(s.mainFab, s.mainFab);
        save("Quiet");
        tab(s.parentTabLabel);
        after(s.mainFab);
        save("Call home");

        // The log opens on class 0, and the popups of its first row list the notes saved above,
        // decoded, in order.
        LogOverallUI log = open(LogOverallUI.class, intent(LogOverallUI.class).putExtra("currentClass", 0));
        assertEquals(asList("Good", "Kind, polite"), menu(log.happyButtons[0]));
        assertEquals(asList("Tardy", "Late"), menu(log.sadButtons[0]));
        assertEquals(asList("Quiet"), menu(log.neutralButtons[0]));
        ((View) log.parentTab.getParent()).performClick();
        // After the log switches to its parent tab, the same neutral button offers the parent
        // notes.
        assertEquals(asList("Call home"), menu(log.neutralButtons[0]));
    }
}
