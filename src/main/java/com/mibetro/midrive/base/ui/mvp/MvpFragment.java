/*
 * Fragment that ties a presenter's life to attach and detach. onAttach creates the presenter and
 * attaches the view from getMvpView, and onDetach destroys it.
 */
package com.mibetro.midrive.base.ui.mvp;

import android.content.Context;

import com.mibetro.midrive.base.ui.BaseFragment;

public abstract class MvpFragment<V extends MvpView, P extends BasePresenter> extends BaseFragment {

    protected P presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new presenter is created on every attach, replacing the previous one. A null return
        // skips both attaching and destroying.
        presenter = createPresenter();
        if (presenter != null)
            presenter.attachView(getMvpView());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (presenter != null)
            presenter.destroy();
    }

    /**
     * 获取 View
     * @return View
     */
    protected abstract V getMvpView();

    /**
     * 创建 Presenter
     * @return Presenter
     */
    protected abstract P createPresenter();
}
