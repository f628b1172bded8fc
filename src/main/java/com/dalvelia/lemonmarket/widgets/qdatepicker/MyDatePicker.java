package com.dalvelia.lemonmarket.widgets.qdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year-and-month picker for a car's plate date, from twenty years ago up to the current month.
 * The dialog opens on the last choice, or on the current month.
 */
public class MyDatePicker {

    private static final int YEARS = 20;

    private final Context context;
    private OnDateSelectListener listener;
    private int year, month;

    public MyDatePicker(Context context) {
        this.context = context;
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        Calendar now = Calendar.getInstance();
        final int thisYear = now.get(Calendar.YEAR);
        final int thisMonth = now.get(Calendar.MONTH) + 1;

        final NumberPicker yearPicker = new NumberPicker(context);
        yearPicker.setMinValue(thisYear - YEARS);
        yearPicker.setMaxValue(thisYear);
        yearPicker.setValue(year == 0 ? thisYear : year);
        final NumberPicker monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(yearPicker.getValue() == thisYear ? thisMonth : 12);
        monthPicker.setValue(month == 0 ? thisMonth : month);
        // No month of this year after the current one; setMaxValue pulls the value back too.
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                monthPicker.setMaxValue(newVal == thisYear ? thisMonth : 12);
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(yearPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(monthPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        new AlertDialog.Builder(context).setTitle("选择上牌时间").setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        year = yearPicker.getValue();
                        month = monthPicker.getValue();
                        listener.onDateSelect(String.format(Locale.CHINA, "%d年%02d月", year, month), year, month);
                    }
                })
                .setNegativeButton("取消", null).show();
    }
}
