/*
 * Callback NavFragment invokes when the already selected navigation button is chosen again.
 */
package com.milavel.medicine.main.inter

import com.milavel.medicine.main.nav.NavigationButton

interface OnNavigationReselectListener {
    fun onReselect(navigationButton: NavigationButton)
}
