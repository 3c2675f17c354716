package com.milavel.base.utils

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A fragment field kept in the fragment's arguments under its own name, so a fragment that the
 * system recreates through its no-argument constructor still has the values newInstance gave it.
 * Until a value is set, the field reads as [default], or throws when it has none.
 */
class FragmentArgument<T>(private val default: () -> T) : ReadWriteProperty<Fragment, T> {

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        val args = thisRef.arguments
        return if (args != null && args.containsKey(property.name)) args.get(property.name) as T else default()
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        (thisRef.arguments ?: Bundle().also { thisRef.arguments = it }).putAll(bundleOf(property.name to value))
    }
}

fun <T> argument(default: T) = FragmentArgument { default }

fun <T> argument() = FragmentArgument<T> { throw IllegalStateException("Fragment argument was not set") }

/**
 * A fragment's callback. A callback can't be kept in the arguments, so a fragment that the system
 * recreates, and that newInstance never gave one, calls its host: the parent fragment or the
 * activity that implements [type], as newInstance's callers pass themselves.
 */
class HostCallback<T>(private val type: Class<T>) : ReadWriteProperty<Fragment, T> {
    private var value: T? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        (value ?: listOfNotNull(thisRef.parentFragment, thisRef.activity).firstOrNull { type.isInstance(it) }) as T

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        this.value = value
    }
}

inline fun <reified T : Any> hostCallback() = HostCallback(T::class.java)
