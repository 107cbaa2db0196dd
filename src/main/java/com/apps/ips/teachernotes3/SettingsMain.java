/*
 * Builds the app's settings hub entirely in code: a toolbar above a scrollable list of tappable
 * rows, each of which launches a separate settings activity and passes it display values as intent
 * extras. onCreate reads scale, device type and market from the launching intent and derives all
 * pixel sizes from them. It then builds every row, each a circular coloured icon beside a title
 * and a grey description, and only afterwards chooses an arrangement. Screens wider than 580 dp
 * group the rows into elevated cards laid out in columns, while narrower screens stack them in one
 * column. The Play Services check, and in the single-column arrangement the market value, decide
 * which rows appear; the options menu handles only the Up button, which finishes the screen.
 */
package com.apps.ips.teachernotes3;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Holds only sizes and launch extras captured in onCreate; the click listeners read these fields
 * when a row is tapped, so onCreate must have set them before any row can be touched.
 */
public class SettingsMain extends AppCompatActivity
{

    /**
     * Mode used when opening the "UserDB" preferences; MODE_PRIVATE keeps the file readable only
     * by this app.
     */
    int prefsMode = MODE_PRIVATE;

    /**
     * Default display, queried once in onCreate to learn the screen size in pixels.
     */
    Display display;
    /**
     * screenWidth and screenHeight are pixels; screenWidthDp is the pixel width divided by scale,
     * and it alone decides between the card and single-column layouts.
     */
    int screenWidth, screenWidthDp, screenHeight;
    /**
     * Vertical container for the toolbar and the scroll view; it becomes the content view at the
     * end of onCreate.
     */
    LinearLayout rootLayout;

    /**
     * Pixels per dp as supplied by the caller; every pixel size here is a dp value multiplied by
     * it and truncated to int.
     */
    float scale;
    /**
     * Store identifier from the caller; several child screens receive it, and the single-column
     * layout compares it with "Amazon".
     */
    String market;
    /**
     * Device class from the caller; any value other than "ltablet" or "mtablet" locks the screen
     * to portrait.
     */
    String deviceType;
    /**
     * baseTextSize is in dp, and every row text size is an offset from it; spacingUnit is 5 dp in
     * pixels and is the multiple for all paddings and icon insets.
     */
    int baseTextSize, spacingUnit;

    /**
     * Returns true only when the check reports SUCCESS; a user-recoverable status returns false at
     * once without prompting the user, and every other non-success status fails the final
     * comparison, so both cases hide the rows that depend on it.
     */
    private boolean isPlayServicesAvailable()
    {
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (GooglePlayServicesUtil.isUserRecoverableError(status))
            return false;
        return status == ConnectionResult.SUCCESS;
    }

