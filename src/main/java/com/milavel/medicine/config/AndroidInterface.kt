/*
 * Declares only the three entry points, which take the page's string values as they are; all
 * behaviour lives in the host's overrides.
 */
package com.milavel.medicine.config

/**
 * The JS bridge ("contact") of the health-authorisation page: the page calls [call] with the
 * questionnaire id ("0" when there is none), [callWait] while a health manager is being allocated,
 * and [callDetail] with the id of the allocated manager. The host overrides each with
 * @JavascriptInterface.
 */
abstract class AndroidInterface {

    abstract fun call(param: String)

    abstract fun callWait()

    abstract fun callDetail(id: String)
}
