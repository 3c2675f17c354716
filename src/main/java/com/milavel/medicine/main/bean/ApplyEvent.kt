package com.milavel.medicine.main.bean

/**
 * Holds no state, so instances differ only by their identity.
 */
class ApplyEvent()
