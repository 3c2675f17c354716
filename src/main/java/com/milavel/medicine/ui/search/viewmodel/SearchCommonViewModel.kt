/*
 * An empty view model extending BaseViewModel that adds no state or behavior.
 */
package com.milavel.medicine.ui.search.viewmodel

import com.milavel.base.basic.BaseViewModel

class SearchCommonViewModel : BaseViewModel(){

}
