/*
 * Supplies a grouped RecyclerView with cloud gallery files bucketed by date: each DateGroup is a
 * section whose optional header shows a relative date label, and each PhotoItem is a child cell
 * showing a thumbnail, a video duration and play badge, and a checkbox. The group list must be set
 * through setDateGroups before counting or binding, because only getGroupCount tolerates a null
 * list. Selection lives on the items and groups. PhotoItem.setSelected pushes its state to its
 * group, whose setSelected turns the flag on only when every item is selected. Child binding asks
 * the owning fragment whether select mode is showing.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.model.CloudGalleryFile;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.ImageUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

public class CloudGalleryAdapter extends com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter {
    private static final int DEFAULT_VIEW_TYPE = 0;

    private List<DateGroup> dateGroups;
    private boolean selectable = true;
    /**
     * Gives the base adapter its context through getActivity, and is queried on every child bind
     * to decide checkbox visibility.
     */
    private final BaseTitleBarFragment owner;
    private View.OnClickListener clickListener;

    public CloudGalleryAdapter(BaseTitleBarFragment owner) {
        super(owner.getActivity());
        this.owner = owner;
    }

    public List<DateGroup> getDateGroups() {
        return dateGroups;
    }

    /**
     * Counts by walking every item, so the result equals the sum of group sizes; a null group list
     * throws here.
     */
    public int getTotalCount() {
        int total = 0;
        for (int i = 0; i < dateGroups.size(); i++) {
            for (PhotoItem pi : dateGroups.get(i).items) {
                total++;
            }
        }
        return total;
    }

    /**
     * A group whose flag is set adds all its items without checking each one; otherwise items are
     * added one by one. Either way the result keeps group order, then item order.
     */
    public List<PhotoItem> getSelectedItems() {
        List<PhotoItem> selectedItems = new ArrayList<>();
        for (int i = 0; i < dateGroups.size(); i++) {
            DateGroup group = dateGroups.get(i);
            if (group.selected) {
                selectedItems.addAll(group.items);
            } else {
                for (PhotoItem item : group.items) {
                    if (item.selected) {
                        selectedItems.add(item);
                    }
                }
            }
        }
        return selectedItems;
    }

    public void setDateGroups(List<DateGroup> dateGroups) {
        this.dateGroups = dateGroups;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Headers appear only while selectable and once groups are set; after setSelectable(false),
     * sections render as bare children with no date label.
     */
    @Override
    public boolean hasHeader(int section) {
        if (!selectable) {
            return false;
        }
        return dateGroups != null;
    }

    @Override
    public boolean hasFooter(int section) {
        return false;
    }

    @Override
    public int getGroupCount() {
        return dateGroups != null ? dateGroups.size() : 0;
    }

    /**
     * A null entry in the list counts as a section with no children rather than failing.
     */
    @Override
    public int getChildrenCount(int section) {
        DateGroup dateGroup = dateGroups.get(section);
        return dateGroup == null ? 0 : dateGroup.getItemCount();
    }

    @Override
    public int getChildViewType(int section, int position) {
        return DEFAULT_VIEW_TYPE;
    }

    @Override
    public int getHeaderViewType(int section) {
        return DEFAULT_VIEW_TYPE;
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int position) {

    }

    /**
     * The label comes from getDisplayDate, which builds that group's formatters from mContext on
     * first use.
     */
    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int section) {
        if (dateGroups == null) {
            return;
        }
        String new_date = dateGroups.get(section).getDisplayDate(mContext);
        holder.setText(R.id.time_title, new_date);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int section, int position) {
        bindChildItem(holder, dateGroups, section, position);
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_cloud_gallery_child;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.item_cloud_gallery_child_header;
    }

    /**
     * An out-of-range section or position returns after the views are looked up but before any is
     * changed, so a recycled cell keeps whatever it showed before.
     */
    private void bindChildItem(BaseViewHolder holder, List<DateGroup> groups, int groupIndex, int itemIndex) {
        ImageView imageView = (ImageView) holder.get(R.id.img);
        TextView time_v = (TextView) holder.get(R.id.time_v);
        View space = holder.get(R.id.user_spaceV);
        ImageView iv_play = (ImageView) holder.get(R.id.iv_play);
        CheckBox selectView = (CheckBox) holder.get(R.id.selector);

        if (groupIndex >= groups.size()) {
            return;
        }
        DateGroup group = groups.get(groupIndex);

        if (itemIndex >= group.items.size()) {
            return;
        }

        PhotoItem item = group.items.get(itemIndex);
        ImageUtils2.displayUrl(imageView, item.file.getIconUrl(), com.mibetro.midrive.base.R.drawable.bg_default_image);
        // file type 1 is a video
        if (item.file.getFileType() != null && 1 == item.file.getFileType() && item.file.getCreateTimestamp() != null) {

            time_v.setVisibility(View.VISIBLE);
            // The label is the end timestamp minus the start timestamp, read by formatDuration as
            // milliseconds; a non-positive result shows "00:00".
            long start = item.file.getFileStartTs();
            long duration = item.file.getFileEndTs() - start;
            time_v.setText(formatDuration(duration));
        } else {
            time_v.setVisibility(View.GONE);
        }

        if (item.file.getFileType() != null && 1 == item.file.getFileType()) {
            iv_play.setVisibility(View.VISIBLE);
        } else {
            iv_play.setVisibility(View.GONE);
        }

        space.setVisibility(View.GONE);
        AppLogger.debugTag("bind item", " " + group.selected + "  " + itemIndex + "  " + groupIndex + "  " + item.file.getFileId());
        // The checkbox shows the item's own flag, so a group marked selected does not by itself
        // tick its children here.
        if (owner.isSelectModeShowing()) {
            selectView.setVisibility(View.VISIBLE);
            selectView.setChecked(item.selected);
        } else {
            selectView.setVisibility(View.GONE);
        }
    }

    /**
     * Example: 3,725,000 ms gives 3725 s, so 1 hour, 2 minutes, 5 seconds, giving "1:02:05";
     * 65,000 ms gives "01:05". Zero, negative values or a full day or more give "00:00".
     * Locale.ENGLISH fixes the digit style.
     */
    public static String formatDuration(long millisecond) {
        if (millisecond <= 0 || millisecond >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        long ms = millisecond / 1000;
        long b = ms % 60;//秒
        long c = ms / 60 % 60;//分
        long d = ms / 3600;//小时
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb, Locale.ENGLISH);

        if (d > 0) {
            return formatter.format("%d:%02d:%02d", d, c, b).toString();
        } else {
            return formatter.format("%02d:%02d", c, b).toString();
        }
    }

    /**
     * viewType is 1 for photos and 2 for groups, but the adapter's own view type methods return 0
     * regardless and do not read it.
     */
    public static class SelectableItem {
        public int viewType;
        public boolean selected;
    }

    public static class PhotoItem extends SelectableItem{
        public DateGroup group;
        public CloudGalleryFile file;

        /**
         * Creating an item is what fills its group, because the constructor appends itself;
         * constructing twice with the same file adds two entries.
         */
        public PhotoItem(DateGroup group, CloudGalleryFile file) {
            viewType = 1;
            this.file = file;
            this.group = group;
            group.addItem(this);
        }

        /**
         * After changing the item, the group flag is recomputed: deselecting always clears the
         * group, and selecting sets it only if all other items are already selected.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            group.setSelected(selected);
        }
    }

    public static class DateGroup extends SelectableItem {
        public Date date;
        public List<PhotoItem> items = new ArrayList<>();
        /**
         * todayCalendar is read once at construction, so "today" and "yesterday" are relative to
         * when the group was built, not when its header is drawn.
         */
        private final Calendar todayCalendar;
        private final Calendar itemCalendar;
        private SimpleDateFormat shortDateFormat;
        private SimpleDateFormat fullDateFormat;

        public DateGroup(Date date) {
            this.viewType = 2;
            this.date = date;
            itemCalendar = Calendar.getInstance();
            todayCalendar = Calendar.getInstance();
        }

        public void addItem(PhotoItem item) {
            items.add(item);
        }

        public void removeItem(PhotoItem item) {
            items.remove(item);
        }

        /**
         * Compares by identity, not equals, and returns -1 when the item is not in this group.
         */
        public int indexOfItem(PhotoItem item) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == item) {
                    return i;
                }
            }
            return -1;
        }

        public int getItemCount() {
            return items.size();
        }

        /**
         * Example: with items A selected and B not, setSelected(true) leaves the group false; an
         * empty group accepts true because the loop finds nothing to veto it.
         */
        public void setSelected(boolean selected) {
            if (selected) {
                for (PhotoItem item : items) {
                    if (!item.selected) {
                        selected = false;
                        break;
                    }
                }
            }
            this.selected = selected;
        }

        /**
         * Both formatters are created together from string resources, so checking one of them is
         * enough to know both exist.
         */
        public void initFormatters(Context context) {
            if (fullDateFormat == null) {
                fullDateFormat = new SimpleDateFormat(context.getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMdd), Locale.ENGLISH);
                shortDateFormat = new SimpleDateFormat(context.getString(com.mibetro.midrive.base.R.string.date_format_MMdd_2), Locale.ENGLISH);
            }
        }

        /**
         * A different year gives the full date, and a future time in the same year gives the short
         * date. Within 24 hours the label is today if the day of month matches, else yesterday.
         * Within 48 hours it is yesterday only when the day of month is one less. Example: built
         * at 10:00 on the 5th, a date at 22:00 on the 3rd is 36 hours back with a day gap of 2, so
         * it gets the short date. A null date yields "----".
         */
        public String getDisplayDate(Context context){
            initFormatters(context);
            if(null != date) {
                itemCalendar.setTime(date);
                if (itemCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) {
                    long diff = todayCalendar.getTimeInMillis() - itemCalendar.getTimeInMillis();
                    if (diff < 0) {
                        return shortDateFormat.format(this.date);
                    } else if (diff <= 86400000L) {
                        if (todayCalendar.get(Calendar.DATE) == itemCalendar.get(Calendar.DATE)) {
                            return context.getString(com.mibetro.midrive.base.R.string.today);
                        } else {
                            return context.getString(com.mibetro.midrive.base.R.string.yesterday);
                        }
                    } else if (diff <= 172800000L) {
                        if ((todayCalendar.get(Calendar.DATE) - itemCalendar.get(Calendar.DATE)) == 1) {
                            return context.getString(com.mibetro.midrive.base.R.string.yesterday);
                        } else {
                            return shortDateFormat.format(this.date);
                        }
                    } else {
                        return shortDateFormat.format(this.date);
                    }
                } else {
                    return fullDateFormat.format(this.date);
                }
            }
            return "----";
        }
    }
}
