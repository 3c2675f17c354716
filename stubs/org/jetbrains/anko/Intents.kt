// Stand-in for Anko's startActivity extension (org.jetbrains.anko): not served by Maven Central.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf

/** Starts [T] with [params] as intent extras (values of a type a Bundle can't hold throw). */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(Intent(this, T::class.java).putExtras(bundleOf(*params)))
