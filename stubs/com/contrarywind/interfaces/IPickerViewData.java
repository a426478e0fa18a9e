// Stand-in for Android-PickerView 4.x com.contrarywind.interfaces.IPickerViewData: the library is not
// served by Maven. An option that supplies its own text for the picker wheel.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
