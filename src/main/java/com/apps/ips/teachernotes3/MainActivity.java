/*
 * Builds the launcher in code: a toolbar over a scrolling list with one row per class slot, then a
 * settings row. onCreate fixes scale, deviceType and market once, and startScreen copies them onto
 * each Intent it starts, since TitledScreen reads them back as extras. The list is filled by
 * showClasses, either at once or, when the "useFingerPrint" preference is on and the device
 * reports it can authenticate, only from the biometric success callback. An authentication error
 * finishes the activity instead.
 */
package com.apps.ips.teachernotes3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

/**
 * The launcher screen. It works out the extras every other screen reads (scale, deviceType and
 * market), lists the classes, each opening LogOverallUI, and opens the settings hub. When
 * SettingsSecurity has turned on "useFingerPrint" and the device can still authenticate, the
 * classes show only after biometric authentication, and an error or cancel closes the app.
 */
public class MainActivity extends AppCompatActivity
{
    SharedPreferences prefs;
    float scale;
    String deviceType;
    String market;
    int spacing;
    /**
     * Number of class slots shown; showClasses reads that many names from the stored list.
     */
    int maxClasses = 20;
    LinearLayout classListLayout;
    TypedValue selectableBackground;

    /**
     * When the prompt is used, success is the only path to the class list; onAuthenticationError,
     * which the Cancel button also reaches, closes the screen.
     */
    BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback()
    {
        @Override
        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result)
        {
            showClasses();
        }

        @Override
        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString)
        {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);

        scale = getResources().getDisplayMetrics().density;
        int smallestWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
        // Buckets the smallest width in dp: below 600 is "phone", 600 to 719 "stablet", 720 to 899
        // "mtablet", 900 and up "ltablet". For example 800 dp gives "mtablet", which TitledScreen
        // lets rotate.
        if (smallestWidthDp < 600)
        {
            deviceType = "phone";
        } else if (smallestWidthDp < 720)
        {
            deviceType = "stablet";
        } else if (smallestWidthDp < 900)
        {
            deviceType = "mtablet";
        } else
        {
            deviceType = "ltablet";
        }
        market = getString(R.string.market);
        // Base padding unit in pixels: at density 2.0 this is 10, so addRow pads each row by 40 px
        // at the sides and 30 px above and below.
        spacing = (int) (scale * 5);

        selectableBackground = new TypedValue();
        // Resolving with resolveRefs true leaves resourceId naming the theme's selectable
        // background, which addRow puts behind every row for touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        Toolbar tb = new Toolbar(this);
        tb.setTitleTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        tb.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        setSupportActionBar(tb);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        ll.addView(tb);

        ScrollView sv = new ScrollView(this);
        classListLayout = new LinearLayout(this);
        classListLayout.setOrientation(LinearLayout.VERTICAL);
        sv.addView(classListLayout);
        ll.addView(sv);
        setContentView(ll);

        // Both checks must pass; a stored flag on a device that cannot authenticate falls through
        // to showClasses with no prompt.
        if (prefs.getBoolean("useFingerPrint", false)
                && BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS)
        {
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.Security))
                    .setNegativeButtonText(getString(R.string.Cancel))
                    .build();
            new BiometricPrompt(this, ContextCompat.getMainExecutor(this), authenticationCallback).authenticate(promptInfo);
        } else
        {
            showClasses();
        }
    }

    /**
     * One row per class, named as LogOverallUI.loadClassNames names it, then the settings row.
     */
    public void showClasses()
    {
        // Clears earlier rows, so a second call rebuilds the list instead of appending to it.
        classListLayout.removeAllViews();
        // The stored list has a padding field at each end, so slot i is field i + 1; the default
        // splits into those two ends and an empty name for each of the 20 slots. The stored string
        // must split into at least maxClasses + 1 fields.
        String[] classNamesArray = prefs.getString("classNames", " ,,,,,,,,,,,,,,,,,,,,, ").split(",");

        for (int i1 = 0; i1 < maxClasses; i1++)
        {
            // Final copy of the 0-based loop index for the listener, sent as "currentClass".
            final int classIndex = i1;
            String className;
            // An empty slot shows the ClassName text and its 1-based number, so index 2 ends in "
            // 3"; otherwise "*!" is turned back into a comma, so "Math*! 7B" shows as "Math, 7B".
            if (classNamesArray[i1 + 1].equals(""))
            {
                className = getString(R.string.ClassName) + " " + (i1 + 1);
            } else
            {
                className = classNamesArray[i1 + 1].replace("*!", ",");
            }

            addRow(className, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(MainActivity.this, LogOverallUI.class);
                    intent.putExtra("currentClass", classIndex);
                    startScreen(intent);
                }
            });
        }

        addRow(getString(R.string.MenuSettings), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startScreen(new Intent(MainActivity.this, SettingsMain.class));
            }
        });
    }

    void addRow(String text, View.OnClickListener listener)
    {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextSize(20);
        row.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        row.setPadding(spacing * 4, spacing * 3, spacing * 4, spacing * 3);
        row.setBackgroundResource(selectableBackground.resourceId);
        row.setOnClickListener(listener);
        classListLayout.addView(row);
    }

    /**
     * Each screen this activity starts passes through here, so each receives scale, deviceType and
     * market.
     */
    void startScreen(Intent intent)
    {
        intent.putExtra("scale", scale);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("market", market);
        startActivity(intent);
    }
}
