/*
 * Fills WebViewActivity's url and pageInitialTitle from the intent extras "url" and
 * "page_initial_title" when the router injects the activity.
 */
package com.mibetro.dashcam.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WebViewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WebViewActivity substitute = (WebViewActivity)target;
    // If there are no extras, or a key is absent, the field keeps its current value.
    substitute.url = substitute.getIntent().getExtras() == null ? substitute.url : substitute.getIntent().getExtras().getString("url", substitute.url);
    substitute.pageInitialTitle = substitute.getIntent().getExtras() == null ? substitute.pageInitialTitle : substitute.getIntent().getExtras().getString("page_initial_title", substitute.pageInitialTitle);
  }
}
