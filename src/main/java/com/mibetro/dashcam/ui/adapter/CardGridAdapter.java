/*
 * Builds a grid of feature cards from two sections. The 4G section shows the cards given to
 * setCards4g when has4g is set, and otherwise a single ADD_4G card. The tire-pressure section
 * shows TP or ADD_TP. Either section can be hidden. Each status or hide setter updates its flag
 * and calls refreshItems, which rebuilds items, recomputes rowCount and redraws. A tap on a card's
 * icon passes its CardType to the click consumer. FENCE is drawn dimmed while the fence is
 * disabled.
 */
package com.mibetro.dashcam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;

import java.util.ArrayList;
import java.util.List;

import callback.Consumer2;

public class CardGridAdapter extends RecyclerView.Adapter<CardGridAdapter.CardViewHolder> {

	private final Context context;
	private final int spanCount;
	private final Consumer2<CardType> clickListener;

	/**
	 * The cards being shown; only refreshItems rebuilds it, and getItemCount, binding and clicks
	 * all read it.
	 */
	private final List<CardType> items = new ArrayList<>();
	/**
	 * setCards4g only stores this list; it is shown after the next refreshItems.
	 */
	private List<CardType> cards4g = new ArrayList<>();
	private int rowCount = 1;
	private boolean hasTp;

	/**
	 * Make the first set4gStatus and setTpStatus calls rebuild even when the passed flag equals
	 * the current default of false.
	 */
	private boolean firstLoad4g = true;
	private boolean firstLoadTp = true;
	private boolean fenceEnabled = true;
	private boolean has4g;
	private boolean hide4g;
	private boolean hideTp;

	public CardGridAdapter(Context context, int spanCount, Consumer2<CardType> clickListener) {
		this.context = context;
		this.spanCount = spanCount;
		this.clickListener = clickListener;
		// The adapter starts with no cards; nothing shows until a setter triggers refreshItems.
		items.clear();
		rowCount = 0;
	}

	private void refreshItems() {
		items.clear();
		// The 4G section always comes before the tire-pressure section.
		if (!hide4g) {
			if (has4g) {
				items.addAll(cards4g);
			} else {
				items.add(CardType.ADD_4G);
			}
		}
		if (!hideTp) {
			if (hasTp) {
				items.add(CardType.TP);
			} else {
				items.add(CardType.ADD_TP);
			}
		}
		// Ceiling division of cards by columns: 5 cards over 4 columns give 1 + 1 = 2 rows, and 4
		// cards give 1.
		rowCount = items.size() / spanCount + (items.size() % spanCount > 0 ? 1 : 0);
		notifyDataSetChanged();
	}

	public int getCardCount() {
		return items.size();
	}

	public boolean isFenceEnabled() {
		return fenceEnabled;
	}


	@Override
	public void onBindViewHolder(@NonNull CardGridAdapter.CardViewHolder holder, int position) {
		// Every type sets an icon and a name. Only LOC and FENCE set the item alpha, and FENCE
		// drops to half opacity while the fence is disabled.
		CardType type = items.get(position);
		switch (type) {
			case ADD_4G:
				holder.getIcon().setImageResource(R.mipmap.dc_ic_4g_card_add);
				holder.getName().setText(R.string.dc_4g_card_add_4g);
				break;
			case ADD_TP:
				holder.getIcon().setImageResource(R.mipmap.dc_ic_4g_card_add);
				holder.getName().setText(R.string.dc_tire_pressure);
				break;
			case P2P:
				holder.getIcon().setImageResource(R.mipmap.dc_ic_4g_card_p2p);
				holder.getName().setText(R.string.dc_4g_p2p);
				break;
			case LOC:
				holder.getIcon().setImageResource(R.mipmap.dc_ic_4g_card_loc);
				holder.getName().setText(R.string.dc_4g_card_loc);
				holder.itemView.setAlpha(1);
				break;
			case FENCE:
				holder.getIcon().setImageResource(R.mipmap.dc_ic_4g_card_fence);
				holder.getName().setText(R.string.dc_4g_card_fence);
				holder.itemView.setAlpha(fenceEnabled ? 1 : 0.5F);
				break;
			case ALARM:
				holder.getIcon().setImageResource(R.mipmap.dc_ic_4g_card_alarm);
				holder.getName().setText(R.string.dc_4g_card_alarm);
				break;
			case TRAFFIC:
				holder.getIcon().setImageResource(R.mipmap.dc_ic_4g_card_traffic);
				holder.getName().setText(R.string.dc_4g_card_traffic);
				break;
			case TP:
				holder.getIcon().setImageResource(R.mipmap.dc_ic_4g_card_tp);
				holder.getName().setText(R.string.dc_tire_pressure);
				break;
			case OUT_POWER:
				holder.getIcon().setImageResource(R.drawable.dc_ic_4g_card_power_check);
				holder.getName().setText(R.string.dc_out_power_monitor);
				break;
		}
	}

