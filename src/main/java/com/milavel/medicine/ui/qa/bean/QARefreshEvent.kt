/*
 * Carries no data; the type itself is the whole signal.
 */
package com.milavel.medicine.ui.qa.bean

class QARefreshEvent()
