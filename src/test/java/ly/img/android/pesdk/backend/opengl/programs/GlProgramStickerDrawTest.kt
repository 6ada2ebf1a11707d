/*
 * Drives the sticker programs under RecordingGLES20 and compares the exact GL calls they make.
 * Each test builds and uses a program first, then clears the record, so the expected lists hold
 * only uniform lookups and uploads. Locations come from the recorder in order of first lookup,
 * which lets the expected numbers be counted by hand.
 */
package ly.img.android.pesdk.backend.opengl.programs

import android.graphics.ColorMatrix
import android.opengl.GLES20.GL_TEXTURE_2D
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.textures.GlTexture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingGLES20::class])
class GlProgramStickerDrawTest {
    private val calls = RecordingGLES20.calls
    private val matrix = ColorMatrix(floatArrayOf(
        1f, 2f, 3f, 4f, 51f,
        6f, 7f, 8f, 9f, 102f,
        11f, 12f, 13f, 14f, 153f,
        16f, 17f, 18f, 19f, 255f))
    /**
     * The 4x4 part goes up row after row with transpose false, so each ColorMatrix row lands in a
     * GL column. The offset column is divided by 255: 51, 102, 153 and 255 give 0.2, 0.4, 0.6 and
     * 1.0.
     */
    private val matrixCalls = listOf(
        "glUniformMatrix4fv 1 1 false [1.0, 2.0, 3.0, 4.0, 6.0, 7.0, 8.0, 9.0, 11.0, 12.0, 13.0, 14.0, 16.0, 17.0, 18.0, 19.0]",
        "glUniform4f 2 0.2 0.4 0.6 1.0")

    /**
     * Makes [program] current and checks that both shaders reached GL, the image sampler typed.
     *
     * @return the program's GL name
     */
    private fun use(program: GlProgram): Int {
        program.use()
        // The vertex source is compiled first, so the fragment source is the second entry.
        val sources = calls.filter { it.startsWith("glShaderSource") }
        assertEquals(2, sources.size)
        assertTrue(sources[1].contains("uniform mediump sampler2D u_image;") && !sources[1].contains("#INPUT_TYPE"))
        // glUseProgram is the last call use makes, so its argument is the program name.
        val name = calls.last().removePrefix("glUseProgram ").toInt()
        RecordingGLES20.reset()
        return name
    }

    @Test
    fun stickerProgramUploadsItsUniforms() {
        val program = GlProgramStickerDraw()
        val name = use(program)
        val image = GlTexture()
        program.setAndroidColorMatrix(matrix)
        // The second upload reuses the cached locations, so the two matrix calls repeat without
        // lookups.
        program.setAndroidColorMatrix(matrix)
        program.setUniformImage(image)
        program.setUniformOutsideLineAspect(2f)
        program.setUniformOutsideLineColor(floatArrayOf(1f, 0f, 0f, 1f))
        program.setUniformOutsideRangeRect(0.1f, 0.2f, 0.5f, 0.5f)
        // Drops the cached locations; the next setter looks its name up again and gets the same 4
        // from the recorder.
        program.onHandlesInvalid()
        program.setUniformOutsideLineAspect(3f)
        // glGenTextures is not recorded, so the lazily made texture name adds no entry.
        assertEquals(listOf("glGetUniformLocation $name u_colorMatrix", matrixCalls[0],
            "glGetUniformLocation $name u_colorOffset", matrixCalls[1]) + matrixCalls + listOf(
            "glGetUniformLocation $name u_image", "glActiveTexture 0", "glBindTexture $GL_TEXTURE_2D ${image.textureHandle}",
            "glUniform1i 3 0",
            "glGetUniformLocation $name u_outsideLineAspect", "glUniform1f 4 2.0",
            "glGetUniformLocation $name u_outsideLineColor", "glUniform4fv 5 [1.0, 0.0, 0.0, 1.0]",
            "glGetUniformLocation $name u_outsideRangeRect", "glUniform4f 6 0.1 0.2 0.5 0.5",
            "glGetUniformLocation $name u_outsideLineAspect", "glUniform1f 4 3.0"), calls)
    }

    @Test
    fun maskStickerProgramBindsTheMaskToUnitOne() {
        val program = GlProgramMaskStickerDraw()
        val name = use(program)
        val image = GlTexture()
        val mask = GlTexture()
        program.setUniformImage(image)
        program.setUniformMaskTexture(mask)
        program.setUniformApplyMask(1)
        program.setAndroidColorMatrix(matrix)
        program.onHandlesInvalid()
        program.setUniformMaskTexture(mask)
        val maskCalls = listOf("glGetUniformLocation $name u_maskTexture", "glActiveTexture 1",
            "glBindTexture $GL_TEXTURE_2D ${mask.textureHandle}", "glUniform1i 2 1")
        // Image takes location 1, mask 2, applyMask 3, color matrix 4 and offset 5, hence the
        // replaced numbers.
        assertEquals(listOf("glGetUniformLocation $name u_image", "glActiveTexture 0",
            "glBindTexture $GL_TEXTURE_2D ${image.textureHandle}", "glUniform1i 1 0") + maskCalls + listOf(
            "glGetUniformLocation $name u_applyMask", "glUniform1i 3 1",
            "glGetUniformLocation $name u_colorMatrix", matrixCalls[0].replace(" 1 1 ", " 4 1 "),
            "glGetUniformLocation $name u_colorOffset", matrixCalls[1].replace(" 2 ", " 5 ")) + maskCalls, calls)
    }
}
