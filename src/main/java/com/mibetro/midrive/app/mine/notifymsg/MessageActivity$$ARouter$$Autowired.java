/*
 * Copies the two integer intent extras into a MessageActivity's fields when ARouter injection
 * runs. It also fetches the serialization service through ARouter and stores it in a field.
 */
package com.mibetro.midrive.app.mine.notifymsg;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MessageActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MessageActivity substitute = (MessageActivity) target;
    // getIntExtra falls back to the field's present value, so when an extra is missing the field
    // keeps its default (0 for both).
    substitute.messageCount = substitute.getIntent().getIntExtra("msg_count", substitute.messageCount);
    substitute.messageMode = substitute.getIntent().getIntExtra("msg_mode", substitute.messageMode);
  }
}
