package ly.img.android.pesdk.backend.model.state

/**
 * The state of the video on show, set by the video player.
 */
class VideoState {
    /**
     * The presentation time of the frame on show, in nanoseconds.
     */
    var framePresentationTimeInNano: Long = 0L

    /**
     * True while the video is being trimmed.
     */
    var inTrimMode: Boolean = false
}
