/*
 * A title-less dialog with five NumberPicker wheels for year, month, day, hour and minute that
 * lets the user choose a moment between startTime and endTime and returns it as epoch
 * milliseconds. The selection lives in one Calendar: show(String) parses the starting text through
 * DateUtils, refreshPickers clamps it to the range and copies it onto the wheels, and each wheel
 * change rebuilds the Calendar in onValueChange and refreshes again. The loop, time and animation
 * setters take effect when the wheels are next shown or refreshed. Only the confirm button reports
 * a value; confirm and cancel both dismiss.
 */
package com.brabevio.sdk.oversea.core.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import java.util.Calendar;

/**
 * Picks a date (and a time when showTime is set) between startTime and endTime.
 */
public class DatePickerDialog extends Dialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    public interface DatePickerListener {
        /**
         * Called once on confirm with the selection in epoch milliseconds.
         */
        void onDateSelected(long timeMillis);
    }

    private DatePickerListener listener;
    /**
     * Lower bound in epoch ms, inclusive; if it is above endTime the clamp always yields
     * startTime.
     */
    private long startTime;
    /**
     * Upper bound in epoch ms, inclusive; the year wheel's maximum comes from its year.
     */
    private long endTime;
    /**
     * Starts at the current time and is replaced by the parsed text in show(String).
     */
    private Calendar selected = Calendar.getInstance();
    private boolean scrollLoop = true;
    private boolean showTime = true;
    private boolean showAnim = true;
    private NumberPicker yearPicker, monthPicker, dayPicker, hourPicker, minutePicker;
    private View confirmButton;

    public DatePickerDialog(Context context, DatePickerListener listener, long startTime, long endTime) {
        super(context);
        this.listener = listener;
        this.startTime = startTime;
        this.endTime = endTime;
        // Must come before setContentView, as Android requires window features to be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and the view ids are found by resource name through ResourcesUtils.
        setContentView(ResourcesUtils.getLayoutID("turing_sdk_dialog_date_picker", context));
        yearPicker = findViewById(ResourcesUtils.getID("tr_year", context));
        monthPicker = findViewById(ResourcesUtils.getID("tr_month", context));
        dayPicker = findViewById(ResourcesUtils.getID("tr_day", context));
        hourPicker = findViewById(ResourcesUtils.getID("tr_hour", context));
        minutePicker = findViewById(ResourcesUtils.getID("tr_minute", context));
        confirmButton = findViewById(ResourcesUtils.getID("tr_confirm", context));
        NumberPicker[] pickers = {yearPicker, monthPicker, dayPicker, hourPicker, minutePicker};
        // All five wheels share this dialog as listener, so any change goes through onValueChange.
        for (NumberPicker picker : pickers) {
            picker.setOnValueChangedListener(this);
        }
        // The month wheel runs 1 to 12 while Calendar.MONTH starts at 0, hence the +1 and -1 when
        // converting.
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // The day maximum depends on the month and is set in refreshPickers.
        dayPicker.setMinValue(1);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        confirmButton.setOnClickListener(this);
        // Cancel also goes to onClick, which dismisses without calling the listener.
        findViewById(ResourcesUtils.getID("tr_cancel", context)).setOnClickListener(this);
    }

    /**
     * Whether the wheels wrap around at their ends.
     */
    public void setScrollLoop(boolean scrollLoop) {
        this.scrollLoop = scrollLoop;
    }

    /**
     * Whether hour and minute are picked too.
     */
    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setShowAnim(boolean showAnim) {
        this.showAnim = showAnim;
    }

    /**
     * Shows the dialog at the given date text (see DateUtils), kept inside the range.
     */
    public void show(String date) {
        // The time part of the parse depends on showTime, and the hour and minute wheels are
        // hidden when it is off.
        selected.setTimeInMillis(DateUtils.parseDate(date, showTime));
        hourPicker.setVisibility(showTime ? View.VISIBLE : View.GONE);
        minutePicker.setVisibility(showTime ? View.VISIBLE : View.GONE);
        // 0 means no window animation.
        getWindow().setWindowAnimations(showAnim ? android.R.style.Animation_Dialog : 0);
        refreshPickers();
        show();
    }

    /**
     * Clamps the selection to the range and puts it on the wheels.
     */
    private void refreshPickers() {
        // Clamps the selection into the range: with start 1000, end 5000 and a selection of 7000,
        // min gives 5000 and max keeps 5000.
        selected.setTimeInMillis(Math.max(startTime, Math.min(endTime, selected.getTimeInMillis())));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startTime);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(endTime);
        // The year wheel spans the range's years, but month and day are not limited here; a month
        // past endTime in the last year is pulled back by the clamp on the next refresh.
        yearPicker.setMinValue(start.get(Calendar.YEAR));
        yearPicker.setMaxValue(end.get(Calendar.YEAR));
        // Maximums are set before values because a NumberPicker bounds setValue by its current min
        // and max, so day 31 fits only once a 31-day month has raised the maximum.
        dayPicker.setMaxValue(selected.getActualMaximum(Calendar.DAY_OF_MONTH));
        yearPicker.setValue(selected.get(Calendar.YEAR));
        monthPicker.setValue(selected.get(Calendar.MONTH) + 1);
        dayPicker.setValue(selected.get(Calendar.DAY_OF_MONTH));
        hourPicker.setValue(selected.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(selected.get(Calendar.MINUTE));
        NumberPicker[] pickers = {yearPicker, monthPicker, dayPicker, hourPicker, minutePicker};
        for (NumberPicker picker : pickers) {
            // Wrapping is applied to every wheel on each refresh, so a change to scrollLoop shows
            // up on the next refresh.
            picker.setWrapSelectorWheel(scrollLoop);
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The day is cut to the length of the newly chosen month, e.g. 31 March -> 30 April.
        Calendar picked = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds; the date is built on day 1 first so a large day
        // cannot push it into the next month.
        picked.clear();
        picked.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1,
                hourPicker.getValue(), minutePicker.getValue());
        // Example: day 31 with month changed to 2 gives February's actual maximum (28 or 29 by
        // year), so the day becomes 28 or 29.
        picked.set(Calendar.DAY_OF_MONTH, Math.min(dayPicker.getValue(), picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // refreshPickers then clamps to the range and resets the day maximum, so the wheels may
        // jump to the nearest allowed value.
        selected.setTimeInMillis(picked.getTimeInMillis());
        refreshPickers();
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; any click other than confirm just dismisses.
        if (v.getId() == confirmButton.getId()) {
            listener.onDateSelected(selected.getTimeInMillis());
        }
        dismiss();
    }
}
