/*
 * Builds a screen of tappable cards, created entirely in code, where each card opens a store
 * listing for a related app. onCreate reads "market" and "deviceType" from the launching intent's
 * extras, sizes everything from the display density, and builds a toolbar over a scrolling list of
 * cards. Screens wider than 900dp get two columns; narrower ones get a single column. The market
 * value decides which store link scheme each card uses and whether the fifth card is shown. The
 * toolbar's up arrow closes the activity.
 */
package com.apps.ips.teachernotes3;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

public class OtherApps extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Set from the "deviceType" extra; only the values "ltablet" and "mtablet" affect behaviour,
     * by leaving orientation unlocked.
     */
    String deviceType;
    /**
     * Set from the "market" extra and read again inside the click listeners, so it must stay set
     * for the activity's lifetime.
     */
    String market;
    float density;
    /**
     * All three are pixel values derived from density in onCreate; screenWidthDp is the one that
     * picks the layout.
     */
    int padding, screenWidth, screenWidthDp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme attribute is resolved once, and its resourceId becomes the background of every
        // row, which gives each row borderless touch feedback.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);

        // The intent is expected to carry both "market" and "deviceType"; both values are
        // dereferenced below without a null check.
        Bundle extras = getIntent().getExtras();
        market = extras.getString("market");

        density = getResources().getDisplayMetrics().density;

        deviceType = extras.getString("deviceType");
        // Only the two tablet values skip this block; any other device type locks the screen to
        // portrait.
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Converts 5dp to pixels, truncating; for example, density 2.0 gives 10px.
        padding = (int) (5 * density);

        Point size = new Point();
        // The size is in pixels, and screenWidthDp divides it by density; for example, 1920px at
        // density 2.0 gives 960dp, which passes the 900dp tablet test below.
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenWidthDp = (int) (size.x / density);

        ScrollView sv = new ScrollView(this);
        sv.setScrollbarFadingEnabled(false);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setPadding(padding, padding, padding, padding);
        // Turning off clipping lets card elevation shadows draw into the padding instead of being
        // cut off at the edge.
        linearLayout.setClipToPadding(false);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        Toolbar mToolbar = new Toolbar(this);
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        // The toolbar has to be installed as the support action bar before getSupportActionBar()
        // is called, or that call has no bar to return.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.MenuOtherApps));

        // Change text color of status bar to black if in light mode
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // The light-status-bar flag makes the status bar icons dark, so it is set only in light
        // mode, where the bar is coloured with the light primary background.
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;   // use bitwise to set the flag
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        // Change status bar color to match theme
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        // The final tree is layout (toolbar above scroll view), then the scroll view, then
        // linearLayout, which receives spacers and either the cards or the two-column row.
        layout.addView(mToolbar);
        layout.addView(sv);
        sv.addView(linearLayout);

        // Six slots are built in the loop, but only indices 0 to 4 get an icon, text, a listener
        // and a place in the layout.
        LinearLayout[] cardLayout = new LinearLayout[6];
        LinearLayout[] rowLayout = new LinearLayout[6];
        LinearLayout[] appInfoLayout = new LinearLayout[6];
        TextView[] titles = new TextView[6];
        TextView[] secondaryText = new TextView[6];
        ImageView[] icons = new ImageView[6];
        TextView[] spacer = new TextView[6];

        // p is 10dp of inner padding and w is a fixed 380dp card width; for example, density 2.0
        // gives 20px and 760px.
        final int p = (int) (10 * density);
        final int w = (int) (380 * density);

        for (int i = 0; i < 6; i++) {

            cardLayout[i] = new LinearLayout(this);
            cardLayout[i].setBackgroundResource(R.drawable.white_rectangle_with_corners);
            // MULTIPLY tints the white rounded drawable with colorElevated, so the card takes on
            // the theme's elevated surface colour.
            cardLayout[i].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
            cardLayout[i].setGravity(Gravity.CENTER_VERTICAL);
            cardLayout[i].setLayoutParams(new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
            cardLayout[i].setElevation(5);

            rowLayout[i] = new LinearLayout(this);
            rowLayout[i].setOrientation(LinearLayout.HORIZONTAL);
            rowLayout[i].setGravity(Gravity.CENTER_VERTICAL);
            // The row inside the card, not the card itself, is clickable, so the ripple background
            // and the listeners below both belong to rowLayout.
            rowLayout[i].setClickable(true);
            rowLayout[i].setBackgroundResource(typedValue.resourceId);

            appInfoLayout[i] = new LinearLayout(this);
            appInfoLayout[i].setOrientation(LinearLayout.VERTICAL);
            appInfoLayout[i].setGravity(Gravity.CENTER_VERTICAL);

            spacer[i] = new TextView(this);
            // A blank single-space TextView at 14sp acts as a vertical gap between cards.
            spacer[i].setText(" ");
            spacer[i].setTextSize(14);

            titles[i] = new TextView(this);
            titles[i].setTextSize(20);
            titles[i].setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));

            secondaryText[i] = new TextView(this);
            secondaryText[i].setTextSize(16);
            secondaryText[i].setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
            secondaryText[i].setPadding(p, p, p, p);

            icons[i] = new ImageView(this);
            icons[i].setPadding(p, p, p, p);

            // Each row puts the icon on the left and a vertical column on the right, with the
            // title above the description.
            rowLayout[i].addView(icons[i]);
            rowLayout[i].addView(appInfoLayout[i]);

            appInfoLayout[i].addView(titles[i]);
            appInfoLayout[i].addView(secondaryText[i]);

            cardLayout[i].addView(rowLayout[i]);
        }

        // Each listener builds a store URI for the current market value and fires an ACTION_VIEW
        // intent; a market value other than the three cases leaves url as an empty string.
        rowLayout[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "";
                switch (market) {
                    case "Google": url = "market://details?id=com.apps.ips.teacheraidepro3"; break;
                    case "Amazon": url = "amzn://apps/android?p=com.apps.ips.teacheraidepro3"; break;
                    case "SS": url = "samsungapps://ProductDetail/com.apps.ips.teacheraidepro3"; break;
                }

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        rowLayout[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "";
                switch (market) {
                    case "Google": url = "market://details?id=com.apps.ips.rubricscorer2"; break;
                    case "Amazon": url = "amzn://apps/android?p=com.apps.ips.rubricscorer2"; break;
                    case "SS": url = "samsungapps://ProductDetail/com.apps.ips.rubricscorer2"; break;
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        rowLayout[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "";
                switch (market) {
                    case "Google": url = "market://details?id=com.apps.ips.classplanner2"; break;
                    case "Amazon": url = "amzn://apps/android?p=com.apps.ips.classplanner2"; break;
                    case "SS": url = "samsungapps://ProductDetail/com.apps.ips.classplanner2"; break;
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        rowLayout[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "";
                switch (market) {
                    case "Google": url = "market://details?id=com.apps.ips.randomstudent3"; break;
                    case "Amazon": url = "amzn://apps/android?p=com.apps.ips.randomstudent3"; break;
                    case "SS": url = "samsungapps://ProductDetail/com.apps.ips.randomstudent3"; break;
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // Unlike the other rows, this row's URI names one package for the "Google" case and a
        // different package for the other two cases.
        rowLayout[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "";
                switch (market) {
                    case "Google": url = "market://details?id=com.apps.ips.dailytasktracker3"; break;
                    case "Amazon": url = "amzn://apps/android?p=com.apps.ips.NameLearnerDemo2"; break;
                    case "SS": url = "samsungapps://ProductDetail/com.apps.ips.NameLearnerDemo2"; break;
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // The two leading spaces in each title add a gap between the icon and the text.
        icons[0].setImageResource(R.drawable.icon_teacheraide);
        titles[0].setText("  " + getString(R.string.TeacherAideDemo2));
        secondaryText[0].setText(getString(R.string.TAdescription));

        icons[1].setImageResource(R.drawable.icon_rubricscorer);
        titles[1].setText("  " + getString(R.string.MenuRubricScorerFree));
        secondaryText[1].setText(getString(R.string.RSdescription));

        icons[2].setImageResource(R.drawable.icon_classplanner2);
        titles[2].setText("  " + getString(R.string.MenuClassCalendar));
        secondaryText[2].setText(getString(R.string.CCdescription));

        icons[3].setImageResource(R.drawable.icon_randomstudent2);
        titles[3].setText("  " + getString(R.string.MenuRandomStudent2Demo));
        secondaryText[3].setText(getString(R.string.RS2description));

        icons[4].setImageResource(R.drawable.icon_dailytasktracker2);
        titles[4].setText("  " + getString(R.string.MenuDailyTaskTracker2));
        secondaryText[4].setText(getString(R.string.DTTdescription));

        // Each column is half the screen width in pixels, so on a 1920px display each column is
        // 960px, which is wide enough for a 760px card.
        final int m = (int) (10 * density);
        final int w2 = (screenWidth / 2);

        LinearLayout leftColumn = new LinearLayout(this);
        leftColumn.setOrientation(LinearLayout.VERTICAL);
        leftColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        leftColumn.setPadding(m, m, m, m);
        leftColumn.setLayoutParams(new LinearLayout.LayoutParams(w2, ViewGroup.LayoutParams.WRAP_CONTENT));
        leftColumn.setClipToPadding(false);

        LinearLayout rightColumn = new LinearLayout(this);
        rightColumn.setOrientation(LinearLayout.VERTICAL);
        rightColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        // The right column gets double left padding to widen the gap between the columns, and
        // double bottom padding.
        rightColumn.setPadding(m + m, m, m, m + m);
        rightColumn.setLayoutParams(new LinearLayout.LayoutParams(w2, ViewGroup.LayoutParams.WRAP_CONTENT));
        rightColumn.setClipToPadding(false);

        LinearLayout twoColumns = new LinearLayout(this);
        twoColumns.setOrientation(LinearLayout.HORIZONTAL);
        twoColumns.setGravity(Gravity.CENTER_HORIZONTAL);
        twoColumns.setPadding(padding, padding, padding, padding);
        twoColumns.setClipToPadding(false);

        twoColumns.addView(leftColumn);
        twoColumns.addView(rightColumn);

        // On tablets
        if (screenWidthDp > 900) {

            // In the two-column layout, cards 0 and 1 go on the left and cards 2 and 3 on the
            // right, with one spacer above the whole row.
            linearLayout.addView(spacer[0]);
            leftColumn.addView(cardLayout[0]);
            leftColumn.addView(spacer[1]);
            leftColumn.addView(cardLayout[1]);
            rightColumn.addView(cardLayout[2]);
            rightColumn.addView(spacer[2]);
            rightColumn.addView(cardLayout[3]);
            // Card 4 is added only on API level O or later and only when market is "Google";
            // otherwise four cards are shown, and card 4's listener still exists but is never
            // reachable.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (market.equals("Google")) {
                    rightColumn.addView(spacer[3]);
                    rightColumn.addView(cardLayout[4]);
                }
            }
            linearLayout.addView(twoColumns);

            // On phones
        } else {

            // In the single-column layout, a spacer goes before each card so the cards stack with
            // even gaps inside the scroll view.
            linearLayout.addView(spacer[0]);
            linearLayout.addView(cardLayout[0]);
            linearLayout.addView(spacer[1]);
            linearLayout.addView(cardLayout[1]);
            linearLayout.addView(spacer[2]);
            linearLayout.addView(cardLayout[2]);
            linearLayout.addView(spacer[3]);
            linearLayout.addView(cardLayout[3]);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (market.equals("Google")) {
                    linearLayout.addView(spacer[4]);
                    linearLayout.addView(cardLayout[4]);
                }
            }

        }

        // The content view is set only after the whole tree is built and attached under layout.
        setContentView(layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_blank; returning true tells the framework to show the menu.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; finish() closes this activity,
        // and the item is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
