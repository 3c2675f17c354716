package com.milavel.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A quantity stepper: "−", the value, "+". The value stays between 1 and the maximum; a tap on a
 * button tells the listener the new value (setValue does not). Java, so that value and
 * getValue()/setValue() both read from Kotlin.
 */
public class AddSubView extends LinearLayout {

    /** Told the new value after a tap on − or +. */
    public interface OnValueChangeListener {
        void onValueChange(int value);
    }

    private final TextView sub;
    private final TextView add;
    private final TextView number;
    private int value = 1;
    private int minValue = 1;
    private int maxValue = Integer.MAX_VALUE;
    private boolean enable = true;
    private OnValueChangeListener listener;

    public AddSubView(Context context) {
        this(context, null);
    }

    public AddSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable border = new GradientDrawable();
        border.setStroke(Math.max(1, Math.round(density)), Color.parseColor("#DDDDDD"));
        border.setCornerRadius(2 * density);
        setBackground(border);
        int side = Math.round(28 * density);
        sub = cell("−", side);
        number = cell("1", Math.round(40 * density));
        add = cell("+", side);
        sub.setOnClickListener(v -> change(value - 1));
        add.setOnClickListener(v -> change(value + 1));
        refresh();
    }

    private TextView cell(String text, int width) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(14);
        tv.setTextColor(Color.parseColor("#333333"));
        addView(tv, new LayoutParams(width, Math.round(28 * getResources().getDisplayMetrics().density)));
        return tv;
    }

    private void change(int newValue) {
        if (!enable || newValue < minValue || newValue > maxValue || newValue == value) return;
        value = newValue;
        refresh();
        if (listener != null) listener.onValueChange(value);
    }

    private void refresh() {
        number.setText(String.valueOf(value));
        sub.setEnabled(enable && value > minValue);
        add.setEnabled(enable && value < maxValue);
        sub.setAlpha(sub.isEnabled() ? 1f : 0.3f);
        add.setAlpha(add.isEnabled() ? 1f : 0.3f);
    }

    public int getValue() {
        return value;
    }

    /** Shows [value], kept within the bounds, without telling the listener. */
    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        refresh();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = Math.max(minValue, maxValue);
        if (value > this.maxValue) value = this.maxValue;
        refresh();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (value < minValue) value = minValue;
        refresh();
    }

    /** False greys out both buttons, so the value can no longer change by tapping. */
    public void setHEnable(boolean enable) {
        this.enable = enable;
        refresh();
    }

    public void setListener(OnValueChangeListener listener) {
        this.listener = listener;
    }
}
