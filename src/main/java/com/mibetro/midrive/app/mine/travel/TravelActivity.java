/*
 * Hosts the travel screens for the "/app/travel" route, placing a NoTripsFragment in the root
 * container on creation and passing activity results to the top fragment when it is a
 * TripAnimationFragment. The nested ListRow, DayGroup and TripItem classes model a flat list of
 * date headers and trip rows, where each TripItem joins its DayGroup when constructed. hasTrips
 * checks the local database for GPS records that have not been uploaded.
 */
package com.mibetro.midrive.app.mine.travel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/travel", extras = 1)
public class TravelActivity extends BaseActivity implements View.OnClickListener, TripShareFragment.ShareListener {
    private final static String TAG = "TravelActivity";

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;


    /**
     * Only a TripAnimationFragment on top receives the forwarded result here; any other top
     * fragment gets nothing from this method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SupportFragment supportFragment = getTopFragment();
        if (supportFragment instanceof TripAnimationFragment) {
            ((TripAnimationFragment) supportFragment).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * type tells header rows (TYPE_HEADER) apart from trip rows (TYPE_ITEM) when both sit in one
     * list.
     */
    public static class ListRow {
        int type;

        public ListRow(int type) {
            this.type = type;
        }
    }

    public static class DayGroup extends ListRow {
        private final Context context;
        public String date;
        public List<TripItem> items = new ArrayList<>();

        public DayGroup(Context context, Long eventTime) {
            super(TYPE_HEADER);
            this.context = context;
            // The header's date string is formatted once, from eventTime and the date format
            // resource.
            date = AppUtils.formatDate(context, eventTime, context.getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMdd));
        }

        public void addItem(TripItem item) {
            items.add(item);
        }

        public int getItemCount() {
            return items.size();
        }

        public String getDate() {
            return date;
        }
    }

    public static class TripItem extends ListRow {
        WheelPathReDesignBean.ListBean item;
        DayGroup day;

        /**
         * Each new TripItem adds itself to its day's items, so building two TripItems from the
         * same bean gives that day two entries and a count of 2.
         */
        public TripItem(DayGroup day, WheelPathReDesignBean.ListBean item) {
            super(TYPE_ITEM);
            this.day = day;
            this.item = item;
            day.addItem(this);
        }

        public WheelPathReDesignBean.ListBean getItem() {
            return item;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewRaw(R.layout.activity_travel);
        StatusBarUtil.setTranslucentStatus(this, true);
        initBaseViews();

        // An existing NoTripsFragment is reused if one is found; otherwise a new one is made.
        NoTripsFragment travelFragment = findFragment(NoTripsFragment.class);
        if (null == travelFragment) {
            travelFragment = NoTripsFragment.newInstance(true);
        }
        loadRootFragment(R.id.root, travelFragment);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onShareResult(int result) {
        AppLogger.debugTag(TAG + "888", "onShare: ");
    }

    public boolean hasTrips() {
        // True when the current user has at least one stored GPS record not yet uploaded; the user
        // token must not be null, since its userID is read directly.
        return !DbService.getInstance(this).getUnuploadedGpsInfos(LoginManager2.getInstance().getUserToken().userID).isEmpty();
    }
}
