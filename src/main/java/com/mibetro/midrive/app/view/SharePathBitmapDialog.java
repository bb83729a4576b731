/*
 * Bottom dialog that previews a bitmap and lets the user share it to a social app, save it as a
 * JPEG, or pass the saved file to a generic share. The constructor starts an asynchronous
 * compression of the thumbnail, and social sharing waits on the byte array it produces. Social
 * shares go through the application's ISnsManager, and the shared callback closes the dialog when
 * a share succeeds, is cancelled or fails. Saving and the generic share both go through
 * saveBitmapToFile, which writes a new timestamped file on every call. The share button's route
 * depends on the application channel id.
 */
package com.mibetro.midrive.app.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.BitmapUtil;
import com.mibetro.midrive.app.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

import callback.ShareCallback;

public class SharePathBitmapDialog extends BaseBottomDialog {

    private final BaseActivity activity;
    private final Bitmap bitmap;
    /**
     * Stays null until the compression callback in the constructor delivers the bytes.
     */
    private byte[] imageBytes;
    /**
     * Last file written by saveBitmapToFile, which viewSavedImage checks on disk before sharing.
     */
    private File shareFile;
    private final ISnsManager snsManager;

    /**
     * Success, cancel and error all close the dialog; onStart only clears the loading indicator
     * shown in shareImage.
     */
    private ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onSuccess() {
            dismiss();
        }

        @Override
        public void onCancel() {
            dismiss();
        }

        @Override
        public void onError() {
            dismiss();
        }

        @Override
        public void onStart() {
            activity.hideLoading();
        }
    };

    public SharePathBitmapDialog(BaseActivity context, Bitmap thumbnail) {
        super(context);
        this.activity = context;
        this.bitmap = thumbnail;
        this.snsManager = BaseApplication.fromContext(context).getSnsManager();

        // Runs asynchronously, so a share tapped before this callback fires finds imageBytes empty
        // and does nothing.
        BitmapUtil.compressThumbnailAsync(thumbnail, 360f, 360f, 18f, bytes -> SharePathBitmapDialog.this.setImageBytes(bytes));
    }

    private void setImageBytes(byte[] imageBytes) throws Exception {
        this.imageBytes = imageBytes;
    }

    @Override
    public int getLayoutId() {
        return com.mibetro.midrive.app.R.layout.dialog_share_path_bitmap;
    }

    @Override
    public void initView(Window window) {
        ImageView iv = window.findViewById(com.mibetro.midrive.app.R.id.iv);
        iv.setImageBitmap(bitmap);

        findViewById(com.mibetro.midrive.app.R.id.tv_share).setOnClickListener(this::onShareClick);
        findViewById(com.mibetro.midrive.app.R.id.tv_save).setOnClickListener(this::onSaveClick);
        findViewById(com.mibetro.midrive.app.R.id.iv_cancel).setOnClickListener(this::onCancelClick);
    }

    // Platform codes: 1 and 2 WeChat, 3 Weibo, 4 QZone, 5 QQ
    private void shareImage(View v, int platform) {
        // Until the compressed bytes arrive, this returns without a message or loading indicator.
        if (imageBytes == null || imageBytes.length <= 0) {
            return;
        }

        // The install checks run before showLoading, so a missing app shows a snack and leaves no
        // spinner behind. A code outside 1 to 5 passes every check, matches no case and only
        // flashes the loading indicator.
        if (platform == 1 || platform == 2) {
            if (!snsManager.isWXInstalled(activity)) {
                activity.showSnack(activity.getString(R.string.wx_share_not_install));
                return;
            }
        } else if (platform == 5 || platform == 4) {
            if (!snsManager.isQQInstalled(activity)) {
                activity.showSnack(activity.getString(R.string.qq_share_not_install));
                return;
            }
        } else if (platform == 3) {
            if (!snsManager.isWBInstalled(activity)) {
                activity.showSnack(activity.getString(R.string.wb_share_not_install));
                return;
            }
        }
        activity.showLoading();
        switch (platform) {
            case 1:
                snsManager.shareImgByWeiXin(activity, 1, bitmap, null, null, imageBytes, shareCallback);
                break;
            case 2:
                snsManager.shareImgByWeiXin(activity, 2, bitmap, null, null, imageBytes, shareCallback);
                break;
            case 3:
                snsManager.shareImgByWB(activity, bitmap, null, null, imageBytes, shareCallback);
                break;
            case 4:
                snsManager.shareImgByQQZone(activity, bitmap, null, null, imageBytes, shareCallback);
                break;
            case 5:
                snsManager.shareImgByQQ(activity, bitmap, null, null, imageBytes, shareCallback);
                break;
        }
        // Hides the loading indicator as soon as the share call returns, whether or not the
        // callback has fired yet.
        activity.hideLoading();
    }

    private void onShareClick(View v) {
        // Only this channel gets the in-app platform picker; every other channel falls through to
        // the generic file share.
        if (BaseApplication.fromContext(activity).getChannelId() == BaseApplication.channel2001001.longValue()) {
            ShareActionDialog dialog = new ShareActionDialog(activity, true);
            dialog.setTitleText(activity.getString(R.string.share));
            dialog.setShareListener((v1, platform) -> {
                shareImage(v1, platform);
            });
            dialog.show();
        } else {
            viewSavedImage();
        }
    }

    private void onSaveClick(View v) {
        // A null result covers both a write failure and a finishing activity, and neither shows a
        // message.
        if (saveBitmapToFile() != null) {
            activity.showSnack(activity.getString(com.mibetro.midrive.app.R.string.common_save_success));
        }
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private Uri saveBitmapToFile() {
        File publicDirectory =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Falls back to the app's files root when the public DCIM directory is null or absent.
        String saveTo = (null != publicDirectory && publicDirectory.exists()) ? publicDirectory.getAbsolutePath() : FileUtil.getFilesRootPath();
        File dir = new File(saveTo);
        // The millisecond timestamp gives each save its own name, such as <millis>-share_path.jpg,
        // so repeated saves or shares add files rather than overwriting.
        shareFile = new File(dir, System.currentTimeMillis() + "-share_path.jpg");
        Uri data = null;
        try {
            FileOutputStream out = new FileOutputStream(shareFile);
            boolean saveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
            // The file already exists on disk at this point; the media scan and the Uri happen
            // only while the activity is alive, and the Uri is returned only if compress reported
            // success.
            if (activity != null && !activity.isFinishing()) {
                data = Uri.fromFile(shareFile);
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
                if (saveSuccess) {
                    return data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void viewSavedImage() {
        // Saves a fresh copy first, so every generic share also leaves a file in the save
        // directory.
        Uri savedUri = saveBitmapToFile();
        String path = savedUri != null ? savedUri.toString() : null;
        if (!TextUtils.isEmpty(path)) {
            if(shareFile.exists()) {
                AppUtils.shareFile(activity, shareFile, "image/*");
            }
        }
        // Closes the dialog even when saving failed and nothing was shared.
        dismiss();
    }
}
