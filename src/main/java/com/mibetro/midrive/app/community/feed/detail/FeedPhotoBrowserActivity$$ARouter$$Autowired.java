/*
 * Fills FeedPhotoBrowserActivity's @Autowired fields from its intent: the media list from the
 * 'photo_details' serializable extra and the start index from 'index'. When the 'index' extra is
 * absent, the index keeps its current field value.
 */
package com.mibetro.midrive.app.community.feed.detail;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class FeedPhotoBrowserActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FeedPhotoBrowserActivity substitute = (FeedPhotoBrowserActivity)target;
    substitute.photos = (java.util.ArrayList<com.mibetro.midrive.app.model.Feed.FeedMedia>)substitute.getIntent().getSerializableExtra("photo_details");
    substitute.initialIndex = substitute.getIntent().getIntExtra("index", substitute.initialIndex);
  }
}