	@NonNull
	@Override
	public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_card_4g_grid, parent, false));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void setCards4g(List<CardType> cards) {
		this.cards4g = cards;
	}

	/**
	 * Applies both flags with at most one rebuild. The 4G flag is compared even while hide4g is
	 * set. The TP flag is left alone while hideTp is set, so a changed hasTp then causes no
	 * rebuild. The first-load flags are not touched.
	 */
	public void updateStatus(boolean has4g, boolean hasTp) {
		boolean changed = false;
		if (this.has4g != has4g) {
			this.has4g = has4g;
			changed = true;
		}
		if (!hideTp && this.hasTp != hasTp) {
			this.hasTp = hasTp;
			changed = true;
		}
		if (changed) refreshItems();
	}

	/**
	 * Only FENCE's alpha depends on this flag, so the cards are redrawn without rebuilding items.
	 */
	public void setFenceEnabled(boolean fenceEnabled) {
		if (this.fenceEnabled != fenceEnabled) {
			this.fenceEnabled = fenceEnabled;
			notifyDataSetChanged();
		}
	}

	public void set4gStatus(boolean has4g) {
		// While the 4G section is hidden the call is ignored completely, and has4g keeps its old
		// value.
		if (!hide4g && (firstLoad4g || this.has4g != has4g)) {
			this.has4g = has4g;
			refreshItems();
			firstLoad4g = false;
		}
	}

	public void setTpStatus(boolean hasTp) {
		if (!hideTp && (firstLoadTp || this.hasTp != hasTp)) {
			this.hasTp = hasTp;
			refreshItems();
			firstLoadTp = false;
		}
	}
	
	/**
	 * Hiding or showing a section rebuilds only when the flag actually changes.
	 */
	public void setHide4g(boolean hide4g) {
		if (this.hide4g != hide4g) {
			this.hide4g = hide4g;
			refreshItems();
		}
	}

	public void setHideTp(boolean hideTp) {
		if (this.hideTp != hideTp) {
			this.hideTp = hideTp;
			refreshItems();
		}
	}

	public enum CardType {
		ADD_4G,
		ADD_TP,
		P2P,
		LOC,
		FENCE,
		ALARM,
		TRAFFIC,
		TP,
		OUT_POWER
	}

	public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private final ImageView iconView;
		private final TextView nameView;

		public CardViewHolder(@NonNull View itemView
		) {
			super(itemView);
			this.iconView = itemView.findViewById(R.id.icon);
			this.nameView = itemView.findViewById(R.id.name);
			// Only the icon listens for taps, not the whole grid cell.
			this.iconView.setOnClickListener(this);
		}

		private ImageView getIcon() {
			return iconView;
		}

		private TextView getName() {
			return nameView;
		}

		@Override
		public void onClick(View v) {
			if (null != clickListener) {
				try {
					// The position is local to this adapter. Any exception from the lookup or the
					// consumer is printed and not passed on.
					CardType item = items.get(getBindingAdapterPosition());
					clickListener.accept(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
