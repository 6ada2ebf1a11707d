/*
 * A vertex shader whose source reaches GL unchanged.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20

class GlVertexShader(code: String) : GlShader(GLES20.GL_VERTEX_SHADER, code)
