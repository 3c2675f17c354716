/*
 * Robolectric tests of the address form, its region picker and the address list, run with a
 * signed-in user. Views with no usable id, such as the save button and the picker's list, are
 * found by walking the view tree. The stored rows are checked through ContentKit.mine.
 * AddressViewModel is driven directly: onRefreshing fills refreshData, and delete removes a server
 * row by its id.
 */
package com.milavel.medicine.ui.address

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.milavel.medicine.R
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.addAddress
import com.milavel.medicine.ui.ContentKit.form
import com.milavel.medicine.ui.ContentKit.mine
import com.milavel.medicine.ui.ContentKit.shown
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.type
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.address.activity.EditAddressActivity
import com.milavel.medicine.ui.address.viewmodel.AddressViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AddressTest {

    @get:Rule
    val fresh = ContentKit.Fresh(login = true)

    /**
     * This is a depth-first search. It tests the view itself before its children, returns the
     * first view of the type that passes cond, and returns null when none does.
     */
    private fun <T : View> find(v: View, type: Class<T>, cond: (T) -> Boolean): T? = when {
        type.isInstance(v) && cond(type.cast(v)!!) -> type.cast(v)
        // asSequence keeps the walk lazy, so it stops at the first child subtree that yields a
        // match.
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), type, cond) }.firstOrNull()
        else -> null
    }

    /**
     * The save button is found by its label anywhere in the window. The !! makes a missing button
     * fail the test at once.
     */
    private fun Activity.save() = find(window.decorView, TextView::class.java) { it.text.toString() == "保存" }!!.performClick()

    @Test
    fun addAddressWithRegionPicker() {
        val a = Robolectric.buildActivity(EditAddressActivity::class.java).setup().get()
        a.type(R.id.et_name, "李四")
        a.type(R.id.et_phone, "13800000001")
        a.type(R.id.et_address, "天河路1号")
        a.findViewById<View>(R.id.tv_area).performClick()
        // The same ListView is searched again for each name, so each click must load the next
        // level of regions into it.
        val list = find(ShadowDialog.getLatestDialog().window!!.decorView, ListView::class.java) { true }!!
        for (name in listOf("广东省", "广州市", "天河区", "天河南街道")) {
            val pos = (0 until list.adapter.count).first { list.adapter.getItem(it) == name }
            list.performItemClick(null, pos, 0)
        }
        // The area shows only province, city and county, joined with no separator. The fourth,
        // street-level pick is not part of this text.
        assertEquals("广东省广州市天河区", a.findViewById<TextView>(R.id.tv_area).text.toString())
        tap(a.shown(R.id.iv_default), "设为默认地址")
        a.save()
        waitFor("address stored") { mine("addresses").isNotEmpty() }
        // single() also fails if more than one row was stored.
        val row = mine("addresses").single()
        assertEquals("李四", row.get("name").asString)
        assertEquals("天河区", row.get("county").asString)
        assertEquals("1", row.get("is_default").asString)
        waitFor("toast") { toast() == "添加成功" }

        // A new view model reads the list from the server, separate from the activity that saved
        // the address.
        val vm = AddressViewModel()
        vm.onRefreshing()
        waitFor("address list") { vm.refreshData.value != null }
        assertEquals(listOf("天河路1号"), vm.refreshData.value!!.map { it.address })
        vm.delete(row.get("id").asString)
        waitFor("deleted") { mine("addresses").isEmpty() }
    }

    @Test
    fun addressFormChecks() {
        val a = Robolectric.buildActivity(EditAddressActivity::class.java).setup().get()
        // The form checks the name first, then the phone ("12345" is refused), then the area.
        a.save()
        assertEquals("请填写收货人姓名", toast())
        a.type(R.id.et_name, "李四")
        a.type(R.id.et_phone, "12345")
        a.save()
        assertEquals("请填写合理手机号", toast())
        a.type(R.id.et_phone, "13800000001")
        a.save()
        assertEquals("请选择所在地区", toast())
        // None of the three refused saves stored a row.
        assertTrue(mine("addresses").isEmpty())
    }

    /** The default address is listed first, whichever was added first. */
    @Test
    fun defaultAddressIsListedFirst() {
        runBlocking {
            // This address is added first with is_default "2". The helper's address, added second,
            // is still expected first in the list.
            VRetrofit.service.addAddress(form("name" to "李四", "phone" to "13800000001", "province" to "广东省", "city" to "广州市",
                "county" to "天河区", "address" to "天河路1号", "is_default" to "2"))
        }
        addAddress()
        val vm = AddressViewModel()
        vm.onRefreshing()
        waitFor("address list") { vm.refreshData.value != null }
        assertEquals(listOf("健康路1号", "天河路1号"), vm.refreshData.value!!.map { it.address })
    }
}
