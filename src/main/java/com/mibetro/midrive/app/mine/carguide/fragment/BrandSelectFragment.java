/*
 * Shows vehicle brands grouped under section labels, with a side bar that jumps to a section.
 * Tapping a brand hands it to the hosting CarSelectActivity's series page. loadBrands fetches all
 * brands, sorts them by name, and builds one flat items list in which each String label is
 * followed by its VehicleBrand rows; letters holds the same labels for the side bar. BrandAdapter
 * reads items directly and tells labels from brands by their runtime type. refreshList installs a
 * fresh adapter, so it has to run after items changes. onCreate sets the loading flag when the
 * page is recreated, and createView uses that flag to fetch again.
 */
package com.mibetro.midrive.app.mine.carguide.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.carguide.CarSelectActivity;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.view.AZSideBarView;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ImageLoadService;
import com.mibetro.midrive.base.service.ServiceFactory;

import carservice.VehicleBrandListService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import callback.ResponseCallback2;

public class BrandSelectFragment extends MiDriveBaseActivity {

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private AZSideBarView sideBar;
    private CarSelectActivity activity;
    private ImageLoadService imageLoader;
    private UserToken userToken;
    private boolean loading;
    /**
     * Mixed list in which a String is a section label and a VehicleBrand is a brand row; the
     * adapter's view types and casts depend on this layout.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Holds the labels in the same order as items and is handed to the side bar; scrollToLetter
     * finds a label by looking it up in items.
     */
    private List<String> letters = new ArrayList<>();

