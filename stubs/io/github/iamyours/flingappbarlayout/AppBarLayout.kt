// Stand-in for flingappbarlayout (io.github.iamyours): not served by Maven Central. Material's AppBarLayout without the fling tuning.
package io.github.iamyours.flingappbarlayout

import android.content.Context
import android.util.AttributeSet

class AppBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.google.android.material.appbar.AppBarLayout(context, attrs)
