/*
 * Shows a region picker: regions grouped under sticky letter headers with an A–Z side bar, and a
 * search list that takes its place while text is entered. loadRegions reads the saved choice and
 * the region list off the main thread. prepareRegions, groupRegions and selectCurrentIndices then
 * build the groups and find the saved row. Picking a row in either list sends its country code to
 * the account service. On success it saves the choice as JSON under "saved.app.region", posts it
 * on the "app_region" bus channel and closes the screen. Going back with a saved region that is
 * not yet user-set submits that region the same way.
 */
package com.mibetro.midrive.app.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.RegionModel;
import com.mibetro.midrive.app.model.RegionModelSP;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.utils.RegionHelper;
import com.mibetro.midrive.app.view.AZSideBarView;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.donkingliang.groupedadapter.widget.StickyHeaderLayout;

import callback.ResponseCallback;
import callback.Consumer;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import app.account.request.UserInfoUpdateRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Route(group = "app_third", path = "/app_third/region")
public class RegionActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    /**
     * Sent to the handler with a 100 ms delay to debounce searches while typing.
     */
    private static final int MSG_SEARCH_UPDATE = 1;
    /**
     * Shares the value 1 with MSG_SEARCH_UPDATE but is never sent to the handler; it is passed as
     * the third argument of notifyChildRangeChanged, which is the range length, so one row is
     * rebound.
     */
    private static final int MSG_SELECT_UPDATE = 1;
    private static final int MSG_SCROLL_UPDATE = 2;
    /**
     * Sorted, distinct first letters of the region sort keys, given to the side bar as its
     * letters.
     */
    private final List<String> sectionTitles = new ArrayList<>();
    /**
     * One group per sort letter, in the order the grouped adapter uses for group positions; filled
     * once by groupRegions.
     */
    private final List<RegionActivity.RegionGroup> groups = new ArrayList<>();
    /**
     * Current search hits, shared by SearchResultAdapter for its count and by
     * RegionViewHolder.bind for its data.
     */
    private final List<RegionModel> searchResults = new ArrayList<>();
    /**
     * Saved selection read from preferences; it stays null when nothing is stored or the JSON
     * fails to parse, and selectRegion replaces it on a successful pick.
     */
    RegionModelSP regionSp;
    private StickyHeaderLayout stickyLayout;
    private RegionActivity.RegionListAdapter listAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AZSideBarView sideBar;
    private boolean chineseMode;
    private EditText searchEdit;
    private View searchClickable;
    private View clearButton;
    private RecyclerView searchList;
    private SearchResultAdapter searchAdapter;
    /**
     * Group and child position of the ticked row in the grouped list; -1 means no row is selected.
     */
    private int selectedGroupIndex = -1, selectedItemIndex = -1;
    private List<RegionModel> allRegions = new ArrayList<>();

    private void showRegionList() {
        // The size is read before clearing so the removal notice covers the old rows, e.g. 5 hits
        // give a removed range of 0..5.
        int size = searchResults.size();
        searchResults.clear();
        searchAdapter.notifyItemRangeRemoved(0, size);
        searchList.setVisibility(View.GONE);
        sideBar.setVisibility(View.VISIBLE);
    }

    /**
     * 应用当前区域
     */
    private void saveDefaultRegion() {
        // Only a stored region that the user never confirmed is submitted; with no saved region,
        // or one already user-set, back navigation sends nothing.
        if (regionSp == null || regionSp.isUserSet()) {
            return;
        }
        UserInfoUpdateRequest request = new UserInfoUpdateRequest(getApplicationContext(), new ResponseCallback<DBAccountUserInfo>() {
            @Override
            public void onResponse(DBAccountUserInfo response) {
                // The flag is set before serialising, so the stored JSON and the bus value both
                // mark the region as chosen by the user.
                regionSp.setUserSet(true);
                SharedPrefsUtil.putDefault(RegionActivity.this, "saved.app.region", JsonUtils.toJson(regionSp));
                RegionHelper.updateWorldView();
                LiveDataBus.getInstance().with("app_region", RegionModelSP.class).postValue(regionSp);
                showSnack(getString(R.string.app_region_defalut));
            }

            @Override
            public void onError(int code, String message) {
                showSnack(message);
            }
        });
        request.updateCountryCode(regionSp.getRegionModel().getCountry_code());
    }

    /**
     * Relies on allRegions already being sorted by sort key (prepareRegions runs first), so each
     * letter's regions are consecutive. For keys A, A, B it makes groups A with 2 items and B with
     * 1. A new group is added only when the letter changes. It appends to groups without clearing
     * them, so it runs once per load.
     */
    private void groupRegions() {
        RegionGroup group = null;
        for (RegionModel region : allRegions) {
            String region_sortKey = this.sortKey(region);
            RegionGroup newGroup = new RegionGroup(region_sortKey);
            String title = newGroup.getTitle();
            if (group == null || !group.getTitle().equals(title)) {
                groups.add(newGroup);
                group = newGroup;
            }
            // The RegionItem constructor adds itself to the group, so the new object needs no
            // variable.
            new RegionItem(group, region);
        }
    }

    private void scrollToGroup(String sortKey) {
        // A letter with no matching group leaves this at -1; scrolling then happens only if the
        // adapter still returns a non-negative header position.
        int groupIndex = -1;
        int groupsSize = groups.size();
        for (int i = 0; i < groupsSize; i++) {
            if (groups.get(i).title.equals(sortKey)) {
                groupIndex = i;
                break;
            }
        }
        int pos = listAdapter.getPositionForGroupHeader(groupIndex);
        if (pos >= 0) {
            layoutManager.scrollToPositionWithOffset(pos, 0);
        }
    }

    /**
     * Uses the first character of the pinyin in Chinese mode, otherwise of the English name,
     * upper-cased: "brazil" gives "B". The name must be non-empty for substring(0, 1) to succeed.
     */
    private String sortKey(RegionModel region) {
        String sortKey = chineseMode ? region.getPinyin().substring(0, 1) : region.getEn_name().substring(0, 1);
        return sortKey.toUpperCase();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        // MSG_SELECT_UPDATE has the same value, but it is never posted to the handler, so only the
        // search debounce arrives here.
        if (msg.what == MSG_SEARCH_UPDATE) {
            refreshSearch();
        }
    }

    private void resetSearch() {
        sideBar.setVisibility(View.VISIBLE);
        searchList.setVisibility(View.GONE);
        searchClickable.setClickable(true);
        searchEdit.setEnabled(false);
        // Clearing the text fires onTextChanged with empty input, which runs showRegionList and
        // drops any search results.
        searchEdit.setText(null);
        clearButton.setVisibility(View.GONE);
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    private void loadRegions() {
        addDisposable(Observable.create(new ObservableOnSubscribe<List<RegionModel>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<RegionModel>> emitter) throws Exception {
                        // Runs on the I/O scheduler. regionSp is written here and then read on the
                        // main thread in the success callback that follows.
                        String savedAppRegion = (String) SharedPrefsUtil.getDefault(RegionActivity.this, "saved.app.region", "");
                        if (!TextUtils.isEmpty(savedAppRegion)) {
                            try {
                                regionSp = JsonUtils.fromJson(savedAppRegion, RegionModelSP.class);
                            } catch (Exception ex) {
                                // ignore
                            }
                        }
                        emitter.onNext(AppUtils.loadRegionList(RegionActivity.this));
                        emitter.onComplete();
                    }
                })
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(new Consumer<List<RegionModel>>() {
                    @Override
                    public void accept(List<RegionModel> regionJSon) throws Exception {
                        // The steps must run in this order. Sorting and collecting letters comes
                        // before grouping, and grouping before searching for the saved row's
                        // indices.
                        allRegions = regionJSon;
                        prepareRegions();
                        groupRegions();
                        selectCurrentIndices();
                        // All groups are announced in one insert, since the adapter had reported
                        // zero groups until now.
                        listAdapter.notifyGroupRangeInserted(0, groups.size());
                        // Only true when selectCurrentIndices found the saved region's letter
                        // group. Then the list scrolls to that child with a 40 dp top offset and
                        // the side bar highlights its letter.
                        if (selectedGroupIndex >= 0) {
                            int position = listAdapter.getPositionForChild(selectedGroupIndex, selectedItemIndex);
                            layoutManager.scrollToPositionWithOffset(position, DensityUtils.dp2px(40));
                            // Refreshes the sticky header to match the new scroll position.
                            stickyLayout.updateStickyView();
                            String current = sortKey(regionSp.getRegionModel());
                            sideBar.setLettersAndIndex(sectionTitles, sectionTitles.indexOf(current));
                        } else {
                            // -1 shows the letters with none highlighted.
                            sideBar.setLettersAndIndex(sectionTitles, -1);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }));
    }

    private void initViews() {
        searchClickable = findViewById(R.id.search_clickable);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        clearButton = findViewById(R.id.edit_clear);
        searchClickable.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        clearButton.setOnClickListener(this);

        stickyLayout = (StickyHeaderLayout) findViewById(R.id.stick_layout);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(this);

        sideBar = (AZSideBarView) findViewById(R.id.azsidebar);
        sideBar.setOnLetterChangeListener(new AZSideBarView.OnLetterChangeListener() {
            @Override
            public void onLetterChanged(String key) {
                scrollToGroup(key);
            }
        });

        listAdapter = new RegionActivity.RegionListAdapter(this);
        // With no item animator, rows rebound through the change notices update in place without
        // animating.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listAdapter);

        listAdapter.setOnChildClickListener(new com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter groupedAdapter, com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition, int childPosition) {
                // The adapter gives group and child positions, which index groups and each group's
                // items directly because the adapter reads the same lists.
                RegionActivity.RegionGroup group = groups.get(groupPosition);
                RegionActivity.RegionItem item = group.items.get(childPosition);
                selectRegion(item.getRegion(), groupPosition, childPosition);
            }
        });

        searchList = (RecyclerView) findViewById(R.id.list_search);
        searchList.setItemAnimator(null);
        searchList.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new SearchResultAdapter();
        searchList.setAdapter(searchAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    /**
     * Old hits are removed and announced before refiltering. filterRegions only appends, so stale
     * entries would otherwise remain.
     */
    private void refreshSearch() {
        int size = searchResults.size();
        searchResults.clear();
        searchAdapter.notifyItemRangeRemoved(0, size);

        filterRegions();
        searchAdapter.notifyItemRangeInserted(0, searchResults.size());
    }

    /**
     * Each region matches when its localised name plus country code, lower-cased, contains the
     * lower-cased query. For example "China" + "CN" gives "chinacn", which the query "cn" matches.
     * An empty query would match every region, but onTextChanged only schedules a search for
     * non-empty text.
     */
    void filterRegions() {
        String keyword = null;
        for (RegionModel region : allRegions) {
            keyword = chineseMode ? region.getCn_name() : region.getEn_name();
            keyword = keyword + region.getCountry_code();
            keyword = keyword.toLowerCase();
            if (keyword.contains(searchEdit.getText().toString().toLowerCase())) {
                searchResults.add(region);
            }
        }
    }

    /**
     * Finds the saved region's letter group, then the child whose country code matches, ignoring
     * case. If either is missing, the related index stays at its previous value, -1 on first load.
     * Nothing is selected unless the saved region is user-set.
     */
    public void selectCurrentIndices() {
        if (regionSp == null || !regionSp.isUserSet() || regionSp.getRegionModel() == null) {
            return;
        }

        RegionActivity.RegionGroup group = null;
        for (int i = 0; i < groups.size(); i++) {
            String sortKey = sortKey(regionSp.getRegionModel());
            if (sortKey.equalsIgnoreCase(groups.get(i).title)) {
                group = groups.get(i);
                selectedGroupIndex = i;
                break;
            }
        }
        if (group != null) {
            for (int j = 0; j < group.getItemCount(); j++) {
                if (regionSp.getRegionModel().getCountry_code().equalsIgnoreCase(group.items.get(j).getRegion().getCountry_code())) {
                    selectedItemIndex = j;
                    break;
                }
            }
        }
    }

    private void openSearch() {
        // The clickable overlay is disabled so taps reach the now-enabled edit box until
        // resetSearch turns it back on.
        searchClickable.setClickable(false);
        searchEdit.setEnabled(true);
        searchEdit.requestFocus();
        clearButton.setVisibility(View.VISIBLE);

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchEdit, 0);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Non-empty text swaps the side bar for the search list and restarts the 100 ms timer. Any
        // message still pending is removed first, so a burst of keystrokes triggers one search.
        if (searchEdit.getText().length() != 0) {
            searchList.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.GONE);
            handler.removeMessages(MSG_SEARCH_UPDATE);
            handler.sendEmptyMessageDelayed(MSG_SEARCH_UPDATE, 100);
        } else {
            showRegionList();
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_clickable) {
            openSearch();
        } else if (view.getId() == R.id.edit_clear) {
            resetSearch();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.app_region));
        setContentView(R.layout.activity_app_region);
        AppLogger.debugTag("Region", Locale.getDefault().getLanguage() + " " + Locale.getDefault().getCountry());
        // chineseMode must be set before initViews and loadRegions, because sort keys, search text
        // and row labels all depend on it.
        chineseMode = AppUtils.isChineseLocale();
        initViews();
        loadRegions();
    }

    @Override
    public void onBackPressedSupport() {
        // The search is closed first, then an unconfirmed saved region is submitted, before the
        // screen is finished.
        resetSearch();
        saveDefaultRegion();
        super.onBackPressedSupport();
    }

    /**
     * Sorts regions by first letter only; Collections.sort is stable, so regions with the same
     * letter keep their loaded order.
     */
    private void prepareRegions() {
        for (RegionModel region : allRegions) {
            String sortKey = sortKey(region);
            if (!sectionTitles.contains(sortKey)) {
                sectionTitles.add(sortKey);
            }
        }

        Collections.sort(sectionTitles);

        Collections.sort(allRegions, new Comparator<RegionModel>() {
            @Override
            public int compare(RegionModel o1, RegionModel o2) {
                return sortKey(o1).compareTo(sortKey(o2));
            }
        });
    }

    /**
     * groupPos is -1 when the pick comes from the search list, in which case childPos is the
     * search row position. Nothing changes locally until the server accepts the country code.
     */
    private void selectRegion(final RegionModel region, int groupPos, int childPos) {
        showProgressDialog();
        UserInfoUpdateRequest request = new UserInfoUpdateRequest(this, new ResponseCallback<DBAccountUserInfo>() {
            @Override
            public void onResponse(DBAccountUserInfo response) {
                hideProgressDialog();
                // A new RegionModelSP replaces any previous one, so the saved choice always
                // becomes user-set.
                regionSp = new RegionModelSP();
                regionSp.setUserSet(true);
                regionSp.setRegionModel(region);

                if (groupPos >= 0) {
                    // The previously ticked row is rebound before the indices move, so its tick is
                    // cleared and the new row's tick is drawn.
                    if (selectedGroupIndex >= 0) {
                        listAdapter.notifyChildRangeChanged(selectedGroupIndex, selectedItemIndex, MSG_SELECT_UPDATE);
                    }
                    selectedGroupIndex = groupPos;
                    selectedItemIndex = childPos;
                    listAdapter.notifyChildRangeChanged(groupPos, childPos, MSG_SELECT_UPDATE);
                } else {
                    searchAdapter.notifyItemChanged(childPos);
                }
                String current = sortKey(regionSp.getRegionModel());
                sideBar.setLettersAndIndex(sectionTitles, sectionTitles.indexOf(current));
                showSnack(getString(com.mibetro.midrive.base.R.string.setting_success));
                SharedPrefsUtil.putDefault(RegionActivity.this, "saved.app.region", JsonUtils.toJson(regionSp));
                RegionHelper.updateWorldView();
                LiveDataBus.getInstance().with("app_region", RegionModelSP.class).postValue(regionSp);
                // The 200 ms delay leaves time for the tick and success message to show before the
                // screen closes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);

            }

            @Override
            public void onError(int code, String message) {
                hideProgressDialog();
                showSnack(message);
            }
        });
        request.updateCountryCode(region.getCountry_code());
    }

    private void updateClearButton() {
        if (searchEdit.getText() != null && searchEdit.getText().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    private void saveRegionsToFile(List<RegionModel> regions) {
        addDisposable(Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                try {
                    String json = JsonUtils.toJson(regions);
                    File file = new File(FileUtil.getFilesRootPath() + File.separator + "regions.json");
                    FileOutputStream outputStream = new FileOutputStream(file);

                    outputStream.write(json.getBytes(StandardCharsets.UTF_8));
                    outputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).compose(RxSchedulers.ioTransformer()).subscribe());
    }

    /**
     * A letter section; title is the shared sort key and items is filled by RegionItem's
     * constructor.
     */
    private static class RegionGroup extends BaseRegionItem {
        public List<RegionActivity.RegionItem> items = new ArrayList<>();

        public String title;

        public RegionGroup(String title) {
            super(2);
            this.title = title;
        }

        public void addItem(RegionActivity.RegionItem item) {
            items.add(item);
        }

        public int getItemCount() {
            return items.size();
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * One region row, tied to its group; constructing it adds it to that group's items.
     */
    private static class RegionItem extends BaseRegionItem {
        RegionGroup group;
        RegionModel region;

        public RegionItem(RegionGroup group, RegionModel region) {
            super(1);
            this.group = group;
            this.region = region;
            group.addItem(this);
        }

        public RegionModel getRegion() {
            return region;
        }
    }

    /**
     * Row holder for the search list; it reads searchResults directly and starts a selection on
     * tap.
     */
    public class RegionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private final ImageView flagView;
        private final View tickView;

        public RegionViewHolder(View itemView, int viewType) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            flagView = itemView.findViewById(R.id.image);
            tickView = itemView.findViewById(R.id.tick);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            final RegionModel region = searchResults.get(position);
            // Looks up a drawable whose resource name equals the region's flag field;
            // getIdentifier returns 0 when no such name exists.
            int flagres = getResources().getIdentifier(region.getFlag(), "drawable", getPackageName());
            flagView.setImageResource(flagres);
            nameView.setText((chineseMode ? region.getCn_name() : region.getEn_name()) + "-" + region.getCountry_code());
            // A row is ticked when the saved, user-set region has the same country code; ticked
            // rows use the remind colour and show the tick view.
            boolean ticked = regionSp != null && regionSp.isUserSet() && regionSp.getRegionModel() != null && regionSp.getRegionModel().getCountry_code().equals(region.getCountry_code());
            nameView.setTextColor(ContextCompat.getColor(itemView.getContext(), ticked ? R.color.auxiliary_remind_red : R.color.textColorPrimary));
            tickView.setVisibility(ticked ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The position is bounds-checked against searchResults because
            // getBindingAdapterPosition can be -1 or stale while the list is changing.
            int position = getBindingAdapterPosition();
            if (position >= 0 && position < searchResults.size()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                final RegionModel region = searchResults.get(position);
                // Passing -1 as the group marks this as a search pick, so selectRegion rebinds
                // only this search row.
                selectRegion(region, -1, position);
            }
        }
    }

    public static class BaseRegionItem {
        int type;

        public BaseRegionItem(int type) {
            this.type = type;
        }
    }

    /**
     * Reads groups directly. Every group has a header and no footer, and every child uses one row
     * layout.
     */
    private class RegionListAdapter extends com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter {
        public RegionListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getGroupCount() {
            return groups != null ? groups.size() : 0;
        }

        @Override
        public int getHeaderViewType(int groupPosition) {
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            RegionActivity.RegionGroup group = groups.get(groupPosition);
            return group == null ? 0 : group.getItemCount();
        }

        @Override
        public boolean hasFooter(int groupPosition) {
            return false;
        }

        @Override
        public int getHeaderLayout(int groupPosition) {
            return R.layout.item_list_region_header;
        }

        @Override
        public int getChildLayout(int groupPostion) {
            return R.layout.item_list_region;
        }

        @Override
        public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
        }

        @Override
        public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
            // The header layout's root is used as the TextView itself.
            TextView key = (TextView) holder.itemView;
            key.setText(groups.get(groupPosition).title);
        }

        @Override
        public boolean hasHeader(int groupPosition) {
            return true;
        }

        @Override
        public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
            TextView nameView = (TextView) holder.getView(R.id.name);
            ImageView flagView = (ImageView) holder.getView(R.id.image);
            View tickView = holder.getView(R.id.tick);
            RegionActivity.RegionGroup item = groups.get(groupPosition);
            final RegionModel region = item.items.get(childPosition).region;
            int flagres = getResources().getIdentifier(region.getFlag(), "drawable", getPackageName());
            flagView.setImageResource(flagres);
            // Same tick rule as the search rows, so a selection looks the same in both lists.
            boolean ticked = regionSp != null && regionSp.isUserSet() && regionSp.getRegionModel().getCountry_code().equals(region.getCountry_code());
            nameView.setText((chineseMode ? region.getCn_name() : region.getEn_name()) + "-" + region.getCountry_code());
            nameView.setTextColor(ContextCompat.getColor(nameView.getContext(), ticked ? R.color.auxiliary_remind_red : R.color.textColorPrimary));

            tickView.setVisibility(ticked ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getChildViewType(int groupPosition, int childPosition) {
            return super.getChildViewType(groupPosition, childPosition);
        }
    }

    /**
     * Rows use the same layout as the grouped list; the count always reflects searchResults at the
     * time of the call.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter<RegionActivity.RegionViewHolder> {
        @Override
        public void onBindViewHolder(RegionActivity.RegionViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_region, parent, false);
            return new RegionViewHolder(itemView, viewType);
        }

        @Override
        public int getItemCount() {
            return searchResults.size();
        }
    }
}
