package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.model.MenuSettings;

import callback.ResponseCallback2;

/**
 * The camera's whole menu, as {@link GetMenuSettings} reads it.
 */
public class MenuSettingsRequest extends GetMenuSettings {

    public MenuSettingsRequest(Context context, ResponseCallback2<MenuSettings> callback) {
        super(context, callback);
    }
}
