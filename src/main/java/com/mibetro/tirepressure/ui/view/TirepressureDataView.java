/*
 * Renders a tire sensor's pressure and temperature as digit images inside a RelativeLayout, and
 * shows placeholder views when a reading is missing. Child views are looked up once in
 * onFinishInflate, and a sensor is given through setSensor. refresh runs from whichever of the two
 * comes second, so they may be called in either order. refresh reads the shared sensor field and
 * sets visibility and images on the bound views, switching to the yellow image set when the
 * sensor's warning flags are 1.
 */
package com.mibetro.tirepressure.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.model.TirePressureSensor;

public class TirepressureDataView extends RelativeLayout {

    /**
     * Last sensor passed to setSensor. It may be null, which refresh treats like an invalid
     * reading.
     */
    private TirePressureSensor sensor;
    /**
     * Set in onFinishInflate. Until then the child view fields are null, so setSensor must not
     * call refresh.
     */
    private boolean inflated;
    /**
     * The first two placeholders stand in for the pressure digits and the third for the
     * temperature digits.
     */
    private View placeholderView1, placeholderView2, placeholderView3;
    /**
     * Pressure slots in display order: tens digit, ones digit, decimal dot, then
     * pressureNegativeView, which holds the single digit after the dot.
     */
    private ImageView pressureTensView, pressureOnesView, pressureDotView, pressureNegativeView;
    private TextView pressureUnitView;
    private ImageView tempIconView, tempUnitView;
    private View tempContentView, tempNegativeView;
    /**
     * Temperature digit slots. Tens and hundreds are hidden when the value is too small to need
     * them.
     */
    private ImageView tempHundredsView, tempTensView, tempOnesView;

    public TirepressureDataView(Context context) {
        super(context);
    }

    public TirepressureDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TirepressureDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Maps a digit to its image resource. isBig picks the large set used for pressure rather than
     * the small set, and isYellow picks the warning colour. Any value other than 1 to 9, including
     * 10 or more and negatives, falls to the default branch and shows the 0 image.
     */
    private int digitImageRes(int digit, boolean isBig, boolean isYellow) {
        switch (digit) {
            case 1:
                if (isBig) return isYellow ? R.mipmap.tp_ic_digital_yellow_1 : R.mipmap.tp_ic_digital_1;
                else
                    return isYellow ? R.mipmap.tp_ic_digital_s_yellow_1 : R.mipmap.tp_ic_digital_s_1;
            case 2:
                if (isBig) return isYellow ? R.mipmap.tp_ic_digital_yellow_2 : R.mipmap.tp_ic_digital_2;
                else
                    return isYellow ? R.mipmap.tp_ic_digital_s_yellow_2 : R.mipmap.tp_ic_digital_s_2;
            case 3:
                if (isBig) return isYellow ? R.mipmap.tp_ic_digital_yellow_3 : R.mipmap.tp_ic_digital_3;
                else
                    return isYellow ? R.mipmap.tp_ic_digital_s_yellow_3 : R.mipmap.tp_ic_digital_s_3;
            case 4:
                if (isBig) return isYellow ? R.mipmap.tp_ic_digital_yellow_4 : R.mipmap.tp_ic_digital_4;
                else
                    return isYellow ? R.mipmap.tp_ic_digital_s_yellow_4 : R.mipmap.tp_ic_digital_s_4;
            case 5:
                if (isBig) return isYellow ? R.mipmap.tp_ic_digital_yellow_5 : R.mipmap.tp_ic_digital_5;
                else
                    return isYellow ? R.mipmap.tp_ic_digital_s_yellow_5 : R.mipmap.tp_ic_digital_s_5;
            case 6:
                if (isBig) return isYellow ? R.mipmap.tp_ic_digital_yellow_6 : R.mipmap.tp_ic_digital_6;
                else
                    return isYellow ? R.mipmap.tp_ic_digital_s_yellow_6 : R.mipmap.tp_ic_digital_s_6;
            case 7:
                if (isBig) return isYellow ? R.mipmap.tp_ic_digital_yellow_7 : R.mipmap.tp_ic_digital_7;
                else
                    return isYellow ? R.mipmap.tp_ic_digital_s_yellow_7 : R.mipmap.tp_ic_digital_s_7;
            case 8:
                if (isBig) return isYellow ? R.mipmap.tp_ic_digital_yellow_8 : R.mipmap.tp_ic_digital_8;
                else
                    return isYellow ? R.mipmap.tp_ic_digital_s_yellow_8 : R.mipmap.tp_ic_digital_s_8;
            case 9:
                if (isBig) return isYellow ? R.mipmap.tp_ic_digital_yellow_9 : R.mipmap.tp_ic_digital_9;
                else
                    return isYellow ? R.mipmap.tp_ic_digital_s_yellow_9 : R.mipmap.tp_ic_digital_s_9;
            default:
                if (isBig) return isYellow ? R.mipmap.tp_ic_digital_yellow_0 : R.mipmap.tp_ic_digital_0;
                else
                    return isYellow ? R.mipmap.tp_ic_digital_s_yellow_0 : R.mipmap.tp_ic_digital_s_0;
        }
    }

