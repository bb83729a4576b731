/*
 * Shows and edits the edog settings of a connected dash cam, working on one HisiMenu that is
 * parsed from JSON. onCreate restores that menu from saved state or from the launching intent,
 * builds the list of rows and binds them through MenuAdapter and MenuViewHolder. A tap on the
 * toggle row sends a flag request to the device and then reads the edog attributes back. The alert
 * and province rows open sub-screens. Each successful change is copied into hisiMenu and
 * serialized back as the activity result under "menu", so the caller gets the latest state.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callback.ResponseCallback;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.EdogAttrRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.GpsAttachStatusRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.FourStringFlagRequest;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiEdogAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.menusetting.old.hisi.EdogAlertSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.old.hisi.ElectronicDogCacheProvinceActivity;
import com.mibetro.dashcam.ui.activity.menusetting.old.hisi.GpsHelperActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/** 电子狗设置页. */
public class ElectronicDogSettingActivity extends BaseDeviceActivity {

  /**
   * Request code for the alert sub-screen; onActivityResult handles only results that carry this
   * code.
   */
  private static final int REQUEST_EDOG_ALERT = 1;

  /**
   * Device menu state, parsed from JSON and shared by the rows, the click handlers and the result.
   * It stays null when no "menu" string was supplied, and the rows then ignore clicks.
   */
  private HisiMenu hisiMenu;
  /**
   * Ordered rows rebuilt by buildMenuItems; the adapter and view holder look rows up by their
   * position in this list.
   */
  private List<SettingMenu> menus = new ArrayList<SettingMenu>();

