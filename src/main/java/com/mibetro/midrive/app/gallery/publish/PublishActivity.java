/*
 * Lets the user compose a community post from one video or a set of pictures, plus text, boards, a
 * location and an optional share target, then uploads and publishes it. All state lives in one
 * PublishObject, serialized as JSON into the intent, the saved instance state and a
 * shared-preferences draft that is rewritten after edits and after each upload step. Publishing is
 * a chain: a server text check, an upload token per file, then one bound upload service per file.
 * Its callbacks come back as handler messages to handleCustomMessage, which starts the next step,
 * then feed creation and a jump to the personal feed page.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.LocalGalleryActivity;
import com.mibetro.midrive.app.gallery.photo.PhotoViewerActivity;
import com.mibetro.midrive.app.gallery.video.VideoPlayerActivity;
import com.mibetro.midrive.app.mine.homepage.PersonalHomePageActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.model.PublishObject;
import com.mibetro.midrive.app.model.QiniuUploadToken;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.LocalMediaManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.GeocodeManager;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import analytics.Analytics;
import community.feed.FeedCreateService;
import community.feed.FeedTextCheckService;
import cloud.zallario.QiniuUploadTokenRequest;
import callback.ResponseCallback2;
import callback.UploadController;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Routed under /app_second/publish. The post arrives as a JSON PublishObject, either from launch
 * or from the saved draft.
 */
