/*
 * Wraps the platform date dialog so it picks only a year and a month. The day column is hidden,
 * and the title shows the chosen year and month, kept in step when the user scrolls and when a
 * date is set from outside.
 */
package cn.com.syrabex.common.widget;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * 年月选择对话框（隐藏日）
 */
public class YMPickerDialog extends DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int month, int dayOfMonth);
    }

    public YMPickerDialog(Context context, final OnDateSetListener listener, int year, int month, int day) {
        // Adapts the platform callback to this class's own listener; with a null listener,
        // confirming does nothing.
        super(context, AlertDialog.THEME_HOLO_LIGHT, (view, y, m, d) -> {
            if (listener != null) listener.onDateSet(view, y, m, d);
        }, year, month, day);
        hideDay();
        updateTitle(year, month);
    }

    private void hideDay() {
        // Looks up the platform's day spinner id by name; 0 means no match, and then nothing is
        // hidden.
        int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
        View day = dayId == 0 ? null : getDatePicker().findViewById(dayId);
        if (day != null) day.setVisibility(View.GONE);
    }

    private void updateTitle(int year, int month) {
        // Month is zero-based, so month 0 is shown as 1月.
        setTitle(year + "年" + (month + 1) + "月");
    }

    public void updateStartDate(int year, int month, int day) {
        updateDate(year, month, day);
        updateTitle(year, month);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        super.onDateChanged(view, year, month, dayOfMonth);
        updateTitle(year, month);
    }
}
