/*
 * Shows a user's medals in a three-column grid under a collapsing header. onCreate reads the user
 * id, name and avatar from saved state or the intent, checks whether the page belongs to the
 * logged-in user, and requests the medal groups. onMedalsLoaded stores the groups, and
 * refreshMedalList flattens them into items: a full-width header per group, one cell per medal,
 * and on one's own page a full-width share row. The adapter, span lookup and click handlers all
 * read that one items list. The header button toggles the medal filter and rebuilds the list, and
 * the share button regroups only received medals and sends them to the share page.
 */
package com.mibetro.midrive.app.mine.medal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.model.MedalGroup;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

@Route(group = "app_second", path = "/app_second/medal")
public class MyMedalActivity extends BaseActivity implements View.OnClickListener{
    public static final String EXTRA_USER_NAME = "userName";
    public static final String EXTRA_USER_AVATAR = "userAvatar";
    /**
     * These keys are used for the intent extras, the saved state and the bundle sent to the detail
     * page.
     */
    public static final String EXTRA_USER_ID = "userId";

    private AppBarLayout appBar;
    private View toolbar;
    private View titleBar;
    private View headContainer;
    private View returnButton;
    private TextView medalWallButton;
    private ImageView avatarView;
    private TextView medalCountView;
    private RecyclerView recyclerView;

    private MedalListAdapter adapter;
    private List<MedalGroup> medalGroups;
    private long userId;
    private String userName;
    private String userAvatar;
    /**
     * View-type codes stored in MedalListItem.type and returned by getItemViewType; the span
     * lookup and onCreateViewHolder branch on them.
     */
    private final static int TYPE_GROUP = 0;
    private final static int TYPE_MEDAL = 1;
    private final static int TYPE_SHARE = 2;
    /**
     * Flattened rows for the adapter, cleared and rebuilt by refreshMedalList; an index here is an
     * adapter position.
     */
    private List<MedalListItem> items = new ArrayList<>();

    /**
     * Read in refreshMedalList: when true every medal is listed, when false only medals whose
     * receive flag is set. It is set to false when viewing another user.
     */
    private boolean showReceivedOnly = true;

    /**
     * Base row type; the share row uses it directly, with a null title.
     */
    class MedalListItem {
        int type;
        String title;

        MedalListItem(int type, String title) {
            this.type = type;
            this.title = title;
        }
    }

    class MedalGroupHeader extends MedalListItem {
        MedalGroupHeader(String typeName) {
            super(TYPE_GROUP, typeName);
        }
    }

    class MedalEntry extends MedalListItem {
        String iconUrl;
        long medalId;

        MedalEntry(String title, String iconUrl, long medalId) {
            super(TYPE_MEDAL, title);
            this.iconUrl = iconUrl;
            this.medalId = medalId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this, false);
        setContentViewRaw(R.layout.activity_medal);
        // Saved state takes priority over the intent, so the same user is shown after recreation;
        // without the intent extra, the id is -1.
        if (null != savedInstanceState) {
            userId = savedInstanceState.getLong(EXTRA_USER_ID);
            userName = savedInstanceState.getString(EXTRA_USER_NAME);
            userAvatar = savedInstanceState.getString(EXTRA_USER_AVATAR);
        } else {
            userId = getIntent().getLongExtra(EXTRA_USER_ID, -1);
            userName = getIntent().getStringExtra(EXTRA_USER_NAME);
            userAvatar = getIntent().getStringExtra(EXTRA_USER_AVATAR);
        }
        if (isViewingOthers()) {
            showReceivedOnly = false;
        }
        initViews();
        // The status bar is translucent, so both the title bar and the toolbar are pushed down by
        // its height.
        ViewGroup.MarginLayoutParams titleLp = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
        titleLp.topMargin = StatusBarUtil.getStatusBarHeight(this);
        ViewGroup.MarginLayoutParams toolbarLp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        toolbarLp.topMargin = StatusBarUtil.getStatusBarHeight(this);
        appBar.addOnOffsetChangedListener((appBarLayout, i) -> updateHeaderAlpha(appBarLayout, i));
        // The loading indicator is hidden on both the result path and the error path; the
        // subscription is registered through addDisposable.
        showLoading();
        addDisposable(MiDriveApi.getMedalGroups(userId)
                .subscribe((mr) -> onMedalsLoaded(mr), (e) -> onLoadError(e)));
    }

