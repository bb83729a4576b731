/*
 * Copies the launching intent's extras into the fields of a PersonalHomePageActivity when ARouter
 * injects it. Each field passes its own current value as the default, so a key that is absent
 * leaves that field's initializer value in place.
 */
package com.mibetro.midrive.app.mine.homepage;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class PersonalHomePageActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a PersonalHomePageActivity; any other object throws ClassCastException
    // here.
    PersonalHomePageActivity substitute = (PersonalHomePageActivity)target;
    substitute.userId = substitute.getIntent().getLongExtra("user_id", substitute.userId);
    // String extras go through getExtras(), which is null when the intent carries no extras
    // bundle, so the null test keeps the field unchanged in that case.
    substitute.shareFeedId = substitute.getIntent().getExtras() == null ? substitute.shareFeedId : substitute.getIntent().getExtras().getString("share_feed_id", substitute.shareFeedId);
    substitute.shareImgPath = substitute.getIntent().getExtras() == null ? substitute.shareImgPath : substitute.getIntent().getExtras().getString("share_img_path", substitute.shareImgPath);
    substitute.shareMediaType = substitute.getIntent().getBooleanExtra("share_media_type", substitute.shareMediaType);
    substitute.shareType = substitute.getIntent().getIntExtra("share_type", substitute.shareType);
    substitute.shareText = substitute.getIntent().getExtras() == null ? substitute.shareText : substitute.getIntent().getExtras().getString("share_text", substitute.shareText);
  }
}
