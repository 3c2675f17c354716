/*
 * Single-method contract: implementers supply callTx, which takes no arguments and returns
 * nothing.
 */
package com.milavel.medicine.ui.action.activity

interface ActionInterface {

    fun callTx()
}
