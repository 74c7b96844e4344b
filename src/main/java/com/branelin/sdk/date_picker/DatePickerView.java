/*
 * A year / month / day picker used by the recharge-limit popup to ask for the player's birth date:
 * three wheels side by side, years from 1900 to the current year, months 1-12 and the days of the
 * chosen month. It starts on 1 January twenty years back. The listener receives the selection as
 * {year, month (1-12), day}, once when it is set (so the popup always has a date) and again after
 * every change.
 */
package com.branelin.sdk.date_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DatePickerView extends LinearLayout {
    private static final int MIN_YEAR = 1900;

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private Function1<int[], Unit> listener;

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        yearPicker = addPicker(context, MIN_YEAR, currentYear, currentYear - 20);
        monthPicker = addPicker(context, 1, 12, 1);
        dayPicker = addPicker(context, 1, 31, 1);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker != dayPicker) {
                    updateDayRange();
                }
                notifyListener();
            }
        };
        yearPicker.setOnValueChangedListener(onChange);
        monthPicker.setOnValueChangedListener(onChange);
        dayPicker.setOnValueChangedListener(onChange);
        updateDayRange();
    }

    private NumberPicker addPicker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setListener(Function1<int[], Unit> listener) {
        this.listener = listener;
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.invoke(new int[]{yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue()});
        }
    }
}
