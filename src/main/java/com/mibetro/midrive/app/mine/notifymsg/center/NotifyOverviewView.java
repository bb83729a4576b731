/*
 * Defines the callbacks a message-center view offers its presenter: replace the shown summaries,
 * add more of them, or report a load failure.
 */
package com.mibetro.midrive.app.mine.notifymsg.center;

import com.mibetro.midrive.app.model.NotifyOverViewWrap;
import com.mibetro.midrive.base.ui.mvp.MvpView;

import java.util.List;

public interface NotifyOverviewView extends MvpView {

    public void showOverviews(List<NotifyOverViewWrap.NotifyOverView> orverviews);
    public void appendOverviews(List<NotifyOverViewWrap.NotifyOverView> orverviews);
    public void showError(Throwable throwable);

}
