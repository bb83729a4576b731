/*
 * Renders text into a square QR code bitmap with ZXing and, when a logo is given, paints it over
 * the centre; the same class also carries small Android helpers for action bar height, network
 * state, screen size and toasts. The three createQrCode overloads fill in default colours and logo
 * and all funnel into encodeQrCode, which turns the encoded bit matrix into pixels and then hands
 * the bitmap to overlayLogo. Every encode call reads the one shared static HINTS map, so changing
 * an entry there changes all later codes.
 */
package app.common;

import com.mibetro.midrive.base.utils.Logger2;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeUtils {
    /**
     * Public and mutable, so any caller that puts an entry here alters the hints for every later
     * encode in the process.
     */
    public static final Map<EncodeHintType, Object> HINTS = new EnumMap<>(EncodeHintType.class);

    static {
        HINTS.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // 容错级别定义为最高,可使二维码被部分遮挡时还能识别
        HINTS.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // 二维码不留空白边界
        HINTS.put(EncodeHintType.MARGIN, 0);
    }

    /**
     * Returns the QR bitmap unchanged when either bitmap is null, and null if drawing throws.
     */
    private static Bitmap overlayLogo(Bitmap bmpQRCode, Bitmap bmpIcon) {
        if (bmpQRCode == null)
            return bmpQRCode;
        if (bmpIcon == null)
            return bmpQRCode;
        int bmpQRWidth = bmpQRCode.getWidth();
        int bmpQRHeight = bmpQRCode.getHeight();
        int bmpIconWidth = bmpIcon.getWidth();
        int bmpIconHeight = bmpIcon.getHeight();

        // Scales the icon so its width becomes one fifth of the QR width; for a 500 px code and a
        // 200 px icon the factor is 500 / 5 / 200 = 0.5, a 100 px logo. Height uses the same
        // factor, so the icon keeps its aspect ratio.
        float iconScaleFactor = (bmpQRWidth * 1.0f) / 5f
                / (float) bmpIconWidth;

        Bitmap result = Bitmap.createBitmap(bmpQRWidth, bmpQRHeight,
                Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(result);

            canvas.drawBitmap(bmpQRCode, 0, 0, null);
            // Scaling about the bitmap centre keeps the centred icon centred: drawn at (150,150)
            // in the 500 px example and scaled by 0.5 around (250,250), it lands on 200..300.
            canvas.scale(iconScaleFactor, iconScaleFactor, bmpQRWidth / 2,
                    bmpQRHeight / 2);
            canvas.drawBitmap(bmpIcon, (bmpQRWidth - bmpIconWidth) / 2,
                    (bmpQRHeight - bmpIconHeight) / 2, null);

            canvas.save();
            canvas.restore();

        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the theme's actionBarSize attribute and gives 0 when the theme does not define it.
     */
    public static float getActionBarHeight(Context _cxt) {
        float heroHeight = 0.0f;
        TypedArray actionbarSizeTypedArray = _cxt.obtainStyledAttributes(new int[]{
                android.R.attr.actionBarSize
        });
        heroHeight = actionbarSizeTypedArray.getDimension(0, 0.0f);
        return heroHeight;
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * 判断网络状况
     * 
     * @param _cxt
     *            上下文
     * @return true 网络可用，false 网络不可用
     */
    public static boolean isNetworkAvailable(Context _cxt) {
        // Reports true as soon as any listed network is in the CONNECTED state, and false when the
        // service or the list is missing or none is connected.
        ConnectivityManager connectivity = (ConnectivityManager) _cxt
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Logger2.debug("NetWorkState", "Unavailabel");
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        Logger2.debug("NetWorkState", "Availabel");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断设备是否是大屏
     * 
     * @param _cxt
     *            上下文
     * @return true 是大屏，false 小屏
     */
    public static boolean isLargeScreen(Context _cxt) {
        // Compares only the size bits of screenLayout, so both large and xlarge screens count as
        // large.
        return (_cxt.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 显示短时提示
     * 
     * @param _cxt
     *            上下文
     */
    public static void showToast(Context _cxt, String _msg) {
        Toast.makeText(_cxt, _msg, Toast.LENGTH_SHORT).show();
    }

    public static Bitmap createQrCode(String uriString, int totalSize) {
        return encodeQrCode(uriString, totalSize, Color.BLACK, Color.WHITE, null);
    }

    public static Bitmap createQrCode(String uriString, int totalSize, int foregroundColor) {
        return encodeQrCode(uriString, totalSize, foregroundColor, Color.WHITE, null);
    }

    /**
     * Any encoding or bitmap failure is caught and yields null, so callers must check the result.
     */
    public static Bitmap encodeQrCode(String uriString, int totalSize, int foregroundColor,
                                      int backgroundColor, Bitmap logo) {
        try {
            // With MARGIN 0 the matrix has no quiet zone, so the modules fill the whole totalSize
            // by totalSize square.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(uriString,
                    BarcodeFormat.QR_CODE, totalSize, totalSize, HINTS);
            int[] dataPixels = new int[totalSize * totalSize];
            for (int y = 0; y < totalSize; y++) {
                for (int x = 0; x < totalSize; x++) {
                    // Pixels are stored row by row: with totalSize 3, point x=1, y=2 goes to index
                    // 2 * 3 + 1 = 7.
                    if (bitMatrix.get(x, y))
                        dataPixels[y * totalSize + x] = foregroundColor;
                    else
                        dataPixels[y * totalSize + x] = backgroundColor;
                }
            }
            Bitmap dataBitmap = Bitmap.createBitmap(totalSize, totalSize,
                    Bitmap.Config.ARGB_8888);
            dataBitmap.setPixels(dataPixels, 0, totalSize, 0, 0, totalSize,
                    totalSize);
            // With a null logo this returns dataBitmap itself.
            return overlayLogo(dataBitmap, logo);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static Bitmap createQrCode(String uriString, int totalSize, int foregroundColor, Bitmap logo) {
        return encodeQrCode(uriString, totalSize, foregroundColor, Color.WHITE, logo);
    }
}
