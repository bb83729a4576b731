/*
 * Callbacks that HotTopicPresenter uses to send board and banner results, the empty-board case and
 * banner failures back to HotTopicFragment.
 */
package com.mibetro.midrive.app.community.topic;

import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.base.ui.mvp.MvpView;

import java.util.List;

public interface HotTopicView extends MvpView {

    void showBoards(List<FeedBoard> boards);

    void showEmptyBoards();

    void onBannersFailed();

    void showBanners(List<DBBanner> data);
}
