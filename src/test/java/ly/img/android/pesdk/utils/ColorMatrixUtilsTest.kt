/*
 * Checks that the neutral values give the identity and that the shifts and scales land in the
 * right cells of the row-major 4x5 array.
 */
package ly.img.android.pesdk.utils

import android.graphics.ColorMatrix
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorMatrixUtilsTest {
    @Test
    fun adjustmentsScaleAndShiftAsTheirRangesSay() {
        val identity = ColorMatrix().array
        listOf(
            ColorMatrixUtils.generateSaturationMatrix(0f),
            ColorMatrixUtils.generateContrastMatrix(0f),
            ColorMatrixUtils.generateBrightnessMatrix(0f),
            ColorMatrixUtils.generateOpacityMatrix(1f)
        ).forEach { assertArrayEquals(identity, it.array, 0f) }

        val gray = ColorMatrixUtils.generateSaturationMatrix(-1f).array
        // At saturation -1 every color row holds the same weights, so R and G agree.
        assertArrayEquals(gray.copyOfRange(0, 5), gray.copyOfRange(5, 10), 0f)
        val contrast = ColorMatrixUtils.generateContrastMatrix(0.5f).array
        // Mid-gray stays where it is: 128 x 1.5 - 64.
        assertEquals(listOf(1.5f, -64f, 1.5f, -64f, 1f), listOf(contrast[0], contrast[4], contrast[12], contrast[14], contrast[18]))
        // Cell 9 is the G offset: 0.2 x 255 = 51.
        assertEquals(51f, ColorMatrixUtils.generateBrightnessMatrix(0.2f).array[9], 1e-4f)
        assertEquals(0.5f, ColorMatrixUtils.generateOpacityMatrix(0.5f).array[18], 0f)
    }
}
