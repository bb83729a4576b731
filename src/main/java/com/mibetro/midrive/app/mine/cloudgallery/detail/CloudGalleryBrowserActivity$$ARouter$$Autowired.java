/*
 * ARouter injector for CloudGalleryBrowserActivity: inject casts the target to that activity and
 * copies the "file_id" string extra into its fileId field.
 */
package com.mibetro.midrive.app.mine.cloudgallery.detail;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CloudGalleryBrowserActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CloudGalleryBrowserActivity substitute = (CloudGalleryBrowserActivity)target;
    // When there are no extras, or the key is absent, the field keeps its existing value, so a
    // value assigned before injection survives.
    substitute.fileId = substitute.getIntent().getExtras() == null ? substitute.fileId : substitute.getIntent().getExtras().getString("file_id", substitute.fileId);
  }
}
