/*
 * Injects the routed argument into WheelPathDetailsActivity. inject casts the target, reads the
 * serializable intent extra "key_path_info" into pathData, and also fetches a SerializationService
 * from ARouter.
 */
package com.mibetro.midrive.app.mine.travel.map;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mibetro.midrive.app.model.TemporaryPathData;

public class WheelPathDetailsActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WheelPathDetailsActivity substitute = (WheelPathDetailsActivity)target;
    // A missing extra leaves pathData null, and an extra of another type throws
    // ClassCastException.
    substitute.pathData = (TemporaryPathData) substitute.getIntent().getSerializableExtra("key_path_info");
  }
}
