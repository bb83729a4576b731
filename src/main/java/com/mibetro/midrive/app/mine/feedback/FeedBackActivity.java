/*
 * Collects one feedback report and submits it through FeedBackPresenter. The report holds a
 * category, a description, a contact, and optionally a device, an occurrence time, a device log
 * and an app log. Text watchers, pickers and the log switch write each field into uploadObject as
 * the user edits; the presenter is given the same uploadObject. After most edits,
 * updateCommitState re-checks whether the commit button may be enabled, and the required fields
 * depend on presenter.getType(). Choosing a category reshapes the form and may load devices or zip
 * the app log. Success and failure both end in a dialog whose button finishes the activity, and a
 * global layout listener scrolls the form when the visible window shrinks.
 */
package com.mibetro.midrive.app.mine.feedback;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Lifecycle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.set.SettingsActivity;
import com.mibetro.midrive.app.model.UploadObject;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.DateTimePickerDialog;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SwitchButton;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.SystemUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Route(extras = 1, group = "app_third", path = "/app_third/feedback")
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FeedBackActivity";
    /**
     * Only used as the right-hand number of the length counter in maxSize; the shown code does not
     * cut input at this length.
     */
    private final int maxContentLength = 300; // 最大输入字符数
    private final String logFilePath = FileUtil.getFilesRootPath() + File.separator + "log.zip";

    @Override
    public void onClick(View v) {
        // Closes the soft keyboard of whichever input holds focus before submit() runs.
        if (v.getId() == R.id.btn_commit) {
            if (mContentEt.hasFocus()) {
                inputMethodManager.hideSoftInputFromWindow(mContentEt.getWindowToken(), 0);
            } else if (mContactEt.hasFocus()) {
                inputMethodManager.hideSoftInputFromWindow(mContactEt.getWindowToken(), 0);
            }
            submit();
        } else if (v.getId() == R.id.tvChooseDevice) {
            // The picker's choice goes to onDeviceSelected, which stores the device and shows its
            // name.
            presenter.showDevicePicker(this::onDeviceSelected);
        } else if (v.getId() == R.id.max_size) {
            // clickTimes is a sliding window of the last five tap times: the older entries shift
            // one slot left and the newest goes at the end.
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            //从开机到当前时间的时长 毫秒
            clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
            // The branch fires when the oldest of the five taps is at most 3000 ms old; for
            // example, taps at 1000, 1500, 2000, 2500 and 3200 ms give 1000 >= 3200 - 3000 = 200,
            // so the device token fills the content field.
            if (clickTimes[0] >= (SystemClock.uptimeMillis() - 3 * 1000)) {
                IPusher pusher = MiDrive.getInstanceFrom(this).getPusher();
                if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())) {
                    mContentEt.setText(pusher.getDeviceToken());
                }
                // Clearing the window means the next trigger needs five new taps.
                Arrays.fill(clickTimes, 0);
            }
        } else if (v.getId() == R.id.tvQuestionType) {
            // Labels keep the order of feedbackTypes, so the index returned by the picker maps
            // back through feedbackTypes.get(i) in onQuestionTypeSelected.
            List<String> types = new ArrayList<>();
            for (FeedbackType t : feedbackTypes) {
                types.add(t.getLabel(this));
            }
            presenter.showTypePicker(types, this::onQuestionTypeSelected);
        } else if (v.getId() == R.id.tvChooseTime) {
            showTimePicker();
        } else if (v.getId() == R.id.tvGetDeviceLog) {
            // A device log can only be exported after a device has been picked or loaded.
            if (device == null) {
                showSnackById(R.string.feedback_choose_device_tips);
                return;
            }
            final String deviceLogCacheDir = FileUtil.getFilesSubPath("device_log");
            // onStart, onSuccess and onError each rewrite the log subtitle, so it always shows the
            // latest export state.
            presenter.exportDeviceLog(device, deviceLogCacheDir, new FeedBackPresenter.ExportCallback() {
                @Override
                public void onSuccess(Pair<String, File> result) {
                    final String logFileAbsPath = result.second.getAbsolutePath();
                    final String mime = SystemUtils.getMimeType(new File(logFileAbsPath), "*/*");

                    // The file name is the text after the last '/', and type 1 marks a device log.
                    // The app log uses type 2, so turning the switch off removes only type 2
                    // files.
                    UploadObject.FileBean file = new UploadObject.FileBean(logFileAbsPath.substring(logFileAbsPath.lastIndexOf("/") + 1), 1)
                            .setFilePath(logFileAbsPath)
                            .setContentType(mime);

                    uploadObject.appendFileList(file);
                    // result.first is inserted into the feedback_get_a_log format string.
                    logSubTitleText.setText(String.format(Locale.getDefault(), getString(R.string.feedback_get_a_log), result.first));
                }

                @Override
                public void onError(String msg) {
                    logSubTitleText.setText(R.string.feedback_can_not_find_device_log);
                    // The subtitle is updated in every case, but the failure dialog only appears
                    // while the activity is resumed.
                    if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        return;
                    }
                    MessageDialog dialog = new MessageDialog(FeedBackActivity.this);
                    dialog.setDialogTitle(getString(R.string.feedback_find_device_log_failtrue_dialog_title));
                    dialog.setMessage(getString(R.string.feedback_find_device_log_failture_tips), Gravity.START);
                    dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                    dialog.setRightButton(getString(R.string.feedback_go_connect), this::openSettings);
                    dialog.show();
                }

                @Override
                public void onStart() {
                    logSubTitleText.setText(R.string.feedback_getting_device_log);
                }

                private void openSettings(View view) {
                    // Sends a finish broadcast that carries SettingsActivity's class name, then
                    // closes this screen.
                    BaseProjectActivity.sendFinishBroadcast(FeedBackActivity.this, true, SettingsActivity.class.getName());
                    finish();
                }
            });
        }
    }

    // 最大统计触发点击数
    long[] clickTimes = new long[5];

    /**
     * EDOG_TROUBLE swaps the contact label and input for the image and video upload hints; every
     * other type shows contact and hides the hints.
     */
    private void updateTypeViews(FeedbackType type) {
        if (type == FeedbackType.EDOG_TROUBLE) {
            tvContactDesc.setVisibility(View.GONE);
            mContactEt.setVisibility(View.GONE);

            tvUpLoadImageDesc.setVisibility(View.VISIBLE);
            tvUpLoadVideoDesc.setVisibility(View.VISIBLE);
        } else {
            tvContactDesc.setVisibility(View.VISIBLE);
            mContactEt.setVisibility(View.VISIBLE);

            tvUpLoadImageDesc.setVisibility(View.GONE);
            tvUpLoadVideoDesc.setVisibility(View.GONE);
        }
    }

    private PlatformDevice device;
    private SimpleDateFormat dateFormat;

    /**
     * Sets the order of the type picker; onCreate adds three types, and setEdogTroubleEnabled may
     * append EDOG_TROUBLE.
     */
    public List<FeedbackType> feedbackTypes = new ArrayList<>();

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        mRootScrollView = findViewById(R.id.rootView);
        mContentEt = findViewById(R.id.feedback_content);

        maxSize = findViewById(R.id.max_size);

        // The counter starts at zero against maxContentLength.
        maxSize.setText(AppUtils.joinPath("0", String.valueOf(maxContentLength)));
        maxSize.setOnClickListener(this);

        mContactEt = findViewById(R.id.feedback_contact);
        typeTextView = findViewById(R.id.tvQuestionType);
        // Shows the default USE_SUGGESTION label until the user picks a type.
        typeTextView.setText(feedbackType.getLabel(this));

        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rereads the whole field on each change, so the counter always shows the full
                // current length.
                String str = mContentEt.getText().toString();

                maxSize.setText(AppUtils.joinPath(String.valueOf(str.length()), String.valueOf(maxContentLength)));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Content is stored untrimmed, while the contact below is trimmed before it is
                // stored.
                uploadObject.setContent(mContentEt.getText().toString());
                updateCommitState();
            }
        });

        mContactEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = mContactEt.getText().toString().trim();
                uploadObject.setContact(str);
                updateCommitState();
            }
        });

        // Both handlers ignore hasFocus, so gaining or losing focus turns on scroll adjustment for
        // the next global layout.
        mContentEt.setOnFocusChangeListener(this::onContentFocusChanged);
        mContactEt.setOnFocusChangeListener(this::onContactFocusChanged);
        mCommitBtn = findViewById(R.id.btn_commit);
        mCommitBtn.setOnClickListener(this);
        typeTextView.setOnClickListener(this);
        clCenter = findViewById(R.id.clCenter);
        tvChooseDevice = findViewById(R.id.tvChooseDevice);
        tvChooseTime = findViewById(R.id.tvChooseTime);
        tvGetDeviceLog = findViewById(R.id.tvGetDeviceLog);
        logSubTitleText = findViewById(R.id.tvLogSubTitle);
        switchButton = findViewById(R.id.switchButton);
        tvDevice = findViewById(R.id.tvDevice);
        tvDesc = findViewById(R.id.tvDesc);
        tvUpLoadImageDesc = findViewById(R.id.tvUpLoadImageDesc);
        tvUpLoadVideoDesc = findViewById(R.id.tvUpLoadVideoDesc);
        tvContactDesc = findViewById(R.id.tvContactDesc);
        tvChooseDevice.setOnClickListener(this);
        tvChooseTime.setOnClickListener(this);
        tvGetDeviceLog.setOnClickListener(this);
        switchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When getType() is 2, the log switch is forced on. Returning true consumes the
                // touch, so the user can't turn it off.
                if (presenter.getType() == 2) {
                    switchButton.setChecked(true);
                    return true;
                }
                return false;
            }
        });
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                AppLogger.debugTag("FeedBackActivity888", "onCheckedChanged: isChecked-->" + isChecked);
                // Checking attaches the app log, zipping it the first time; unchecking removes the
                // type 2 entry from the upload list.
                if (isChecked) {
                    prepareLogFile();
                } else {
                    uploadObject.removeFile(2, null);
                    AppLogger.debugTag("FeedBackActivity888", "onCheckedChanged: \u5173\u95ed");
                }
            }
        });

        // Prefills the contact with the user's mobile number, or with the email when no mobile is
        // set.
        if (presenter.getUser() != null) {
            if (!TextUtils.isEmpty(presenter.getUser().getMobile())) {
                mContactEt.setText(presenter.getUser().getMobile());
            } else if (!TextUtils.isEmpty(presenter.getUser().getEmail())) {
                mContactEt.setText(presenter.getUser().getEmail());
            }
        }
        // Starts the time picker at the current time; uploadObject only receives a time once one
        // is picked in onTimeSelected.
        occurrenceTime = System.currentTimeMillis();
    }

    /**
     * The zip is built once and cached in logFile; later calls only re-attach the cached file.
     */
    private void prepareLogFile() {
        if (logFile == null) {
            // The log directory to zip depends on whether logging is enabled.
            final String logDirPathByLocation = FileUtil.getLogDirPathByLocation(MiDrive.getInstanceFrom(this).isLogEnabled());
            // Registering the subscription through addDisposable ties it to the activity's
            // disposables.
            addDisposable(presenter.zipAppLog(logDirPathByLocation)
                    .subscribe(this::onLogFileReady, FeedBackActivity::onLogFileError));
        } else {
            AppLogger.debugTag("FeedBackActivity888", "onCheckedChanged: not first");
            attachLogFile();
        }
    }

    private void requestDevices() {
        presenter.selectElectronicDogDevice(this::onDevicesLoaded);
    }

    private void onDevicesLoaded(PlatformDevice devices) {
        device = devices;
        // A null device leaves the field empty. In getType() == 1 mode this keeps commit
        // disabled.
        tvChooseDevice.setText(device != null ? device.getName() : "");
    }

    /**
     * Same effect as onContactFocusChanged.
     */
    private void onContentFocusChanged(View v, boolean hasFocus) {
        setAdjustLayout(true);
    }

    private void onContactFocusChanged(View v, boolean hasFocus) {
        setAdjustLayout(true);
    }

    /**
     * Caches the zip so later switch toggles skip rezipping.
     */
    private void onLogFileReady(File result) throws Exception {
        logFile = result;
        attachLogFile();
        AppLogger.debugTag("FeedBackActivity888", "onCheckedChanged: first time set " + logFile.getAbsolutePath());
    }

    /**
     * Failure is only logged; no file is attached.
     */
    private static void onLogFileError(Throwable e) throws Exception {
        AppLogger.debugTag("FeedBackActivity888", "onCheckedChanged: " + e.getMessage());
    }

    private void onDeviceSelected(PlatformDevice d) {
        device = d;
        tvChooseDevice.setText(d.getName());
    }

    /**
     * i is an index into feedbackTypes in picker order.
     */
    private void onQuestionTypeSelected(Integer i) {
        feedbackType = feedbackTypes.get(i);
        typeTextView.setText(feedbackType.getLabel(this));
        // The device and time section is hidden only for USE_SUGGESTION.
        clCenter.setVisibility(feedbackType == FeedbackType.USE_SUGGESTION ? View.GONE : View.VISIBLE);
        updateTypeViews(feedbackType);
        uploadObject.setCategory(feedbackType.getCode());
        switch (feedbackType) {
            // Clearing device and unchecking the switch drops any device and app log data left
            // over from an earlier type.
            case USE_SUGGESTION:
                // 清除历史选项
                uploadObject.clearDeviceLogTimeMsg();
                device = null;
                tvDevice.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                // 不需要日志
                switchButton.setChecked(false);
                // 问题描述
                tvDesc.setText(getString(R.string.explain));
                mContentEt.setHint(getString(R.string.setting_feedback_content_hint));
                break;
            case DEVICE_TROUBLE:
                // The star drawable on the device label is shown for DEVICE_TROUBLE and
                // EDOG_TROUBLE and cleared for the other two types.
                tvDevice.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_star, null), null);
                requestDevices();
                // 不需要日志
                switchButton.setChecked(false);
                // 问题描述
                tvDesc.setText(getString(R.string.explain));
                mContentEt.setHint(getString(R.string.setting_feedback_content_hint));
                break;
            case APP_TROUBLE:
                // 清除旧数据
                tvDevice.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                requestDevices();
                // Checking the switch fires onCheckedChanged, and prepareLogFile is also called
                // directly here.
                switchButton.setChecked(true);
                prepareLogFile();
                // 问题描述
                tvDesc.setText(getString(R.string.explain));
                mContentEt.setHint(getString(R.string.setting_feedback_content_hint));
                break;
            // This case leaves the log switch as it is.
            case EDOG_TROUBLE:
                tvDevice.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_star, null), null);
                requestDevices();
                // 问题描述
                tvDesc.setText(R.string.setting_feedback_happen_address);
                mContentEt.setHint(R.string.setting_feedback_edog_input_hint);
                break;
        }
        // The visible fields and the category have changed, so commit eligibility is checked
        // again.
        updateCommitState();
    }

    /**
     * pair.first supplies the timestamp and pair.second the label shown to the user.
     */
    private void onTimeSelected(androidx.core.util.Pair<Date, String> pair) {
        occurrenceTime = pair.first.getTime();
        uploadObject.setOccurrenceTime(occurrenceTime);
        tvChooseTime.setText(pair.second);
        updateCommitState();
    }

    /**
     * Both outcomes go to showSubmitResult; an error passes null, which shows the failure dialog.
     */
    private void onSubmitSuccess(SubmitResult r) throws Exception {
        showSubmitResult(r);
    }

    private void onSubmitError(Throwable e) throws Exception {
        // Only a SubmitException has a message to log; other errors are just reported as failure.
        if (e instanceof SubmitException) {
            AppLogger.debugTag("FeedBackActivity888", "submit: " + ((SubmitException) e).errorMessage);
        }
        showSubmitResult(null);
    }

    /**
     * Closes the activity after either the success dialog or the failure dialog.
     */
    private void onResultConfirmed(View v) {
        finish();
    }

    private int screenHeight;

    /**
     * Scrolls to an absolute y equal to the height hidden below the visible frame. For example,
     * with a screen of 2400 and a visible bottom of 1500, it scrolls to 900; with no keyboard the
     * offset is near 0.
     */
    private void adjustScroll() {
        Rect r = new Rect();
        mRootScrollView.getWindowVisibleDisplayFrame(r);
        int offset = screenHeight - r.bottom;
        mRootScrollView.smoothScrollTo(0, offset);
    }

    /**
     * Requires logFile to be non-null; callers only reach here after the zip is cached.
     */
    private void attachLogFile() {
        final String logFileAbsPath = logFile.getAbsolutePath();
        // The name is taken after the last '/', and the MIME type falls back to application/zip.
        UploadObject.FileBean file = new UploadObject.FileBean(logFileAbsPath.substring(logFileAbsPath.lastIndexOf("/") + 1), 2)
                .setContentType(SystemUtils.getMimeType(new File(logFileAbsPath), "application/zip"))
                .setFilePath(logFileAbsPath);
        uploadObject.appendFileList(file);
    }

    /**
     * 时间选择器
     */
    private void showTimePicker() {
        // Reuses one dialog, ignores taps while it is open, and presets it to occurrenceTime on
        // each show.
        if (timePickerDialog != null && timePickerDialog.isShowing())
            return;
        if (timePickerDialog == null) {
            timePickerDialog = new DateTimePickerDialog(this);
            timePickerDialog.setOnTimeSelectedListener(this::onTimeSelected);
        }
        timePickerDialog.setTime(occurrenceTime);
        timePickerDialog.show();
    }

    private EditText mContactEt;
    private EditText mContentEt;
    private TextView maxSize;
    private TextView typeTextView;
    private TextView mCommitBtn;
    private TextView tvChooseDevice;
    private TextView tvChooseTime;
    private TextView tvGetDeviceLog;
    private TextView logSubTitleText;
    private SwitchButton switchButton;
    private ConstraintLayout clCenter;
    private NestedScrollView mRootScrollView;
    private TextView tvDevice;
    private TextView tvDesc;
    private TextView tvUpLoadImageDesc;
    private TextView tvUpLoadVideoDesc;
    private TextView tvContactDesc;
    /**
     * The same instance is passed to the presenter, so the edits made here are what uploadFeedback
     * sends.
     */
    private final UploadObject uploadObject = new UploadObject();

    // 默认使用建议
    private FeedbackType feedbackType = FeedbackType.USE_SUGGESTION;
    private FeedBackPresenter presenter;
    private InputMethodManager inputMethodManager;
    private long occurrenceTime;
    private DateTimePickerDialog timePickerDialog;

    private File logFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The format pattern comes from resources with an English locale and is passed to the
        // presenter.
        dateFormat = new SimpleDateFormat(getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMddHHmm), Locale.ENGLISH);
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.setting_feedback);
        feedbackTypes.add(FeedbackType.USE_SUGGESTION);
        feedbackTypes.add(FeedbackType.DEVICE_TROUBLE);
        feedbackTypes.add(FeedbackType.APP_TROUBLE);
        // The presenter shares uploadObject and must exist before initViews, which calls getUser()
        // and getType().
        presenter = new FeedBackPresenter(this, dateFormat, uploadObject);
        // The presenter observes this activity's lifecycle.
        getLifecycle().addObserver(presenter);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The second value of the screen size pair is used as the height for adjustScroll.
        screenHeight = (int) AppUtils.getScreenSize(this).second;
        initViews();
        // The listener holds the activity only weakly and is removed in onStop.
        layoutListener = new GlobalLayoutListener(this);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void updateCommitState() {
        // The type text is the label shown in typeTextView, so it is non-empty once initViews has
        // set it.
        String type = typeTextView.getText().toString().trim();
        String content = mContentEt.getText().toString();
        String contact = mContactEt.getText().toString();
        // getType() 0 needs type, content and contact. 1 also needs time and device. Any other
        // value needs time but not device. All texts must be non-blank.
        if (presenter.getType() == 0) {
            mCommitBtn.setEnabled(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(content.trim()) && !TextUtils.isEmpty(contact.trim()));
        } else if (presenter.getType() == 1) {
            String time = tvChooseTime.getText().toString().trim();
            String device = tvChooseDevice.getText().toString().trim();
            mCommitBtn.setEnabled(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(time) && !TextUtils.isEmpty(device) && !TextUtils.isEmpty(content.trim()) && !TextUtils.isEmpty(contact.trim()));
        } else {
            String time = tvChooseTime.getText().toString().trim();
            mCommitBtn.setEnabled(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(time) && !TextUtils.isEmpty(content.trim()) && !TextUtils.isEmpty(contact.trim()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    public FeedbackType getFeedbackType() {
        return feedbackType;
    }

    private GlobalLayoutListener layoutListener;

    public boolean adjustLayout = true;

    /**
     * The weak reference keeps the decor view's observer from holding the activity; layouts after
     * destruction are ignored.
     */
    private static class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final WeakReference<FeedBackActivity> activityRef;

        public GlobalLayoutListener(FeedBackActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onGlobalLayout() {
            FeedBackActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            if (activity.adjustLayout) {
                activity.adjustScroll();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    public void setAdjustLayout(boolean enable) {
        adjustLayout = enable;
    }

    /**
     * The trimmed contact must be classified as account type 1; otherwise a snack explains the
     * problem and nothing is uploaded.
     */
    public void submit() {
        final String contact = mContactEt.getText().toString().trim();
        if (AppUtils.getAccountType(contact) != 1) {
            // The message shown depends on AppUtils.isNotExcludedDevice().
            showSnack(getString(AppUtils.isNotExcludedDevice() ? R.string.login_account_cant_match_intl : R.string.bind_phone_or_email_illegal));
            return;
        }

        addDisposable(presenter.uploadFeedback(uploadObject)
                .subscribe(this::onSubmitSuccess,
                        this::onSubmitError));
    }

    /**
     * Passing false never removes the type; it must be called before the type picker opens for
     * EDOG_TROUBLE to be listed.
     */
    public void setEdogTroubleEnabled(boolean enabled) {
        if (enabled && !feedbackTypes.contains(FeedbackType.EDOG_TROUBLE)) {
            feedbackTypes.add(FeedbackType.EDOG_TROUBLE);
        }
    }

    /**
     * A null result or an empty feedbackNo shows the failure dialog; the dialog cannot be
     * cancelled, so its single button, which finishes the activity, is the only way out.
     */
    public void showSubmitResult(final SubmitResult result) {
        MessageDialog dialog = new MessageDialog(this);

        dialog.setCancelable(false);

        if (result != null && !TextUtils.isEmpty(result.feedbackNo)) {
            dialog.setDialogTitle(getString(R.string.feedback_submit_success));
            // Each status is chosen from its upload flag and filled into the success message with
            // the feedback number.
            final String imgStatus = getString(result.imageUploaded ? com.mibetro.midrive.base.R.string.uploaded : com.mibetro.midrive.base.R.string.upload_not);
            final String videoStatus = getString(result.videoUploaded ? com.mibetro.midrive.base.R.string.uploaded : com.mibetro.midrive.base.R.string.upload_not);

            dialog.setMessage(String.format(Locale.getDefault(),
                    getString(R.string.feedback_upload_success_tips), result.feedbackNo,
                    imgStatus, videoStatus));
        } else {
            dialog.setDialogTitle(getString(R.string.feedback_submit_failture));
            dialog.setMessage(getString(R.string.feedback_upload_failture_tips));
        }

        dialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), this::onResultConfirmed);

        dialog.show();
    }

    /**
     * Package-private fields read by showSubmitResult; a non-empty feedbackNo marks success.
     */
    public static class SubmitResult {
        String feedbackNo;
        boolean imageUploaded;
        boolean videoUploaded;
    }

    /**
     * onSubmitError logs errorMessage; errorCode is not read in this class.
     */
    public static class SubmitException extends Exception {
        int errorCode;
        String errorMessage;

        public SubmitException(int errCode, String msg) {
            errorCode = errCode;
            errorMessage = msg;
        }
    }

}
