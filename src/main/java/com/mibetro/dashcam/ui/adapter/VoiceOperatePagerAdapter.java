/*
 * Turns a list of string groups into ViewPager pages, one page per group. Each page is a
 * FlowLayout holding one inflated label per string. Pages are built on demand and removed when the
 * pager discards them.
 */
package com.mibetro.dashcam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.view.FlowLayout;

import java.util.List;

public class VoiceOperatePagerAdapter extends PagerAdapter {

    private List<List<String>> groups;
    private Context context;


    public VoiceOperatePagerAdapter(Context context, List<List<String>> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        FlowLayout flowLayout = new FlowLayout(context);
        for (String item: groups.get(position)
        ) {
            // Inflated without a parent, so layout attributes set on the item's root element are
            // not applied.
            View child = LayoutInflater.from(context).inflate(R.layout.item_voice_operate, null, false);
            TextView textView = child.findViewById(R.id.tvName);
            textView.setText(item);
            flowLayout.addView(child);
        }
        container.addView(flowLayout);
        return flowLayout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key is the FlowLayout added in instantiateItem, so removing it detaches the whole
        // page.
        container.removeView((View) object);
    }

}
