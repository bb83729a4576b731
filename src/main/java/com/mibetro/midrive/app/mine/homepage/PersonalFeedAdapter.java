/*
 * Extends the shared feed adapter with two extra row kinds for a personal feed list.
 * getItemViewType picks the kind for each position. While the empty flag is set, the list shows a
 * single placeholder row. A feed with status 1 gets a compact row with a time and a delete button,
 * and every other feed falls through to the base adapter's rows. onCreateViewHolder and
 * onBindViewHolder branch on the same codes, so each holder is bound only to the row kind it was
 * made for. The owning fragment sets the flags and notifies the adapter itself when needed.
 */
package com.mibetro.midrive.app.mine.homepage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.feed.BaseFeedStreamFragment.FeedItem;
import com.mibetro.midrive.app.community.feed.FeedAdapter;
import com.mibetro.midrive.app.utils.FeedUtils;

import java.util.Date;
import java.util.List;

public class PersonalFeedAdapter extends FeedAdapter {

    /**
     * View type codes for the placeholder and status-1 rows; onCreateViewHolder tests them before
     * deferring to the base adapter, so the base codes must differ from these.
     */
    private static final int EMPTY_VIEW_TYPE = 10;
    private static final int DELETE_VIEW_TYPE = 11;

    /**
     * Receives clicks on a status-1 row's delete button.
     */
    private PersonalFeedFragment.OnUnlikeListener unlikeListener;
    private boolean emptyActionVisible;
    private View.OnClickListener emptyActionListener;
    /**
     * When true, the adapter reports exactly one row, the placeholder, whatever the list holds.
     */
    private boolean emptyState;
    private boolean deleteMode;

    public PersonalFeedAdapter(Activity activity, FeedActionListener feedActionListener,
                               PersonalFeedFragment.OnUnlikeListener unlikeListener,
                               List<FeedItem> feeds, int screenWidth, int screenHeight) {

        super(activity, feeds, screenWidth, screenHeight, feedActionListener);

        this.unlikeListener = unlikeListener;

    }

    /**
     * Resets the flag without notifying; the caller refreshes the list afterwards, as the
     * fragment's showFeedStream does right after refilling it.
     */
    public void clearEmptyState() {
        this.emptyState = false;
    }

    @Override
    public int getItemCount() {
        return emptyState ? 1 : super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before items is read because showEmptyState clears the list, so position 0 would
        // have no item behind it.
        if (emptyState && position == 0) return EMPTY_VIEW_TYPE;
        // A null status falls through to the base type; only the value 1 selects the compact row.
        if (items.get(position).feed.getStatus() != null && items.get(position).feed.getStatus() == 1) {
            return DELETE_VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    /**
     * Read at bind time, so rows already on screen keep their button state until they are rebound.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    /**
     * Both values are read later: the visibility when the placeholder is bound, and the listener
     * on each click.
     */
    public void setEmptyAction(boolean visible, View.OnClickListener listener) {
        this.emptyActionVisible = visible;
        this.emptyActionListener = listener;
    }

    /**
     * Sets the flag, drops every item and redraws, so the list shows only the placeholder row.
     */
    public void showEmptyState() {
        this.emptyState = true;
        if (items != null) items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == EMPTY_VIEW_TYPE) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.bind();
        } else if(getItemViewType(position) == DELETE_VIEW_TYPE){
            DeleteViewHolder deleteViewHolder = (DeleteViewHolder) holder;
            deleteViewHolder.bind(items.get(position));
        }else {
            super.onBindViewHolder(holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == EMPTY_VIEW_TYPE) {
            return new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_empty, parent,false));
        } else if (viewType == DELETE_VIEW_TYPE){
            return new DeleteViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_delete, parent,false));
        }else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Placeholder row; its action text forwards clicks to whichever listener is set at click time
     * and does nothing if none is set.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        private TextView actionView;

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            actionView = itemView.findViewById(R.id.txt_action);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (emptyActionListener != null) {
                        emptyActionListener.onClick(v);
                    }
                }
            });
        }

        public void bind() {
            actionView.setVisibility(emptyActionVisible ? View.VISIBLE : View.GONE);
        }

    }
    /**
     * Compact row for a status-1 feed, showing its relative creation time and, in delete mode, a
     * delete button.
     */
    private class DeleteViewHolder extends RecyclerView.ViewHolder {

        private FeedItem feedItem;
        private TextView timeView;
        private TextView deleteView;

        public DeleteViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.time);
            deleteView= itemView.findViewById(R.id.delete);
            deleteView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Reports the bound feed with the holder's position at click time rather than
                    // at bind time, so removals above it since binding do not misdirect the call.
                    unlikeListener.onUnlike(v, feedItem.feed, getBindingAdapterPosition());
                }
            });
        }

        public void bind(FeedItem feedItem) {
            this.feedItem = feedItem;
            // createTime is passed to Date as epoch milliseconds; a missing time leaves the text
            // blank.
            if (feedItem.feed.getCreateTime() != null) {
                timeView.setText(FeedUtils.formatRelativeDate(timeView.getContext(), new Date(this.feedItem.feed.getCreateTime())));
            } else {
                timeView.setText("");
            }
            if (deleteMode){
                deleteView.setVisibility(View.VISIBLE);
            }else {
                deleteView.setVisibility(View.GONE);
            }

        }

    }
}
