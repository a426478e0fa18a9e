// Stand-in for Android-PickerView 4.x com.bigkoo.pickerview.view.OptionsPickerView: the library is not
// served by Maven. A one-column options picker: items show their IPickerViewData text (or toString),
// and confirming reports the chosen index as options1.
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel;
    private List<T> items = Collections.emptyList();

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheel = addWheel();
    }

    public void setPicker(List<T> optionsItems) {
        items = optionsItems == null ? Collections.<T>emptyList() : optionsItems;
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        setWheelValues(wheel, texts, mPickerOptions.option1);
    }

    public void setSelectOptions(int option1) {
        mPickerOptions.option1 = option1;
        if (!items.isEmpty()) wheel.setValue(Math.max(0, Math.min(items.size() - 1, option1)));
    }

    @Override
    protected void returnData() {
        if (mPickerOptions.optionsSelectListener != null && !items.isEmpty()) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0, null);
        }
    }
}
