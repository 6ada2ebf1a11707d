/*
 * Hands its source to GL and compiles it as a new shader object on each call to compile, returning
 * that object's name.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20

/**
 * A shader's source, compiled as [type] for a [GlProgram].
 */
abstract class GlShader(private val type: Int, private val code: String) {

    /**
     * @return the GL name of the compiled shader
     */
    fun compile(): Int {
        val handle = GLES20.glCreateShader(type)
        GLES20.glShaderSource(handle, code)
        GLES20.glCompileShader(handle)
        return handle
    }
}
