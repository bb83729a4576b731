/*
 * Stamps a watermark strip onto a photo and saves the result as a new media record, both as lazy
 * RxJava Observables that run only when subscribed. applyMasterLogo takes logo resources from the
 * first platform plugin that supports the item's device, renders a timestamp block, a camera-info
 * text block and a logo into a 300-pixel white strip, and draws that strip over the bottom of the
 * given bitmap. The create*Bitmap helpers build Android views offscreen and rasterize them through
 * viewToBitmap. saveMasterLogoPic writes the bitmap as JPEG next to the source file and stores a
 * record copied from the source item. It reads the date text that createTimestampBitmap stored on
 * that item, so it should follow applyMasterLogo for the same item.
 */
package com.mibetro.midrive.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaManager;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.MasterWaterMarkData;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class MasterLogoUtil {
    /**
     * bm must be mutable and item's width and height must be numeric strings. Any exception thrown
     * inside subscribe is passed by Observable.create to onError rather than escaping to the
     * caller.
     */
    public static Observable<Bitmap> applyMasterLogo(final DBLocalMediaItem item, final Context context, final Bitmap bm, final int timeOffset) {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Bitmap> emitter) throws Exception {
                DeviceType deviceType = new DeviceType(item.getDeviceType(), item.getDeviceModule());
                Map<String, IPlatformPlugin> plugins = MiDrive.getInstanceFrom(context).getPlatformPlugins();
                int[] masterlogoRes = null;
                // The search stops at the first plugin, in map iteration order, whose supportList
                // contains this device type.
                if (plugins != null && plugins.size() > 0) {
                    for (IPlatformPlugin plugin : plugins.values()) {
                        if (plugin.supportList().contains(deviceType)) {
                            masterlogoRes = plugin.getPluginMasterLogoRes();
                            break;
                        }
                    }
                }
                // Two entries are needed: index 0 is the icon for the timestamp block, and index 1
                // is the logo drawn at the right edge.
                if (masterlogoRes == null || masterlogoRes.length < 2) {
                    emitter.onError(new Exception("no plugin master logo res"));
                } else {
                    MasterWaterMarkData masterWaterMarkData = JsonUtils.fromJson(item.getMasterLogoData(), MasterWaterMarkData.class);
                    if (masterWaterMarkData == null) {
                        emitter.onError(new Exception("no MasterWaterMarkData "));

                    } else {
                        // parseInt throws NumberFormatException on null or non-numeric text, which
                        // reaches the subscriber as an error.
                        int picWidth = Integer.parseInt(item.getWidth());
                        int picHeight = Integer.parseInt(item.getHeight());
                        // 300px white strip that is drawn over the bottom of the picture
                        Bitmap mark = Bitmap.createBitmap(picWidth, 300, Bitmap.Config.RGB_565);
                        mark.eraseColor(Color.WHITE);
                        Canvas canvas = new Canvas(mark);
                        Bitmap timestampBitmap = createTimestampBitmap(context, item, masterlogoRes[0], timeOffset);
                        // The block sits 96 px from the left edge and is centred vertically in the
                        // strip. For example, a 120 px tall block is drawn at y = 90.
                        canvas.drawBitmap(timestampBitmap, 96, (300 - timestampBitmap.getHeight()) / 2f, null);
                        Bitmap textBitmap = createTextBitmap(context, masterWaterMarkData);
                        // The text is centred both ways. For example, 600 px of text on a 1920 px
                        // wide picture starts at x = 660.
                        canvas.drawBitmap(textBitmap, (picWidth - textBitmap.getWidth()) / 2.0f, (300 - textBitmap.getHeight()) / 2.0f, null);
                        Bitmap logoBitamp = createLogoImage(context, masterlogoRes[1]);
                        if (logoBitamp != null) {
                            // The logo is right-aligned with the same 96 px margin. For example, a
                            // 400 px logo on a 1920 px picture starts at x = 1424.
                            canvas.drawBitmap(logoBitamp, (picWidth - logoBitamp.getWidth() - 96), (300 - logoBitamp.getHeight()) / 2.0f, null);
                        }
                        AppLogger.debugTag("MasterLogoUtil", FileUtil.formatSizeWithSuffix(mark.getByteCount(), "B", 1));
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        options.inMutable = true;
                        // The strip covers the last 300 rows, so a 1080 px tall picture gets it at
                        // y = 780. A Canvas can only wrap a mutable bitmap; otherwise the
                        // constructor throws IllegalStateException.
                        new Canvas(bm).drawBitmap(mark, 0, picHeight - 300, null);
                        // The emitted bitmap is the caller's own bm, changed in place.
                        emitter.onNext(bm);
                    }
                }
            }
        });
    }

    /**
     * The new file name comes from buildMasterLogoFile. The new record is saved through
     * LocalMediaManager before it is emitted.
     */
    public static Observable<DBLocalMediaItem> saveMasterLogoPic(final Bitmap bm, final boolean masterlogo, final Context context, final DBLocalMediaItem origin, final int timeOffset) {
        return Observable.create(new ObservableOnSubscribe<DBLocalMediaItem>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<DBLocalMediaItem> emitter) throws Exception {
                File targetFile = buildMasterLogoFile(origin, masterlogo, timeOffset);
                // An existing non-empty target file is kept as is and not written again.
                if (!targetFile.exists() || targetFile.length() <= 0) {
                    FileOutputStream fo = new FileOutputStream(targetFile);
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                    fo.flush();
                    fo.close();
                }
                DBLocalMediaItem item = new DBLocalMediaItem();
                item.setPath(targetFile.getPath());
                item.setName(targetFile.getName());
                item.setType((short) 1);
                item.setWidth(origin.getWidth());
                item.setHeight(origin.getHeight());
                long now = System.currentTimeMillis();
                // timeOffset is in seconds. The 1000l literal makes the product a long, so a large
                // offset cannot overflow int. For example, T + 5 × 1000 gives T + 5000 ms. When
                // the source has no timestamp, the current time is used.
                item.setCreateTimeStamp(origin.getCreateTimeStamp() != null ? origin.getCreateTimeStamp() + (timeOffset * 1000l) : now);
                item.setSize(targetFile.length());
                item.setDeviceType(origin.getDeviceType());
                item.setDeviceModule(origin.getDeviceModule());
                item.setChannel(origin.getChannel());
                item.setDeviceId(origin.getDeviceId());
                item.setIsMasterLogoPic(masterlogo);
                item.setHasExtInfo(false);
                // The date text is the value createTimestampBitmap stored on origin. It is only
                // carried over for watermarked output.
                if(masterlogo){
                    item.setMasterLogoPicDate(origin.getMasterLogoPicDate());
                }
                // Watermark data is copied and marked resolved only when the source actually has
                // some.
                if (!TextUtils.isEmpty(origin.getMasterLogoData())) {
                    item.setMasterLogoData(origin.getMasterLogoData());
                    item.setMasterLogoDataResolved(true);
                }

                // For type 0 sources, applyVideoGps runs on origin before latitude and longitude
                // are read below, so anything it sets on origin ends up in the new record.
                if (origin.getType() == 0) {
                    AppUtils.applyVideoGps(origin, timeOffset);
                }
                item.setLatitude(origin.getLatitude());
                item.setLongitude(origin.getLongitude());
                LocalMediaManager.getInstance(context).saveItem(item);
                emitter.onNext(item);
            }
        });
    }


    /**
     * createLogoImage draws the resource through an offscreen ImageView, so the bitmap takes
     * whatever size the view measures to.
     */
    public static Bitmap createLogoImage(Context context, int logoRes) {
        ImageView logo = new ImageView(context);
        logo.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(155), DensityUtils.dpToPx(40)));
        logo.setImageResource(logoRes);
        // UNSPECIFIED lets the view report its own desired size. If that size is zero in either
        // dimension, Bitmap.createBitmap throws IllegalArgumentException.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        logo.measure(spec, spec);
        int width = logo.getMeasuredWidth();
        int height = logo.getMeasuredHeight();
        logo.layout(0, 0, width, height);
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        logo.draw(new Canvas(bm));
        return bm;
    }

    /**
     * createTimestampBitmap renders the timestamp layout, and it also writes the formatted date
     * back into item, where saveMasterLogoPic later reads it.
     */
    public static Bitmap createTimestampBitmap(Context context, DBLocalMediaItem item, int logoRes, int timeOffset) {
        View layout = View.inflate(context, R.layout.layout_masetr_logo, null);
        ImageView logo = (ImageView) layout.findViewById(R.id.logo);
        // A resource id of 0 or below hides the icon instead of loading it.
        if (logoRes > 0) {
            logo.setImageResource(logoRes);
            logo.setVisibility(View.VISIBLE);
        } else {
            logo.setVisibility(View.GONE);
        }
        TextView ts = (TextView) layout.findViewById(R.id.ts);
        // SimpleDateFormat uses the device's default locale and time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String tf = null;
        // When the item has no timestamp, the date text is hidden and no date is stored on item.
        if (item.getCreateTimeStamp() != null) {
            tf = df.format(new Date(item.getCreateTimeStamp() + (timeOffset * 1000l)));
            item.setMasterLogoPicDate(tf);
        }
        if (!TextUtils.isEmpty(tf)) {
            ts.setVisibility(View.VISIBLE);
            ts.setText(tf);
        } else {
            ts.setVisibility(View.GONE);
        }
        return viewToBitmap(layout);
    }

    /**
     * createTextBitmap fills the text layout from the parsed watermark data, using an empty string
     * for any missing field.
     */
    public static Bitmap createTextBitmap(Context context, MasterWaterMarkData watermarkData) {
        View layout = View.inflate(context, R.layout.layout_masetr_text, null);
        TextView line2_sn = (TextView) layout.findViewById(R.id.fn);
        TextView line2_res = (TextView) layout.findViewById(R.id.res);
        TextView line2_hdr = (TextView) layout.findViewById(R.id.hdr);
        TextView line3_sn = (TextView) layout.findViewById(R.id.model);
        View line1 = layout.findViewById(R.id.line1);
        View line2 = layout.findViewById(R.id.line2);

        line2_sn.setText(TextUtils.isEmpty(watermarkData.getCCD()) ? "" : watermarkData.getCCD());
        line2_res.setText(TextUtils.isEmpty(watermarkData.getRES()) ? "" : watermarkData.getRES());
        // The HDR flag shows or hides both the hdr label and the line2 view together.
        String hdr = watermarkData.hdr() ? "HDR" : "";
        if (TextUtils.isEmpty(hdr)) {
            line2_hdr.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        } else {
            line2_hdr.setText(hdr);
            line2_hdr.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
        }

        line3_sn.setText(!TextUtils.isEmpty(watermarkData.getSEN()) ? watermarkData.getSEN() : "");


        return viewToBitmap(layout);
    }

    /**
     * viewToBitmap measures the view at its natural size, lays it out at the origin and draws it
     * into an ARGB_8888 bitmap of exactly that size.
     */
    public static Bitmap viewToBitmap(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        view.layout(0, 0, width, height);
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bm));
        return bm;
    }

    /**
     * buildMasterLogoFile places the output in the source's folder. For example, "IMG_1.JPG" with
     * timeOffset 3 and masterlogo true becomes "IMG_1_3_ML.jpg". An offset of zero or less adds no
     * suffix.
     */
    public static File buildMasterLogoFile(DBLocalMediaItem item, boolean masterlogo, int timeOffset) {
        File file = new File(item.getPath());
        // Only the text before the first dot is kept, so "a.b.jpg" becomes "a".
        int dot = item.getName().indexOf(".");
        String offSet = timeOffset > 0 ? "_"+timeOffset : "";
        String ML = masterlogo ? "_ML" : "";
        String targetName = dot < 0 ? item.getName()+offSet+ML+".jpg" : item.getName().substring(0, dot) + offSet+ ML+ ".jpg";
        return MediaSaveUtils.getUniqueFile(file.getParentFile(), targetName, 1);
    }

}
