/*
 * Lets the user pick up to three feed boards as labels for a post and hands the choice back to the
 * calling activity. Boards come from the fragment arguments together with any earlier selection,
 * or, when none are passed, from a network request that fills the list later. Every board shows as
 * a chip in a wrapping RecyclerView, while the chosen ones are also added as removable chips to a
 * separate container. Both views and the hint text are kept in step with selectedIds. Submitting
 * puts the board list and the selected IDs into the activity result and goes back.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.Collection;

@Route(path = "/app_third/publish/label")
public class PublishLabelFragment extends BaseFragment {

    private static final String TAG = "y";

    private RecyclerView recyclerView;
    private LinearLayout selectedContainer;
    private TextView hintView;
    /**
     * Full list of boards shown by the adapter; its indices are the adapter positions used by
     * toggleBoard and removeSelectedLabel.
     */
    private ArrayList<FeedBoard> boards;
    /**
     * IDs of the chosen boards in the order they were chosen; toggleBoard refuses to add a fourth.
     * It stays null until a selection is passed in or the first tap creates it.
     */
    private ArrayList<Integer> selectedIds;
    private View submitView;
    private LabelAdapter adapter;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        inflater.inflate(R.layout.fragment_publish_label, container);

        Bundle parameters = getArguments();
        boards = parameters.getParcelableArrayList("key_param1");
        // A previous selection is read only when a board list is passed too; without boards the
        // passed selection is ignored and the list is fetched instead.
        if (boards == null || boards.size() <= 0) {
            loadBoards();
        } else {
            selectedIds = parameters.getIntegerArrayList("key_param2");
        }
    }

    /**
     * Shows the progress indicator and starts the board request, registered through addDisposable;
     * the result arrives later in onBoardsLoaded or onBoardsLoadFailed.
     */
    private void loadBoards() {
        showCircleProgress();
        addDisposable(MiDriveApi.getFeedBoardList()
                .subscribe(this::onBoardsLoaded, this::onBoardsLoadFailed)
        );
    }

    @Override
    public String getTitle() {
        return getString(R.string.select_label);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.label_list);
        selectedContainer = view.findViewById(R.id.selected_label_container);
        hintView = view.findViewById(R.id.select_hint);

        submitView = view.findViewById(R.id.submit);
        submitView.setOnClickListener(this::onSubmitClicked);

        // Chips of different widths flow left to right and wrap into new rows, like tags, rather
        // than sitting in a fixed grid.
        FlexboxLayoutManager lm = new FlexboxLayoutManager(getContext());
        lm.setFlexWrap(FlexWrap.WRAP);
        lm.setFlexDirection(FlexDirection.ROW);
        lm.setAlignItems(AlignItems.STRETCH);
        lm.setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(lm);
        adapter = new LabelAdapter();
        recyclerView.setAdapter(adapter);

        // Rebuilds chips for a selection passed in the arguments; an ID with no matching board
        // gives null from findBoardById, and addSelectedView skips it, so selectedIds [4, 9] with
        // only board 4 present yields one chip.
        if (selectedIds != null && selectedIds.size() > 0) {
            for (Integer selectedId : selectedIds) {
                addSelectedView(findBoardById(selectedId));
            }
            hintView.setText(R.string.selected);
        } else {
            hintView.setText(R.string.publish_add_label);
        }
    }

    /**
     * Linear search by ID; returns null when boards is null, empty or has no match.
     */
    private FeedBoard findBoardById(int boardId) {
        if (boards != null && boards.size() > 0) {
            for (FeedBoard board : boards) {
                if (board.id.equals(boardId)) {
                    return board;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing while no boards are loaded. The board list goes back under the same key
     * createView reads it from, and the selected IDs extra is left out entirely when nothing is
     * selected, so the receiver finds it missing rather than empty.
     */
    private void onSubmitClicked(View v) {
        if (boards == null || boards.size() <= 0) {
            return;
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("key_param1", boards);
        if (selectedIds != null && selectedIds.size() > 0) {
            data.putIntegerArrayListExtra("key_param2", selectedIds);
        }
        getActivity().setResult(Activity.RESULT_OK, data);
        goBack();
    }

    /**
     * Returns before touching any view once the fragment is no longer valid. An unsuccessful
     * result only hides the progress and leaves the list as it was; a successful one with a body
     * replaces boards with a new list copied from the body collection, and the adapter is
     * refreshed in either successful case.
     */
    private void onBoardsLoaded(MaiCommonResult result) throws Exception {
        if (isInValid()) {
            return;
        }
        hideCircleProgress();
        if (!result.isSuccess()) {
            return;
        }
        if (result.resultBodyObject != null) {
            boards = new ArrayList<>();
            boards.addAll((Collection) result.resultBodyObject);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only hides the progress and logs the error; the list stays empty and the shown code gives
     * the user no message.
     */
    private void onBoardsLoadFailed(Throwable throwable) throws Exception {
        if (isInValid()) {
            return;
        }
        hideCircleProgress();
        AppLogger.errorTag(TAG, "loadBoardData", throwable);
    }

    /**
     * Flips the selection of the board at an adapter position, keeping selectedIds, the chip
     * container, the list item and the hint in step.
     */
    private void toggleBoard(int position) {
        FeedBoard board = boards.get(position);
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        // board.id is an Integer, so remove resolves to the Object overload and drops the ID by
        // value: with selectedIds [7, 2] and board.id 2 the list becomes [7], with no removal by
        // index 2.
        if (selectedIds.contains(board.id)) {
            selectedIds.remove(board.id);
            removeSelectedView(board);
        } else {
            // With three labels already selected, a further tap shows a message and returns before
            // the list item or the hint is touched.
            if (selectedIds.size() >= 3) {
                showSnack(getString(R.string.publish_add_label_max));
                return;
            }
            selectedIds.add(board.id);
            addSelectedView(board);
        }
        adapter.notifyItemChanged(position);
        if (selectedIds.size() > 0) {
            hintView.setText(R.string.selected);
        } else {
            hintView.setText(R.string.publish_add_label);
        }
    }

    /**
     * Matches chips by the board ID stored as their tag in addSelectedView and removes only the
     * first match.
     */
    private void removeSelectedView(FeedBoard board) {
        for (int i = 0; i < selectedContainer.getChildCount(); i++) {
            View child = selectedContainer.getChildAt(i);
            Integer tagID = (Integer) child.getTag();
            if (board.id.equals(tagID)) {
                selectedContainer.removeView(child);
                break;
            }
        }
    }

    /**
     * Skips null boards, which come from IDs with no matching board. Chips reuse the list item
     * layout but show the delete icon and the selected colours, prefix the name with '#', and
     * carry the board ID as their tag for removeSelectedView.
     */
    private void addSelectedView(FeedBoard board) {
        if (board == null) {
            return;
        }
        // Inflated with a null root, so the root layout parameters from the XML are not applied;
        // addView gives the chip the container's default parameters.
        View selectedView = LayoutInflater.from(getContext()).inflate(R.layout.item_publish_label, null);
        View container = selectedView.findViewById(R.id.container);
        TextView textView = selectedView.findViewById(R.id.name);

        View deleteIcon = selectedView.findViewById(R.id.delete);
        deleteIcon.setVisibility(View.VISIBLE);
        container.setBackgroundResource(R.drawable.bg_label_lightseagreen);
        textView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.lightseagreen));
        textView.setText("#" + board.name);
        // The listener sits on the whole chip, so a tap anywhere on it removes the label, not only
        // a tap on the delete icon.
        selectedView.setOnClickListener(v -> {
            removeSelectedLabel(board, v);
        });
        selectedView.setTag(board.id);
        selectedContainer.addView(selectedView);
    }

    /**
     * Removes a label from its chip: the ID is dropped by value, the chip is removed and the
     * board's list item is redrawn. The board is an instance taken from boards, so indexOf finds
     * its position.
     */
    private void removeSelectedLabel(FeedBoard board, View v) {
        selectedIds.remove(board.id);
        selectedContainer.removeView(v);
        adapter.notifyItemChanged(boards.indexOf(board));
        if (selectedIds.size() > 0) {
            hintView.setText(R.string.selected);
        } else {
            hintView.setText(R.string.publish_add_label);
        }
    }

    /**
     * Reads the fragment's boards field directly, so a replaced list appears after
     * notifyDataSetChanged; each bind colours the chip by checkBoardSelected.
     */
    class LabelAdapter extends RecyclerView.Adapter<LabelViewHolder> {

        @NonNull
        @Override
        public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.item_publish_label, parent, false);
            return new LabelViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull LabelViewHolder holder, int position) {
            FeedBoard board = boards.get(position);
            holder.nameView.setText(board.name);
            if (checkBoardSelected(board)) {
                holder.container.setBackgroundResource(R.drawable.bg_label_lightseagreen);
                holder.nameView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.lightseagreen));
            } else {
                holder.container.setBackgroundResource(R.drawable.bg_label_gray);
                holder.nameView.setTextColor(getResources().getColor(R.color.textColorPrimary));
            }
        }

        @Override
        public int getItemCount() {
            // boards stays null until the arguments or a load supply it, so the list is empty
            // until then.
            return boards != null ? boards.size() : 0;
        }
    }

    /**
     * Linear scan of selectedIds; false when the board or the ID list is null.
     */
    private boolean checkBoardSelected(FeedBoard board) {
        if (null == board || null == selectedIds) {
            return false;
        }
        for (Integer id : selectedIds) {
            if (board.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resizes the shared item layout for list use: 36dp tall, 18dp side padding and 15sp text,
     * while chips in the selected container keep the layout's own sizes.
     */
    class LabelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View container;
        private TextView nameView;

        public LabelViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            nameView = itemView.findViewById(R.id.name);
            container.getLayoutParams().height = (int) DensityUtils.dpToPx(getResources(), 36);
            container.setPadding((int) DensityUtils.dpToPx(getResources(), 18), 0,
                    (int) DensityUtils.dpToPx(getResources(), 18), 0);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the holder's current adapter position, so a tap toggles the board this item now
            // shows.
            toggleBoard(getAdapterPosition());
        }
    }
}
