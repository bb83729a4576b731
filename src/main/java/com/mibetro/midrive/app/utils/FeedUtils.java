/*
 * Turns Feed model data into display text and shares a feed to a chosen channel. The formatting
 * helpers read nullable Feed fields and substitute empty strings or "0". They build relative times
 * and abbreviated counts from string resources. shareFeed shrinks the given bitmap into a small
 * thumbnail inside an Observable, then passes the bytes to the ISnsManager method picked by
 * channel.
 */
package com.mibetro.midrive.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.VideoQuality;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.BitmapUtil;
import com.mibetro.midrive.base.utils.RxSchedulers;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import callback.ShareCallback;

public class FeedUtils {

    /**
     * Joins relative time and place with two spaces. A missing side becomes empty, so a feed with
     * neither yields just the two spaces.
     */
    public static String formatFeedMeta(Context context, Feed feed) {
        String time = "";
        if (feed.getCreateTime() != null) {
            time = formatRelativeDate(context, new Date(feed.getCreateTime()));
        }
        String poi = feed.getPoi();
        if (poi == null) {
            poi = "";
        }
        return time + "  " + poi;
    }

    /**
     * Buckets the time elapsed from now back to date. Under a minute gives the seconds-ago text,
     * under an hour whole minutes, up to a day whole hours and up to two days "yesterday". Up to
     * seven days gives a rounded-up day count, and anything older uses the date pattern from
     * resources.
     */
    public static String formatRelativeDate(Context context, Date date) {
        DateFormat dateFormat = new SimpleDateFormat(context.getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMdd), Locale.getDefault());
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date(System.currentTimeMillis()));

        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        long curMillis = currentCalendar.getTimeInMillis();
        long dateMillis = dateCalendar.getTimeInMillis();
        long differ = curMillis - dateMillis;
        long oneDay = 24 * 60 * 60 * 1000;
        // Example: 90 minutes is 5,400,000 ms, so it prints 1 hour because the division truncates.
        // A future date gives a negative difference and lands on the seconds-ago text. Exactly
        // 60,000 ms does too, since the minute branch needs strictly more.
        if (differ <= oneDay) {
            if (differ >= 60 * 60 * 1000) {
                return context.getString(R.string.few_hours_ago, differ / (60 * 60 * 1000));
            } else if (differ > 1000 * 60) {
                return context.getString(R.string.few_min_ago, differ / (1000 * 60));
            }
            return context.getString(R.string.few_second_ago);
        } else if (differ <= 2 * oneDay) {
            return context.getString(com.mibetro.midrive.base.R.string.yesterday);
        } else if (differ <= 7 * oneDay) {
            // Rounds up, so 2.5 days gives 3, and this branch only yields 3 to 7.
            int day = (int) Math.ceil((differ * 1.0d / oneDay));
            return context.getString(R.string.few_day_ago, day);
        }
        return dateFormat.format(date);
    }

    public static String getFeedNickName(Feed feed) {
        if (feed.getFeedUserInfo() == null || TextUtils.isEmpty(feed.getFeedUserInfo().getNickName())) {
            return "";
        }
        return feed.getFeedUserInfo().getNickName();
    }

    public static String getFeedText(Feed feed) {
        String content = feed.getText();
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        return content;
    }

    public static String formatReplyCount(Context context, Feed feed) {
        return formatCount(context, feed.getReplyCount());
    }

    public static String formatLikeCount(Context context, Feed feed) {
        return formatCount(context, feed.getLikeCount());
    }

    public static String formatViewCount(Context context, Feed feed) {
        return formatCount(context, feed.getViewCount());
    }

    public static String formatShareCount(Context context, Feed feed) {
        return formatCount(context, feed.getShareCount());
    }

    /**
     * A null count shows "0". From 10000 up, the count is divided by 10000 and shown with one
     * decimal plus a unit suffix: 12345 gives "1.2", and 99999 rounds to "10.0". The decimal
     * separator follows the default locale.
     */
    public static String formatCount(Context context, Long count) {
        if (count == null) {
            return "0";
        }
        if (count >= 10000) {
            float v = count * 1.0f / 10000;
            return String.format(Locale.getDefault(), "%.1f", v) + context.getString(R.string.feed_count_unit_w);
        }
        return String.valueOf(count);
    }

    /**
     * Lists the compressed URL first and the main URL second, skipping either one when it is
     * empty. The list is empty if both are, and fm must not be null.
     */
    public static List<VideoQuality> getVideoQualities(Context context, Feed.FeedMedia fm) {
        List<VideoQuality> ret = new ArrayList<>();
        if (!TextUtils.isEmpty(fm.getCompressedUrl())) {
            ret.add(new VideoQuality(context.getString(R.string.video_quality_fluent), fm.getCompressedUrl()));
        }
        if (!TextUtils.isEmpty(fm.getMainUrl())) {
            ret.add(new VideoQuality(context.getString(R.string.video_quality_hd), fm.getMainUrl()));
        }
        return ret;
    }

    /**
     * The callback given to every channel ignores all outcomes and the subscription is not kept,
     * so the caller learns nothing about success or failure.
     */
    public static void shareFeed(final ISnsManager snsManager, final Activity context, final String url, final String user, final String content, final String nickName, final Bitmap b, final int channel) {
        AppLogger.debugTag("FeedUtil ", " shareFeed go");
        final ShareCallback callback = new ShareCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onStart() {
            }
        };
        Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(ObservableEmitter<byte[]> e) throws Exception {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                // downsample the thumbnail to roughly 200px on its longer side
                int inSampleSize = Math.max(b.getWidth(), b.getHeight()) / 200;
                // A bitmap under 200 px on its longer side gives 0, which is raised to 1 (no
                // downsampling). A 1000×600 bitmap gives 5.
                if (inSampleSize <= 0) {
                    inSampleSize = 1;
                }
                bitmapOptions.inSampleSize = inSampleSize;
                bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                // Sampling only applies when decoding, so the bitmap is first encoded to PNG bytes
                // and then decoded again with the options above.
                byte[] bytes = BitmapUtil.toPngBytes(b);
                Bitmap bitmap5565 = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bitmapOptions);

                // Size of the decoded RGB_565 bitmap in KB, at 2 bytes per pixel.
                float v = bitmap5565.getByteCount() / 1024f;
                AppLogger.debugTag("FeedUtil", " subscribe 111 " + v + "s   " + inSampleSize);
                byte[] result;

                // A thumbnail of 32 KB or more is re-encoded as JPEG with quality scaled by 32/v.
                // A 200×120 bitmap is 48,000 bytes, or 46.9 KB, giving quality round(68.3) = 68.
                // Smaller thumbnails stay PNG.
                if (v >= 32) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int quality = Math.round(32 / v * 100);
                    bitmap5565.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    result = baos.toByteArray();
                } else {
                    result = BitmapUtil.toPngBytes(bitmap5565);
                }
                AppLogger.debugTag("FeedUtil", " subscribe 222 " + bitmap5565.getWidth() + "   " + bitmap5565.getHeight());

                // Any exception thrown above, such as a failed decode, goes to the Throwable
                // consumer instead and is only logged.
                e.onNext(result);
                e.onComplete();
            }
        }).compose(RxSchedulers.<byte[]>ioMainTransformer()).subscribe(new Consumer<byte[]>() {
            @Override
            public void accept(byte[] bytes) throws Exception {
                AppLogger.debugTag("FeedUtil ", " shareFeed media ok" + Thread.currentThread().getName() + "   " + bytes.length);
                // Channels 1 to 5 each map to one ISnsManager call, and any other value shares
                // nothing. Only channel 3 also passes the original bitmap b along with the
                // thumbnail bytes.
                switch (channel) {
                    case 1: {
                        // 微信朋友圈
                        snsManager.shareWebByWeiXin(context, 1, url, nickName, user, bytes, callback);
                    }
                    break;
                    case 2: {
                        // 微信好友
                        snsManager.shareWebByWeiXin(context, 0, url, nickName, user, bytes, callback);
                    }
                    break;
                    case 3: {
                        // 微博
                        snsManager.shareImgAndTxtByWB(context, b, context.getString(R.string.feed_share_title_weibo, nickName, url, context.getString(R.string.app_name)), bytes, callback);
                    }
                    break;
                    case 4: {
                        // QQ 空间
                        snsManager.shareWebByQQZone(context, url, context.getString(R.string.feed_share_title_qq, content, nickName, url), user, bytes, callback);
                    }
                    break;
                    case 5: {
                        // QQ 朋友
                        snsManager.shareWebByQQ(context, url, context.getString(R.string.feed_share_title_qq, content, nickName, url), user, bytes, callback);
                    }
                    break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLogger.debug("shareFeed", throwable);
            }
        });
    }

}
