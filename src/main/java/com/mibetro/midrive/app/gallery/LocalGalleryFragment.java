/*
 * Shows locally stored videos or pictures in a three-column grid grouped under date headers, and
 * lets the user select, delete, open or pick them. Media arrive through addItem and
 * addItemWithSelection and are appended to one flat list, mItems, in which each DateItem header is
 * directly followed by its MediaItem children. The adapter, the span lookup, the spacing
 * decoration and the selection counting all read that same list. Selection lives in each row's
 * selected flag, where a header's flag means that all its children are selected; countSelected
 * turns the flags into a total and updateSelectionUi shows it. Deletion removes the file and the
 * database record on a background HandlerThread one item at a time, then posts the row removal and
 * the next step back through mSafeHandler.
 */
package com.mibetro.midrive.app.gallery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.helper.ActionButtonBinder;
import com.mibetro.midrive.base.ui.helper.ClickCallback;
import com.mibetro.midrive.base.ui.helper.ImageVisibilityHelper;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One gallery page for the single media type held in mType, in either manage mode or pick mode
 * (mPickMode). Picture pick mode limits selection to mMaxPickCount.
 */
public class LocalGalleryFragment extends MiDriveBaseActivity {

    private static final String TAG = "d";

    /**
     * Carries the file name in EXTRA_FILE_NAME, and the receiver removes the matching row.
     */
    public static final String ACTION_DELETE_FILE = "com.mibetro.midrive.app.gallery.FragmentLocalGallery.delete.file" ;
    /**
     * Sent by broadcastMediaAdded; on a picture page the receiver asks the activity to reload.
     */
    public static final String ACTION_ADD_PIC_FILE = "com.mibetro.midrive.app.gallery.FragmentLocalGallery.add.pic.file" ;
    /**
     * onActivityResult checks this code, but onClick starts the photo viewer with a literal 1, so
     * the two values have to stay equal.
     */
    public static final int REQUEST_PHOTO_VIEWER = 1;
    public static final String EXTRA_FILE_NAME = "fileName";
    public static final int TYPE_ALL = 2;

    /**
     * Compared both with mType and with DBLocalMediaItem.getType(). mType is read as a short under
     * the key "type", and a missing key reads as 0, which is this video value.
     */
    private static final short MEDIA_TYPE_VIDEO = 0;
    private static final short MEDIA_TYPE_PICTURE = 1;

    /**
     * Set at the end of createView and cleared in onDestroy. Items can be added before the views
     * exist, so every adapter notification and view access checks this flag first.
     */
    private boolean mViewCreated;
    private boolean mPickMode;
    private TextView mSelectedCountView;
    private TextView mStickyDateView;
    private LocalMediaManager mService;
    private boolean mEditMode;
    private ActionButtonBinder mDeleteButton;
    private ImageVisibilityHelper mSelectAllButton;

    private short mType;
    /**
     * Number of media rows, not counting headers. It goes up by one for each add, down by one for
     * each removal (never below 0), and back to 0 in clearItems. updateSelectionUi compares the
     * selected count with it to decide whether everything is selected.
     */
    private int mMediaCount = 0;
    private DeleteTask mDeleteTask;
    /**
     * Backed by a dedicated thread that is started in onCreate and quit in onDestroy, so posted
     * deletions run one after another on that thread.
     */
    private Handler mDeleteHandler;
    private boolean mAllSelected;
    /**
     * Cached result of countSelected. onActivityResult also overwrites it and enterSelectMode
     * zeroes it. bind reads this cached value to decide whether to mask rows at the pick limit,
     * rather than counting again.
     */
    private int mSelectedCount;
    private SimpleDateFormat mShortDateFormat;
    /**
     * Used only for the clock time shown on video thumbnails.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    private SimpleDateFormat mDateFormat;
    /**
     * Flat row list: each DateItem is followed by its MediaItem children in the order they were
     * added. An index into this list is the adapter position.
     */
    private final List<GalleryItem> mItems = new ArrayList<>();
    private View mBottomContainer;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private GalleryAdapter mAdapter;
    /**
     * Set when showEmptyState runs before the views exist; onResume then replays the empty state.
     */
    private boolean mPendingEmptyCheck;
    private int mMaxPickCount;
    private LocalGalleryActivity mActivity;
    private SelectionListener mSelectionListener;
    private View mNextButton;

