/*
 * Links a vertex and a fragment shader into one GL program the first time its name is needed, by
 * use or a uniform lookup. It then calls onHandlesInvalid so the subclass looks its uniform
 * locations up again.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20

/**
 * A GL program of two shaders, built when first needed.
 */
abstract class GlProgram(private val vertexShader: GlVertexShader, private val fragmentShader: GlFragmentShader) {

    /**
     * Zero means not built yet, as GL never names a program 0.
     */
    private var programHandle = 0

    /**
     * Called each time the program is built, so that cached uniform locations are looked up again.
     */
    abstract fun onHandlesInvalid()

    private fun getProgramHandle(): Int {
        if (programHandle == 0) {
            programHandle = GLES20.glCreateProgram()
            GLES20.glAttachShader(programHandle, vertexShader.compile())
            GLES20.glAttachShader(programHandle, fragmentShader.compile())
            GLES20.glLinkProgram(programHandle)
            onHandlesInvalid()
        }
        return programHandle
    }

    /**
     * Makes this program current; uniforms are set on the current program.
     */
    fun use() {
        GLES20.glUseProgram(getProgramHandle())
    }

    fun getUniform(name: String) = GLES20.glGetUniformLocation(getProgramHandle(), name)
}
