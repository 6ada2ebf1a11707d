package ly.img.android.pesdk.backend.model.state

/**
 * The loading state of the editor. The sprite layer fetches it and reads nothing of it yet.
 */
class LoadState