  private RecyclerView recyclerView;
  private MenuAdapter menuAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dc_activity_setting_gps_help);
    setTitle(getString(R.string.dc_electronic_dog_title));
    // Saved state is checked before the intent, so a recreated activity keeps changes made after
    // launch, which onSaveInstanceState writes under the same key.
    String strData = "";
    if (savedInstanceState != null) {
      strData = savedInstanceState.getString("menu", "");
    } else {
      Intent intent = getIntent();
      strData = intent.getStringExtra("menu");
    }
    // isEmpty also covers the null that getStringExtra returns when the extra is absent.
    if (!TextUtils.isEmpty(strData)) {
      hisiMenu = JSON.parseObject(strData, HisiMenu.class);
    }

    // initViews must run first because buildMenuItems calls notifyDataSetChanged on menuAdapter,
    // which is only created there.
    initViews();
    buildMenuItems();
  }

  /**
   * The toggle row is always added. A second row is added only when edog_on is exactly "1". For
   * example, "0" gives one row, while "1" on one of the listed plugins, with the
   * "electronic_dog_data" platform supported, gives toggle plus province cache; otherwise "1"
   * gives toggle plus alert.
   */
  private void buildMenuItems() {
    menus.clear();
    menus.add(SettingMenu.ELECTRONIC_DOG);
    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEdog_on())) {
      if ("1".equals(hisiMenu.getEdog_on())) {
        // Supported models with offline edog data show the province cache entry instead of alerts
        if (("MAI4KHisiDashCam".equals(getPluginName())
                || "Mai16HisDashCam".equals(getPluginName())
                || "Mai2500HisiDashCam".equals(getPluginName())
                || "Mai2400HisiDashCam".equals(getPluginName())
                || "Mai2401HisiDashCam".equals(getPluginName()))
            && BaseApplication.fromContext(this)
                .isSupportedPlatform("electronic_dog_data")) {
          menus.add(SettingMenu.ELECTRONIC_DOG_CACHE_PROVINCE);
        } else {
          menus.add(SettingMenu.ELECTRONIC_DOG_ALERT);
        }
      }
    }
    // A full refresh is used because the row count can change between one and two.
    menuAdapter.notifyDataSetChanged();
  }

  private void initViews() {
    recyclerView = findViewById(R.id.list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setHasFixedSize(true);
    menuAdapter = new MenuAdapter();
    recyclerView.setAdapter(menuAdapter);
    // The GPS help banner and its link to GpsHelperActivity appear only when the device reports an
    // external GPS module; otherwise the banner is hidden.
    if (getDashCam().externalGpsModule()) {
      ((TextView) findViewById(R.id.gps_help_info)).setText(R.string.dc_gps_edog_helper);
      findViewById(R.id.gps_help).setVisibility(View.VISIBLE);
      findViewById(R.id.gps_help)
          .setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  startActivity(createDeviceIntent(GpsHelperActivity.class));
                }
              });
    } else {
      findViewById(R.id.gps_help).setVisibility(View.GONE);
    }
  }

  /**
   * Serializes the current hisiMenu as the result extra "menu" with RESULT_OK; it is called after
   * every successful change so the result always reflects the newest state.
   */
  private void saveMenuResult() {
    Intent intent = new Intent();
    intent.putExtra("menu", JSON.toJSONString(hisiMenu));
    setKeptResult(RESULT_OK, intent);
  }

  public class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new MenuViewHolder(
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.dc_item_setting_old, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
      holder.bindView(position);
    }

    @Override
    public int getItemCount() {
      // Returns zero rather than throwing if the list is ever null.
      return menus != null ? menus.size() : 0;
    }
  }

  public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView nameView;
    TextView valueView;
    View arrowView;
    ImageView switchView;
    View dividerView;

    public MenuViewHolder(View itemView) {
      super(itemView);
      nameView = itemView.findViewById(R.id.name);
      valueView = itemView.findViewById(R.id.value);
      arrowView = itemView.findViewById(R.id.list_arrow);
      switchView = itemView.findViewById(R.id.btn_switch);
      dividerView = itemView.findViewById(R.id.divide);
    }

    /**
     * Switch and arrow visibility are reset on every bind because recycled holders keep the state
     * left by the row they showed before.
     */
    public void bindView(int index) {
      switchView.setVisibility(View.GONE);
      arrowView.setVisibility(View.VISIBLE);
      SettingMenu menu = menus.get(index);
      switch (menu) {
        case ELECTRONIC_DOG:
          nameView.setText(R.string.dc_electronic_dog_title);
          // Without an edog_on value the toggle is drawn as off and click handling is removed, so
          // the row cannot be toggled.
          if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getEdog_on())) {
            valueView.setText("");
            switchView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            switchView.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_close);
            this.itemView.setOnClickListener(null);
          } else {
            valueView.setText("");
            switchView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            switchView.setImageResource(
                "1".equals(hisiMenu.getEdog_on())
                    ? com.mibetro.midrive.base.R.mipmap.ic_switch_open
                    : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
            // Only here does the toggle row listen for clicks; the image shows open only for "1".
            this.itemView.setOnClickListener(this);
          }
          break;
        case ELECTRONIC_DOG_ALERT:
          nameView.setText(R.string.dc_electronic_dog_alert_title);
          valueView.setText("");
          // The sub-screen rows are clickable only once menu data exists.
          if (hisiMenu != null) {
            this.itemView.setOnClickListener(this);
          } else {
            this.itemView.setOnClickListener(null);
          }
          break;
        case ELECTRONIC_DOG_CACHE_PROVINCE:
          nameView.setText(R.string.electronic_dog_cache_province);
          valueView.setText("");
          if (hisiMenu != null) {
            this.itemView.setOnClickListener(this);
          } else {
            this.itemView.setOnClickListener(null);
          }
          break;
      }
      // The divider is hidden on the last row, for example index 1 when there are two rows.
      if (index >= menus.size() - 1) {
        dividerView.setVisibility(View.GONE);
      } else {
        dividerView.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onClick(View v) {
      final SettingMenu menu = menus.get(getAdapterPosition());
      switch (menu) {
        case ELECTRONIC_DOG:
          if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getEdog_on())) {
            return;
          }
          // Target is the opposite of the current value: "1" becomes "0", and any other non-empty
          // value, such as "0", becomes "1".
          final String target = "1".equals(hisiMenu.getEdog_on()) ? "0" : "1";
          // Only switching on is gated by the GPS attach check; switching off goes straight to the
          // device request, which then shows its own progress dialog.
          if ("1".equals(target)) {
            // Turning the edog on first checks the GPS status
            showProgressDialog();
            // The progress dialog is already showing, so a positive GPS result passes false to
            // avoid showing it twice. A negative result hides it and explains instead of changing
            // the setting.
            new GpsAttachStatusRequest(
                    ElectronicDogSettingActivity.this,
                    new ResponseCallback<Boolean>() {
                      @Override
                      public void onError(int i, String s) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                      }

                      @Override
                      public void onResponse(Boolean aBoolean) {
                        if (aBoolean) {
                          requestEdogToggle(target, menu, false);
                        } else {
                          hideProgressDialog();
                          MessageDialog dialog = new MessageDialog(ElectronicDogSettingActivity.this);
                          dialog.setMessage(getString(R.string.dc_gps_close_edog_alert));
                          dialog.setRightButton(
                              getString(com.mibetro.midrive.base.R.string.know), null);
                          dialog.show();
                        }
                      }
                    })
                .sendQuery();
          } else {
            requestEdogToggle(target, menu, true);
          }
          break;
        case ELECTRONIC_DOG_ALERT:
          if (hisiMenu == null) {
            return;
          }
          // Copies the three edog fields into a HisiEdogAttr sent as the "edogAttr" JSON extra;
          // the edited copy comes back through onActivityResult.
          HisiEdogAttr edogAttr = new HisiEdogAttr();
          edogAttr.setEdog_on(hisiMenu.getEdog_on());
          edogAttr.setEdog_photo_enable(hisiMenu.getEdog_photo_enable());
          edogAttr.setEdog_ratelimit_enable(hisiMenu.getEdog_ratelimit_enable());
          Intent settingEdogAlertIntent =
              createDeviceIntent(EdogAlertSettingActivity.class);
          settingEdogAlertIntent.putExtra("edogAttr", JSON.toJSONString(edogAttr));
          startActivityForResult(settingEdogAlertIntent, REQUEST_EDOG_ALERT);
          break;
        case ELECTRONIC_DOG_CACHE_PROVINCE:
          // Started without a request code, so nothing from this screen is merged into hisiMenu.
          startActivity(createDeviceIntent(ElectronicDogCacheProvinceActivity.class));
          break;
      }
    }
  }

  /**
   * Only the ELECTRONIC_DOG row is handled. The target is sent through sendFlagOne, and on success
   * the edog attributes are requested again. hisiMenu is updated from what the device reports, not
   * from the value that was sent.
   */
  private void requestEdogToggle(
      final String target, final SettingMenu menu, boolean showDialog) {
    if (showDialog) {
      showProgressDialog();
    }
    switch (menu) {
      case ELECTRONIC_DOG:
        new FourStringFlagRequest(
                this,
                new ResponseCallback<Boolean>() {
                  @Override
                  public void onError(int code, String msg) {
                    hideProgressDialog();
                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                  }

                  @Override
                  public void onResponse(Boolean response) {
                    // The Boolean from the flag request is not checked; any response goes on to
                    // the attribute read.
                    new EdogAttrRequest(
                            ElectronicDogSettingActivity.this,
                            new ResponseCallback<HisiEdogAttr>() {
                              @Override
                              public void onError(int i, String s) {
                                hideProgressDialog();
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                              }

                              @Override
                              public void onResponse(HisiEdogAttr hisiEdogAttr) {
                                hideProgressDialog();
                                // All three fields are copied because a change of edog_on is read
                                // back together with the other flags.
                                hisiMenu.setEdog_on(hisiEdogAttr.getEdog_on());
                                hisiMenu.setEdog_photo_enable(
                                    hisiEdogAttr.getEdog_photo_enable());
                                hisiMenu.setEdog_ratelimit_enable(
                                    hisiEdogAttr.getEdog_ratelimit_enable());
                                // Rows are rebuilt before the result is saved, because a new
                                // edog_on value can add or remove the second row.
                                buildMenuItems();
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                                saveMenuResult();
                              }
                            })
                        .requestEdogAttr();
                  }
                })
            .sendFlagOne(target);
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Returned attributes are merged into hisiMenu and published as the result; the row list is
    // not rebuilt here.
    if (requestCode == REQUEST_EDOG_ALERT) {
      if (resultCode == RESULT_OK && intent != null) {
        String strData = intent.getStringExtra("edogAttr");
        if (!TextUtils.isEmpty(strData)) {
          HisiEdogAttr hisiEdogAttr = JSON.parseObject(strData, HisiEdogAttr.class);
          hisiMenu.setEdog_on(hisiEdogAttr.getEdog_on());
          hisiMenu.setEdog_photo_enable(hisiEdogAttr.getEdog_photo_enable());
          hisiMenu.setEdog_ratelimit_enable(
              hisiEdogAttr.getEdog_ratelimit_enable());
          saveMenuResult();
        }
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stores the current menu under "menu" so that onCreate reads it before the intent extra when
    // the activity is recreated.
    outState.putString("menu", JSON.toJSONString(hisiMenu));
  }
}
