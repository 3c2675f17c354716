package com.milavel.medicine.main.bean

/**
 * Holds no state; as a plain class, equality is by identity.
 */
class ShopEvent()
