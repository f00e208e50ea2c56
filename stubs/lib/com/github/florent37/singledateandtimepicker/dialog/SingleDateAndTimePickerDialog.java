// Stand-in for SingleDateAndTimePicker (not served by any registry): the builder calls the app makes; the
// date is picked in Android's own DatePickerDialog, so the wheel options (bottom sheet, curve, hours,
// minutes, day formatter) do not apply.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows Android's DatePickerDialog at the default date, capped at the maximum date, and passes the
 * pick to Listener; the reported Date carries the time of day at which it was picked.
 */
public class SingleDateAndTimePickerDialog {
    private SingleDateAndTimePickerDialog() {
    }

    public interface Listener {
        void onDateSelected(Date date);
    }

    public interface DisplayListener {
        void onDisplayed(DatePicker picker);
    }

    public static class Builder {
        private final Context context;
        private Date defaultDate;
        private Date maxDate;
        private Listener listener;
        private DisplayListener displayListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder bottomSheet() {
            return this;
        }

        public Builder curved() {
            return this;
        }

        public Builder displayMinutes(boolean displayMinutes) {
            return this;
        }

        public Builder displayHours(boolean displayHours) {
            return this;
        }

        /**
         * Ignored here, like the other display switches: Android's dialog always shows day, month
         * and year.
         */
        public Builder displayDays(boolean displayDays) {
            return this;
        }

        public Builder displayMonth(boolean displayMonth) {
            return this;
        }

        public Builder displayYears(boolean displayYears) {
            return this;
        }

        public Builder displayDaysOfMonth(boolean displayDaysOfMonth) {
            return this;
        }

        public Builder setDayFormatter(SimpleDateFormat dayFormatter) {
            return this;
        }

        public Builder defaultDate(Date defaultDate) {
            this.defaultDate = defaultDate;
            return this;
        }

        public Builder maxDateRange(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder displayListener(DisplayListener displayListener) {
            this.displayListener = displayListener;
            return this;
        }

        public void display() {
            Calendar shown = Calendar.getInstance();
            if (defaultDate != null) {
                shown.setTime(defaultDate);
            }
            DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
                if (listener != null) {
                    Calendar picked = Calendar.getInstance();
                    picked.set(year, month, dayOfMonth);
                    listener.onDateSelected(picked.getTime());
                }
            }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
            if (maxDate != null) {
                dialog.getDatePicker().setMaxDate(maxDate.getTime());
            }
            dialog.show();
            if (displayListener != null) {
                displayListener.onDisplayed(dialog.getDatePicker());
            }
        }
    }
}
