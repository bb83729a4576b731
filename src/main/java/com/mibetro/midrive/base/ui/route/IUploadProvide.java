package com.mibetro.midrive.base.ui.route;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.mibetro.midrive.base.model.UploadResult;

import io.reactivex.Observable;

import java.util.List;

/**
 * Both methods hand back their UploadResult wrapped in Observable rather than returning it directly.
 */
public interface IUploadProvide extends IProvider {
    Observable<UploadResult> uploadFile(String recordId, String title, String type, List<String> tags, long duration);

    Observable<UploadResult> uploadThumbnail(String videoId, String thumbPath);
}
