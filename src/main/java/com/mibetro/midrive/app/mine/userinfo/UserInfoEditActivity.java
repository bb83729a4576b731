/*
 * Shows the user's profile as a RecyclerView of rows keyed by strings, and lets the user edit
 * nickname, driving start date, birthday and avatar, or open the vehicle, password reset and
 * account management screens. Field edits go through saveUserInfo, which sends a partial record
 * and, on success, runs a callback that updates the DataManager cache and the changed row. For the
 * avatar, a photo is taken or picked, then cropped by a system activity into tmpAvatarFile, then
 * updateAvatar uploads it through a bound service or a PUT URL and submits the result to the
 * backend. Avatar success handlers refresh the list and post true on the app_edit_userinfo
 * LiveDataBus channel.
 */
package com.mibetro.midrive.app.mine.userinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.carguide.VehiclesActivity;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.UploadAvatarS3Token;
import com.mibetro.midrive.app.model.UploadFileToken;
import com.mibetro.midrive.app.model.UserOauthList;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.app.start.login.ui.RegisterOrResetActivity;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.ImageLoadService;
import com.mibetro.midrive.base.service.ServiceFactory;
import com.mibetro.midrive.base.ui.view.DateInputDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.ui.view.TextInputDialog;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.CryptoUtils;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.ImageUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SystemUtils;

import app.account.request.AllUserInfoService;
import app.account.request.AvatarUploadTokenRequest;
import app.account.request.ObjectUploadedService;
import app.account.request.UploadAvatarTokenService;
import app.account.request.UploadCompleteRequest;
import app.account.request.UserInfoUpdateRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import callback.ResponseCallback2;

/**
 * The route path lets other code open this screen through ARouter without referencing the class
 * directly.
 */
@Route(path = "/app_second/edit/user", group = "app_second", extras = 1)
public class UserInfoEditActivity extends BaseActivity {

    /**
     * Also used as the log tag by the upload connection and listener classes.
     */
    public static final String TAG = "UserInfoEditActivity";

    /**
     * Request codes matched in onActivityResult; REQUEST_ACCOUNT_MANAGE is also passed to
     * RouterUtils.navigate.
     */
    public static final int REQUEST_CAMERA = 0;
    public static final int REQUEST_GALLERY = 1;
    public static final int REQUEST_CROP = 2;
    public static final int REQUEST_ACCOUNT_MANAGE = 3;

    /**
     * Returned by getItemViewType: KEY_SPACE rows are labels, KEY_AVATAR is the avatar row, and
     * every other key is a plain item.
     */
    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_LABEL = 1;
    public static final int VIEW_TYPE_AVATAR = 2;

    /**
     * Row keys. items is filled from R.array.user_info_list, so the array's strings must equal
     * these constants for bindView and onClick to recognise a row.
     */
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_NICK = "nick";
    public static final String KEY_CAR = "car";
    public static final String KEY_DRIVE_AGE = "drive_age";
    public static final String KEY_SPACE = "space";
    public static final String KEY_ACCOUNT_MANAGER = "account_manager";
    /**
     * Appended to the end of items by handleOauthResult or onActivityResult when an email or
     * mobile exists and the key is not already present.
     */
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_BIRTHDAY = "birthday";

    private UserInfoAdapter adapter;
    /**
     * Built in onCreate with Locale.ENGLISH and used only to show the birthday.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Local store of the account records; its update methods return the updated record, which
     * replaces the fields below.
     */
    private DataManager userInfoService;

    private ImageLoadService imageLoader;

    /**
     * Ordered row keys; adapter positions are indexes into this list, so each add is followed by
     * notifyItemInserted at the new index.
     */
    private final List<String> items = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * May be null until the fetch in loadUserInfo returns; row binding and click handling check
     * for null first.
     */
    private DBAccountUserInfo userInfo;

    private DBAccountUser accountUser;

    /**
     * Set from the OAuth list request or from the account management result; it decides whether
     * the password row exists and which account is reset.
     */
    private UserOauthList oauthList;

