/*
 * Marker type with no fields; as a plain class, its instances compare by identity.
 */
package com.milavel.medicine.ui.user.bean

class SaleDetailRefreshEvent
