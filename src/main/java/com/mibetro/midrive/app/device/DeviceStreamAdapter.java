/*
 * RecyclerView adapter for the device stream. Each device becomes a StreamItem. Unknown-plugin
 * devices share TYPE_UNKNOWN; every other (plugin name, 4G support) pair gets its own view type,
 * allocated upward from 1000, so views are only recycled between items of the same pair.
 * onCreateViewHolder asks the matching plugin to build the snapshot view for that pair. Binding
 * attaches the device's ObservableTask, which addDevice creates once per device id on a shared
 * TaskQueue. attachGestures forwards single taps to child views that implement TouchDispatcher,
 * with the coordinates converted to the child's own space.
 */
package com.mibetro.midrive.app.device;

import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.HomeStreamEmptyView;
import com.mibetro.midrive.app.view.HomeStreamUnKnowView;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskQueue;
import com.mibetro.midrive.base.ui.helper.ObservableTask;
import com.mibetro.midrive.base.ui.helper.TouchDispatcher;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.ui.widget.CustomShadowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceStreamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String TAG = "m";
	
	/**
	 * Keyed by device id; entries are never removed here, so a device re-added through setDevices
	 * reuses its existing task.
	 */
	private final Map<String, ObservableTask> snapshotObservables = new HashMap<>();
	private final Map<String, Integer> pluginIds = new HashMap<>();

	/**
	 * Records what an allocated view type stands for, so onCreateViewHolder can rebuild the right
	 * view from the int alone.
	 */
	private final static class ChannelInfo {
	    ChannelInfo(String pluginName, boolean support4G) {
	    	this.pluginName = pluginName;
	    	this.support4G = support4G;
		}
		String pluginName;	
		boolean support4G;
	}

	/**
	 * data holds a PlatformDevice for device and unknown rows, and null for the TYPE_EMPTY row.
	 */
	public static class StreamItem {
		public StreamItem(int viewType, Object data) {
			this.data = data;
			this.viewType = viewType;
		}
		public Object data;
		public int viewType;
	}

	protected MainActivity activity;

	protected List<StreamItem> items = new ArrayList<>();

    public class StreamViewHolder extends RecyclerView.ViewHolder {
        View snapshotView;
        public StreamViewHolder(View view) {
            super(view);
            snapshotView = view;
        }

		private void onEmptyAction() throws Exception {
            AppUtils.openFlutterAddDevicePage(activity);
		}

        /**
         * Allocated device types exclude TYPE_UNKNOWN through the upper bound and need the
         * plugin's view to be a DeviceSnapshotView. A device with no stored task gets a null
         * observable.
         */
        public void bind(StreamItem item) {
			int viewType = item.viewType;
			if (viewType >= 1000 && viewType < TYPE_UNKNOWN) {
				PlatformDevice d = (PlatformDevice) item.data;
				((DeviceSnapshotView)snapshotView).setObservable(snapshotObservables.get(d.getDeviceId()));
			} else if (viewType == 4) {
				((HomeStreamEmptyView)snapshotView).setCallback(viewType, ()->{onEmptyAction();});
			}
        }
	}

	public static final int TYPE_EMPTY = 4;
	public static final int TYPE_PLUGIN_BASE = 1000; // 用插件分组展示
	/**
	 * Lies above the allocated range and is tested first in onCreateViewHolder.
	 */
	public static final int TYPE_UNKNOWN = 999999997; // UnKNow 插件

	private final Map<Integer, ChannelInfo> channelByViewType = new HashMap<>();
    private final Map<String, Integer> viewTypeByKey = new HashMap<>();
	private int nextViewType = TYPE_PLUGIN_BASE;
	/**
	 * The key joins the name and channel kind: X with 4G becomes "X#4g". The first new key gets
	 * 1000, the next 1001, and a repeated key returns its stored type.
	 */
	private int getViewType(String pluginName, boolean support4G) {
		String key = pluginName + "#" + (support4G ? "4g" : "n4g");
		Integer retVal = viewTypeByKey.get(key);
		if (retVal != null) {
			return retVal;
		}
		retVal = nextViewType++;
		viewTypeByKey.put(key, retVal);
		channelByViewType.put(retVal, new ChannelInfo(pluginName, support4G));
		return retVal;
	}

	private final TaskQueue snapshotContext;
	private final Map<String, IPlatformPlugin> plugins;

    /**
     * The callbacks return false, so the detector does not mark events as consumed. It only
     * observes taps to forward them.
     */
    private void setupGestures(final RecyclerView recyclerView) {
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(activity, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // 处理单次点击行为
                View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (childView != null) {
                    // Converts to the child's local coordinates: a tap at x=150 on a child with
                    // left 20 and translationX 10 gives tx=120.
                    float tx = motionEvent.getX() - childView.getLeft()- childView.getTranslationX();
                    float ty = motionEvent.getY() - childView.getTop()- childView.getTranslationY();
                    if (childView instanceof CustomShadowLayout) {
                        // CustomShadowLayout 是一个阴影包裹，所以需要多一层
                        childView = ((CustomShadowLayout) childView).getChildAt(0);
                        tx -= childView.getLeft();
                        ty -= childView.getTop();
                    }
                    if (childView instanceof TouchDispatcher) {
                        ((TouchDispatcher) childView).dispatchTouch(tx, ty);
                    }
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }
        });
        // With long press disabled, a held press still ends in onSingleTapUp instead of being
        // swallowed as a long press.
        gestureDetector.setIsLongpressEnabled(false);
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return gestureDetector.onTouchEvent(e);
            }
            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                gestureDetector.onTouchEvent(e);
            }
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

	/**
	 * One TaskQueue is shared by every snapshot task this adapter creates.
	 */
	public DeviceStreamAdapter(MainActivity activity) {
        this.activity = activity;
        this.snapshotContext = new TaskQueue();
		plugins = BaseApplication.fromContext(activity).getPlatformPlugins();
        int i = 0;
		for (IPlatformPlugin plugin: plugins.values()) {
            pluginIds.put(plugin.getPlugin(), 1000 + i);
            i++;
        }
    }
    
	public void attachGestures(RecyclerView recyclerView) {
		setupGestures(recyclerView);
	}

	/**
	 * Unknown devices skip the plugin lookup and get no snapshot task. Other devices need a
	 * registered plugin: their channel decides 4G support and becomes the plugin's default channel
	 * before the view type is chosen.
	 */
	protected void addDevice(PlatformDevice d) {
		if ("unkown".equals(d.getPlugin())) {
			StreamItem item = new StreamItem(TYPE_UNKNOWN, d);
			items.add(item);
			return;
		}
		IPlatformPlugin plugin = plugins.get(d.getPlugin());
		Long sn = plugin.getDeviceChannel(d);
		boolean support4G = plugin.support4G(sn);
		plugin.setDefaultChannel(sn);
		int viewType = getViewType(d.getPlugin(), support4G);
		StreamItem item = new StreamItem(viewType, d);
		items.add(item);
		// Only the first time a device id is seen does a snapshot task get created.
		if (!snapshotObservables.containsKey(d.getDeviceId())) {
			IPlatformPlugin devicePluin = plugins.get(d.getPlugin());
			if (devicePluin != null) {
				ObservableTask task = devicePluin.getDeviceSnapshotObservable(activity, snapshotContext, d);
				snapshotObservables.put(d.getDeviceId(), task);
			}
		}
	}

	public void addDevices(List<PlatformDevice> newItems) {
		if (newItems == null) {
			return;
		}
		// Each addDevice call appends exactly one item, so the inserted range starts at the old
		// size and spans the new list's length.
		int oldItemsCount = items.size();
		int newItemsCount = newItems.size();

		for (PlatformDevice newItem : newItems) {
			addDevice(newItem);
		}
		notifyItemRangeInserted(oldItemsCount, newItemsCount);
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).viewType;
	}

	/**
	 * Replaces every item but keeps the snapshot tasks and view-type allocations.
	 */
	public void setDevices(List<PlatformDevice> newItems) {
		items.clear();
		if (newItems != null) {
			for (PlatformDevice newItem : newItems) {
				addDevice(newItem);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces all items with the single empty placeholder.
	 */
	public void showEmptyItem() {
		items.clear();
		items.add(new StreamItem(TYPE_EMPTY, null));
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		StreamItem item = items.get(position);
		StreamViewHolder streamViewHolder = (StreamViewHolder) holder;
		streamViewHolder.bind(item);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater i = LayoutInflater.from(parent.getContext());
		// A plain View is the fallback when a type has no ChannelInfo; every created view gets the
		// same background.
		View view = new View(parent.getContext());
		
		// TYPE_UNKNOWN must be tested before the TYPE_PLUGIN_BASE range, because it is numerically
		// above 1000.
		if (viewType == TYPE_UNKNOWN) {
			view = new HomeStreamUnKnowView(activity);
		} else if (viewType >= TYPE_PLUGIN_BASE) {
			ChannelInfo channelInfo = channelByViewType.get(viewType);
			if (channelInfo != null) {
				view = plugins.get(channelInfo.pluginName).getDeviceSnapshotViewR3(activity, i, channelInfo.support4G);
			}
		} else if (viewType == TYPE_EMPTY) {
			view = new HomeStreamEmptyView(activity);
		}
		view.setBackgroundResource(R.drawable.bg_pugin_item);
		return new StreamViewHolder(view);
	}
}
