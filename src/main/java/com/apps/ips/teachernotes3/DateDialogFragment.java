package com.apps.ips.teachernotes3;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker for LogOverallUI's custom range. It opens on the given calendar's day and hands the
 * day the user sets to the listener, with the month counted from 0.
 */
public class DateDialogFragment extends DialogFragment
{
    LogOverallUI.DateSetListener listener;
    Calendar calendar;

    public static DateDialogFragment newInstance(Context context, LogOverallUI.DateSetListener listener, Calendar calendar)
    {
        DateDialogFragment dialogFragment = new DateDialogFragment();
        dialogFragment.listener = listener;
        dialogFragment.calendar = calendar;
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                listener.onDateSet(year, monthOfYear, dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}
