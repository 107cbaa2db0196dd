package com.apps.ips.teachernotes3;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

/**
 * Base of the screens that settings rows and student names open and whose content this app does
 * not hold: each reads the extras it is sent, shows a Toolbar with its title and closes on Up.
 */
public abstract class TitledScreen extends AppCompatActivity
{
    float scale;
    String deviceType;
    String market;

    abstract String screenTitle();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");

        // Only "ltablet" and "mtablet" may rotate, as on the other screens.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        Toolbar tb = new Toolbar(this);
        tb.setTitleTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        tb.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(screenTitle());
        ll.addView(tb);

        setContentView(ll);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
