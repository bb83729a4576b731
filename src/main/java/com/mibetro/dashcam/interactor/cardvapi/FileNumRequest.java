package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.model.FileNumModel;

import callback.ResponseCallback2;

/**
 * The camera's file count, as {@link GetFileNum} reads it.
 */
public class FileNumRequest extends GetFileNum {

    public FileNumRequest(Context context, ResponseCallback2<FileNumModel> callback) {
        super(context, callback);
    }

    public void fetchFileNum() {
        request();
    }
}
