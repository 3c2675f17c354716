/*
 * Adds no members, so it offers only what BaseViewModel provides.
 */
package com.milavel.medicine.ui.healthy.viewmodel

import com.milavel.base.basic.BaseViewModel

class HealthyAuthViewModel : BaseViewModel()
