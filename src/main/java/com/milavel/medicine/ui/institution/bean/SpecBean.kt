/*
 * Holds one specification's name, spec text, original price and current price as nullable strings.
 */
package com.milavel.medicine.ui.institution.bean

class SpecBean {
    var original_price: String? = ""
    var price: String? = ""
    var spec_name: String? = ""
    var specs: String? = ""
}
