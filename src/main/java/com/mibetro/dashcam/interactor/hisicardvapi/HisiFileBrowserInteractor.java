/*
 * Requests a range of file entries from the device and turns the JSON array reply into a
 * HisiFileBrowserResult, optionally limited to a time window and marked complete when the listing
 * looks finished. The request methods store the device model and time bounds that parseResult
 * reads later. These values stay in effect for later requests on the same instance until they are
 * overwritten.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HisiFileBrowserInteractor extends HisiBaseTask<HisiFileBrowserResult> {
  /**
   * Number of entries that requestPage and requestPageByTime ask for; for most models, a shorter
   * page marks the listing complete.
   */
  public static final int PAGE_SIZE = 100;

  public HisiFileBrowserInteractor(Context context, callback.ResponseCallback2<HisiFileBrowserResult> responseCallback) {
    super(context, responseCallback);
  }

  public void requestBrowse() {
  }

  @Override
  public HisiFileBrowserResult parseResult(String response) {
    if (TextUtils.isEmpty(response)) return null;
    List<HisiFileNode> list = new ArrayList<>(JSON.parseArray(response, HisiFileNode.class));
    // Filtering runs only when both bounds are set. The window includes startTime and excludes
    // endTime, and each node's time is parsed with the pattern yyyyMMdd-HHmmss.
    boolean filterFile = endTime != null && startTime != null;
    ArrayList<HisiFileNode> filteredList = new ArrayList<>();
    if (filterFile) {
      for (int i = 0; i < list.size(); i++) {
        HisiFileNode message = list.get(i);
        String url = AppConstants.fileNodeTime(message);
        Date messageTime = DateUtils.parseDateWithPattern(url, "yyyyMMdd-HHmmss");
        if (messageTime.getTime() >= startTime.getTime() && messageTime.getTime() < endTime.getTime()) {
          filteredList.add(message);
        }
      }
    }
    HisiFileBrowserResult result = new HisiFileBrowserResult();
    result.setCompleted(false);
    result.setFileNodeList(filterFile ? filteredList : list);
    int total = list.size();
    // amount is the unfiltered count, so it can be larger than the returned list.
    result.setAmount(list.size());

    // This model counts as complete only on an empty page. Other models count as complete when a
    // page holds fewer than 100 entries: 37 entries ends the listing, while 100 asks for more.
    if (deviceModel != null && deviceModel.equals("Mai1400DashCam")) {
      result.setCompleted(list.isEmpty());
    } else {
      result.setCompleted(total < HisiFileBrowserInteractor.PAGE_SIZE);
    }
    return result;
  }

  public void requestPage(String id, int pageStart) {
    // The end index is inclusive, so a pageStart of 1 asks for entries 1 to 100.
    execute(AppConstants.fileListUrl(context, id, pageStart, pageStart + PAGE_SIZE - 1));
  }

  public void requestPageRange(String id, int pageStart, int pageCount, String deviceModel) {
    this.deviceModel = deviceModel;
    execute(AppConstants.fileListUrl(context, id, pageStart, pageStart + pageCount - 1));
  }

  private Date startTime;
  private Date endTime;
  private String deviceModel;

  public void requestPageByTime(String id, int pageStart, Date startTime, Date endTime, String deviceModel) {
    this.startTime = startTime;
    this.endTime = endTime;
    this.deviceModel = deviceModel;
    execute(AppConstants.fileListUrl(context, id, pageStart, pageStart + PAGE_SIZE - 1));
  }

  /**
   * Asks for entry 1 only and clears the model, so completion follows the page-size rule.
   */
  public void requestFirstPage(String id) {
    requestPageRange(id, 1, 1, null);
  }

}