    /**
     * Camera output target, chosen in takePhoto and read back in onActivityResult.
     */
    private File takenPhotoFile;
    /**
     * Crop output; the avatar upload paths read it and delete it when they finish.
     */
    private File tmpAvatarFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pattern comes from a string resource; the English locale keeps month names and
        // digits independent of the device language.
        dateFormat = new SimpleDateFormat(getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMdd), Locale.ENGLISH);
        userInfoService = DataManager.getInstance(this);
        imageLoader = ServiceFactory.getUniversalImageLoader(this);
        setContentView(R.layout.activity_user_edit);
        setTitle(R.string.usercenter);
        // Cached records are read first so the list can bind before any network fetch.
        userInfo = userInfoService.getAccountUserInfo();
        accountUser = userInfoService.getAccountUser();
        // items must be filled before the adapter is created and refreshed, because getItemCount
        // reads it.
        loadUserInfoItems();
        initRecyclerView();
        refreshList();
        // Runs last because its callbacks use the adapter created above.
        loadUserInfo();


    }

    // Used by the upload service connection, which runs outside this class.
    File getTmpAvatarFile() {
        // Null until cropAvatar has assigned the crop output file.
        return tmpAvatarFile;
    }

    private void loadUserInfoItems() {
        String[] itemArray = getResources().getStringArray(R.array.user_info_list);
        // Appends to the list, so it must run only once; onCreate is its only caller.
        this.items.addAll(Arrays.asList(itemArray));
    }

    public void initRecyclerView() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new UserInfoAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadUserInfo() {
        // The network fetch runs only when either cached record is missing; the OAuth list below
        // is requested every time.
        if (userInfo == null || accountUser == null) {
            showLoading();
            AllUserInfoService allUserInfoService = new AllUserInfoService(this, new ResponseCallback2<AllUserInfo>() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideLoading();
                    AppLogger.errorTag(TAG, errorMessage);
                }

                @Override
                public void onResponse(AllUserInfo allUserInfo) {
                    hideLoading();

                    if (allUserInfo != null) {
                        accountUser = allUserInfo.getAccountUser();
                        userInfo = allUserInfo.getAccountUserInfo();
                        // Notifies just the avatar row, found by the index of its key in items.
                        adapter.notifyItemChanged(items.indexOf(KEY_AVATAR));
                    }
                }
            });
            allUserInfoService.fetchAllUserInfo();
        }
        // Kept with addDisposable; failures go to logError, which only logs the message.
        addDisposable(MiDriveApi.getUserOauthList()
                .subscribe(this::handleOauthResult, UserInfoEditActivity::logError));
    }

    private void handleOauthResult(MaiCommonResult<UserOauthList> userOauthLists) throws Exception {
        if (userOauthLists.isSuccess() && userOauthLists.resultBodyObject != null) {
            oauthList = userOauthLists.resultBodyObject;
            // Adds the password row at most once, and only when there is an email or mobile to
            // reset against. For example, a mobile with no email adds the row; if the key is
            // already present, the contains check blocks a second insert.
            if (!items.contains(KEY_PASSWORD) && (!TextUtils.isEmpty(oauthList.getEmail()) || !TextUtils.isEmpty(oauthList.getMobile()))) {
                items.add(KEY_PASSWORD);
                // The new key was added last, so its index is size minus one.
                adapter.notifyItemInserted(items.size() - 1);
            }
        }
    }

    private static void logError(Throwable throwable) throws Exception {
        AppLogger.errorTag(TAG, throwable.getMessage());
    }

    public void pickImage() {
        // Uses the AndroidX photo picker limited to images; the result arrives in onImagePicked,
        // with a null Uri if the user backs out.
        pickImageLauncher.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity reaches the started state.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickImageLauncher =
            this.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), this::onImagePicked);

    private void onImagePicked(Uri uri) {
        if (uri != null) {
            // The picked content is copied into the avatar directory so the cropper receives a
            // FileProvider Uri to a local file.
            File outImage = UserInfoEditActivity.copyUriToFile(UserInfoEditActivity.this, uri, FileUtil.getAvatarDirPath());
            if (outImage == null) {
                return;
            }
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws IllegalArgumentException.
            Uri avatarUri = FileProvider.getUriForFile(UserInfoEditActivity.this, "com.mibetro.midrive.app.intl.fileprovider", outImage);
            cropAvatar(avatarUri);
        }
    }

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String imgPath = FileUtil.getAvatarDirPath();
        // Falls back to the camera directory when no avatar directory path is available.
        if (TextUtils.isEmpty(imgPath)) {
            imgPath = FileUtil.getCameraDirPath();
        }
        // A timestamped name gives each capture its own file, e.g. 1700000000000_photo.png.
        String filename = System.currentTimeMillis() + "_photo.png";
        takenPhotoFile = new File(imgPath, filename);
        AppLogger.debugTag(TAG, "takeAvatar dir : " + imgPath);
        Uri avatarUri = getAvatarUri(takenPhotoFile);
        // With EXTRA_OUTPUT the camera writes the full image to this Uri instead of returning a
        // thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
        // The camera app needs write access to the FileProvider Uri, which it does not otherwise
        // have.
        grantUriPermissions(avatarUri, intent);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            showSnack(getString(com.mibetro.midrive.base.R.string.cant_open));
        }
    }

    private Uri getAvatarUri(File avatarFile) {
        return FileProvider.getUriForFile(this, "com.mibetro.midrive.app.intl.fileprovider", avatarFile);
    }

    public void cropAvatar(Uri avatarUri) {
        // The crop always writes to the same avatar.png, replacing any earlier crop; updateAvatar
        // and the upload paths read this file.
        tmpAvatarFile = new File(FileUtil.getAvatarDirPath(), "avatar.png");
        // The crop action is handled by whatever installed app resolves it; when none does,
        // startActivityForResult throws and the catch below shows a snack.
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri imgUri = getAvatarUri(tmpAvatarFile);
        intent.setDataAndType(avatarUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", false);
        // A 1:1 aspect ratio and 200x200 output give a square avatar; return-data false makes the
        // cropper write to EXTRA_OUTPUT instead of putting a bitmap in the result Intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        // The cropper needs read access to the input image and write access to this output Uri.
        grantUriPermissions(imgUri, intent);
        try {
            startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            showSnack(getString(com.mibetro.midrive.base.R.string.cant_open));
        }
    }


    /**
     * Copies the content at uri into a new timestamped file under outDirPath and returns it. If
     * any step throws, it returns null and the caller skips cropping. The file is always named
     * with a _photo.png suffix, whatever the source type.
     */
    public static File copyUriToFile(Context context, Uri uri, String outDirPath) {
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        Cursor returnCursor = null;
        File file = null;
        try {
            returnCursor = context.getContentResolver().query(uri, null, null, null, null);
            // If query returns null, this call throws a NullPointerException, which the catch
            // turns into a null return.
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            String name = System.currentTimeMillis() + "_photo.png";
            inputStream = context.getContentResolver().openInputStream(uri);
            file = new File(outDirPath, name);
            outputStream = new FileOutputStream(file);
            int read;
            // available() is only an estimate, capped here at 1 MiB; e.g. 300000 gives a
            // 300000-byte buffer and 5000000 gives 1048576.
            int bufferSize = Math.min(inputStream.available(), 1024 * 1024);
            // An empty buffer would make read() return 0 forever
            if (bufferSize <= 0) {
                bufferSize = 4096;
            }
            final byte[] buffers = new byte[bufferSize];
            // read returns -1 only at end of stream, so the loop copies everything whatever the
            // buffer size.
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }
        } catch (Exception e) {
            // Null tells callers the copy failed; a partly written file stays on disk.
            file = null;
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor and both streams on success and on failure.
            FileUtil.closeQuietly(returnCursor);
            FileUtil.closeQuietly(inputStream);
            FileUtil.closeQuietly(outputStream);
        }
        return file;
    }

    public void requestCdnToken() {
        // Requests an upload token and URL, then passes it to uploadAvatarToCdn; on error it hides
        // loading, shows the message and deletes the crop file.
        UploadAvatarTokenService uploadAvatarTokenService = new UploadAvatarTokenService(this, new ResponseCallback2<UploadAvatarS3Token>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                showSnack(errorMessage);
                FileUtil.deleteRecursively(tmpAvatarFile);
            }

            @Override
            public void onResponse(UploadAvatarS3Token s) {
                uploadAvatarToCdn(s);
            }
        });
        uploadAvatarTokenService.requestUploadUrl(1);
    }

    public void requestS3Token() {
        // Same as requestCdnToken, but uses AvatarUploadTokenRequest and continues with
        // uploadAvatarToS3.
        AvatarUploadTokenRequest avatarUploadTokenRequest = new AvatarUploadTokenRequest(this, new ResponseCallback2<UploadAvatarS3Token>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                showSnack(errorMessage);
                FileUtil.deleteRecursively(tmpAvatarFile);
            }

            @Override
            public void onResponse(UploadAvatarS3Token s) {
                uploadAvatarToS3(s);
            }
        });
        avatarUploadTokenRequest.requestUploadToken(1);
    }

    /**
     * PUTs the crop file to the token's presigned URL on a new thread, then reports it with its
     * MD5 through commitAvatarIntlS3; with no file or no token it only hides loading.
     */
    public void uploadAvatarToS3(UploadAvatarS3Token s) {
        if (tmpAvatarFile.exists() && s != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The MD5 is taken from the same file that is uploaded, before the upload
                    // starts, so the backend can check what it received.
                    String md5 = CryptoUtils.md5File(tmpAvatarFile);
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(tmpAvatarFile);
                        HttpURLConnection conn = (HttpURLConnection) new URL(s.getPresignedUrl()).openConnection();
                        conn.setDoOutput(true);
                        conn.setRequestMethod("PUT");
                        OutputStream os = conn.getOutputStream();
                        int date = 0;
                        // Streams in 4 KB chunks so the whole image never has to sit in memory.
                        byte[] buffer = new byte[4096];
                        while ((date = fis.read(buffer)) != -1) {
                            os.write(buffer, 0, date);
                        }
                        // Closing the body before getResponseCode ends the request so the server
                        // can reply.
                        os.flush();
                        os.close();
                        int code = conn.getResponseCode();
                        // Any 2xx counts as success, e.g. 200 or 204; 403 or 500 go to the else
                        // branch.
                        if (code >= 200 && code < 300) {
                            // Runs on this worker thread; it only builds and starts the report
                            // request.
                            commitAvatarIntlS3(s, md5);
                        } else {
                            // UI calls go through handler instead of running on this worker
                            // thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    showSnack(getString(com.mibetro.midrive.base.R.string.net_error));
                                    FileUtil.deleteRecursively(tmpAvatarFile);
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        hideLoading();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }).start();
        } else {
            hideLoading();
        }
    }

    /**
     * Wraps uploadAvatarFile in a cold Observable on the io scheduler, so the blocking PUT starts
     * only on subscription and off the main thread. It emits one Pair whose first value says
     * whether the status was 2xx.
     */
    public Observable<Pair<Boolean, UploadFileToken>> createQiniuUploadFlow(UploadFileToken result, final File file) {
        return Observable.<Pair<Boolean, UploadFileToken>>create(emitter -> uploadAvatarFile(file, result, emitter)).subscribeOn(Schedulers.io());
    }

    /**
     * Blocking PUT of the file to uploadFileToken.uploadUrl with an image content type. A 2xx
     * status emits (true, token), any other status emits (false, token), and an IOException goes
     * to onError; nothing is emitted once the subscriber has disposed.
     */
    private static void uploadAvatarFile(File file, UploadFileToken uploadFileToken, ObservableEmitter<Pair<Boolean, UploadFileToken>> emitter) throws Exception {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            HttpURLConnection conn = (HttpURLConnection) new URL(uploadFileToken.uploadUrl).openConnection();
            conn.setRequestProperty("Content-type", "image/*");
            conn.setDoOutput(true);
            conn.setRequestMethod("PUT");
            OutputStream os = conn.getOutputStream();
            int date = 0;
            byte[] buffer = new byte[4096];
            while ((date = fis.read(buffer)) != -1) {
                os.write(buffer, 0, date);
            }
            os.flush();
            os.close();
            int code = conn.getResponseCode();
            // E.g. 201 emits (true, token) and 500 emits (false, token); both then complete, so
            // the next stage decides what a failed PUT means.
            if (code >= 200 && code < 300) {
                // upload ok
                if (!emitter.isDisposed()) {
                    emitter.onNext(new Pair<>(true, uploadFileToken));
                    emitter.onComplete();
                }
            } else {
                if (!emitter.isDisposed()) {
                    emitter.onNext(new Pair<>(false, uploadFileToken));
                    emitter.onComplete();
                }
            }
            AppLogger.debugTag(TAG, " upload avatar result  " + code);
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.debugTag(TAG, "upload avatar exception ");
            // Checked so no error is sent after the subscriber has disposed.
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Fetches a token for the crop file's name, PUTs the file through createQiniuUploadFlow,
     * submits the token and MD5 when the PUT succeeded, then updates the cache and UI. The crop
     * file is deleted in both the result handler and the error handler.
     */
    private void uploadAvatarViaIntlS3() {
        addDisposable(MiDriveApi.getImageUploadToken(tmpAvatarFile.getName())
                .flatMap(new Function<MaiCommonResult<UploadFileToken>, ObservableSource<Pair<Boolean, UploadFileToken>>>() {
                    @Override
                    public ObservableSource<Pair<Boolean, UploadFileToken>> apply(@io.reactivex.annotations.NonNull MaiCommonResult<UploadFileToken> result) throws Exception {
                        if (result.isSuccess() && result.resultBodyObject != null) {
                            return createQiniuUploadFlow(result.resultBodyObject, tmpAvatarFile);
                        } else {
                            // A failed token response becomes an error, so it ends in the error
                            // consumer with the net_error snack.
                            return Observable.error(new Exception(" getUploadUrlIntl err"));
                        }
                    }
                }).flatMap(new Function<Pair<Boolean, UploadFileToken>, ObservableSource<MaiCommonResult<String>>>() {
                    @Override
                    public ObservableSource<MaiCommonResult<String>> apply(Pair<Boolean, UploadFileToken> booleanUploadBeanPair) throws Exception {
                        // Every part is null-checked before the Boolean is unboxed.
                        if (booleanUploadBeanPair != null && booleanUploadBeanPair.first != null && booleanUploadBeanPair.first && booleanUploadBeanPair.second != null) {
                            String md5 = CryptoUtils.md5File(tmpAvatarFile);
                            return MiDriveApi.submitCdnFile(booleanUploadBeanPair.second, md5);
                        }
                        // A failed PUT maps to a new MaiCommonResult instead of an error, so it
                        // reaches the result consumer rather than the error consumer.
                        return Observable.just(new MaiCommonResult<>());
                    }
                })
                .subscribe(new Consumer<MaiCommonResult<String>>() {
                    @Override
                    public void accept(MaiCommonResult<String> res) throws Exception {
                        hideLoading();
                        if (res != null) {
                            if (res.isSuccess()) {
                                showSnack(getString(com.mibetro.midrive.base.R.string.change_success));
                                // The returned string is stored as the new avatar URL, which the
                                // avatar row reads back from DataManager when refreshList rebinds
                                // it.
                                userInfoService.updateAccountUserInfoFaceImageUrl(res.resultBodyObject);
                                refreshList();
                                setResult(RESULT_OK);
                                // Tells other screens listening on this channel that the profile
                                // changed.
                                LiveDataBus.getInstance().with("app_edit_userinfo", Boolean.class).postValue(Boolean.TRUE);
                            } else {
                                showSnack(res.errorMessage);
                            }
                        } else {
                            showSnack(getString(R.string.upload_fail));
                        }
                        // The crop file is removed whatever the outcome.
                        FileUtil.deleteRecursively(tmpAvatarFile);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        showSnack(getString(com.mibetro.midrive.base.R.string.net_error));
                        FileUtil.deleteRecursively(tmpAvatarFile);
                    }
                }));
    }

    /**
     * Suppresses the lint warning for not using the Disposable returned by subscribe below.
     */
    @SuppressLint("CheckResult")
    private void uploadAvatarViaCdn() {
        // Fetches a token, uploads through the bound service with createQiniuUploadObservable,
        // then submits the token result and the file's MD5. Unlike uploadAvatarViaIntlS3, a failed
        // token step is carried forward as a failed MaiCommonResult rather than as an error.
        MiDriveApi.getUploadFileToken(this.tmpAvatarFile.getName())
                .flatMap((Function<MaiCommonResult<UploadFileToken>,
                        ObservableSource<MaiCommonResult<UploadFileToken>>>) result -> {
                            if (result.isSuccess() && result.resultBodyObject != null) {
                                return createQiniuUploadObservable(result);
                            } else {
                                // A failed token result is passed through unchanged, so the next
                                // stage can copy its error fields.
                                return Observable.just(result);
                            }
                        }
                )
                .flatMap((Function<MaiCommonResult<UploadFileToken>,
                        ObservableSource<MaiCommonResult<String>>>) result -> {
                            // On the upload success path this is the same token result that the
                            // listener re-emitted.
                            if (result.isSuccess()) {
                                String md5 = CryptoUtils.md5File(tmpAvatarFile);
                                return MiDriveApi.submitCdnFile(result.resultBodyObject, md5);
                            } else {
                                // The error fields are copied into a String-typed result, because
                                // the next stage expects the submit call's result type.
                                MaiCommonResult<String> errorResult = new MaiCommonResult<String>();
                                errorResult.error = result.error;
                                errorResult.errorMessage = result.errorMessage;
                                errorResult.errorCode = result.errorCode;
                                return Observable.just(errorResult);
                            }
                        }
                )
                .subscribe(new Consumer<MaiCommonResult<String>>() {
                    @Override
                    public void accept(MaiCommonResult<String> res) throws Exception {
                        hideLoading();
                        if (res != null) {
                            if (res.isSuccess()) {
                                showSnack(getString(com.mibetro.midrive.base.R.string.change_success));
                                userInfoService.updateAccountUserInfoFaceImageUrl(res.resultBodyObject);
                                refreshList();
                                setResult(RESULT_OK);
                                LiveDataBus.getInstance().with("app_edit_userinfo", Boolean.class).postValue(Boolean.TRUE);
                            } else {
                                showSnack(res.errorMessage);
                            }
                        } else {
                            showSnack(getString(R.string.upload_fail));
                        }
                        FileUtil.deleteRecursively(tmpAvatarFile);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        showSnack(getString(com.mibetro.midrive.base.R.string.net_error));
                        FileUtil.deleteRecursively(tmpAvatarFile);
                    }
                });
    }

    private Observable<MaiCommonResult<UploadFileToken>> createQiniuUploadObservable(final MaiCommonResult<UploadFileToken> result) {
        Intent intent;
        // setPackage makes the intent explicit to this app, which bindService needs for a service
        // intent on current Android versions.
        intent = new Intent("com.mibetro.midrive.action.qiniuuploadservice");
        intent.setPackage(getPackageName());
        // Cold: the service is bound only when the flatMap subscribes to this Observable.
        return Observable.create(new QiniuUploadSubscriber(this, intent, result));
    }

    /**
     * Same pattern as uploadAvatarToS3, but it sets its own Content-type header and reports
     * through commitAvatarS3; a non-2xx status here does not delete the crop file.
     */
    public void uploadAvatarToCdn(UploadAvatarS3Token s) {
        if (tmpAvatarFile.exists() && s != null) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String md5 = CryptoUtils.md5File(tmpAvatarFile);
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(tmpAvatarFile);
                        HttpURLConnection conn = (HttpURLConnection) new URL(s.getPresignedUrl()).openConnection();
                        conn.setRequestProperty("Content-type", "");
                        conn.setDoOutput(true);
                        conn.setRequestMethod("PUT");
                        OutputStream os = conn.getOutputStream();
                        int date = 0;
                        byte[] buffer = new byte[4096];
                        while ((date = fis.read(buffer)) != -1) {
                            os.write(buffer, 0, date);
                        }
                        os.flush();
                        os.close();
                        int code = conn.getResponseCode();
                        if (code >= 200 && code < 300) {
                            // Called on this worker thread with the MD5 taken before the upload.
                            commitAvatarS3(s, md5);
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    showSnack(getString(com.mibetro.midrive.base.R.string.net_error));
                                }
                            });
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        hideLoading();
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                        hideLoading();
                    } catch (IOException e) {
                        e.printStackTrace();
                        hideLoading();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }).start();
        } else {
            hideLoading();
        }
    }

    /**
     * Reports the object key, URL and MD5 to the backend. On success it stores the returned string
     * as the avatar URL, refreshes the list, sets RESULT_OK, posts on the bus and deletes the crop
     * file; on error it shows the message and deletes the file.
     */
    public void commitAvatarS3(UploadAvatarS3Token s, String md5) {
        UploadCompleteRequest uploadCompleteRequest = new UploadCompleteRequest(this, new ResponseCallback2<String>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                showSnack(errorMessage);
                FileUtil.deleteRecursively(tmpAvatarFile);
            }

            @Override
            public void onResponse(String s) {
                hideLoading();
                showSnack(getString(com.mibetro.midrive.base.R.string.change_success));
                userInfoService.updateAccountUserInfoFaceImageUrl(s);
                refreshList();
                setResult(RESULT_OK);
                LiveDataBus.getInstance().with("app_edit_userinfo", Boolean.class).postValue(Boolean.TRUE);
                FileUtil.deleteRecursively(tmpAvatarFile);
            }
        });
        // The request's result is delivered to the callback above.
        uploadCompleteRequest.reportUploadComplete(s.getObjectKey(), s.getPresignedUrl(), md5, 1);
    }

    /**
     * Same report as commitAvatarS3, but through ObjectUploadedService; its success handler does
     * not call setResult.
     */
    public void commitAvatarIntlS3(UploadAvatarS3Token s, String md5) {
        ObjectUploadedService objectUploadedService = new ObjectUploadedService(this, new ResponseCallback2<String>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                showSnack(errorMessage);
                FileUtil.deleteRecursively(tmpAvatarFile);
            }

            @Override
            public void onResponse(String s) {
                hideLoading();
                showSnack(getString(com.mibetro.midrive.base.R.string.change_success));
                userInfoService.updateAccountUserInfoFaceImageUrl(s);
                refreshList();
                FileUtil.deleteRecursively(tmpAvatarFile);
                LiveDataBus.getInstance().with("app_edit_userinfo", Boolean.class).postValue(Boolean.TRUE);
            }
        });
        objectUploadedService.reportObjectUploaded(s.getObjectKey(), s.getPresignedUrl(), md5, 1);
    }

    /**
     * Runs after a successful crop. The platform check on cdn-qiniu chooses the service-bound
     * upload, otherwise the upload-URL path; nothing happens when the crop produced no file.
     */
    public void updateAvatar() {
        AppLogger.debugTag(TAG, "updateAvatar tmpAvatarFile  " + (tmpAvatarFile.exists() ? tmpAvatarFile.getAbsolutePath() : " null"));
        if (tmpAvatarFile.exists()) {
            // Loading starts here, and each upload path's handlers hide it.
            showLoading();
            MiDrive miDrive = MiDrive.getInstanceFrom(this);
            if (miDrive.isSupportedPlatform("cdn-qiniu")) {
                uploadAvatarViaCdn();
            } else {
                uploadAvatarViaIntlS3();
            }
        }
    }

    public void refreshList() {
        // Rebinds every row; used after avatar changes, where the avatar row's position is not
        // tracked.
        adapter.notifyDataSetChanged();
    }


    /**
     * Adapter over items; the key at each position decides the row type, and the type decides the
     * layout.
     */
    public class UserInfoAdapter extends RecyclerView.Adapter<UserInfoViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull UserInfoViewHolder holder, int position) {
            holder.bindView(position);
        }

        @NonNull
        @Override
        public UserInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates one of three layouts by type; any type other than item or label gets the
            // avatar layout.
            if (viewType == VIEW_TYPE_ITEM) {
                return new UserInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo_edit, parent, false));
            } else if (viewType == VIEW_TYPE_LABEL) {
                return new UserInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo_label, parent, false));
            } else {
                return new UserInfoViewHolder((LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo_edit_avatar, parent, false)));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Spacer rows get the label layout; bindView sets nothing on them except the click
            // listener.
            if (items.get(position).equals(KEY_SPACE)) {
                return VIEW_TYPE_LABEL;
            } else if (items.get(position).equals(KEY_AVATAR)) {
                return VIEW_TYPE_AVATAR;
            }
            return VIEW_TYPE_ITEM;
        }
    }


    /**
     * Binds one row from the key at its position and handles its clicks, reading and writing the
     * activity's fields.
     */
    public class UserInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Looked up by id in every layout; findViewById returns null where a layout lacks the id.
         */
        TextView titleView;
        TextView detailView;

        CircleImageView avatarView;

        /**
         * Converted from dp to pixels once per holder: 60dp for the row, plus 8dp spacing for rows
         * at the edge of a group.
         */
        int itemHeight = (int) DensityUtils.dpToPx(getResources(), 60);

        int itemSpacing = (int) DensityUtils.dpToPx(getResources(), 8);

        public UserInfoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            detailView = itemView.findViewById(R.id.detail);
            avatarView = itemView.findViewById(R.id.user_avatar);
        }

        public void bindView(int position) {
            int type = adapter.getItemViewType(position);
            // Stays 0 for any key not listed in the switch, which collapses that row to zero
            // height.
            int height = 0;
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (type == VIEW_TYPE_ITEM) {
                switch (items.get(position)) {
                    case UserInfoEditActivity.KEY_CAR:
                        titleView.setText(getString(R.string.car));
                        detailView.setText("");
                        detailView.setHint("");
                        height = itemHeight;
                        // Holders are recycled, so padding and background are set on every bind;
                        // otherwise a holder reused from a password or birthday row would keep
                        // that row's spacing.
                        itemView.setPadding(0, 0, 0, 0);
                        itemView.setBackground(ContextCompat.getDrawable(UserInfoEditActivity.this, com.mibetro.midrive.base.R.drawable.item_select_white));
                        break;
                    case UserInfoEditActivity.KEY_NICK:
                        titleView.setText(com.mibetro.midrive.base.R.string.nick_name);
                        if (accountUser != null && !TextUtils.isEmpty(accountUser.getNickName())) {
                            detailView.setText(accountUser.getNickName());
                        } else {
                            detailView.setText("");
                            detailView.setHint(getString(com.mibetro.midrive.base.R.string.edit_empty));
                        }
                        height = itemHeight;
                        itemView.setPadding(0, 0, 0, 0);
                        itemView.setBackground(ContextCompat.getDrawable(UserInfoEditActivity.this, com.mibetro.midrive.base.R.drawable.item_select_white));
                        break;
                    case UserInfoEditActivity.KEY_DRIVE_AGE:
                        titleView.setText(getString(com.mibetro.midrive.base.R.string.drive_age));
                        // getDrivingExperience is the start date in epoch millis; it is turned
                        // into whole years of driving below.
                        if (userInfo != null && userInfo.getDrivingExperience() != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(userInfo.getDrivingExperience());
                            int drivingExperienceYear = calendar.get(Calendar.YEAR);
                            int drivingExperienceMonth = calendar.get(Calendar.MONTH);
                            int drivingExperienceDay = calendar.get(Calendar.DAY_OF_MONTH);
                            calendar.setTimeInMillis(System.currentTimeMillis());
                            int currentYear = calendar.get(Calendar.YEAR);
                            int currentMonth = calendar.get(Calendar.MONTH);
                            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                            // Subtracts one year when this year's anniversary has not come yet.
                            // E.g. start in month 5 on day 20 and now nine years later in month 5
                            // on day 19 gives 9 - 1 = 8; on day 20 it gives 9.
                            int driverYears = currentMonth > drivingExperienceMonth || (currentMonth == drivingExperienceMonth && currentDay >= drivingExperienceDay) ?
                                    (currentYear - drivingExperienceYear) : (currentYear - drivingExperienceYear - 1);
                            // Zero years, or a negative count from a future start date, shows the
                            // less-than-one-year text.
                            if (driverYears < 1) {
                                detailView.setText(getString(R.string.usercenter_driveage_less_then_one));
                            } else {
                                detailView.setText(getString(com.mibetro.midrive.base.R.string.several_years, String.valueOf(driverYears)));
                            }
                        } else {
                            detailView.setText("");
                            detailView.setHint(getString(com.mibetro.midrive.base.R.string.edit_empty));
                        }
                        height = itemHeight;
                        itemView.setPadding(0, 0, 0, 0);
                        itemView.setBackground(ContextCompat.getDrawable(UserInfoEditActivity.this, com.mibetro.midrive.base.R.drawable.item_select_white));
                        break;
                    case UserInfoEditActivity.KEY_PASSWORD:
                        titleView.setText(R.string.change_password);
                        detailView.setText("");
                        ((ConstraintLayout.LayoutParams) detailView.getLayoutParams()).horizontalBias = 0.1f;
                        height = itemHeight + itemSpacing;
                        // Adds itemSpacing to the current bottom padding and the same amount to
                        // the height, so the content area stays at itemHeight.
                        itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), itemView.getPaddingRight(), itemView.getPaddingBottom() + itemSpacing);
                        itemView.setBackground(ContextCompat.getDrawable(UserInfoEditActivity.this, com.mibetro.midrive.base.R.drawable.item_select_white_bottom_radius));
                        break;
                    case UserInfoEditActivity.KEY_BIRTHDAY:
                        titleView.setText(getString(R.string.usercenter_set_birthday));
                        if (userInfo != null && userInfo.getBirthday() != null) {
                            detailView.setText(dateFormat.format(new Date(userInfo.getBirthday())));
                        } else {
                            detailView.setText("");
                            detailView.setHint(getString(com.mibetro.midrive.base.R.string.edit_empty));
                        }
                        height = itemHeight + itemSpacing;
                        // The birthday row sets its padding outright, with the spacing at the
                        // bottom and a bottom-rounded background.
                        itemView.setPadding(0, 0, 0, itemSpacing);
                        itemView.setBackground(ContextCompat.getDrawable(UserInfoEditActivity.this, com.mibetro.midrive.base.R.drawable.item_select_white_bottom_radius));
                        break;
                    case UserInfoEditActivity.KEY_ACCOUNT_MANAGER:
                        titleView.setText(R.string.account_manage);
                        detailView.setText("");
                        ((ConstraintLayout.LayoutParams) detailView.getLayoutParams()).horizontalBias = 0.1f;
                        height = itemHeight + itemSpacing;
                        // The account management row puts its spacing at the top, with a
                        // top-rounded background.
                        itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop() + itemSpacing, itemView.getPaddingRight(), itemView.getPaddingBottom());
                        itemView.setBackground(ContextCompat.getDrawable(UserInfoEditActivity.this, com.mibetro.midrive.base.R.drawable.item_select_white_top_radius));
                        break;
                }
                // The computed height applies only to plain item rows; avatar and label rows keep
                // their layout heights.
                layoutParams.height = height;
            } else if (type == VIEW_TYPE_AVATAR) {
                titleView.setText(com.mibetro.midrive.base.R.string.avatar);
                // Reads DataManager directly rather than the fields, so an avatar URL stored after
                // an upload shows as soon as refreshList rebinds.
                if (userInfoService.getAccountUser() != null && userInfoService.getAccountUserInfo() != null) {
                    String avatarUrl = userInfoService.getAccountUserInfo().getFaceImageUrl();
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        imageLoader.displayImageRefresh(avatarUrl, avatarView, false);
                    }
                }
                itemView.setBackground(ContextCompat.getDrawable(UserInfoEditActivity.this, com.mibetro.midrive.base.R.drawable.item_select_white_top_radius));
            }
            // Set for every row type; label rows match no case in onClick, so tapping them does
            // nothing.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Captured as final so dialog callbacks later notify the row that was tapped.
            final int position = getAdapterPosition();
            switch (items.get(position)) {
                case UserInfoEditActivity.KEY_CAR:
                    SystemUtils.openActivity(UserInfoEditActivity.this, VehiclesActivity.class, null);
                    break;
                case UserInfoEditActivity.KEY_NICK:
                    if (accountUser != null) {
                        final TextInputDialog textInputDialog = new TextInputDialog(UserInfoEditActivity.this);
                        textInputDialog.setTitle(getString(R.string.usercenter_set_nick));
                        if (!TextUtils.isEmpty(accountUser.getNickName())) {
                            textInputDialog.setInitialText(accountUser.getNickName());
                        }
                        textInputDialog.setHint(getString(R.string.usercenter_set_nick_hint));
                        textInputDialog.setTips(getString(com.mibetro.midrive.base.R.string.inputLimit20CharsTip));
                        // Matches the 20-character limit shown in the tip.
                        textInputDialog.setMaxLength(20);
                        textInputDialog.setListener(new TextInputDialog.TextInputListener() {
                            @Override
                            public void onTextInput(String text) {
                                // Saves only a non-empty name that differs from the current one,
                                // so confirming without a change sends no request.
                                if (!TextUtils.isEmpty(text) && !text.equals(accountUser.getNickName())) {
                                    saveNickName(text, position);
                                }
                            }
                        });
                        textInputDialog.show();
                    }
                    break;
                case UserInfoEditActivity.KEY_AVATAR:
                    if (accountUser != null) {
                        onAvatarClick();
                    }
                    break;
                case UserInfoEditActivity.KEY_DRIVE_AGE:
                    // 驾龄
                    if (userInfo != null) {
                        DateInputDialog driveAgeDialog = new DateInputDialog(UserInfoEditActivity.this);
                        driveAgeDialog.setTitle(getString(R.string.usercenter_set_driveage));
                        if (userInfo.getDrivingExperience() != null) {
                            driveAgeDialog.setDate(userInfo.getDrivingExperience());
                        }
                        driveAgeDialog.setDateListener(new DateInputDialog.DateSetListener() {
                            @Override
                            public void onDateSet(int year, int month, int dayOfMonth) {
                                Calendar calendar = Calendar.getInstance();
                                // Starting from 0 ms fixes the time of day, so picking the same
                                // date twice gives the same millis and the check below sees no
                                // change.
                                calendar.setTimeInMillis(0l);
                                // The dialog's month is taken as one-based and shifted for
                                // Calendar, e.g. 3 becomes 2, which is March.
                                calendar.set(year, month - 1, dayOfMonth);
                                long drivingExperience = calendar.getTimeInMillis();
                                calendar.setTimeInMillis(System.currentTimeMillis());
                                // Saves only when there was no value or the picked date differs.
                                if (userInfo.getDrivingExperience() == null || userInfo.getDrivingExperience().longValue() != drivingExperience) {
                                    saveDrivingExperience(drivingExperience, position);
                                }
                            }
                        });
                        driveAgeDialog.show();
                    }
                    break;
                case UserInfoEditActivity.KEY_PASSWORD: {
                    // A mobile number is preferred over email as the account to reset; with
                    // neither, the tap does nothing.
                    String account = null;
                    if (oauthList != null) {
                        if (!TextUtils.isEmpty(oauthList.getMobile())) {
                            account = oauthList.getMobile();
                        } else if (!TextUtils.isEmpty(oauthList.getEmail())) {
                            account = oauthList.getEmail();

                        }
                    }
                    if (!TextUtils.isEmpty(account)) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("login_action", 2);
                        bundle.putString("login_account", account);
                        // Opens RegisterOrResetActivity with the chosen account in the bundle.
                        SystemUtils.openActivity(UserInfoEditActivity.this, RegisterOrResetActivity.class, bundle);
                    }
                    break;
                }
                case UserInfoEditActivity.KEY_BIRTHDAY:
                    if (userInfo != null) {
                        DateInputDialog birthdayDialog = new DateInputDialog(UserInfoEditActivity.this);
                        birthdayDialog.setTitle(getString(R.string.usercenter_set_birthday));
                        if (userInfo.getBirthday() != null) {
                            birthdayDialog.setDate(userInfo.getBirthday());
                        }
                        birthdayDialog.setDateListener((year, month, dayOfMonth) -> onBirthdayPicked(position, year, month, dayOfMonth));
                        birthdayDialog.show();
                    }
                    break;
                case UserInfoEditActivity.KEY_ACCOUNT_MANAGER:
                    Bundle bundle = null;
                    if (oauthList != null) {
                        bundle = new Bundle();
                        // Serialized with fastjson; the account screen can send an updated list
                        // back in the same extra, which onActivityResult parses.
                        bundle.putString("user_oauth_list", JSON.toJSONString(oauthList));
                    }
                    // Its result comes back to onActivityResult under REQUEST_ACCOUNT_MANAGE.
                    RouterUtils.navigate("/app_second/accountManage", UserInfoEditActivity.this, bundle, REQUEST_ACCOUNT_MANAGE);
                    break;
            }
        }

        /**
         * Normalises the picked date the same way as the driving date and saves only when it
         * changed.
         */
        private void onBirthdayPicked(int position, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0l);
            calendar.set(year, month - 1, dayOfMonth);
            long birthday = calendar.getTimeInMillis();
            if (userInfo.getBirthday() == null || userInfo.getBirthday().longValue() != birthday) {
                saveBirthday(birthday, position);
            }
        }
    }

    public void saveBirthday(final long birthday, final int position) {
        // Sends a record with only the birthday set, so the request carries only that field.
        final DBAccountUserInfo userInfo = new DBAccountUserInfo();
        userInfo.setBirthday(birthday);
        // The cache and the row are updated only after the server accepts the change.
        saveUserInfo(userInfo, null, () -> refreshBirthdayItem(birthday, position));
    }

    private void refreshBirthdayItem(long birthday, int position) {
        // The updated record replaces the field, so later binds of this row read the new birthday.
        this.userInfo = userInfoService.updateAccountUserInfoBirthday(birthday);
        adapter.notifyItemChanged(position);
    }


    public void saveNickName(final String nickName, final int position) {
        final DBAccountUser newAccountUser = new DBAccountUser();
        newAccountUser.setNickName(nickName);
        saveUserInfo(null, newAccountUser, new Runnable() {
            @Override
            public void run() {
                accountUser = userInfoService.updateAccountUserNickName(nickName);
                adapter.notifyItemChanged(position);
                // The nickname is also announced on the bus so other screens can refresh it.
                LiveDataBus.getInstance().with("app_edit_userinfo", Boolean.class).postValue(Boolean.TRUE);
            }
        });
    }

    public void saveDrivingExperience(final long drivingExperience, final int position) {
        final DBAccountUserInfo userInfo = new DBAccountUserInfo();
        userInfo.setDrivingExperience(drivingExperience);
        saveUserInfo(userInfo, null, new Runnable() {
            @Override
            public void run() {
                // The field is updated from the cache, not from the partial record sent to the
                // server.
                UserInfoEditActivity.this.userInfo = userInfoService.updateAccountUserInfoDrivingExperience(drivingExperience);
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Same partial-update pattern as saveDrivingExperience, for the real name.
     */
    public void saveRealName(final String realName, final int position) {
        final DBAccountUserInfo userInfo = new DBAccountUserInfo();
        userInfo.setRealName(realName);
        saveUserInfo(userInfo, null, new Runnable() {
            @Override
            public void run() {
                UserInfoEditActivity.this.userInfo = userInfoService.updateAccountUserInfoRealName(realName);
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Same partial-update pattern, for gender.
     */
    public void saveGender(final short gender, final int position) {
        final DBAccountUserInfo userInfo = new DBAccountUserInfo();
        userInfo.setGender(gender);
        saveUserInfo(userInfo, null, new Runnable() {
            @Override
            public void run() {
                UserInfoEditActivity.this.userInfo = userInfoService.updateAccountUserInfoGender(gender);
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Sends userInfo and/or accountUser, with the other usually null, through
     * UserInfoUpdateRequest. The response body is ignored and successRunnable updates the local
     * cache; on error only the message is shown, so the cache and the row keep their old values.
     */
    public void saveUserInfo(final DBAccountUserInfo userInfo, final DBAccountUser accountUser, final Runnable successRunnable) {
        showLoading();
        UserInfoUpdateRequest request = new UserInfoUpdateRequest(this, new ResponseCallback2<DBAccountUserInfo>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                showSnack(errorMessage);
            }

            @Override
            public void onResponse(DBAccountUserInfo dbAccountUserInfo) {
                hideLoading();
                showSnack(getString(com.mibetro.midrive.base.R.string.change_success));
                // Runs on the response callback, after loading is hidden and the success snack is
                // shown.
                successRunnable.run();
            }
        });
        request.updateUserInfo(userInfo, accountUser);
    }


    public void showAvatarPicker() {
        List<String> options = new ArrayList<>();
        options.add(getString(com.mibetro.midrive.base.R.string.take_photo));
        options.add(getString(com.mibetro.midrive.base.R.string.fetch_from_gallery));
        SelectDialog avatarDialog = new SelectDialog(this);
        avatarDialog.setOptions(options);
        avatarDialog.setItemListener(new SelectDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(int which) {
                // Option 0 is taking a photo, which needs the CAMERA permission first; the photo
                // picker used for option 1 needs none.
                if (which == 0) {
                    requestPermissions(new Action() {
                        @Override
                        public void run() throws Exception {
                            takePhoto();
                        }
                    }, null, Manifest.permission.CAMERA);

                } else {
                    pickImage();
                }
            }
        });
        avatarDialog.show();
    }

    public void onAvatarClick() {
        showAvatarPicker();
    }

    /**
     * Grants read and write on uri to every package that can handle intent, because a FileProvider
     * Uri is not accessible to other apps without a grant.
     */
    private void grantUriPermissions(Uri uri, Intent intent) {
        List<String> packages = queryShareTargets(this, intent);
        for (String packageName : packages) {
            this.grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The read flag on the intent also covers the app that is finally chosen to handle it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private List<String> queryShareTargets(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> infos =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_ALL);
        List<String> names = new ArrayList<String>();
        for (ResolveInfo info : infos) {
            names.add(info.activityInfo.packageName);
        }
        return names;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera results continue to the crop; the crop result then reaches the REQUEST_CROP
        // branch below.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            if (takenPhotoFile.exists()) {
                ImageUtils.fixRotation(takenPhotoFile.getAbsolutePath());
                // This Uri uses an authority built from the package name plus .fileprovider.
                Uri uri = FileProvider.getUriForFile(UserInfoEditActivity.this, getPackageName() + ".fileprovider", takenPhotoFile);
                cropAvatar(uri);
            }
        } else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
            // A gallery result follows the same copy-then-crop steps as onImagePicked.
            File outImage = copyUriToFile(this, data.getData(), FileUtil.getAvatarDirPath());
            if (outImage == null) {
                return;
            }
            Uri avatarUri = FileProvider.getUriForFile(UserInfoEditActivity.this, "com.mibetro.midrive.app.intl.fileprovider", outImage);
            cropAvatar(avatarUri);
        } else if (requestCode == REQUEST_CROP && resultCode == RESULT_OK) {
            // The cropper has written tmpAvatarFile; the upload starts from here.
            updateAvatar();
        } else if (requestCode == REQUEST_ACCOUNT_MANAGE && resultCode == RESULT_OK) {
            if (data != null && data.getStringExtra("user_oauth_list") != null) {
                // The account screen returns an updated OAuth list; the password row is then added
                // the same way as in handleOauthResult.
                oauthList = JSON.parseObject(data.getStringExtra("user_oauth_list"), UserOauthList.class);
                if (!items.contains(KEY_PASSWORD) && (!TextUtils.isEmpty(oauthList.getEmail()) || !TextUtils.isEmpty(oauthList.getMobile()))) {
                    items.add(KEY_PASSWORD);
                    adapter.notifyItemInserted(items.size() - 1);
                }
            }
        }
    }

}
