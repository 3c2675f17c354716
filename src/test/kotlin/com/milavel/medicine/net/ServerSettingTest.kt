/*
 * Checks that the app's view models, created and called as screens call them, reach the StubServer
 * that ContentKit points the app at through the medicine.server system property. One test reads a
 * market state. The other runs the user-info call twice: once with no login, once with a token the
 * server never issued. Both times it expects the view model's error path with code 10036 and the
 * user type, and never the success callback. Each test starts from ContentKit.Fresh, so no account
 * is stored at the start.
 */
package com.milavel.medicine.net

import com.milavel.base.config.AccountHelper
import com.milavel.base.config.User
import com.milavel.medicine.main.viewmodel.MainViewModel
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.account.viewmodel.GatherViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The setting medicine.server sends the app's own VRetrofit and ApiService, as its view models call them, to the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ServerSettingTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    @Test
    fun marketStateComesFromTheStandIn() {
        val vm = GatherViewModel()
        vm.checkState("1")
        // The call answers on a real thread, so the LiveData value is polled while the main looper
        // is idled, for up to 15 s.
        waitFor("market state") { vm.marketData.value != null }
        assertEquals("1", vm.marketData.value!!.status)
        assertEquals("审核已通过", vm.marketData.value!!.msg)
    }

    @Test
    fun callsThatNeedALoginAnswer10036WithoutAValidToken() {
        // no login, then a token the stand-in never issued: both reach the view model's error path with code 10036
        for (user in listOf(null, User(id = "999", token = "never-issued", phone = "13000000000"))) {
            // The unknown token is stored locally as a logged-in user, so the request carries it
            // and only the server can refuse it.
            if (user != null) assertTrue(AccountHelper.login(user))
            val vm = MainViewModel()
            var called = false
            // The success callback only flips the flag, so the last assertion proves the error
            // path alone ran.
            vm.myUserInfo { called = true }
            waitFor("error") { vm.mException.value != null }
            assertEquals(10036, vm.mException.value!!.code)
            assertEquals(MainViewModel.TYPE_USER, vm.mException.value!!.type)
            assertTrue(!called)
        }
    }
}
