package com.mibetro.midrive.base.ui.route;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.mibetro.midrive.base.model.UploadResult;

import io.reactivex.b0_2;

import java.util.List;

/**
 * Both methods hand back their UploadResult wrapped in b0_2 rather than returning it directly.
 */
public interface IUploadProvide extends IProvider {
    b0_2<UploadResult> uploadFile(String recordId, String title, String type, List<String> tags, long duration);

    b0_2<UploadResult> uploadThumbnail(String videoId, String thumbPath);
}
