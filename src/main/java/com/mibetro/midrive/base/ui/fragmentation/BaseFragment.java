package com.mibetro.midrive.base.ui.fragmentation;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * A {@link SupportFragment} with lazy loading: {@link #lazyInit()} the first time it is shown,
 * then {@link #onVisible()}/{@link #onInvisible()} each time it is shown or hidden.
 */
public class BaseFragment extends SupportFragment {

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        lazyInit();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        onVisible();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        onInvisible();
    }

    public void lazyInit() {
    }

    public void onVisible() {
    }

    public void onInvisible() {
    }
}
