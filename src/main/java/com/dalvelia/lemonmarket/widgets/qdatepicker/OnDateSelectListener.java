package com.dalvelia.lemonmarket.widgets.qdatepicker;

/**
 * Told the year and month chosen in a MyDatePicker, with the text to show for them.
 */
public interface OnDateSelectListener {
    void onDateSelect(String date, int year, int month);
}
