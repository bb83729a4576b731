/*
 * Empty-state screen for trips that can also look for local trips and hand off to the list screen.
 * When it becomes visible after being created with showTrips true, it shows loading, checks the
 * network, and asks loadTripData for up to five trips that have not been uploaded. If any come
 * back it shows TripListFragment2 with them; otherwise it shows the placeholder image and a "no
 * trips" or network error text. The back button and the system back key both finish the host
 * activity.
 */
package com.mibetro.midrive.app.mine.travel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.StatusBarUtil;

import java.util.List;

public class NoTripsFragment extends BaseTravelFragment {

    public static final String FRAGMENT_TAG="r";


    private ImageView placeholderImage;
    private TextView emptyText;
    private ImageView backButton;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private boolean showTrips;
    private String extraArg;
    private TravelActivity travelActivity;
    public NoTripsFragment() {
        // Required empty public constructor
    }


    /**
     * Only the showTrips flag is stored in the arguments; onCreate reads it back.
     */
    public static NoTripsFragment newInstance(boolean showTrips) {
        NoTripsFragment fragment = new NoTripsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, showTrips);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_no_trips;
    }

    @Override
    public void bindViews(View view) {
        placeholderImage=view.findViewById(R.id.ivPlaceHolder);
        backButton=view.findViewById(R.id.ivBack);
        emptyText=view.findViewById(R.id.tvNoTrip);
       // The cast requires the back button's parent to be a ConstraintLayout.
       ConstraintLayout.LayoutParams layoutParams=(ConstraintLayout.LayoutParams) backButton.getLayoutParams();
        // travelActivity is already set because onAttach runs before the view is created. The margin
        // moves the back button below the status bar.
        layoutParams.topMargin= StatusBarUtil.getStatusBarHeight(travelActivity);
        backButton.setOnClickListener(this::onBackClicked);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        travelActivity=(TravelActivity) context;
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true marks the back press as handled after the activity is asked to finish.
        travelActivity.finish();
        return true;
    }

    private void onBackClicked(View v){
        travelActivity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showTrips = getArguments().getBoolean(ARG_PARAM1);
            extraArg = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Runs on every visibility change, so the trips are queried again each time the screen
     * reappears.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if(showTrips){
            travelActivity.showLoading();
            // When offline, the query is skipped and the network error text is shown at once.
            if(!NetworkUtils.isNetworkAvailable()){
                travelActivity.hideLoading();
                placeholderImage.setImageResource(R.mipmap.ic_empty_state_trips);
                emptyText.setText(com.mibetro.midrive.base.R.string.net_error);
                return;
            }
            loadTripData(5,this::onTripsLoaded,this::onTripsError);

        }
        else{
            placeholderImage.setImageResource(R.mipmap.ic_empty_state_trips);
            emptyText.setText(R.string.have_not_trips);
        }
    }

    private void onTripsLoaded(WheelPathReDesignBean trips){
        travelActivity.hideLoading();
        List<WheelPathReDesignBean.ListBean> listBeans=trips.getList();
        // A null or empty list gives the same "no trips" state as when showTrips is false.
        if(listBeans==null||listBeans.isEmpty()){
            placeholderImage.setImageResource(R.mipmap.ic_empty_state_trips);
            emptyText.setText(R.string.have_not_trips);
        }else{
            travelActivity
                    .showFragment(TripListFragment2.newInstance(listBeans));
        }
    }

    /**
     * The error message is ignored; any failure shows the network error text.
     */
    private void onTripsError(String error){
        travelActivity.hideLoading();
        placeholderImage.setImageResource(R.mipmap.ic_empty_state_trips);
        emptyText.setText(com.mibetro.midrive.base.R.string.net_error);
    }

}
