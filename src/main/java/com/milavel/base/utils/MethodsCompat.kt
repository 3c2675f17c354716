package com.milavel.base.utils

import android.content.Context
import java.io.File

/** Platform calls kept in one place. */
object MethodsCompat {
    fun getExternalCacheDir(context: Context): File? = context.externalCacheDir
}
