/*
 * An empty internal class that declares no fields or methods.
 */
package com.milavel.medicine.ui.action.bean

internal class WithdrawInfoExternalSyntheticBackport0 {
}
