/*
 * Reads the values passed in the launching Intent into the activity's four annotated fields, using
 * the same extra keys the activity declares. The three primitive fields keep their current value
 * as the default when an extra is absent.
 */
package com.mibetro.midrive.app.mine.travel.map;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.mibetro.midrive.app.model.TemporaryPathData;

public class WheelPathRouteAnimateActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WheelPathRouteAnimateActivity substitute = (WheelPathRouteAnimateActivity)target;
    substitute.mapStyle = substitute.getIntent().getIntExtra("WheelPathRouteAnimateActivity_map_style", substitute.mapStyle);
    substitute.showKmMarker = substitute.getIntent().getBooleanExtra("WheelPathRouteAnimateActivity_show_km_marker", substitute.showKmMarker);
    substitute.maxSpeed = substitute.getIntent().getDoubleExtra("WheelPathRouteAnimateActivity_max_speed", substitute.maxSpeed);
    // There is no default here, so pathData becomes null when the extra is missing. The cast fails
    // if the extra holds another Serializable type.
    substitute.pathData = (com.mibetro.midrive.app.model.TemporaryPathData) substitute.getIntent().getSerializableExtra("WheelPathRouteAnimateActivity_path_data");
  }
}
