package com.apps.ips.teachernotes3;

import android.os.Bundle;

/**
 * Notes of one student, opened by tapping a name in LogOverallUI, which sends the student's index
 * as "i".
 */
public class LogUI extends TitledScreen
{
    int studentIndex;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        studentIndex = getIntent().getIntExtra("i", 0);
    }

    @Override
    String screenTitle()
    {
        return getString(R.string.StudentNotes);
    }
}
