package ly.img.android.pesdk.annotations.gl

/**
 * Names the base class [create] that holds a GL program of these shaders. The base classes are
 * checked in, so nothing processes it.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.SOURCE)
annotation class GlProgramCreate(
    val create: String,
    val fragmentShaderCode: String,
    val vertexShaderCode: String
)
