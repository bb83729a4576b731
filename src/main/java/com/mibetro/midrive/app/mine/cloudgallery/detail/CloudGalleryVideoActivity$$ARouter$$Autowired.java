/*
 * Copies the file_id extra from the launching intent into CloudGalleryVideoActivity's fileId2 when
 * ARouter injects the activity.
 */
package com.mibetro.midrive.app.mine.cloudgallery.detail;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CloudGalleryVideoActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CloudGalleryVideoActivity substitute = (CloudGalleryVideoActivity)target;
    // With no extras, or no file_id key, fileId2 keeps the value it already had.
    substitute.fileId2 = substitute.getIntent().getExtras() == null ? substitute.fileId2 : substitute.getIntent().getExtras().getString("file_id", substitute.fileId2);
  }
}