    // 监听回调
    private final BroadcastReceiver mFileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Names that are null or empty are ignored; removeItemByName would return early for
            // them anyway.
            if (ACTION_DELETE_FILE.equals(intent.getAction())) {
                String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
                if (!TextUtils.isEmpty(fileName)) {
                    removeItemByName(fileName);
                }
            } else if (ACTION_ADD_PIC_FILE.equals(intent.getAction())) {
                // Only a picture page reloads, through setGalleryType, which hands the refresh to
                // the activity; the extra in the broadcast is not read.
                if (getType() == MEDIA_TYPE_PICTURE){
                    setGalleryType(MEDIA_TYPE_PICTURE);
                }
            }
        }
    };

    /**
     * Takes the extension from the path, asks MimeTypeMap for its MIME type, and returns true only
     * for "video/" types. An unknown extension gives a null type and therefore false.
     */
    private boolean isVideoFile(String path) {
        final String suffix = MimeTypeMap.getFileExtensionFromUrl(path);
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        return mimeType != null && mimeType.startsWith("video/");
    }

    // 无视频界面按钮监听
    private void onVideoEmptyClicked(View v) {
        // Both empty-state buttons close the host activity.
        mActivity.finish();
    }

    // 无图片界面按钮监听
    private void onPhotoEmptyClicked(View v) {
        mActivity.finish();
    }

    /**
     * onCreate reads three values from these arguments: "type" as a short, "pick" as a boolean and
     * "maxPublishPictureCount" as an int.
     */
    public static LocalGalleryFragment newInstance(Bundle args){
        LocalGalleryFragment fragment = new LocalGalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Header row for one date group. Its viewType is 1, the same value as VIEW_TYPE_HEADER. The
     * children are the MediaItems added to the group, in order.
     */
    public class DateItem extends GalleryItem {

        public Date mDate;
        public List<MediaItem> mChildren = new ArrayList<>();

        /**
         * mNowCalendar is set when the header is built, so getLabel's same-year test uses the year
         * at that moment.
         */
        Calendar mDateCalendar;
        Calendar mNowCalendar;

        public DateItem(Date date) {
            super();
            viewType = 1;
            mDate = date;
            mDateCalendar = Calendar.getInstance();
            mNowCalendar = Calendar.getInstance();
        }

        public void addChild(MediaItem item) {
            mChildren.add(item);
        }

        public void removeChild(MediaItem item) {
            mChildren.remove(item);
        }

        public int getChildCount() {
            return mChildren.size();
        }

        /**
         * Called from a child's setSelected. Selecting marks the header only when every child is
         * selected; deselecting always clears it. For example, in a group of 3 with 2 already
         * selected, selecting the third marks the header. After that the header row is redrawn and
         * the selection UI is recounted.
         */
        public void setSelected(boolean selected) {
            if (selected) {
                boolean allSelected = true;
                for (MediaItem item : mChildren) {
                    if (!item.selected) {
                        allSelected = false;
                        break;
                    }
                }
                this.selected = allSelected;
            } else {
                this.selected = false;
            }
            int position = mItems.indexOf(this);
            if (mViewCreated) {
                mAdapter.notifyItemChanged(position);
            }

            // countSelected counts a selected header's children in one step, so the header flag
            // must be settled before this recount.
            updateSelectionUi(countSelected());
        }

        /**
         * Sets the header and all its children to the opposite of the header's current flag. The
         * children follow the header directly, so they are redrawn as one range together with it.
         */
        public void toggleSelected() {
            if (selected) {
                for (MediaItem item : mChildren) {
                    item.selected = false;
                }
                this.selected = false;
            } else {
                for (MediaItem item : mChildren) {
                    item.selected = true;
                }
                this.selected = true;
            }

            int position = mItems.indexOf(this);
            if (mViewCreated) {
                // For example, a header at position 4 with 3 children redraws positions 4 to 7.
                mAdapter.notifyItemRangeChanged(position, getChildCount() + 1);
            }

            updateSelectionUi(countSelected());
        }


        /**
         * Returns the short format when the date falls in the current year, the full format
         * otherwise, and "----" for a null date. addItemWithSelection groups by this label, so two
         * items with the same label share one header.
         */
        public String getLabel() {
            // The formats are built lazily because their patterns come from app string resources.
            initDateFormats();
            if (mDate != null) {
                mDateCalendar.setTime(mDate);
                if (mDateCalendar.get(Calendar.YEAR) == mNowCalendar.get(Calendar.YEAR)) {
                    return mShortDateFormat.format(mDate);
                }
                return mDateFormat.format(mDate);
            } else {
                return "----";
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putShort("type", mType);
        out.putBoolean("pick", mPickMode);
        out.putInt("maxPublishPictureCount",mMaxPickCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state takes priority over the arguments. Missing keys read as 0 or false: type 0
        // (video), not pick mode, and a limit of 0.
        super.onCreate(savedInstanceState);
        if (savedInstanceState!=null){
            mType = savedInstanceState.getShort("type");
            mPickMode = savedInstanceState.getBoolean("pick", false);
            mMaxPickCount = savedInstanceState.getInt("maxPublishPictureCount");
        }else if (getArguments()!=null){
            mType = getArguments().getShort("type");
            mPickMode = getArguments().getBoolean("pick", false);
            mMaxPickCount = getArguments().getInt("maxPublishPictureCount");
        }
        // Starts the background thread whose looper runs mDeleteHandler.
        HandlerThread t = new HandlerThread("del");
        t.start();
        mDeleteHandler = new Handler(t.getLooper());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DELETE_FILE);
        intentFilter.addAction(ACTION_ADD_PIC_FILE);
        // The receiver stays registered from here until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(_mActivity).registerReceiver(mFileReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewCreated = false;
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mFileReceiver);
        // quitSafely lets delete runnables that are already due run first, then stops the thread.
        mDeleteHandler.getLooper().quitSafely();
    }

    /**
     * Builds both formats together from string resources with an English locale, so checking one
     * field for null is enough.
     */
    public void initDateFormats() {
        if (mDateFormat == null) {
            mDateFormat = new SimpleDateFormat(BaseApplication.getAppContext().getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMdd), Locale.ENGLISH);
            mShortDateFormat = new SimpleDateFormat(BaseApplication.getAppContext().getString(com.mibetro.midrive.base.R.string.date_format_MMdd), Locale.ENGLISH);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_local_gallery, container, true);
        initViews(root);
        mActivity = (LocalGalleryActivity) getActivity();
        mService = LocalMediaManager.getInstance(getContext());
        // Set only after initViews has created mAdapter, because code guarded by this flag calls
        // the adapter.
        mViewCreated = true;

        if (mPickMode && mType == MEDIA_TYPE_PICTURE) {
            int count = countSelected();
            if (count > 0) {
                updateSelectionUi(count);
            }
        }
    }

    /**
     * Only acts in picture pick mode. It collects the media of the selected media rows in list
     * order, skips headers, and hands them to the activity as an array.
     */
    private void returnPickedFiles() {
        if (mPickMode && mType == MEDIA_TYPE_PICTURE) {
            ArrayList<DBLocalMediaItem> selections = new ArrayList<>();
            for (GalleryItem item : mItems) {
                if (item.viewType == GalleryItem.VIEW_TYPE_ITEM && item.selected) {
                    selections.add(((MediaItem) item).mMedia);
                }
            }
            mActivity.onItemsPicked(selections.toArray(new DBLocalMediaItem[selections.size()]));
        }
    }

    /**
     * First sends the system media-scanner broadcast for the file's path, then a local
     * ACTION_ADD_PIC_FILE broadcast that carries the file name under the action string as its key.
     */
    public static void broadcastMediaAdded(DBLocalMediaItem item, Context context) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(item.getPath())));
        MiDrive.getInstanceFrom(context).sendBroadcast(intent);
        Intent broadcast = new Intent(ACTION_ADD_PIC_FILE);
        broadcast.putExtra(ACTION_ADD_PIC_FILE, item.getName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

    /**
     * Adds spacing for media rows only; headers get no offsets. Each column gives up the same
     * total width: hSpacing = spacing*(n-1)/n.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int mSpacing;

        public GridSpacingDecoration() {
            // The 5dp spacing is converted to pixels once, when the decoration is built.
            mSpacing = (int) DensityUtils.dpToPx(getResources(), 5.0f);
        }

        /**
         * @param outRect    Rect to receive the output.
         * @param view       The child view to decorate
         * @param parent     RecyclerView this ItemDecoration is decorating
         * @param state      The current state of RecyclerView.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();

            int gridPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            int totalSpanSize = layoutManager.getSpanCount();

            int itemPosition = parent.getChildLayoutPosition(view);

            int spacing = mSpacing;

            int hSpacing = spacing * (totalSpanSize - 1) / totalSpanSize;

            if (mAdapter.getItemViewType(gridPosition) == DOT_VIEW_TYPE) {
                // The column is taken from the distance to the group's header. This works because
                // headers span a full row, so each group starts at column 0. With 3 spans and 15px
                // spacing, hSpacing is 10: column 0 gets left 0 and right 10, column 1 gets 5 and
                // 5, column 2 gets 10 and 0, so each gap is 15px.
                int colIndex = (itemPosition - mAdapter.getHeaderPosition(itemPosition) - 1) % totalSpanSize;
                outRect.left = colIndex * hSpacing / (totalSpanSize - 1);
                outRect.right = hSpacing - outRect.left;

                outRect.top = 0;
                outRect.bottom = spacing;
            }
        }
    }

    // Adapter ---------------------------------------------------------------
    private static final int HEADER_VIEW_TYPE = 1;
    /**
     * HEADER_VIEW_TYPE and DOT_VIEW_TYPE have the same values as VIEW_TYPE_HEADER and
     * VIEW_TYPE_ITEM (1 and 2). That is why the span lookup and the decoration can compare adapter
     * view types with them.
     */
    private static final int DOT_VIEW_TYPE = 2;

    /**
     * Base row. viewType picks the layout and the span, and tells callers whether to cast to
     * DateItem or MediaItem.
     */
    public class GalleryItem {
        public static final int VIEW_TYPE_HEADER = 1;
        public static final int VIEW_TYPE_ITEM = 2;

        public boolean selected;
        public int viewType;
    }

    /**
     * Adds itself to its group in the constructor, so the order of creation sets the order of the
     * group's children.
     */
    public class MediaItem extends GalleryItem {
        public DateItem mGroup;
        public DBLocalMediaItem mMedia;

        public MediaItem(DateItem group, DBLocalMediaItem media) {
            super();
            viewType = VIEW_TYPE_ITEM;
            mMedia = media;
            mGroup = group;
            group.addChild(this);
        }

        /**
         * Also updates the group header, which redraws itself and recounts the selection UI.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            mGroup.setSelected(selected);
        }
    }

    /**
     * One holder class serves both layouts: the header layout uses only mDateView, the media
     * layout the other views. The holder is also the checkbox listener and the click listener.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

        TextView mDateView;
        ImageView mImageView;
        TextView mTimeView;
        CheckBox mCheckBox;
        View mMaskView;
        View mOptionArea;

        GalleryItem mItem;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mDateView = (TextView) itemView.findViewById(R.id.date);
            mImageView = (ImageView) itemView.findViewById(R.id.image);
            mOptionArea = itemView.findViewById(R.id.file_option_area);
            mTimeView = (TextView) itemView.findViewById(R.id.time);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.selector);
            mMaskView = itemView.findViewById(R.id.white_mask);
        }

        /**
         * A header shows its label and also sets it as the content description, which the scroll
         * listener copies into the sticky date view. A media row sets its time, thumbnail,
         * checkbox area, mask and click handling.
         */
        public void bind(GalleryItem item) {
            mItem = item;
            if (item.viewType == GalleryItem.VIEW_TYPE_HEADER) {
                String label = ((DateItem) item).getLabel();
                mDateView.setText(label);
                mDateView.setTag(HEADER_VIEW_TYPE);
                mDateView.setContentDescription(label);
            } else {
                itemView.setTag(DOT_VIEW_TYPE);
                // The listener is attached before the setChecked below. When that call fires
                // onCheckedChanged, the item's flag already equals the checked state, so nothing
                // changes.
                mCheckBox.setOnCheckedChangeListener(this);
                // Video rows show the clock time of the creation timestamp.
                if (getType() == MEDIA_TYPE_VIDEO) {
                    Date date = new Date(((MediaItem) item).mMedia.getCreateTimeStamp());
                    mTimeView.setText(mTimeFormat.format(date));
                } else {
                    mTimeView.setVisibility(View.GONE);
                }
                String fileName = ((MediaItem) item).mMedia.getPath();
                // Glide loads the file URI; frame(1000L) asks for the frame at 1000 microseconds
                // when the file is a video.
                Glide.with(getContext())
                        .load(Uri.fromFile(new File(fileName)))
                        .frame(1000L)
                        .into(mImageView);

                // The checkbox area is shown in select mode and in picture pick mode.
                if (mActivity.isSelectModeShowing() || (mPickMode && getType() == MEDIA_TYPE_PICTURE)) {
                    mOptionArea.setVisibility(View.VISIBLE);
                    mCheckBox.setChecked(item.selected);
                } else {
                    mOptionArea.setVisibility(View.GONE);
                }
                if (mPickMode && getType() == MEDIA_TYPE_PICTURE) {
                    mOptionArea.setOnClickListener(this);
                }

                // A row stays clickable and unmasked unless edit mode is on. In picture pick mode
                // it is also masked once the cached count reaches the limit, unless the row itself
                // is selected. For example, with a limit of 9 and 9 selected, only the unselected
                // rows are masked.
                if (!mEditMode && (!mPickMode || getType() != MEDIA_TYPE_PICTURE
                        || item.selected || getSelectedCount() < getMaxPickCount())) {
                    mMaskView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                } else {
                    mMaskView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(null);
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mItem.viewType == GalleryItem.VIEW_TYPE_ITEM) {
                if (mItem.selected != isChecked) {
                    if (mPickMode && getType() == MEDIA_TYPE_PICTURE) {
                        // The count is taken before this change is applied.
                        int selectedCount = countSelected();
                        if (isChecked && selectedCount == (getMaxPickCount() - 1)) {
                            ((MediaItem) mItem).setSelected(isChecked);
                            refreshUnselectedItems((MediaItem) mItem);
                        } else if (!isChecked && selectedCount == getMaxPickCount()) {
                            refreshUnselectedItems((MediaItem) mItem);
                            ((MediaItem) mItem).setSelected(isChecked);
                        } else {
                            ((MediaItem) mItem).setSelected(isChecked);
                        }
                    } else {
                        ((MediaItem) mItem).setSelected(isChecked);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.file_option_area) {
                if (mPickMode && getType() == MEDIA_TYPE_PICTURE) {
                    if (mCheckBox.isChecked()) {
                        mCheckBox.setChecked(false);
                    } else if (countSelected() < getMaxPickCount()) {
                        mCheckBox.setChecked(true);
                    } else {
                        showSnack(getString(R.string.gallery_selected_max_limit, getMaxPickCount()));
                    }
                }
            } else if (mItem.viewType == GalleryItem.VIEW_TYPE_ITEM && !mEditMode) {
                DBLocalMediaItem target = ((MediaItem) mItem).mMedia;
                // 图片查看器需要文件名列表, 位置和选中的文件列表
                int position = 0;
                // Only media rows are counted, so positions refer to fileList and not to the
                // adapter. For example, in [header, a, b, header, c], tapping c gives position 2.
                int index = 0;
                ArrayList<String> fileList = new ArrayList<>();
                ArrayList<Integer> selectedFiles = new ArrayList<>();
                String fileName;
                for (GalleryItem item : mItems) {
                    if (item.viewType == GalleryItem.VIEW_TYPE_ITEM) {
                        fileName = ((MediaItem) item).mMedia.getName();
                        fileList.add(fileName);
                        // Matching is by name and the loop does not stop, so when names repeat the
                        // last match sets position.
                        if (fileName.equals(target.getName())) {
                            position = index;
                        }
                        if (item.selected) {
                            selectedFiles.add(index);
                        }
                        index++;
                    }
                }
                if (mActivity.isSelectModeShowing()) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                } else if (mPickMode) {
                    if (getType() == MEDIA_TYPE_PICTURE) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("file_list", fileList);
                        bundle.putInt("file_pos", position);
                        bundle.putIntegerArrayList("selected_files", selectedFiles);
                        bundle.putInt("select_max_files", getMaxPickCount());
                        // The viewer returns indices in the same media-only numbering, which
                        // onActivityResult maps back onto the rows.
                        RouterUtils.startForResult("/app_second/photoviewer", mActivity, bundle, 1);
                    } else {
                        mActivity.onItemsPicked(((MediaItem) mItem).mMedia);
                    }
                } else {
                    // In manage mode the item's own type decides between the video player list and
                    // the photo viewer.
                    Short fileType = target.getType();
                    if (fileType == MEDIA_TYPE_VIDEO) {
                        // A video whose size is 0 or less shows an error message instead of
                        // opening the player.
                        if (target.getSize() <= 0) {
                            mActivity.showSnack(getString(com.mibetro.midrive.base.R.string.illegal_video));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("video_pos", position);
                            RouterUtils.start("/app_second/videoplayerlist", getActivity(), bundle);
                        }
                    } else if (fileType == MEDIA_TYPE_PICTURE) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("file_list", fileList);
                        bundle.putInt("file_pos", position);
                        RouterUtils.start("/app_second/photoviewer", getActivity(), bundle);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO_VIEWER && resultCode == Activity.RESULT_OK && data != null){
            ArrayList<Integer> selectedPositions = data.getIntegerArrayListExtra("selected_files");
            if (selectedPositions!=null){
                int i = 0;
                for (GalleryItem item : mItems) {
                    if (item.viewType == GalleryItem.VIEW_TYPE_ITEM) {
                        item.selected = selectedPositions.contains(i);
                        if (!item.selected) {
                            ((MediaItem) item).mGroup.selected = false;
                        }
                        i++;
                    } else {
                        item.selected = true;
                    }
                }
                mAdapter.notifyDataSetChanged();
                mSelectedCount = selectedPositions.size();
                updateSelectionUi(mSelectedCount);
            }
        }
    }


    /**
     * Reads mItems directly; the view type of each row is its item's viewType.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        /**
         * Casts the row to MediaItem, so it is only valid for media rows. It finds the group
         * header's position with an indexOf scan.
         */
        public int getHeaderPosition(int position) {
            MediaItem item = (MediaItem) mItems.get(position);
            return mItems.indexOf(item.mGroup);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bind(mItems.get(position));
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder;
            if (viewType == GalleryItem.VIEW_TYPE_HEADER) {
                holder = new ItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_file_list_label, parent, false));
            } else {
                holder = new ItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_file_list, parent, false));
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).viewType;
        }

        @Override
        public int getItemCount() {
            return mItems != null ? mItems.size() : 0;
        }
    }

    /**
     * Finds the first media row with this name; the index counts every row, so it is the adapter
     * position. If the row is its group's only child, the header directly before it is removed as
     * well. For example, in [H, a, H2, b], removing b removes positions 2 to 3. The empty state is
     * shown when no rows remain.
     */
    public void removeItemByName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        MediaItem mediaItem = null;
        int index = -1;
        for (GalleryItem item : mItems) {
            index++;
            if (item.viewType != GalleryItem.VIEW_TYPE_ITEM) {
                continue;
            }
            if (fileName.equals(((MediaItem) item).mMedia.getName())) {
                mediaItem = (MediaItem) item;
                break;
            }
        }

        if (mediaItem != null) {
            // The row is removed before the check, but the group's child list still contains it,
            // so a count of 1 means it was the only child.
            mItems.remove(mediaItem);
            // 更新状态
            mMediaCount = mMediaCount > 0 ? (mMediaCount - 1) : 0;
            if (mediaItem.mGroup.getChildCount() == 1) {
                mItems.remove(mediaItem.mGroup);
                mAdapter.notifyItemRangeRemoved(index - 1, 2);
            } else {
                mediaItem.mGroup.removeChild(mediaItem);
                mAdapter.notifyItemRemoved(index);
            }

            if (mItems.size() <= 0) {
                showEmptyState();
            }
        }
    }

    /**
     * Flips the shared flag and writes it to every row, headers included, so header flags stay
     * consistent. The UI receives mMediaCount or 0 instead of a recount.
     */
    public void toggleSelectAll() {
        mAllSelected = !mAllSelected;
        for (GalleryItem item : mItems) {
            item.selected = mAllSelected;
        }
        if (mItems.size() > 0) {
            mAdapter.notifyItemRangeChanged(0, mItems.size());
        }
        updateSelectionUi(mAllSelected ? mMediaCount : 0);
    }

    /**
     * Deletes a list of items one at a time. deleteAt posts the file and database deletion to
     * mDeleteHandler, which posts the row removal and updateProgress, which calls deleteAt for the
     * next index. The chain ends past the last index or when mCancelled is set.
     */
    public class DeleteTask {

        private HorizontalProgressDialog mProgressDialog;
        private MessageDialog mConfirmDialog;
        private final List<DBLocalMediaItem> mItems;
        private boolean mCancelled;
        /**
         * Index of the item most recently handed to deleteAt; resumeDeleting and the progress
         * label read it.
         */
        private int mIndex;

        public DeleteTask(List<DBLocalMediaItem> items) {
            mItems = items;
        }

        /**
         * Clears the cancel flag and restarts the chain at mIndex.
         */
        private void resumeDeleting() {
            mCancelled = false;
            deleteAt(mIndex);
        }

        /**
         * Stops the chain if it was cancelled. Otherwise it shows the percentage and continues.
         * With 4 items, finishing index 1 shows 50 and "(2/4)"; integer division gives 33 after
         * the first of 3 items.
         */
        private void updateProgress(int position) {
            if (mCancelled) {
                return;
            }
            int progress = (position + 1) * 100 / mItems.size();
            mProgressDialog.setPercent(getProgressLabel(), progress);
            deleteAt(position + 1);
        }

        /**
         * Called from onPause. It closes whichever dialogs are showing and clears keep-screen-on.
         */
        public void dismissDialogs() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
                mConfirmDialog.dismiss();
            }
            mRecyclerView.setKeepScreenOn(false);
        }

        /**
         * Does nothing for an empty list. Closing the progress dialog pauses the chain and asks
         * for confirmation: the left button or cancelling the dialog resumes, and the right button
         * dismisses the progress dialog and leaves the chain stopped.
         */
        public void start() {
            if (mItems.size() <= 0) {
                return;
            }
            mCancelled = false;
            mProgressDialog = new HorizontalProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(com.mibetro.midrive.base.R.string.deleteing));
            mProgressDialog.setPercent("", 0);
            mProgressDialog.setCloseListener(new HorizontalProgressDialog.OnCloseListener() {
                @Override
                public void onClose() {
                    // A deletion already posted still finishes; when its callback runs,
                    // updateProgress sees the flag and does not advance.
                    mCancelled = true;
                    mRecyclerView.setKeepScreenOn(false);
                    mConfirmDialog = new MessageDialog(getActivity());
                    mConfirmDialog.setMessage(getString(com.mibetro.midrive.base.R.string.delete_cancel_confirm));
                    mConfirmDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resumeDeleting();
                        }
                    });
                    mConfirmDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mProgressDialog.dismiss();
                        }
                    });
                    mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            resumeDeleting();
                        }
                    });
                    mConfirmDialog.show();
                }
            });
            mProgressDialog.show();
            deleteAt(0);
            mRecyclerView.setKeepScreenOn(true);
        }

        /**
         * An index past the end dismisses the progress dialog and shows the success message.
         * Otherwise the file is deleted if it exists, the database record is removed, and the list
         * update is posted back.
         */
        public void deleteAt(final int index) {
            if (mCancelled) {
                return;
            }
            if (index >= mItems.size()) {
                mProgressDialog.dismiss();
                mActivity.showSnack(getString(com.mibetro.midrive.base.R.string.delete_success));
                return;
            }
            mIndex = index;
            final DBLocalMediaItem item = mItems.get(index);
            mDeleteHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 删本地文件
                    File f = new File(item.getPath());
                    if (f.exists()) {
                        try {
                            f.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mService.delete(item);

                    // List and adapter changes are handed to mSafeHandler rather than made inside
                    // the mDeleteHandler runnable.
                    mSafeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeItemByName(item.getName());
                            updateProgress(index);
                        }
                    });
                }
            });
        }

        /**
         * One-based, for example "(1/3)" while the first item is being deleted.
         */
        public String getProgressLabel() {
            return "(" + (mIndex + 1) + "/" + mItems.size() + ")";
        }
    }

    /**
     * Redraws every unselected media row so that its mask and clickability match the pick limit.
     */
    private void refreshUnselectedItems(MediaItem targetItem) {
        for (int i = 0; i < mItems.size(); i++) {
            GalleryItem item = mItems.get(i);
            if (item.viewType != GalleryItem.VIEW_TYPE_ITEM || item.selected) {
                continue;
            }
            mAdapter.notifyItemChanged(i);
        }
    }

    /**
     * Walks the list. A selected header adds all its children and jumps past them; otherwise each
     * selected media row adds one. For example, [H* with 3 children, a, b, c, H2, d*, e] gives 3 +
     * 1 = 4. The result is also stored in mSelectedCount.
     */
    public int countSelected() {
        mSelectedCount = 0;
        int i = 0;
        while (i < mItems.size()) {
            GalleryItem item = mItems.get(i);
            if (item.viewType == GalleryItem.VIEW_TYPE_HEADER) {
                if (item.selected) {
                    // a selected header counts all of its children and skips them
                    int childCount = ((DateItem) item).getChildCount();
                    mSelectedCount += childCount;
                    i = i + childCount + 1;
                    continue;
                }
            } else if (item.selected) {
                mSelectedCount++;
            }
            i++;
        }
        return mSelectedCount;
    }

    /**
     * The next button hands the picked pictures to the activity.
     */
    private void onNextClicked(View view) {
        returnPickedFiles();
    }


    /**
     * Does nothing before the view exists. Picture pick mode shows the bottom bar with "selected
     * of max" and switches the activity's edit mode; video pick mode does nothing. Manage mode
     * updates the select-all icon, the delete button and the title, but only while select mode is
     * showing.
     */
    public void updateSelectionUi(int selected) {
        if (mViewCreated) {
            if (mPickMode) {
                // 选图界面
                if (mType == MEDIA_TYPE_VIDEO) {
                    return;
                }
                if (selected > 0) {
                    mBottomContainer.setVisibility(View.VISIBLE);
                    mSelectedCountView.setText(getString(R.string.gallery_selected_count, selected, getMaxPickCount()));
                    mActivity.setVideoEditMode(true);
                } else {
                    mBottomContainer.setVisibility(View.GONE);
                    mActivity.setVideoEditMode(false);
                }
            } else {
                // 管理界面
                if (mActivity.isSelectModeShowing()) {
                    // Everything counts as selected once the count reaches the number of media
                    // rows.
                    mAllSelected = selected >= mMediaCount;

                    mSelectAllButton.setImageRes(mAllSelected ? com.mibetro.midrive.base.R.drawable.ic_nav_all_select_highlight
                            : com.mibetro.midrive.base.R.drawable.ic_nav_all_select);

                    mDeleteButton.setEnabled(selected > 0);

                    mActivity.setSelectModeTitle(
                            selected <= 0 ? mActivity.getString(com.mibetro.midrive.base.R.string.select_item)
                            : mActivity.getResources().getQuantityString(com.mibetro.midrive.base.R.plurals.selectedNumberOfItems, selected, selected));
                }
            }
        }
    }

    /**
     * The size is read before clearing so that the removed range matches the old rows.
     */
    public void clearItems() {
        mMediaCount = 0;
        int count = mItems.size();
        mItems.clear();
        mAdapter.notifyItemRangeRemoved(0, count);
    }

    /**
     * Adds the item unselected.
     */
    public void addItem(DBLocalMediaItem item) {
        addItemWithSelection(item, false);
    }

    /**
     * Null items are ignored. An item joins the last group when its date label matches that
     * group's label; otherwise a new header is added first. Consecutive same-day items share a
     * header, but the same day arriving after a different day gets a second header.
     */
    public void addItemWithSelection(DBLocalMediaItem item, boolean selected) {
        if (item == null) {
            return;
        }
        mMediaCount++;
        hideFullScreenError();
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        DateItem headItem = null;
        if (mItems.size() > 0) {
            // The last row is a media row here, because headers are added only together with a
            // child and removed along with their last child.
            headItem = ((MediaItem) mItems.get(mItems.size() - 1)).mGroup;
        }

        // A DateItem is built for every item just to compute its label, and is dropped when the
        // item joins the existing group.
        DateItem dateItem = new DateItem(new Date(item.getCreateTimeStamp()));

        String currentDate = dateItem.getLabel();
        String groupDate = headItem != null ? headItem.getLabel() : null;

        if (headItem == null || !currentDate.equals(groupDate)) {
            mItems.add(dateItem);
            headItem = dateItem;
            if (mViewCreated) {
                mAdapter.notifyItemInserted(mItems.size() - 1);
            }
        }

        MediaItem newItem = new MediaItem(headItem, item);
        mItems.add(newItem);
        // Runs after the add so that the group sees the new child. Passing false clears the header
        // flag, since the group now has an unselected child.
        newItem.setSelected(selected);

        if (mViewCreated) {
            mAdapter.notifyItemInserted(mItems.size() - 1);
        }
    }

    /**
     * An empty list shows the empty screen (which also notifies the listener); otherwise only the
     * listener is told.
     */
    public void checkEmptyState() {
        if (mItems.size() <= 0) {
            showEmptyState();
        } else {
            if (mSelectionListener != null) {
                mSelectionListener.onSelectionChanged();
            }
        }
    }

    /**
     * Before the view exists this only sets mPendingEmptyCheck. Otherwise it hides the list, shows
     * a type-specific empty message whose button closes the activity, and notifies the listener.
     */
    public void showEmptyState() {
        if (!mViewCreated) {
            mPendingEmptyCheck = true;
            return;
        }
        mRecyclerView.setVisibility(View.GONE);
        if (mType == MEDIA_TYPE_VIDEO) {
            showFullScreenEmptyError(ContextCompat.getDrawable(requireContext(), R.mipmap.ic_content_empty), String.format(Locale.getDefault(), getString(R.string.local_gallery_empty_tips), getString(com.mibetro.midrive.base.R.string.video)), null,
                    getString(R.string.connect_device), this::onVideoEmptyClicked);
        } else {
            showFullScreenEmptyError(ContextCompat.getDrawable(requireContext(), R.mipmap.ic_content_empty), String.format(Locale.getDefault(), getString(R.string.local_gallery_empty_tips), getString(com.mibetro.midrive.base.R.string.photo)), null,
                    getString(R.string.connect_device), this::onPhotoEmptyClicked);
        }
        if (mSelectionListener != null) {
            mSelectionListener.onSelectionChanged();
        }
    }

    /**
     * mActivity is set in createView, so this only works after the view has been created.
     */
    public void setGalleryType(short type) {
        mActivity.refreshMedia(type);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays an empty state that was requested before the view existed.
        if (mPendingEmptyCheck) {
            showEmptyState();
            mPendingEmptyCheck = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the dialogs are closed here; the deletion chain's flags are left unchanged.
        if (mDeleteTask != null) {
            mDeleteTask.dismissDialogs();
        }
    }

    /**
     * Looks up the views, creates the select-all and delete controls used by select mode, and sets
     * up the grid, its span sizes, spacing, adapter and the sticky-date scroll listener.
     */
    public void initViews(final View root) {
        mBottomContainer = root.findViewById(R.id.bottom_container);
        mSelectedCountView = root.findViewById(R.id.selected_count);
        // 按钮
        mNextButton = root.findViewById(R.id.next);
        mNextButton.setOnClickListener(this::onNextClicked);

        mStickyDateView = root.findViewById(R.id.stick_date);

        mRecyclerView = root.findViewById(R.id.list);

        mSelectAllButton = new ImageVisibilityHelper(com.mibetro.midrive.base.R.drawable.ic_nav_all_select);
        mDeleteButton = new ActionButtonBinder(com.mibetro.midrive.base.R.drawable.ic_nav_del, com.mibetro.midrive.base.R.string.delete, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm();
            }
        });

        // Three columns. Media rows take one span and all other rows take all three, so each
        // header sits alone on its row and the decoration can assume that a group starts at column
        // 0.
        mLayoutManager = new GridLayoutManager(getContext(), 3);

        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if (mAdapter.getItemViewType(position) == DOT_VIEW_TYPE) {
                    return 1;
                }
                // 相当于整行
                return 3;
            }
        });

        mRecyclerView.setLayoutManager(mLayoutManager);
        // Without an item animator, changes and removals are applied at once, with no animation.
        mRecyclerView.setItemAnimator(null);

        mRecyclerView.addItemDecoration(new GridSpacingDecoration());
        mAdapter = new GalleryAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx,
                                   int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Copies the content description of the view at the top-left corner into the
                // sticky date label, only when the two differ.
                View top = recyclerView.findChildViewUnder(0.0f, 0.0f);
                if (top != null && top.getContentDescription() != null && !TextUtils.equals(mStickyDateView.getText(), top.getContentDescription())) {
                    mStickyDateView.setText(top.getContentDescription());
                }

                int bottom = mStickyDateView.getHeight();
                View bottomChild = recyclerView.findChildViewUnder(0.0f, bottom + 1);
                if (bottomChild != null && bottomChild.getTag() != null) {
                    int tag = (int) bottomChild.getTag();
                    int top2 = bottomChild.getTop();
                }
            }
        });
    }


    /**
     * mItems is final and never null, so the emptiness check alone decides the result.
     */
    public boolean hasItems() {
        return mItems != null && !mItems.isEmpty();
    }

    /**
     * Collects the selected media; "all" stays true only when no media row is unselected, and
     * chooses between the delete-all and delete-selected text for the page type. Confirming leaves
     * select mode and starts a new DeleteTask on the list captured when the dialog was built.
     */
    public void showDeleteConfirm() {
        final List<DBLocalMediaItem> selections = new ArrayList<>();
        boolean all = true;
        for (GalleryItem item : mItems) {
            if (item.viewType != GalleryItem.VIEW_TYPE_ITEM) {
                continue;
            }
            if (item.selected) {
                selections.add(((MediaItem) item).mMedia);
            } else {
                if (all) {
                    all = false;
                }
            }
        }
        MessageDialog dlg = new MessageDialog(getContext());
        dlg.setMessage(getString(mType == MEDIA_TYPE_VIDEO
                ? (all ? com.mibetro.midrive.base.R.string.delete_all_video_reminder : com.mibetro.midrive.base.R.string.delete_select_video_reminder)
                : (all ? com.mibetro.midrive.base.R.string.delete_all_photo_reminder : com.mibetro.midrive.base.R.string.delete_select_photo_reminder))
        );
        dlg.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        dlg.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.exitSelectMode();
                mDeleteTask = new DeleteTask(selections);
                mDeleteTask.start();
            }
        });
        dlg.show();
    }

    /**
     * Redraws every row, because bind's masking and click handling depend on mEditMode.
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        if (mViewCreated) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        mSelectionListener = listener;
    }

    /**
     * Resets the count and returns without a view or without items. It locks the pager and resets
     * the delete and select-all buttons. The positive callback clears every flag, unlocks the
     * pager and notifies the listener; the negative one toggles select-all. Finally all rows are
     * redrawn so their checkboxes appear.
     */
    public void enterSelectMode() {
        mSelectedCount = 0;
        if (!mViewCreated) {
            return;
        }
        if (mItems.size() <= 0) {
            return;
        }

        mActivity.setPagerScrollEnabled(false);
        // 初始状态编辑禁用
        mDeleteButton.setEnabled(false);
        // 全选初始化
        mSelectAllButton.setImageRes(com.mibetro.midrive.base.R.drawable.ic_nav_all_select);
        mActivity.enterSelectMode(getString(com.mibetro.midrive.base.R.string.select_item), new ClickCallback() {
            @Override
            public void onPositive() {
                mActivity.setPagerScrollEnabled(true);
                mAllSelected = false;

                for (GalleryItem item : mItems) {
                    item.selected = false;
                }
                if (mItems.size() > 0) {
                    mAdapter.notifyItemRangeChanged(0, mItems.size());
                }

                if (mSelectionListener != null) {
                    mSelectionListener.onSelectModeExit();
                    mSelectionListener.onSelectionChanged();
                }
            }

            @Override
            public void onNegative() {
                toggleSelectAll();
            }
        }, mSelectAllButton, mDeleteButton);

        if (mItems.size() > 0) {
            mAdapter.notifyItemRangeChanged(0, mItems.size());
        }
    }

    /**
     * Implemented outside this class; onSelectionChanged is called on empty checks and when select
     * mode exits, and onSelectModeExit only when select mode exits.
     */
    public interface SelectionListener {
        void onSelectionChanged();

        void onSelectModeExit();
    }

    /**
     * Returns the cached value from the last count; it does not count again.
     */
    private int getSelectedCount() {
        return mSelectedCount;
    }

    private short getType() {
        return mType;
    }

    private int getMaxPickCount() {
        return mMaxPickCount;
    }

}
