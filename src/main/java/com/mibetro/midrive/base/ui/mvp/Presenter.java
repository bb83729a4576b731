package com.mibetro.midrive.base.ui.mvp;

public interface Presenter<V extends MvpView> {

    /**
     * 依附 MvpView
     * @param view MvpView
     */
    void attachView(V view);

    /**
     * BasePresenter clears its view here, and getView() returns null afterwards.
     */
    void destroy();

    V getView();
}
