// Stand-in for the Android-PickerView library: the items of a WheelView.
package com.bigkoo.pickerview.adapter;

import com.contrarywind.interfaces.IPickerViewData;
import java.util.List;

public class ArrayWheelAdapter<T> {
    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.size();
    }

    public String getItemText(int index) {
        // A bad index throws here, where the library returns an empty item.
        T item = items.get(index);
        return item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
    }
}
