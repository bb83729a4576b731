/*
 * Turns one local photo, passed in by file path, into a watermarked copy: the user picks a style
 * and a content option from a list, sees a preview, and then saves or shares the full-size result.
 * onCreate reads the path and builds the views, then starts createLogoDataObservable, which loads
 * the media item, decodes it, scales a preview and packs it into LogoData off the main thread.
 * When that arrives, subscribeLogoData creates the WaterMarkBitmapBuilder presenter, fills the
 * list and asks for the first render. List clicks change styleType and contentType and re-render
 * through the presenter. Name, location and cropped avatar changes flow back in through a dialog,
 * the geocode callback and a LiveDataBus key. Most actions return early while logoData is null, so
 * nothing acts before loading finishes.
 */
package com.mibetro.midrive.app.gallery.photo

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibetro.midrive.app.MiDrive
import com.mibetro.midrive.app.R
import com.mibetro.midrive.app.gallery.LocalGalleryFragment
import com.mibetro.midrive.app.model.DBLocalMediaItem
import com.mibetro.midrive.app.service.LocalMediaManager
import com.mibetro.midrive.app.utils.AppUtils
import com.mibetro.midrive.app.utils.MasterLogoUtil
import com.mibetro.midrive.app.utils.WaterMarkBitmapBuilder
import com.mibetro.midrive.base.bus.LiveDataBus
import com.mibetro.midrive.base.map.GeocodeManager
import com.mibetro.midrive.base.model.DeviceType
import com.mibetro.midrive.base.model.MasterWaterMarkData
import com.mibetro.midrive.base.service.IPlatformPlugin
import com.mibetro.midrive.base.ui.BaseProjectActivity
import com.mibetro.midrive.base.ui.view.SelectDialog
import com.mibetro.midrive.base.ui.view.TextInputDialog
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.DensityUtils
import com.mibetro.midrive.base.utils.FileUtil
import com.mibetro.midrive.base.utils.JsonUtils
import com.mibetro.midrive.base.utils.NetworkUtils
import com.mibetro.midrive.base.utils.RouterUtils
import com.mibetro.midrive.base.utils.RxSchedulers
import com.mibetro.midrive.base.utils.UriUtils
import com.gyf.immersionbar.ImmersionBar
import com.mibetro.midrive.base.map.listener.GeocodeCallback
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.io.File

class MasterLogoActivity : BaseProjectActivity() {

    /**
     * Must run once, on an empty list: it reports the whole list as inserted at position 0. The
     * style section always goes in; the content header goes in only when the current style has
     * content options.
     */
    private fun populateAdapter() {
        items.add(styleTitle)
        items.addAll(styleItems.values)
        val contentItems = buildContentList()
        if (contentItems.isNotEmpty()) {
            items.add(contentTitle)
            items.addAll(contentItems)
        }
        adapter.notifyItemRangeInserted(0, items.size)
    }

    /**
     * Cached city or district text is reused without a network call. That early return does not
     * render, so it relies on the renderAsync that onClick runs after it. Otherwise the media
     * item's coordinates are geocoded, and the callback renders once the result arrives.
     */
    private fun fillLocation() {
        if (!district.isNullOrEmpty() || !city.isNullOrEmpty()) {
            presenter?.setCustomText(city, district)
            return
        }
        val lat = logoData?.item?.latitude
        val lon = logoData?.item?.longitude
        if (lat.isNullOrEmpty() || lon.isNullOrEmpty()) {
            AppLogger.debugTag("master", "lat  or lon is null ")
            return
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(getString(com.mibetro.midrive.base.R.string.net_error))
            return
        }
        geoManager.geocode(lat.toDouble(), lon.toDouble(), geocodeCallback)
    }

    /**
     * Assigned in onCreate; only fillLocation reads it.
     */
    private lateinit var geoManager: GeocodeManager

    /**
     * Results arrive asynchronously, so a result that comes back after the screen is closing is
     * dropped.
     */
    private val geocodeCallback = GeocodeCallback { response ->
        if (isFinishing || isDestroyed) {
            return@GeocodeCallback
        }
        AppLogger.infoTag(TAG, "geocoder " + JsonUtils.toJson(response))

        // The result keeps the district in ipAddress and the city in imei (see DeviceInfo).
        district = response.ipAddress
        city = response.imei
        // onClick's render has usually already run by the time this result arrives, so the
        // callback renders again with the new text.
        presenter?.setCustomText(city, district)
        presenter?.renderAsync(styleType, contentType)
    }