    private void initViews() {
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        titleBar = findViewById(R.id.title_bar);
        headContainer = findViewById(R.id.head_container);
        returnButton = findViewById(R.id.title_bar_return);
        medalWallButton = findViewById(R.id.personal_medal_wall);
        avatarView = findViewById(R.id.personal_avatar);
        medalCountView = findViewById(R.id.personal_medal_count);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        returnButton.setOnClickListener(this);
        medalWallButton.setOnClickListener(this);
        if (isViewingOthers()) {
            medalWallButton.setVisibility(View.GONE);
        } else {
            medalWallButton.setVisibility(View.VISIBLE);
            updateToggleText();
        }
        ImageUtils2.displayUrl(avatarView, userAvatar, R.mipmap.ic_avatar_default);
        // Three spans per row. Group headers and the share row take all 3, and medal cells take 1,
        // so medals sit three to a row beneath each header.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads adapter, which is assigned just below, before any layout pass calls this
                // lookup.
                return (adapter.getItemViewType(position) != TYPE_GROUP
                        && adapter.getItemViewType(position) != TYPE_SHARE) ? 1 : 3;
            }
        });
        adapter = new MedalListAdapter();
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * True when nobody is logged in or when the logged-in user's id is not equal to userId. When
     * true, the filter button and the share row are hidden and the list shows only received
     * medals.
     */
    private boolean isViewingOthers() {
        return !LoginManager2.getInstance().isLoggedIn()
                || !LoginManager2.getInstance().getUserToken().userID.equals(userId);
    }

    /**
     * One holder serves all three row types, and fields missing from a layout stay null. Medal
     * cells handle their own clicks, while the share button goes to the activity's onClick.
     */
    private class MedalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView titleView;

        public MedalViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            iconView = (ImageView) itemView.findViewById(R.id.iv);
            if (viewType == TYPE_MEDAL) {
                itemView.setOnClickListener(this);
            } else if (viewType == TYPE_SHARE) {
                itemView.findViewById(R.id.share).setOnClickListener(MyMedalActivity.this);
            }
        }

        @Override
        public void onClick(View view) {
            // Looks up the item by its current adapter position and, for a medal, opens the detail
            // page with the medal id and the user's id, name and avatar.
            MedalListItem item = items.get(getAdapterPosition());
            if (item instanceof MedalEntry) {
                Bundle bundle = new Bundle();
                bundle.putLong("id", ((MedalEntry) item).medalId);
                bundle.putLong(EXTRA_USER_ID, userId);
                bundle.putString(EXTRA_USER_NAME, userName);
                bundle.putString(EXTRA_USER_AVATAR, userAvatar);
                RouterUtils.navigate("/app_second/medal/detail", MyMedalActivity.this, bundle);
            }
        }
    }

    private class MedalListAdapter extends RecyclerView.Adapter<MedalViewHolder> {

        /**
         * The title is set whenever the layout has a title view, group headers included; the icon
         * is loaded only for medal entries with a non-empty URL.
         */
        @Override
        public void onBindViewHolder(@NonNull MedalViewHolder holder, int position) {
            MedalListItem item = items.get(position);
            if (null != holder.titleView) {
                holder.titleView.setText(item.title);
            }
            if (item instanceof MedalEntry) {
                MedalEntry medalEntry = (MedalEntry) item;
                if (!TextUtils.isEmpty(medalEntry.iconUrl)) {
                    ImageUtils2.displayUrl(holder.iconView, medalEntry.iconUrl, R.mipmap.ic_medal_default);
                }
            }
        }

        @NonNull
        @Override
        public MedalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_GROUP) {
                return new MedalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_medal_cate, parent, false), viewType);
            } else if (viewType == TYPE_MEDAL) {
                return new MedalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_medal, parent, false), viewType);
            } else if (viewType == TYPE_SHARE) {
                return new MedalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_medal_share, parent, false), viewType);
            }
            return new MedalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_medal, parent, false), viewType);
        }

        @Override
        public int getItemCount() {
            return null != items ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }
    }

    /**
     * Fades the header as the bar collapses: alpha = 1 − |offset| / range, and 0 once fully
     * collapsed. With a range of 300 px, offset −150 gives 0.5 and −300 gives 0. Nothing changes
     * while the range is 0.
     */
    private void updateHeaderAlpha(AppBarLayout appBarLayout, int offset) {
        if (appBar.getTotalScrollRange() > 0) {
            float alpha = Math.abs(offset) >= appBar.getTotalScrollRange() ?
                    0 : 1 - Math.abs(offset) * 1.0f / (appBar.getTotalScrollRange());
            headContainer.setAlpha(alpha);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_USER_ID, userId);
        outState.putString(EXTRA_USER_NAME, userName);
        outState.putString(EXTRA_USER_AVATAR, userAvatar);
    }

    /**
     * On a failed result only the loading indicator is hidden, and the list and count stay as they
     * were.
     */
    private void onMedalsLoaded(MaiCommonResult<List<MedalGroup>> mc) throws Exception {
        hideLoading();
        if (mc.isSuccess()) {
            medalGroups = mc.resultBodyObject;
            refreshMedalList();
        }
    }

    private void onLoadError(Throwable e) throws Exception {
        hideLoading();
        showToast(getString(com.mibetro.midrive.base.R.string.net_error));
    }

    /**
     * Sets the first app-bar child's scroll flags to 0 and reapplies its layout params.
     */
    private static void resetLayoutScroll(AppBarLayout.LayoutParams lp, View offset) {
        lp.setScrollFlags(0);
        offset.setLayoutParams(lp);
    }

    /**
     * Rebuilds items from medalGroups. The count covers every received medal whatever the filter,
     * while the filter decides which entries are listed. A group with a null or empty list, or
     * with no entry left after filtering, gets no header.
     */
    private void refreshMedalList() {
        int medalCount = 0;
        items.clear();
        if (null != medalGroups && medalGroups.size() > 0) {
            for (MedalGroup group : medalGroups) {
                if (null == group.getMedals() || group.getMedals().size() <= 0) {
                    continue;
                }
                List<MedalListItem> filteredMedals = new ArrayList<>();
                for (Medal medal : group.getMedals()) {
                    if (medal.isReceiveFlag()) {
                        medalCount++;
                    }
                    if (showReceivedOnly || medal.isReceiveFlag()) {
                        filteredMedals.add(new MedalEntry(medal.getTitle(), medal.getIconUrl(), medal.getId()));
                    }
                }
                if (filteredMedals.size() > 0) {
                    items.add(new MedalGroupHeader(group.getTypeName()));
                    items.addAll(filteredMedals);
                }
            }
        }
        // With items, the first app-bar child gets scroll flag value 19. With none, the bar is
        // expanded without animation and the flags are reset to 0 after 100 ms on the activity's
        // handler.
        View offset = appBar.getChildAt(0);
        final AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) offset.getLayoutParams();
        if (items.size() > 0) {
            lp.setScrollFlags(19);
            offset.setLayoutParams(lp);
        } else {
            appBar.setExpanded(true, false);
            handler.postDelayed(() -> resetLayoutScroll(lp, offset), 100);
        }
        // The share row goes last, and only on one's own page with at least one received medal. It
        // is added after the scroll check, so on its own it does not change the flags.
        if (!isViewingOthers() && medalCount > 0) {
            items.add(new MedalListItem(TYPE_SHARE, null));
        }
        medalCountView.setText(String.valueOf(medalCount));
        adapter.notifyDataSetChanged();
    }

    private void updateToggleText() {
        medalWallButton.setText(showReceivedOnly ? R.string.medal_show_received : R.string.medal_show_all);
    }

    @Override
    public void onClick(View v) {
        // Handles the return button, the filter toggle, and the share button inside the share row,
        // which its holder wires to this listener.
        if (v.getId() == R.id.title_bar_return) {
            onBackPressedSupport();
        } else if (v.getId() == R.id.personal_medal_wall) {
            showReceivedOnly = !showReceivedOnly;
            updateToggleText();
            refreshMedalList();
        } else if (v.getId() == R.id.share) {
            // Builds new groups holding only received medals, copying each group's type and name,
            // and leaves out groups with none. Nothing opens when no group remains; otherwise the
            // list goes to the share page under medalList.
            ArrayList<MedalGroup> s = new ArrayList<>();
            if (null != medalGroups && medalGroups.size() > 0) {
                for (MedalGroup group : medalGroups) {
                    if (null == group.getMedals()) {
                        continue;
                    }
                    List<Medal> groupMedals = new ArrayList<>();
                    for (Medal medal : group.getMedals()) {
                        if (medal.isReceiveFlag()) {
                            groupMedals.add(medal);
                        }
                    }
                    if (groupMedals.size() > 0) {
                        MedalGroup sGroup = new MedalGroup();
                        sGroup.setType(group.getType());
                        sGroup.setTypeName(group.getTypeName());
                        sGroup.setMedals(groupMedals);
                        s.add(sGroup);
                    }
                }
            }
            if (s.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                bundle.putString("userName", userName);
                bundle.putString("userAvatar", userAvatar);
                bundle.putParcelableArrayList("medalList", s);
                RouterUtils.navigate("/app_second/medal/share", MyMedalActivity.this, bundle);
            }
        }
    }
}
