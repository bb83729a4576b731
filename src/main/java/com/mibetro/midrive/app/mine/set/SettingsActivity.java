/*
 * Shows the settings screen as a RecyclerView list whose rows come from the string array resource
 * setting_list, with each row identified by a string key matched against the *_KEY constants.
 * onCreate builds the key list and removes the data migration row unless AppUtils reports a
 * restricted region. It then starts the region fetch and subscribes to region and language bus
 * events before initViews wires up the adapter and the exit button. The adapter chooses a holder
 * from the key, and the holders read shared activity fields (settingItems, regionName,
 * videoSwitchOn, accountUser) when they bind or are clicked. After a change, only the affected row
 * is rebound through notifyItemChanged.
 */
package com.mibetro.midrive.app.mine.set;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.flutter.AppBridge;
import com.mibetro.midrive.app.mine.LanguageActivity;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.RegionModel;
import com.mibetro.midrive.app.model.RegionModelSP;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppSettings;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.utils.CacheUtils;
import com.mibetro.midrive.app.utils.LanguageManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.DrawableFactory;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.UnitManager;

import callback.ResponseCallback2;
import app.account.request.LogOutRequest;
import callback.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 系统设置界面
 */
@Route(group = "app_second", path = "/app_second/app/setting")
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Inner class, so it reads the activity's settingItems directly. The item count includes space
     * rows and the switch row, not only the text rows.
     */
    public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Returned by getItemViewType and switched on in onCreateViewHolder to choose the layout
         * and holder class.
         */
        public static final int VIEW_TYPE_SWITCH = 0;
        public static final int VIEW_TYPE_SPACE = 1;
        public static final int VIEW_TYPE_ITEM = 2;

        @Override
        public int getItemCount() {
            return settingItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // "space" maps to SPACE, "video" maps to SWITCH, and every other key maps to ITEM. A
            // new text row therefore needs its key in setting_list plus matching cases in bindItem
            // and onClick.
            String item = SettingsActivity.this.settingItems.get(position);
            if (item.equals(SPACE_KEY)) {
                return VIEW_TYPE_SPACE;
            } else if (item.equals(VIDEO_KEY)) {
                return VIEW_TYPE_SWITCH;
            }
            return VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is recomputed from the position, so each cast matches the holder
            // onCreateViewHolder built for that type. Space rows have no case because there is
            // nothing to bind.
            switch (getItemViewType(position)) {
                case VIEW_TYPE_SWITCH:
                    ((SwitchViewHolder) holder).bindView(position);
                    break;
                case VIEW_TYPE_ITEM:
                    ((SettingItemViewHolder) holder).bindItem(this, position);
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each view type inflates its own layout, attached to parent only for layout params
            // (attachToRoot false), as RecyclerView requires.
            if (viewType == VIEW_TYPE_SPACE) {
                return new SpaceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_space, parent, false));
            } else if (viewType == VIEW_TYPE_ITEM) {
                return new SettingItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false));
            } else if (viewType == VIEW_TYPE_SWITCH) {
                return new SwitchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch, parent, false));
            }
            return null;
        }
    }


    /**
     * Holds only the spacer layout; it has no binding and no click handling.
     */
    class SpaceViewHolder extends RecyclerView.ViewHolder {

        public SpaceViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Row that toggles video autoplay on mobile data. The on/off state lives in the activity field
     * videoSwitchOn, not in the holder, so a recycled holder always shows the current value.
     */
    class SwitchViewHolder extends RecyclerView.ViewHolder {
        ImageView switchImage;

        public SwitchViewHolder(@NonNull View itemView) {
            super(itemView);
            this.switchImage = (ImageView) itemView.findViewById(R.id.ivVideoSwitch);
            // A click flips the shared flag, sets the icon immediately and persists the value
            // through AppSettings. No adapter notify is needed because the holder updates its own
            // image.
            switchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoSwitchOn = !videoSwitchOn;
                    switchImage.setImageResource(videoSwitchOn
                            ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                    AppSettings.getInstance().setFeedVideoAutoplayMobile(videoSwitchOn);
                }
            });
        }

        /**
         * The position is ignored because the icon depends only on videoSwitchOn, which initViews
         * loads from AppSettings.
         */
        public void bindView(int position) {
            switchImage.setImageResource(videoSwitchOn
                    ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
        }
    }

    /**
     * Text row holder for every key other than space and video. It is its own click listener and
     * looks up the row's key when clicked.
     */
    class SettingItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        StateListDrawable[] backgrounds;
        StateListDrawable middleBackground;
        StateListDrawable firstBackground;
        StateListDrawable thirdBackground;
        StateListDrawable lastBackground;

        TextView titleView;
        ImageView arrowView;
        View dividerView;
        ImageView notifyView;
        TextView detailView;
        View spaceView;

        public SettingItemViewHolder(View itemView) {
            super(itemView);
            // Each holder creates its own selector set. The indices are taken as middle, first,
            // third and last, in that order, by the assignments below.
            backgrounds = DrawableFactory.createSelectorDrawables(SettingsActivity.this);
            middleBackground = backgrounds[0];
            firstBackground = backgrounds[1];
            thirdBackground = backgrounds[2];
            lastBackground = backgrounds[3];
            titleView = (TextView) itemView.findViewById(R.id.title);
            arrowView = (ImageView) itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
            notifyView = (ImageView) itemView.findViewById(R.id.notify);
            detailView = (TextView) itemView.findViewById(R.id.detail);
            spaceView = itemView.findViewById(R.id.vSpace);
            itemView.setOnClickListener(this);
        }

        public void bindItem(SettingsAdapter adapter, int position) {
            // When the list has two entries or fewer, every text row gets firstBackground.
            // Otherwise, with 6 items, positions resolve to: 0 first, 1 corner drawable, 2 third,
            // 3 and 4 middle, 5 last. The checks run in order, so with 3 items position 2 hits the
            // == 2 branch before the last-item check and gets thirdBackground.
            if (SettingsActivity.this.settingItems.size() <= 2) {
                //只有一条
                itemView.setBackground(firstBackground);
            } else {
                if (position == 0) {
                    itemView.setBackground(firstBackground);
                } else if (position == 1) {
                    // Position 1 gets a freshly built corner drawable on every bind. It uses
                    // windowBackgroundColor and a 16dp corner converted to pixels by DensityUtils,
                    // with the remaining argument passed as shown.
                    GradientDrawable drawable = DrawableFactory.createCornerDrawable(itemView.getContext(), R.color.windowBackgroundColor, 1, DensityUtils.dp2px(16));
                    itemView.setBackground(drawable);
                } else if (position == 2) {
                    itemView.setBackground(thirdBackground);
                } else if (position == SettingsActivity.this.settingItems.size() - 1) {
                    itemView.setBackground(lastBackground);
                } else {
                    itemView.setBackground(middleBackground);
                }
            }
            // Each case sets the title and the visibility of arrow, notify and detail views,
            // because a holder may be reused for a different key on the next bind.
            String item = SettingsActivity.this.settingItems.get(position);
            switch (item) {
                case FEEDBACK_KEY:
                    titleView.setText(R.string.setting_feedback);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
                case ABOUT_KEY:
                    titleView.setText(com.mibetro.midrive.base.R.string.about);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
                case PROTOCOL_KEY:
                    titleView.setText(R.string.privacy_user_protocol);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
                case POLICY_KEY:
                    titleView.setText(R.string.privacy_user_policy);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
                case MESSAGE_KEY:
                    titleView.setText(R.string.notify_setting);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
                case CLEAR_DATA_KEY:
                    titleView.setText(R.string.setting_clear_data);
                    arrowView.setVisibility(View.GONE);
                    notifyView.setVisibility(View.GONE);
                    spaceView.setVisibility(View.GONE);
                    detailView.setVisibility(View.VISIBLE);
                    // The cache size is computed on every bind, so rebinding this row after
                    // clearing shows a fresh figure.
                    detailView.setText(CacheUtils.getTotalCacheSize(SettingsActivity.this));
                    break;
                case USER_RIGHT_CENTER_KEY:
                    titleView.setText(R.string.user_right_center);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
                case MAIL_SERVICE_KEY:
                    titleView.setText(R.string.app_mail_service);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
                case REGION_KEY:
                    titleView.setText(R.string.app_region);
                    // regionName stays null until loadRegion or the app_region event sets it.
                    // TextUtils.isEmpty treats null and "" alike, so the detail view stays hidden
                    // in both cases.
                    if (TextUtils.isEmpty(regionName)) {
                        detailView.setVisibility(View.GONE);
                    } else {
                        detailView.setText(regionName);
                        detailView.setVisibility(View.VISIBLE);
                    }
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    spaceView.setVisibility(View.GONE);
                    break;
                case LANGUAGE_KEY:
                    titleView.setText(getString(R.string.app_language));
                    detailView.setVisibility(View.VISIBLE);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    spaceView.setVisibility(View.GONE);
                    // The language key "default" shows a fixed resource string; any other key
                    // shows that language's title from LanguageManager.
                    detailView.setText(LanguageManager.INSTANCE.getAppLanguage().getLanguageKey().equals("default")
                            ? getString(R.string.app_master_logo_content_default) :
                            LanguageManager.INSTANCE.getAppLanguage().getTitle());
                    break;
                case UNIT_KEY:
                    titleView.setText(getString(R.string.app_measurement_unit));
                    detailView.setVisibility(View.VISIBLE);
                    // Shows the name of the unit system UnitManager currently has selected, so a
                    // rebind after onUnitSelected displays the new choice.
                    detailView.setText(UnitManager.INSTANCE.getSystemName(SettingsActivity.this));
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    spaceView.setVisibility(View.GONE);
                    break;
                case DATA_MIGRATION_KEY:
                    titleView.setText(getString(R.string.app_data_migration));
                    detailView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    spaceView.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * The position is an index into the option list built from getUnitNames. selectUnitAt
         * turns it into a UnitType, which is stored in AppSettings, and then this row is rebound
         * so its detail text updates.
         */
        private void onUnitSelected(int position) {
            UnitManager.UnitType id = UnitManager.INSTANCE.selectUnitAt(position);
            AppSettings.getInstance().setSettingUnit(id);
            adapter.notifyItemChanged(getBindingAdapterPosition());
        }

        @Override
        public void onClick(View v) {
            // The position is resolved at click time, so the click always reads the key currently
            // bound to this holder.
            String item = SettingsActivity.this.settingItems.get(getBindingAdapterPosition());
            switch (item) {
                case FEEDBACK_KEY:
                    Map<String, Object> params = new HashMap<>();
                    // Opens the Flutter route feedback.feedbackPage with a single feedbackTypeId
                    // parameter. The map is copied into a new HashMap before being passed on.
                    params.put("feedbackTypeId", 2);
                    AppUtils.openFlutterPage(v.getContext(), "feedback.feedbackPage", new HashMap<>(params));
                    break;
                case ABOUT_KEY:
                    RouterUtils.navigate("/app_third/about", SettingsActivity.this);
                    break;
                case PROTOCOL_KEY:
                case POLICY_KEY:
                    // Protocol and policy share this branch; only the URL (h5protocol or h5policy
                    // from appParamList) and the initial page title differ.
                    AppConfigs appConfigs = AppConfigManager.getInstance().getAppConfigs();
                    Bundle bundle = new Bundle();
                    if (item.equals(PROTOCOL_KEY)) {
                        bundle.putString("url", appConfigs.appParamList.h5protocol);
                        bundle.putString("page_initial_title", getString(R.string.privacy_user_protocol));
                    } else {
                        bundle.putString("url", appConfigs.appParamList.h5policy);
                        bundle.putString("page_initial_title", getString(R.string.privacy_user_policy));
                    }
                    RouterUtils.navigate("/app_third/agreement", SettingsActivity.this, bundle);
                    break;
                case MESSAGE_KEY:
                    RouterUtils.navigate("/app_third/msg_setting", SettingsActivity.this);
                    break;
                case USER_RIGHT_CENTER_KEY:
                    RouterUtils.navigate("/app_third/user_right", SettingsActivity.this);
                    break;
                case REGION_KEY:
                    RouterUtils.navigate("/app_third/region", SettingsActivity.this);
                    break;
                case MAIL_SERVICE_KEY:
                    RouterUtils.navigate("/app_third/mai_service", SettingsActivity.this);
                    break;
                case CLEAR_DATA_KEY:
                    // Clearing happens only after confirmation. The cancel button has a null
                    // listener, so it just closes the dialog.
                    MessageDialog messageDialog = new MessageDialog(SettingsActivity.this);
                    messageDialog.setMessage(getString(R.string.setting_clear_cache_alert), 1);
                    messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                    messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearCache();
                            // Rebinds the clear-data row so its detail text recomputes the cache
                            // size.
                            adapter.notifyItemChanged(getAdapterPosition());
                        }
                    });
                    messageDialog.show();
                    break;
                case LANGUAGE_KEY:
                    LanguageActivity.Launcher.start(SettingsActivity.this);
                    break;
                case UNIT_KEY:
                    SelectDialog dialog = new SelectDialog(SettingsActivity.this);
                    dialog.setTitle(getString(R.string.app_measurement_unit));
                    dialog.setConfirmMode(true);
                    // Confirm mode with the current unit index preselected. The item listener
                    // hands the chosen index to onUnitSelected.
                    dialog.setOptionsWithSelected(UnitManager.INSTANCE.getUnitNames(SettingsActivity.this), UnitManager.INSTANCE.getCurrentUnitIndex());
                    dialog.setItemListener(position -> onUnitSelected(position));
                    dialog.show();
                    break;
                case DATA_MIGRATION_KEY:
                    // The email is null when there is no account user or no email. HashMap accepts
                    // a null value, so the map always carries an "email" entry.
                    String email = accountUser != null && accountUser.getEmail() != null ? accountUser.getEmail() : null;
                    Map<String, String> map = new HashMap<>();
                    map.put("email", email);
                    AppConfigs config = AppConfigManager.getInstance().getAppConfigs();
                    // Opens the transfer page only when configs, appParamList and
                    // h5AccountTransfer are all present; otherwise the click does nothing.
                    if (config != null && config.appParamList != null && config.appParamList.h5AccountTransfer != null) {
                        SystemUtils.openUrl(SettingsActivity.this, config.appParamList.h5AccountTransfer, map);
                    }

                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Row keys. Each value must equal an entry in the setting_list array for getItemViewType,
     * bindItem and onClick to match it.
     */
    public static final String CLEAR_DATA_KEY = "clear_data";
    public static final String VERSION_KEY = "version";
    public static final String FEEDBACK_KEY = "feed_back";
    public static final String ABOUT_KEY = "about";
    public static final String PROTOCOL_KEY = "protocol";
    public static final String POLICY_KEY = "policy";
    public static final String USER_RIGHT_CENTER_KEY = "user_right_center";
    public static final String MESSAGE_KEY = "message";
    public static final String SPACE_KEY = "space";
    public static final String VIDEO_KEY = "video";
    public static final String MAIL_SERVICE_KEY = "mail_service";
    public static final String REGION_KEY = "region";
    public static final String UNIT_KEY = "unit";
    public static final String LANGUAGE_KEY = "language";
    public static final String DATA_MIGRATION_KEY = "data_migration";
    /**
     * Replaced in onCreate by a mutable copy of the resource array. Adapter positions index
     * straight into this list.
     */
    private List<String> settingItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private SettingsAdapter adapter;
    private View exitButton;
    private AppOtaInfo otaInfo;
    private String pendingTitle;
    private DBAccountUser accountUser;

    /**
     * Shared between initViews, which loads it, and SwitchViewHolder, which reads and toggles it.
     */
    private boolean videoSwitchOn;

    /**
     * Localized region name shown in the region row; null until a region is known.
     */
    private String regionName;

    /**
     * Captured once in onCreate; it decides whether region names use getCn_name or getEn_name.
     */
    private boolean isChineseLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isChineseLocale = AppUtils.isChineseLocale();
        setContentView(R.layout.activity_settings);
        setTitle(R.string.app_setting);
        String otaStr = (String) SharedPrefsUtil.getDefault(this, "saved.ota.info", "");
        if (!TextUtils.isEmpty(otaStr)) {
            otaInfo = JSON.parseObject(otaStr, AppOtaInfo.class);
        }
        accountUser = DataManager.getInstance(this).getAccountUser();
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before any
        // removal.
        List<String> values = Arrays.asList(getResources().getStringArray(R.array.setting_list));
        settingItems = new ArrayList<>(values);
        // The String argument selects List.remove(Object), which removes the first matching key.
        // The data migration row stays only in restricted regions.
        if (settingItems.contains(DATA_MIGRATION_KEY)) {
            if (!AppUtils.isRestrictedRegion(this)) {
                settingItems.remove(DATA_MIGRATION_KEY);
            }
        }
        // Starts the region lookup; its callback fills regionName and rebinds the region row.
        loadRegion();
        // Observed with the activity as lifecycle owner, so the callback is tied to this screen's
        // lifecycle.
        LiveDataBus.getInstance().with("app_region", RegionModelSP.class).observe(this, new Observer<RegionModelSP>() {
            @Override
            public void onChanged(RegionModelSP regionModelSp) {
                RegionModel regionModel = regionModelSp.getRegionModel();
                // Unlike loadRegion, this path has no isUserSet check, so any posted region
                // updates the shown name.
                regionName = isChineseLocale ? regionModel.getCn_name() : regionModel.getEn_name();
                adapter.notifyItemChanged(settingItems.indexOf(REGION_KEY));
            }
        });
        LiveDataBus.getInstance().with("update_language",String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String languageKey) {
                // The new language is applied before the language row is rebound, so its detail
                // text reflects the switch.
                LanguageManager.INSTANCE.switchLanguage(SettingsActivity.this);
                adapter.notifyItemChanged(settingItems.indexOf(LANGUAGE_KEY));
            }
        });
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SettingsAdapter();
        recyclerView.setAdapter(adapter);
        exitButton = findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);
        // Visibility is decided once, from the login state at creation time.
        exitButton.setVisibility(LoginManager2.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);

        // Assigned after setAdapter. SwitchViewHolder reads this field each time it binds.
        videoSwitchOn = AppSettings.getInstance().isFeedVideoAutoplayMobile();
    }

    @Override
    public void onClick(View v) {
        // Only the exit button is registered with this listener; it asks for confirmation before
        // logging out.
        switch (v.getId()) {
            case R.id.btn_exit:
                MessageDialog exitDialog = new MessageDialog(this);
                exitDialog.setMessage(getString(R.string.usercenter_logout_confirm));
                exitDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                exitDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), this::onLogoutConfirmed);
                exitDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * When the platform supports "UUID-token", the server is told first through requestLogout;
     * otherwise only the local session is cleared.
     */
    private void onLogoutConfirmed(View view) {
        if (BaseApplication.fromContext(SettingsActivity.this).isSupportedPlatform("UUID-token")) {
            requestLogout();
        } else {
            LoginManager2.getInstance().logout();
        }
    }

    /**
     * Shows loading, then logs out locally only on success. On failure the server's message is
     * shown in a snack and the user stays logged in.
     */
    private void requestLogout() {
        showLoading();
        new LogOutRequest(this, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean data) {
                hideLoading();
                LoginManager2.getInstance().logout();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                hideLoading();
                showSnack(errorMsg);
            }
        }).logOut();
    }

    /**
     * Posts an "auto_refresh" bus event, shows a progress dialog, clears the Flutter-side cache
     * for the current user ID, then clears user data with the flags shown.
     */
    private void clearCache() {
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
        showProgressDialog(getString(R.string.setting_clear_cache_progress_msg));
        AppBridge.clearCache(LoginManager2.getInstance().getUserToken().userID);
        AppUtils.clearUserData(SettingsActivity.this, false, true, new Callable() {
            @Override
            public Object call() throws Exception {
                // The completion callback's UI work (hiding the progress and showing the success
                // snack) is sent through handler.post rather than run inline in call().
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showSnack(getString(R.string.setting_clear_cache_success));
                    }
                });
                return null;
            }
        });
    }

    /**
     * Fetches the region through Rx with RxSchedulers.ioMainTransformer, and the subscription is
     * registered with addDisposable. regionName is set only when a model exists and isUserSet is
     * true; errors go to ignoreErrorConsumer, so the region detail stays hidden.
     */
    private void loadRegion() {
        addDisposable(AppUtils.fetchRegionModel(this).compose(RxSchedulers.ioMainTransformer())
                .subscribe(new Consumer<RegionModelSP>() {
                    @Override
                    public void accept(RegionModelSP regionModelSP) throws Exception {
                        if (regionModelSP != null) {
                            if (regionModelSP.isUserSet()
                                    && regionModelSP.getRegionModel() != null) {
                                RegionModel regionModel = regionModelSP.getRegionModel();
                                regionName = isChineseLocale ? regionModel.getCn_name() : regionModel.getEn_name();
                                adapter.notifyItemChanged(settingItems.indexOf(REGION_KEY));
                            }
                        }
                    }
                }, RxSchedulers.ignoreErrorConsumer));
    }
}
