// Stand-in for Android-PickerView 4.x com.bigkoo.pickerview.view.TimePickerView: the library is not
// served by Maven. One wheel per shown field (year ... second, after PickerOptions.type), each limited
// to the start/end range given the fields above it; confirming reports the date.
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final int[] values = new int[FIELDS.length];
    private final int[] lows = new int[FIELDS.length];
    private final int[] highs = new int[FIELDS.length];
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(PickerOptions options) {
        super(options);
        start = options.startDate != null ? options.startDate : calendar(1900, 0, 1, 0, 0, 0);
        end = options.endDate != null ? options.endDate : calendar(2100, 11, 31, 23, 59, 59);
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = date.get(FIELDS[i]);
            highs[i] = -1;
            if (options.type != null && i < options.type.length && options.type[i]) {
                final int index = i;
                wheels[i] = addWheel();
                wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> {
                    values[index] = lows[index] + newVal;
                    refresh();
                });
            }
        }
        refresh();
    }

    /** Clamps every field into the range left by the fields above it and updates the wheels. */
    private void refresh() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int low = atStart ? start.get(field) : (field == Calendar.DAY_OF_MONTH ? 1 : 0);
            int high = Math.max(low, atEnd ? end.get(field) : naturalMax(field));
            values[i] = Math.max(low, Math.min(high, values[i]));
            atStart &= values[i] == start.get(field);
            atEnd &= values[i] == end.get(field);
            NumberPicker wheel = wheels[i];
            if (wheel == null) continue;
            if (low != lows[i] || high != highs[i]) {
                lows[i] = low;
                highs[i] = high;
                String label = label(i);
                String[] texts = new String[high - low + 1];
                for (int k = 0; k < texts.length; k++) {
                    texts[k] = (field == Calendar.MONTH ? low + k + 1 : low + k) + label;
                }
                setWheelValues(wheel, texts, values[i] - low);
            } else if (wheel.getValue() != values[i] - low) {
                wheel.setValue(values[i] - low);
            }
        }
    }

    private int naturalMax(int field) {
        switch (field) {
            case Calendar.MONTH:
                return 11;
            case Calendar.DAY_OF_MONTH:
                return calendar(values[0], values[1], 1, 0, 0, 0).getActualMaximum(Calendar.DAY_OF_MONTH);
            case Calendar.HOUR_OF_DAY:
                return 23;
            default:
                return 59;
        }
    }

    private String label(int index) {
        String[] labels = mPickerOptions.labels;
        return labels != null && index < labels.length && labels[index] != null ? labels[index] : "";
    }

    private static Calendar calendar(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }

    @Override
    protected void returnData() {
        if (mPickerOptions.timeSelectListener != null) {
            Calendar chosen = calendar(values[0], values[1], values[2], values[3], values[4], values[5]);
            mPickerOptions.timeSelectListener.onTimeSelect(chosen.getTime(), null);
        }
    }
}
