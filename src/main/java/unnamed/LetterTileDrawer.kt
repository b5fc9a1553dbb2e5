/*
 * Draws round-free square avatar tiles: a background colour chosen from the key's hash, plus the
 * key's first character in upper case, or a default person icon when that character is not a
 * letter or digit. One TextPaint, Canvas, Rect and char buffer are reused by every call, so each
 * call overwrites the previous call's drawing state.
 */
package unnamed

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextPaint
import androidx.core.content.ContextCompat
import com.lannedor.mbank.sina.R

class LetterTileDrawer(context: Context) {

  private val textPaint = TextPaint()
  private val bounds = Rect()
  private val canvas = Canvas()
  private val textChars = CharArray(1)

  private val colors: TypedArray
  private val textSize: Int

  private val defaultIcon: Bitmap
  private val bitmapWidth: Int
  private val bitmapHeight: Int

  init {
    val res = context.resources

    textPaint.typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
    // -0x1 is 0xFFFFFFFF in ARGB, which is opaque white.
    textPaint.color = -0x1
    textPaint.textAlign = Paint.Align.CENTER
    textPaint.isAntiAlias = true

    colors = res.obtainTypedArray(R.array.letter_tile_colors)
    textSize = res.getDimensionPixelSize(R.dimen._17ssp)

    defaultIcon = drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.ic_person_white_24dp))
    bitmapWidth = res.getDimensionPixelSize(R.dimen._32ssp)
    bitmapHeight = res.getDimensionPixelSize(R.dimen._32ssp)
  }


  fun createTileBitmap(key: String?): Bitmap? {
    // A null or empty key produces no bitmap at all.
    if (key == null || key.isEmpty()) {
      return null
    }
    val bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)

    val c = key[0]
    canvas.setBitmap(bitmap)
    canvas.drawColor(pickColor(key))

    if (isLetterOrDigit(c)) {
      textChars[0] = c.uppercaseChar()
      textPaint.textSize = textSize.toFloat()
      textPaint.getTextBounds(textChars, 0, 1, bounds)
      // The baseline sits below the centre by half the glyph height. For example, a 64px tile with
      // a 24px-tall glyph gives y = 32 + 12 = 44, which centres the glyph vertically.
      canvas.drawText(textChars, 0, 1, (bitmapWidth / 2).toFloat(), (bitmapHeight / 2 + (bounds.bottom - bounds.top) / 2).toFloat(), textPaint)
    } else {
      // The icon is drawn at a DimensionUtils.px(4) offset on both axes and is not scaled to the
      // tile.
      canvas.drawBitmap(defaultIcon, DimensionUtils.px(4).toFloat(), DimensionUtils.px(4).toFloat(), null)
    }
    return bitmap
  }

  fun pickColor(key: String): Int {
    // The same key always maps to the same colour. For example, "A" hashes to 65, and 65 % 8 = 1.
    // Math.abs(Int.MIN_VALUE) stays negative, but that value is divisible by 8, so it still gives
    // index 0.
    val color = Math.abs(key.hashCode()) % 8
    return colors.getColor(color, Color.BLACK)
  }




  companion object TileHelper {

    /**
     * A null drawable throws through the !!. A zero or negative intrinsic size gives a 1x1 bitmap.
     * A BitmapDrawable returns its own bitmap rather than the one just allocated.
     */
    fun drawableToBitmap(drawable: Drawable?): Bitmap {
      drawable!!
      val bitmap: Bitmap
      if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
      } else {
        bitmap = Bitmap.createBitmap(
          drawable.intrinsicWidth,
          drawable.intrinsicHeight,
          Bitmap.Config.ARGB_8888
        )
      }

      if (drawable is BitmapDrawable) {
        if (drawable.bitmap != null) {
          return drawable.bitmap
        }
      }
      val canvas = Canvas(bitmap)
      drawable.setBounds(0, 0, canvas.width, canvas.height)
      drawable.draw(canvas)
      return bitmap
    }

    private fun isLetterOrDigit(c: Char): Boolean {
      return c.isLetterOrDigit()
    }
  }
}
