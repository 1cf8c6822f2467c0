// Stand-in for the Android-PickerView library (see builder/TimePickerBuilder.java).
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.widget.TextView;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import java.util.Calendar;

public class TimePickerView {
    private final TimePickerBuilder builder;

    public TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
    }

    public void show() {
        Calendar date = builder.date;
        DatePickerDialog dialog = new DatePickerDialog(builder.context, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, day);
            // The view handed on is the DatePicker, not the clicked submit button that the library
            // passes.
            builder.listener.onTimeSelect(picked.getTime(), view);
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        TextView title = new TextView(builder.context);
        title.setText(builder.title);
        title.setTextColor(builder.titleColor);
        title.setBackgroundColor(builder.bgColor);
        title.setTextSize(18);
        title.setPadding(48, 32, 48, 32);
        dialog.setCustomTitle(title);
        dialog.show();
    }
}
