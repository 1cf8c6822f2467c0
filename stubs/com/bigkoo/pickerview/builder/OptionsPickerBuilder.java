// Stand-in for the Android-PickerView library, which no registry serves: the options picker is
// a dialog of three linked wheels (see view/OptionsPickerView.java).
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    public final Context context;
    public final OnOptionsSelectListener listener;
    public String title = "";
    public int textColorCenter = Color.BLACK;
    public int submitColor = Color.BLACK;
    public int cancelColor = Color.GRAY;
    public int contentTextSize = 18;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    // A NumberPicker's divider takes no colour.
    public OptionsPickerBuilder setDividerColor(int color) {
        // The colour is dropped here, whereas Android-PickerView's builder keeps it for the
        // wheels' dividers.
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int color) {
        textColorCenter = color;
        return this;
    }

    public OptionsPickerBuilder setSubmitColor(int color) {
        submitColor = color;
        return this;
    }

    public OptionsPickerBuilder setCancelColor(int color) {
        cancelColor = color;
        return this;
    }

    public OptionsPickerBuilder setContentTextSize(int size) {
        contentTextSize = size;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(this);
    }
}
