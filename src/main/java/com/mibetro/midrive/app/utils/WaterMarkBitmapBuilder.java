/*
 * Draws a white watermark strip as wide as the photo and 300 px tall into one RGB_565 bitmap
 * through a single shared Canvas. The constructor formats the capture date, prepares the paints
 * and reads the camera parameter strings. The setters choose the user name, avatar and custom
 * text. renderAsync then loads and caches the logos, builds either an avatar or a text bitmap,
 * draws one of four layouts, scales the strip to display width and hands it to activity.updatePrv.
 * Each draw method first fills the canvas with white, so a new render replaces the old one. The
 * draw methods read logoSmall or logoLarge, so loadLogos must have run for the same layoutType
 * first.
 */
package com.mibetro.midrive.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.photo.MasterLogoActivity;
import com.mibetro.midrive.base.model.MasterWaterMarkData;
import com.mibetro.midrive.base.utils.RxSchedulers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WaterMarkBitmapBuilder {
    /**
     * Source of photoWidth, displayWidth, logoRes, waterMarkData and the gallery item whose
     * timestamp is formatted.
     */
    private final MasterLogoActivity.LogoData params;
    /**
     * Wraps output for the whole life of the builder; every draw method paints here, so all
     * renders share one bitmap.
     */
    private final Canvas canvas;
    Typeface boldTypeface;
    Typeface headingTypeface;
    private String dateText;
    private Bitmap logoSmall;
    private Bitmap logoLarge;
    private Bitmap badgeBitmap;
    private TextPaint secondaryPaint;
    private TextPaint primaryPaint;
    private TextPaint headingPaint;
    private MasterLogoActivity activity;
    private Bitmap output;
    private int canvasWidth;
    /**
     * Strip height in photo pixels; all layout offsets below assume 300 and are only scaled down
     * at the end of renderAsync.
     */
    private int canvasHeight = 300;
    /**
     * Position of the content bitmap from the last draw. drawCenterLayout places the parameter row
     * under imageBounds.bottom, so without content that row uses the previous value, or 0 at
     * first.
     */
    Rect imageBounds = new Rect();
    Rect ccdBounds = new Rect();
    Rect resBounds = new Rect();
    Rect hdrBounds = new Rect();
    Rect dateBounds = new Rect();
    private String userName;
    private String avatarPath;
    private String hdrLabel = "";
    private String resolutionText = "";
    private String ccdText = "";
    private String senText = "";
    private int layoutType;
    private int contentType;
    private final Paint separatorPaint;
    /**
     * Separator bars are 6 px wide; lineHeight is reused as the bar height in the centre layout.
     */
    private int separatorWidth = 6;
    private int lineHeight = 56;
    private Paint bitmapPaint;
    private Paint strokePaint;
    String customText = "";

    /**
     * Returns the distance from bounds.top to the baseline that vertically centres a line of this
     * paint inside bounds. Example: top -60, bottom 15 gives a font height of 75 and 37.5 - 15 =
     * 22.5; with a 90 px box that is 22.5 + 45 = 67.5, and the glyph centre (-22.5 from the
     * baseline) lands at 45.
     */
    private float getTextBaselineOffset(TextPaint paint, Rect bounds) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float bottom = fontMetrics.bottom;
        float top = fontMetrics.top;
        float fontHeight = bottom - top;
        float versionOffset = fontHeight / 2 - bottom;
        return versionOffset + bounds.height() / 2f;
    }

    /**
     * Keeps the TextView from the latest createTextBitmap call.
     */
    TextView textView;

    /**
     * Falls back to the default avatar resource when no path is set. Either source is copied to a
     * mutable ARGB_8888 bitmap and forced to 180x180 without keeping its aspect ratio. If
     * decodeFile cannot read the path it returns null, and the exception from copy reaches
     * renderAsync's error consumer, so no preview is posted.
     */
    private Bitmap createAvatarBitmap() {
        Bitmap bitmap;
        if(TextUtils.isEmpty(avatarPath)) {
            Bitmap icon = BitmapFactory.decodeResource(activity.getResources(),
                    R.mipmap.ic_master_default_avatar).copy(Bitmap.Config.ARGB_8888, true);
            bitmap = icon;
        } else {
            bitmap = BitmapFactory.decodeFile(avatarPath).copy(Bitmap.Config.ARGB_8888, true);
        }
        return Bitmap.createScaledBitmap(bitmap, 180, 180, true);
    }

    /**
     * Picks the text by contentType: 1 uses the sensor text, 2 the custom text, 3 the user name.
     * In types 2 and 3 the sensor text is the fallback, and it is only used when layoutType is 1.
     * Any other case returns null and no content is drawn. The text is rendered through an
     * off-screen TextView at 80 px, so wrapping and ellipsis follow TextView rules.
     */
    private Bitmap createTextBitmap() {
        String text = null;
        if (contentType == 1) {
            if(layoutType == 1) {
                text = senText;
            }
        } else if(contentType == 2) {
            if(!TextUtils.isEmpty(customText)) {
                text = customText;
            } else if(layoutType == 1) {
                text = senText;
            }
        } else if(contentType == 3) {
            if(!TextUtils.isEmpty(userName)) {
                text = userName;
            } else if(layoutType == 1) {
                text = senText;
            }
        }
        if(text == null) {
            return null;
        }
        int widthMeasureSpec, heightMeasureSpec;
        textView = new TextView(activity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80);
        textView.setTextColor(ContextCompat.getColor(activity, R.color.textColorPrimary));
        textView.setIncludeFontPadding(false);
        // Compared by value, so a custom text or user name equal to senText also gets the heading
        // typeface.
        if(text.equals(senText)) {
            textView.setTypeface(headingTypeface);
        } else {
            textView.setTypeface(Typeface.DEFAULT);
        }
        textView.setText(text);
        if (layoutType == 1) {
            textView.setGravity(Gravity.CENTER);
            textView.setWidth(2240);
            textView.setMaxLines(1);
        } else if (layoutType == 2) {
            textView.setWidth(1120);
            textView.setMaxLines(2);
            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        } else if (layoutType == 3) {
            textView.setWidth(1120);
            textView.setMaxLines(2);
            textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
        // UNSPECIFIED lets the width fixed by setWidth and the line limit decide the measured
        // size.
        widthMeasureSpec = heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);// 计算好宽高
        int w = textView.getMeasuredWidth(); // 获取宽
        int h = textView.getMeasuredHeight(); // 获取高

        // Without layout the view keeps zero bounds and draw would paint nothing.
        textView.layout(0, 0, w, h); // 告诉View这么大

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap); // 创建一个画布
        textView.draw(c); // 把View画入画布
        return bitmap;
    }

    /**
     * Bitmap resources are decoded directly, and vector drawables are rasterised at their
     * intrinsic size. Any other drawable type throws IllegalArgumentException, which inside
     * renderAsync ends in the error consumer.
     */
    public static Bitmap drawableToBitmap(Context context, @DrawableRes int drawableRes){
        Drawable drawable=ContextCompat.getDrawable(context,drawableRes);
        if (drawable instanceof BitmapDrawable){
            return BitmapFactory.decodeResource(context.getResources(), drawableRes);
        }else if (drawable instanceof VectorDrawable){
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

    /**
     * Full line height from font metrics, independent of any particular text.
     */
    private float getFontHeight(TextPaint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }

    /**
     * Ink height of the actual glyphs; an empty string yields 0.
     */
    private float measureTextHeight(TextPaint paint, String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * logoRes[0] is the large logo (782x146) for layouts 2 to 4, and logoRes[1] is the small logo
     * (586x120) for layout 1. Results are cached, so later renders reuse them. The optional badge
     * logoRes[2] is scaled to 174 px tall with its aspect kept; for example, 300x150 gives a scale
     * of 2 and a size of 348x174.
     */
    private void loadLogos() {
        if(layoutType != 1) {
            if(logoLarge == null) {
                logoLarge = drawableToBitmap(activity, params.logoRes[0]);
                logoLarge = Bitmap.createScaledBitmap(logoLarge, 782, 146, true);
            }
        } else {
            if(logoSmall == null) {
                logoSmall = drawableToBitmap(activity, params.logoRes[1]);
                logoSmall = Bitmap.createScaledBitmap(logoSmall, 586, 60 * 2, true);
            }
        }
        if(badgeBitmap == null && params.logoRes.length > 2) {
            badgeBitmap = drawableToBitmap(activity, params.logoRes[2]);
            float scale = badgeBitmap.getWidth() / (float) badgeBitmap.getHeight();
            badgeBitmap = Bitmap.createScaledBitmap(badgeBitmap, (int) (174 * scale), 174, true);
        }
    }

    /**
     * The output width equals params.photoWidth; RGB_565 has no alpha, which is why every layout
     * paints a white background.
     */
    public WaterMarkBitmapBuilder(final MasterLogoActivity activity, MasterLogoActivity.LogoData params) {
        this.activity = activity;
        this.params = params;
        this.canvasWidth = params.photoWidth;
        output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
        canvas = new Canvas(output);

        MasterWaterMarkData waterMarkData = params.waterMarkData;
        // Without watermark data the default pattern is used; Locale.US keeps digits and month
        // names independent of the device language.
        String datePattern=waterMarkData==null?"yyyy-MM-dd HH:mm:ss":waterMarkData.getDatePattern();
        SimpleDateFormat format = new SimpleDateFormat(datePattern, Locale.US);
        // The date is formatted and written back to the item only when a timestamp exists;
        // otherwise dateText stays null and the centre layout prints an empty string.
        if (null != params.item.getCreateTimeStamp()) {
            dateText =format.format(new Date(params.item.getCreateTimeStamp()));
            params.item.setMasterLogoPicDate(dateText);
        }


        boldTypeface = ResourcesCompat.getFont(activity, R.font.sans_b);
        secondaryPaint = new TextPaint();
        secondaryPaint.setTypeface(boldTypeface);
        secondaryPaint.setTextSize(56);
        secondaryPaint.setColor(ContextCompat.getColor(activity, R.color.textColorSecondary));
        // With CENTER alignment, the x passed to drawText is the horizontal centre of the text.
        secondaryPaint.setTextAlign(Paint.Align.CENTER);

        primaryPaint = new TextPaint();
        primaryPaint.setColor(ContextCompat.getColor(activity, R.color.textColorPrimary));
        primaryPaint.setTypeface(boldTypeface);
        // No size is set here; measureTextBounds sets size and fake bold on this paint before each
        // layout measures and draws with it.
        primaryPaint.setTextAlign(Paint.Align.CENTER);

        headingTypeface = ResourcesCompat.getFont(activity, R.font.sans_h);
        headingPaint = new TextPaint();
        headingPaint.setTextSize(90);

        headingPaint.setTypeface(headingTypeface);
        headingPaint.setTextAlign(Paint.Align.CENTER);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1);
        strokePaint.setColor(Color.RED);

        // Without watermark data, the CCD, resolution, HDR and sensor strings stay empty. HDR
        // becomes the literal label only when hdr() is true.
        if (waterMarkData != null) {
            ccdText = TextUtils.isEmpty(params.waterMarkData.getCCD()) ? "" : params.waterMarkData.getCCD();
            resolutionText = TextUtils.isEmpty(params.waterMarkData.getRES()) ? "" : params.waterMarkData.getRES();
            hdrLabel = params.waterMarkData.hdr() ? "HDR" : "";
            senText = TextUtils.isEmpty(params.waterMarkData.getSEN()) ? "" : params.waterMarkData.getSEN();
        }
        separatorPaint = new Paint();
        separatorPaint.setStyle(Paint.Style.FILL);
        separatorPaint.setColor(Color.parseColor("#ffCCCCCC"));
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Stores both types in fields that loadLogos and createTextBitmap read. The work is wrapped in
     * an Observable composed with RxSchedulers.ioMainTransformer, and the subscription is
     * registered with the activity through addDisposable.
     */
    public void renderAsync(final int layoutType, final int contentType) {
        this.contentType = contentType;
        this.layoutType = layoutType;
        activity.addDisposable(io.reactivex.Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@androidx.annotation.NonNull ObservableEmitter<Bitmap> emitter) throws Exception {

                loadLogos();

                Bitmap bitmapTmp;
                // contentType 4 means the avatar; every other value goes through createTextBitmap,
                // which may return null.
                if(contentType == 4 ) {
                    bitmapTmp = createAvatarBitmap();
                } else {
                    bitmapTmp = createTextBitmap();
                }

                // A layoutType outside 1 to 4 draws nothing, and the previous canvas content is
                // scaled and emitted again.
                if (layoutType == 1) {
                    drawCenterLayout(bitmapTmp);
                } else if(layoutType == 2) {
                    drawRightLayout(bitmapTmp);
                } else if(layoutType == 3) {
                    drawLeftLayout(bitmapTmp);
                } else if(layoutType == 4) {
                    drawLogoOnlyLayout();
                }


                // Ratio of display width to photo width. Example: 1080 / 4000 = 0.27 turns a
                // 4000x300 strip into 1080x81, with fractions truncated.
                float scale = (params.displayWidth*100f) / (float) params.photoWidth / 100f;
                int w = (int) (canvasWidth * scale);
                int h = (int) (canvasHeight * scale);
                Bitmap bitmap = Bitmap.createScaledBitmap(output, w, h, true);
                emitter.onNext(bitmap);
                emitter.onComplete();
            }
        }).compose(RxSchedulers.ioMainTransformer()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                activity.updatePrv(bitmap);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Failures are only printed; the preview keeps its previous bitmap.
                throwable.printStackTrace();
            }
        }));
    }


    /**
     * 中间布局
     */
    public Bitmap drawCenterLayout(Bitmap contentBitmap) {
        // Places the content bitmap centred high in the strip, the small logo with the date under
        // it at the left, and the badge at the right. The parameter row goes below the content.
        canvas.drawColor(Color.WHITE);


        if(contentBitmap != null) {
            //图片区域布局
            imageBounds.set(0, 0, contentBitmap.getWidth(), contentBitmap.getHeight());

            // Leaves 100 px under the content for the parameter row. Example: with a content
            // height of 94, the top is (300 - 94 - 100) / 2 = 53 and the bottom is 147.
            int imageViewTop = (int) ((canvasHeight - imageBounds.height() - 100) / 2f);
            imageBounds.offset((canvasWidth - contentBitmap.getWidth()) / 2, imageViewTop);
            canvas.drawBitmap(contentBitmap, imageBounds.left, imageBounds.top,bitmapPaint);
        }
        int logoHeight = logoSmall.getHeight();
        int logoWidth = logoSmall.getWidth();
        String dateText = this.dateText == null ? "" : this.dateText;
        int dateWidth = (int) secondaryPaint.measureText(dateText);

        Rect secondaryMeasureRect = new Rect();
        secondaryPaint.getTextBounds(dateText, 0, dateText.length(), secondaryMeasureRect);
        int secondaryTextHeight = secondaryMeasureRect.height();

        dateBounds.set(0, 0, dateWidth, secondaryTextHeight);


        // Offset that centres the date under the logo; it is negative when the date is wider than
        // the logo.
        int dateStartX = (int) ((logoWidth - dateWidth) / 2f);
        int totalHeight = logoHeight+16+dateBounds.height();

        // Centres logo, 16 px gap and date as one block. Example: 120 + 16 + 42 = 178 gives a top
        // of 61.
        int paddingTop = (canvasHeight-totalHeight)/2;
        canvas.drawBitmap(logoSmall, 100, paddingTop, bitmapPaint);
        dateBounds.offset(dateStartX+100, paddingTop + logoHeight + 16);

        //drawing CTIME
        float normalOffset = getTextBaselineOffset(secondaryPaint, dateBounds);
        // Because secondaryPaint is centre-aligned, x is the date's centre and not its left edge.
        canvas.drawText(dateText, 100+ dateStartX+ dateWidth / 2f, dateBounds.top + normalOffset, secondaryPaint);

        if(badgeBitmap != null) {
            canvas.drawBitmap(badgeBitmap,params.photoWidth-100-badgeBitmap.getWidth(),(canvasHeight-badgeBitmap.getHeight())/2f,bitmapPaint);
        }

        // The centre layout uses 68 px primary text without fake bold.
        WaterMarkBitmapBuilder.this.measureTextBounds(68,false);

        boolean isHdrEmpty = TextUtils.isEmpty(hdrLabel);

        // Each separator has 40 px of padding on both sides, hence 80; the HDR part adds a second
        // separator and its padding only when the label is present.
        int totalTextWidth = ccdBounds.width()+separatorWidth+80;//左右Padding
        totalTextWidth+=resBounds.width();
        if(!isHdrEmpty) {
            totalTextWidth += separatorWidth + 80 + hdrBounds.width();
        }

        int textStartX = (canvasWidth - totalTextWidth) / 2;
        int textStartY = imageBounds.bottom+10;

        int primaryHeight = 90;
        // The text row is treated as a 90 px band, and baselines are centred within it.
        Rect outerRect = new Rect(0, 0, totalTextWidth, primaryHeight);
        Rect ccdOuterBound = new Rect(0, 0, totalTextWidth, ccdBounds.height());

        normalOffset = getTextBaselineOffset(primaryPaint, outerRect);

        //drawing all Primary Text below Image
        outerRect.offset(textStartX,textStartY);

        // Shifting by half the CCD width turns the row start into the CCD text's centre for the
        // centre-aligned paint.
        ccdOuterBound.offset(ccdBounds.width()/2+textStartX, textStartY);
        canvas.drawText(ccdText, ccdOuterBound.left, ccdOuterBound.top + normalOffset, primaryPaint);
        int rectHeight = lineHeight;
        int separatorHeight = rectHeight;
        // The 56 px bar is centred in the 90 px band, giving an offset of 17.
        int separatorYOffset = (outerRect.height()-separatorHeight)/2;

        Rect separatorRect = new Rect(0,0,separatorWidth,separatorHeight);
        separatorRect.offset(textStartX+ ccdBounds.width() + 80/2, textStartY+ separatorYOffset);
        canvas.drawRect(separatorRect, separatorPaint);

        // x is the resolution text's centre: after the CCD text, 40 px padding, the separator and
        // another 40 px.
        canvas.drawText(resolutionText, textStartX+ccdBounds.width()+40+separatorWidth+40+resBounds.width()/2f, ccdOuterBound.top + normalOffset, primaryPaint);

        if(!isHdrEmpty) {
            Rect separator2Rect = new Rect(0,0,separatorWidth,separatorHeight);
            separator2Rect.offset(textStartX+ccdBounds.width()+40+separatorWidth+40+resBounds.width()+40, textStartY+ separatorYOffset);
            canvas.drawRect(separator2Rect, separatorPaint);
            canvas.drawText(hdrLabel, textStartX+ccdBounds.width()+40+separatorWidth+40+resBounds.width()+40+separatorWidth+40+hdrBounds.width()/2f, ccdOuterBound.top + normalOffset, primaryPaint);
        }

        return output;
    }

    /**
     * 左边布局
     */
    public Bitmap drawRightLayout(Bitmap contentBitmap) {
        // Large logo at x 100, content 100 px after it, parameters right-aligned and the badge
        // left of them behind a separator. Parameters are drawn from the right edge leftwards in
        // the order HDR, resolution, CCD.
        canvas.drawColor(Color.WHITE);
        int logoHeight = logoLarge.getHeight();
        int logoWidth = logoLarge.getWidth();
        int top = (canvasHeight - logoHeight)/2;
        canvas.drawBitmap(logoLarge, 100, top, bitmapPaint);
        if(contentBitmap != null) {
            //图片区域布局
            imageBounds.set(0, 0, contentBitmap.getWidth(), contentBitmap.getHeight());
            int imageViewTop = (int) ((canvasHeight - imageBounds.height()) / 2f);
            imageBounds.offset(200+logoWidth, imageViewTop);
            canvas.drawBitmap(contentBitmap, imageBounds.left, imageBounds.top,bitmapPaint);
        }
        // 74 px with fake bold; all three bounds share the CCD ink height.
        measureTextBounds(68+6,true);

        //CCD参数布局
        int padding = 30;//文字
        int rightPadding = 100;
        int barPadding = 60;//分割线
        // One top for all labels, based on the CCD height that measureTextBounds copied to the
        // other two.
        int topPadding = (canvasHeight - ccdBounds.height()) / 2;
        // Example: canvas 4000 px and HDR 150 px wide give a centre at 4000 - 100 - 75 = 3825. An
        // empty label has width 0, yet the 30 px gap before it remains.
        canvas.drawText(hdrLabel, canvasWidth-rightPadding-hdrBounds.width()/2f, topPadding + getTextBaselineOffset(primaryPaint, hdrBounds), primaryPaint);
        canvas.drawText(resolutionText, canvasWidth-rightPadding-hdrBounds.width()-padding-resBounds.width()/2f, topPadding + getTextBaselineOffset(primaryPaint, resBounds), primaryPaint);
        canvas.drawText(ccdText, canvasWidth-rightPadding-hdrBounds.width()-padding-resBounds.width()-padding-ccdBounds.width()/2f, topPadding + getTextBaselineOffset(primaryPaint, ccdBounds), primaryPaint);



        // The separator sits 60 px left of the CCD text, and the badge sits 60 px further left of
        // the separator.
        if(badgeBitmap != null) {
            Rect rect = new Rect(0,0,separatorWidth,120);
            rect.offset(canvasWidth-rightPadding-hdrBounds.width()-padding-resBounds.width()-padding-ccdBounds.width()-barPadding,(canvasHeight-rect.height())/2);
            canvas.drawRect(rect,separatorPaint);
            canvas.drawBitmap(badgeBitmap,canvasWidth-rightPadding-hdrBounds.width()-padding-resBounds.width()-padding-ccdBounds.width()-barPadding-separatorWidth-barPadding-badgeBitmap.getWidth(),(canvasHeight-badgeBitmap.getHeight())/2f,bitmapPaint);
        }
        return output;
    }

    /**
     * 右边布局
     */
    public Bitmap drawLeftLayout(Bitmap contentBitmap) {
        // The logo is at the left and the content bitmap is right-aligned so that it ends 200 px
        // plus the badge width before the right edge. The badge sits 100 px from the right; camera
        // parameters are not drawn in this layout.
        canvas.drawColor(Color.WHITE);
        int logoHeight = logoLarge.getHeight();
        int logoWidth = logoLarge.getWidth();
        int top = (canvasHeight - logoHeight)/2;
        canvas.drawBitmap(logoLarge, 100, top, bitmapPaint);
        if(contentBitmap != null) {
            //图片区域布局
            imageBounds.set(0, 0, contentBitmap.getWidth(), contentBitmap.getHeight());
            int imageViewTop = (int) ((canvasHeight - imageBounds.height()) / 2f);

            imageBounds.offset(canvasWidth-(badgeBitmap == null ? 0 : badgeBitmap.getWidth())-200-contentBitmap.getWidth(), imageViewTop);
            canvas.drawBitmap(contentBitmap, imageBounds.left, imageBounds.top,bitmapPaint);
        }
        if(badgeBitmap != null) {
            canvas.drawBitmap(badgeBitmap,canvasWidth-badgeBitmap.getWidth()-100,(canvasHeight-badgeBitmap.getHeight())/2f,bitmapPaint);
        }
        return output;
    }

    /**
     * Centres logo, separator and badge as one group; 206 is 100 px gap, 6 px bar and 100 px gap.
     */
    public Bitmap drawLogoOnlyLayout() {
        canvas.drawColor(Color.WHITE);
        int logoHeight = logoLarge.getHeight();
        int logoWidth = logoLarge.getWidth();

        int badgeHeight = badgeBitmap == null ? 0 : badgeBitmap.getHeight();
        int badgeWidth = badgeBitmap == null ? 0 : badgeBitmap.getWidth();

        int marginTotal = 206;
        int totalWidth = logoWidth+marginTotal+badgeWidth;

        // Example: 782 + 206 + 348 = 1336 on a 4000 px canvas gives a left of 1332.
        int left = (canvasWidth-totalWidth)/2;
        canvas.drawBitmap(logoLarge,left,(canvasHeight-logoHeight)/2f,bitmapPaint);


        // The separator is drawn even without a badge, so the group then looks shifted left by the
        // missing badge width.
        Rect rect = new Rect(0,0,6,120);

        rect.offset(left+logoWidth+100,(canvasHeight-120)/2);
        canvas.drawRect(rect,separatorPaint);

        if(badgeBitmap != null) {
            canvas.drawBitmap(badgeBitmap,(rect.left+100),(canvasHeight-badgeHeight)/2f,bitmapPaint);
        }

        return output;
    }

    /**
     * The same unscaled bitmap the draw methods paint into, so a later render overwrites it.
     */
    public Bitmap getResult() {
        return output;
    }

    public Paint getBitmapPaint() {
        return bitmapPaint;
    }

    /**
     * Changes size and fake bold on the shared primaryPaint that the callers then draw with.
     * Widths are advance widths from measureText. The CCD ink height is reused for resolution and
     * HDR so the three labels align, and an empty CCD text makes all heights 0.
     */
    void measureTextBounds(int textSize, boolean fackBold) {
        primaryPaint.setTextSize(textSize);
        primaryPaint.setFakeBoldText(fackBold);
        int ccdHeight = (int) measureTextHeight(primaryPaint, ccdText);
        int ccdWidth = (int) primaryPaint.measureText(ccdText);

        ccdBounds.set(0, 0, ccdWidth, ccdHeight);

        int resHeight = ccdHeight;
        int resWidth = (int) primaryPaint.measureText(resolutionText);

        resBounds.set(0, 0, resWidth, resHeight);

        int hdrHeight = ccdHeight;
        int hdrWidth = (int) primaryPaint.measureText(hdrLabel);

        hdrBounds.set(0, 0, hdrWidth, hdrHeight);
    }

    /**
     * Read only by createAvatarBitmap, during the next render with contentType 4.
     */
    public void setAvatarPath(@NonNull String avatarPath) {
        this.avatarPath = avatarPath;
    }

    /**
     * A null path makes the next avatar render use the default avatar resource.
     */
    public void clearAvatarPath(){
    	this.avatarPath=null;
    }

    /**
     * If either word is empty, the previous customText is kept. Words equal ignoring case collapse
     * into word2; otherwise they are joined, for example "Alpha" and "beta" give "Alpha・beta".
     */
    public void setCustomText(@Nullable String word1, @Nullable String word2) {
        if(TextUtils.isEmpty(word1) || TextUtils.isEmpty(word2)) {
            return;
        }
        if(word2.equalsIgnoreCase(word1)) {
            customText = word2;
        } else {
            customText = word1 + "・" + word2;
        }
    }
}