    /**
     * Builds the whole screen in one pass, and the order of steps matters: the extras are read
     * before any size is derived, every row exists before the title colours are applied and before
     * the branch that places them, and setContentView runs last, after the tree is complete.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Runs before setSupportActionBar and the window changes below, since AppCompat prepares
        // its delegate and window here.
        super.onCreate(savedInstanceState);

        getSharedPreferences("UserDB", prefsMode);

        // Resolves the theme's selectable-item background once; value.resourceId then serves as
        // the background of every row, giving each one the standard press feedback.
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);

        //Get extras
        Bundle extras = getIntent().getExtras();
        extras.getDouble("tabletSpacing");
        // getFloat returns 0 when the key is missing, which would make every derived size 0 and
        // turn screenWidth / scale into float infinity, cast to Integer.MAX_VALUE.
        scale = extras.getFloat("scale");
        // The extras bundle must exist and carry deviceType, because deviceType.equals runs
        // unconditionally below; a missing bundle or key throws NullPointerException.
        deviceType = extras.getString("deviceType");
        // Fixed at 14 dp; the purchase and backup rows add 2 for titles and 0 for descriptions,
        // and the other rows add 3 and 1.
        baseTextSize = 14;
        // May be null if absent; only the single-column branch dereferences it, while the
        // listeners merely forward it.
        market = extras.getString("market");
        extras.getString("defaultLanguage");

        // Truncated to whole pixels: scale 2.0 gives 10, and scale 1.5 gives 7 because 7.5 is cut
        // down.
        spacingUnit = (int) (5 * scale);

        // Both tablet checks must fail to lock rotation, so only the two tablet values leave
        // orientation to the system.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Get width of screen
        Point size = new Point();
        display = getWindowManager().getDefaultDisplay();
        // getSize fills the Point with the width and height in pixels for the current rotation, so
        // a tablet turned to landscape reports its longer side as the width.
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Dividing by scale makes the 580 and 720 thresholds density-independent: 1600 px at scale
        // 2.0 is 800 dp and takes the padded card layout.
        screenWidthDp = (int) (screenWidth / scale);

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Centres the toolbar and scroll view horizontally within the root.
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        // The toolbar is created in code and installed as the support action bar, so the menu and
        // Up callbacks below are routed through it.
        Toolbar toolbar = new Toolbar(this);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        setSupportActionBar(toolbar);


        // Set after setSupportActionBar, which applies the window title to the toolbar, so the
        // blank title is what remains visible.
        toolbar.setTitle("");

        // Shows the back arrow; tapping it reaches onOptionsItemSelected with the id
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rootLayout.addView(toolbar);

        // Masks uiMode down to its night bits so that the comparison below ignores the UI mode
        // type bits stored in the same integer.
        int nightModeFlags = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // Dark status bar icons in day mode
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            // ORs the light-status-bar flag into the current flags so any visibility flags already
            // set are kept rather than overwritten.
            int flag = this.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            this.getWindow().getDecorView().setSystemUiVisibility(flag);
        }

        Window window = SettingsMain.this.getWindow();
        // Gives the status bar the same background colour as the toolbar and root layout, so the
        // top of the screen reads as one surface.
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        //Create purchase button - all android versions
        int buttonHeight = (int) (70.0f * scale);
        // Icon bitmaps are 35 dp square, half the 70 dp row height; at scale 2.0 that means 70 px
        // icons inside 140 px rows.
        int iconHeight = (int) (35.0f * scale);

        // Every row follows the same recipe: a fixed-height, clickable horizontal layout with the
        // icon on the left and a vertical title-and-description stack filling the rest. All nine
        // rows below repeat it with their own colour, glyph, strings and target activity.
        LinearLayout purchaseLayout = new LinearLayout(SettingsMain.this);
        purchaseLayout.setOrientation(LinearLayout.HORIZONTAL);
        purchaseLayout.setGravity(Gravity.CENTER_VERTICAL);
        purchaseLayout.setClickable(true);
        purchaseLayout.setBackgroundResource(value.resourceId);
        // MATCH_PARENT width suits the single-column layout; the card layout later replaces these
        // params with a fixed column width for the first row of each pair.
        purchaseLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight));
        // The icon is rasterised into a new bitmap in three steps: fill it with a solid colour,
        // draw the glyph inset on top, then clip the result to a circle.
        Drawable purchaseDrawable = getDrawable(R.drawable.vector_money);
        purchaseDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap purchaseBitmap = Bitmap.createBitmap(iconHeight, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas purchaseCanvas = new Canvas(purchaseBitmap);
        purchaseCanvas.drawColor(Color.rgb(30, 128, 240));
        // Insets the glyph by one spacing unit on each side; at scale 2.0 the 70 px bitmap holds a
        // 50 px glyph with 10 px margins, while the other rows use a 1.5-unit inset.
        purchaseDrawable.setBounds(spacingUnit, spacingUnit, iconHeight - spacingUnit, iconHeight - spacingUnit);
        purchaseDrawable.draw(purchaseCanvas);
        RoundedBitmapDrawable purchaseIcon = RoundedBitmapDrawableFactory.create(getResources(), purchaseBitmap);
        // Clipping to a circle turns the filled square into a coloured disc, with the glyph
        // centred on it.
        purchaseIcon.setCircular(true);
        ImageView purchaseImageView = new ImageView(SettingsMain.this);
        purchaseImageView.setImageDrawable(purchaseIcon);
        // Six units of left padding and two of right place the icon away from the edge; at
        // spacingUnit 10 that is 60 px and 20 px.
        purchaseImageView.setPadding(spacingUnit * 6, spacingUnit, spacingUnit * 2, spacingUnit);

        LinearLayout purchaseTextLayout = new LinearLayout(SettingsMain.this);
        purchaseTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        purchaseTextLayout.setOrientation(LinearLayout.VERTICAL);
        // MATCH_PARENT in both directions lets the text stack take the row's remaining width and
        // full height, so CENTER_VERTICAL centres the two lines within the row.
        purchaseTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        TextView purchaseTitle = new TextView(SettingsMain.this);
        purchaseTitle.setPadding(spacingUnit * 2, 0, spacingUnit, 0);
        // This row and the backup row use 16 dp titles and 14 dp descriptions, slightly smaller
        // than the 17 dp and 15 dp used by the other rows.
        purchaseTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 2);
        purchaseTitle.setText(getString(R.string.InAppPurchase));
        TextView purchaseDetails = new TextView(SettingsMain.this);
        purchaseDetails.setPadding(spacingUnit * 2, 0, spacingUnit, 0);
        // Medium grey marks the description as secondary to the title above it.
        purchaseDetails.setTextColor(Color.rgb(120, 120, 120));
        purchaseDetails.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        purchaseDetails.setText(getString(R.string.SettingsPremiumDetails));

        // The listener reads the fields at tap time; this row forwards scale, deviceType and
        // market to the purchase screen.
        purchaseLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(SettingsMain.this, SettingsInAppPurchase.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", market);
                startActivity(intent);
            }
        });

        purchaseTextLayout.addView(purchaseTitle);
        purchaseTextLayout.addView(purchaseDetails);


        // The order of addView sets the on-screen order: icon first, then the text stack.
        purchaseLayout.addView(purchaseImageView);
        purchaseLayout.addView(purchaseTextLayout);

        //Create backup and restore button - all android versions
        LinearLayout backupRestoreLayout = new LinearLayout(SettingsMain.this);
        backupRestoreLayout.setOrientation(LinearLayout.HORIZONTAL);
        backupRestoreLayout.setGravity(Gravity.CENTER_VERTICAL);
        backupRestoreLayout.setClickable(true);
        backupRestoreLayout.setBackgroundResource(value.resourceId);
        backupRestoreLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight));

        Drawable backupRestoreDrawable = getDrawable(R.drawable.vector_storage);
        backupRestoreDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap backupRestoreBitmap = Bitmap.createBitmap(iconHeight, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas backupRestoreCanvas = new Canvas(backupRestoreBitmap);
        backupRestoreCanvas.drawColor(Color.rgb(97, 173, 15));
        // spacingUnit * 3 / 2 multiplies first and then divides with integer truncation:
        // spacingUnit 7 gives 21 / 2 = 10, and spacingUnit 10 gives 15, leaving a 40 px glyph in a
        // 70 px bitmap.
        backupRestoreDrawable.setBounds(spacingUnit * 3 / 2, spacingUnit * 3 / 2, iconHeight - spacingUnit * 3 / 2, iconHeight - spacingUnit * 3 / 2);
        backupRestoreDrawable.draw(backupRestoreCanvas);
        RoundedBitmapDrawable backupRestoreIcon = RoundedBitmapDrawableFactory.create(getResources(), backupRestoreBitmap);
        backupRestoreIcon.setCircular(true);
        ImageView backupRestoreImageView = new ImageView(SettingsMain.this);
        backupRestoreImageView.setImageDrawable(backupRestoreIcon);
        backupRestoreImageView.setPadding(spacingUnit * 6, spacingUnit, spacingUnit * 2, spacingUnit);

        LinearLayout backupRestoreTextLayout = new LinearLayout(SettingsMain.this);
        backupRestoreTextLayout.setGravity(Gravity.CENTER_VERTICAL);

        backupRestoreTextLayout.setOrientation(LinearLayout.VERTICAL);
        backupRestoreTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        TextView backupRestoreTitle = new TextView(SettingsMain.this);
        backupRestoreTitle.setPadding(spacingUnit * 2, 0, spacingUnit, 0);
        backupRestoreTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 2);
        backupRestoreTitle.setText(getString(R.string.BackupRestore));
        TextView backupRestoreDetails = new TextView(SettingsMain.this);
        backupRestoreDetails.setPadding(spacingUnit * 2, 0, spacingUnit, 0);
        backupRestoreDetails.setTextColor(Color.rgb(120, 120, 120));
        backupRestoreDetails.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        backupRestoreDetails.setText(getString(R.string.SettingsBackupDetails));

        // The backup screen receives only scale and deviceType, with no market.
        backupRestoreLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(SettingsMain.this, SettingsBackup.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
            }
        });

        backupRestoreTextLayout.addView(backupRestoreTitle);
        backupRestoreTextLayout.addView(backupRestoreDetails);


        backupRestoreLayout.addView(backupRestoreImageView);
        backupRestoreLayout.addView(backupRestoreTextLayout);

        //Create display button - all android versions
        LinearLayout displayLayout = new LinearLayout(SettingsMain.this);
        displayLayout.setOrientation(LinearLayout.HORIZONTAL);
        displayLayout.setGravity(Gravity.CENTER_VERTICAL);
        displayLayout.setClickable(true);
        displayLayout.setBackgroundResource(value.resourceId);
        displayLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight));

        // The display screen receives scale, deviceType and market.
        displayLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(SettingsMain.this, SettingsDisplay.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", market);
                startActivity(intent);
            }
        });

        LinearLayout displayTextLayout = new LinearLayout(SettingsMain.this);
        displayTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        displayTextLayout.setOrientation(LinearLayout.VERTICAL);
        displayTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Drawable displayDrawable = getDrawable(R.drawable.l_action_display);
        displayDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap displayBitmap = Bitmap.createBitmap(iconHeight, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas displayCanvas = new Canvas(displayBitmap);
        displayCanvas.drawColor(Color.rgb(253, 150, 31));
        displayDrawable.setBounds(spacingUnit * 3 / 2, spacingUnit * 3 / 2, iconHeight - spacingUnit * 3 / 2, iconHeight - spacingUnit * 3 / 2);
        displayDrawable.draw(displayCanvas);
        RoundedBitmapDrawable displayIcon = RoundedBitmapDrawableFactory.create(getResources(), displayBitmap);
        displayIcon.setCircular(true);
        ImageView displayImageView = new ImageView(SettingsMain.this);
        displayImageView.setImageDrawable(displayIcon);
        displayImageView.setPadding(spacingUnit * 6, spacingUnit, spacingUnit * 2, spacingUnit);


        TextView displayTitle = new TextView(SettingsMain.this);
        displayTitle.setPadding(spacingUnit * 2, 0, spacingUnit, 0);
        // Titles from this row onward are base + 3 dp, so 17 dp, and their descriptions are 15 dp.
        displayTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 3);
        displayTitle.setText(getString(R.string.GeneralSettings));
        TextView displayDetails = new TextView(SettingsMain.this);
        displayDetails.setPadding(spacingUnit * 2, 0, spacingUnit, 0);
        displayDetails.setTextColor(Color.rgb(120, 120, 120));
        displayDetails.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 1);
        displayDetails.setText(getString(R.string.SettingsDisplayDetails));

        displayTextLayout.addView(displayTitle);
        displayTextLayout.addView(displayDetails);

        displayLayout.addView(displayImageView);
        displayLayout.addView(displayTextLayout);

        //Create quick notes button - all android versions
        LinearLayout quickNotesLayout = new LinearLayout(SettingsMain.this);
        quickNotesLayout.setOrientation(LinearLayout.HORIZONTAL);
        quickNotesLayout.setGravity(Gravity.CENTER_VERTICAL);
        quickNotesLayout.setClickable(true);
        quickNotesLayout.setBackgroundResource(value.resourceId);
        quickNotesLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight));

        // Quick-note settings receive only scale and deviceType.
        quickNotesLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(SettingsMain.this, SettingsQuickNotes.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
            }
        });

        LinearLayout quickNotesTextLayout = new LinearLayout(SettingsMain.this);
        quickNotesTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        quickNotesTextLayout.setOrientation(LinearLayout.VERTICAL);
        quickNotesTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Drawable quickNotesDrawable = getDrawable(R.drawable.vector_report);
        quickNotesDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap quickNotesBitmap = Bitmap.createBitmap(iconHeight, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas quickNotesCanvas = new Canvas(quickNotesBitmap);
        quickNotesCanvas.drawColor(Color.rgb(32, 120, 111));
        quickNotesDrawable.setBounds(spacingUnit * 3 / 2, spacingUnit * 3 / 2, iconHeight - spacingUnit * 3 / 2, iconHeight - spacingUnit * 3 / 2);
        quickNotesDrawable.draw(quickNotesCanvas);
        RoundedBitmapDrawable quickNotesIcon = RoundedBitmapDrawableFactory.create(getResources(), quickNotesBitmap);
        quickNotesIcon.setCircular(true);
        ImageView quickNotesImageView = new ImageView(SettingsMain.this);
        quickNotesImageView.setImageDrawable(quickNotesIcon);
        quickNotesImageView.setPadding(spacingUnit * 6, spacingUnit, spacingUnit * 2, spacingUnit);


        TextView quickNotesTitle = new TextView(SettingsMain.this);
        quickNotesTitle.setPadding(spacingUnit * 2, 0, spacingUnit, 0);
        quickNotesTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 3);
        quickNotesTitle.setText(getString(R.string.QuickNoteSettings));
        TextView quickNotesDetails = new TextView(SettingsMain.this);
        quickNotesDetails.setPadding(spacingUnit * 2, 0, spacingUnit, 0);
        quickNotesDetails.setTextColor(Color.rgb(120, 120, 120));
        quickNotesDetails.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 1);
        quickNotesDetails.setText(getString(R.string.SettingsQuickNotsDetails));

        quickNotesTextLayout.addView(quickNotesTitle);
        quickNotesTextLayout.addView(quickNotesDetails);

        quickNotesLayout.addView(quickNotesImageView);
        quickNotesLayout.addView(quickNotesTextLayout);

        //Create security button - all android versions
        LinearLayout securityRestoreLayout = new LinearLayout(SettingsMain.this);
        securityRestoreLayout.setOrientation(LinearLayout.HORIZONTAL);
        securityRestoreLayout.setGravity(Gravity.CENTER_VERTICAL);
        securityRestoreLayout.setClickable(true);
        // Layout params and background may be set in either order; neither affects the other.
        securityRestoreLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight));
        securityRestoreLayout.setBackgroundResource(value.resourceId);
        Drawable securityDrawable = getDrawable(R.drawable.vector_key);
        securityDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap securityBitmap = Bitmap.createBitmap(iconHeight, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas securityCanvas = new Canvas(securityBitmap);
        securityCanvas.drawColor(Color.rgb(234, 64, 122));
        securityDrawable.setBounds(spacingUnit * 3 / 2, spacingUnit * 3 / 2, iconHeight - spacingUnit * 3 / 2, iconHeight - spacingUnit * 3 / 2);
        securityDrawable.draw(securityCanvas);
        RoundedBitmapDrawable securityIcon = RoundedBitmapDrawableFactory.create(getResources(), securityBitmap);
        securityIcon.setCircular(true);
        ImageView securityImageView = new ImageView(SettingsMain.this);
        securityImageView.setImageDrawable(securityIcon);
        securityImageView.setPadding(spacingUnit * 6, spacingUnit, spacingUnit * 2, spacingUnit);

        LinearLayout securityTextLayout = new LinearLayout(SettingsMain.this);
        securityTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        securityTextLayout.setOrientation(LinearLayout.VERTICAL);
        securityTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView securityTitle = new TextView(SettingsMain.this);
        securityTitle.setPadding(spacingUnit * 2, 0, spacingUnit, 0);
        // This grey does not last: the secondary text colour applied to all titles after the rows
        // are built replaces it.
        securityTitle.setTextColor(Color.rgb(60, 60, 60));
        securityTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 3);
        securityTitle.setText(getString(R.string.Security));
        TextView securityDetails = new TextView(SettingsMain.this);
        securityDetails.setPadding(spacingUnit * 2, 0, spacingUnit, 0);
        securityDetails.setTextColor(Color.rgb(120, 120, 120));
        securityDetails.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 1);
        securityDetails.setText(getString(R.string.SettingsSecurityDetails));

        securityRestoreLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The security screen receives only scale and deviceType.
                Intent intent = new Intent(SettingsMain.this, SettingsSecurity.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
            }
        });

        securityTextLayout.addView(securityTitle);
        securityTextLayout.addView(securityDetails);


        securityRestoreLayout.addView(securityImageView);
        securityRestoreLayout.addView(securityTextLayout);

        //Create cloud data button - all android versions
        LinearLayout cloudLayout = new LinearLayout(SettingsMain.this);
        cloudLayout.setOrientation(LinearLayout.HORIZONTAL);
        cloudLayout.setGravity(Gravity.CENTER_VERTICAL);
        cloudLayout.setClickable(true);
        cloudLayout.setBackgroundResource(value.resourceId);
        cloudLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight));

        LinearLayout cloudTextLayout = new LinearLayout(SettingsMain.this);
        cloudTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        cloudTextLayout.setOrientation(LinearLayout.VERTICAL);
        cloudTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        TextView cloudTitle = new TextView(SettingsMain.this);
        cloudTitle.setPadding(spacingUnit * 2, 0, spacingUnit, 0);
        cloudTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 3);
        cloudTitle.setText(getString(R.string.CloudOptions));
        TextView cloudDetails = new TextView(SettingsMain.this);
        cloudDetails.setPadding(spacingUnit * 2, 0, spacingUnit, 0);
        cloudDetails.setTextColor(Color.rgb(120, 120, 120));
        cloudDetails.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 1);
        cloudDetails.setText(getString(R.string.SettingsCloudDetails));

        Drawable cloudDrawable = getDrawable(R.drawable.vector_cloud);
        cloudDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap cloudBitmap = Bitmap.createBitmap(iconHeight, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas cloudCanvas = new Canvas(cloudBitmap);
        cloudCanvas.drawColor(Color.rgb(140, 140, 140));
        cloudDrawable.setBounds(spacingUnit * 3 / 2, spacingUnit * 3 / 2, iconHeight - spacingUnit * 3 / 2, iconHeight - spacingUnit * 3 / 2);
        cloudDrawable.draw(cloudCanvas);
        RoundedBitmapDrawable cloudIcon = RoundedBitmapDrawableFactory.create(getResources(), cloudBitmap);
        cloudIcon.setCircular(true);
        ImageView cloudImageView = new ImageView(SettingsMain.this);
        cloudImageView.setImageDrawable(cloudIcon);
        cloudImageView.setPadding(spacingUnit * 6, spacingUnit, spacingUnit * 2, spacingUnit);

        cloudLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The cloud account screen receives market along with scale and deviceType.
                Intent intent = new Intent(SettingsMain.this, SettingsCloudAccount.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", market);
                startActivity(intent);
            }
        });

        cloudTextLayout.addView(cloudTitle);
        cloudTextLayout.addView(cloudDetails);


        cloudLayout.addView(cloudImageView);
        cloudLayout.addView(cloudTextLayout);

        //Create google classroom button
        LinearLayout classroomLayout = new LinearLayout(SettingsMain.this);
        classroomLayout.setOrientation(LinearLayout.HORIZONTAL);
        classroomLayout.setGravity(Gravity.CENTER_VERTICAL);
        classroomLayout.setClickable(true);
        classroomLayout.setBackgroundResource(value.resourceId);
        classroomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight));

        LinearLayout classroomTextLayout = new LinearLayout(SettingsMain.this);
        classroomTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        classroomTextLayout.setOrientation(LinearLayout.VERTICAL);
        classroomTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        TextView classroomTitle = new TextView(SettingsMain.this);
        classroomTitle.setPadding(spacingUnit * 2, 0, spacingUnit, 0);
        classroomTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 3);
        // The title is a literal string rather than a string resource, so it shows the same text
        // in every locale.
        classroomTitle.setText("Google Classroom");
        TextView classroomDetails = new TextView(SettingsMain.this);
        classroomDetails.setPadding(spacingUnit * 2, 0, spacingUnit, 0);
        classroomDetails.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 1);
        classroomDetails.setText(getString(R.string.SettingsClassroomDetails));
        classroomDetails.setTextColor(Color.rgb(120, 120, 120));

        Drawable classroomDrawable = getDrawable(R.drawable.vector_classroom);
        classroomDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap classroomBitmap = Bitmap.createBitmap(iconHeight, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas classroomCanvas = new Canvas(classroomBitmap);
        classroomCanvas.drawColor(Color.rgb(26, 193, 66));
        classroomDrawable.setBounds(spacingUnit * 3 / 2, spacingUnit * 3 / 2, iconHeight - spacingUnit * 3 / 2, iconHeight - spacingUnit * 3 / 2);
        classroomDrawable.draw(classroomCanvas);
        RoundedBitmapDrawable classroomIcon = RoundedBitmapDrawableFactory.create(getResources(), classroomBitmap);
        classroomIcon.setCircular(true);
        ImageView classroomImageView = new ImageView(SettingsMain.this);
        classroomImageView.setImageDrawable(classroomIcon);
        classroomImageView.setPadding(spacingUnit * 6, spacingUnit, spacingUnit * 2, spacingUnit);


        classroomLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Classroom settings receive only scale and deviceType.
                Intent intent = new Intent(SettingsMain.this, SettingsGoogleClassroom.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
            }
        });

        classroomTextLayout.addView(classroomTitle);
        classroomTextLayout.addView(classroomDetails);


        classroomLayout.addView(classroomImageView);
        classroomLayout.addView(classroomTextLayout);

        //Create bulk email button - all android versions
        LinearLayout bulkEmailLayout = new LinearLayout(SettingsMain.this);
        bulkEmailLayout.setOrientation(LinearLayout.HORIZONTAL);
        bulkEmailLayout.setGravity(Gravity.CENTER_VERTICAL);
        bulkEmailLayout.setClickable(true);
        bulkEmailLayout.setBackgroundResource(value.resourceId);
        bulkEmailLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight));

        Drawable bulkEmailDrawable = getDrawable(R.drawable.vector_email);
        bulkEmailDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap bulkEmailBitmap = Bitmap.createBitmap(iconHeight, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas bulkEmailCanvas = new Canvas(bulkEmailBitmap);
        bulkEmailCanvas.drawColor(Color.rgb(23, 90, 226));
        bulkEmailDrawable.setBounds(spacingUnit * 3 / 2, spacingUnit * 3 / 2, iconHeight - spacingUnit * 3 / 2, iconHeight - spacingUnit * 3 / 2);
        bulkEmailDrawable.draw(bulkEmailCanvas);
        RoundedBitmapDrawable bulkEmailIcon = RoundedBitmapDrawableFactory.create(getResources(), bulkEmailBitmap);
        bulkEmailIcon.setCircular(true);
        ImageView bulkEmailImageView = new ImageView(SettingsMain.this);
        bulkEmailImageView.setImageDrawable(bulkEmailIcon);
        bulkEmailImageView.setPadding(spacingUnit * 6, spacingUnit, spacingUnit * 2, spacingUnit);

        LinearLayout bulkEmailTextLayout = new LinearLayout(SettingsMain.this);
        bulkEmailTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        bulkEmailTextLayout.setOrientation(LinearLayout.VERTICAL);
        bulkEmailTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView bulkEmailTitle = new TextView(SettingsMain.this);
        bulkEmailTitle.setPadding(spacingUnit * 2, 0, spacingUnit, 0);
        bulkEmailTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 3);
        bulkEmailTitle.setText(getString(R.string.BulkEmail));
        TextView bulkEmailDetails = new TextView(SettingsMain.this);
        bulkEmailDetails.setPadding(spacingUnit * 2, 0, spacingUnit, 0);
        bulkEmailDetails.setTextColor(Color.rgb(120, 120, 120));
        bulkEmailDetails.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 1);
        bulkEmailDetails.setText(getString(R.string.SettingsMessagingDetails));

        bulkEmailLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Bulk email options receive only scale and deviceType.
                Intent intent = new Intent(SettingsMain.this, SettingsBulkEmailOptions.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
            }
        });

        bulkEmailTextLayout.addView(bulkEmailTitle);
        bulkEmailTextLayout.addView(bulkEmailDetails);


        bulkEmailLayout.addView(bulkEmailImageView);
        bulkEmailLayout.addView(bulkEmailTextLayout);

        //Create apps button - all android versions
        LinearLayout appsLayout = new LinearLayout(SettingsMain.this);
        appsLayout.setOrientation(LinearLayout.HORIZONTAL);
        appsLayout.setGravity(Gravity.CENTER_VERTICAL);
        appsLayout.setClickable(true);
        appsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight));
        appsLayout.setBackgroundResource(value.resourceId);
        Drawable appsDrawable = getDrawable(R.drawable.vector_apps);
        appsDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        Bitmap appsBitmap = Bitmap.createBitmap(iconHeight, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas appsCanvas = new Canvas(appsBitmap);
        appsCanvas.drawColor(Color.rgb(177, 42, 224));
        appsDrawable.setBounds(spacingUnit * 3 / 2, spacingUnit * 3 / 2, iconHeight - spacingUnit * 3 / 2, iconHeight - spacingUnit * 3 / 2);
        appsDrawable.draw(appsCanvas);
        RoundedBitmapDrawable appsIcon = RoundedBitmapDrawableFactory.create(getResources(), appsBitmap);
        appsIcon.setCircular(true);
        ImageView appsImageView = new ImageView(SettingsMain.this);
        appsImageView.setImageDrawable(appsIcon);
        appsImageView.setPadding(spacingUnit * 6, spacingUnit, spacingUnit * 2, spacingUnit);

        LinearLayout appsTextLayout = new LinearLayout(SettingsMain.this);
        appsTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        appsTextLayout.setOrientation(LinearLayout.VERTICAL);
        appsTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        TextView appsTitle = new TextView(SettingsMain.this);
        appsTitle.setPadding(spacingUnit * 2, 0, spacingUnit, 0);
        appsTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 3);
        appsTitle.setText(getString(R.string.MenuOtherApps));
        TextView appsDetails = new TextView(SettingsMain.this);
        appsDetails.setPadding(spacingUnit * 2, 0, spacingUnit, 0);
        appsDetails.setTextColor(Color.rgb(120, 120, 120));
        appsDetails.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 1);
        appsDetails.setText(getString(R.string.SettingsAppsDetails));

        appsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Unlike the other targets, this launch sends no scale, only market and
                // deviceType.
                Intent intent = new Intent(SettingsMain.this, OtherApps.class);
                intent.putExtra("market", market);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
            }
        });

        appsTextLayout.addView(appsTitle);
        appsTextLayout.addView(appsDetails);


        appsLayout.addView(appsImageView);
        appsLayout.addView(appsTextLayout);

        // Text color for buttons headings
        purchaseTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
        // Title colours are applied here, after every row exists, so they replace any colour set
        // while the rows were being built.
        backupRestoreTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
        displayTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
        quickNotesTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
        securityTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
        backupRestoreTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
        cloudTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
        classroomTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
        bulkEmailTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
        appsTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));

        //Create linear layout and pad it out if it's a tablet
        LinearLayout linearLayout = new LinearLayout(SettingsMain.this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Above 720 dp the content is inset by a tenth of the screen width on each side: a 1600 px
        // screen gets 160 px margins.
        if (screenWidthDp > 720)
        {
            int off = screenWidth / 10;
            linearLayout.setPadding(off, 0, off, 0);
            // Turning off clipping lets the card shadows extend into the padding instead of being
            // cut off at the content edge.
            linearLayout.setClipToPadding(false);
            linearLayout.setClipChildren(false);
        }

        // Quantise columns so they are sensible sizes
        if (screenWidthDp > 580)
        {
            // A column is half the screen width; at 580 to 720 dp, with no side padding, two
            // columns exactly span the screen, so 1200 px splits into two 600 px columns.
            int columnWidth = screenWidth / 2;
            if (screenWidthDp > 720)
            {
                // Above 720 dp a column is 8/20 of the width: on a 1600 px screen, two 640 px
                // columns fill the 1280 px left between the 160 px margins.
                columnWidth = screenWidth * 8 / 20;
            }

            //Purchase card
            LinearLayout purchaseCard = new LinearLayout(this);
            purchaseCard.setOrientation(LinearLayout.VERTICAL);
            // Each card is a rounded white shape tinted by multiplying with colorElevated, which
            // turns the white into that colour, and raised with a 10 px elevation so it casts a
            // shadow.
            purchaseCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);

            purchaseCard.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
            purchaseCard.setElevation(10);

            purchaseCard.addView(purchaseLayout);
            // The params are replaced after addView, and the card lays the row out again at the
            // fixed column width and row height.
            purchaseLayout.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, buttonHeight));

            //App data card
            LinearLayout appDataCard = new LinearLayout(this);
            appDataCard.setOrientation(LinearLayout.VERTICAL);
            appDataCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);

            appDataCard.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
            appDataCard.setElevation(10);

            TextView appDataTitle = new TextView(SettingsMain.this);
            appDataTitle.setText(getString(R.string.AppData));
            appDataTitle.setTypeface(null, Typeface.BOLD);
            appDataTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            appDataTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
            // Section headings share the rows' six-unit left padding, so they line up with the
            // icons beneath them.
            appDataTitle.setPadding(spacingUnit * 6, spacingUnit * 2, spacingUnit, spacingUnit * 2);

            LinearLayout appDataLayout = new LinearLayout(SettingsMain.this);
            appDataLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Only the first row of each horizontal pair gets the fixed column width; the second
            // keeps MATCH_PARENT and takes whatever width remains in the pair.
            backupRestoreLayout.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, buttonHeight));
            appDataLayout.addView(backupRestoreLayout);
            // In this layout the security row is added with no market check; the single-column
            // branch tests market before adding it.
            appDataLayout.addView(securityRestoreLayout);

            appDataCard.addView(appDataTitle);
            appDataCard.addView(appDataLayout);

            //Personalize options layout
            LinearLayout personalizeOptionsCard = new LinearLayout(this);
            personalizeOptionsCard.setOrientation(LinearLayout.VERTICAL);
            personalizeOptionsCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);

            personalizeOptionsCard.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
            personalizeOptionsCard.setElevation(10);

            TextView personalizeTitle = new TextView(SettingsMain.this);
            personalizeTitle.setText(getString(R.string.PersonalizeOptions));
            personalizeTitle.setTypeface(null, Typeface.BOLD);
            personalizeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            personalizeTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
            personalizeTitle.setPadding(spacingUnit * 6, spacingUnit * 2, spacingUnit, spacingUnit * 2);

            LinearLayout personalizeOptionsLayout = new LinearLayout(SettingsMain.this);
            personalizeOptionsLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Display takes the fixed column and quick notes fills the remainder, the same
            // arrangement as the app-data pair.
            displayLayout.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, buttonHeight));
            personalizeOptionsLayout.addView(displayLayout);
            personalizeOptionsLayout.addView(quickNotesLayout);

            personalizeOptionsCard.addView(personalizeTitle);
            personalizeOptionsCard.addView(personalizeOptionsLayout);

            //Linked accounts
            LinearLayout linkedAccountsCard = new LinearLayout(this);
            linkedAccountsCard.setOrientation(LinearLayout.VERTICAL);
            linkedAccountsCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);

            linkedAccountsCard.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
            linkedAccountsCard.setElevation(10);

            TextView linkedAccountsTitle = new TextView(SettingsMain.this);
            linkedAccountsTitle.setText(getString(R.string.Linkedaccounts));
            linkedAccountsTitle.setTypeface(null, Typeface.BOLD);
            linkedAccountsTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            linkedAccountsTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
            linkedAccountsTitle.setPadding(spacingUnit * 6, spacingUnit * 2, spacingUnit, spacingUnit * 2);

            LinearLayout linkedAccountsLayout1 = new LinearLayout(SettingsMain.this);
            linkedAccountsLayout1.setOrientation(LinearLayout.HORIZONTAL);
            // Bulk email takes the fixed column, and classroom fills the rest of the same pair.
            bulkEmailLayout.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, buttonHeight));
            linkedAccountsLayout1.addView(bulkEmailLayout);
            linkedAccountsLayout1.addView(classroomLayout);

            LinearLayout linkedAccountsLayout2 = new LinearLayout(SettingsMain.this);
            linkedAccountsLayout2.setOrientation(LinearLayout.HORIZONTAL);
            // Cloud sits alone on a second line of the card, with the fixed column width, leaving
            // the other half empty.
            cloudLayout.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, buttonHeight));
            linkedAccountsLayout2.addView(cloudLayout);

            linkedAccountsCard.addView(linkedAccountsTitle);
            // The classroom and bulk-email pair is added only when the Play Services check
            // succeeds; the cloud line below is always added.
            if (isPlayServicesAvailable()) linkedAccountsCard.addView(linkedAccountsLayout1);
            linkedAccountsCard.addView(linkedAccountsLayout2);

            //Other section
            LinearLayout otherCard = new LinearLayout(this);
            otherCard.setOrientation(LinearLayout.VERTICAL);
            otherCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);

            otherCard.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
            otherCard.setElevation(10);

            TextView otherTitle = new TextView(SettingsMain.this);
            otherTitle.setText(getString(R.string.Miscellaneous));
            otherTitle.setTypeface(null, Typeface.BOLD);
            otherTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            otherTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
            otherTitle.setPadding(spacingUnit * 6, spacingUnit * 2, spacingUnit, spacingUnit * 2);

            LinearLayout otherLayout = new LinearLayout(SettingsMain.this);
            otherLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Apps keeps its MATCH_PARENT width, so this lone row stretches across the whole card.
            otherLayout.addView(appsLayout);

            otherCard.addView(otherTitle);
            otherCard.addView(otherLayout);

            //Add cards to linearLayout
            TextView spacer1 = new TextView(this);
            // Empty TextViews act as vertical gaps whose height comes from the line height of the
            // font; setTextSize with no unit uses sp, so this is a 6 sp gap.
            spacer1.setText("");
            spacer1.setTextSize(6);
            linearLayout.addView(spacer1);
            linearLayout.addView(purchaseCard);

            TextView spacer2 = new TextView(this);
            spacer2.setText("");
            spacer2.setTextSize(6);
            linearLayout.addView(spacer2);
            linearLayout.addView(appDataCard);

            TextView spacer3 = new TextView(this);
            spacer3.setText("");
            spacer3.setTextSize(6);
            linearLayout.addView(spacer3);
            linearLayout.addView(personalizeOptionsCard);

            TextView spacer4 = new TextView(this);
            spacer4.setText("");
            spacer4.setTextSize(6);
            linearLayout.addView(spacer4);
            linearLayout.addView(linkedAccountsCard);

            TextView spacer5 = new TextView(this);
            spacer5.setText("");
            spacer5.setTextSize(6);
            linearLayout.addView(spacer5);
            linearLayout.addView(otherCard);

            TextView spacer6 = new TextView(this);
            spacer6.setText("");
            // A larger 20 sp gap after the last card leaves space at the bottom of the scroll.
            spacer6.setTextSize(20);
            linearLayout.addView(spacer6);
        } else
        {

            //Add buttons to linearLayout
            linearLayout.addView(purchaseLayout);
            // The two branches are exclusive because a view can have only one parent: adding a row
            // that is already inside a card would throw IllegalStateException.
            linearLayout.addView(backupRestoreLayout);
            linearLayout.addView(displayLayout);
            linearLayout.addView(quickNotesLayout);
            // market must be non-null here; any value other than "Amazon", including different
            // capitalisation, shows the security row.
            if (!market.equals("Amazon")) linearLayout.addView(securityRestoreLayout);
            // Classroom and bulk email are inserted between security and cloud only when the Play
            // Services check succeeds.
            if (isPlayServicesAvailable())
            {
                linearLayout.addView(classroomLayout);
                linearLayout.addView(bulkEmailLayout);
            }
            linearLayout.addView(cloudLayout);
            linearLayout.addView(appsLayout);
        }

        // Put linearLayout in a scroll view
        ScrollView scrollView = new ScrollView(this);
        // A ScrollView takes a single child, so every card or row goes through linearLayout.
        scrollView.addView(linearLayout);
        // The scroll view is placed below the toolbar in rootLayout, so the toolbar stays fixed
        // while the list scrolls.
        rootLayout.addView(scrollView);

        // Installs the finished tree as the activity's content.
        setContentView(rootLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // Inflates the menu_blank resource; returning true tells the framework to display the
        // menu.
        inflater.inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the Up button is handled. finish closes this screen and returns to the activity
        // that launched it, and the call still falls through to super, whose result is returned
        // for every item.
        int id = item.getItemId();

        switch (id)
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
}