    /**
     * Registers content ids 1–4 and style ids 1–4. buildContentList dereferences these map entries
     * with !!, so every id it uses must be put here first.
     */
    private fun initData() {
        contentItems.put(
            MODE_DEFAULT,
            ContentItem(getString(R.string.app_master_logo_content_default), MODE_DEFAULT)
        )
        contentItems.put(
            MODE_ALT,
            ContentItem(getString(R.string.app_master_logo_content_location), MODE_ALT)
        )
        contentItems.put(
            3,
            ContentItem(getString(R.string.app_master_logo_content_label), 3)
        )
        contentItems.put(
            4,
            ContentItem(getString(R.string.app_master_logo_content_photo), 4)
        )
        styleItems.put(
            1, StyleItem(getString(R.string.app_master_logo_style_type_1), 1)
        )
        styleItems.put(
            2, StyleItem(getString(R.string.app_master_logo_style_type_2), 2)
        )
        styleItems.put(
            3, StyleItem(getString(R.string.app_master_logo_style_type_3), 3)
        )
        styleItems.put(
            4, StyleItem(getString(R.string.app_master_logo_style_type_4), 4)
        )

        // Both headers are single instances, which lets updateStyle remove contentTitle from items
        // by reference.
        styleTitle = TitleItem(getString(R.string.app_master_logo_style))
        contentTitle = TitleItem(getString(R.string.app_master_logo_content))
    }

    private lateinit var photoContainer: ConstraintLayout
    private lateinit var photoView: ImageView
    private lateinit var logoView: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var saveView: TextView
    private lateinit var publishView: TextView
    private lateinit var adapter: LogoAdapter
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var styleTitle: TitleItem
    private lateinit var contentTitle: TitleItem

    /**
     * Flat backing list for the adapter. Adapter positions index it directly, and TitleItem rows
     * (type 1) are mixed with style and content rows (type 2).
     */
    private val items = mutableListOf<ListItem>()
    private val contentItems: MutableMap<Int, ContentItem> = HashMap()
    private val styleItems: MutableMap<Int, StyleItem> = HashMap()

    /**
     * Both selections start at 1. contentType becomes -1 when style 4 is picked, which matches no
     * content row.
     */
    private var styleType: Int = MODE_DEFAULT
    private var contentType: Int = MODE_DEFAULT

    private lateinit var mediaItem: DBLocalMediaItem
    /**
     * Stays null until the load pipeline delivers. Click handling and subscribeLogo check it
     * before doing any work.
     */
    private var logoData: LogoData? = null

    var canvas: Canvas? = null
    /**
     * White stroke paint, used only for the style-4 frame, both in the preview and in the saved
     * image.
     */
    private lateinit var paint: Paint
    /**
     * buildContentList drops the location option (id 2) when either of these lines is null or
     * empty.
     */
    private var firstLine: String? = null
    private var secondLine: String? = null
    /**
     * Filled by the geocode callback and reused by fillLocation on later taps.
     */
    private var district: String? = null
    private var city: String? = null
    /**
     * Null until the label option (id 3) is first chosen; it then holds a default label until the
     * dialog replaces it.
     */
    private var nickname: String? = null

    /**
     * The camera writes into this file, which createCaptureUri creates.
     */
    private var tempPhotoFile: File? = null

