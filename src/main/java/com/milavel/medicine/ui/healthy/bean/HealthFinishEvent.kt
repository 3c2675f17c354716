/*
 * Empty marker class carrying no data, so only its type has meaning.
 */
package com.milavel.medicine.ui.healthy.bean

class HealthFinishEvent
