/*
 * Adapts TripAlarmLoader.fetchAndStoreUnchecked to an RxJava Function for the flatMap in
 * renderAlarms: the trip window, user and device are captured once, and each fetched list becomes
 * an I/O-scheduled source that filters it by range, logs the counts and replaces the local copy.
 */
package com.mibetro.midrive.app.mine.travel.helper;

import java.util.List;

import io.reactivex.functions.Function;

public final class RouteLoadMapper implements Function {
  public final long startTs;
  public final long endTs;
  public final long userId;
  public final String deviceId;
  public final TripAlarmLoader loader;

  public RouteLoadMapper(TripAlarmLoader tripAlarmLoaderVar, long startTs, long endTs, long userId, String deviceId) {
    this.loader = tripAlarmLoaderVar;
    this.startTs = startTs;
    this.endTs = endTs;
    this.userId = userId;
    this.deviceId = deviceId;
  }

  @Override
  public final Object apply(Object obj) {
    return TripAlarmLoader.fetchAndStoreUnchecked(this.loader, this.startTs, this.endTs, this.userId, this.deviceId, (List) obj);
  }
}
