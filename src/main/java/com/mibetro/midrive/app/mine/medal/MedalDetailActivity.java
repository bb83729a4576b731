/*
 * Shows one user's medals as a swipeable strip of icons, with the selected medal's title,
 * description and award date below, and lets the owner of a received medal open the share screen.
 * onCreate reads the medal id, user id, name and avatar, builds the views and requests the user's
 * medals. The result flows through onMedalsLoaded into showMedals, which fills the shared medals
 * list, selects the page of the requested medal and renders its details. After that, each swipe
 * calls showMedalDetail and drives the indicator by hand. The share button passes the current
 * medal, with the name and avatar, to the share route.
 */
package com.mibetro.midrive.app.mine.medal;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.StatusBarUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Route(group = "app_second", path = "/app_second/medal/detail")
public class MedalDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MedalDetailActivity.class.getSimpleName();
    /**
     * These keys name both the launching extras and the saved-instance entries, so a restored
     * activity reads the same values it was started with.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_USER_NAME = "userName";
    public static final String EXTRA_USER_AVATAR = "userAvatar";

    private View titleBar;
    private View titleBarReturn;
    private TextView nameView;
    private TextView descView;
    private TextView timeView;
    private View shareView;
    private CircleIndicator indicator;
    private LinearLayout viewPagerContainer;
    private ViewPager viewPager;
    private MedalPagerAdapter pagerAdapter;

    /**
     * Id of the medal to open first; 0 when the extra is absent.
     */
    private long medalId;
    /**
     * User whose medals are listed; -1 when the extra is absent. It is also compared with the
     * logged-in user to decide whether sharing is offered.
     */
    private long userId;
    private String userName;
    private String userAvatar;
    /**
     * Backing data for the pager, the adapter and the share click; only showMedals fills it, and
     * it clears the list first.
     */
    private List<Medal> medals = new ArrayList();
    private SimpleDateFormat dateFormat;
    /**
     * Page to select after loading. It keeps its previous value when no loaded medal matches
     * medalId, so a first load with no match opens page 0.
     */
    int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this, false);
        setContentViewRaw(com.mibetro.midrive.app.R.layout.activity_medal_detail);
        if (savedInstanceState != null) {
            medalId = savedInstanceState.getLong(EXTRA_ID);
            userId = savedInstanceState.getLong(EXTRA_USER_ID);
            userName = savedInstanceState.getString(EXTRA_USER_NAME);
            userAvatar = savedInstanceState.getString(EXTRA_USER_AVATAR);
        } else {
            medalId = getIntent().getLongExtra(EXTRA_ID, 0);
            userId = getIntent().getLongExtra(EXTRA_USER_ID, -1);
            userName = getIntent().getStringExtra(EXTRA_USER_NAME);
            userAvatar = getIntent().getStringExtra(EXTRA_USER_AVATAR);
        }
        // Created once and reused by showMedalDetail on every page change.
        dateFormat = new SimpleDateFormat("- yyyy.MM.dd -");
        // initViews must run first because it assigns titleBar, which the next statement pushes
        // below the status bar by setting its top margin to the status bar height.
        initViews();
        ((ViewGroup.MarginLayoutParams) titleBar.getLayoutParams()).topMargin = StatusBarUtil.getStatusBarHeight(this);

        // Both onMedalsLoaded and onMedalsError hide the loading indicator again.
        showLoading();
        // The subscription is handed to addDisposable; success goes to onMedalsLoaded and any
        // error goes to onMedalsError.
        addDisposable(MiDriveApi.getMedals(userId, medalId).subscribe(res -> {
            onMedalsLoaded(res);
        }, e -> onMedalsError(e)));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_ID, medalId);
        outState.putLong(EXTRA_USER_ID, userId);
        outState.putString(EXTRA_USER_NAME, userName);
        outState.putString(EXTRA_USER_AVATAR, userAvatar);
    }

    private void setupIndicator() {
        IndicatorConfig indicatorConfig = indicator.getIndicatorConfig();
        indicatorConfig.setAttachToBanner(false); // 更改为Attach On 父布局
        // Both dot widths are 6dp, so selected and unselected dots differ only in colour, and they
        // sit 8dp apart.
        indicatorConfig.setIndicatorSpace((int) DensityUtils.dpToPx(getResources(), 8));
        indicatorConfig.setNormalWidth((int) DensityUtils.dpToPx(getResources(), 6));
        indicatorConfig.setSelectedWidth((int) DensityUtils.dpToPx(getResources(), 6));
        indicatorConfig.setNormalColor(getResources().getColor(R.color.white_40_transparent));
        indicatorConfig.setSelectedColor(getResources().getColor(R.color.lightseagreen));
    }

    private void initViews() {
        titleBar = findViewById(com.mibetro.midrive.app.R.id.title_bar);
        titleBarReturn = findViewById(com.mibetro.midrive.app.R.id.title_bar_return);
        nameView = (TextView) findViewById(com.mibetro.midrive.app.R.id.name);
        descView = (TextView) findViewById(com.mibetro.midrive.app.R.id.desc);
        timeView = (TextView) findViewById(com.mibetro.midrive.app.R.id.time);
        shareView = findViewById(com.mibetro.midrive.app.R.id.share);
        viewPagerContainer = (LinearLayout) findViewById(com.mibetro.midrive.app.R.id.viewPager_container);
        viewPager = (ViewPager) findViewById(com.mibetro.midrive.app.R.id.viewPager);
        indicator = (CircleIndicator) findViewById(com.mibetro.midrive.app.R.id.indicator);

        titleBarReturn.setOnClickListener(this);
        shareView.setOnClickListener(this);

        initViewPager();
        setupIndicator();
    }

    private void initViewPager() {
        pagerAdapter = new MedalPagerAdapter();
        // Keeps up to three pages on each side of the current one instantiated, so the
        // neighbouring icons that peek in beside the centre stay drawn.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // A negative margin of 100 pixels pulls neighbouring pages in so they overlap the current
        // page's edges; together with the transformer's scaling, this makes the smaller side
        // icons.
        viewPager.setPageMargin(-100);
        // Touches that reach the container are forwarded to the pager, so swipes across the whole
        // strip scroll it. Returning the pager's result tells the container whether the event was
        // consumed.
        viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });

        // The indicator is not attached to the pager, so each pager callback is forwarded to it by
        // hand. onPageSelected also refreshes the text fields for the new page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            @Override
            public void onPageSelected(int position) {
                AppLogger.errorTag(TAG,"onPageSelected: =====>" + position);
                showMedalDetail(medals.get(position));
                indicator.onPageSelected(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * True when nobody is logged in or the logged-in user's id differs from userId;
     * showMedalDetail then hides the share button.
     */
    private boolean isNotOwner() {
        return !(LoginManager2.getInstance().isLoggedIn() && LoginManager2.getInstance().getUserToken().userID.equals(userId));
    }

    /**
     * A non-success result only hides the loading indicator and leaves the pager as it was; no
     * message is shown. The body is cast unchecked to a medal list.
     */
    private void onMedalsLoaded(MaiCommonResult res) throws Exception {
        hideLoading();
        if (res.isSuccess()) {
            showMedals((List<Medal>) res.resultBodyObject);
        }
    }

    /**
     * A failure hides the loading indicator and shows the generic network error toast; medals stay
     * unchanged.
     */
    private void onMedalsError(Throwable e) throws Exception {
        e.printStackTrace();
        hideLoading();
        showToast(getString(R.string.net_error));
    }

    /**
     * Clears medals, then for a non-empty list finds the page of medalId, binds or refreshes the
     * adapter and shows that medal. Example: ids [5, 9, 12] with medalId 9 give currentIndex 1, so
     * page 1 is selected and medal 9's details appear. A null or empty list leaves medals empty
     * and changes no views.
     */
    private void showMedals(List<Medal> list) {
        medals.clear();
        if (list != null && list.size() > 0) {
            for (Medal medal : list) {
                // If several medals share the id, the last one found sets currentIndex.
                if (medal.getId() == medalId) {
                    currentIndex = list.indexOf(medal);
                }
            }
            medals.addAll(list);
            // The adapter is attached only on the first successful load; later loads notify the
            // existing adapter instead.
            if (viewPager.getAdapter() == null) {
                viewPager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            viewPager.setCurrentItem(currentIndex);
            // Called directly because setCurrentItem does not report onPageSelected when the index
            // equals the pager's current item, for example index 0 right after the adapter is set.
            showMedalDetail(medals.get(currentIndex));
            // The indicator is given the page count only when there are at least two medals.
            if (medals.size() > 1) {
                indicator.onPageChanged(medals.size(), currentIndex);
            }
        }
    }

    /**
     * The date appears only for a received medal that has a timestamp. Otherwise the field is
     * cleared so the previous page's date does not linger. The share button is shown only to the
     * owner and only for a received medal.
     */
    private void showMedalDetail(Medal medal) {
        nameView.setText(medal.getTitle());
        descView.setText(medal.getDesc());
        if (medal.isReceiveFlag() && medal.getCreateTimestamp() != null) {
            timeView.setText(dateFormat.format(new Date(medal.getCreateTimestamp())));
        } else {
            timeView.setText("");
        }
        shareView.setVisibility(isNotOwner() || !medal.isReceiveFlag() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.mibetro.midrive.app.R.id.title_bar_return) {
            onBackPressedSupport();
        } else if (v.getId() == com.mibetro.midrive.app.R.id.share) {
            // The pager's current item indexes medals directly. The same received-flag check as
            // showMedalDetail stops a share screen from opening for a medal not yet earned.
            Medal medal = medals.get(viewPager.getCurrentItem());
            if (medal != null && medal.isReceiveFlag()) {
                // The extras use MedalShareActivity's keys with the single-medal type, so that
                // screen renders one medal card.
                Bundle bundle = new Bundle();
                bundle.putInt(MedalShareActivity.EXTRA_TYPE, MedalShareActivity.TYPE_SINGLE_MEDAL);
                bundle.putString(MedalShareActivity.EXTRA_USER_NAME, userName);
                bundle.putString(MedalShareActivity.EXTRA_USER_AVATAR, userAvatar);
                bundle.putParcelable(MedalShareActivity.EXTRA_MEDAL, medal);
                RouterUtils.navigate("/app_second/medal/share", this, bundle);
            }
        }
    }

    /**
     * Builds one ImageView per page from medals. Because instantiateItem returns the view itself,
     * isViewFromObject compares by identity and destroyItem removes that same view from the
     * container.
     */
    private class MedalPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return medals != null ? medals.size() : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView binding = new ImageView(container.getContext());
            ImageUtils2.displayUrl(binding, medals.get(position).getIconUrl(), com.mibetro.midrive.app.R.mipmap.ic_medal_default);
            container.addView(binding, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ));
            return binding;
        }
    }

    /**
     * Scales each page by its offset from the centre: position 0 is full size and a position of 1
     * or -1 shrinks to MIN_SCALE. Example: position 0.5 gives 0.583 + 0.417 × 0.5 ≈ 0.79.
     */
    private class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.583f;
        private static final float MAX_SCALE = 1f;

        @Override
        public void transformPage(@NonNull View view, float position) {
            if(position <= 1f) {
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                // Pages right of centre shift left, and pages left of centre shift right, by twice
                // their scale in pixels, nudging them toward the current page; position 0 keeps
                // its existing translation.
                if (position > 0) {
                    view.setTranslationX(-scaleFactor * 2);
                } else if (position < 0) {
                    view.setTranslationX(scaleFactor * 2);
                }
                view.setScaleY(scaleFactor);
            } else {
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            }
        }
    }
}
