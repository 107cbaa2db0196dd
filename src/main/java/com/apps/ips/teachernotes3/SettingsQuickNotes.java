/*
 * Screen for managing the short reusable notes kept in four lists: positive, needs-improvement and
 * neutral for students, and one for parents. It also lets the user rename the three student list
 * titles, and everything is stored in the "UserDB" shared preferences. onCreate builds every view
 * in code, loads the lists with loadNotes and draws them with the refresh methods; a bottom bar
 * switches between the student cards and the parent card through currentMode. Each note row has a
 * menu button whose popup edits, moves or deletes that entry, and every change runs as an array
 * edit, then saveNotes for that list, then that list's refresh method. New notes come from a
 * floating button that, in the student tab, expands into three choices and stops each student list
 * at five entries unless the app reports full or trial access; all lists stop at fifty.
 */
package com.apps.ips.teachernotes3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SettingsQuickNotes extends AppCompatActivity {
  /**
   * Copied from the application object once in onCreate. When both this and hasFullAccess are
   * false, each student list takes a new note only while it holds fewer than five.
   */
  boolean hasTrialAccess;
  boolean hasFullAccess;
  /**
   * Store for the notes and list titles. The editor below is shared by saveNotes and
   * showTitleDialog, and both write through it with commit.
   */
  SharedPreferences preferences;
  SharedPreferences.Editor preferencesEditor;
  int modePrivate = MODE_PRIVATE;
  /**
   * Density factor passed in by the caller as the "scale" extra. Every pixel size here is a dp
   * value times scale; for example, with scale 2.0 the margin is 5 * 2.0 = 10 px.
   */
  float scale;
  int screenWidth;
  int screenHeight;
  int margin;
  /**
   * Screen width in dp, found by dividing the pixel width by scale. It is the value compared with
   * 600, 720 and 1000 to pick card widths, tab widths and floating button padding.
   */
  int screenWidthDp;
  LinearLayout mainLayout;
  /**
   * Filled in onCreate with the theme's borderless selectable background. Its resourceId becomes
   * the background of the tab labels and of every menu icon, so taps on them draw a ripple.
   */
  TypedValue rippleValue;
  LinearLayout parentListLayout;
  /**
   * Single child of the scroll view. Its children are swapped between the three student cards
   * (with blank spacer text views between them) and the parent card whenever the tab changes.
   */
  LinearLayout contentLayout;
  LinearLayout positiveListLayout;
  LinearLayout positiveHeaderRow;
  TextView positiveTitleView;
  ImageView positiveMenuIcon;
  LinearLayout negativeListLayout;
  LinearLayout improvementHeaderRow;
  TextView improvementTitleView;
  ImageView improvementMenuIcon;
  LinearLayout neutralListLayout;
  LinearLayout neutralHeaderRow;
  TextView neutralTitleView;
  ImageView neutralMenuIcon;
  /**
   * Each count is the number of meaningful leading entries in the matching notes array, from 0 to
   * 50. Entries at or past the count are never saved or drawn, so stale strings left there after a
   * delete do no harm.
   */
  int positiveCount = 0;
  int negativeCount = 0;
  int neutralCount = 0;
  int parentCount = 0;
  /**
   * Fixed capacity of fifty per list. showNoteDialog refuses to add once a count reaches fifty,
   * which keeps the append at notes[count] inside the array.
   */
  String[] positiveNotes = new String[50];
  String[] negativeNotes = new String[50];
  String[] neutralNotes = new String[50];
  String[] parentNotes = new String[50];
  /**
   * One menu button per array slot, created once in onCreate with its slot index bound into its
   * click listener. The refresh methods reattach the first count buttons to new rows, so the
   * button in row i always acts on index i.
   */
  ImageView[] positiveNoteButtons = new ImageView[50];
  ImageView[] negativeNoteButtons = new ImageView[50];
  ImageView[] neutralNoteButtons = new ImageView[50];
  ImageView[] parentNoteButtons = new ImageView[50];
  /**
   * Overlay from the layout that holds the three floating rows. It is made clickable and tinted
   * only while the student menu is open, so a tap outside the buttons closes the menu.
   */
  LinearLayout floatingButtonContainer;
  private FloatingActionButton negativeFab;
  private FloatingActionButton positiveFab;
  LinearLayout negativeFabRow;
  LinearLayout positiveFabRow;
  LinearLayout neutralFabContainer;
  TextView neutralFabLabel;
  TextView positiveFabLabel;
  TextView negativeFabLabel;
  TextView studentTabLabel;
  TextView parentTabLabel;
  /**
   * Either "students" or "parents". It decides what the main floating button does and what
   * contentLayout shows, and it survives recreation under the "mode" key.
   */
  String currentMode;
  /**
   * Device class from the launching intent. Values other than "ltablet" and "mtablet" lock the
   * screen to portrait, and "phone" or "stablet" narrow the portrait tab width.
   */
  String deviceType;
  LinearLayout positiveFabWrapper;
  LinearLayout negativeFabWrapper;
  /**
   * Current titles of the three student lists. Each is shown in its card header and on its
   * floating label, and showTitleDialog updates the field, both views and the stored preference
   * together.
   */
  String neutralTitle;
  String positiveTitle;
  String improvementTitle;
  private Animation fabOpenAnimation;
  private Animation fabCloseAnimation;
  private Animation fabSubOpenAnimation;
  private Animation fabSubCloseAnimation;
  /**
   * True while the student floating menu is open. The first tap on the main button sets it; a
   * choice, a second tap on the main button, or a tap on the overlay clears it through
   * closeFloatingMenu.
   */
  boolean fabExpanded = false;
  FloatingActionButton mainFab;
  BottomAppBar bottomAppBar;

  /**
   * The start mode is set here, before onCreate, because updateTabColors and the main button
   * compare currentMode with string literals and would throw on null.
   */
  public SettingsQuickNotes() {
    this.currentMode = "students";
  }

  /**
   * Builds the whole screen in a fixed order. It reads the access flags, preferences, animations
   * and intent extras, then measures the screen, then creates the toolbar, tabs, cards, header
   * rows, fifty menu buttons per list and the floating buttons. Only then does it load and draw
   * the notes. The refresh methods use the pre-built buttons and header rows, so loadNotes and the
   * refresh calls must stay at the end.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The application object must be a GlobalVar; the access checks here depend on that cast.
    GlobalVar appContext = (GlobalVar) getApplicationContext();
    hasTrialAccess = appContext.hasTrialAccess();
    hasFullAccess = appContext.hasFullAccess();

    // The editor is created once and reused for every later save, so all writes in this screen go
    // through the same instance.
    preferences = getSharedPreferences("UserDB", modePrivate);
    preferencesEditor = preferences.edit();
    rippleValue = new TypedValue();
    // The last argument resolves theme references, so resourceId ends up pointing at a drawable
    // that can be set as a view background.
    getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, rippleValue, true);

    // The first pair animates the positive row and the second pair the negative row; expandFab and
    // collapseFab start them on the two wrappers.
    fabOpenAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_open);
    fabCloseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_close);
    fabSubOpenAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab2_open);
    fabSubCloseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab2_close);

    // The activity expects to be started with both a "scale" float and a "deviceType" string;
    // deviceType is compared right away, so a missing value would stop onCreate.
    Bundle extras = getIntent().getExtras();
    scale = extras.getFloat("scale");
    deviceType = extras.getString("deviceType");

    if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // Saved titles win over the string resource defaults; the defaults apply until showTitleDialog
    // first stores a title.
    positiveTitle = preferences.getString("positiveTitle", getString(R.string.Positive));
    improvementTitle = preferences.getString("improvementTitle", getString(R.string.NeedsImprovement));
    neutralTitle = preferences.getString("neutralTitle", getString(R.string.Neutral));

    Point screenSize = new Point();
    getWindowManager().getDefaultDisplay().getSize(screenSize);
    screenWidth = screenSize.x;
    screenHeight = screenSize.y;
    // For example, a 1080 px wide screen at scale 2.0 gives 540 dp and a margin of 10 px.
    screenWidthDp = (int) (screenWidth / scale);
    margin = (int) (5 * scale);

    // Card width by screen class, traced at scale 2.0. At 2560 px (1280 dp) it is 2560 * 0.5 - 80
    // = 1200. At 1600 px (800 dp) it is 500 * 2 = 1000. At 1080 px (540 dp) it is 1080 - 120 =
    // 960. The refresh methods repeat this formula for the note text width.
    int cardWidth;
    if (screenWidthDp > 1000) {
      cardWidth = (int) (screenWidth * 0.5 - margin * 8);
    }
    else if (screenWidthDp > 600) {
      cardWidth = (int) (500 * scale);
    }
    else {
      cardWidth = screenWidth - margin * 12;
    }

    setContentView(R.layout.main_layout);

    // Added to mainLayout below the toolbar near the end of onCreate, once contentLayout is
    // complete.
    ScrollView scrollView = new ScrollView(this);
    scrollView.setBackgroundColor(Color.WHITE);

    mainLayout = findViewById(R.id.llMain);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

    // The title is left empty and the home arrow is shown; onOptionsItemSelected finishes the
    // activity when that arrow is tapped.
    Toolbar toolbar = new Toolbar(this);
    toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
    setSupportActionBar(toolbar);
    toolbar.setTitle("");
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    mainLayout.addView(toolbar);

    // Dark status bar icons when the light theme is active
    Window window;
    if ((this.getResources().getConfiguration().uiMode & 48) == 16) {
      window = this.getWindow();
      int value = window.getDecorView().getSystemUiVisibility() | 8192;
      window.getDecorView().setSystemUiVisibility(value);
    }
    // Matches the status bar to the toolbar background so the two read as one strip.
    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

    // The bottom bar hosts the student and parent tabs, not menu items.
    bottomAppBar = findViewById(R.id.bottom_app_bar);
    bottomAppBar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundSecondary));
    bottomAppBar.setElevation(60f);
    bottomAppBar.setPadding(0, 0, 0, 0);
    bottomAppBar.setTitleTextColor(Color.WHITE);

    // Calculate student/parent tab widths
    int spacerLeft = 0;
    // Each tab cell takes half the width left after 28 dp. At 1080 px and scale 2.0 that is (1080
    // - 56) / 2 = 512 px.
    int halfWidth = (screenWidth - (int) (28 * scale)) / 2;
    // On screens wider than 600 dp the pair is fixed at 300 dp each and centred by a left pad. At
    // 1600 px and scale 2.0 the pad is (1600 - 1200 - 56) / 2 = 172 px and each cell is 600 px.
    if (screenWidthDp > 600) {
      spacerLeft = (screenWidth - (int) (600 * scale) - (int) (28 * scale)) / 2;
      halfWidth = (int) (300 * scale);
    }

    // Calculate tab label width and height
    int tabWidth;
    int tabHeight;
    // Label width depends on orientation and device type, with + 0.5 rounding to the nearest
    // pixel. A 1080 px portrait phone gets 1080 * 0.75 / 2 + 0.5 = 405.5, so 405 px. A 1920 px
    // landscape screen gets 1920 * 0.8 / 3 + 0.5 = 512.5, so 512 px.
    if (screenWidth < screenHeight) {
      if (deviceType.equals("phone") || deviceType.equals("stablet")) {
        tabWidth = (int) ((screenWidth * 0.75) / 2 + 0.5);
      }
      else {
        tabWidth = (int) (screenWidth * 0.8 / 2 + 0.5);
      }
    }
    else {
      tabWidth = (int) (screenWidth * 0.8 / 3 + 0.5);
    }
    // At scale 2.0 this is 80.5, truncated to 80 px.
    tabHeight = (int) ((40 * scale) + 0.5f);

    // Student tab layout
    LinearLayout studentTabLayout = new LinearLayout(this);
    studentTabLayout.setOrientation(LinearLayout.VERTICAL);
    studentTabLayout.setGravity(Gravity.CENTER);
    studentTabLayout.setLayoutParams(new LinearLayout.LayoutParams(halfWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
    // Switches to the student view: it sets the mode, recolours the tabs, and rebuilds
    // contentLayout in the same order onCreate and onRestoreInstanceState use.
    studentTabLayout.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          currentMode = "students";
          updateTabColors();

          // Clearing first detaches the card layouts from contentLayout, since a view that still
          // has a parent cannot be added again.
          contentLayout.removeAllViews();
          contentLayout.addView(positiveListLayout);
          TextView spacer1 = new TextView(SettingsQuickNotes.this);
          spacer1.setText(" ");
          contentLayout.addView(spacer1);
          contentLayout.addView(negativeListLayout);
          TextView spacer2 = new TextView(SettingsQuickNotes.this);
          spacer2.setText(" ");
          contentLayout.addView(spacer2);
          contentLayout.addView(neutralListLayout);

          // Redraws all three student lists so each card shows its current rows after being
          // re-added.
          refreshPositiveNotes();
          refreshNegativeNotes();
          refreshNeutralNotes();
        }
      }
    );

    studentTabLabel = new TextView(this);
    studentTabLabel.setGravity(Gravity.CENTER);
    studentTabLabel.setHeight(tabHeight);
    studentTabLabel.setWidth(tabWidth);
    studentTabLabel.setText(getString(R.string.StudentCommentTitle));
    studentTabLabel.setTextSize(17f);
    studentTabLabel.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
    studentTabLabel.setBackgroundResource(rippleValue.resourceId);
    studentTabLayout.addView(studentTabLabel);

    // Parent tab layout
    LinearLayout parentTabLayout = new LinearLayout(this);
    parentTabLayout.setOrientation(LinearLayout.VERTICAL);
    parentTabLayout.setGravity(Gravity.CENTER);
    parentTabLayout.setLayoutParams(new LinearLayout.LayoutParams(halfWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
    // Switches to the parent view, where contentLayout holds only the parent card.
    parentTabLayout.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          currentMode = "parents";
          updateTabColors();

          contentLayout.removeAllViews();
          contentLayout.addView(parentListLayout);
          // The parent card is drawn without a header row, unlike the three student cards.
          refreshParentNotes();
        }
      }
    );

    parentTabLabel = new TextView(this);
    parentTabLabel.setHeight(tabHeight);
    parentTabLabel.setGravity(Gravity.CENTER);
    parentTabLabel.setWidth(tabWidth);
    parentTabLabel.setText(getString(R.string.ParentCommentTitle));
    parentTabLabel.setTextSize(17f);
    parentTabLabel.setBackgroundResource(rippleValue.resourceId);
    parentTabLabel.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
    parentTabLayout.addView(parentTabLabel);

    // Holds both tabs side by side; its left padding is the centring pad worked out above, which
    // stays 0 on screens up to 600 dp.
    LinearLayout spacerLeftLayout = new LinearLayout(this);
    spacerLeftLayout.setPadding(spacerLeft, 0, 0, 0);
    spacerLeftLayout.setOrientation(LinearLayout.HORIZONTAL);
    spacerLeftLayout.setGravity(Gravity.CENTER);
    spacerLeftLayout.setElevation(5f);
    spacerLeftLayout.addView(studentTabLayout);
    spacerLeftLayout.addView(parentTabLayout);
    bottomAppBar.addView(spacerLeftLayout);

    // Main content layout
    contentLayout = new LinearLayout(this);
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    contentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
    // The larger bottom padding leaves room below the last card for the floating buttons to
    // overlap.
    contentLayout.setPadding(margin * 4, margin * 2, margin * 4, margin * 8);
    contentLayout.setClipToPadding(false);
    contentLayout.setGravity(Gravity.CENTER);

    // The card paddings below use this as their top and bottom inset, for example 10 px top pad
    // and 20 px bottom pad at scale 2.0.
    int shadowRadius = (int) (scale * 5f);

    // Card for the positive list. The rounded drawable is multiplied by colorElevated, so the
    // white shape takes that colour while keeping its corners.
    positiveListLayout = new LinearLayout(this);
    positiveListLayout.setOrientation(LinearLayout.VERTICAL);
    positiveListLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
    positiveListLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
    positiveListLayout.setPadding(margin * 2, shadowRadius * 2, margin * 2, shadowRadius * 4);
    positiveListLayout.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, LinearLayout.LayoutParams.MATCH_PARENT));
    positiveListLayout.setElevation(5f);

    negativeListLayout = new LinearLayout(this);
    negativeListLayout.setOrientation(LinearLayout.VERTICAL);
    negativeListLayout.setPadding(margin * 2, shadowRadius * 2, margin * 2, shadowRadius * 4);
    negativeListLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
    negativeListLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
    negativeListLayout.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, LinearLayout.LayoutParams.MATCH_PARENT));
    negativeListLayout.setElevation(5f);
    negativeListLayout.setClipToPadding(false);

    neutralListLayout = new LinearLayout(this);
    neutralListLayout.setOrientation(LinearLayout.VERTICAL);
    neutralListLayout.setPadding(margin * 2, shadowRadius * 2, margin * 2, shadowRadius * 4);
    neutralListLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
    neutralListLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
    neutralListLayout.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, LinearLayout.LayoutParams.MATCH_PARENT));
    neutralListLayout.setElevation(5f);
    neutralListLayout.setClipToPadding(false);

    parentListLayout = new LinearLayout(this);
    parentListLayout.setOrientation(LinearLayout.VERTICAL);
    parentListLayout.setPadding(margin * 2, shadowRadius * 2, margin * 2, shadowRadius * 4);
    parentListLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
    parentListLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
    parentListLayout.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, LinearLayout.LayoutParams.MATCH_PARENT));
    parentListLayout.setElevation(5f);
    parentListLayout.setClipToPadding(false);

    LinearLayout spacer1 = new LinearLayout(this);
    spacer1.setOrientation(LinearLayout.VERTICAL);
    int spacerWidth = screenWidth / 2 - margin * 4;
    spacer1.setLayoutParams(new LinearLayout.LayoutParams(spacerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
    spacer1.setGravity(Gravity.CENTER_HORIZONTAL);
    spacer1.setPadding(margin, margin, margin, margin * 3);
    spacer1.setClipToPadding(false);

    LinearLayout spacer2 = new LinearLayout(this);
    spacer2.setOrientation(LinearLayout.VERTICAL);
    spacer2.setGravity(Gravity.CENTER_HORIZONTAL);
    spacerWidth = screenWidth / 2 - margin * 4;
    spacer2.setLayoutParams(new LinearLayout.LayoutParams(spacerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
    spacer2.setPadding(margin, margin, margin, margin * 3);
    spacer2.setClipToPadding(false);

    // Combined row for spacers
    LinearLayout hiddenRow = new LinearLayout(this);
    hiddenRow.setOrientation(LinearLayout.HORIZONTAL);
    hiddenRow.setPadding(margin, margin, margin, margin);

    hiddenRow.addView(spacer1);

    // Positive notes header row
    positiveHeaderRow = new LinearLayout(this);
    positiveHeaderRow.setOrientation(LinearLayout.HORIZONTAL);

    // Positive title text
    positiveTitleView = new TextView(this);
    // The title width leaves room for the menu icon beside it: at a 960 px card and 10 px margin
    // it is 960 - 140 = 820 px.
    positiveTitleView.setTextSize(20f);
    positiveTitleView.setText(positiveTitle);
    positiveTitleView.setWidth(cardWidth - margin * 14);
    positiveTitleView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
    positiveTitleView.setGravity(Gravity.CENTER);

    // Positive title menu icon
    positiveMenuIcon = new ImageView(this);
    // The icon's tap opens showTitleDialog for this card's title, not a menu, despite the
    // more-vert drawable.
    positiveMenuIcon.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
    positiveMenuIcon.setClickable(true);
    positiveMenuIcon.setBackgroundResource(rippleValue.resourceId);
    positiveMenuIcon.setImageDrawable(getDrawable(R.drawable.vector_more_vert));
    positiveMenuIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
    positiveMenuIcon.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showTitleDialog("positive");
        }
      }
    );

    positiveHeaderRow.addView(positiveTitleView);
    positiveHeaderRow.addView(positiveMenuIcon);

    // Improvement header row
    improvementHeaderRow = new LinearLayout(this);
    improvementHeaderRow.setOrientation(LinearLayout.HORIZONTAL);

    // Improvement title text
    improvementTitleView = new TextView(this);
    improvementTitleView.setTextSize(20f);
    improvementTitleView.setText(improvementTitle);
    improvementTitleView.setWidth(cardWidth - margin * 14);
    improvementTitleView.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
    improvementTitleView.setGravity(Gravity.CENTER);

    // Improvement title menu icon
    improvementMenuIcon = new ImageView(this);
    improvementMenuIcon.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
    improvementMenuIcon.setClickable(true);
    improvementMenuIcon.setBackgroundResource(rippleValue.resourceId);
    improvementMenuIcon.setImageDrawable(getDrawable(R.drawable.vector_more_vert));
    improvementMenuIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
    // Title dialogs use the key "improvement" for this list, while note methods call the same list
    // "negative"; showTitleDialog and the note methods each expect their own names.
    improvementMenuIcon.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showTitleDialog("improvement");
        }
      }
    );

    improvementHeaderRow.addView(improvementTitleView);
    improvementHeaderRow.addView(improvementMenuIcon);

    // Neutral header row
    neutralHeaderRow = new LinearLayout(this);
    neutralHeaderRow.setOrientation(LinearLayout.HORIZONTAL);

    // Neutral title text
    neutralTitleView = new TextView(this);
    neutralTitleView.setTextSize(20f);
    neutralTitleView.setText(neutralTitle);
    neutralTitleView.setWidth(cardWidth - margin * 14);
    neutralTitleView.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
    neutralTitleView.setGravity(Gravity.CENTER);

    // Neutral title menu icon
    neutralMenuIcon = new ImageView(this);
    neutralMenuIcon.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
    neutralMenuIcon.setClickable(true);
    neutralMenuIcon.setBackgroundResource(rippleValue.resourceId);
    neutralMenuIcon.setImageDrawable(getDrawable(R.drawable.vector_more_vert));
    neutralMenuIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
    neutralMenuIcon.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showTitleDialog("neutral");
        }
      }
    );

    neutralHeaderRow.addView(neutralTitleView);
    neutralHeaderRow.addView(neutralMenuIcon);

    // Header rows go in first so each student card starts with its title; the student refresh
    // methods re-add them after clearing the card.
    positiveListLayout.addView(positiveHeaderRow);
    negativeListLayout.addView(improvementHeaderRow);
    neutralListLayout.addView(neutralHeaderRow);

    // Builds fifty menu buttons for each of the four lists. Each listener captures its own final
    // index, so a tap always reports the slot the button was created for, and the popup opens
    // anchored to that button.
    for (int i = 0; i < 50; i++) {
      final int index = i;

      positiveNoteButtons[i] = new ImageView(this);
      positiveNoteButtons[i].setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
      positiveNoteButtons[i].setClickable(true);
      positiveNoteButtons[i].setBackgroundResource(rippleValue.resourceId);
      positiveNoteButtons[i].setImageDrawable(getDrawable(R.drawable.vector_more_vert));
      positiveNoteButtons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
      positiveNoteButtons[i].setTag(i);
      positiveNoteButtons[i].setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showNoteMenu(positiveNoteButtons[index], index, "positive");
          }
        }
      );

      negativeNoteButtons[i] = new ImageView(this);
      negativeNoteButtons[i].setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
      negativeNoteButtons[i].setClickable(true);
      negativeNoteButtons[i].setBackgroundResource(rippleValue.resourceId);
      negativeNoteButtons[i].setImageDrawable(getDrawable(R.drawable.vector_more_vert));
      negativeNoteButtons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
      negativeNoteButtons[i].setTag(i);
      negativeNoteButtons[i].setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showNoteMenu(negativeNoteButtons[index], index, "negative");
          }
        }
      );

      neutralNoteButtons[i] = new ImageView(this);
      neutralNoteButtons[i].setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
      neutralNoteButtons[i].setClickable(true);
      neutralNoteButtons[i].setBackgroundResource(rippleValue.resourceId);
      neutralNoteButtons[i].setImageDrawable(getDrawable(R.drawable.vector_more_vert));
      neutralNoteButtons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
      neutralNoteButtons[i].setTag(i);
      neutralNoteButtons[i].setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showNoteMenu(neutralNoteButtons[index], index, "neutral");
          }
        }
      );

      parentNoteButtons[i] = new ImageView(this);
      parentNoteButtons[i].setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
      parentNoteButtons[i].setClickable(true);
      parentNoteButtons[i].setBackgroundResource(rippleValue.resourceId);
      parentNoteButtons[i].setImageDrawable(getDrawable(R.drawable.vector_more_vert));
      parentNoteButtons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
      parentNoteButtons[i].setTag(i);
      parentNoteButtons[i].setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // "parent" is also what the other note methods fall through to for any type that is
            // not positive, negative or neutral.
            showNoteMenu(parentNoteButtons[index], index, "parent");
          }
        }
      );
    }

    // Initial content is the student view, matching the default currentMode;
    // onRestoreInstanceState swaps it if the saved mode differs.
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    contentLayout.addView(positiveListLayout);
    TextView spacerView2 = new TextView(this);
    spacerView2.setText(" ");
    contentLayout.addView(spacerView2);
    contentLayout.addView(negativeListLayout);
    TextView spacerView3 = new TextView(this);
    spacerView3.setText(" ");
    contentLayout.addView(spacerView3);
    contentLayout.addView(neutralListLayout);

    // Neutral fab layout
    neutralFabContainer = new LinearLayout(this);
    // Bottom row of the floating area: the neutral label, a gap, and the main button, aligned to
    // the right edge.
    neutralFabContainer.setOrientation(LinearLayout.HORIZONTAL);
    neutralFabContainer.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    neutralFabContainer.setClipChildren(false);
    neutralFabContainer.setClipToPadding(false);

    // Wider screens get more right and bottom padding, for example 25 px and 30 px instead of 15
    // px and 15 px at a 5 px margin.
    if (screenWidthDp > 720) {
      neutralFabContainer.setPadding(margin, margin, margin * 5, margin * 6);
    }
    else {
      neutralFabContainer.setPadding(margin, margin, margin * 3, margin * 3);
    }

    // Main button; collapseFab redraws it with the same add icon when the menu closes.
    mainFab = new FloatingActionButton(this);
    Drawable icon = getDrawable(R.drawable.vector_add);
    mainFab.setImageDrawable(icon);
    icon.setColorFilter(ContextCompat.getColor(this, R.color.fabIconColor), PorterDuff.Mode.MULTIPLY);
    mainFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fabBackgroundColor)));

    mainFab.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // In the parent tab the main button adds a parent note straight away, with no menu and
          // no free-version limit. In the student tab the first tap expands the menu and the second
          // tap adds a neutral note.
          if (currentMode.equals("parents")) {
            showNoteDialog("parent", true, 0);
          }
          else {
            if (!fabExpanded) {
              fabExpanded = true;
              floatingButtonContainer.setClickable(true);
              floatingButtonContainer.setBackgroundColor(ContextCompat.getColor(SettingsQuickNotes.this, R.color.FloatingScreenColor));
              expandFab();
            }
            else {
              // Free users may keep at most five neutral notes; at five or more the alert shows
              // instead of the dialog.
              if (neutralCount >= 5 && !hasFullAccess && !hasTrialAccess) {
                showAlert(getString(R.string.Alert), getString(R.string.Maximum10QuickNotes));
              }
              else {
                showNoteDialog("neutral", true, 0);
              }
              // Runs whether the dialog or the alert opened, so the menu always closes after the
              // second tap.
              closeFloatingMenu();
            }
          }
        }
      }
    );

    // Shown only while the menu is open: expandFab makes it visible, while the line near the end
    // of onCreate and collapseFab set it to GONE.
    neutralFabLabel = new TextView(this);
    neutralFabLabel.setText(neutralTitle);
    neutralFabLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    neutralFabLabel.setTextSize(14f);
    neutralFabLabel.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
    neutralFabLabel.setPadding(margin, margin, margin, margin);

    // Taps on this row that miss the main button itself arrive here and act like the second tap on
    // the main button, with the same five-note limit before adding a neutral note.
    neutralFabContainer.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (neutralCount >= 5 && !hasFullAccess && !hasTrialAccess) {
            showAlert(getString(R.string.Alert), getString(R.string.Maximum10QuickNotes));
          }
          else {
            showNoteDialog("neutral", true, 0);
          }
          closeFloatingMenu();
        }
      }
    );

    // Empty text view whose right padding puts a gap between the label and the main button.
    TextView spacer = new TextView(this);
    spacer.setText("");
    spacer.setPadding(0, 0, margin * 5, 0);
    neutralFabContainer.addView(neutralFabLabel);
    neutralFabContainer.addView(spacer);
    neutralFabContainer.addView(mainFab);

    // Extra right-aligned wrapper so the neutral row lines up with the two rows above it in the
    // vertical container.
    LinearLayout wrapper = new LinearLayout(this);
    wrapper.setOrientation(LinearLayout.HORIZONTAL);
    wrapper.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    wrapper.addView(neutralFabContainer);

    // Positive notes fab layout
    positiveFabRow = new LinearLayout(this);
    // Row for adding a positive note: label, gap, then a mini button. The whole row handles the
    // tap, which is why the button itself is set not clickable.
    positiveFabRow.setOrientation(LinearLayout.HORIZONTAL);
    positiveFabRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

    if (screenWidthDp > 720) {
      positiveFabRow.setPadding(margin, margin, margin * 6, margin * 4);
    }
    else {
      positiveFabRow.setPadding(margin, 0, margin * 4, margin * 4);
    }

    positiveFabRow.setClipToPadding(false);
    positiveFabRow.setClipChildren(false);
    positiveFabRow.setClickable(false);
    positiveFabRow.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Same free-version limit as the neutral choice, counted against the positive list.
          if (positiveCount >= 5 && !hasFullAccess && !hasTrialAccess) {
            showAlert(getString(R.string.Alert), getString(R.string.Maximum10QuickNotes));
          }
          else {
            showNoteDialog("positive", true, 0);
          }
          closeFloatingMenu();
        }
      }
    );

    // The open and close animations run on this wrapper, so the label and mini button move as one.
    positiveFabWrapper = new LinearLayout(this);
    positiveFabWrapper.setOrientation(LinearLayout.HORIZONTAL);
    positiveFabWrapper.setGravity(Gravity.END | Gravity.BOTTOM);
    positiveFabWrapper.addView(positiveFabRow);
    positiveFab = new FloatingActionButton(this);
    Drawable positiveIcon = getDrawable(R.drawable.vector_happy_face);
    positiveIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
    positiveFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fabBackgroundColor)));
    positiveFab.setImageDrawable(positiveIcon);
    positiveFab.setSize(FloatingActionButton.SIZE_MINI);
    // Taps fall through to positiveFabRow, whose listener opens the dialog.
    positiveFab.setClickable(false);

    positiveFabLabel = new TextView(this);
    positiveFabLabel.setTextSize(14f);
    positiveFabLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    positiveFabLabel.setTextSize(14f);
    positiveFabLabel.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
    positiveFabLabel.setPadding(margin, margin, margin, margin);
    positiveFabLabel.setText(positiveTitle);
    positiveFabLabel.setElevation(3f);

    TextView spacerFab1 = new TextView(this);
    spacerFab1.setText("");
    spacerFab1.setPadding(0, 0, margin * 6, 0);

    positiveFabRow.addView(positiveFabLabel);
    positiveFabRow.addView(spacerFab1);
    positiveFabRow.addView(positiveFab);

    // Negative notes fab layout
    negativeFabRow = new LinearLayout(this);
    // Row for adding a needs-improvement note, built the same way as the positive row.
    negativeFabRow.setOrientation(LinearLayout.HORIZONTAL);
    negativeFabRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

    if (screenWidthDp > 720) {
      negativeFabRow.setPadding(margin, margin, margin * 6, margin * 4);
    }
    else {
      negativeFabRow.setPadding(margin, 0, margin * 4, margin * 4);
    }

    negativeFabRow.setClipToPadding(false);
    negativeFabRow.setClipChildren(false);
    negativeFabRow.setClickable(false);
    negativeFabRow.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Same free-version limit, counted against the negative list.
          if (negativeCount >= 5 && !hasFullAccess && !hasTrialAccess) {
            showAlert(getString(R.string.Alert), getString(R.string.Maximum10QuickNotes));
          }
          else {
            showNoteDialog("negative", true, 0);
          }
          closeFloatingMenu();
        }
      }
    );

    negativeFabWrapper = new LinearLayout(this);
    negativeFabWrapper.setOrientation(LinearLayout.HORIZONTAL);
    negativeFabWrapper.setGravity(Gravity.END | Gravity.BOTTOM);
    negativeFabWrapper.addView(negativeFabRow);
    negativeFab = new FloatingActionButton(this);
    Drawable negativeIcon = getDrawable(R.drawable.vector_sad_face);
    // The sad-face icon is tinted with this fixed red through a multiply filter, not a colour
    // resource.
    int negativeColor = Color.rgb(206, 65, 59);
    negativeIcon.setColorFilter(negativeColor, PorterDuff.Mode.MULTIPLY);
    negativeFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fabBackgroundColor)));
    negativeFab.setImageDrawable(negativeIcon);
    negativeFab.setSize(FloatingActionButton.SIZE_MINI);
    negativeFab.setClickable(false);

    negativeFabLabel = new TextView(this);
    negativeFabLabel.setTextSize(14f);
    negativeFabLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    negativeFabLabel.setTextSize(14f);
    negativeFabLabel.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
    negativeFabLabel.setText(improvementTitle);
    negativeFabLabel.setPadding(margin, margin, margin, margin);

    TextView spacerFab2 = new TextView(this);
    spacerFab2.setText("");
    spacerFab2.setPadding(0, 0, margin * 6, 0);

    negativeFabRow.addView(negativeFabLabel);
    negativeFabRow.addView(spacerFab2);
    negativeFabRow.addView(negativeFab);

    // Main fab container layout
    floatingButtonContainer = findViewById(R.id.llFloatingButton);
    // Vertical and bottom-aligned, so the rows added below stack from the bottom: the main row
    // lowest, positive above it, negative at the top.
    floatingButtonContainer.setOrientation(LinearLayout.VERTICAL);
    floatingButtonContainer.setGravity(Gravity.END | Gravity.BOTTOM);
    floatingButtonContainer.setClipToPadding(false);
    floatingButtonContainer.setClipChildren(false);
    // Tapping the tinted overlay while the menu is open closes it; when closed, the flag check
    // makes this a no-op.
    floatingButtonContainer.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (fabExpanded) {
            fabExpanded = false;
            closeFloatingMenu();
          }
        }
      }
    );
    // Setting a click listener makes a view clickable, so this must come after it; otherwise the
    // empty overlay would swallow taps meant for the cards until the menu first opens.
    floatingButtonContainer.setClickable(false);
    floatingButtonContainer.addView(negativeFabWrapper);
    floatingButtonContainer.addView(positiveFabWrapper);
    floatingButtonContainer.addView(wrapper);

    // Both choice rows start hidden. No method here changes these wrappers' visibility; expandFab
    // and collapseFab only start animations on them.
    negativeFabWrapper.setVisibility(View.INVISIBLE);
    positiveFabWrapper.setVisibility(View.INVISIBLE);
    neutralFabLabel.setVisibility(View.GONE);

    // The scroll view is added to mainLayout first and then given contentLayout, its only child.
    mainLayout.addView(scrollView);
    scrollView.addView(contentLayout);

    // Must follow the creation of both tab labels and of every button and header row, since
    // loadNotes fills the counts the refresh methods loop over.
    updateTabColors();
    loadNotes();
    refreshPositiveNotes();
    refreshNegativeNotes();
    refreshNeutralNotes();
  }

  /**
   * Removes one note by shifting later entries down and shrinking the count, then saves and
   * redraws only that list. For example, with four notes, deleting index 1 copies 2 to 1 and 3 to
   * 2, and the count becomes 3. The index is expected to be below the current count, as it is when
   * it comes from a row's menu button.
   */
  public void deleteNote(String type, int index) {
    if (type.equals("positive")) {
      for (int i = index; i < positiveCount - 1; i++) {
        positiveNotes[i] = positiveNotes[i + 1];
      }
      positiveCount = positiveCount - 1;
      // Saving before redrawing means the stored string and the screen both reflect the new count.
      saveNotes("positive");
      refreshPositiveNotes();
    }
    else if (type.equals("negative")) {
      for (int i = index; i < negativeCount - 1; i++) {
        negativeNotes[i] = negativeNotes[i + 1];
      }
      negativeCount = negativeCount - 1;
      saveNotes("negative");
      refreshNegativeNotes();
    }
    else if (type.equals("neutral")) {
      for (int i = index; i < neutralCount - 1; i++) {
        neutralNotes[i] = neutralNotes[i + 1];
      }
      neutralCount = neutralCount - 1;
      saveNotes("neutral");
      refreshNeutralNotes();
    }
    else {
      for (int i = index; i < parentCount - 1; i++) {
        parentNotes[i] = parentNotes[i + 1];
      }
      parentCount = parentCount - 1;
      saveNotes("parent");
      refreshParentNotes();
    }
  }

  /**
   * Rebuilds the parent card from scratch: one row per stored note, each with its note text and
   * that slot's menu button. Nothing else is added to this card.
   */
  public void refreshParentNotes() {
    // Same three-way width rule as onCreate, recomputed from the stored screen fields so the text
    // width matches the card.
    int cardWidth;

    if (screenWidthDp > 1000) {
      cardWidth = (int) (screenWidth * 0.5 - margin * 8);
    }
    else if (screenWidthDp > 600) {
      cardWidth = (int) (500 * scale);
    }
    else {
      cardWidth = screenWidth - margin * 12;
    }

    // Removes the old rows; those rows still hold the reused menu buttons, which the next loop
    // frees.
    parentListLayout.removeAllViews();

    // A view can have only one parent, so each button still sitting in an old row is detached by
    // clearing that row before it is added to a new one. Skipping this would throw when a button
    // is reattached.
    for (int i = 0; i < 50; i++) {
      if (parentNoteButtons[i].getParent() != null) {
        ((ViewGroup) parentNoteButtons[i].getParent()).removeAllViews();
      }
    }

    // Only the first parentCount slots are drawn, so slots past the count stay off screen.
    for (int i = 0; i < parentCount; i++) {
      LinearLayout rowLayout = new LinearLayout(this);
      rowLayout.setOrientation(LinearLayout.HORIZONTAL);
      rowLayout.setGravity(Gravity.CENTER_VERTICAL);
      TextView noteText = new TextView(this);
      noteText.setText(parentNotes[i]);
      // Leaves room for the menu button on the same row; at a 960 px card and 10 px margin the
      // text is 840 px wide.
      noteText.setWidth(cardWidth - margin * 12);
      noteText.setTextSize(16f);
      noteText.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
      rowLayout.addView(noteText);
      rowLayout.addView(parentNoteButtons[i]);
      parentListLayout.addView(rowLayout);
    }
  }

  /**
   * Rebuilds the positive card the same way as refreshParentNotes, except that the header row is
   * put back first because removeAllViews dropped it.
   */
  public void refreshPositiveNotes() {
    int cardWidth;

    if (screenWidthDp > 1000) {
      cardWidth = (int) (screenWidth * 0.5 - margin * 8);
    }
    else if (screenWidthDp > 600) {
      cardWidth = (int) (500 * scale);
    }
    else {
      cardWidth = screenWidth - margin * 12;
    }

    positiveListLayout.removeAllViews();

    for (int i = 0; i < 50; i++) {
      if (positiveNoteButtons[i].getParent() != null) {
        ((ViewGroup) positiveNoteButtons[i].getParent()).removeAllViews();
      }
    }

    // The header row has no other parent once the card is cleared, so it can be re-added here.
    positiveListLayout.addView(positiveHeaderRow);

    for (int i = 0; i < positiveCount; i++) {
      LinearLayout rowLayout = new LinearLayout(this);
      rowLayout.setOrientation(LinearLayout.HORIZONTAL);
      rowLayout.setGravity(Gravity.CENTER_VERTICAL);
      TextView noteText = new TextView(this);
      noteText.setText(positiveNotes[i]);
      noteText.setWidth(cardWidth - margin * 12);
      noteText.setTextSize(16f);
      noteText.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
      rowLayout.addView(noteText);
      rowLayout.addView(positiveNoteButtons[i]);
      positiveListLayout.addView(rowLayout);
    }
  }

  /**
   * Rebuilds the needs-improvement card: header row first, then one row per note with its reused
   * menu button.
   */
  public void refreshNegativeNotes() {
    int cardWidth;

    if (screenWidthDp > 1000) {
      cardWidth = (int) (screenWidth * 0.5 - margin * 8);
    }
    else if (screenWidthDp > 600) {
      cardWidth = (int) (500 * scale);
    }
    else {
      cardWidth = screenWidth - margin * 12;
    }

    negativeListLayout.removeAllViews();

    for (int i = 0; i < 50; i++) {
      if (negativeNoteButtons[i].getParent() != null) {
        ((ViewGroup) negativeNoteButtons[i].getParent()).removeAllViews();
      }
    }

    negativeListLayout.addView(improvementHeaderRow);

    for (int i = 0; i < negativeCount; i++) {
      LinearLayout rowLayout = new LinearLayout(this);
      rowLayout.setOrientation(LinearLayout.HORIZONTAL);
      rowLayout.setGravity(Gravity.CENTER_VERTICAL);
      TextView noteText = new TextView(this);
      noteText.setText(negativeNotes[i]);
      noteText.setWidth(cardWidth - margin * 12);
      noteText.setTextSize(16f);
      noteText.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
      rowLayout.addView(noteText);
      rowLayout.addView(negativeNoteButtons[i]);
      negativeListLayout.addView(rowLayout);
    }
  }

  /**
   * Rebuilds the neutral card: header row first, then one row per note with its reused menu
   * button.
   */
  public void refreshNeutralNotes() {
    int cardWidth;

    if (screenWidthDp > 1000) {
      cardWidth = (int) (screenWidth * 0.5 - margin * 8);
    }
    else if (screenWidthDp > 600) {
      cardWidth = (int) (500 * scale);
    }
    else {
      cardWidth = screenWidth - margin * 12;
    }

    neutralListLayout.removeAllViews();

    for (int i = 0; i < 50; i++) {
      if (neutralNoteButtons[i].getParent() != null) {
        ((ViewGroup) neutralNoteButtons[i].getParent()).removeAllViews();
      }
    }

    neutralListLayout.addView(neutralHeaderRow);

    for (int i = 0; i < neutralCount; i++) {
      LinearLayout rowLayout = new LinearLayout(this);
      rowLayout.setOrientation(LinearLayout.HORIZONTAL);
      rowLayout.setGravity(Gravity.CENTER_VERTICAL);
      TextView noteText = new TextView(this);
      noteText.setText(neutralNotes[i]);
      noteText.setWidth(cardWidth - margin * 12);
      noteText.setTextSize(16f);
      noteText.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
      rowLayout.addView(noteText);
      rowLayout.addView(neutralNoteButtons[i]);
      neutralListLayout.addView(rowLayout);
    }
  }

  /**
   * Inflates an empty-looking menu resource; the only action handled is the home arrow.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_blank, menu);
    return true;
  }

  /**
   * The toolbar's up arrow closes the screen; the notes need no save here because every change is
   * committed as it happens.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Runs after onCreate, when contentLayout already shows the student view. It reapplies the mode
   * saved by onSaveInstanceState and rebuilds the content to match. The notes themselves come from
   * preferences in onCreate, so only the mode needs restoring.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    String savedMode;

    if (savedInstanceState != null) {
      // Reads the key written in onSaveInstanceState; the student branch below handles "students"
      // and every other value shows the parent card.
      savedMode = savedInstanceState.getString("mode");
      currentMode = savedMode;
      updateTabColors();
      contentLayout.removeAllViews();

      if (currentMode.equals("students")) {
        contentLayout.addView(positiveListLayout);
        TextView spacerView = new TextView(this);
        spacerView.setText(" ");
        contentLayout.addView(spacerView);
        contentLayout.addView(negativeListLayout);
        TextView spacerView2 = new TextView(this);
        spacerView2.setText(" ");
        contentLayout.addView(spacerView2);
        contentLayout.addView(neutralListLayout);
        refreshPositiveNotes();
        refreshNegativeNotes();
        refreshNeutralNotes();
      }
      else {
        contentLayout.addView(parentListLayout);
        refreshParentNotes();
      }
    }
  }

  /**
   * Stores only the tab mode; the lists and titles are already in preferences.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("mode", currentMode);
  }

  /**
   * Builds a popup for one note row. It offers only the moves that stay inside the list, then
   * dispatches the chosen item to the edit dialog, a move or a delete. Item ids are fixed: 0 edit,
   * 1 move up, 2 move down, 3 delete.
   */
  public void showNoteMenu(View anchorY, int index, String type) {
    PopupMenu popUp = new PopupMenu(this, anchorY);

    if (type.equals("positive")) {
      // The first row never offers Move up, and offers Move down only when a second note exists; a
      // lone note gets just Edit and Delete.
      if (index == 0) {
        if (positiveCount > 1) {
          popUp.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditNote));
          popUp.getMenu().add(Menu.NONE, 2, 0, getString(R.string.MoveDown));
          popUp.getMenu().add(Menu.NONE, 3, 0, getString(R.string.DeleteNote));
        }
        else {
          popUp.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditNote));
          popUp.getMenu().add(Menu.NONE, 3, 0, getString(R.string.DeleteNote));
        }
      }
      else if (index == positiveCount - 1) {
        // The last row of two or more never offers Move down, so moveNoteDown never receives the
        // final index.
        popUp.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditNote));
        popUp.getMenu().add(Menu.NONE, 1, 0, getString(R.string.MoveUp));
        popUp.getMenu().add(Menu.NONE, 3, 0, getString(R.string.DeleteNote));
      }
      else {
        // Middle rows offer both moves.
        popUp.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditNote));
        popUp.getMenu().add(Menu.NONE, 1, 0, getString(R.string.MoveUp));
        popUp.getMenu().add(Menu.NONE, 2, 0, getString(R.string.MoveDown));
        popUp.getMenu().add(Menu.NONE, 3, 0, getString(R.string.DeleteNote));
      }
    }
    else if (type.equals("negative")) {
      if (index == 0) {
        if (negativeCount > 1) {
          popUp.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditNote));
          popUp.getMenu().add(Menu.NONE, 2, 0, getString(R.string.MoveDown));
          popUp.getMenu().add(Menu.NONE, 3, 0, getString(R.string.DeleteNote));
        }
        else {
          popUp.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditNote));
          popUp.getMenu().add(Menu.NONE, 3, 0, getString(R.string.DeleteNote));
        }
      }
      else if (index == negativeCount - 1) {
        popUp.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditNote));
        popUp.getMenu().add(Menu.NONE, 1, 0, getString(R.string.MoveUp));
        popUp.getMenu().add(Menu.NONE, 3, 0, getString(R.string.DeleteNote));
      }
      else {
        popUp.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditNote));
        popUp.getMenu().add(Menu.NONE, 1, 0, getString(R.string.MoveUp));
        popUp.getMenu().add(Menu.NONE, 2, 0, getString(R.string.MoveDown));
        popUp.getMenu().add(Menu.NONE, 3, 0, getString(R.string.DeleteNote));
      }
    }
    else if (type.equals("neutral")) {
      if (index == 0) {
        if (neutralCount > 1) {
          popUp.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditNote));
          popUp.getMenu().add(Menu.NONE, 2, 0, getString(R.string.MoveDown));
          popUp.getMenu().add(Menu.NONE, 3, 0, getString(R.string.DeleteNote));
        }
        else {
          popUp.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditNote));
          popUp.getMenu().add(Menu.NONE, 3, 0, getString(R.string.DeleteNote));
        }
      }
      else if (index == neutralCount - 1) {
        popUp.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditNote));
        popUp.getMenu().add(Menu.NONE, 1, 0, getString(R.string.MoveUp));
        popUp.getMenu().add(Menu.NONE, 3, 0, getString(R.string.DeleteNote));
      }
      else {
        popUp.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditNote));
        popUp.getMenu().add(Menu.NONE, 1, 0, getString(R.string.MoveUp));
        popUp.getMenu().add(Menu.NONE, 2, 0, getString(R.string.MoveDown));
        popUp.getMenu().add(Menu.NONE, 3, 0, getString(R.string.DeleteNote));
      }
    }
    else {
      if (index == 0) {
        if (parentCount > 1) {
          popUp.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditNote));
          popUp.getMenu().add(Menu.NONE, 2, 0, getString(R.string.MoveDown));
          popUp.getMenu().add(Menu.NONE, 3, 0, getString(R.string.DeleteNote));
        }
        else {
          popUp.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditNote));
          popUp.getMenu().add(Menu.NONE, 3, 0, getString(R.string.DeleteNote));
        }
      }
      else if (index == parentCount - 1) {
        popUp.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditNote));
        popUp.getMenu().add(Menu.NONE, 1, 0, getString(R.string.MoveUp));
        popUp.getMenu().add(Menu.NONE, 3, 0, getString(R.string.DeleteNote));
      }
      else {
        popUp.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditNote));
        popUp.getMenu().add(Menu.NONE, 1, 0, getString(R.string.MoveUp));
        popUp.getMenu().add(Menu.NONE, 2, 0, getString(R.string.MoveDown));
        popUp.getMenu().add(Menu.NONE, 3, 0, getString(R.string.DeleteNote));
      }
    }

    // Each id runs one action for the row's own list type and index, captured from the method
    // parameters.
    popUp.setOnMenuItemClickListener(
      new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          if (item.getItemId() == 0) {
            // Opens the shared dialog in edit mode, which pre-fills and replaces the note at this
            // index.
            showNoteDialog(type, false, index);
          }
          if (item.getItemId() == 1) {
            moveNoteUp(type, index);
          }
          if (item.getItemId() == 2) {
            moveNoteDown(type, index);
          }
          if (item.getItemId() == 3) {
            deleteNote(type, index);
          }
          return true;
        }
      }
    );
    popUp.show();
  }

  /**
   * One dialog serves both adding and editing. In add mode the note is appended at the list's
   * count, and a list that already holds 50 notes shows an alert instead; in edit mode the note
   * at index is replaced. Either way only that list is saved and redrawn.
   */
  public void showNoteDialog(String type, boolean addMode, int index) {
    // Picks the count for the requested list; any type outside the three student names reads the
    // parent count.
    int count = type.equals("positive") ? positiveCount : type.equals("negative") ? negativeCount
      : type.equals("neutral") ? neutralCount : parentCount;
    // Only adding is blocked at fifty; editing an existing slot is always allowed.
    if (addMode && count >= 50) {
      showAlert(getString(R.string.Alert), getString(R.string.Maximum50QuickNotes));
      return;
    }

    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    // Not cancelable, so the dialog closes only through its buttons, and both of those hide the
    // keyboard.
    alert.setCancelable(false);

    if (addMode) {
      alert.setTitle(getString(R.string.NewQuickNote));
    }
    else {
      alert.setTitle(getString(R.string.EditQuickNote));
    }

    LinearLayout dialogLayout = new LinearLayout(this);
    dialogLayout.setOrientation(LinearLayout.VERTICAL);
    dialogLayout.setPadding(margin * 2, margin, margin * 2, margin);

    // The input is 180 dp wide, for example 360 px at scale 2.0.
    int inputWidth = (int) (180 * scale);
    final EditText input = new EditText(this);
    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    input.setWidth(inputWidth);
    input.setSingleLine(true);

    // In edit mode the field starts with the current text of the chosen slot, so saving unchanged
    // text writes the same value back.
    if (!addMode) {
      input.setHint(getString(R.string.AddQuickNote));
      if (type.equals("positive")) {
        input.setText(positiveNotes[index]);
      }
      else if (type.equals("negative")) {
        input.setText(negativeNotes[index]);
      }
      else if (type.equals("neutral")) {
        input.setText(neutralNotes[index]);
      }
      else {
        input.setText(parentNotes[index]);
      }
    }

    dialogLayout.addView(input);

    alert.setView(dialogLayout);

    alert.setPositiveButton(
      getString(R.string.Save),
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          // Text is stored as typed, including an empty string; saveNotes later encodes commas and
          // line breaks.
          String noteText = input.getText().toString();

          if (addMode) {
            if (type.equals("positive")) {
              // Appends at the current count and then grows it, so the new note becomes the last
              // row; the fifty check above keeps this index in bounds.
              positiveNotes[positiveCount] = noteText;
              positiveCount = positiveCount + 1;
              saveNotes("positive");
            }
            else if (type.equals("negative")) {
              negativeNotes[negativeCount] = noteText;
              negativeCount = negativeCount + 1;
              saveNotes("negative");
            }
            else if (type.equals("neutral")) {
              neutralNotes[neutralCount] = noteText;
              neutralCount = neutralCount + 1;
              saveNotes("neutral");
            }
            else {
              parentNotes[parentCount] = noteText;
              parentCount = parentCount + 1;
              saveNotes("parent");
            }
          }
          else {
            // Edit mode replaces the slot in place and leaves the count unchanged.
            if (type.equals("positive")) {
              positiveNotes[index] = noteText;
              saveNotes("positive");
            }
            else if (type.equals("negative")) {
              negativeNotes[index] = noteText;
              saveNotes("negative");
            }
            else if (type.equals("neutral")) {
              neutralNotes[index] = noteText;
              saveNotes("neutral");
            }
            else {
              parentNotes[index] = noteText;
              saveNotes("parent");
            }
          }

          // Only the list that changed is redrawn; the other cards keep their existing rows.
          if (type.equals("positive")) {
            refreshPositiveNotes();
          }
          if (type.equals("negative")) {
            refreshNegativeNotes();
          }
          if (type.equals("neutral")) {
            refreshNeutralNotes();
          }
          if (type.equals("parent")) {
            refreshParentNotes();
          }

          // Hides the keyboard the edit field may have opened, both here and on Cancel.
          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
      }
    );

    alert.setNegativeButton(
      getString(R.string.Cancel),
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
      }
    );

    AlertDialog alertDialog = alert.create();
    alertDialog.show();
  }

  /**
   * Renames one of the three student lists. The type is "positive", "improvement", or anything
   * else for neutral. Saving updates the preference, the card header, the field and the floating
   * label together. The dialog is cancelable, so it can also close without either button.
   */
  public void showTitleDialog(String type) {
    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    alert.setTitle(getString(R.string.EditNotesTitle));

    LinearLayout dialogLayout = new LinearLayout(this);
    dialogLayout.setOrientation(LinearLayout.VERTICAL);
    dialogLayout.setPadding(margin * 2, margin, margin * 2, margin);

    int inputWidth = (int) (180 * scale);
    final EditText input = new EditText(this);
    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    input.setWidth(inputWidth);

    // Pre-fills the current title so the user edits it rather than retyping it.
    if (type.equals("positive")) {
      input.setText(positiveTitle);
      input.setHint(getString(R.string.PositiveTitle));
    }
    else if (type.equals("improvement")) {
      input.setText(improvementTitle);
      input.setHint(getString(R.string.ImprovementTitle));
    }
    else {
      input.setText(neutralTitle);
      input.setHint(getString(R.string.Neutral));
    }

    dialogLayout.addView(input);

    alert.setView(dialogLayout);

    alert.setPositiveButton(
      getString(R.string.Save),
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          String title = input.getText().toString();
          // Commas and line breaks are removed from the title, so "Great, job" is saved as "Great
          // job".
          title = title.replace(",", "").replace("\n", "");

          if (type.equals("positive")) {
            preferencesEditor.putString("positiveTitle", title);
            positiveTitleView.setText(title);
            positiveTitle = title;
            positiveFabLabel.setText(title);
          }
          else if (type.equals("improvement")) {
            preferencesEditor.putString("improvementTitle", title);
            improvementTitleView.setText(title);
            improvementTitle = title;
            negativeFabLabel.setText(title);
          }
          else {
            preferencesEditor.putString("neutralTitle", title);
            neutralTitleView.setText(title);
            neutralTitle = title;
            neutralFabLabel.setText(title);
          }

          // commit writes synchronously, so the title is stored before the dialog finishes
          // closing.
          preferencesEditor.commit();

          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
      }
    );

    alert.setNegativeButton(
      getString(R.string.Cancel),
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
      }
    );

    AlertDialog alertDialog = alert.create();
    alertDialog.show();
  }

  /**
   * Plain message dialog with a single Dismiss button that only closes it; it cannot be dismissed
   * any other way.
   */
  public void showAlert(String title, String message) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    alertDialog.setTitle(title);
    alertDialog.setMessage(message);
    alertDialog.setCancelable(false);

    alertDialog.setNegativeButton(
      getString(R.string.Dismiss),
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
        }
      }
    );

    AlertDialog customAlert = alertDialog.create();
    customAlert.show();
  }

  /**
   * Fills all four arrays and counts from preferences. Each list is one string that starts with "
   * ,", has each note followed by a comma, and ends with " ". Splitting on commas therefore gives
   * count + 2 pieces with the notes between the two sentinels. Student lists fall back to default
   * notes from string resources; the neutral and parent lists default to empty.
   */
  public void loadNotes() {
    String positiveNotesString = preferences.getString(
      "quickPNotes",
      " ," +
      getString(R.string.PNote0default) +
      "," +
      getString(R.string.PNote1default) +
      "," +
      getString(R.string.PNote2default) +
      "," +
      getString(R.string.PNote3default) +
      ", "
    );

    // For example, " ,Good#! work,Tidy desk, " splits into " ", "Good#! work", "Tidy desk", " ",
    // four pieces for two notes. The trailing " " keeps String.split from dropping the last
    // separator, and an empty note in the middle still yields its own empty piece.
    String[] tempPositiveArray = positiveNotesString.split(",");
    // Subtracting the two sentinel pieces gives the note count; in the example above, 4 - 2 = 2.
    positiveCount = tempPositiveArray.length - 2;

    for (int i = 0; i < positiveCount; i++) {
      // Reverses the encoding in saveNotes: "#!" becomes a comma again and "|" a line break, so
      // "Good#! work" loads as "Good, work".
      positiveNotes[i] = tempPositiveArray[i + 1].replace("#!", ",").replace("|", "\n");
    }

    String negativeNotesString = preferences.getString(
      "quickNNotes",
      " ," +
      getString(R.string.NNote0default) +
      "," +
      getString(R.string.NNote1default) +
      "," +
      getString(R.string.NNote2default) +
      "," +
      getString(R.string.NNote3default) +
      "," +
      getString(R.string.NNote4default) +
      "," +
      getString(R.string.NNote5default) +
      ", "
    );

    String[] negativeArray = negativeNotesString.split(",");
    negativeCount = negativeArray.length - 2;

    for (int i = 0; i < negativeCount; i++) {
      negativeNotes[i] = negativeArray[i + 1].replace("#!", ",").replace("|", "\n");
    }

    // The default " , " splits into two sentinel pieces, so an unsaved list loads with a count of
    // 0.
    String neutralNotesString = preferences.getString("quickNeuNotes", " , ");
    String[] neutralArray = neutralNotesString.split(",");
    neutralCount = neutralArray.length - 2;

    for (int i = 0; i < neutralCount; i++) {
      neutralNotes[i] = neutralArray[i + 1].replace("#!", ",").replace("|", "\n");
    }

    String parentNotesString = preferences.getString("quickParentNotes", " , ");
    String[] parentArray = parentNotesString.split(",");
    parentCount = parentArray.length - 2;

    for (int i = 0; i < parentCount; i++) {
      parentNotes[i] = parentArray[i + 1].replace("#!", ",").replace("|", "\n");
    }
  }

  /**
   * Writes one list back in the format loadNotes reads: a leading " ,", each note encoded and
   * followed by a comma, then a closing " ". Only the first count entries are written, and the
   * string goes to that list's own key. Any type other than the three student names writes the
   * parent list.
   */
  public void saveNotes(String type) {
    String notesString;
    int i;

    if (type.equals("positive")) {
      notesString = " ,";

      for (i = 0; i < positiveCount; i++) {
        // Commas inside a note become "#!" and line breaks become "|", so they cannot split the
        // stored string. Two notes "Good, work" and "Tidy desk" give " ,Good#! work,Tidy desk,",
        // and the next step completes it.
        notesString = notesString + positiveNotes[i].replace(",", "#!").replace("\n", "|") + ",";
      }

      // Adds the closing sentinel. Without it the string would end in a comma, split would drop
      // the trailing empty piece, and loadNotes would count one note too few.
      notesString = notesString + " ";
      preferencesEditor.putString("quickPNotes", notesString);
    }
    else if (type.equals("negative")) {
      notesString = " ,";

      for (i = 0; i < negativeCount; i++) {
        notesString = notesString + negativeNotes[i].replace(",", "#!").replace("\n", "|") + ",";
      }

      notesString = notesString + " ";
      preferencesEditor.putString("quickNNotes", notesString);
    }
    else if (type.equals("neutral")) {
      notesString = " ,";

      for (i = 0; i < neutralCount; i++) {
        notesString = notesString + neutralNotes[i].replace(",", "#!").replace("\n", "|") + ",";
      }

      notesString = notesString + " ";
      preferencesEditor.putString("quickNeuNotes", notesString);
    }
    else {
      notesString = " ,";

      for (i = 0; i < parentCount; i++) {
        notesString = notesString + parentNotes[i].replace(",", "#!").replace("\n", "|") + ",";
      }

      notesString = notesString + " ";
      preferencesEditor.putString("quickParentNotes", notesString);
    }

    // Synchronous write, so the list is stored before the screen is redrawn.
    preferencesEditor.commit();
  }

  /**
   * Swaps the note with the one above it, then saves and redraws that list. The index must be at
   * least 1; showNoteMenu only offers this move for rows below the first.
   */
  public void moveNoteUp(String type, int index) {
    if (type.equals("positive")) {
      String temp = positiveNotes[index];
      positiveNotes[index] = positiveNotes[index - 1];
      positiveNotes[index - 1] = temp;
      saveNotes("positive");
      refreshPositiveNotes();
    }
    else if (type.equals("negative")) {
      String temp = negativeNotes[index];
      negativeNotes[index] = negativeNotes[index - 1];
      negativeNotes[index - 1] = temp;
      saveNotes("negative");
      refreshNegativeNotes();
    }
    else if (type.equals("neutral")) {
      String temp = neutralNotes[index];
      neutralNotes[index] = neutralNotes[index - 1];
      neutralNotes[index - 1] = temp;
      saveNotes("neutral");
      refreshNeutralNotes();
    }
    else {
      String temp = parentNotes[index];
      parentNotes[index] = parentNotes[index - 1];
      parentNotes[index - 1] = temp;
      saveNotes("parent");
      refreshParentNotes();
    }
  }

  /**
   * Swaps the note with the one below it, then saves and redraws that list. The index must be
   * below count - 1; showNoteMenu never offers this move on the last row.
   */
  public void moveNoteDown(String type, int index) {
    if (type.equals("positive")) {
      String temp = positiveNotes[index];
      positiveNotes[index] = positiveNotes[index + 1];
      positiveNotes[index + 1] = temp;
      saveNotes("positive");
      refreshPositiveNotes();
    }
    else if (type.equals("negative")) {
      String temp = negativeNotes[index];
      negativeNotes[index] = negativeNotes[index + 1];
      negativeNotes[index + 1] = temp;
      saveNotes("negative");
      refreshNegativeNotes();
    }
    else if (type.equals("neutral")) {
      String temp = neutralNotes[index];
      neutralNotes[index] = neutralNotes[index + 1];
      neutralNotes[index + 1] = temp;
      saveNotes("neutral");
      refreshNeutralNotes();
    }
    else {
      String temp = parentNotes[index];
      parentNotes[index] = parentNotes[index + 1];
      parentNotes[index + 1] = temp;
      saveNotes("parent");
      refreshParentNotes();
    }
  }

  /**
   * Opens the student floating menu: the main button switches to the neutral face on the "show"
   * colours, the two choice rows become tappable, the neutral label appears, and both wrappers
   * start their open animations. The caller sets fabExpanded and turns on the overlay before
   * calling this.
   */
  public void expandFab() {
    Drawable icon = getDrawable(R.drawable.vector_neutral_face);
    icon.setColorFilter(ContextCompat.getColor(this, R.color.fabIconColorShow), PorterDuff.Mode.MULTIPLY);
    mainFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fabBackgroundColorShow)));
    mainFab.setImageDrawable(icon);

    positiveFabRow.setClickable(true);
    negativeFabRow.setClickable(true);

    neutralFabLabel.setVisibility(View.VISIBLE);
    positiveFabWrapper.startAnimation(fabOpenAnimation);
    negativeFabWrapper.startAnimation(fabSubOpenAnimation);
  }

  /**
   * Single place that closes the menu. It clears the flag, turns the overlay back into a
   * transparent, non-clickable layer so taps reach the cards again, and then restores the buttons.
   */
  public void closeFloatingMenu() {
    fabExpanded = false;
    floatingButtonContainer.setClickable(false);
    floatingButtonContainer.setBackgroundColor(Color.TRANSPARENT);
    collapseFab();
  }

  /**
   * Reverses expandFab: the main button goes back to the add icon and normal background, the
   * neutral label is removed from layout, and both choice rows run their close animations and stop
   * taking taps.
   */
  public void collapseFab() {
    mainFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fabBackgroundColor)));
    Drawable icon = getDrawable(R.drawable.vector_add);
    icon.setColorFilter(ContextCompat.getColor(this, R.color.fabText), PorterDuff.Mode.MULTIPLY);
    mainFab.setImageDrawable(icon);
    neutralFabLabel.setVisibility(View.GONE);
    positiveFabWrapper.startAnimation(fabCloseAnimation);
    positiveFabRow.setClickable(false);
    negativeFabWrapper.startAnimation(fabSubCloseAnimation);
    negativeFabRow.setClickable(false);
  }

  /**
   * Highlights the active tab in the toolbar colour and greys the other; it reads currentMode, so
   * callers set the mode first.
   */
  public void updateTabColors() {
    if (currentMode.equals("students")) {
      studentTabLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
      parentTabLabel.setTextColor(Color.rgb(140, 140, 140));
    }
    else {
      parentTabLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
      studentTabLabel.setTextColor(Color.rgb(140, 140, 140));
    }
  }
}
