/*
 * Caches one instance per requested class, made through its no-argument constructor, so every
 * caller shares it.
 */
package ly.img.android.pesdk.backend.model.state.manager

/**
 * Hands out the state models, one shared instance per class, made on the first request.
 */
class StateHandler {
    private val stateModels = HashMap<Class<*>, Any>()

    fun <T : Any> getStateModel(stateClass: Class<T>): T =
        stateClass.cast(stateModels.getOrPut(stateClass) { stateClass.getDeclaredConstructor().newInstance() })
}
