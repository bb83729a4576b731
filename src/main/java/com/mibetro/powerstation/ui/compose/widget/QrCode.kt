package com.mibetro.powerstation.ui.compose.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * The text as a QR code bitmap of size × size pixels in the given colour on white, with the logo
 * (if any) drawn over the centre fifth.
 */
fun String.toQrBitmap(size: Int, color: Int, logo: Bitmap?): Bitmap {
    val matrix = QRCodeWriter().encode(this, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 0))
    val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    for (y in 0 until matrix.height) {
        for (x in 0 until matrix.width) {
            bitmap.setPixel(x, y, if (matrix.get(x, y)) color else android.graphics.Color.WHITE)
        }
    }
    if (logo != null) {
        val side = matrix.width / 5
        val left = (matrix.width - side) / 2
        val top = (matrix.height - side) / 2
        Canvas(bitmap).drawBitmap(logo, null, Rect(left, top, left + side, top + side), null)
    }
    return bitmap
}