    private void refresh() {
        // A reading counts as valid only when a sensor is set and getInvaild() is exactly 0. A
        // null flag or any other value shows all placeholders through the final else branch.
        if (sensor != null && sensor.getInvaild() != null && sensor.getInvaild() == 0) {
            // With no pressure value, only the pressure placeholders show and the unit text goes
            // back to white. Temperature is still handled below.
            if (sensor.getPressure() == null) {
                placeholderView1.setVisibility(VISIBLE);
                placeholderView2.setVisibility(VISIBLE);
                pressureTensView.setVisibility(GONE);
                pressureOnesView.setVisibility(GONE);
                pressureDotView.setVisibility(GONE);
                pressureNegativeView.setVisibility(GONE);
                pressureUnitView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.white));
            } else {
                placeholderView1.setVisibility(GONE);
                placeholderView2.setVisibility(GONE);

                // Warning when either the low or the high pressure flag is 1. Null flags count as
                // no warning.
                boolean isWaring = (sensor.getLP() != null && sensor.getLP() == 1)
                        || (sensor.getHP() != null && sensor.getHP() == 1);
                // The integer pressure is drawn with one decimal place. For 235: 235 / 100 = 2
                // goes in the tens slot, 235 / 10 % 10 = 3 in the ones slot, then the dot, then
                // 235 % 10 = 5, giving 23.5. For 85 the tens slot is hidden and it reads 8.5.
                if (sensor.getPressure() / 100 > 0) {
                    pressureTensView.setVisibility(VISIBLE);
                    pressureTensView.setImageResource(digitImageRes(sensor.getPressure() / 100, true, isWaring));
                } else {
                    pressureTensView.setVisibility(GONE);
                }
                pressureOnesView.setVisibility(VISIBLE);
                // The ones slot is always shown, so values under 10 read as 0.x; for example 7
                // shows 0.7.
                pressureOnesView.setImageResource(digitImageRes(sensor.getPressure() / 10 % 10, true, isWaring));
                pressureDotView.setVisibility(VISIBLE);
                pressureDotView.setImageResource(isWaring ? R.mipmap.tp_ic_digital_yellow_dot : R.mipmap.tp_ic_digital_dot);
                pressureNegativeView.setVisibility(VISIBLE);
                pressureNegativeView.setImageResource(digitImageRes(sensor.getPressure() % 10, true, isWaring));
                // The unit text follows the digits' colour: yellow in warning, white otherwise.
                pressureUnitView.setTextColor(isWaring ? getResources().getColor(R.color.tp_text_color_yellow) : getResources().getColor(com.mibetro.midrive.base.R.color.white));
            }

