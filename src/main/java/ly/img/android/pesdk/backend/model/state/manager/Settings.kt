/*
 * Keeps every declared value of a settings object in one map keyed by property name. Delegates
 * made by value read and write that map, and they dispatch an event to callbacks when a set
 * changes a value. Persistent values also go into startValues and take part in the Parcel,
 * SaveState and revert paths. The base fields are set up before any subclass property asks for its
 * delegate, so the maps exist when value runs.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.graphics.ColorMatrix
import android.os.Parcel
import android.os.Parcelable
import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Base class for settings. Each value declared with [value] is kept per object under its property
 * name; the persistent ones are written to a Parcel, saved in a [SaveState] and reverted.
 */
abstract class Settings(parcel: Parcel?) : Parcelable, Cloneable {

    /**
     * The persistent values that the Parcel held, taken up as each value is declared.
     */
    private val parcelValues: Map<*, *>? = parcel?.readHashMap(javaClass.classLoader)

    private var values = HashMap<String, Any?>()

    /**
     * The persistent values that this object started with.
     */
    private val startValues = HashMap<String, Any?>()

    private var callbacks = ArrayList<(String) -> Unit>()

    /**
     * True once a value that marks changes was changed.
     */
    var hasChanges = false
        private set

    /**
     * A snapshot of the persistent values.
     */
    class SaveState internal constructor(internal val values: Map<String, Any?>)

    /**
     * Declares a value that starts at [initValue], or at what the Parcel held if it is persistent.
     *
     * @param callOnChange the event dispatched when a set changes the value
     * @param isHasChangesMarker false if a change does not count for [hasChanges]
     * @param persistent false if the value is neither parcelled nor saved nor reverted
     */
    @Suppress("UNCHECKED_CAST")
    protected fun <T> value(
        initValue: T,
        callOnChange: String? = null,
        isHasChangesMarker: Boolean = true,
        persistent: Boolean = true
    ) = PropertyDelegateProvider<Settings, ReadWriteProperty<Settings, T>> { _, property ->
        val name = property.name
        /**
         * Values absent from the Parcel, or not persistent, fall back to initValue.
         */
        val start = if (persistent && parcelValues?.containsKey(name) == true) parcelValues[name] as T else initValue
        values[name] = start
        if (persistent) startValues[name] = start
        /**
         * The delegate reaches the map through thisRef, so a clone, which shares this delegate,
         * reads and writes its own values.
         */
        object : ReadWriteProperty<Settings, T> {
            override fun getValue(thisRef: Settings, property: KProperty<*>) = thisRef.values[name] as T

            override fun setValue(thisRef: Settings, property: KProperty<*>, value: T) {
                // put returns the old value; setting an equal value again marks nothing and
                // dispatches nothing.
                if (thisRef.values.put(name, value) != value) {
                    if (isHasChangesMarker) thisRef.hasChanges = true
                    callOnChange?.let { thisRef.dispatchEvent(it) }
                }
            }
        }
    }

    /**
     * Registers a listener that gets the name of each event this object dispatches.
     */
    fun addCallback(callback: (String) -> Unit) {
        callbacks.add(callback)
    }

    protected fun dispatchEvent(event: String) {
        callbacks.forEach { it(event) }
    }

    /**
     * Keeps only the persistent keys, that is those in startValues.
     */
    fun createSaveState() = SaveState(values.filterKeys(startValues::containsKey))

    /**
     * Puts back the persistent values that this object started with.
     */
    open fun revertState() {
        // Events are not dispatched and hasChanges is not reset here.
        values.putAll(startValues)
    }

    /**
     * Puts back the persistent values of [saveState].
     */
    open fun revertState(saveState: SaveState) {
        values.putAll(saveState.values)
    }

    /**
     * A copy with values and listeners of its own. A ColorMatrix value is changed in place, so it
     * is copied too.
     */
    override fun clone(): Any = (super.clone() as Settings).also { copy ->
        copy.values = HashMap(values.mapValues { (_, value) -> if (value is ColorMatrix) ColorMatrix(value) else value })
        // startValues and parcelValues stay shared with the original.
        copy.callbacks = ArrayList()
    }

    override fun describeContents() = 0

    /**
     * The constructor reads this map back with readHashMap.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeMap(createSaveState().values)
    }
}
