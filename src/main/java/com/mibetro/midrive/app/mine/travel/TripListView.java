/*
 * Callbacks a presenter uses to deliver a trip page, a deletion and its server result, or an error
 * to the screen.
 */
package com.mibetro.midrive.app.mine.travel;

import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.base.ui.mvp.MvpView;

public interface TripListView extends MvpView {
    void showTrips( WheelPathReDesignBean data, boolean loadMore);

    void showDeleteResult(String response);
    void onTripDeleted(WheelPathReDesignBean.ListBean trip);

    void showError(Throwable throwable);
}