            if (sensor.getTemperature() == null) {
                placeholderView3.setVisibility(VISIBLE);
                tempContentView.setVisibility(GONE);
                tempNegativeView.setVisibility(GONE);
                tempHundredsView.setVisibility(GONE);
                tempTensView.setVisibility(GONE);
                tempOnesView.setVisibility(GONE);
                tempIconView.setImageResource(R.mipmap.tp_ic_temperature);
                tempUnitView.setImageResource(R.mipmap.tp_ic_celsius);
            } else {
                placeholderView3.setVisibility(GONE);
                tempContentView.setVisibility(VISIBLE);

                // The temperature warning is separate from the pressure one and uses the low and
                // high temperature flags.
                boolean isWaring = (sensor.getLT() != null && sensor.getLT() == 1)
                        || (sensor.getHT() != null && sensor.getHT() == 1);
                // INVISIBLE rather than GONE keeps the sign's space in the layout for non-negative
                // values.
                tempNegativeView.setVisibility(sensor.getTemperature() < 0 ? VISIBLE : INVISIBLE);
                // Digits come from the absolute value, so -23 shows the sign, then "2" and "3".
                // The hundreds slot appears only from 100 up, and the tens slot only from 10 up.
                if (Math.abs(sensor.getTemperature()) / 100 > 0) {
                    tempHundredsView.setVisibility(VISIBLE);
                    tempHundredsView.setImageResource(digitImageRes(Math.abs(sensor.getTemperature()) / 100, false, isWaring));
                } else {
                    tempHundredsView.setVisibility(GONE);
                }
                // For 105 the tens slot still shows 0 (105 / 10 % 10), since only the whole
                // magnitude decides whether the slot is visible.
                if (Math.abs(sensor.getTemperature()) / 10 > 0) {
                    tempTensView.setVisibility(VISIBLE);
                    tempTensView.setImageResource(digitImageRes(Math.abs(sensor.getTemperature()) / 10 % 10, false, isWaring));
                } else {
                    tempTensView.setVisibility(GONE);
                }
                tempOnesView.setVisibility(VISIBLE);
                tempOnesView.setImageResource(digitImageRes(Math.abs(sensor.getTemperature()) % 10, false, isWaring));
                // The thermometer icon and Celsius unit images switch to their warning variants
                // together with the digits.
                if (isWaring) {
                    tempIconView.setImageResource(R.mipmap.tp_ic_temperature_warn);
                    tempUnitView.setImageResource(R.mipmap.tp_ic_celsius_warn);
                } else {
                    tempIconView.setImageResource(R.mipmap.tp_ic_temperature);
                    tempUnitView.setImageResource(R.mipmap.tp_ic_celsius);
                }
            }
        } else {
            // No usable sensor: every placeholder shows, the digit slots and the temperature
            // content are hidden, and the colours and icons reset to the non-warning ones.
            placeholderView1.setVisibility(VISIBLE);
            placeholderView2.setVisibility(VISIBLE);
            placeholderView3.setVisibility(VISIBLE);
            pressureTensView.setVisibility(GONE);
            pressureOnesView.setVisibility(GONE);
            pressureDotView.setVisibility(GONE);
            pressureNegativeView.setVisibility(GONE);
            tempContentView.setVisibility(GONE);
            tempHundredsView.setVisibility(GONE);
            tempTensView.setVisibility(GONE);
            tempOnesView.setVisibility(GONE);
            pressureUnitView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.white));
            tempIconView.setImageResource(R.mipmap.tp_ic_temperature);
            tempUnitView.setImageResource(R.mipmap.tp_ic_celsius);
        }
    }

    /**
     * Stores the sensor even before inflation, and onFinishInflate picks it up later. Passing null
     * shows the placeholders once the view is inflated.
     */
    public void setSensor(TirePressureSensor sensor) {
        this.sensor = sensor;
        if (inflated) refresh();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Marked first, though refresh only runs below, after all views are bound.
        inflated = true;

        pressureTensView = findViewById(R.id.pressure_digital_10);
        pressureOnesView = findViewById(R.id.pressure_digital_1);
        pressureDotView = findViewById(R.id.pressure_digital_dot);
        pressureNegativeView = findViewById(R.id.pressure_digital_negative);
        pressureUnitView = findViewById(R.id.pressure_unit);

        tempIconView = findViewById(R.id.temperature_icon);
        tempContentView = findViewById(R.id.temperature_digital_content);
        tempNegativeView = findViewById(R.id.temperature_negative);
        tempHundredsView = findViewById(R.id.temperature_digital_100);
        tempTensView = findViewById(R.id.temperature_digital_10);
        tempOnesView = findViewById(R.id.temperature_digital_1);
        tempUnitView = findViewById(R.id.temperature_unit);

        placeholderView1 = findViewById(R.id.empty_1);
        placeholderView2 = findViewById(R.id.empty_2);
        placeholderView3 = findViewById(R.id.empty_3);

        // Applies a sensor that arrived through setSensor before inflation finished.
        if (sensor != null) refresh();
    }
}
