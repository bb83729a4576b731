/*
 * Shows a three-column grid of board labels for picking one. The board list and starting index
 * come in through arguments built by newInstance, and onCreate reads them and marks that board
 * selected. The adapter reads boards directly, so changing a board's select flag changes how it is
 * drawn on the next bind. Tapping a label makes it the only selected board, stores its position on
 * it, posts it on the "label_select" bus channel and finishes the host. The close icon finishes
 * the host without posting anything. activity is set in onAttach and is later used by initViews,
 * lazyInit and both click handlers.
 */
package com.mibetro.midrive.app.community.topic;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.CommonBaseActivity;

import java.util.ArrayList;

public class LabelSelectFragment extends MiDriveBaseActivity{
    private View rootView;
    private CommonBaseActivity activity;

    private RecyclerView recyclerView;
    private LabelAdapter adapter;
    /**
     * Replaced in onCreate by the list from the arguments, which may be null if the key is
     * missing; the empty list remains only when there are no arguments.
     */
    private ArrayList<FeedBoard> boards=new ArrayList<>();
    /**
     * Used once, in onCreate, to mark the board that starts out selected.
     */
    private int selectedIndex;

    /**
     * Relies on activity being set already, because it is both the grid's context and the target
     * of the close handler.
     */
    private void initViews(View rootView){
        rootView.findViewById(R.id.ivClose).setOnClickListener(this::onCloseClicked);
        recyclerView=rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity,3));
        adapter=new LabelAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void onCloseClicked(View v){
        activity.finish();
    }

    /**
     * selectedIndex must be a valid index into feedBoards because onCreate calls get on it; with
     * three boards, an index of 3 throws IndexOutOfBoundsException.
     */
    public static LabelSelectFragment newInstance(ArrayList<FeedBoard> feedBoards,int selectedIndex){
        LabelSelectFragment f = new LabelSelectFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("key_param1",feedBoards);
        args.putInt("key_param2",selectedIndex);
        f.setArguments(args);
        return f;
    }
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call, so later calls keep the same root view.
        if(rootView==null){
            rootView=inflater.inflate(R.layout.fragment_label,container);
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not a CommonBaseActivity makes this cast throw ClassCastException.
        activity= (CommonBaseActivity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // Hides the host's title area when lazy init runs.
        activity.hideTitleContainer();
    }

    /**
     * Binds each board's name to one label cell, and the cell's colour and background follow the
     * board's select flag.
     */
    private class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder>{

        @NonNull
        @Override
        public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull LabelViewHolder holder, int position) {
            holder.labelText.setText(boards.get(position).name);
            // A selected board gets the highlighted text colour and background, and any other
            // board gets the normal style.
            if(boards.get(position).isSelect()) {
                holder.labelText.setTextColor(Color.parseColor("#ff08c3cb"));
                holder.labelText.setBackground(getResources().getDrawable(R.drawable.bg_12c6ce_radius_15dp));
            }else{
                holder.labelText.setTextColor(Color.parseColor("#ff333333"));
                holder.labelText.setBackground(getResources().getDrawable(R.drawable.bg_hot_topic_label_normal));
            }
            holder.labelText.setOnClickListener(v -> {
                // Clears every other flag so that exactly one board stays selected; with A, B, C
                // and B selected, tapping C leaves only C flagged.
                for(int i=0;i<boards.size();i++){
                    FeedBoard feedBoard=boards.get(i);
                    if(i==position){
                        feedBoard.setSelect(true);
                    }else{
                        feedBoard.setSelect(false);
                    }
                }
                FeedBoard feedBoard=boards.get(position);
                // Records the tapped index on the board itself, so whoever receives the posted
                // board knows which position it came from.
                feedBoard.setPosition(position);
                LiveDataBus.getInstance().with("label_select", FeedBoard.class).postValue(feedBoard);
                // Redraws the cells for the new selection, then closes the host.
                adapter.notifyDataSetChanged();
                activity.finish();
            });
        }

        @Override
        public int getItemCount() {
            // Shows an empty grid when the arguments held no board list.
            return boards!=null?boards.size():0;
        }

        public class LabelViewHolder extends RecyclerView.ViewHolder{
            TextView labelText;
            public LabelViewHolder(@NonNull View itemView) {
                super(itemView);
                labelText=itemView.findViewById(R.id.tvLabelName);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, boards stays the empty list and no board is marked.
        if (getArguments() != null) {
            boards=getArguments().getParcelableArrayList("key_param1");
            selectedIndex=getArguments().getInt("key_param2");
            boards.get(selectedIndex).setSelect(true);
        }
    }
}
