/*
 * Extends Glide's AppGlideModule with an empty body, overriding none of its hooks.
 */
package com.milavel.base.utils

import com.bumptech.glide.module.AppGlideModule

class GlideModule : AppGlideModule() {
}
