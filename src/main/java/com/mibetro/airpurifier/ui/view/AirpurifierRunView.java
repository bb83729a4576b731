/*
 * Shows cumulative run time and purified amount as rows of digit images. updateValues turns
 * minutes into hours, formats both numbers with two decimals and hands each string to a
 * NumberAdapter, which makes one item per character. DigitViewHolder maps each character to a
 * digit or dot image and dims it when disabled. hide and updateValues do nothing before
 * onFinishInflate has bound the child views and created both adapters.
 */
package com.mibetro.airpurifier.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.airpurifier.R;

import java.text.DecimalFormat;

/**
 * 累计使用状态
 */

public class AirpurifierRunView extends LinearLayout {
    private boolean inflated;

    public AirpurifierRunView(Context context) {
        super(context);
    }

    public AirpurifierRunView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AirpurifierRunView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private RecyclerView timeValue;
    private RecyclerView cacheValue;
    private TextView timeNameText;
    private TextView timeUnitText;
    private TextView cacheNameText;
    private TextView cacheUnitText1;
    private TextView cacheUnitText2;
    private NumberAdapter timeAdapter;
    private NumberAdapter cacheAdapter;

    private float timeWeight;
    private float cacheWeight;

    public void hide() {
        if (inflated) {
            setVisibility(GONE);
        }
    }

    /**
     * time is in minutes and shown in hours: 90 gives 1.5, formatted "1.50". The "#.00" pattern
     * drops the leading zero below 1, so 30 minutes formats as ".50" and the prefix makes it
     * "0.50"; a purified value of 0 becomes "0.00".
     */
    public void updateValues(int time, double purified, boolean enabled) {
        if (!inflated) return;
        setVisibility(VISIBLE);
        // DecimalFormat uses the default locale's decimal separator, which can be a comma;
        // bindDigit draws ',' with the same dot image as '.'.
        DecimalFormat format = new DecimalFormat("#.00");
        double hours = time / 60.0;
        String timeText = (hours < 1 ? "0" : "") + format.format(hours);
        timeAdapter.setDigits(timeText, enabled);

        String cacheText = (purified < 1 ? "0" : "") + format.format(purified);
        cacheAdapter.setDigits(cacheText, enabled);

        // enabled reaches the labels here and the digit images through the adapters, whose holders
        // set their alpha from it.
        timeNameText.setEnabled(enabled);
        timeUnitText.setEnabled(enabled);
        cacheNameText.setEnabled(enabled);
        cacheUnitText1.setEnabled(enabled);
        cacheUnitText2.setEnabled(enabled);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Set before the lookups; the layout must hold every id below.
        inflated = true;
        timeValue = (RecyclerView) findViewById(R.id.ap_run_time_value);
        cacheValue = (RecyclerView) findViewById(R.id.ap_run_cache_value);
        timeNameText = (TextView) findViewById(R.id.ap_run_time_name);
        timeUnitText = (TextView) findViewById(R.id.ap_run_time_name_unit);
        cacheNameText = (TextView) findViewById(R.id.ap_run_cache_name);
        cacheUnitText1 = (TextView) findViewById(R.id.ap_run_cache_name_unit1);
        cacheUnitText2 = (TextView) findViewById(R.id.ap_run_cache_name_unit2);

        timeAdapter = new NumberAdapter();
        cacheAdapter = new NumberAdapter();

        // Both adapters show nothing at first, as their digits stay null until setDigits.
        timeValue.setAdapter(timeAdapter);
        cacheValue.setAdapter(cacheAdapter);

    }


    /**
     * Holds one formatted number; each character becomes one item, in order.
     */
    public class NumberAdapter extends RecyclerView.Adapter<DigitViewHolder> {
        private char[] digits;
        private boolean enabled;

        /**
         * Replaces the whole character array and rebinds every item, so the item count follows the
         * string length.
         */
        public void setDigits(String text, boolean enabled) {
            this.digits = text.toCharArray();
            this.enabled = enabled;
            notifyDataSetChanged();
        }

        @Override
        public DigitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DigitViewHolder(LayoutInflater.from(AirpurifierRunView.this.getContext()).inflate(R.layout.ap_item_number, parent, false));
        }

        @Override
        public void onBindViewHolder(DigitViewHolder holder, int position) {
            holder.bindDigit(digits[position], enabled);
        }

        @Override
        public int getItemCount() {
            // Zero items before the first setDigits.
            return digits == null ? 0 : digits.length;
        }
    }

    private class DigitViewHolder extends RecyclerView.ViewHolder {
        private ImageView digitImage;

        public DigitViewHolder(View itemView) {
            super(itemView);
            digitImage = (ImageView) itemView.findViewById(R.id.im);
        }

        /**
         * '.' and ',' share the dot image, and any other character that is not a digit, such as
         * '-', falls back to the zero image.
         */
        public void bindDigit(char c, boolean enabled) {
            switch (c) {
                case '.':
                case ',':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_dot);
                    break;

                case '0':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_0);
                    break;
                case '1':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_1);
                    break;
                case '2':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_2);
                    break;
                case '3':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_3);
                    break;
                case '4':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_4);
                    break;
                case '5':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_5);
                    break;
                case '6':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_6);
                    break;
                case '7':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_7);
                    break;
                case '8':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_8);
                    break;
                case '9':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_9);
                    break;
                default:
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_0);
                    break;
            }
            // Disabled values draw at 30% opacity.
            digitImage.setAlpha(enabled ? 1.0f : 0.3f);
        }
    }
}
