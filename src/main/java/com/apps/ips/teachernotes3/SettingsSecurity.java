/*
 * Builds a screen entirely in code where the user turns biometric unlock on or off, and stores the
 * choice as the "useFingerPrint" flag in the "UserDB" preferences. onCreate reads that flag and
 * the launching intent's "scale" and "deviceType" extras. It then builds a toolbar, an explanation
 * line, a switch row and a link to the system security settings, and hides some of them based on
 * BiometricManager.canAuthenticate(). The switch state is written back only when leaving, through
 * either the back key or the toolbar Up button; both commit and then finish the activity.
 */
package com.apps.ips.teachernotes3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;

public class SettingsSecurity extends AppCompatActivity
{
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    int privateMode = MODE_PRIVATE;
    float scale;
    String deviceType;
    int spacing;
    BiometricManager biometricManager;
    SwitchCompat fingerPrintSwitch;
    boolean useFingerPrint;

    /**
     * Saves the switch state here because the switch has no change listener, so without this any
     * toggle would be lost on exit.
     */
    @Override
    public void onBackPressed()
    {
        if (fingerPrintSwitch.isChecked())
        {
            prefsEditor.putBoolean("useFingerPrint", true);
        }
        else
        {
            prefsEditor.putBoolean("useFingerPrint",false);
        }
        // commit() writes synchronously, so the flag is stored before finish() hands control back.
        prefsEditor.commit();
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        biometricManager = BiometricManager.from(this);
        prefs = this.getSharedPreferences("UserDB",privateMode);
        prefsEditor = prefs.edit();
        Bundle extras = this.getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        useFingerPrint = prefs.getBoolean("useFingerPrint", false);
        // Padding unit in pixels, truncated toward zero. For example, scale 2.75 gives 13, so the
        // 2*spacing padding used below is 26.
        spacing = (int)(scale*5);

        // Only "ltablet" and "mtablet" may rotate; every other device type is locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));


        Toolbar tb = new Toolbar(this);
        tb.setTitleTextColor(ContextCompat.getColor(this,R.color.colorTextPrimary));
        tb.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.SecurityOptions));
        ll.addView(tb);

        // In day mode, asks for dark status-bar icons so they show against the background colour
        // set on the next line.
        if ((this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)== Configuration.UI_MODE_NIGHT_NO)
        {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        TextView tvExplanation = new TextView(this);
        tvExplanation.setPadding(2*spacing,2*spacing,2*spacing,2*spacing);
        tvExplanation.setTextSize(16);
        tvExplanation.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        tvExplanation.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.addView(tvExplanation);


        LinearLayout rowOne = new LinearLayout(this);
        rowOne.setOrientation(LinearLayout.HORIZONTAL);

        TextView tvText = new TextView(this);
        tvText.setText(getString(R.string.EnableBiomtetrics));
        tvText.setTextSize(17);
        tvText.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        // A fixed 600-pixel width, not multiplied by scale.
        tvText.setWidth(600);
        tvText.setPadding(2*spacing,2*spacing,2*spacing,2*spacing);

        fingerPrintSwitch = new SwitchCompat(this);
        // The switch starts from the stored flag. Toggling it changes only the view until the user
        // leaves.
        fingerPrintSwitch.setChecked(useFingerPrint);
        rowOne.addView(tvText);
        rowOne.addView(fingerPrintSwitch);
        ll.addView(rowOne);

        TextView tvSecuritySettings = new TextView(this);
        tvSecuritySettings.setText(getString(R.string.SecuritySettings));
        tvSecuritySettings.setGravity(Gravity.CENTER_HORIZONTAL);
        tvSecuritySettings.setTextSize(20);
        tvSecuritySettings.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        tvSecuritySettings.setPadding(2*spacing,2*spacing,2*spacing,2*spacing);
        tvSecuritySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system security settings so the user can enroll biometrics. The result
                // for request code 0 is not handled here.
                startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 0);
            }
        });

        ll.addView(tvSecuritySettings);

        // Chooses what is shown. Success hides the settings link. No enrollment hides the switch
        // row but keeps the link. No hardware hides both. Any other code leaves every view visible
        // with an empty explanation.
        int error = biometricManager.canAuthenticate();

        if (error == BiometricManager.BIOMETRIC_SUCCESS)
        {
            tvExplanation.setText(getString((R.string.BiometricSecurityExplained)));
            tvSecuritySettings.setVisibility(View.GONE);
        }
        else if (error == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED)
        {
            tvExplanation.setText(getString(R.string.RegisterBiometric));
            rowOne.setVisibility(View.GONE);
        }
        else if (error == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE)
        {
            tvExplanation.setText(getString(R.string.NoBiometricHardwarePresent));
            rowOne.setVisibility(View.GONE);
            tvSecuritySettings.setVisibility(View.GONE);
        }

        setContentView(ll);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final MenuInflater inflater = getMenuInflater();
        // Returning true makes the menu_blank menu display in the action bar.
        inflater.inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home)
        {
            // Repeats the save from onBackPressed, so Up and back store the same flag.
            if (fingerPrintSwitch.isChecked())
            {
                prefsEditor.putBoolean("useFingerPrint", true);
            }
            else
            {
                prefsEditor.putBoolean("useFingerPrint",false);
            }
            prefsEditor.commit();
            finish();
        }
        // Other items, and Home after finish(), fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
