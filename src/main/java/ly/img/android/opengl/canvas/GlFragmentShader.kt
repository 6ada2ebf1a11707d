package ly.img.android.opengl.canvas

import android.opengl.GLES20

/**
 * The image sampler's type, #INPUT_TYPE in the source, becomes sampler2D.
 */
class GlFragmentShader(code: String) : GlShader(GLES20.GL_FRAGMENT_SHADER, code.replace("#INPUT_TYPE", "sampler2D"))
