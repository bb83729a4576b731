/*
 * Shows a dash cam's media files in a three-column grid of date header rows and file rows, and
 * handles selection, date filtering, playback, download and delete for that list. The rows live in
 * a MediaListPresenter chosen from the plugin's model category. FileAdapter reads them straight
 * from presenter.getItems(), and the presenter is given the adapter so it can notify it. Each
 * FileItem belongs to a DateHeaderItem whose selected flag follows its files, and getSelectedCount
 * and refreshSelectionUi rely on that. The host BrowserActivity supplies select mode, titles,
 * permissions and device intents, while refresh, load-more, broadcasts and LiveDataBus events feed
 * back into the presenter.
 */
package com.mibetro.dashcam.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDownloadMarker;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.MediaSourcesNode;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.activity.PhotoViewerActivityV2;
import com.mibetro.dashcam.ui.activity.VideoPlayerActivity;
import com.mibetro.dashcam.ui.helper.BatchDeviceFileTask;
import com.mibetro.dashcam.ui.presenter.MediaListPresenter;
import com.mibetro.dashcam.ui.presenter.impl.BrowserPresenterImpl;
import com.mibetro.dashcam.ui.presenter.impl.MediaBrowserPresenter;
import com.mibetro.dashcam.ui.presenter.impl.ScreenOnHelperFactory;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DateUtils;
import com.mibetro.dashcam.utils.ViewedFileTracker;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.ImageLoadService;
import com.mibetro.midrive.base.service.ServiceFactory;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.helper.ActionButtonBinder;
import com.mibetro.midrive.base.ui.helper.ClickCallback;
import com.mibetro.midrive.base.ui.helper.ImageVisibilityHelper;
import com.mibetro.midrive.base.ui.view.DateSelectorDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.ui.widget.refresh.BearRefreshHeader;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

public class BrowserFragment extends BaseFragment {

    /**
     * Bundle keys used both for the fragment arguments and for the saved instance state that
     * onCreate reads back.
     */
    public static final String KEY_PLUGIN = "plugin";
    public static final String KEY_SOURCES = "sources";
    //1 label
    public static final int VIEW_TYPE_LABEL = 1;
    //2 file
    public static final int VIEW_TYPE_FILE = 2;

    private static final String TAG = "BrowserFragment";

    /**
     * Media source this list shows. Its isVideo flag switches row binding, tap handling, delete
     * messages, the filter title and the download mode throughout the class.
     */
    private MediaSourcesNode sources;
    private String pluginName;

    /**
     * Owns the list rows. It is null until initViews runs and is recreated on every initViews
     * call, which is why the adapter and hasData check it for null.
     */
    private MediaListPresenter presenter;
    /**
     * Tracks whether a pull refresh is in progress. The refresh listener sets it, and
     * setPullRefreshing compares against it so repeated calls with the same value do nothing.
     */
    private boolean pullRefreshing = false;

    /**
     * Formats a video's file time as a 24-hour clock, for example 14:05. The fixed English locale
     * keeps the digits the same on every device.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    private BrowserActivity browserActivity;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FileAdapter fileAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Icon, download and delete buttons handed to the activity when select mode opens. They are
     * created once along with the adapter and then updated from refreshSelectionUi.
     */
    private ImageVisibilityHelper selectModeIcon;
    private ActionButtonBinder downloadAction;
    private ActionButtonBinder deleteAction;
    /**
     * Built on the first viewer result and reused for later ones, so its items, mode and item
     * callback are replaced each time.
     */
    private BatchDeviceFileTask downloadHelper;
    private View rootView;
    private SelectionListener selectionListener;
    /**
     * Set when the net error or empty screen is requested before the view exists. onResume then
     * shows that screen and clears the flag.
     */
    private boolean pendingNetError;
    private boolean pendingEmpty;
    /**
     * True from createView until onDestroy. While it is false, showEmptyView and showNetError only
     * set their pending flag.
     */
    private boolean viewReady;

    public static final String KEY_REFRESH_ALBUM_STATE = "refresh_album_state";
    public static final String KEY_DELETE_VIDEO = "delete_video";

    /**
     * Kept so onPause can dismiss an open delete confirmation.
     */
    private MessageDialog deleteDialog;
    /**
     * Built on the first filter click and reused. startDateView, endDateView and filterTitleView
     * stay null until then, which is why resetFilter checks them.
     */
    private MessageDialog filterDialog;

    private ImageLoadService mediaService;

    private View filterView;
    private TextView startDateView;
    private TextView endDateView;
    /**
     * Start date comes from the start picker's month start and end date from the end picker's
     * month end. Null means that side has not been picked yet.
     */
    private Date startDate;
    private Date endDate;

    private TextView filterTitleView;
    /**
     * Both pickers are created lazily in showDatePicker and dropped by resetFilter, so a reset
     * starts over with fresh pickers.
     */
    DateSelectorDialog startPicker;//开始日期
    DateSelectorDialog endPicker;//结束日期
    /**
     * Set only through setUserVisibleHint, and read by the delete-video observer.
     */
    private Boolean userVisible;

    /**
     * Shared setup for both pickers: preselects the current time, sets the month-selection title
     * and enables labels.
     */
    private void initDatePicker(DateSelectorDialog datePicker) {
        datePicker.setSelectedDate(System.currentTimeMillis());
        datePicker.setDialogTitle(getString(R.string.dc_date_select_month));
        datePicker.enableLabels();
    }

