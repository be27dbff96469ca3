/*
 * Shows an AlertDialog holding a 24-hour time picker, a date picker, or both, and stores the
 * confirmed values in fields that the getters return. Each show method sets the mode in mTag,
 * inflates a layout whose pickers are kept in mDatePicker and mTimePicker, and hands the view to
 * initDialog to attach the confirm and cancel buttons. On confirm the pickers are read into the
 * fields before the listener's onSureClick runs, so the getters hold the new values from that
 * callback onward. setSelectTime only reaches pickers that an earlier show call has created.
 */
package cn.com.syrabex.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import cn.com.syrabex.common.R;
import cn.com.syrabex.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目中使用的Dialog形式的时间选择
 */
public class TimePickerDialog {
    private AlertDialog.Builder mAlertDialog;
    private Context mContext;
    private DatePicker mDatePicker;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * Zero-based, as DatePicker reports it; getMonth adds one.
     */
    private int mMonth;
    private OnSelectTimeListener mOnSelectTimeListener;
    private int mYear;
    private final static int PICK_TIME = 0;
    private final static int PICK_DATE = 1;
    private final static int PICK_DATE_AND_TIME = 2;
    /**
     * Decides which pickers the confirm button reads and whether resizeNumberPicker changes
     * widths; defaults to the time-only mode.
     */
    private int mTag = PICK_TIME;
    private TimePicker mTimePicker;

    public TimePickerDialog(Context context) {
        mContext = context;
    }

    /**
     * Walks children in order, descending only into LinearLayout children. If a nested
     * LinearLayout yields any pickers, that list is returned at once, dropping pickers already
     * found at this level and skipping later siblings. A null group gives an empty list.
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        List<NumberPicker> pickers = new ArrayList<>();
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    pickers.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> childPickers = findNumberPicker((ViewGroup) child);
                    if (childPickers.size() > 0) {
                        return childPickers;
                    }
                }
            }
        }
        return pickers;
    }

    private void getDatePickerValue() {
        mYear = mDatePicker.getYear();
        mMonth = mDatePicker.getMonth();
        mDay = mDatePicker.getDayOfMonth();
    }

    private void getTimePickerValue() {
        // getHour and getMinute exist from API 23; older devices use the deprecated
        // Integer-returning getters, which are unboxed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mHour = mTimePicker.getHour();
            mMinute = mTimePicker.getMinute();
            return;
        }
        mHour = mTimePicker.getCurrentHour();
        mMinute = mTimePicker.getCurrentMinute();
    }

    private View initDateAndTimePicker() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_dateandtime_picker, null);
        mTimePicker = view.findViewById(R.id.time_picker);
        mDatePicker = view.findViewById(R.id.date_picker);
        mTimePicker.setIs24HourView(true);
        return view;
    }

    private View initDatePicker() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_date_picker, null);
        mDatePicker = view.findViewById(R.id.date_picker);
        return view;
    }

    private void initDialog(View view) {
        mAlertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog is dismissed before reading, which still works because the pickers
                // are held in fields.
                dialogInterface.dismiss();
                // Time mode reads only the time picker, date mode only the date picker, and the
                // combined mode reads both.
                if (mTag != PICK_TIME) {
                    if (mTag == PICK_DATE) {
                        getDatePickerValue();
                    } else if (mTag == PICK_DATE_AND_TIME) {
                        getDatePickerValue();
                        getTimePickerValue();
                    }
                } else {
                    getTimePickerValue();
                }
                // The listener is optional; when present, onSureClick runs after the fields are
                // updated.
                if (mOnSelectTimeListener != null) {
                    mOnSelectTimeListener.onSureClick();
                }
            }
        });
        mAlertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel reads nothing, so the getters keep the values of the last confirm, or
                // zero if none.
                if (mOnSelectTimeListener != null) {
                    mOnSelectTimeListener.onCancelClick();
                }
                dialogInterface.dismiss();
            }
        });
        mAlertDialog.setView(view);
    }

    private View initTimePicker() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_time_picker, null);
        mTimePicker = view.findViewById(R.id.time_picker);
        mTimePicker.setIs24HourView(true);
        return view;
    }

    private void resizeNumberPicker(List<NumberPicker> list) {
        if (list != null && !list.isEmpty()) {
            // Each picker gets a fifth of the screen width minus 120; for a width of 1080 that is
            // 192. Widths change only in the combined mode, and each picker's layout params are
            // cast to LinearLayout.LayoutParams.
            int screenWidth = (DensityUtils.getScreenWidth(mContext) - 120) / 5;
            for (int i = 0; i < list.size(); i++) {
                NumberPicker numberPicker = list.get(i);
                if (mTag == PICK_DATE_AND_TIME) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) numberPicker.getLayoutParams();
                    layoutParams.width = screenWidth;
                    numberPicker.setLayoutParams(layoutParams);
                }
            }
        }
    }

    private void resizePicker(FrameLayout frameLayout) {
        resizeNumberPicker(findNumberPicker(frameLayout));
    }

    /**
     * Gathers pickers from both containers into one list so they share the same width rule.
     */
    private void resizePicker(FrameLayout frameLayout, FrameLayout frameLayout2) {
        List<NumberPicker> pickers = new ArrayList<>();
        pickers.addAll(findNumberPicker(frameLayout));
        pickers.addAll(findNumberPicker(frameLayout2));
        resizeNumberPicker(pickers);
    }

    public int getDay() {
        return mDay;
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    public int getMonth() {
        // Converts the stored zero-based month to 1 to 12, so a stored 2 returns 3.
        return mMonth + 1;
    }

    public int getYear() {
        return mYear;
    }

    public void setOnSelectTimeListener(OnSelectTimeListener onSelectTimeListener) {
        mOnSelectTimeListener = onSelectTimeListener;
    }

    /**
     * month is 1-based and is converted for updateDate, so 3 becomes 2. A null picker is skipped,
     * so before any show call nothing is set.
     */
    public void setSelectTime(int year, int month, int day, int hour, int miniter) {
        if (mDatePicker != null) {
            mDatePicker.updateDate(year, month - 1, day);
        }
        if (mTimePicker == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTimePicker.setHour(hour);
            mTimePicker.setMinute(miniter);
            return;
        }
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(miniter);
    }

    public void showDateAndTimePickerDialog() {
        mTag = PICK_DATE_AND_TIME;
        // A fresh builder replaces any earlier one, so the buttons and view are bound to this
        // dialog only.
        mAlertDialog = new AlertDialog.Builder(mContext);
        mAlertDialog.setTitle("选择日期和时间");
        initDialog(initDateAndTimePicker());
        mAlertDialog.show();
    }

    public void showDatePickerDialog() {
        mTag = PICK_DATE;
        // The picker view is inflated before the builder is created; initDialog needs both.
        View view = initDatePicker();
        mAlertDialog = new AlertDialog.Builder(mContext);
        mAlertDialog.setTitle("选择日期");
        initDialog(view);
        mAlertDialog.show();
    }

    public void showTimePickerDialog() {
        mTag = PICK_TIME;
        View view = initTimePicker();
        mAlertDialog = new AlertDialog.Builder(mContext);
        mAlertDialog.setTitle("选择时间");
        initDialog(view);
        mAlertDialog.show();
    }

    /**
     * Callbacks for the two dialog buttons; onSureClick comes after the chosen values are stored.
     */
    public interface OnSelectTimeListener {
        void onCancelClick();

        void onSureClick();
    }
}
