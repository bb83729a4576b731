/*
 * Requests trip pages and trip deletions through MiDriveApi and reports the outcomes to its
 * TripListView. loadTrips passes the response body to showTrips with the caller's loadMore flag,
 * or turns a failed result into showError. deleteTrip tells the view the trip is gone as soon as
 * the request is subscribed, then passes the server's body to showDeleteResult. Both return
 * without any request or view callback when isNetworkUnavailable is true.
 */
package com.mibetro.midrive.app.mine.travel;

import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.Callback;
import com.mibetro.midrive.base.ui.mvp.RxPresenter;

import java.util.List;

public class TripListPresenter extends RxPresenter<TripListView> {



    @Override
    protected void onViewAttached() {};

    //获取wheel历史
    public void loadTrips(List<String> deviceId, Long beginTime, Long endTime,
                          Long lastTs, Integer lastId, Integer count,
                          final boolean loadMore) {

        if (isNetworkUnavailable()) {
            return;
        }

        subscribeObservable(false, MiDriveApi.getWheelPathStatistics(deviceId,beginTime,endTime,lastTs,lastId,count) , new Callback<MaiCommonResult<WheelPathReDesignBean>>() {
            @Override
            public void onSubscribe() {
            }

            @Override
            public void onComplete() {
                // The progress indicator is hidden only on completion; the error path calls
                // showError alone.
                getView().hideCircleProgress();
            }

            @Override
            public void onError(Throwable e) {
                getView().showError(e);
            }

            @Override
            public void onNext(MaiCommonResult<WheelPathReDesignBean> wheelPathData ) {
                // A successful result can still carry a null body, which showTrips treats as
                // nothing loaded.
                if (wheelPathData.isSuccess()) {
                    getView().showTrips(wheelPathData.resultBodyObject, loadMore);
                } else {
                    getView().showError(new Throwable(wheelPathData.errorMessage));
                }
            }
        });
    }

    //删除wheel历史
    public void deleteTrip(final WheelPathReDesignBean.ListBean wheelPathBean) {
        if (isNetworkUnavailable()) {
            return;
        }

        subscribeObservable(false, MiDriveApi.getTrackStatus(wheelPathBean.getId()), new Callback<MaiCommonResult<String>>() {
            @Override
            public void onSubscribe() {
                // Removal is reported before the server answers, and errors are ignored, so the
                // view is not told when deletion fails.
                getView().onTripDeleted(wheelPathBean);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(MaiCommonResult<String> resultBean) {
                getView().showDeleteResult(resultBean.resultBodyObject);
            }
        });
    }
}
