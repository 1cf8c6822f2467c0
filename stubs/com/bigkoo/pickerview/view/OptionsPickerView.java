// Stand-in for the Android-PickerView library: three linked wheels in a dialog. The second wheel
// shows the items under the first one's choice, the third those under the second's, and 确定 hands
// the three chosen indexes to the listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.widget.LinearLayout;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.view.WheelView;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder builder;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private WheelView wheel1, wheel2, wheel3;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    private void fillWheel2() {
        int i = wheel1.getCurrentItem();
        wheel2.setAdapter(new ArrayWheelAdapter<>(options2 != null && i < options2.size() ? options2.get(i) : Collections.emptyList()));
        fillWheel3();
    }

    private void fillWheel3() {
        int i = wheel1.getCurrentItem(), j = wheel2.getCurrentItem();
        List<List<T>> cities = options3 != null && i < options3.size() ? options3.get(i) : null;
        wheel3.setAdapter(new ArrayWheelAdapter<>(cities != null && j < cities.size() ? cities.get(j) : Collections.emptyList()));
    }

    private WheelView wheel() {
        WheelView wheel = new WheelView(builder.context);
        wheel.setCyclic(false);
        // NumberPicker has no setTextColor or setTextSize below API 29, so there the builder's
        // centre colour and text size go unused, while the library applies them on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(builder.textColorCenter);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize,
                    builder.context.getResources().getDisplayMetrics()));
        }
        return wheel;
    }

    public void show() {
        wheel1 = wheel();
        wheel2 = wheel();
        wheel3 = wheel();
        wheel1.setAdapter(new ArrayWheelAdapter<>(options1));
        wheel1.setOnValueChangedListener((picker, oldValue, newValue) -> fillWheel2());
        wheel2.setOnValueChangedListener((picker, oldValue, newValue) -> fillWheel3());
        fillWheel2();
        LinearLayout wheels = new LinearLayout(builder.context);
        for (WheelView wheel : new WheelView[]{wheel1, wheel2, wheel3}) {
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        AlertDialog dialog = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setView(wheels)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> builder.listener.onOptionsSelect(
                        wheel1.getCurrentItem(), wheel2.getCurrentItem(), wheel3.getCurrentItem(), null))
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.submitColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(builder.cancelColor);
    }
}
