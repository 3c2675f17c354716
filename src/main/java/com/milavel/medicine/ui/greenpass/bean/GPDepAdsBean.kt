/*
 * Holds an entry's id, picture and name plus a list of same-shaped child entries.
 */
package com.milavel.medicine.ui.greenpass.bean

import java.io.Serializable

data class GPDepAdsBean(
        var child: List<Child>,
        var id: String,
        var pic: String,
        var name: String) : Serializable {

    /**
     * Child is Serializable too, because serializing the parent writes each element of child.
     */
    data class Child(
            var id: String,
            var pic: String,
            var name: String) : Serializable
}