@Route(group = "app_second", path = "/app_second/publish", extras = 1)
public class PublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Package-visible so UploadCallbackImpl and UploadServiceConnection log under the same tag.
     */
    static final String TAG = "PublishActivity";
    /**
     * One key serves both the intent extra and the saved instance state, and both hold the same
     * JSON form.
     */
    private static final String EXTRA_PUBLISH_OBJECT = "publishObject";

    /**
     * Request codes that onActivityResult uses to tell the location picker, gallery picker, trim
     * screen and label picker apart.
     */
    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_PICK_MEDIA = 2;
    private static final int REQUEST_TRIM = 3;
    private static final int REQUEST_LABEL = 4;

    /**
     * Set when every picture or the video is removed; the grid then shows only the add cell and
     * publishing stays disabled.
     */
    private static final int MEDIA_TYPE_NONE = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;
    public static final int MEDIA_TYPE_PICTURE = 2;

    private TextView publishReturnView;
    private TextView publishView;
    private EditText textContentView;
    private TextView textCountView;
    private RecyclerView mediaRecyclerView;
    private View locationView;
    private View labelView;

    private View selectedLabelHintView;
    private View selectedLabelScrollView;
    private LinearLayout selectedLabelContainer;
    private RecyclerView labelListView;
    private View locationHintView;
    private LinearLayout locationContainer;
    private ImageView wxTimelineIcon;
    private ImageView qqIcon;
    private ImageView wbIcon;

    private GeocodeManager geocodeManager;
    /**
     * The single record of the post: media, upload flags and tokens, text, boards, location and
     * the created feed. Every change is followed by saveDraft so it can be reopened.
     */
    private PublishObject publishObject;
    /**
     * Set when the location picker returns its no-address choice. showLocationState then shows the
     * no-address text first, and upload requests skip the manual coordinates.
     */
    private boolean noAddress;
    private MediaAdapter mediaAdapter;
    private LabelAdapter labelAdapter;
    /**
     * Every known board keyed by id, filled by resetBoards; both the chip list and the available
     * list look names up here.
     */
    private SparseArray<FeedBoard> boardMap = new SparseArray<>();
    /**
     * Holds the ids listed in labelListView, which are the boards not chosen yet. removeBoardAt
     * takes ids out and removeBoard puts them back at the end.
     */
    private List<Integer> selectedBoardIds = new ArrayList<>();

    private HorizontalProgressDialog progressDialog;
    /**
     * Set while an upload service connection is bound and cleared again by UploadServiceConnection
     * on unbind or disconnect.
     */
    UploadController uploadController;
    private LocalMediaManager localMediaManager;
    /**
     * True only while the trim started from onCreate is open, so a cancelled first trim closes the
     * screen.
     */
    private boolean finishAfterTrim = false;

    private static final int SHARE_WECHAT = 1; // 微信朋友圈
    private static final int SHARE_WEIBO = 3; // 微博
    private static final int SHARE_QQ = 4; // QQ分享

    /**
     * Local broadcast that removes a media file from the post, with the local path in EXTRA_FILE.
     */
    public static final String ACTION_DELETE_FILE = "com.mibetro.midrive.app.gallery.publish.PublishActivity.delete.file";
    public static final String EXTRA_FILE = "file";

    /**
     * 0 means no share target. selectShare toggles it, and shareAfterPublish passes it on as
     * share_type.
     */
    private int shareType;

    private ISnsManager snsManager;

    /**
     * Defaults to true so a resolved GPS location is shown and sent until the user picks something
     * else in the location screen.
     */
    private boolean useGpsLocation = true;

    /**
     * Builds a PublishObject from gallery items and routes to this screen with it as JSON; an
     * empty argument list does nothing. Item type 0 is handled as video and type 1 as picture.
     */
    public static void launch(Activity activity, DBLocalMediaItem... mediaItems) {
        if (mediaItems.length > 0) {
            PublishObject publishObject = new PublishObject();
            // The first item decides the kind: if it is a video, only that one item is used and
            // the rest are ignored.
            if (mediaItems[0].getType().shortValue() == 0) {
                publishObject.setType(MEDIA_TYPE_VIDEO);
                PublishObject.VideoObject videoObject = new PublishObject.VideoObject();
                videoObject.setMediaItem(mediaItems[0]);
                publishObject.setVideo(videoObject);
            } else {
                publishObject.setType(MEDIA_TYPE_PICTURE);
                List<PublishObject.PictureObject> pictureObjects = new ArrayList<>();
                // Only type-1 items become pictures, so for [picture, video, picture] two pictures
                // are kept.
                for (DBLocalMediaItem mediaItem : mediaItems) {
                    if (mediaItem.getType().shortValue() == 1) {
                        PublishObject.PictureObject pictureObject = new PublishObject.PictureObject();
                        pictureObject.setMediaItem(mediaItem);
                        pictureObjects.add(pictureObject);
                    }
                }
                publishObject.setPictures(pictureObjects);
            }
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_PUBLISH_OBJECT, JSON.toJSONString(publishObject));
            RouterUtils.navigate("/app_second/publish", activity, bundle);
        }
    }

    /**
     * 接收到删除图片或视频的广播后，更新publishObject(当前发布的对象记录）
     */
    private BroadcastReceiver deleteFileReceiver = new BroadcastReceiver() {
        // Runs on the local broadcast registered in onCreate; empty paths are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_DELETE_FILE.equals(intent.getAction())) {
                String file = intent.getStringExtra(EXTRA_FILE);
                if (!TextUtils.isEmpty(file)) {
                    removeMediaFile(file);
                }
            }
        }
    };

    /**
     * Restores the post, registers the delete receiver and then builds the views. An untrimmed
     * video goes straight to the trim screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        hideTitleContainer();
        geocodeManager = BaseApplication.fromContext(this).getMapManager().getGeocodeManager(this);
        localMediaManager = LocalMediaManager.getInstance(this);
        snsManager = BaseApplication.fromContext(this).getSnsManager();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DELETE_FILE);
        // Registered before any early finish; onDestroy unregisters it, including when onCreate
        // returns early.
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteFileReceiver, filter);
        String json = null;
        // Restored state wins over the intent; noAddress and useGpsLocation come back only from
        // saved state.
        if (savedInstanceState != null) {
            json = savedInstanceState.getString(EXTRA_PUBLISH_OBJECT);
            noAddress = savedInstanceState.getBoolean("noAddress", false);
            useGpsLocation = savedInstanceState.getBoolean("useGpsLocation", true);
        } else {
            json = getIntent().getStringExtra(EXTRA_PUBLISH_OBJECT);
        }
        // With no JSON from either source, the last saved draft is reopened; an empty draft closes
        // the screen.
        if (TextUtils.isEmpty(json)) {
            json = (String) SharedPrefsUtil.getDefault(this, "saved.unfinish.feed", "");
        }
        if (TextUtils.isEmpty(json)) {
            finish();
            return;
        }

        publishObject = JSON.parseObject(json, PublishObject.class);
        // An untrimmed video opened here is trimmed before anything else. finishAfterTrim makes a
        // cancelled first trim close the screen instead of leaving an empty editor.
        if (publishObject.getType() == MEDIA_TYPE_VIDEO && publishObject.getVideo() != null && !publishObject.getVideo().isTrimed()) {
            finishAfterTrim = true;
            startVideoTrim(publishObject.getVideo());
        }
        // Views are bound before the two asynchronous loads because their results update the label
        // list and the location chip.
        initViews();
        loadBoards();
        loadGpsLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteFileReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole post, including upload flags and tokens, goes into the saved state, just as in
        // the draft.
        outState.putString(EXTRA_PUBLISH_OBJECT, JSON.toJSONString(publishObject));
        outState.putBoolean("noAddress", noAddress);
        outState.putBoolean("useGpsLocation", useGpsLocation);
    }

    /**
     * Advances the upload chain from the messages UploadCallbackImpl posts: what 1 is success, 2
     * failure, 3 cancel and 4 progress. The remote file name is in obj and a 0–100 progress in
     * arg1. A success marks the matching file uploaded, saves the draft so a later publish can
     * skip it, and starts the next step.
     */
    @Override
    public void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        String filename = (String) msg.obj;
        int progress = msg.arg1;
        int percent = 0;
        switch (msg.what) {
            case 1: // 上传成功
                if (publishObject.getType() == MEDIA_TYPE_VIDEO) {
                    // Files are told apart only by comparing the callback's file name with each
                    // stored token's file name. A success for any name other than the video or
                    // scaled-video token is taken as the thumbnail.
                    if (filename.equals(publishObject.getVideo().getVideoUploadToken().getFileName())) {
                        // 视频上传成功，上传分辨率缩放视频
                        publishObject.getVideo().setVideoUploaded(true);
                        saveDraft();
                        uploadVideoRs();
                    } else if (publishObject.getVideo().getRsUploadToken() != null
                            && filename.equals(publishObject.getVideo().getRsUploadToken().getFileName())) {
                        // 分辨率缩放视频上传成功，上传缩略图
                        publishObject.getVideo().setRsUploaded(true);
                        saveDraft();
                        uploadVideoThumb();
                    } else {
                        // 上传缩略图成功, 提交内容给服务器
                        publishObject.getVideo().setThumbUploaded(true);
                        saveDraft();
                        uploadFeed();
                    }
                } else if (publishObject.getType() == MEDIA_TYPE_PICTURE) {
                    // 查找已上传的图片
                    for (int i = 0; i < publishObject.getPictures().size(); i++) {
                        PublishObject.PictureObject pictureObject = publishObject.getPictures().get(i);
                        if (filename.equals(pictureObject.getUploadToken().getFileName())) {
                            pictureObject.setUploaded(true);
                            saveDraft();
                            // Continues with the next index; uploadPicture skips pictures already
                            // marked uploaded and calls uploadFeed once the index reaches the list
                            // size.
                            uploadPicture(i + 1);
                            break;
                        }
                    }
                }
                break;
            case 2: // 上传失败
                // Only the dialog and the screen-on flag are reset. Upload flags already saved
                // stay in the draft, so tapping publish again resumes from the failed file.
                progressDialog.dismiss();
                publishView.setKeepScreenOn(false);
                showSnack(getString(com.mibetro.midrive.base.R.string.net_error));
                break;
            case 3: // 上传取消
                publishView.setKeepScreenOn(false);
                break;
            case 4: // 上传进度
                if (publishObject.getType() == MEDIA_TYPE_VIDEO) {
                    if (filename.equals(publishObject.getVideo().getVideoUploadToken().getFileName())) {
                        // The main video takes the first 90 percent of the bar: progress 50
                        // becomes 45.
                        percent = progress * 90 / 100;
                    } else {
                        // Any other file fills the last ten percent: progress 50 becomes 95.
                        percent = 90 + progress / 10;
                    }
                } else if (publishObject.getType() == MEDIA_TYPE_PICTURE) {
                    for (int i = 0; i < publishObject.getPictures().size(); i++) {
                        if (filename.equals(publishObject.getPictures().get(i).getUploadToken().getFileName())) {
                            // Each picture gets an equal slice of the bar. With 3 pictures, the
                            // second (i = 1) at progress 60 gives 60/3 + 100*1/3 = 20 + 33 = 53.
                            percent = progress / publishObject.getPictures().size() + 100 * i / publishObject.getPictures().size();
                            break;
                        }
                    }
                }
                // A value of 0 shows an empty label instead of 0%.
                progressDialog.setPercent(percent == 0 ? "" : (percent + "%"), percent);
                break;
        }
    }

    /**
     * Binds views and listeners, fills the text field from the draft and sets up both lists. It
     * reads publishObject, so it must run after onCreate has parsed it.
     */
    private void initViews() {
        publishReturnView = (TextView) findViewById(R.id.publish_return);
        publishView = (TextView) findViewById(R.id.publish);
        textContentView = (EditText) findViewById(R.id.text_content);
        textCountView = (TextView) findViewById(R.id.text_count);
        mediaRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        locationView = findViewById(R.id.location);
        labelView = findViewById(R.id.label);

        selectedLabelHintView = findViewById(R.id.selected_label_hint);
        selectedLabelScrollView = findViewById(R.id.selected_label_scroll);
        selectedLabelContainer = (LinearLayout) findViewById(R.id.selected_label_container);
        labelListView = (RecyclerView) findViewById(R.id.label_list);
        locationHintView = findViewById(R.id.loaction_hint);
        locationContainer = (LinearLayout) findViewById(R.id.location_container);
        wxTimelineIcon = (ImageView) findViewById(R.id.wx_timeline_icon);
        wbIcon = (ImageView) findViewById(R.id.wb_icon);

        publishReturnView.setOnClickListener(this);
        publishView.setOnClickListener(this);
        locationView.setOnClickListener(this);
        labelView.setOnClickListener(this);
        wxTimelineIcon.setOnClickListener(this);
        if (qqIcon != null) {
            qqIcon.setOnClickListener(this);
        }
        wbIcon.setOnClickListener(this);

        // The text is set before the watcher is attached, so restoring it does not trigger a draft
        // save.
        if (!TextUtils.isEmpty(publishObject.getText())) {
            textContentView.setText(publishObject.getText());
        }
        textContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter shows the raw length while the stored text is trimmed. Typing "  hi
                // " shows 5 and stores "hi", and whitespace-only text leaves publishing disabled.
                textCountView.setText(String.valueOf(editable.length()));
                publishObject.setText(editable.toString().trim());
                updatePublishButton();
                // The draft is rewritten on every edit, so the text is there for the onCreate
                // fallback.
                saveDraft();
            }
        });
        showLocationState();
        // shareType starts at 0, so selecting 0 toggles to 0 and only paints every share icon in
        // its disabled state.
        selectShare(0);
        updatePublishButton();

        // The media grid has three columns; MediaAdapter decides which cells hold media and which
        // is the add cell.
        mediaRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mediaRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mediaAdapter = new MediaAdapter();
        mediaRecyclerView.setAdapter(mediaAdapter);

        // Available boards are laid out as chips that wrap left to right across rows.
        FlexboxLayoutManager labelLayoutManager = new FlexboxLayoutManager(this);
        labelLayoutManager.setFlexWrap(FlexWrap.WRAP);
        labelLayoutManager.setFlexDirection(FlexDirection.ROW);
        labelLayoutManager.setAlignItems(AlignItems.STRETCH);
        labelLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        labelListView.setLayoutManager(labelLayoutManager);
        labelAdapter = new LabelAdapter();
        labelListView.setAdapter(labelAdapter);
    }

    /**
     * Asks for confirmation before leaving whenever a POI, text, a video object or at least one
     * picture is present; otherwise it leaves at once. Confirming finishes without clearing the
     * draft.
     */
    @Override
    public void onBackPressedSupport() {
        if (publishObject != null &&
                (!TextUtils.isEmpty(publishObject.getPoi()) ||
                        !TextUtils.isEmpty(publishObject.getText()) ||
                        (publishObject.getType() == MEDIA_TYPE_VIDEO && publishObject.getVideo() != null) ||
                        (publishObject.getType() == MEDIA_TYPE_PICTURE && publishObject.getPictures() != null && publishObject.getPictures().size() > 0))) {
            MessageDialog exitDialog = new MessageDialog(this);
            exitDialog.setMessage(getString(R.string.publish_exit));
            exitDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
            exitDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            exitDialog.show();
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * Runs when the location chip is tapped. It drops the manual location and turns off both
     * no-address and GPS use, so showLocationState falls back to the hint even though a resolved
     * GPS location may still be stored.
     */
    private void clearLocation(View view) {
        publishObject.setCoordinatesLat(null);
        publishObject.setCoordinatesLng(null);
        publishObject.setPoiName(null);
        publishObject.setPoi(null);
        noAddress = false;
        useGpsLocation = false;
        showLocationState();
    }

    /**
     * Handles the top bar, location, label and share-icon taps.
     */
    @Override
    public void onClick(View view) {
        // When ClickGuard reports a rapid click the tap is ignored, so a double tap cannot open
        // two dialogs or screens.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        if (view.getId() == R.id.publish_return) {
            onBackPressed();
        } else if (view.getId() == R.id.publish) {
            Analytics.onEvent("Event_community_publish");
            // On a mobile network the user first confirms, and the message shows the total size of
            // the local media files from computeUploadSize. Either path ends in
            // checkTextThenPublish.
            if (NetworkUtils.isMobileNetwork()) {
                MessageDialog confirmDialog = new MessageDialog(this);
                confirmDialog.setMessage(getString(R.string.publish_large_file_on_4g, FileUtil.formatFileSize(computeUploadSize(), null, 0)));
                confirmDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                confirmDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkTextThenPublish();
                    }
                });
                confirmDialog.show();
            } else {
                checkTextThenPublish();
            }
        } else if (view.getId() == R.id.location) {
            // Builds the arguments for the location picker: the resolved GPS location when it has
            // a POI, and then exactly one of the no-address flag, the manual location or the
            // use-GPS flag.
            boolean gpsFound = false;
            Bundle bundle = new Bundle();
            if (publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
                gpsFound = true;
                bundle.putString("gpslatitude", publishObject.getGpsLocation().getLatitude());
                bundle.putString("gpslongitude", publishObject.getGpsLocation().getLongitude());
                bundle.putString("gpspoi", publishObject.getGpsLocation().getPoi());
            }
            if (noAddress) {
                bundle.putBoolean("noaddress", noAddress);
            } else if (!(gpsFound && useGpsLocation)) {
                // Manual values are sent unless a GPS POI exists and is the current choice. With
                // no GPS POI they are sent even when useGpsLocation is true.
                bundle.putString("latitude", publishObject.getCoordinatesLat());
                bundle.putString("longitude", publishObject.getCoordinatesLng());
                bundle.putString("poiname", publishObject.getPoiName());
                bundle.putString("poi", publishObject.getPoi());
            } else {
                bundle.putBoolean("useGpsLocation", useGpsLocation);
            }
            RouterUtils.navigateForResult(this, "/app_third/publish/location", bundle, REQUEST_LOCATION);
        } else if (view.getId() == R.id.label) {
            // The label picker gets every known board (key_param1) and the ids chosen so far
            // (key_param2). Its result comes back in the same keys and goes to resetBoards.
            Bundle bundle = new Bundle();
            if (boardMap != null && boardMap.size() > 0) {
                ArrayList<FeedBoard> list = new ArrayList<>();
                for (int i = 0; i < boardMap.size(); i++) {
                    list.add(boardMap.valueAt(i));
                }
                bundle.putParcelableArrayList("key_param1", list);
            }
            if (publishObject.getBoards() != null && publishObject.getBoards().size() > 0) {
                ArrayList<Integer> list = new ArrayList<>();
                for (int i = 0; i < publishObject.getBoards().size(); i++) {
                    list.add(publishObject.getBoards().get(i).id);
                }
                bundle.putIntegerArrayList("key_param2", list);
            }
            RouterUtils.navigateForResult(this, "/app_third/publish/label", bundle, REQUEST_LABEL);
        } else if (view.getId() == R.id.wx_timeline_icon) {
            selectShare(SHARE_WECHAT);
        } else if (view.getId() == R.id.wb_icon) {
            selectShare(SHARE_WEIBO);
        }
    }

    /**
     * Tapping a chosen board chip removes the chip view and hands the board back to the available
     * list.
     */
    private void onBoardRemoveClick(FeedBoard item, View view) {
        selectedLabelContainer.removeView(view);
        removeBoard(item);
    }

    /**
     * Moves a board from the chosen list back to the available list, appending its id at the end
     * and notifying that insert. When no board remains chosen, the hint replaces the chip row.
     */
    private void removeBoard(FeedBoard item) {
        List<FeedBoard> list = publishObject.getBoards();
        list.remove(item);
        selectedBoardIds.add(item.id);
        labelAdapter.notifyItemInserted(selectedBoardIds.size() - 1);
        if (list.size() <= 0) {
            selectedLabelHintView.setVisibility(View.VISIBLE);
            selectedLabelScrollView.setVisibility(View.GONE);
        }
        updatePublishButton();
    }

    /**
     * Persists the whole PublishObject as JSON in default shared preferences. onCreate reads this
     * key when it gets no other JSON, so the last state can be reopened.
     */
    private void saveDraft() {
        SharedPrefsUtil.putDefault(this, "saved.unfinish.feed", JSON.toJSONString(publishObject));
    }

    /**
     * Moves the tapped available board into the chosen set. It is refused with a message once
     * three boards are chosen, and ignored for positions outside the list, which covers the -1 a
     * holder reports when it has no adapter position.
     */
    private void removeBoardAt(int position) {
        if (publishObject.getBoards() != null && publishObject.getBoards().size() >= 3) {
            showSnack(getString(R.string.publish_add_label_max));
            return;
        }
        if (position > selectedBoardIds.size() - 1 ||
                position < 0) {
            return;
        }
        // The argument is an int, so this removes by index rather than by value.
        Integer id = selectedBoardIds.remove(position);
        if (id == null) {
            return;
        }
        FeedBoard item = boardMap.get(id);
        if (item == null) {
            return;
        }
        // The list item is removed before addBoardLabel appends the chip and adds the board to
        // publishObject.
        labelAdapter.notifyItemRemoved(position);
        addBoardLabel(item);
    }

    /**
     * Rebuilds both board lists from a full board set. Every board goes into boardMap, ids in
     * selectedIds are left out of the available list, and the chosen chips are then recreated in
     * selectedIds order. With selectedIds null, as when loadBoards calls it, every board is
     * available and none is chosen.
     */
    private void resetBoards(List<FeedBoard> boards, List<Integer> selectedIds) {
        boardMap.clear();
        selectedBoardIds.clear();
        for (FeedBoard item : boards) {
            boardMap.put(item.id, item);
            if (selectedIds != null && selectedIds.contains(item.id)) {
                continue;
            }
            selectedBoardIds.add(item.id);
        }
        labelAdapter.notifyDataSetChanged();

        selectedLabelContainer.removeAllViews();
        if (publishObject.getBoards() != null) {
            publishObject.getBoards().clear();
        }
        // The hint is shown first, and addBoardLabel hides it again as soon as one chip is added.
        selectedLabelHintView.setVisibility(View.VISIBLE);
        selectedLabelScrollView.setVisibility(View.GONE);
        if (selectedIds != null) {
            for (Integer id : selectedIds) {
                addBoardLabel(boardMap.get(id));
            }
        }
    }

    /**
     * Chooses the location label by priority: the no-address text, then the manual POI, then the
     * GPS POI when useGpsLocation is set. With none of these the hint shows and any chip is
     * removed.
     */
    private void showLocationState() {
        if (noAddress) {
            showLocationLabel(getString(R.string.no_display_address));
        } else if (!TextUtils.isEmpty(publishObject.getPoi())) {
            showLocationLabel(publishObject.getPoi());
        } else if (useGpsLocation && publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
            showLocationLabel(publishObject.getGpsLocation().getPoi());
        } else {
            locationHintView.setVisibility(View.VISIBLE);
            locationContainer.removeAllViews();
        }
    }

    /**
     * Shows the text in a single location chip. It reuses the chip if it is the container's only
     * child, otherwise it replaces the contents with a newly inflated chip, so repeated calls
     * never stack chips.
     */
    private void showLocationLabel(String text) {
        locationHintView.setVisibility(View.GONE);
        View labelView = null;
        if (locationContainer.getChildCount() == 1) {
            labelView = locationContainer.getChildAt(0);
        } else {
            labelView = LayoutInflater.from(this).inflate(R.layout.item_publish_label, null);
            locationContainer.removeAllViews();
            locationContainer.addView(labelView);
        }
        View container = labelView.findViewById(R.id.container);
        TextView nameView = (TextView) labelView.findViewById(R.id.name);
        labelView.findViewById(R.id.delete).setVisibility(View.VISIBLE);
        container.setBackgroundResource(R.drawable.bg_label_lightseagreen);
        nameView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.lightseagreen));
        nameView.setText(text);
        labelView.setOnClickListener(view -> clearLocation(view));
    }

    /**
     * Appends a chip for the board, labelled with its name prefixed by #, and adds the board to
     * publishObject, creating the list when it is null.
     */
    private void addBoardLabel(FeedBoard board) {
        View labelView = LayoutInflater.from(this).inflate(R.layout.item_publish_label, null);
        View container = labelView.findViewById(R.id.container);
        TextView nameView = (TextView) labelView.findViewById(R.id.name);
        labelView.findViewById(R.id.delete).setVisibility(View.VISIBLE);
        container.setBackgroundResource(R.drawable.bg_label_lightseagreen);
        nameView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.lightseagreen));
        nameView.setText("#" + board.name);
        // Tapping the chip removes this same board object from the chosen list by equality.
        labelView.setOnClickListener(view -> onBoardRemoveClick(board, view));
        selectedLabelContainer.addView(labelView);
        if (publishObject.getBoards() == null) {
            publishObject.setBoards(new ArrayList<>());
        }
        publishObject.getBoards().add(board);

        selectedLabelHintView.setVisibility(View.GONE);
        selectedLabelScrollView.setVisibility(View.VISIBLE);
        updatePublishButton();
    }

    /**
     * Toggles the share target. Choosing the current one clears it to 0. Choosing another selects
     * it only if its app is installed; otherwise a dialog explains and nothing changes. The icons
     * are repainted afterwards.
     */
    private void selectShare(int type) {
        if (shareType == type) {
            shareType = 0;
        } else {
            // 先判断微信是否已安装
            if (type == SHARE_WECHAT && !snsManager.isWXInstalled(this)) {
                MessageDialog messageDialog = new MessageDialog(this);
                messageDialog.setMessage(getString(com.mibetro.midrive.base.R.string.wx_share_not_install));
                messageDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), null);
                messageDialog.show();
                return;
            }

            // 先判断微博是否已安装
            if (type == SHARE_WEIBO && !snsManager.isWBInstalled(this)) {
                MessageDialog messageDialog = new MessageDialog(this);
                messageDialog.setMessage(getString(com.mibetro.midrive.base.R.string.wb_share_not_install));
                messageDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), null);
                messageDialog.show();
                return;
            }

            // 先判断QQ是否已安装
            if (type == SHARE_QQ && !snsManager.isQQZoneInstalled(this)) {
                MessageDialog messageDialog = new MessageDialog(this);
                messageDialog.setMessage(getString(com.mibetro.midrive.base.R.string.qq_share_not_install));
                messageDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), null);
                messageDialog.show();
                return;
            }
            shareType = type;
        }
        // Each icon is lit only for the current shareType.
        if (shareType == SHARE_WECHAT) {
            wxTimelineIcon.setImageResource(R.mipmap.ic_publish_wx_time_line_normal);
        } else {
            wxTimelineIcon.setImageResource(R.mipmap.ic_publish_wx_time_line_disable);
        }
        if (qqIcon != null) {
            if (shareType == SHARE_QQ) {
                qqIcon.setImageResource(R.mipmap.ic_publish_qq_normal);
            } else {
                qqIcon.setImageResource(R.mipmap.ic_publish_qq_disable);
            }
        }
        if (shareType == SHARE_WEIBO) {
            wbIcon.setImageResource(R.mipmap.ic_publish_wb_normal);
        } else {
            wbIcon.setImageResource(R.mipmap.ic_publish_wb_disable);
        }
    }

    /**
     * Publishing is enabled only with at least one board, non-empty trimmed text and media: a
     * non-empty picture list, or a video that has finished trimming. Otherwise the button is
     * dimmed to 40% and disabled.
     */
    private void updatePublishButton() {
        if (publishObject != null && publishObject.getType() == MEDIA_TYPE_PICTURE &&
                publishObject.getBoards() != null && publishObject.getBoards().size() > 0 &&
                !TextUtils.isEmpty(publishObject.getText()) &&
                publishObject.getPictures() != null && publishObject.getPictures().size() > 0) {
            publishView.setAlpha(1f);
            publishView.setEnabled(true);
        } else if (publishObject != null && publishObject.getType() == MEDIA_TYPE_VIDEO &&
                publishObject.getBoards() != null && publishObject.getBoards().size() > 0 &&
                !TextUtils.isEmpty(publishObject.getText()) &&
                publishObject.getVideo() != null && publishObject.getVideo().isTrimed()) {
            publishView.setAlpha(1f);
            publishView.setEnabled(true);
        } else {
            publishView.setAlpha(0.4f);
            publishView.setEnabled(false);
        }
    }

    /**
     * Sends the text to the server check first. An error is shown as a snack and stops the flow,
     * and a response moves on to publishFeed.
     */
    private void checkTextThenPublish() {
        FeedTextCheckService service = new FeedTextCheckService(this, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String errorMsg) {
                showSnack(errorMsg);
            }

            @Override
            public void onResponse(Boolean pass) {
                publishFeed();
            }
        });
        service.checkFeedText(publishObject.getText());
    }

    // 依次上传视频、缩放视频、缩略图或图片，全部完成后提交内容，已提交则分享
    private void publishFeed() {
        // Each call runs the first stage whose flag is unset, so a retry after a failure resumes
        // where it stopped. The order is video upload, scaled video (only when a scaled output
        // name exists), thumbnail, feed creation, and finally sharing once a feed is stored.
        if (publishObject.getType() == MEDIA_TYPE_VIDEO && publishObject.getVideo() != null && publishObject.getVideo().isTrimed()) {
            if (!publishObject.getVideo().isVideoUploaded()) {
                uploadVideo();
            } else if (!TextUtils.isEmpty(publishObject.getVideo().getRsOutputName()) && !publishObject.getVideo().isRsUploaded()) {
                uploadVideoRs();
            } else if (!publishObject.getVideo().isThumbUploaded()) {
                uploadVideoThumb();
            } else if (publishObject.getFeed() == null) {
                uploadFeed();
            } else {
                shareAfterPublish();
            }
        } else if (publishObject.getType() == MEDIA_TYPE_PICTURE && publishObject.getPictures() != null && publishObject.getPictures().size() > 0) {
            // For pictures, the first one not yet uploaded starts the chain. When all are uploaded
            // the feed is created, or shared if it already exists.
            for (int i = 0; i < publishObject.getPictures().size(); i++) {
                if (!publishObject.getPictures().get(i).isUploaded()) {
                    uploadPicture(i);
                    return;
                }
            }
            if (publishObject.getFeed() == null) {
                uploadFeed();
                return;
            }
            shareAfterPublish();
        }
    }

    /**
     * Ends a publish. It closes the progress dialog, opens the personal feed page with the new
     * feed id, text, share image, media kind and shareType, and broadcasts a finish to this and
     * the related gallery screens.
     */
    private void shareAfterPublish() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        hideProgressDialog();
        String imgPath = null;
        if (publishObject.getType() == MEDIA_TYPE_VIDEO) {
            imgPath = publishObject.getVideo().getThumbPath();
        } else {
            // Picture posts use the first picture's local file as the share image; video posts use
            // the thumbnail.
            imgPath = publishObject.getPictures().get(0).getMediaItem().getPath();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", LoginManager2.getInstance().getUserToken().getUserID());
        bundle.putString("share_feed_id", publishObject.getFeed().getId());
        bundle.putString("share_text", publishObject.getText());
        bundle.putString("share_img_path", imgPath);
        bundle.putBoolean("share_media_type", publishObject.getType() == MEDIA_TYPE_VIDEO);
        bundle.putInt("share_type", shareType);
        RouterUtils.navigate("/app_second/feed/personal", this, bundle);
        BaseProjectActivity.sendFinishBroadcast(this, true,
                PersonalHomePageActivity.class.getName(),
                PublishActivity.class.getName(),
                LocalGalleryActivity.class.getName(),
                VideoPlayerActivity.class.getName(),
                PhotoViewerActivity.class.getName());
    }

    /**
     * Creates the feed on the server from the uploaded files. On success it sets the bar to 100%,
     * stores the returned Feed, clears the draft and goes to sharing. On error it resets the
     * dialog and the screen-on flag and shows a message, using the blacklist text for code 503005.
     */
    private void uploadFeed() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            showProgressDialog();
        }
        FeedCreateService service = new FeedCreateService(this, new ResponseCallback2<Feed>() {
            @Override
            public void onError(int code, String errorMsg) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                hideProgressDialog();
                publishView.setKeepScreenOn(false);
                if (503005 == code) {
                    showSnack(getString(com.mibetro.midrive.base.R.string.upload_community_black_list, errorMsg));
                } else {
                    showSnack(errorMsg);
                }
            }

            @Override
            public void onResponse(Feed feed) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.setPercent("100%", 100);
                    }
                }
                publishView.setKeepScreenOn(false);
                // The feed is stored before shareAfterPublish, which reads its id. After
                // clearDraft a reopened screen no longer restores this post.
                publishObject.setFeed(feed);
                clearDraft();
                shareAfterPublish();
            }
        });
        String lat = null;
        String lng = null;
        String poi = null;
        // Location precedence, the same in every upload request: a GPS POI when useGpsLocation is
        // on, else the manual values unless noAddress is set, else nothing.
        if (useGpsLocation && publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
            lat = publishObject.getGpsLocation().getLatitude();
            lng = publishObject.getGpsLocation().getLongitude();
            poi = publishObject.getGpsLocation().getPoi();
        } else if (!noAddress) {
            lat = publishObject.getCoordinatesLat();
            lng = publishObject.getCoordinatesLng();
            poi = publishObject.getPoi();
        }
        List<String> bids = null;
        // Board ids are sent as strings; with no boards chosen, bids stays null rather than empty.
        if (publishObject.getBoards() != null && publishObject.getBoards().size() > 0) {
            bids = new ArrayList<>();
            for (FeedBoard item : publishObject.getBoards()) {
                bids.add(String.valueOf(item.id));
            }

        }
        if (publishObject.getType() == MEDIA_TYPE_VIDEO) {
            // Video feeds refer to the uploaded main video by its token's object id and file name;
            // the scaled video and thumbnail are not passed here.
            service.createVideoFeed(lat, lng, poi, publishObject.getText(), bids,
                    publishObject.getVideo().getVideoUploadToken().getObjectId(),
                    publishObject.getVideo().getVideoUploadToken().getFileName(), publishObject.getVideo().getPlaybackRate());
        } else if (publishObject.getType() == MEDIA_TYPE_PICTURE) {
            // Picture ids keep the list order, which is the order shown in the grid.
            String[] pictureIds = new String[publishObject.getPictures().size()];
            for (int i = 0; i < publishObject.getPictures().size(); i++) {
                pictureIds[i] = publishObject.getPictures().get(i).getUploadToken().getObjectId();
            }
            service.createFeedWithPictures(lat, lng, poi, publishObject.getText(), bids, pictureIds);
        }
    }

    /**
     * Writes an empty string, which onCreate treats as no draft.
     */
    private void clearDraft() {
        SharedPrefsUtil.putDefault(this, "saved.unfinish.feed", "");
    }

    /**
     * Drops the media whose local path equals file, then refreshes the button, draft and grid. For
     * pictures only the first match is removed, and when the last one goes the type becomes
     * MEDIA_TYPE_NONE. A video is dropped only when file equals its video path.
     */
    private void removeMediaFile(String file) {
        if (publishObject != null && publishObject.getType() == MEDIA_TYPE_PICTURE && publishObject.getPictures() != null && publishObject.getPictures().size() > 0) {
            List<PublishObject.PictureObject> list = publishObject.getPictures();
            Iterator<PublishObject.PictureObject> iterator = list.iterator();
            while (iterator.hasNext()) {
                PublishObject.PictureObject pictureObject = iterator.next();
                if (pictureObject != null) {
                    if (file.equals(pictureObject.getMediaItem().getPath())) {
                        iterator.remove();
                        break;
                    }
                }
            }
            if (list.size() <= 0) {
                publishObject.setType(MEDIA_TYPE_NONE);
                publishObject.setPictures(null);
            }
            updatePublishButton();
            saveDraft();
            mediaAdapter.notifyDataSetChanged();
        } else if (publishObject != null && publishObject.getType() == MEDIA_TYPE_VIDEO && publishObject.getVideo() != null) {
            if (file.equals(publishObject.getVideo().getVideoPath())) {
                publishObject.setType(MEDIA_TYPE_NONE);
                publishObject.setVideo(null);
                updatePublishButton();
                saveDraft();
                mediaAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Starts the trim screen through an implicit intent with the source path, a start time, the
     * HEVC flag and the item's ext file as rs_path. The result comes back to onActivityResult
     * under REQUEST_TRIM.
     */
    private void startVideoTrim(PublishObject.VideoObject video) {
        Intent intent = new Intent("com.mibetro.midrive.action.video.trim");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("file", video.getMediaItem().getPath());
        // Without a create timestamp, the current time is sent as videoStart.
        intent.putExtra("videoStart", video.getMediaItem().getCreateTimeStamp() != null ? video.getMediaItem().getCreateTimeStamp() : System.currentTimeMillis());
        intent.putExtra("hevc", video.getMediaItem().getHevc());
        intent.putExtra("rs_path", video.getMediaItem().getExtFile());
        startActivityForResult(intent, REQUEST_TRIM);
    }

    /**
     * Dispatches results by request code. Location, picked media and labels need RESULT_OK and
     * data, while a trim result is handled for every result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK && data != null) {
            // Both flags default to false when the result omits them, so a plain manual pick
            // clears both.
            noAddress = data.getBooleanExtra("noaddress", false);
            useGpsLocation = data.getBooleanExtra("useGpsLocation", false);
            // Choosing no address or GPS discards the manual location; a manual pick stores it and
            // saves the draft.
            if (noAddress || useGpsLocation) {
                publishObject.setCoordinatesLat(null);
                publishObject.setCoordinatesLng(null);
                publishObject.setPoiName(null);
                publishObject.setPoi(null);
            } else {
                publishObject.setCoordinatesLat(data.getStringExtra("latitude"));
                publishObject.setCoordinatesLng(data.getStringExtra("longitude"));
                publishObject.setPoiName(data.getStringExtra("poiname"));
                publishObject.setPoi(data.getStringExtra("poi"));
                saveDraft();
            }
            showLocationState();
        } else if (requestCode == REQUEST_PICK_MEDIA && resultCode == RESULT_OK && data != null) {
            // The picker returns local file names. The current media is reset first, and the first
            // file's type decides between one video and a picture list.
            List<String> files = data.getStringArrayListExtra("fileNameList");
            List<PublishObject.PictureObject> pictureObjects = new ArrayList<>();
            publishObject.setType(MEDIA_TYPE_NONE);
            publishObject.setVideo(null);
            if (files != null && files.size() > 0) {
                // A video is trimmed before it is shown; the draft is saved only after the trim
                // result arrives.
                DBLocalMediaItem item = localMediaManager.findItem(files.get(0));
                if (item.getType().shortValue() == 0) {
                    PublishObject.VideoObject videoObject = new PublishObject.VideoObject();
                    videoObject.setMediaItem(item);
                    publishObject.setType(MEDIA_TYPE_VIDEO);
                    publishObject.setVideo(videoObject);
                    publishObject.setPictures(null);
                    startVideoTrim(videoObject);
                    return;
                } else {
                    for (String name : files) {
                        DBLocalMediaItem pic = localMediaManager.findItem(name);
                        if (pic.getType().shortValue() == 1) {
                            // A picture already in the post is reused with its upload flag and
                            // token, so picking it again does not upload it again.
                            PublishObject.PictureObject pictureObject = findPicture(pic.getPath());
                            if (pictureObject == null) {
                                pictureObject = new PublishObject.PictureObject();
                                pictureObject.setMediaItem(pic);
                            }
                            pictureObjects.add(pictureObject);
                        }
                    }
                }
            }
            // The picture list is replaced, not merged. If no picture passes the type filter, the
            // post has no media.
            publishObject.setPictures(null);
            if (pictureObjects.size() > 0) {
                publishObject.setType(MEDIA_TYPE_PICTURE);
                publishObject.setPictures(pictureObjects);
            }
            updatePublishButton();
            saveDraft();
            mediaAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_TRIM) {
            if (resultCode == RESULT_OK && data != null) {
                // setTrimResult fills in the trimmed video details from the result intent, and the
                // grid then shows a video cell instead of the add cell.
                publishObject.getVideo().setTrimResult(data);
                updatePublishButton();
                saveDraft();
                mediaAdapter.notifyDataSetChanged();
            } else if (finishAfterTrim) {
                finish();
            } else {
                // A cancelled trim after a later pick removes the video and leaves a post with no
                // media.
                publishObject.setType(MEDIA_TYPE_NONE);
                publishObject.setVideo(null);
                updatePublishButton();
                saveDraft();
                mediaAdapter.notifyDataSetChanged();
            }
            // Reset after any trim result, so only the first trim can close the screen.
            finishAfterTrim = false;
        } else if (requestCode == REQUEST_LABEL && resultCode == RESULT_OK && data != null) {
            List<FeedBoard> boards = data.getParcelableArrayListExtra("key_param1");
            List<Integer> selectedIds = data.getIntegerArrayListExtra("key_param2");
            // An empty or missing board list leaves the current selection unchanged.
            if (boards != null && boards.size() > 0) {
                resetBoards(boards, selectedIds);
            }
        }
    }

    /**
     * Sums the sizes in bytes of the local media files that exist. Missing files count as zero and
     * a post without media gives 0. Only the main video is counted, not the scaled video or the
     * thumbnail.
     */
    private long computeUploadSize() {
        long size = 0;
        if (publishObject.getType() == MEDIA_TYPE_VIDEO && publishObject.getVideo() != null && publishObject.getVideo().getVideoPath() != null) {
            File file = new File(publishObject.getVideo().getVideoPath());
            if (file.exists()) {
                size += file.length();
            }
        } else if (publishObject.getType() == MEDIA_TYPE_PICTURE && publishObject.getPictures() != null) {
            for (PublishObject.PictureObject pictureObject : publishObject.getPictures()) {
                File file = new File(pictureObject.getMediaItem().getPath());
                if (file.exists()) {
                    size += file.length();
                }
            }
        }
        return size;
    }

    /**
     * Shows the blacklist message with the server's reason text filled in.
     */
    private void showBlackListDialog(String reason) {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage(getString(com.mibetro.midrive.base.R.string.upload_community_black_list, reason));
        messageDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), null);
        messageDialog.show();
    }

    /**
     * Shown for the token error codes 503002 and 503003.
     */
    private void showResourceLimitDialog() {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage(getString(R.string.publish_resource_limited));
        messageDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), null);
        messageDialog.show();
    }

    /**
     * Holds one grid cell. View types 0 and 1 are the trimmed video (at least or below 1.7:1), 2
     * is a picture and 3 is the add cell. Video cells are 114dp tall and as wide as the video's
     * aspect ratio needs.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        View deleteView;

        public MediaViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0 || viewType == 1 || viewType == 2) {
                imageView = itemView.findViewById(R.id.img);
                if (viewType == 0) {
                    float maxHeight = DensityUtils.dpToPx(getResources(), 114);
                    float width = maxHeight * 16f / 9f;
                    if (publishObject.getVideo() != null) {
                        // The width follows the real aspect ratio: at 3x density the height is
                        // 342px, and a 1920x1080 video gets 342*1920/1080 = 608px.
                        width = maxHeight * publishObject.getVideo().getVideoWidth() / publishObject.getVideo().getVideoHeight();
                    }
                    ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                    lp.height = (int) maxHeight;
                    lp.width = (int) width;
                    itemView.setLayoutParams(lp);
                } else if (viewType == 1) {
                    float maxHeight = DensityUtils.dpToPx(getResources(), 114);
                    float width = maxHeight * 4f / 3f;
                    if (publishObject.getVideo() != null) {
                        width = maxHeight * publishObject.getVideo().getVideoWidth() / publishObject.getVideo().getVideoHeight();
                    }
                    ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                    lp.height = (int) maxHeight;
                    lp.width = (int) width;
                    itemView.setLayoutParams(lp);
                }
            }
            deleteView = itemView.findViewById(R.id.delete);
            if (deleteView != null) {
                deleteView.setOnClickListener(this);
            }
            itemView.setOnClickListener(this);
        }

        /**
         * Opens the gallery in pick mode; its selection comes back under REQUEST_PICK_MEDIA.
         */
        private void openLocalGallery(Bundle bundle) throws Exception {
            RouterUtils.navigate("/app_second/localgallery", PublishActivity.this, bundle, REQUEST_PICK_MEDIA);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.delete) {
                // Only picture cells act on delete. The adapter position indexes the picture list
                // directly because pictures take positions 0 to size-1.
                if (getItemViewType() == 2 && publishObject.getPictures() != null) {
                    PublishObject.PictureObject pictureObject = publishObject.getPictures().get(getAdapterPosition());
                    removeMediaFile(pictureObject.getMediaItem().getPath());
                }
            } else {
                if (getItemViewType() == 2 && publishObject.getType() == MEDIA_TYPE_PICTURE) {
                    // The picture viewer gets every picture path and the tapped index.
                    ArrayList<String> fileList = new ArrayList<>();
                    for (PublishObject.PictureObject item : publishObject.getPictures()) {
                        fileList.add(item.getMediaItem().getPath());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("file_list", fileList);
                    bundle.putInt("file_pos", getAdapterPosition());
                    SystemUtils.startActivity(PublishActivity.this, PublishPhotoViewerActivity.class, bundle);
                } else if ((getItemViewType() == 0 || getItemViewType() == 1) && publishObject.getType() == MEDIA_TYPE_VIDEO && publishObject.getVideo() != null) {
                    // Video cells open the viewer with the trimmed video path, the HEVC flag and
                    // the playback rate.
                    Bundle bundle = new Bundle();
                    bundle.putString("url", publishObject.getVideo().getVideoPath());
                    bundle.putBoolean("hevc", publishObject.getVideo().getMediaItem().getHevc());
                    bundle.putFloat("playback_rate", publishObject.getVideo().getPlaybackRate());
                    SystemUtils.startActivity(PublishActivity.this, PublishVideoViewerActivity.class, bundle);
                } else if (getItemViewType() == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("pick", true);
                    // Current pictures are passed as preselected so the picker's result, which
                    // replaces the list, keeps them.
                    if (publishObject.getType() == MEDIA_TYPE_PICTURE &&
                            publishObject.getPictures() != null &&
                            publishObject.getPictures().size() > 0) {
                        ArrayList<String> fileList = new ArrayList<>();
                        for (PublishObject.PictureObject item : publishObject.getPictures()) {
                            fileList.add(item.getMediaItem().getPath());
                        }
                        bundle.putStringArrayList("pickSelected", fileList);
                    }
                    // The picker is capped at nine, matching the grid's nine cells.
                    bundle.putInt("pickPhotoLimit", 9);
                    // The gallery opens only once storage write permission is granted.
                    requestPermissions(() -> openLocalGallery(bundle), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        }
    }

    /**
     * Feeds the media grid from publishObject. Count and view type are worked out on every call,
     * so callers notify after each change.
     */
    class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {

        @Override
        public int getItemViewType(int position) {
            if (publishObject.getType() == MEDIA_TYPE_VIDEO) {
                if (publishObject.getVideo() != null && publishObject.getVideo().isTrimed()) {
                    // A 1920x1080 video (1.78) gets type 0 and a 1440x1080 one (1.33) gets type 1.
                    // An untrimmed video shows only the add cell.
                    if (publishObject.getVideo().getVideoWidth() * 1.0f / publishObject.getVideo().getVideoHeight() < 1.7f) {
                        return 1;
                    }
                    return 0;
                }
                return 3;
            } else if (publishObject.getType() == MEDIA_TYPE_PICTURE &&
                    publishObject.getPictures() != null &&
                    position < publishObject.getPictures().size() &&
                    position < 9) {
                return 2;
            } else {
                // Positions past the last picture, or from 9 on, are the add cell.
                return 3;
            }
        }

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types 0 and 1 share the video layout, 2 uses the picture layout and any other type
            // uses the add layout.
            if (viewType == 0 || viewType == 1) {
                return new MediaViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_publish_video, parent, false), viewType);
            } else if (viewType == 2) {
                return new MediaViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_publish_picture, parent, false), viewType);
            }
            return new MediaViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_publish_add, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position) {
            // Only video and picture cells load an image; the add cell keeps its layout content.
            if (getItemViewType(position) == 0 || getItemViewType(position) == 1) {
                loadImage(publishObject.getVideo().getThumbPath(), holder.imageView);
            } else if (getItemViewType(position) == 2) {
                PublishObject.PictureObject pictureObject = publishObject.getPictures().get(position);
                loadImage(pictureObject.getMediaItem().getPath(), holder.imageView);
            }
        }

        @Override
        public int getItemCount() {
            // Pictures get an extra add cell until there are nine: 4 pictures give 5 cells, and 9
            // or more give exactly 9 with no add cell. A video or an empty post has one cell.
            if (publishObject == null) {
                return 0;
            } else if (publishObject.getType() == MEDIA_TYPE_VIDEO) {
                return 1;
            } else if (publishObject.getType() == MEDIA_TYPE_PICTURE &&
                    publishObject.getPictures() != null &&
                    publishObject.getPictures().size() > 0) {
                if (publishObject.getPictures().size() >= 9) {
                    return 9;
                }
                return publishObject.getPictures().size() + 1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Finds a picture in the current post by local path. An empty path never matches, and a
     * missing list gives null.
     */
    private PublishObject.PictureObject findPicture(String path) {
        List<PublishObject.PictureObject> pictureObjects = publishObject.getPictures();
        if (pictureObjects != null && pictureObjects.size() > 0) {
            for (PublishObject.PictureObject item : pictureObjects) {
                if (!TextUtils.isEmpty(path) && path.equals(item.getMediaItem().getPath())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Uploads the picture at index, or creates the feed once index reaches the list size. Pictures
     * already uploaded are skipped by recursing to the next index. It opens a progress dialog when
     * none is showing and keeps the screen on during the upload.
     */
    private void uploadPicture(int index) {
        // Progress before the file starts is the share of pictures already done: index 2 of 4
        // gives 50%.
        int percent = index * 100 / publishObject.getPictures().size();
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(this);
            progressDialog.setMessage(getString(R.string.publish_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.hideCloseButton();
            publishView.setKeepScreenOn(true);
        }

        progressDialog.setPercent(percent == 0 ? "" : (percent + "%"), percent);
        if (index >= publishObject.getPictures().size()) {
            uploadFeed();
        } else {
            PublishObject.PictureObject temp = publishObject.getPictures().get(index);
            if (temp.isUploaded()) {
                uploadPicture(index + 1);
            } else {
                String lat = null;
                String lng = null;
                String poi = null;
                if (useGpsLocation && publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
                    lat = publishObject.getGpsLocation().getLatitude();
                    lng = publishObject.getGpsLocation().getLongitude();
                    poi = publishObject.getGpsLocation().getPoi();
                } else if (!noAddress) {
                    lat = publishObject.getCoordinatesLat();
                    lng = publishObject.getCoordinatesLng();
                    poi = publishObject.getPoi();
                }
                // Each picture asks the server for a token carrying the device details, location,
                // capture time and output name. The token's file name is what the upload callbacks
                // later match on.
                new QiniuUploadTokenRequest(this, new ResponseCallback2<QiniuUploadToken>() {
                    @Override
                    public void onError(int code, String errorMsg) {
                        progressDialog.dismiss();
                        publishView.setKeepScreenOn(false);
                        // Codes 503002 and 503003 show the resource-limit dialog and 503005 the
                        // blacklist dialog. Every error ends this run, and publish can be tapped
                        // again.
                        if (503002 == code || 503003 == code) {
                            showResourceLimitDialog();
                        } else if (503005 == code) {
                            showBlackListDialog(errorMsg);
                        } else {
                            showSnack(errorMsg);
                        }
                    }

                    @Override
                    public void onResponse(QiniuUploadToken qiniuUploadToken) {
                        temp.setUploadToken(qiniuUploadToken);
                        //记录上传Token
                        saveDraft();
                        // The upload starts only after the token is in the draft;
                        // handleCustomMessage and uploadFeed read it back from the picture object.
                        startQiniuUpload(temp.getMediaItem().getPath(), temp.getUploadToken().getFileName(), temp.getUploadToken().getUploadToken());
                    }
                }).requestPoiUploadToken(temp.getMediaItem().getDeviceType(), temp.getMediaItem().getDeviceModule(),
                        temp.getMediaItem().getChannel(), temp.getMediaItem().getDeviceId(), lat, lng, poi,
                        temp.getMediaItem().getCreateTimeStamp(), temp.getOutputName());
            }
        }
    }

    /**
     * Second video stage: uploads the scaled video when the trim produced one, otherwise it goes
     * straight to the thumbnail. The bar is set to 70% at the start.
     */
    private void uploadVideoRs() {
        if (TextUtils.isEmpty(publishObject.getVideo().getRsOutputName())) {
            uploadVideoThumb();
            return;
        }
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(this);
            progressDialog.setMessage(getString(R.string.publish_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.hideCloseButton();
            publishView.setKeepScreenOn(true);
        }
        progressDialog.setPercent("70%", 70);

        String lat = null;
        String lng = null;
        if (useGpsLocation && publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
            lat = publishObject.getGpsLocation().getLatitude();
            lng = publishObject.getGpsLocation().getLongitude();
        } else if (!noAddress) {
            lat = publishObject.getCoordinatesLat();
            lng = publishObject.getCoordinatesLng();
        }
        // The request passes the main video's uploaded file name, so this stage needs uploadVideo
        // to have stored its token first. No POI is sent for this file.
        new QiniuUploadTokenRequest(this, new ResponseCallback2<QiniuUploadToken>() {
            @Override
            public void onError(int code, String errorMsg) {
                progressDialog.dismiss();
                publishView.setKeepScreenOn(false);
                if (503002 == code || 503003 == code) {
                    showResourceLimitDialog();
                } else {
                    showSnack(errorMsg);
                }
            }

            @Override
            public void onResponse(QiniuUploadToken qiniuUploadToken) {
                publishObject.getVideo().setRsUploadToken(qiniuUploadToken);
                //记录上传Token
                saveDraft();
                startQiniuUpload(publishObject.getVideo().getRsPath(),
                        publishObject.getVideo().getRsUploadToken().getFileName(),
                        publishObject.getVideo().getRsUploadToken().getUploadToken());
            }
        }).requestFileUploadToken(publishObject.getVideo().getMediaItem().getDeviceType(), publishObject.getVideo().getMediaItem().getDeviceModule(),
                publishObject.getVideo().getMediaItem().getChannel(), publishObject.getVideo().getMediaItem().getDeviceId(),
                lat, lng, publishObject.getVideo().getStartTime(), publishObject.getVideo().getRsOutputName(),
                publishObject.getVideo().getVideoUploadToken().getFileName());
    }

    /**
     * Third video stage: uploads the thumbnail and sets the bar to 90%. handleCustomMessage takes
     * its success as the last file and answers with uploadFeed.
     */
    private void uploadVideoThumb() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(this);
            progressDialog.setMessage(getString(R.string.publish_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.hideCloseButton();
            publishView.setKeepScreenOn(true);
        }
        progressDialog.setPercent("90%", 90);

        String lat = null;
        String lng = null;
        if (useGpsLocation && publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
            lat = publishObject.getGpsLocation().getLatitude();
            lng = publishObject.getGpsLocation().getLongitude();
        } else if (!noAddress) {
            lat = publishObject.getCoordinatesLat();
            lng = publishObject.getCoordinatesLng();
        }
        // As with the scaled video, the request refers to the main video's file name and sends no
        // POI.
        new QiniuUploadTokenRequest(this, new ResponseCallback2<QiniuUploadToken>() {
            @Override
            public void onError(int code, String errorMsg) {
                progressDialog.dismiss();
                publishView.setKeepScreenOn(false);
                if (503002 == code || 503003 == code) {
                    showResourceLimitDialog();
                } else {
                    showSnack(errorMsg);
                }
            }

            @Override
            public void onResponse(QiniuUploadToken qiniuUploadToken) {
                publishObject.getVideo().setThumbUploadToken(qiniuUploadToken);
                //记录上传Token
                saveDraft();
                startQiniuUpload(publishObject.getVideo().getThumbPath(),
                        publishObject.getVideo().getThumbUploadToken().getFileName(),
                        publishObject.getVideo().getThumbUploadToken().getUploadToken());
            }
        }).requestFileUploadToken(publishObject.getVideo().getMediaItem().getDeviceType(), publishObject.getVideo().getMediaItem().getDeviceModule(),
                publishObject.getVideo().getMediaItem().getChannel(), publishObject.getVideo().getMediaItem().getDeviceId(),
                lat, lng, publishObject.getVideo().getStartTime(), publishObject.getVideo().getThumbOutputName(),
                publishObject.getVideo().getVideoUploadToken().getFileName());
    }

    /**
     * First video stage: requests a video token with the trimmed range, output name, HEVC flag and
     * dimensions, then uploads the trimmed file. Success continues in handleCustomMessage with
     * uploadVideoRs.
     */
    private void uploadVideo() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(this);
            progressDialog.setMessage(getString(R.string.publish_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.hideCloseButton();
            publishView.setKeepScreenOn(true);
        }
        // The bar starts with an empty label; progress messages then fill it from 0 to 90%.
        progressDialog.setPercent("", 0);

        String lat = null;
        String lng = null;
        String poi = null;
        if (useGpsLocation && publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
            lat = publishObject.getGpsLocation().getLatitude();
            lng = publishObject.getGpsLocation().getLongitude();
            poi = publishObject.getGpsLocation().getPoi();
        } else if (!noAddress) {
            lat = publishObject.getCoordinatesLat();
            lng = publishObject.getCoordinatesLng();
            poi = publishObject.getPoi();
        }

        new QiniuUploadTokenRequest(this, new ResponseCallback2<QiniuUploadToken>() {
            @Override
            public void onError(int code, String errorMsg) {
                progressDialog.dismiss();
                publishView.setKeepScreenOn(false);
                if (503002 == code || 503003 == code) {
                    showResourceLimitDialog();
                } else if (503005 == code) {
                    showBlackListDialog(errorMsg);
                } else {
                    showSnack(errorMsg);
                }
            }

            @Override
            public void onResponse(QiniuUploadToken qiniuUploadToken) {
                publishObject.getVideo().setVideoUploadToken(qiniuUploadToken);
                //记录上传Token
                saveDraft();
                startQiniuUpload(publishObject.getVideo().getVideoPath(),
                        publishObject.getVideo().getVideoUploadToken().getFileName(),
                        publishObject.getVideo().getVideoUploadToken().getUploadToken());
            }
        }).requestVideoUploadToken(publishObject.getVideo().getMediaItem().getDeviceType(), publishObject.getVideo().getMediaItem().getDeviceModule(),
                publishObject.getVideo().getMediaItem().getChannel(), publishObject.getVideo().getMediaItem().getDeviceId(),
                lat, lng, poi, publishObject.getVideo().getStartTime(), publishObject.getVideo().getEndTime(),
                publishObject.getVideo().getVideoOutputName(), publishObject.getVideo().getMediaItem().getHevc(),
                publishObject.getVideo().getVideoWidth(), publishObject.getVideo().getVideoHeight());
    }

    /**
     * Loads the board list from the server. A result is applied only while boardMap is empty, so a
     * list already set from the label screen is kept. Unsuccessful results are ignored and errors
     * are logged.
     */
    private void loadBoards() {
        addDisposable(MiDriveApi.getFeedBoardList().subscribe(result -> {
            if (!result.isSuccess()) {
                return;
            }
            if (boardMap.size() <= 0 && result.resultBodyObject != null && result.resultBodyObject.size() > 0) {
                resetBoards(result.resultBodyObject, null);
            }
        }, e -> AppLogger.errorTag(TAG, "loadBoardData", e)));
    }

    /**
     * Resolves a location from the first media item (the video, or the first picture), stores it
     * as the GPS location and refreshes the location label. Errors are ignored, so without a
     * result only a manual location can be used.
     */
    private void loadGpsLocation() {
        DBLocalMediaItem gpsMedia = null;
        if (publishObject.getType() == MEDIA_TYPE_VIDEO && publishObject.getVideo() != null) {
            gpsMedia = publishObject.getVideo().getMediaItem();
        } else if (publishObject.getType() == MEDIA_TYPE_PICTURE && publishObject.getPictures() != null && publishObject.getPictures().size() > 0) {
            gpsMedia = publishObject.getPictures().get(0).getMediaItem();
        }
        if (gpsMedia != null) {
            addDisposable(AppUtils.resolveLocation(gpsMedia).subscribe(item ->  {
                PublishObject.GpsLocation gpsLocation = new PublishObject.GpsLocation();
                gpsLocation.setLatitude(item.getLatitude());
                gpsLocation.setLongitude(item.getLongitude());
                gpsLocation.setPoiName(item.getPoiName());
                gpsLocation.setPoi(item.getPoiAddress());
                publishObject.setGpsLocation(gpsLocation);
                showLocationState();
            }, e -> {
            }));
        }
    }

    /**
     * Loads a local file centre-cropped with a placeholder, skipping both Glide caches so each
     * bind reads the file again.
     */
    private void loadImage(String file, ImageView imageView) {
        Glide.with(this).load(file).centerCrop().placeholder(ImageUtils2.defaultImageRes)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);
    }

    /**
     * A chip in the available-board list; tapping it moves that board into the chosen set through
     * removeBoardAt.
     */
    class LabelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        public LabelViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View view) {
            removeBoardAt(getAdapterPosition());
        }
    }

    /**
     * Lists the available boards: the position indexes selectedBoardIds and the name comes from
     * boardMap.
     */
    class LabelAdapter extends RecyclerView.Adapter<LabelViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull LabelViewHolder holder, int position) {
            Integer id = selectedBoardIds.get(position);
            FeedBoard item = boardMap.get(id);
            holder.nameView.setText("#" + item.name);
        }

        @NonNull
        @Override
        public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LabelViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_publish_label, parent, false));
        }

        @Override
        public int getItemCount() {
            return selectedBoardIds != null ? selectedBoardIds.size() : 0;
        }
    }

    /**
     * Binds the upload service with a new connection for each file, naming this package on the
     * intent so only this app's service matches. The upload itself starts in
     * UploadServiceConnection.onServiceConnected, and results come back through the handler.
     */
    public void startQiniuUpload(String path, String fileName, String uploadToken) {
        Intent intent = new Intent("com.mibetro.midrive.action.qiniuuploadservice");
        intent.setPackage(getPackageName());
        UploadServiceConnection connection = new UploadServiceConnection(this, path, fileName, uploadToken);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }


}
