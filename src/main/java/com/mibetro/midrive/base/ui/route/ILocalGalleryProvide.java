/*
 * Declares local media operations: building a LocalMediaItem, removing media by path and setting a
 * Short filter.
 */
package com.mibetro.midrive.base.ui.route;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.mibetro.midrive.base.model.LocalMediaItem;

public interface ILocalGalleryProvide extends IProvider {
    LocalMediaItem getLocalMedia(String path, String name, Long duration);

    void removeMedia(String path);

    /**
     * A no-op unless an implementation overrides it.
     */
    default void onMediaSelected(LocalMediaItem localMedia, boolean deselect) {}

    void setFilter(Short filter);
}