    /**
     * Adds spacing only around file cells. Header rows, and positions outside the adapter's
     * current range, get no offset.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * One dp converted to pixels and truncated to an int, computed once when the decoration is
         * built.
         */
        private final int spacing = (int) DensityUtils.dpToPx(getResources(), 1.0F);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

            if (position == RecyclerView.NO_POSITION || position >= fileAdapter.getItemCount()) {
                return;
            }
            if (fileAdapter.getItemViewType(position) != VIEW_TYPE_FILE) {
                return;
            }

            // Each side gets half the spacing, so two neighbouring cells end up one full spacing
            // apart. Where 1dp is 3px, each side gets 3/2 = 1px and the gap between cells is 2px.
            outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
        }
    }

    private int emptyVisibility = View.VISIBLE;

    /**
     * Stores the visibility and applies it to the grid if the grid exists. showEmptyView and
     * showNetError pass GONE to hide the grid behind the full-screen message.
     */
    public void setEmptyVisibility(int vis) {
        emptyVisibility = vis;
        if (recyclerView != null) {
            recyclerView.setVisibility(vis);
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Base row type. viewType selects the layout and the span. selected holds the checkbox state
     * for a file and the all-selected state for a header.
     */
    public static class ListItem {
        public int viewType;
        public boolean selected;
    }

    /**
     * Header row for one date group. files holds the FileItems that follow it in the list, and the
     * FileItem constructor fills it.
     */
    public static class DateHeaderItem extends ListItem {
        private final Calendar calendar;
        /**
         * Captured when the header is built, so getDateText compares against the year current at
         * construction, not at display time.
         */
        private final Calendar todayCalendar;
        public Date date;
        public List<FileItem> files = new ArrayList<>();
        private SimpleDateFormat shortDateFormat;
        private SimpleDateFormat fullDateFormat;

        public DateHeaderItem(Date date) {
            viewType = VIEW_TYPE_LABEL;
            this.date = date;
            calendar = Calendar.getInstance();
            todayCalendar = Calendar.getInstance();
        }

        public void addFile(FileItem fileItem) {
            files.add(fileItem);
        }

        public int getFileCount() {
            return files.size();
        }

        /**
         * Finds the file by identity rather than equals. It returns the file's index within this
         * group, or -1 if that exact object is absent.
         */
        public int indexOfFile(FileItem fileItem) {
            int index = -1;
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i) == fileItem) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        public void removeFile(FileItem fileItem) {
            files.remove(fileItem);
        }

        /**
         * Keeps the header flag in step with its files. Passing true selects the header only if
         * every file is already selected, and false always clears it. With three files of which
         * two are selected, true leaves the header unselected; an empty group becomes selected.
         */
        public void setAllSelected(boolean selected) {
            if (selected) {
                boolean shouldSelected = true;
                for (FileItem file : files) {
                    if (!file.selected) {
                        shouldSelected = false;
                        break;
                    }
                }
                this.selected = shouldSelected;
            } else {
                this.selected = false;
            }
        }

        /**
         * Builds both formats on first use from localized pattern strings, and later calls reuse
         * them.
         */
        public void initFormats(Context context) {
            if (fullDateFormat == null) {
                fullDateFormat = new SimpleDateFormat(context.getString(R.string.dc_date_format_yyyyMMdd), Locale.ENGLISH);
                shortDateFormat = new SimpleDateFormat(context.getString(R.string.dc_date_format_MMdd), Locale.ENGLISH);
            }
        }

        /**
         * Uses the short format when the date falls in the same year as the construction-time
         * calendar and the full format otherwise. A null date gives dashes.
         */
        public String getDateText(Context context) {
            initFormats(context);
            String dateText;
            if (date != null) {
                calendar.setTime(this.date);
                if (calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) { // 同一年使用简短格式
                    dateText = shortDateFormat.format(this.date);
                } else {
                    dateText = fullDateFormat.format(this.date);
                }
            } else {
                dateText = "----";
            }
            return dateText;
        }

        /**
         * Returns the localized AM or PM string from the Calendar AM_PM field, where 0 means AM.
         */
        public String getAmPmText(Context context) {
            calendar.setTime(this.date);
            if (date != null) {
                int ampm = calendar.get(Calendar.AM_PM);
                return ampm == 0 ? context.getString(com.mibetro.midrive.base.R.string.am) : context.getString(com.mibetro.midrive.base.R.string.pm);
            } else {
                return "--";
            }
        }
    }

    /**
     * File row. Constructing one also appends it to its group's files, so groups fill up just by
     * creating items in order.
     */
    public static class FileItem extends ListItem {
        public MediaFileItem file;
        public DateHeaderItem group;

        public FileItem(DateHeaderItem group, MediaFileItem file) {
            viewType = VIEW_TYPE_FILE;
            this.file = file;
            this.group = group;
            group.addFile(this);
        }

        /**
         * Selecting a file makes its header selected only if the rest of the group already is.
         * Deselecting one always clears the header.
         */
        public void setFileSelected(boolean fileSelected) {
            this.selected = fileSelected;
            group.setAllSelected(fileSelected);
        }
    }

    /**
     * Adapter with no list of its own. Every count, type and bind reads presenter.getItems() at
     * call time, so the presenter must notify this adapter after changing that list.
     */
    public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Nullable
        private ListItem getItemAt(int position) {
            // A null presenter, a null list or an out-of-range position yields null instead of
            // throwing.
            if (presenter == null || presenter.getItems() == null || position < 0 || position >= presenter.getItems().size()) {
                return null;
            } else {
                return presenter.getItems().get(position);
            }
        }

        @Override
        public int getItemCount() {
            return (presenter == null || presenter.getItems() == null ? 0 : presenter.getItems().size());
        }

        @Override
        public int getItemViewType(int position) {
            ListItem listItem = getItemAt(position);
            // Unknown positions report the file type, which also gives them a span of one column
            // in the grid.
            return listItem != null ? listItem.viewType : VIEW_TYPE_FILE;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FileViewHolder) {
                ListItem listItem = getItemAt(position);
                if (listItem != null) {
                    ((FileViewHolder) holder).bind(listItem);
                }
            }
        }

        /**
         * Drops the image view's drawing cache when a holder is recycled.
         */
        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            if (holder instanceof FileViewHolder) {
                ((FileViewHolder) holder).releaseImage();
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Headers and files both use FileViewHolder; only the inflated layout differs. Ids
            // missing from a layout leave that holder field null, and bind only touches the fields
            // of its own row type.
            if (viewType == VIEW_TYPE_LABEL) {
                return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_file_list_label, parent, false));
            }
            return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_file_list, parent, false));
        }
    }

    /**
     * Binds either row type and handles checkbox changes and taps for file rows.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        TextView dateText;
        TextView ampmText;
        ImageView imageView;
        TextView timeText;
        CheckBox checkBox;
        ListItem item;
        ImageView iconTypeView;
        ImageView playView;
        View fileOptionArea;
        ImageView downloadedView;
        View bgView;

        public FileViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.date);
            ampmText = itemView.findViewById(R.id.ampm);
            imageView = itemView.findViewById(R.id.image);
            fileOptionArea = itemView.findViewById(R.id.file_option_area);
            timeText = itemView.findViewById(R.id.time);
            iconTypeView = itemView.findViewById(R.id.icon_type);
            checkBox = itemView.findViewById(R.id.selector);
            playView = itemView.findViewById(R.id.img_play);
            downloadedView = itemView.findViewById(R.id.ivDownloaded);
            bgView = itemView.findViewById(R.id.vBg);
        }

        /**
         * Header rows get text from DateUtils.formatFriendlyDate plus AM/PM. File rows get their
         * listeners, downloaded badge, video time and play icon, subscript icon, thumbnail and, in
         * select mode, checkbox state.
         */
        public void bind(ListItem item) {
            this.item = item;
            if (item.viewType == VIEW_TYPE_LABEL) {
                DateHeaderItem groupItem = (DateHeaderItem) item;
                dateText.setText(DateUtils.formatFriendlyDate(groupItem.date.getTime(), requireContext()));
                ampmText.setText(groupItem.getAmPmText(getContext()));
            } else {
                // Listeners are attached before setChecked further down, so the programmatic check
                // does fire onCheckedChanged. The selected-state guard there turns that call into
                // a no-op.
                itemView.setOnClickListener(this);
                checkBox.setOnCheckedChangeListener(this);
                FileItem fileItem = (FileItem) item;
                MediaFileItem mediaFileItem = fileItem.file;

                downloadedView.setVisibility(mediaFileItem.isDownloaded() ? View.VISIBLE : View.GONE);

                // Only video rows show a time and the play icon, and a null file time gives empty
                // text.
                if (sources.isVideo) {
                    timeText.setText(mediaFileItem.getFileTime() != null ? timeFormat.format(new Date(mediaFileItem.getFileTime())) : "");
                    playView.setVisibility(View.VISIBLE);
                } else {
                    timeText.setText("");
                    playView.setVisibility(View.GONE);
                }
                if (mediaFileItem.getSubscript() != null) {
                    iconTypeView.setVisibility(View.VISIBLE);
                    iconTypeView.setImageResource(mediaFileItem.getSubscript());
                } else {
                    iconTypeView.setVisibility(View.INVISIBLE);
                }

                // With a thumbnail URL, the viewed overlay follows isViewed and Glide loads the
                // image. Without one, a plain placeholder color is shown.
                if (!TextUtils.isEmpty(mediaFileItem.getThumUrl())) {
                    bgView.setVisibility(mediaFileItem.isViewed() ? View.VISIBLE : View.GONE);
                    Glide.with(requireContext())
                            .load(mediaFileItem.getThumUrl())
                            .into(imageView);
                } else {
                    ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(browserActivity, com.mibetro.midrive.base.R.color.image_default_color));
                    imageView.setImageDrawable(colorDrawable);
                }
                // The option area and checkbox state appear only in select mode, so entering
                // select mode needs a rebind, which enterSelectMode triggers.
                if (browserActivity.isSelectModeShowing()) {
                    fileOptionArea.setVisibility(View.VISIBLE);
                    checkBox.setChecked(item.selected);
                } else {
                    fileOptionArea.setVisibility(View.GONE);
                }
            }
        }

        public void releaseImage() {
            if (imageView != null) {
                imageView.destroyDrawingCache();
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Acts only when the file's stored state differs, which filters out the callback
            // caused by binding. It then updates the group flag and the select-mode bar.
            if (item.viewType == VIEW_TYPE_FILE && item.selected != isChecked) {
                ((FileItem) item).setFileSelected(isChecked);
                refreshSelectionUi();
            }
        }

        @Override
        public void onClick(View view) {
            // Rapid repeat taps are ignored. NO_POSITION means the holder is not currently bound
            // to a row.
            if (ClickGuard.isRapidClick()) {
                return;
            }
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (item.viewType == VIEW_TYPE_FILE) {
                if (browserActivity.isSelectModeShowing()) {
                    // In select mode a tap just flips the checkbox, which then goes through
                    // onCheckedChanged.
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    MediaFileItem file = ((FileItem) item).file;
                    if (sources.isVideo) {
                        // A video with a non-positive size is refused with a message instead of
                        // opening the player.
                        if (file.getFileSize() <= 0) {
                            browserActivity.showSnack(getString(R.string.dc_browser_illegal_video));
                            return;
                        }
                        Intent newIntent = browserActivity.createDeviceIntent(VideoPlayerActivity.class);
                        // The player gets the file as JSON. Its result comes back through
                        // onActivityResult under the same request code.
                        newIntent.putExtra("media_file", JSON.toJSONString(file));
                        startActivityForResult(newIntent, REQUEST_PLAY_FILE);
                    } else {
                        // Photos open in a viewer that receives every file in the list, not only
                        // this group, and the index counts file rows only. For rows label, file,
                        // file, label, file, tapping the last one at adapter position 4 gives
                        // dbFiles three files and an index of 2.
                        int activityPhotoPosition = 0;
                        List<MediaFileItem> dbFiles = new ArrayList<>();
                        List<ListItem> listItems = presenter.getItems();
                        for (int i = 0; i < listItems.size(); i++) {
                            ListItem listItem = listItems.get(i);
                            if (listItem.viewType == VIEW_TYPE_FILE) {
                                if (i == getAdapterPosition()) {
                                    activityPhotoPosition = dbFiles.size();
                                }
                                dbFiles.add(((FileItem) listItem).file);
                            }
                        }
                        AppLogger.errorTag("BrowserFragment ", "onclick" + activityPhotoPosition);
                        Intent newIntent = browserActivity.createDeviceIntent(PhotoViewerActivityV2.class);
                        newIntent.putExtra("media_file_list", JSON.toJSONString(dbFiles));
                        newIntent.putExtra("file_index", activityPhotoPosition);
                        startActivityForResult(newIntent, REQUEST_PLAY_FILE);
                    }
                }
            }
        }
    }

    /**
     * Request code shared by the video player and the photo viewer; onActivityResult handles only
     * this code.
     */
    public static final int REQUEST_PLAY_FILE = 8;

    /**
     * Passes the fragment view to the presenter's header action and then leaves select mode.
     * onDownloadClick runs it once the storage permission request completes.
     */
    private void reloadData() throws Exception{
        presenter.onHeaderClick(getView());
        browserActivity.exitSelectMode();
    }

    private void onDownloadClick(View view) {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        // Requests storage write permission with reloadData as the action to run; the second
        // callback is null.
        browserActivity.requestPermissions(() -> reloadData(), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Passes the delete button view to the presenter's view action, then leaves select mode.
     */
    private void onDeleteConfirmed(View headerView, View confirmView) {
        presenter.onViewClick(headerView);
        browserActivity.exitSelectMode();
    }

    private void onDeleteClick(View view) {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        // For videos, one message is used when every file is selected and another for a partial
        // selection. For photos, exactly one selected file gets its own message. Five of five
        // videos selected gives the new-video confirm text.
        final int msgRes;
        if (sources.isVideo) {
            if (getSelectedCount() == getFileCount()) {
                msgRes = R.string.dc_new_video_delete_confirm;
            } else {
                msgRes = R.string.dc_delete_video_confirm;
            }
        } else {
            if (getSelectedCount() == 1) {
                msgRes = R.string.dc_delete_single_photo_confirm;
            } else {
                msgRes = R.string.dc_delete_photo_confirm;
            }
        }
        deleteDialog = new MessageDialog(browserActivity);
        deleteDialog.setMessage(getString(msgRes), android.view.Gravity.CENTER);
        deleteDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        // The confirm button carries the original delete button view through to onDeleteConfirmed;
        // cancel has no action.
        deleteDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), confirmView -> onDeleteConfirmed(view, confirmView));
        deleteDialog.show();
    }

    /**
     * Stores the start picker's month start, shows it as year-month text and passes it into the
     * end picker's range. The year and month arguments are not used.
     */
    private void onStartDateSet(int year, int month) {
        startDate = startPicker.getMonthStartDate();
        startDateView.setText(DateUtils.formatDateWithPattern(startDate, getString(R.string.dc_date_formate_yyyyMM)));
        endPicker.setDateRange(endDate, startDate, false);
    }

    /**
     * Mirrors onStartDateSet: stores the end picker's month end, shows it, and passes it into the
     * start picker's range.
     */
    private void onEndDateSet(int year, int month) {
        endDate = endPicker.getMonthEndDate();
        endDateView.setText(DateUtils.formatDateWithPattern(endDate, getString(R.string.dc_date_formate_yyyyMM)));
        startPicker.setDateRange(startDate, endDate, true);
    }

    private void onStartTimeClick(View view) {
        showDatePicker(startDateView);
    }

    private void onEndTimeClick(View view) {
        showDatePicker(endDateView);
    }

    private void onFilterResetClick(View view) {
        resetFilter();
    }

    /**
     * Dismiss-on-click is switched off first, so a missing or invalid date keeps the dialog open
     * and shows a toast. Only a valid range turns it back on before the filter is applied.
     */
    private void onFilterConfirmClick(View filterBtnView, View confirmView) {
        // 点击确定之后发起搜索请求
        filterDialog.setDismissOnClick(false);
        if (startDate == null) {
            ToastManager.makePlainToast(requireContext(), getString(R.string.dc_filter_select_start_time)).show();
        } else if (endDate == null) {
            ToastManager.makePlainToast(requireContext(), getString(R.string.dc_filter_select_end_time)).show();
        } else {
            // Start must be strictly before end; equal timestamps are rejected with the range
            // error toast.
            if (startDate.getTime() < endDate.getTime()) {
                filterDialog.setDismissOnClick(true);
                String dateRangeText = String.format(getString(com.mibetro.midrive.base.R.string.selection_range_from_to), startDateView.getText(), endDateView.getText());
                // A single-source browser shows the range as a filter title. Otherwise the top bar
                // is hidden and the range becomes the page title.
                if (browserActivity.isSingleSource()) {
                    getBrowserActivity().showFilterTitle(dateRangeText);
                } else {
                    getBrowserActivity().setTopBarVisible(false);
                    getBrowserActivity().setTitle(dateRangeText);
                }
                presenter.setDateFilter(startDate, endDate);
                // Toggling the filter button's selected state marks the filter as active, so the
                // next onFilterClick clears it instead of opening the dialog.
                filterBtnView.setSelected(!filterBtnView.isSelected());
                filterDialog.dismiss();
            } else {
                ToastManager.makePlainToast(requireContext(), getString(R.string.dc_filter_date_range_error)).show();
            }
        }
    }

    /**
     * Tells the selection listener first, then hides the grid and shows the full-screen empty
     * message for videos or photos. Before the view exists it only sets pendingEmpty for onResume.
     */
    public void showEmptyView() {
        if (!viewReady) {
            pendingEmpty = true;
            return;
        }
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
        setEmptyVisibility(View.GONE);
        String emptyMsg = sources.isVideo ? getString(R.string.dc_browser_video_empty) : getString(R.string.dc_browser_photo_empty);
        showFullScreenNetError(getResources().getDrawable(com.mibetro.midrive.base.R.mipmap.ic_base_empty), emptyMsg, null);
    }

    /**
     * Finds the refresh layout and the grid. The adapter, spacing, three-column layout manager and
     * select-mode buttons are built only on the first call, while a new presenter is created on
     * every call.
     */
    public void initViews(View view) {
        refreshLayout = view.findViewById(R.id.smartLayout);
        refreshLayout.setRefreshHeader(new BearRefreshHeader(_mActivity));
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setRefreshFooter(new CommonRefreshFooter(requireContext()));
        recyclerView = view.findViewById(R.id.recycleView);
        // With no item animator, notifyItemChanged calls redraw rows without change animations.
        recyclerView.setItemAnimator(null);
        if (fileAdapter == null) {
            fileAdapter = new FileAdapter();
            recyclerView.addItemDecoration(new GridSpacingDecoration());
            gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header rows span all three columns and everything else takes one, so each
                    // date starts a new line with its files three to a row.
                    position = position < 0 || position >= fileAdapter.getItemCount() || fileAdapter.getItemViewType(position) != VIEW_TYPE_LABEL ? 1 : 3;
                    return position;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(fileAdapter);

            selectModeIcon = new ImageVisibilityHelper(com.mibetro.midrive.base.R.drawable.ic_selmode_unselect);
            downloadAction = new ActionButtonBinder(com.mibetro.midrive.base.R.drawable.ic_home_download, com.mibetro.midrive.base.R.string.download, false, view1 -> onDownloadClick(view1));
            deleteAction = new ActionButtonBinder(com.mibetro.midrive.base.R.drawable.ic_home_delete, com.mibetro.midrive.base.R.string.delete, false, view1 -> onDeleteClick(view1));
        }
        // Model category 1 selects MediaBrowserPresenter and any other value selects
        // BrowserPresenterImpl. Both get this fragment, the adapter and the sources.
        int mediaLibrary = DashCamUtils.getModelCategory(browserActivity.getPluginName());
        if (mediaLibrary == 1) {
            presenter = new MediaBrowserPresenter(BrowserFragment.this, fileAdapter, sources);
        } else {
            presenter = new BrowserPresenterImpl(BrowserFragment.this, fileAdapter, sources);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, the inflater returns the container itself, so rootView is the
        // container that holds this layout.
        rootView = inflater.inflate(R.layout.dc_fragment_browser, container, true);
        viewReady = true;
        // The activity is read before initViews because initViews uses it for the plugin name.
        // initViews must run before initData because it creates the presenter.
        browserActivity = (BrowserActivity) getActivity();
        mediaService = ServiceFactory.getUniversalImageLoader(browserActivity);
        initViews(rootView);
        presenter.initData();
        // The refresh started here is handled by the listener set in onViewCreated, which reloads
        // through the presenter.
        refreshLayout.autoRefresh();
    }

    /**
     * Asks the presenter to reload its list.
     */
    public void stopLoading() {
        presenter.reload();
    }

    /**
     * Starts a refresh, finishes it at once with no delay, then starts another.
     */
    public void refreshList() {
        refreshLayout.autoRefresh();
        refreshLayout.finishRefresh(0);
        refreshLayout.autoRefresh();

    }

    @Override
    public void lazyInit() {
        super.lazyInit();
    }

    /**
     * Ends the load-more footer only; an ongoing pull refresh is ended through
     * setPullRefreshing(false).
     */
    public void stopRefresh() {
        refreshLayout.finishLoadMore();
    }

    public BrowserActivity getBrowserActivity() {
        return browserActivity;
    }

    public MediaListPresenter getPresenter() {
        return presenter;
    }

    public String getPluginName() {
        return pluginName;
    }

    /**
     * Restores the start and end labels if the filter dialog has been built, then clears the
     * chosen dates and both pickers.
     */
    void resetFilter() {
        if (startDateView != null) {
            startDateView.setText(getString(com.mibetro.midrive.base.R.string.base_start));
        }
        if (endDateView != null) {
            endDateView.setText(getString(com.mibetro.midrive.base.R.string.base_end));
        }
        startPicker = null;
        endPicker = null;
        startDate = null;
        endDate = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PLAY_FILE:
                    String file = (String) data.getExtras().get("media_file");
                    String downloadUrl = data.getStringExtra("download_url");
                    boolean withWatermark = data.getBooleanExtra("download_with_master_logo", false);
                    MediaFileItem watchItem = JSON.parseObject(file, MediaFileItem.class);
                    // Built once and reused, so the same task serves later results with new items,
                    // mode and callback.
                    if (downloadHelper == null) {
                        downloadHelper = ScreenOnHelperFactory.createScreenOnHelper(rootView, browserActivity);
                    }
                    List<MediaFileItem> mediaFileItems = new ArrayList<>();
                    mediaFileItems.add(watchItem);
                    downloadHelper.setFileItems(mediaFileItems);
                    downloadHelper.setMode(sources.isVideo ? 0 : 1);
                    // The watermark choice is the task's running flag, and setting it starts the download.
                    downloadHelper.setRunning(withWatermark);
                    downloadHelper.setItemCallback(new Consumer<MediaFileItem>() {
                        @Override
                        public void accept(MediaFileItem item) {
                            // Rows are matched by download URL, so every row sharing that URL is
                            // marked downloaded and redrawn, not just the first one.
                            List<ListItem> items = presenter.getItems();
                            for (int index = 0; index < items.size(); index++) {
                                ListItem listItem = items.get(index);
                                if (listItem instanceof FileItem) {
                                    FileItem fileItem = (FileItem) listItem;
                                    MediaFileItem mediaFileItem = fileItem.file;
                                    if (mediaFileItem.getDownloadUrl().equals(item.getDownloadUrl())) {
                                        mediaFileItem.setDownloaded(true);
                                        fileAdapter.notifyItemChanged(index);
                                    }
                                }
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sources and plugin name come from the saved state after recreation and from the arguments
     * otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            sources = savedInstanceState.getParcelable(KEY_SOURCES);
            pluginName = savedInstanceState.getString(KEY_PLUGIN);
        } else {
            sources = getArguments().getParcelable(KEY_SOURCES);
            pluginName = getArguments().getString(KEY_PLUGIN);
        }
        // The receiver is registered for three actions here and unregistered in onDestroy; its
        // code handles the delete and download actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.delete.device.file");
        filter.addAction("action.download.device.file");
        filter.addAction("action.refresh.device.file");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(deleteReceiver, filter);
    }

    /**
     * Clears viewReady so later error or empty requests are deferred, releases the presenter and
     * unregisters the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        viewReady = false;
        presenter.destroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(deleteReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The open delete dialog is dismissed so it does not stay up across a pause.
        presenter.pause();
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays an error or empty screen that was requested before the view existed.
        if (pendingNetError) {
            showNetError();
            pendingNetError = false;
        }
        if (pendingEmpty) {
            showEmptyView();
            pendingEmpty = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_SOURCES, sources);
        outState.putString(KEY_PLUGIN, pluginName);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull refresh marks pullRefreshing and reloads, while load more asks the presenter for
        // the next page. Both put the activity in edit mode first.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (!pullRefreshing) {
                    pullRefreshing = true;
                }
                browserActivity.setEditMode(true);
                presenter.reload();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                browserActivity.setEditMode(true);
                presenter.loadMore();
            }
        });
        // Observers bound to the view lifecycle stop when the view is destroyed. A display name
        // posted on this key refreshes the viewed and downloaded state of just that file.
        LiveDataBus.getInstance().with(KEY_REFRESH_ALBUM_STATE, String.class).observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String name) {
                refreshDownloadState(name);
            }
        });
        LiveDataBus.getInstance().with(KEY_DELETE_VIDEO, MediaFileItem.class).observe(getViewLifecycleOwner(), new Observer<MediaFileItem>() {
            @Override
            public void onChanged(MediaFileItem mediaFileItem) {
                // The deleted video is removed only when this is a video source and the fragment
                // was last marked visible.
                if (sources.isVideo && userVisible) {
                    presenter.removeDeletedVideo(mediaFileItem, rootView);
                }
            }
        });

    }

    /**
     * Toggles only load more; pull refresh stays as it is.
     */
    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnableLoadMore(enabled);
    }

    /**
     * A delete broadcast parses the file JSON, clears its cached thumbnail by file name and passes
     * the file to the presenter's long-click handler. A download broadcast passes the parsed file
     * to the item-click handler. Empty JSON is ignored in both cases.
     */
    private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.delete.device.file".equals(intent.getAction())) {
                String fileJson = intent.getStringExtra("file");
                if (!TextUtils.isEmpty(fileJson)) {
                    MediaFileItem mediaFileItem = JSON.parseObject(fileJson, MediaFileItem.class);
                    if (mediaFileItem != null) {
                        DashCamUtils.deleteThumbCacheAfterFileDeleted(context, mediaFileItem.getFileName());
                    }
                    presenter.onItemLongClick(mediaFileItem);
                }
            } else if ("action.download.device.file".equals(intent.getAction())) {
                String fileJson = intent.getStringExtra("file");
                if (!TextUtils.isEmpty(fileJson)) {
                    presenter.onItemClick(JSON.parseObject(fileJson, MediaFileItem.class));
                }
            }
        }
    };

    /**
     * Called when the selection may have changed, and also just before the empty or error screen
     * is shown.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }

    /**
     * Acts only on a change: true starts the header refresh and false finishes it. Because
     * onRefresh already sets the flag to true, a later call with false is what ends a pull
     * refresh.
     */
    public void setPullRefreshing(boolean pullRefreshing) {
        if (this.pullRefreshing != pullRefreshing) {
            this.pullRefreshing = pullRefreshing;
            if (pullRefreshing) {
                refreshLayout.autoRefresh();
            } else {
                refreshLayout.finishRefresh();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Records visibility for the delete-video observer.
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
    }

    public void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    /**
     * Counts selected files. A selected header adds its whole file count, and the index jumps past
     * its files, which relies on each header being followed directly by exactly its own files. For
     * rows H(selected, 3 files), f, f, f, H, f(selected), the count is 3 plus 1, giving 4.
     */
    public int getSelectedCount() {
        int selectCount = 0;
        List<ListItem> prepareDeleteList = presenter.getItems();
        if (prepareDeleteList != null) {
            for (int i = 0; i < presenter.getItems().size(); i++) {
                ListItem listItem = presenter.getItems().get(i);
                if (listItem.viewType == VIEW_TYPE_LABEL) {
                    DateHeaderItem dateHeaderItem = (DateHeaderItem) listItem;
                    if (dateHeaderItem.selected) {
                        // skip the header and all of its files
                        int fileCount = dateHeaderItem.getFileCount();
                        selectCount += fileCount;
                        i = i + fileCount;
                        continue;
                    }
                } else if (listItem.selected) {
                    selectCount++;
                }
            }
        }
        return selectCount;
    }

    /**
     * Counts only file rows and excludes headers, so label, file, file gives 2.
     */
    public int getFileCount() {
        int totalCount = 0;
        List<ListItem> listItems = presenter.getItems();
        if (listItems != null) {
            for (int i = 0; i < presenter.getItems().size(); i++) {
                ListItem listItem = presenter.getItems().get(i);
                //先去除组的count
                if (listItem.viewType == VIEW_TYPE_FILE) {
                    totalCount++;
                }
            }
        }
        return totalCount;
    }

    /**
     * Creates either picker on first use along with its listener, then shows the one matching the
     * tapped view's id.
     */
    void showDatePicker(TextView dateView) {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        if (startPicker == null) {
            startPicker = new DateSelectorDialog(requireContext());
            initDatePicker(startPicker);
            startPicker.setSelectedDate(System.currentTimeMillis());
            startPicker.setDateSelectedListener((x, y) -> onStartDateSet(x, y));
        }
        if (endPicker == null) {
            endPicker = new DateSelectorDialog(requireContext());
            initDatePicker(endPicker);
            endPicker.setDateSelectedListener((x, y) -> onEndDateSet(x, y));
        }
        if (dateView.getId() == R.id.tv_start_time) {
            startPicker.show();
        }
        if (dateView.getId() == R.id.tv_end_time) {
            endPicker.show();
        }
    }

    /**
     * Same flow as showEmptyView, but with the network error image and message, and deferring
     * through pendingNetError.
     */
    public void showNetError() {
        if (!viewReady) {
            pendingNetError = true;
            return;
        }
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
        setEmptyVisibility(View.GONE);
        showFullScreenError(getResources().getDrawable(com.mibetro.midrive.base.R.mipmap.ic_base_net_error), getString(R.string.dc_browser_net_error));
    }

    /**
     * True only when a presenter exists and its list has at least one row, headers included.
     */
    public boolean hasData() {
        return presenter != null && presenter.getItems() != null && !presenter.getItems().isEmpty();
    }

    /**
     * 过滤
     */
    public void onFilterClick(@NonNull View view) {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        // A selected filter button means a range is active. This tap clears the presenter's
        // filter, hides the title, resets the pickers and re-enables the activity's first menu
        // item.
        if (view.isSelected()) {
            presenter.setDateFilter(null, null);
            browserActivity.hideFilterTitle();
            view.setSelected(!view.isSelected());
            resetFilter();
            browserActivity.setMoreItem1Enable(true);
            return;
        }
        // The dialog and its views are built only once, and the confirm action keeps the filter
        // button from that first call.
        if (filterDialog == null) {
            filterDialog = new MessageDialog(requireContext());
            filterView = getLayoutInflater().inflate(R.layout.dc_layout_filter_dialog, null, false);
            filterDialog.setCustomView(getString(R.string.dc_filter), filterView);
            filterDialog.setCanceledOnTouchOutside(false);

            startDateView = filterView.findViewById(R.id.tv_start_time);
            endDateView = filterView.findViewById(R.id.tv_end_time);
            filterTitleView = filterView.findViewById(R.id.tv_title);
            filterTitleView.setText(sources.isVideo ? getString(R.string.dc_filter_video_record_time) : getString(R.string.dc_filter_photo_create_time));

            startDateView.setOnClickListener(v -> onStartTimeClick(v));
            endDateView.setOnClickListener(v -> onEndTimeClick(v));

            filterDialog.setLeftButton(getString(R.string.dc_filter_reset), v -> onFilterResetClick(v));
            filterDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), v -> onFilterConfirmClick(view, v));
        }
        filterDialog.show();
    }

    /**
     * Refused when the presenter disallows it or a load-more is running. Otherwise refresh, load
     * more and scrolling are disabled, and the action buttons start disabled until something is
     * selected.
     */
    public void enterSelectMode() {
        if (!presenter.canEnterSelectMode() || refreshLayout.getState() == RefreshState.Loading) {
            return;
        }
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        browserActivity.setScrollEnabled(false);

        downloadAction.setEnabled(false);
        deleteAction.setEnabled(false);

        if (!browserActivity.isSingleSource()) {
            browserActivity.setTopBarVisible(false);
        }

        selectModeIcon.setImageRes(com.mibetro.midrive.base.R.drawable.ic_selmode_unselect);
        // The positive callback restores scrolling, refresh, the top bar and the title, then tells
        // the presenter to leave select mode. The negative callback toggles select-all.
        browserActivity.enterSelectMode(getString(com.mibetro.midrive.base.R.string.select_item), new ClickCallback() {
            @Override
            public void onPositive() {
                browserActivity.setScrollEnabled(true);
                refreshLayout.setEnableRefresh(true);
                if (!browserActivity.isSingleSource()) {
                    browserActivity.setTopBarVisible(true);
                }
                browserActivity.updateTitle();
                presenter.exitSelectMode();
            }

            @Override
            public void onNegative() {
                presenter.toggleSelectAll();
            }
        }, selectModeIcon, downloadAction, deleteAction);

        // Rebinds every row so the checkboxes appear, since bind shows them only in select mode.
        if (presenter.getItems() != null && presenter.getItems().size() > 0) {
            fileAdapter.notifyItemRangeChanged(0, presenter.getItems().size());
        }
    }

    /**
     * With a null name, every file row is refreshed. With a name, only the first row whose display
     * name matches is updated, and then the loop stops.
     */
    public void refreshDownloadState(@Nullable String downloadName) {
        List<ListItem> items = presenter.getItems();
        if (items == null) {
            return;
        }
        for (int index = 0; index < items.size(); index++) {
            ListItem item = items.get(index);
            if (item instanceof FileItem) {
                FileItem fileItem = (FileItem) item;
                String displayName = DashCamUtils.getDisplayName(fileItem.file.getFileName());
                if (downloadName != null && !displayName.equals(downloadName)) {
                    continue;
                }
                // Viewed is only ever set to true here. A missing download marker leaves the
                // downloaded flag unchanged, and a null stored value counts as not downloaded.
                boolean viewed = ViewedFileTracker.INSTANCE.isViewed(displayName);
                if (viewed) {
                    fileItem.file.setViewed(viewed);
                }
                DBDownloadMarker marker = DeviceDatabase.getInstance(browserActivity).getDownloadMarker(browserActivity.getCurrentDeviceId(), browserActivity.getType2(), displayName);
                if (marker != null) {
                    fileItem.file.setDownloaded(marker.getIsDownload() != null && marker.getIsDownload());
                }
                fileAdapter.notifyItemChanged(index);
                if (downloadName != null) {
                    break;
                }
            }
        }
    }

    /**
     * Does nothing outside select mode. Otherwise the list counts as all selected once the
     * selected count reaches the file count, so an empty list counts as all selected (0 >= 0). The
     * actions are enabled only with at least one selection, and the title shows the plural count.
     */
    public void refreshSelectionUi() {
        int totalCount = getFileCount();
        if (!browserActivity.isSelectModeShowing()) {
            return;
        }

        int selectCount = getSelectedCount();
        boolean selectAll = selectCount >= totalCount;
        presenter.setAllSelected(selectAll);
        selectModeIcon.setImageRes(selectAll ? com.mibetro.midrive.base.R.drawable.ic_selmode_allselect : com.mibetro.midrive.base.R.drawable.ic_selmode_unselect);

        downloadAction.setEnabled(selectCount > 0);
        deleteAction.setEnabled(selectCount > 0);

        browserActivity.setSelectModeTitle(selectCount <= 0 ? browserActivity.getString(com.mibetro.midrive.base.R.string.select_item)
                : browserActivity.getResources().getQuantityString(com.mibetro.midrive.base.R.plurals.selectedNumberOfItems, selectCount, selectCount));
    }
}