    @Override
    public void createView(LayoutInflater inflater, ViewGroup fragment, Bundle savedInstanceState) {
        // activity is assigned in onCreate, so this line relies on onCreate having run first.
        activity.setTitle(R.string.select_vehiclebrand);
        View view = inflater.inflate(R.layout.brand_list, fragment);
        bindViews(view);
        // Reloads only when the flag was set, either by onCreate after recreation or by
        // setLoading; items is cleared first so the new rows do not append to old ones.
        if (loading) {
            items.clear();
            loadBrands();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (CarSelectActivity) getActivity();
        imageLoader = ServiceFactory.getUniversalImageLoader(getActivity());
        Log.i("BrandSelect", "onCreate");
        userToken = LoginManager2.getInstance().getUserToken();
        // A page restored after recreation has no rows yet, so it loads them again.
        if (savedInstanceState != null) {
            loading = true;
        }
    }


    /**
     * indexOf finds the label String's position in items. For example, with items ["A", b1, b2,
     * "B", b3], letter "B" gives 3, and the list scrolls so that label sits at the top. A letter
     * with no section gives -1, and nothing moves.
     */
    private void scrollToLetter(String letter) {
        int size = items.indexOf(letter);
        if (size >= 0) {
            layoutManager.scrollToPositionWithOffset(size, 0);
        }
    }

    public void loadBrands(){

        // Progress stays visible until one of the callbacks hides it.
        showCircleProgress();

        new VehicleBrandListService(getActivity(), new ResponseCallback2<List<VehicleBrand>>() {
            @Override
            public void onError(int code, String message) {

                hideCircleProgress();
                // A failed request replaces the list with the full-screen error.
                showFullScreenError(0);

            }


            @Override
            public void onResponse(List<VehicleBrand> response) {

                hideCircleProgress();

                // A null or empty response ends in the full-screen error and returns before items
                // is touched.
                if (response != null) {

                    if (response.size() > 0) {

                    } else {
                        hideCircleProgress();
                        showFullScreenError(0);
                        return;
                    }

                } else {
                    hideCircleProgress();
                    showFullScreenError(0);
                    return;
                }

                // Because the full names are sorted first, labels are collected in order of first
                // appearance in the sorted list, and brands within a group keep that order.
                Collections.sort(response , new Comparator<VehicleBrand>() {
                    @Override
                    public int compare(VehicleBrand o1, VehicleBrand o2) {
                        return o1.getBrand().compareTo(o2.getBrand());
                    }
                });

                List<String> labels = new ArrayList<String>();
                List<VehicleBrand> groupBrands = new ArrayList<VehicleBrand>();

                // Group brands by the part before "-", one label per group
                for (VehicleBrand vehicleBrand : response) {
                    // For the name " A - Name ", trim gives "A - Name", split("-")[0] gives "A ",
                    // and the second trim gives "A". A name without "-" keeps its whole trimmed
                    // text as the key.
                    String temp = vehicleBrand.getBrand().trim().split("-")[0].trim();
                    // contains keeps each key only once, so every group gets exactly one label.
                    if (!labels.contains(temp)) {
                        labels.add(temp);
                    }
                }

                // For each label, collect every brand with that key, then append the label
                // followed by its brands. groupBrands is reused and cleared after each group.
                for (String letter : labels) {

                    // Each label rescans the whole response, so the work grows with the number of
                    // labels times the number of brands.
                    for (VehicleBrand vehicleBrand : response) {

                        if (letter.equals(vehicleBrand.getBrand().trim().split("-")[0].trim())) {
                            groupBrands.add(vehicleBrand);
                        }

                    }

                    // The label goes into items before its brands so it heads its section, and
                    // into letters so the side bar lists it.
                    items.add(letter);
                    letters.add(letter);
                    items.addAll(groupBrands);
                    // addAll has already copied the group's entries into items, so clearing here
                    // gives the next label an empty group.
                    groupBrands.clear();

                }

                // A new adapter makes the rows just built appear; loading is then cleared, so a
                // later createView does not fetch again.
                refreshList();
                loading = false;

            }

        }).getAllVehicleBrand();


    }


    /**
     * Keeps no data of its own; every call reads the outer items list.
     */
    public class BrandAdapter extends RecyclerView.Adapter<BrandViewHolder> {

        public static final int TYPE_ITEM = 0;
        public static final int TYPE_LABEL = 1;

        @Override
        public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BrandViewHolder viewHolder;
            // Labels and brands use different row layouts, and the view type is passed on so the
            // holder can decide whether the row is clickable.
            if (viewType == TYPE_LABEL) {
                viewHolder = new BrandViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_car_select_label, parent, false), viewType);
            } else {
                viewHolder = new BrandViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_car_select, parent, false), viewType);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BrandViewHolder holder, int position) {

            // Once loadBrands has filled items from empty, index 0 is the first label, so this
            // branch binds it the same way as the TYPE_LABEL branch.
            if (position == 0) {

                holder.bindLabel((String) items.get(position), View.VISIBLE);

            } else if (getItemViewType(position) == TYPE_LABEL) {

                holder.bindLabel((String) items.get(position), View.VISIBLE);

            } else if (getItemViewType(position) == TYPE_ITEM) {
                // Hide the divider of the last item in each group
                if (position < getItemCount() - 1) {
                    // Checks the following row. In ["A", b1, b2, "B", b3], b2 is followed by label
                    // "B" and b3 is the last row, so both get an INVISIBLE line, while b1 keeps
                    // its line VISIBLE.
                    if (getItemViewType(position + 1) == TYPE_LABEL) {
                        holder.bind((VehicleBrand)items.get(position), View.INVISIBLE);
                    } else {
                        holder.bind((VehicleBrand)items.get(position), View.VISIBLE);
                    }
                } else if (position == getItemCount() - 1) {
                    holder.bind((VehicleBrand)items.get(position), View.INVISIBLE);
                }
            }


        }

        @Override
        public int getItemViewType(int position) {
            // The type comes from the runtime class of the entry, not from a stored flag.
            if (items.get(position) instanceof String) {
                return TYPE_LABEL;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }
    }

    /**
     * One holder class serves both row layouts; any field whose id the inflated layout lacks stays
     * null. For that reason bind is called only on brand rows and bindLabel only on label rows.
     */
    public class BrandViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView labelView;
        private TextView nameView;
        private ImageView logoView;
        private View labelLine;
        private View itemLine;
        private ImageView arrowView;

        private VehicleBrand brand;

        public BrandViewHolder(View view, int viewType) {

            super(view);
            labelView = (TextView) view.findViewById(R.id.label);
            nameView = (TextView) view.findViewById(R.id.text);
            logoView = (ImageView) view.findViewById(R.id.img);
            labelLine = view.findViewById(R.id.label_line);
            itemLine = view.findViewById(R.id.item_line);
            arrowView = (ImageView) view.findViewById(R.id.list_arrow);

            // Only brand rows register the click listener, so taps on labels do nothing.
            if (viewType == BrandAdapter.TYPE_ITEM) {
                view.setOnClickListener(this);
            }

        }

        /**
         * Shows the part after the first "-" when there is one, otherwise the whole trimmed name;
         * "A - Name" shows "Name" and "Plain" shows "Plain". The logo is loaded by URL and the
         * arrow is hidden. An INVISIBLE status hides the divider, and any other value shows it.
         */
        public void bind(VehicleBrand brand , int itemLineStatus){

            this.brand = brand;

            if (brand.getBrand().trim().split("-").length >= 2) {
                nameView.setText(brand.getBrand().trim().split("-")[1].trim());
            } else {
                nameView.setText(brand.getBrand().trim().split("-")[0].trim());
            }

            imageLoader.displayImage(brand.getLogoUrl(), logoView);
            arrowView.setVisibility(View.GONE);

            if (itemLineStatus == View.INVISIBLE) {
                itemLine.setVisibility(itemLineStatus);
            } else {
                itemLine.setVisibility(View.VISIBLE);
            }

        }

        public void bindLabel(String name, int labelLineStatus){

            // The label line is given whatever visibility the caller passes.
            labelView.setText(name);
            if (labelLineStatus == View.INVISIBLE) {
                labelLine.setVisibility(labelLineStatus);
            } else {
                labelLine.setVisibility(labelLineStatus);
            }

        }

        @Override
        public void onClick(View v) {
            // brand stays null until bind runs, so a tap on an unbound row is ignored.
            if(brand != null){
                activity.showSeriesPage(brand,true);
            }
        }
    }

    /**
     * Sets up the list and the side bar from the inflated view; the side bar's letter callback
     * drives scrollToLetter. refreshList then shows whatever items already holds, which is empty
     * before the first load.
     */
    public void bindViews(View view){
        recyclerView= (RecyclerView) view.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(getActivity());
        sideBar = (AZSideBarView) view.findViewById(R.id.azsidebar);
        sideBar.setOnLetterChangeListener(new AZSideBarView.OnLetterChangeListener() {
            @Override
            public void onLetterChanged(String word) {
                scrollToLetter(word);
            }
        });
        refreshList();
    }

    /**
     * Lets a caller request a fetch on the next createView.
     */
    public void setLoading(boolean loading){
        this.loading = loading;
    }

    /**
     * Does nothing until bindViews has set recyclerView. After that, each call pushes letters to
     * the side bar and installs a new adapter over the current items.
     */
    public void refreshList(){
        if(recyclerView != null && items != null){
            sideBar.setLetters(letters);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(new BrandAdapter());
        }
    }




}
