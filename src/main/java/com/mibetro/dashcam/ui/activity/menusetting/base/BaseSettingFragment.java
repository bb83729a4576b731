/*
 * Base fragment for settings pages that show a header image, header text, a description and a
 * list. After the view exists, it binds those views and runs prepareData and then the subclass's
 * loadData. Only after that does it create and attach the adapter, so subclasses can fill items or
 * the header views before createAdapter is called.
 */
package com.mibetro.dashcam.ui.activity.menusetting.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSettingFragment extends BaseFragment {
    private RecyclerView recyclerView;

    protected ImageView topImage;

    protected TextView topText;

    /**
     * The base class never reads this list; subclasses decide whether to fill it and hand it to
     * their adapter.
     */
    protected List<String> items = new ArrayList<>();

    protected TextView descText;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup scopeView, Bundle savedInstanceState) {
        // attachToRoot is true, so the inflated layout goes straight into scopeView.
        inflater.inflate(R.layout.fragment_ptz, scopeView, true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化View
        bindViews(view);
        //初始化数据
        prepareData();
        loadData();
        //绑定数据
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(createAdapter());

    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        topImage = view.findViewById(R.id.setting_top_iv);
        topText = view.findViewById(R.id.setting_top_tv);
        descText = view.findViewById(R.id.setting_desc);
    }

    /**
     * This is an optional hook, empty by default, that runs before loadData.
     */
    public void prepareData() {

    }
    protected abstract void loadData();

    protected abstract SettingItemAdapter createAdapter();

}