    /**
     * The crop page opens only when the camera reports success and actually wrote bytes to the
     * file.
     */
    private val photoPicker =
        registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.TakePicture()) { success: Boolean ->
            if (success && tempPhotoFile != null) {
                if (tempPhotoFile!!.length() > 0) {
                    openCropPage(tempPhotoFile!!)
                }
                AppLogger.debugTag("Master", " takePicture " + tempPhotoUri)

            }
        }
    private var tempPhotoUri: Uri? = null
    /**
     * Set when the crop page posts a result path. While it is still null, choosing the photo
     * option clears the presenter's avatar.
     */
    var cropFile: File? = null
    /**
     * The picked content URI is resolved to a file path so the crop page can work from a file.
     */
    private val imagePicker =
        registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri == null) {
                AppLogger.warnTag(TAG, "selectPhoto  uri is null")
                return@registerForActivityResult
            }
            val p = UriUtils.getFilePath(this, uri)
            AppLogger.debugTag(TAG, " selectPhoto $p")

            openCropPage(File(p))
        }
    /**
     * Null until logoData loads. It renders the watermark, and its result bitmap is what the save
     * path draws.
     */
    var presenter: WaterMarkBitmapBuilder? = null

    /**
     * The crop route gets the absolute path under "key_param1". The cropped file comes back
     * through the "app_photo_corp" bus observed in onCreate.
     */
    private fun openCropPage(file: File) {
        val bundle = Bundle()
        bundle.putString("key_param1", file.absolutePath)
        RouterUtils.navigate(
            this, "/base/corp",
            bundle
        )
    }

    /**
     * Uses one fixed file name in the avatar directory, so every capture reuses the same file.
     * FileProvider turns it into a content URI that the camera app can write to.
     */
    private fun createCaptureUri(): Uri {
        val parent = File(FileUtil.getAvatarDirPath(), "70mai_master_avatar.png")
        parent.deleteOnExit()
        parent.createNewFile()
        this.tempPhotoFile = parent
        return this.tempPhotoFile?.let {
            return@let FileProvider.getUriForFile(this, "com.mibetro.midrive.app.intl.fileprovider", it)
        }!!
    }

    /**
     * Set from EXTRA_FILE. createLogoDataObservable uses it to look up the media item.
     */
    private var filePath: String? = null

    companion object {
        const val TAG = " MasterLogoActivity"

        /**
         * These constants serve as id 1 and id 2 for both styles and content options.
         */
        const val MODE_DEFAULT = 1
        const val MODE_ALT = 2

        const val EXTRA_FILE = "extra_file"

        /**
         * Rounds the view's corners and clips its content to the rounded outline.
         */
        fun applyRoundOutline(view: View, radiusPx: Int) {
            view.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // The outline is read from the view's current size each time it is requested,
                    // so it follows later resizes of the container.
                    outline.setRoundRect(0, 0, view.width, view.height, radiusPx.toFloat())
                }
            }
            view.clipToOutline = true
        }
    }

    /**
     * Without a file path the method returns before setContentView, leaving only the title and
     * status bar set up. initViews must run before subscribeLogoData, because its result handler
     * uses the adapter and views created there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRecordState(false, Color.BLACK)
        ImmersionBar.with(this)
            .navigationBarColor(R.color.black)
            .navigationBarDarkIcon(false)
            .init()
        setTitle(com.mibetro.midrive.base.R.string.master_logo)
        filePath = intent.getStringExtra(EXTRA_FILE)
        if (filePath.isNullOrEmpty()) {
            return
        }

        setContentView(R.layout.activity_master_logo)
        initViews()
        initData()
        subscribeLogoData()
        this.geoManager =
            MiDrive.getInstance().mapManager.getGeocodeManager(this)
        val liveBus = LiveDataBus.getInstance()
            .with(
                "app_photo_corp",
                String::class.java
            )
        // The observer is tied to this activity's lifecycle. Empty paths are ignored; a non-empty
        // path becomes the avatar and triggers a re-render.
        liveBus.observe(this) { s: String ->
            if (s.isNotEmpty()) {
                this.cropFile = File(s)
                presenter?.setAvatarPath(cropFile!!.absolutePath)
                presenter?.renderAsync(styleType, contentType)
            }
        }
    }

    /**
     * Sets up a two-column grid. Type-2 rows take one column each, so style and content options
     * sit in pairs, while headers span both columns.
     */
    private fun initViews() {
        photoContainer = findViewById(R.id.photo_container)
        photoView = findViewById(R.id.photo)
        logoView = findViewById(R.id.logo_v)

        recyclerView = findViewById(R.id.recycleView)
        this.gridLayoutManager = GridLayoutManager(this, 2)
        gridLayoutManager.setSpanSizeLookup(object :
            GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The lookup reads the adapter field assigned further down. This works because
                // spans are only queried during layout, after setAdapter.
                val viewType = adapter.getItemViewType(position)
                return when (viewType) {
                    2 -> 1
                    else -> 2
                }
            }
        })
        recyclerView.addItemDecoration(GridSpacingDecoration())
        recyclerView.setLayoutManager(gridLayoutManager)
        adapter = LogoAdapter()
        recyclerView.setAdapter(adapter)
        this.paint = Paint()
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        // The left button saves and the right button shares. Both run the same compose-and-save
        // pipeline.
        this.saveView = findViewById<TextView>(R.id.btn_left)

        this.publishView = findViewById<TextView>(R.id.btn_right)
        saveView.setOnClickListener {
            saveOrShare(false)
        }
        publishView.setOnClickListener {
            saveOrShare(true)
        }
    }

    /**
     * Does nothing until both a rendered watermark and the loaded data exist. It then runs the
     * same save pipeline as the buttons but ignores the saved item.
     */
    private fun subscribeLogo() {
        if (presenter?.result == null || logoData == null) {
            return
        }
        val observable = createLogoBitmapObservable()
        addDisposable(
            observable.subscribe({
            }, {
                it.printStackTrace()
            })
        )
    }

    /**
     * On success the new file is announced to the gallery. Sharing also depends on a feature check
     * and shows no snack; saving shows a confirmation. Errors are only printed.
     */
    private fun saveOrShare(isShare: Boolean) {
        val observable = createLogoBitmapObservable()
        addDisposable(
            observable.subscribe({ mediaItem ->
                LocalGalleryFragment.broadcastMediaAdded(mediaItem, this)
                if (isShare) {
                    if (AppUtils.isFeatureSupported(this, "intl-media-share")) {
                        AppUtils.shareFile(this, File(mediaItem.path), "image/*")
                    }
                } else {
                    showSnack(getString(R.string.common_save_success))
                }
            }, {
                it.printStackTrace()
            })
        )
    }

    /**
     * Draws at full photo resolution on a canvas of photoWidth × photoHeight: the source goes at
     * the origin, and the presenter's result is anchored to the bottom-left. For example, a
     * 4000×3000 photo with a 600 px tall result places it at y = 2400. Any !! that fails inside
     * create reaches the subscriber as onError.
     */
    private fun createLogoBitmapObservable(): Observable<DBLocalMediaItem> {
        val observable = Observable.create { emitter: ObservableEmitter<Bitmap?> ->

            val bitmap = Bitmap.createBitmap(
                logoData!!.photoWidth,
                logoData!!.photoHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            canvas.drawBitmap(logoData!!.sourceBitmap!!, 0f, 0f, presenter?.bitmapPaint)
            val developLogo = presenter?.result!!

            if (styleType != 4) {
                canvas.drawBitmap(
                    developLogo,
                    0f,
                    (logoData!!.photoHeight - presenter!!.result!!.height).toFloat(),
                    presenter?.bitmapPaint
                )
            } else {
                // Style 4 adds a frame. The rectangle is inset 40 px and stroked 80 px wide, and
                // the stroke is centred on the edge. On a 4000 px wide photo the frame covers x
                // 0–80 and 3920–4000, flush with the borders. The watermark is then drawn over the
                // bottom of the frame.
                val paddingRight = logoData!!.photoWidth - 40
                val paddingBottom = logoData!!.photoHeight - 40
                val r = Rect(40, 40, paddingRight, paddingBottom)
                paint.setStrokeWidth(80f)
                canvas.drawRect(r, paint)

                canvas.drawBitmap(
                    developLogo,
                    0f,
                    (logoData!!.photoHeight - presenter!!.result!!.height).toFloat(),
                    presenter?.bitmapPaint
                )
            }
            emitter.onNext(bitmap)
            emitter.onComplete()
        }
        // The finished bitmap is handed to MasterLogoUtil, whose observable provides the saved
        // media item. Scheduling goes through the io/main transformer.
        return observable.flatMap { bitmap: Bitmap? ->
            MasterLogoUtil.saveMasterLogoPic(
                bitmap!!,
                true,
                this,
                logoData!!.item,
                0
            )
        }
            .compose(RxSchedulers.ioMainTransformer<DBLocalMediaItem>())

    }

    /**
     * Reached only through the permission request in showPhotoSourceDialog, after the CAMERA
     * permission is granted.
     */
    private fun captureFromCamera() {
        val uri = createCaptureUri()
        if (uri != null) {
            this.tempPhotoUri = uri
            photoPicker.launch(uri)
        }
    }

    /**
     * Runs off the main thread and also assigns the lateinit mediaItem. The source is decoded as a
     * mutable ARGB_8888 copy, and a preview copy is scaled to fit the screen width.
     */
    private fun createLogoDataObservable(): Observable<LogoData> {
        val observable = Observable.create { emitter: ObservableEmitter<LogoData> ->
            mediaItem = LocalMediaManager.getInstance(this)
                .findItem(filePath)
            val item = mediaItem
            val srcBitmap = BitmapFactory.decodeFile(item.path)
                .copy(Bitmap.Config.ARGB_8888, true)
            val sourceWidth = item.width.toInt()
            val sourceHeight = item.height.toInt()
            val displayWidth =
                AppUtils.getRealScreenWidth(this) - DensityUtils.dpToPx(
                    resources,
                    32f
                ).toInt()
            // Keeps the aspect ratio. For example, on a 1080 px screen at density 3 the display
            // width is 1080 − 96 = 984. A 4000×3000 source then gives 984 / 4000 × 3000 = 738 px
            // of height.
            val displayHeight = ((displayWidth * 1f / sourceWidth) * sourceHeight).toInt()
            val logoBitmap = Bitmap.createScaledBitmap(
                srcBitmap,
                displayWidth,
                displayHeight,
                true
            )
            if (sourceWidth == 0 || sourceHeight == 0) {
                emitter.onError(Exception("file no width or no height"))
                return@create
            }
            // Picks the first registered platform plugin whose support list contains this item's
            // device type and module.
            val supportPlugin = MiDrive.getInstanceFrom(this).platformPlugins
                ?.values?.firstOrNull { plugin ->
                    plugin.supportList()
                        .contains(DeviceType(item.deviceType.toInt(), item.deviceModule.toInt()))
                }
            var logoRes = supportPlugin?.getPluginMasterLogoRes()
            // A missing plugin or resource array counts as size 0, so fewer than two logo
            // resources ends the load with an error.
            if (logoRes?.size ?: 0 < 2) {
                emitter.onError(Exception("no plugin master logo res"))
                return@create
            }
            val logoData = JsonUtils.fromJson(
                item.masterLogoData,
                MasterWaterMarkData::class.java
            )
            if (logoData == null) {
                emitter.onError(Exception("no logo data"))
                return@create
            }
            // When the parsed data has no tm, the first resource is dropped; for example, [a, b,
            // c] becomes [b, c].
            if (logoData.tm == null) {
                logoRes = logoRes!!.drop(1).toIntArray()
            }
            // Emitted once and then completed. subscribeLogoData receives it on the main thread.
            val data = LogoData()
            data.item = item
            data.sourceBitmap = srcBitmap
            data.logoBitmap = logoBitmap
            data.displayWidth = displayWidth
            data.displayHeight = displayHeight
            data.logoRes = logoRes!!
            data.waterMarkData = logoData
            data.photoWidth = sourceWidth
            data.photoHeight = sourceHeight
            emitter.onNext(data)
            emitter.onComplete()

        }
        return observable
            .compose(RxSchedulers.ioMainTransformer<LogoData>())
    }

    /**
     * Sizes the photo container to the preview height, shows the preview, creates the presenter,
     * fills the list, rounds the corners by 4 dp and starts the first render. Errors are only
     * printed, which leaves the list empty.
     */
    private fun subscribeLogoData() {
        val observable = createLogoDataObservable()
        addDisposable(
            observable.subscribe({ data: LogoData ->
                logoData = data
                val layoutParams = photoContainer.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.height = logoData!!.displayHeight
                photoView.setImageBitmap(logoData!!.logoBitmap)
                this.presenter = WaterMarkBitmapBuilder(this, data)
                populateAdapter()
                applyRoundOutline(photoContainer, DensityUtils.dp(4f))
                presenter?.renderAsync(styleType, contentType)
            },  {
                it.printStackTrace()
            })
        )


    }

    /**
     * The old content section has to be computed before styleType changes, so the exact rows that
     * were shown get removed. A full dataset change is reported because the section and the style
     * highlight both change. For example, going from style 1 to style 2 removes three rows and
     * adds four.
     */
    private fun updateStyle(item: StyleItem) {
        val oldContent = buildContentList()
        val oldEmpty = oldContent.isEmpty()
        if (!oldEmpty) {
            items.remove(contentTitle)
            items.removeAll(oldContent)
        }
        styleType = item.styleId
        // style 4 offers no content options, so nothing is selected
        contentType = if (styleType == 4) -1 else MODE_DEFAULT
        val newContent = buildContentList()
        if (newContent.isNotEmpty()) {
            items.add(contentTitle)
            items.addAll(newContent)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Style 1 offers ids 1–3, styles 2 and 3 offer ids 1–4, and style 4 (or any other value)
     * offers none. remove below works by instance, taking out the same map entry that was added.
     */
    private fun buildContentList(): MutableList<ContentItem> {
        val list: MutableList<ContentItem> = ArrayList()
        if (styleType > 0) {
            if (styleType == 1) {
                list.add(contentItems[MODE_DEFAULT]!!)
                list.add(contentItems[MODE_ALT]!!)
                list.add(contentItems[3]!!)
            } else if (styleType == 2) {
                list.add(contentItems[MODE_DEFAULT]!!)
                list.add(contentItems[MODE_ALT]!!)
                list.add(contentItems[3]!!)
                list.add(contentItems[4]!!)
            } else if (styleType == 3) {
                list.add(contentItems[1]!!)
                list.add(contentItems[2]!!)
                list.add(contentItems[3]!!)
                list.add(contentItems[4]!!)
            }
            val fistEmpty = firstLine.isNullOrEmpty()
            val secondEmpty = secondLine.isNullOrEmpty()
            if (fistEmpty || secondEmpty) {
                if (list.size > 0) {
                    list.remove(contentItems[2])
                }
            }
        }
        return list
    }

    /**
     * Type-2 rows get half of the large spacing on the side facing the other column, so the two
     * columns are separated by one full large gap. RTL mirrors the sides. Header rows get small
     * top and leading space, except the row at position 0.
     */
    inner class GridSpacingDecoration :
        RecyclerView.ItemDecoration() {
        private val spacingSmall = DensityUtils.dpToPx(resources, 8f).toInt()
        private val spacingLarge = DensityUtils.dpToPx(resources, 12f).toInt()
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val pos = (view.layoutParams as RecyclerView.LayoutParams).getViewAdapterPosition()
            // The span index is computed over 2 spans, which matches the GridLayoutManager, and
            // decides which side gets the column gap.
            val span = gridLayoutManager.spanSizeLookup.getSpanIndex(pos, 2)
            if (parent.adapter == null) return
            val isRtl = AppUtils.isRtlLocale()
            if (parent.adapter!!.getItemViewType(pos) == 2) {
                when (span) {
                    0 -> if (isRtl) {
                        outRect.set(spacingLarge / 2, 0, 0, spacingLarge / 2)
                    } else {
                        outRect.set(0, 0, spacingLarge / 2, spacingLarge)
                    }

                    1 -> if (isRtl) {
                        outRect.set(0, 0, spacingLarge / 2, spacingLarge)
                    } else {
                        outRect.set(spacingLarge / 2, 0, 0, spacingLarge)
                    }
                }
            } else {
                if (pos == 0) {
                    outRect.set(0, 0, 0, 0)
                } else if (isRtl) {
                    outRect.set(0, spacingSmall, spacingSmall, 0)
                } else {
                    outRect.set(spacingSmall, spacingSmall, 0, 0)
                }
            }
        }
    }

    /**
     * type is returned as-is as the adapter view type: 1 means header and 2 means selectable
     * option.
     */
    open class ListItem(var text: String, var type: Int)

    class TitleItem(text: String) : ListItem(text, 1)

    /**
     * Content and style options share type 2; isSelected and onClick tell them apart by class.
     */
    class ContentItem(text: String, var contentId: Int) : ListItem(text, 2)

    class StyleItem(text: String, var styleId: Int) : ListItem(text, 2)

    /**
     * Holds the loaded state. photoWidth and photoHeight come from the item's metadata and size
     * the saved image; displayWidth and displayHeight size the on-screen preview. logoRes is
     * lateinit and must be set before it is read.
     */
    class LogoData {
        @JvmField
        var item: DBLocalMediaItem? = null
        @JvmField
        var sourceBitmap: Bitmap? = null
        @JvmField
        var logoBitmap: Bitmap? = null
        @JvmField
        var waterMarkData: MasterWaterMarkData? = null
        lateinit var logoRes: IntArray
        @JvmField
        var photoWidth: Int = 0
        @JvmField
        var photoHeight: Int = 0
        @JvmField
        var displayWidth: Int = 0
        @JvmField
        var displayHeight: Int = 0
    }

    /**
     * Type 2 inflates the option layout. Every other type gets a single-line header TextView, and
     * all header views share one 40 dp LayoutParams instance.
     */
    private inner class LogoAdapter :
        RecyclerView.Adapter<LogoViewHolder>() {
        var itemLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            DensityUtils.dp(40f)
        )

        override fun onBindViewHolder(holder: LogoViewHolder, position: Int) {
            val viewType = getItemViewType(position)
            val item = items[position]
            if (viewType == 1) {
                holder.bindTitle(item)
            } else {
                holder.bindItem(item)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogoViewHolder {
            if (viewType == 2) {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_master_logo, parent, false)
                return LogoViewHolder(itemView)
            }
            val textView = TextView(parent.context)
            textView.setTextColor(
                ContextCompat.getColor(
                    parent.context,
                    com.mibetro.midrive.base.R.color.white_85_transparent
                )
            )

            textView.setPadding(DensityUtils.dp(16f), 0, 0, 0)
            textView.setLayoutParams(this.itemLayoutParams)
            textView.setGravity(0x00800013)
            textView.setTextSize(13f)
            textView.setMaxLines(1)
            textView.setEllipsize(TextUtils.TruncateAt.END)
            return LogoViewHolder(textView)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            return items[position].type
        }

    }

    /**
     * Taps on both the row and its edit icon land in onClick, where view.id tells them apart.
     * Header rows have no such children, so these fields stay null there; hence the ?. calls.
     */
    private inner class LogoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private var textView: TextView? = null
        private var imageView: ImageView? = null

        init {
            this.textView = itemView.findViewById(R.id.text)
            this.imageView = itemView.findViewById(R.id.img)
            itemView.setOnClickListener(this)
            imageView?.setOnClickListener(this)
        }

        /**
         * Anything that is not a StyleItem is cast to ContentItem. This holds because bindItem is
         * only called for type-2 rows.
         */
        fun isSelected(item: ListItem): Boolean {
            return if (item is StyleItem) {
                item.styleId == styleType
            } else {
                (item as ContentItem).contentId == contentType
            }
        }

        fun bindItem(item: ListItem) {
            if (isSelected(item)) {
                itemView.setBackgroundResource(R.drawable.bg_item_master_logo_select)
            } else {
                itemView.setBackgroundResource(R.drawable.bg_item_master_logo_normal)
            }
            // Only the label (3) and photo (4) options show the edit icon. A tap on that icon
            // opens their editor.
            if (item is ContentItem && (item.contentId == 3 || item.contentId == 4)) {
                imageView?.setVisibility(View.VISIBLE)
                imageView?.setImageResource(
                    com.mibetro.midrive.base.R.drawable.ic_edit_light
                )

                textView?.setGravity(0x00800013)
                textView?.setEllipsize(null)
            } else {
                imageView?.setVisibility(View.GONE)
                textView?.setGravity(0x11)
                textView?.setEllipsize(TextUtils.TruncateAt.END)
            }
            textView?.setText(item.text)
        }

        fun bindTitle(label: ListItem) {
            val view = itemView as TextView
            val item = label as TitleItem
            view.setText(item.text)
        }

        /**
         * Style taps swap the content section and the preview; content taps move the highlight and
         * run any per-option setup. Apart from the early returns, every path ends in a re-render.
         */
        override fun onClick(view: View) {
            val pos = getBindingAdapterPosition()
            AppLogger.debugTag("master click", "$pos ${items.size}")
            if (pos < 0 || pos > items.size) {
                return
            }
            if (logoData == null) {
                return
            }
            val item = items[pos]
            if (item.type == 1) {
                return
            }
            if (item is StyleItem) {
                if (styleType == item.styleId) {
                    return
                }
                updateStyle(item)
                refreshLogoPreview()
            } else if (item is ContentItem) {
                val oldPos = findSelectedPosition()
                // Position 0 is always the style header, so > 0 excludes both that row and the -1
                // returned when nothing is selected.
                if (oldPos > 0) {
                    adapter.notifyItemChanged(oldPos)
                }
                contentType = item.contentId
                adapter.notifyItemChanged(pos)
                if (item.contentId == 3) {
                    // The first selection of the label option seeds a default name, so the render
                    // has text even before the dialog is used.
                    if (nickname == null) {
                        nickname = getString(R.string.app_master_logo_content_label)
                        presenter?.setUserName(nickname)
                    }
                    if (view.id == R.id.img) {
                        showTextDialog()
                    }
                } else if (item.contentId == 4) {
                    if (cropFile == null) {
                        presenter?.clearAvatarPath()
                    }
                    if (view.id == R.id.img) {
                        showPhotoSourceDialog()
                    }
                } else if (item.contentId == 2) {
                    //地址填充
                    fillLocation()
                }
            }
            presenter!!.renderAsync(styleType, contentType)
        }

        /**
         * For style 4, a cached preview is built once with a frame scaled from the saved 80 px.
         * For example, with displayWidth 984 and photoWidth 4000: 98400 / 4000 = 24.6, and 24.6 /
         * 100 × 80 gives 19 px, inset by 9. Other styles show the plain preview.
         */
        private fun refreshLogoPreview() {
            if (styleType == 4) {
                if (previewBitmap == null) {
                    previewBitmap = Bitmap.createBitmap(
                        logoData!!.displayWidth,
                        logoData!!.displayHeight,
                        Bitmap.Config.RGB_565
                    )
                    val width = logoData!!.displayWidth * 100f
                    val ratio = width / logoData!!.photoWidth
                    val border = (ratio / 100 * 80).toInt()
                    val canvas = Canvas(previewBitmap!!)

                    canvas.drawColor(Color.WHITE)
                    canvas.drawBitmap(logoData!!.logoBitmap!!, 0f, 0f, null)
                    val paddingRight = previewBitmap!!.width - border / 2
                    val paddingBottom = previewBitmap!!.height - border / 2
                    val r = Rect(border / 2, border / 2, paddingRight, paddingBottom)
                    paint.setStrokeWidth(border.toFloat())
                    canvas.drawRect(r, paint)
                }
                photoView.setImageBitmap(previewBitmap)
            } else {
                photoView.setImageBitmap(logoData!!.logoBitmap)
            }
        }

    }


    /**
     * Lazily built style-4 preview; refreshLogoPreview never rebuilds it once it is set.
     */
    var previewBitmap: Bitmap? = null
    /**
     * Returns the position of the first content row whose id equals contentType, or -1 when no row
     * matches (for example, contentType -1 under style 4).
     */
    fun findSelectedPosition(): Int {
        val size = items.size
        for (i in 0 until size) {
            if (items[i].type == 2) {
                val item: ListItem? = items[i]
                if (item is ContentItem && item.contentId == contentType) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Option 0 takes a photo after the camera permission is granted; the other option picks an
     * image from the gallery. The local list here shadows the activity's items.
     */
    fun showPhotoSourceDialog() {
        val items: MutableList<String> = ArrayList()
        val textCamera = getString(com.mibetro.midrive.base.R.string.take_photo)
        items.add(textCamera)
        val textGallery = getString(com.mibetro.midrive.base.R.string.fetch_from_gallery)
        items.add(textGallery)
        val  selectDialog = SelectDialog(this)
        selectDialog.setOptions(items)
        selectDialog.setItemListener({ i: Int ->
            if (i == 0) {
                requestPermissions({ captureFromCamera() }, null, *arrayOf(Manifest.permission.CAMERA))
            } else {
                imagePicker.launch("image/*")
            }
        })
        selectDialog.show()
    }

    /**
     * Logs the bitmap's size, then shows it in the overlay view above the photo and makes that
     * view visible.
     */
    fun updatePrv(bitmap: Bitmap) {
        AppLogger.debugTag(
            TAG,
            "updatePrv " + FileUtil.formatSize(bitmap.byteCount.toLong(), "KB", 2) + " " +
                bitmap.width + "  " + bitmap.height + " "
        )
        val layoutParams = logoView.layoutParams as ConstraintLayout.LayoutParams
        logoView.setImageBitmap(bitmap)
        logoView.setVisibility(View.VISIBLE)
    }


    /**
     * Accepts 1–28 characters, starting from the current name. On confirm, the name is stored,
     * passed to the presenter and rendered.
     */
    private fun showTextDialog() {
        val dialog = TextInputDialog(this)
        dialog.setTitle(getString(R.string.app_master_logo_set_label))
        dialog.setMinLength(1)
        dialog.setInitialText(nickname)
        dialog.setMaxLength(28)
        dialog.setTipsText(getString(com.mibetro.midrive.base.R.string.common_input_byte_length_tips, 28))
        dialog.setListener { s: String ->
            this@MasterLogoActivity.nickname = s

            presenter?.setUserName(s)
            presenter?.renderAsync(styleType, contentType)
        }
        dialog.show()
    }
}
