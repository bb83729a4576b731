/*
 * Shows a QR code for the configured customer-contact URL and saves it as an image when the user
 * long-presses it. The same createQrCode builds both the on-screen bitmap and the saved file, with
 * each pipeline composed through RxSchedulers.ioMainTransformer. Saving first asks for storage
 * write permission, then writes a JPEG, broadcasts a media scan of the file and shows a success
 * snack. The back button is moved below the status bar.
 */
package com.mibetro.midrive.app.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.gyf.immersionbar.ImmersionBar;

import app.common.QrCodeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.FileOutputStream;

@Route(group = "app_second", path = "/app_second/app/customerService")
public class CustomerServiceActivity extends BaseActivity {

    @SuppressLint("CheckResult")
    private void initViews() {
        ImageView ivBack = findViewById(R.id.ivBack);
        // The cast requires the back button's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivBack.getLayoutParams();
        // 返回按钮避开状态栏
        layoutParams.topMargin = com.gyf.immersionbar.ImmersionBar.getStatusBarHeight(this);
        ivBack.setLayoutParams(layoutParams);
        //返回点击
        ivBack.setOnClickListener(this::onBackClick);
        TextView tvOfficialAccountsName = findViewById(R.id.tvOfficialAccountsName);
        ImageView ivQrCode = findViewById(R.id.ivQrCode);
        // Errors while building the code are ignored, which leaves the image view empty.
        Observable.just(AppConfigManager.getInstance().getAppConfigs().appParamList.contactCustomerUrl)
                .map(this::createQrCode)
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(ivQrCode::setImageBitmap, RxSchedulers.ignoreErrorConsumer);

        ivQrCode.setOnLongClickListener(this::onQrLongClick);
        tvOfficialAccountsName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvOfficialAccountsName.setOnClickListener(CustomerServiceActivity::onAccountsNameClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private Bitmap createQrCode(String content) throws Exception {
        // 250 dp is converted to pixels and truncated, e.g. 750 px at a density of 3.0. The logo
        // resource is passed along to QrCodeUtils with the content.
        int qrCodeSize = (int) DensityUtils.dpToPxFloat(getResources(), 250.0F);
        return QrCodeUtils.createQrCode(
                content,
                qrCodeSize,
                Color.BLACK,
                BitmapFactory.decodeResource(getResources(), R.mipmap.qrcode_70mai_logo));
    }

    /**
     * The broadcast asks the media scanner to index the file so it appears in the gallery. The
     * returned file URI is non-null, so onSaveSuccess shows its snack.
     */
    private Uri scanMediaFile(File file) throws Exception {
        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(scanFileIntent);
        return uri;
    }

    private void onSaveSuccess(Object obj) throws Exception {
        if (obj != null) {
            showSnack(getString(R.string.common_save_success));
        }
    }

    private void saveQrCodeToGallery() throws Exception {
        createSaveObservable()
                .map(this::scanMediaFile)
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(this::onSaveSuccess);
    }

    private boolean onQrLongClick(View v) {
        // Saving runs only through requestPermissions with the write-storage permission; no
        // handler is passed for the denied case.
        requestPermissions(this::saveQrCodeToGallery, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Returning false reports the long click as not consumed.
        return false;
    }

    private static void onAccountsNameClick(View view) {
    }

    /**
     * Uses the public DCIM directory, or FileUtil's root when DCIM is null or missing. The fixed
     * file name means each save overwrites the last one.
     */
    private void generateQrCodeFile(ObservableEmitter<File> emitter) throws Exception {
        File savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (savePath == null || !savePath.exists()) {
            savePath = new File(FileUtil.getFilesRootPath());
        }
        File file = new File(savePath, "70mai_official_accounts.jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            boolean success = createQrCode(AppConfigManager.getInstance().getAppConfigs().appParamList.contactCustomerUrl)
                    .compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // A failed compress completes without emitting, so the scan and the snack are skipped.
            // Any exception also just completes the stream after printing the trace.
            if (success) {
                emitter.onNext(file);
                emitter.onComplete();
            }
        } catch (Exception e) {
            emitter.onComplete();
            e.printStackTrace();
        }

    }

    /**
     * Observable.create runs generateQrCodeFile anew for each subscription, so every long press
     * regenerates and rewrites the file.
     */
    private Observable<File> createSaveObservable() {
        return Observable.create(this::generateQrCodeFile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        initViews();
    }
}
