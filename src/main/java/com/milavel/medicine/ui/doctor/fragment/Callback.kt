/*
 * Passes a selected id from a child list up to its host.
 */
package com.milavel.medicine.ui.doctor.fragment

interface Callback {
    
    fun callback(id: String)
}
