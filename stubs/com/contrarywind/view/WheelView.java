// Stand-in for the Android-PickerView library's wheel: Android's NumberPicker showing an
// adapter's items, with a current item and a cyclic flag.
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

public class WheelView extends NumberPicker {
    private ArrayWheelAdapter<?> adapter;
    private OnValueChangeListener listener;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrayWheelAdapter<?> getAdapter() {
        return adapter;
    }

    // An empty adapter shows one blank row: a NumberPicker has at least one.
    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        String[] texts = new String[Math.max(1, adapter.getItemsCount())];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = i < adapter.getItemsCount() ? adapter.getItemText(i) : "";
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
        setValue(0);
    }

    public int getCurrentItem() {
        return getValue();
    }

    // A changed item is reported as a scroll of the wheel is.
    public void setCurrentItem(int index) {
        int old = getValue();
        setValue(index);
        if (listener != null && getValue() != old) listener.onValueChange(this, old, getValue());
    }

    @Override
    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
        super.setOnValueChangedListener(listener);
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }
}
