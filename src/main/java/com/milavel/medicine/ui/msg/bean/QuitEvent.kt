/*
 * Data-free marker event; GroupListFragment reloads its list whenever one is posted.
 */
package com.milavel.medicine.ui.msg.bean

class QuitEvent
