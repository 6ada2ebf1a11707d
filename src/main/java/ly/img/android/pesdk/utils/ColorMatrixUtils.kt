/*
 * Builds 4x5 Android color matrices, each row giving a channel as weights of R, G, B, A plus an
 * offset.
 */
package ly.img.android.pesdk.utils

import android.graphics.ColorMatrix

/**
 * Builds the color matrices of the sprite adjustments. 0 gives the identity for saturation,
 * contrast and brightness, 1 for opacity. Offsets are in 0..255 units.
 */
object ColorMatrixUtils {

    /**
     * @param saturation -1 (gray) to 1; the saturation is scaled by 1 + saturation
     */
    fun generateSaturationMatrix(saturation: Float) = ColorMatrix().apply { setSaturation(1f + saturation) }

    /**
     * @param contrast -1 to 1; R, G and B are scaled about mid-gray (128) by 1 + contrast
     */
    fun generateContrastMatrix(contrast: Float): ColorMatrix {
        val scale = 1f + contrast
        // Keeps 128 fixed: contrast 0.5 gives scale 1.5 and offset 128 x -0.5 = -64, and 128 x 1.5
        // - 64 = 128.
        return generateRgbMatrix(scale, 128f * (1f - scale))
    }

    /**
     * @param brightness -1 to 1; brightness x 255 is added to R, G and B
     */
    fun generateBrightnessMatrix(brightness: Float) = generateRgbMatrix(1f, brightness * 255f)

    /**
     * @param opacity the factor for alpha
     */
    fun generateOpacityMatrix(opacity: Float) = ColorMatrix().apply { setScale(1f, 1f, 1f, opacity) }

    /**
     * Scales R, G and B alike and adds the same offset to each; alpha passes through.
     */
    private fun generateRgbMatrix(scale: Float, offset: Float) = ColorMatrix(floatArrayOf(
        scale, 0f, 0f, 0f, offset, // R
        0f, scale, 0f, 0f, offset, // G
        0f, 0f, scale, 0f, offset, // B
        0f, 0f, 0f, 1f, 0f)) // A
}
