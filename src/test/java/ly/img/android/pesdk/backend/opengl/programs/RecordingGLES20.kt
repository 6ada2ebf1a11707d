/*
 * Replaces a few static GLES20 methods with recorders that write one line per call into calls,
 * leaving the rest to ShadowGLES20. Uniform locations are kept in locations, so a name keeps its
 * number until reset, whatever program asks.
 */
package ly.img.android.pesdk.backend.opengl.programs

import android.opengl.GLES20
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowGLES20

/**
 * Records the GL calls that the sticker programs make; names are still handed out by ShadowGLES20.
 * Each uniform name gets its own location, counted from 1.
 */
@Implements(GLES20::class)
class RecordingGLES20 : ShadowGLES20() {
    companion object {
        val calls = ArrayList<String>()
        private val locations = HashMap<String, Int>()

        fun reset() {
            calls.clear()
            locations.clear()
        }

        /**
         * JvmStatic puts the method on the class itself, where Robolectric looks for static
         * implementations.
         */
        @JvmStatic @Implementation
        fun glShaderSource(shader: Int, string: String) {
            // The whole source is kept so tests can search it for the typed sampler.
            calls += "glShaderSource $string"
        }

        @JvmStatic @Implementation
        fun glUseProgram(program: Int) {
            calls += "glUseProgram $program"
        }

        @JvmStatic @Implementation
        fun glGetUniformLocation(program: Int, name: String): Int {
            calls += "glGetUniformLocation $program $name"
            // The first new name gets 1, the next 2, and a repeat gets its old number.
            return locations.getOrPut(name) { locations.size + 1 }
        }

        @JvmStatic @Implementation
        fun glUniformMatrix4fv(location: Int, count: Int, transpose: Boolean, value: FloatArray, offset: Int) {
            // Records only the 16 x count floats from offset on, the part GL would read.
            calls += "glUniformMatrix4fv $location $count $transpose ${value.drop(offset).take(16 * count)}"
        }

        @JvmStatic @Implementation
        fun glUniform4f(location: Int, x: Float, y: Float, z: Float, w: Float) {
            calls += "glUniform4f $location $x $y $z $w"
        }

        @JvmStatic @Implementation
        fun glUniform4fv(location: Int, count: Int, value: FloatArray, offset: Int) {
            calls += "glUniform4fv $location ${value.drop(offset).take(4 * count)}"
        }

        @JvmStatic @Implementation
        fun glUniform1f(location: Int, x: Float) {
            calls += "glUniform1f $location $x"
        }

        @JvmStatic @Implementation
        fun glUniform1i(location: Int, x: Int) {
            calls += "glUniform1i $location $x"
        }

        @JvmStatic @Implementation
        fun glActiveTexture(texture: Int) {
            // Records the unit index, so GL_TEXTURE1 shows as 1.
            calls += "glActiveTexture ${texture - GLES20.GL_TEXTURE0}"
        }

        @JvmStatic @Implementation
        fun glBindTexture(target: Int, texture: Int) {
            calls += "glBindTexture $target $texture"
        }
    }
}
