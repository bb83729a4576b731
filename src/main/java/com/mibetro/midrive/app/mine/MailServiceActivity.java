/*
 * Shows and toggles one mail subscription, the entry whose unsubscribe template type is 1.
 * Creation builds the screen, styles the top card and fetches the subscription list to set the
 * switch from that entry's status. Tapping the card either opens a reason dialog (switch on) or
 * asks to re-subscribe at once (switch off). Both paths end in updateUnsubscribe, which flips the
 * switch only after the server confirms. The switch's selected state is the shared truth, and
 * refreshSwitchImage must follow every change to it so the icon matches.
 */
package com.mibetro.midrive.app.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.SubscribeObj;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.view.MailServiceDialog;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.DrawableFactory;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

@Route(group = "app_second", path = "/app_third/mai_service")
public class MailServiceActivity extends BaseActivity {

    /**
     * Its selected flag means subscribed and is read back on every tap.
     */
    private ImageView switchView;
    /**
     * First list entry with template type 1; stays null when the server returns none, so the
     * switch shows off.
     */
    private SubscribeObj subscribeObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_service);
        setTitle(R.string.app_mail_service);
        initTopView();
        loadSubscribeStatus();
    }

    private void initTopView() {
        View topView = findViewById(R.id.top_container);
        // Card background switches between the normal and pressed colours, with a 12dp value
        // passed to the drawable factory.
        topView.setBackground(DrawableFactory.createSelectorDrawable(this, 2
                , DensityUtils.dp2px(12), R.color.bg_setting_card_normal, R.color.bg_setting_card_press));
        switchView = findViewById(R.id.iv);
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means currently subscribed, so turning it off needs a reason while
                // turning it on does not.
                boolean status = switchView.isSelected();
                // Redraws from the unchanged selected state; the switch itself only flips in the
                // update callback.
                refreshSwitchImage();
                if (status) {
                    showReasonDialog();
                } else {
                    updateUnsubscribe(true, "");
                }
            }
        });
    }

    private void loadSubscribeStatus() {
        showLoading();
        addDisposable(MiDriveApi.getSubscribeList()
                .subscribe(new Consumer<MaiCommonResult<List<SubscribeObj>>>() {
                    @Override
                    public void accept(MaiCommonResult<List<SubscribeObj>> maiCommonResult) throws Exception {
                        hideLoading();
                        if (maiCommonResult.isSuccess()) {
                            // Stops at the first match, so later type-1 entries are ignored.
                            for (SubscribeObj o : maiCommonResult.resultBodyObject) {
                                if (o.getUnsubTemplateType() != null && o.getUnsubTemplateType() == 1) {
                                    subscribeObj = o;
                                    break;
                                }
                            }
                            // Only a status of 1 counts as subscribed; a missing entry reads as
                            // unsubscribed.
                            switchView.setSelected(subscribeObj != null && subscribeObj.getStatus() == 1);
                            refreshSwitchImage();
                        } else {
                            showSnack(maiCommonResult.errorMessage);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        showSnackById(com.mibetro.midrive.base.R.string.net_error);
                    }
                }));
    }

    private void showReasonDialog() {
        MailServiceDialog mailServiceDialog = new MailServiceDialog(this);
        mailServiceDialog.setReasonSubmitListener(new MailServiceDialog.ReasonSubmitListener() {
            @Override
            public void onSubmit(List<String> list) {
                StringBuilder builder = new StringBuilder();
                // Joins the chosen reasons with semicolons and no trailing one, e.g. ["a","b","c"]
                // gives "a;b;c" and an empty list gives "".
                for (int i = 0; i < list.size(); i++) {
                    builder.append(list.get(i));
                    builder.append(i == list.size() - 1 ? "" : ";");
                }
                updateUnsubscribe(false, builder.toString());
            }
        });
        mailServiceDialog.show();
    }

    /**
     * Sends a one-element list: status 1 to subscribe, or status 0 with the reason string to
     * unsubscribe.
     */
    private void updateUnsubscribe(final boolean open, String reasonStr) {
        showLoading();
        List<SubscribeObj> subscribeObjList = new ArrayList<>();
        SubscribeObj o = new SubscribeObj();
        // Type 1 targets the same entry that loadSubscribeStatus picks out.
        o.setUnsubTemplateType(1);
        if (open) {
            o.setStatus(1);
        } else {
            o.setStatus(0);
            o.setUnsubReason(reasonStr);
        }
        subscribeObjList.add(o);
        addDisposable(MiDriveApi.updateSubscribeList(subscribeObjList)
                .subscribe(new Consumer<MaiCommonResult<Boolean>>() {
                    @Override
                    public void accept(MaiCommonResult<Boolean> maiCommonResult) throws Exception {
                        hideLoading();
                        if (maiCommonResult.isSuccess()) {
                            // The null check keeps unboxing the Boolean from throwing; a success
                            // result that is false or empty leaves the switch unchanged.
                            if (maiCommonResult.resultBodyObject != null && maiCommonResult.resultBodyObject) {
                                switchView.setSelected(open);
                                refreshSwitchImage();
                            }
                        } else {
                            showSnack(maiCommonResult.errorMessage);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network failures also clear the loading indicator, so the screen is
                        // never left blocked.
                        hideLoading();
                        showSnackById(com.mibetro.midrive.base.R.string.net_error);
                    }
                }));
    }

    private void refreshSwitchImage() {
        // The icon is derived only from the selected flag and never stored separately.
        switchView.setImageResource(switchView.isSelected() ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
    }

}
