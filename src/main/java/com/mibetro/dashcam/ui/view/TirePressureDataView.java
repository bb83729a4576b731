/*
 * Shows one tire sensor's pressure and temperature as rows of digit images, switching a row to
 * yellow warning artwork when that quantity's low or high flag is "1". Construction inflates the
 * layout and looks up every child view once; callers then pass a SensorData to updateSensorData
 * for each reading, which sets the visibility and images of the pressure row and then,
 * independently, the temperature row. pickDigitImage is the one place that turns a digit plus a
 * style (pressure or temperature, normal or warning) into an image resource. A pressure of "0" or
 * an empty temperature shows placeholder views instead of that row's digits.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.hisi.PressureTempBattery;

public class TirePressureDataView extends RelativeLayout {
    /**
     * In updateSensorData, pressureTensImage, pressureOnesImage and pressureNegativeImage hold the
     * three digits of the raw pressure divided by ten, with pressureDotImage drawn between the
     * second and third.
     */
    private ImageView pressureTensImage, pressureOnesImage, pressureDotImage, pressureNegativeImage, temperatureIconImage, temperatureUnitImage, temperatureHundredsImage, temperatureTensImage, temperatureOnesImage;
    /**
     * emptyView1 and emptyView2 stand in for the pressure digits and emptyView3 for the
     * temperature digits when there is no reading; temperatureContent is hidden and shown together
     * with the temperature digits.
     */
    private View temperatureContent, temperatureNegativeImage, emptyView1, emptyView2, emptyView3;
    private TextView pressureUnitText;

    public TirePressureDataView(Context context) {
        this(context, null);
    }

    public TirePressureDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so initViews runs once per instance and every view
     * field is set before updateSensorData can be called.
     */
    public TirePressureDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Maps a digit 0 to 9 to its image: isPressure picks the ic_digital set over the s set used
     * for temperature, and isWarning picks the yellow variant. Any other value, such as 12 or -3,
     * falls to default and gets the same image as 0, so callers must pass single digits to get the
     * matching figure.
     */
    private int pickDigitImage(int digit, boolean isPressure, boolean isWarning) {
        switch (digit) {
            case 0:
                if (isPressure) {
                    return isWarning ? R.mipmap.dc_ic_digital_yellow_0 : R.mipmap.ic_digital_0;
                } else {
                    return isWarning ? R.mipmap.ic_digital_s_yellow_0 : R.mipmap.ic_digital_s_0;
                }
            case 1:
                if (isPressure) {
                    return isWarning ? R.mipmap.ic_digital_yellow_1 : R.mipmap.ic_digital_1;
                } else {
                    return isWarning ? R.mipmap.ic_digital_s_yellow_1 : R.mipmap.ic_digital_s_1;
                }
            case 2:
                if (isPressure) {
                    return isWarning ? R.mipmap.ic_digital_yellow_2 : R.mipmap.ic_digital_2;
                } else {
                    return isWarning ? R.mipmap.ic_digital_s_yellow_2 : R.mipmap.ic_digital_s_2;
                }
            case 3:
                if (isPressure) {
                    return isWarning ? R.mipmap.ic_digital_yellow_3 : R.mipmap.ic_digital_3;
                } else {
                    return isWarning ? R.mipmap.ic_digital_s_yellow_3 : R.mipmap.ic_digital_s_3;
                }
            case 4:
                if (isPressure) {
                    return isWarning ? R.mipmap.ic_digital_yellow_4 : R.mipmap.ic_digital_4;
                } else {
                    return isWarning ? R.mipmap.ic_digital_s_yellow_4 : R.mipmap.ic_digital_s_4;
                }
            case 5:
                if (isPressure) {
                    return isWarning ? R.mipmap.ic_digital_yellow_5 : R.mipmap.ic_digital_5;
                } else {
                    return isWarning ? R.mipmap.ic_digital_s_yellow_5 : R.mipmap.ic_digital_s_5;
                }
            case 6:
                if (isPressure) {
                    return isWarning ? R.mipmap.ic_digital_yellow_6 : R.mipmap.ic_digital_6;
                } else {
                    return isWarning ? R.mipmap.ic_digital_s_yellow_6 : R.mipmap.ic_digital_s_6;
                }
            case 7:
                if (isPressure) {
                    return isWarning ? R.mipmap.ic_digital_yellow_7 : R.mipmap.ic_digital_7;
                } else {
                    return isWarning ? R.mipmap.ic_digital_s_yellow_7 : R.mipmap.ic_digital_s_7;
                }
            case 8:
                if (isPressure) {
                    return isWarning ? R.mipmap.ic_digital_yellow_8 : R.mipmap.ic_digital_8;
                } else {
                    return isWarning ? R.mipmap.ic_digital_s_yellow_8 : R.mipmap.ic_digital_s_8;
                }
            case 9:
                if (isPressure) {
                    return isWarning ? R.mipmap.ic_digital_yellow_9 : R.mipmap.ic_digital_9;
                } else {
                    return isWarning ? R.mipmap.ic_digital_s_yellow_9 : R.mipmap.ic_digital_s_9;
                }
            default:
                if (isPressure) {
                    return isWarning ? R.mipmap.dc_ic_digital_yellow_0 : R.mipmap.ic_digital_0;
                } else {
                    return isWarning ? R.mipmap.ic_digital_s_yellow_0 : R.mipmap.ic_digital_s_0;
                }
        }
    }

    private void initViews() {
        // Inflating with this view as the root attaches the layout's children to it, which is why
        // the findViewById calls below on this view find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_tire_pressure_data, this);
        pressureTensImage = findViewById(R.id.pressure_digital_10);
        pressureOnesImage = findViewById(R.id.pressure_digital_1);
        pressureDotImage = findViewById(R.id.pressure_digital_dot);
        pressureNegativeImage = findViewById(R.id.pressure_digital_negative);
        pressureUnitText = findViewById(R.id.pressure_unit);
        temperatureIconImage = findViewById(R.id.temperature_icon);
        temperatureContent = findViewById(R.id.temperature_digital_content);
        temperatureNegativeImage = findViewById(R.id.temperature_negative);
        temperatureHundredsImage = findViewById(R.id.temperature_digital_100);
        temperatureTensImage = findViewById(R.id.temperature_digital_10);
        temperatureOnesImage = findViewById(R.id.temperature_digital_1);
        temperatureUnitImage = findViewById(R.id.temperature_unit);
        emptyView1 = findViewById(R.id.empty_1);
        emptyView2 = findViewById(R.id.empty_2);
        emptyView3 = findViewById(R.id.empty_3);
    }

    /**
     * Redraws both rows from one reading. sensorData must be non-null, and a pressure other than
     * "0" or a non-empty temperature must parse as a decimal int, since Integer.parseInt throws
     * NumberFormatException otherwise. Each branch sets every visibility it depends on, so
     * repeated calls with changing data leave no digits from an earlier reading on screen.
     */
    public void updateSensorData(PressureTempBattery.SensorData sensorData) {
        // Only the exact string "0" counts as no pressure; "00" is parsed and drawn as 0.0.
        if ("0".equals(sensorData.pressure)) {
            emptyView1.setVisibility(VISIBLE);
            emptyView2.setVisibility(VISIBLE);
            pressureTensImage.setVisibility(GONE);
            pressureOnesImage.setVisibility(GONE);

            pressureDotImage.setVisibility(GONE);
            pressureNegativeImage.setVisibility(GONE);
            pressureUnitText.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.white));
        } else {
            emptyView1.setVisibility(GONE);
            emptyView2.setVisibility(GONE);
            boolean pressureIsWarning = "1".equals(sensorData.lowPressure) || "1".equals(sensorData.highPressure);
            // Integer division drops the last digit of the raw value: "2456" becomes 245, drawn as
            // 2, 4, dot, 5 by the steps below.
            int pressure = Integer.parseInt(sensorData.pressure) / 10;
            // The leading digit is hidden when it is zero, so raw "985" (98) draws as 9.8; a
            // divided value of 1000 or more gives a leading value above 9, which pickDigitImage
            // draws as 0.
            if (pressure / 10 / 10 > 0) {
                pressureTensImage.setVisibility(VISIBLE);
                pressureTensImage.setImageResource(pickDigitImage(pressure / 10 / 10, true, pressureIsWarning));
            } else {
                pressureTensImage.setVisibility(GONE);
            }

            // The second digit and the dot always show, so raw "75" (7) draws as 0.7.
            pressureOnesImage.setVisibility(VISIBLE);
            pressureOnesImage.setImageResource(pickDigitImage((pressure / 10) % 10, true, pressureIsWarning));

            pressureDotImage.setVisibility(VISIBLE);
            pressureDotImage.setImageResource(pressureIsWarning ? R.mipmap.ic_digital_yellow_dot : R.mipmap.ic_digital_dot);

            pressureNegativeImage.setVisibility(VISIBLE);
            pressureNegativeImage.setImageResource(pickDigitImage(pressure % 10, true, pressureIsWarning));

            pressureUnitText.setTextColor(pressureIsWarning ? Color.parseColor("#f6d11d") : getResources().getColor(com.mibetro.midrive.base.R.color.white));
        }

        // TextUtils.isEmpty treats null and "" alike; the icon and unit return to the normal
        // images here because the temperature warning flags are not read in this branch.
        if (TextUtils.isEmpty(sensorData.temperature)) {
            emptyView3.setVisibility(VISIBLE);
            temperatureContent.setVisibility(GONE);
            temperatureNegativeImage.setVisibility(GONE);

            temperatureHundredsImage.setVisibility(GONE);
            temperatureTensImage.setVisibility(GONE);
            temperatureOnesImage.setVisibility(GONE);

            temperatureIconImage.setImageResource(R.mipmap.ic_temperature);
            temperatureUnitImage.setImageResource(R.mipmap.ic_celsius);
        } else {
            emptyView3.setVisibility(GONE);
            temperatureContent.setVisibility(VISIBLE);
            boolean temperatureIsWarning = "1".equals(sensorData.lowTemperature) || "1".equals(sensorData.highTemperature);
            // For zero and positive values the sign image is INVISIBLE rather than GONE, so it
            // keeps its space in the layout; only negative values show it.
            temperatureNegativeImage.setVisibility(!TextUtils.isEmpty(sensorData.temperature) && Integer.parseInt(sensorData.temperature) >= 0 ? View.INVISIBLE : View.VISIBLE);
            // Digits come from the absolute value: -105 gives hundreds 1, tens 0 and ones 5 with
            // the sign shown; 1000 or more gives a hundreds value above 9, which is drawn as 0.
            if (Math.abs(Integer.parseInt(sensorData.temperature)) / 100 > 0) {
                temperatureHundredsImage.setVisibility(VISIBLE);
                temperatureHundredsImage.setImageResource(pickDigitImage(Math.abs(Integer.parseInt(sensorData.temperature)) / 100, false, temperatureIsWarning));
            } else {
                temperatureHundredsImage.setVisibility(GONE);
            }

            // The tens image is hidden only for values under 10, so a zero tens digit still shows
            // after a hundreds digit.
            if (Math.abs(Integer.parseInt(sensorData.temperature)) / 10 > 0) {
                temperatureTensImage.setVisibility(VISIBLE);
                temperatureTensImage.setImageResource(pickDigitImage(Math.abs(Integer.parseInt(sensorData.temperature)) / 10 % 10, false, temperatureIsWarning));
            } else {
                temperatureTensImage.setVisibility(GONE);
            }

            // The ones digit always shows, so a temperature of 0 draws as a single 0.
            temperatureOnesImage.setVisibility(VISIBLE);
            temperatureOnesImage.setImageResource(pickDigitImage(Math.abs(Integer.parseInt(sensorData.temperature)) % 10, false, temperatureIsWarning));

            // The icon and the unit image switch to their warning versions together, tied to the
            // same flags as the temperature digits.
            if (temperatureIsWarning) {
                temperatureIconImage.setImageResource(R.mipmap.ic_temperature_warn);
                temperatureUnitImage.setImageResource(R.mipmap.ic_celsius_warn);
            } else {
                temperatureIconImage.setImageResource(R.mipmap.ic_temperature);
                temperatureUnitImage.setImageResource(R.mipmap.ic_celsius);
            }
        }
    }
}
