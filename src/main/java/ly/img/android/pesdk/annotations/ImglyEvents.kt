package ly.img.android.pesdk.annotations

/**
 * Marks an object whose constants are event names. Nothing processes it.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.SOURCE)
annotation class ImglyEvents
