/*
 * Callback that receives a chosen date as the picker plus year, month and day ints.
 */
package com.lorberex.android.objects;

import android.widget.DatePicker;

public interface DatePickerListener {
	abstract void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
}
