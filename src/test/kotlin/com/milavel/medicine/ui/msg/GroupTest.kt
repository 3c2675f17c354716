/*
 * Covers the group screens under Robolectric for a logged-in account: listing my groups, a group's
 * detail and quitting, creating a group and inviting followed doctors. Groups are set up through
 * the createGroup API call and checked against the server's groups and group_members rows. Screens
 * are read through their first RecyclerView after rows() lays it out. The list and detail screens
 * stay open while another action runs, so two tests also check that a quit or an invitation makes
 * the already open screen reload.
 */
package com.milavel.medicine.ui.msg

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.config.AccountHelper
import com.milavel.base.media.SelectImageActivity
import com.milavel.base.view.PicturesPreviewer
import com.milavel.medicine.R
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.allViews
import com.milavel.medicine.ui.ContentKit.clickText
import com.milavel.medicine.ui.ContentKit.open
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.type
import com.milavel.medicine.ui.ContentKit.views
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.msg.activity.CreateGroupActivity
import com.milavel.medicine.ui.msg.activity.GroupActivity
import com.milavel.medicine.ui.msg.activity.GroupDetailActivity
import com.milavel.medicine.ui.msg.activity.SelectGroupMemberActivity
import com.milavel.medicine.ui.msg.bean.FocusBean
import com.milavel.medicine.ui.msg.bean.GroupBean
import com.milavel.medicine.ui.msg.bean.GroupMember
import com.milavel.medicine.ui.msg.bean.SystemMsg
import com.milavel.medicine.ui.msg.fragment.MsgTabListFragment
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import org.junit.Rule

/** Groups: my groups, group detail and quitting, creating a group and inviting members. */
@RunWith(RobolectricTestRunner::class)
class GroupTest {

    @get:Rule
    val fresh = ContentKit.Fresh(login = true)

    private val app: Application = RuntimeEnvironment.getApplication()

    /** A group made as CreateGroupActivity sends it; answers its id. */
    private fun createGroup(name: String, users: String): String {
        // Members go in as ids joined with "|" and the pic as a JPEG data URI. The newest group of
        // the current user with this name is answered, so a repeated name gives the latest one.
        runBlocking {
            VRetrofit.service.createGroup(MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("utype", "2").addFormDataPart("name", name)
                .addFormDataPart("users", users).addFormDataPart("pic", "data:image/jpeg;base64,AAAA").build())
        }
        return server.rows("groups").last { it.get("uid").asString == AccountHelper.getUserId() && it.get("name").asString == name }.get("id").asString
    }

    /** The first list of the screen, laid out so that its rows exist. */
    private fun rows(a: Activity): RecyclerView =
        a.allViews().filterIsInstance<RecyclerView>().first().apply { measure(0, 0); layout(0, 0, 1080, 1920) }

    /**
     * The adapter's items can lag behind the server, so callers poll them.
     */
    private fun items(a: Activity): List<Any?> = (rows(a).adapter as BaseRecyclerAdapter<*>).items

    /**
     * Member ids of a group, in the order the server rows hold them.
     */
    private fun members(gid: String) = server.rows("group_members").filter { it.get("gid").asString == gid }.map { it.get("tid").asString }

    /**
     * Presses the "确定" text of the newest dialog.
     */
    private fun confirmDialog() =
        views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text.toString() == "确定" }.performClick()

    /** Opens my groups from the message list's group row (type "6"), as its click does. */
    private fun groupsScreen(): GroupActivity {
        val list = MsgTabListFragment()
        // host() puts the fragment on screen so that its RecyclerView and row clicks work.
        val host = ContentKit.host(list)
        // setData keeps types 1-5 only, so the group row is put into the list's adapter itself
        list.mAdapter.setList(listOf(SystemMsg("6", "", "我的群聊", "", 0, 0)))
        host.findViewById<RecyclerView>(R.id.recyclerView).run {
            measure(0, 0); layout(0, 0, 1080, 1920)
            // Clicks the only row, which starts the group screen; the intent is read back from the
            // host activity.
            findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        }
        return open(GroupActivity::class.java, shadowOf(host).nextStartedActivity)
    }

    @Test
    fun myGroupsListsTheGroupsOfTheAccount() {
        // Made before ContentKit.login() switches the account, so this group belongs to another
        // user and must not appear in the list.
        createGroup("别人的群", "1")
        ContentKit.login()
        createGroup("心血管病友群", "1|2")
        createGroup("糖尿病交流群", "2")
        val groups = groupsScreen()
        waitFor("groups listed") { items(groups).size == 2 }
        // Compared as a set, since the list's order is not checked.
        assertEquals(setOf("心血管病友群", "糖尿病交流群"), items(groups).map { (it as GroupBean).name }.toSet())
    }

    @Test
    fun myGroupsNeedALogin() {
        // logout() undoes the rule's login for this test only.
        ContentKit.logout()
        val groups = groupsScreen()
        waitFor("login asked") { toast() == "请登录" }
        assertEquals(LoginActivity::class.java.name, shadowOf(groups).nextStartedActivity.component!!.className)
        // With no user, the list stays empty after the redirect.
        assertTrue(items(groups).isEmpty())
    }

    @Test
    fun groupDetailShowsTheMembersAndQuittingDropsTheGroup() {
        val gid = createGroup("心血管病友群", "1|2")
        // The group list is opened first and kept open, to see it reload after the quit.
        val groups = open(GroupActivity::class.java, Intent(app, GroupActivity::class.java))
        waitFor("group listed") { items(groups).size == 1 }
        // no code opens the detail: it is started with the intent it reads
        val detail = open(GroupDetailActivity::class.java, Intent(app, GroupDetailActivity::class.java).putExtra("param", gid))
        waitFor("detail shown") { detail.findViewById<TextView>(R.id.tv_group_nickname).text.toString() == "心血管病友群" }
        waitFor("members shown") { detail.findViewById<TextView>(R.id.tv_count).text.toString() == "全部群成员(2)" }
        // Members 1 and 2 appear in the order they were given, as 王建国 and 李秀英.
        assertEquals(listOf("王建国", "李秀英"), items(detail).map { (it as GroupMember).name })

        detail.findViewById<View>(R.id.bt_quit).performClick()
        // Quitting asks first, and only the dialog's 确定 sends the request.
        confirmDialog()
        waitFor("quit") { toast() == "退出成功" }
        assertTrue(detail.isFinishing)
        // Quitting as the group's creator removes the group row itself, not only the membership.
        assertTrue(server.rows("groups").none { it.get("id").asString == gid })
        // the group list hears the quit and reloads without the group
        waitFor("list reloaded") { items(groups).isEmpty() }
    }

    /** Picks a picture through the app's picker: the "+" tile, then the system picker's answer. */
    private fun pickPicture(a: Activity, preview: PicturesPreviewer) {
        views(preview).first { it is TextView && it.text.toString() == "+" }.performClick()
        val picker = open(SelectImageActivity::class.java, shadowOf(a).nextStartedActivity)
        // SelectImageActivity starts the system chooser for a result; that request is captured so
        // the answer can be returned to it.
        val chooser = shadowOf(picker).nextStartedActivityForResult.intent
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val uri = Uri.parse("content://com.milavel.test.pictures/avatar1")
        // An 8×8 PNG is registered under a content URI so the picker reads real image bytes
        // through the content resolver.
        shadowOf(app.contentResolver).registerInputStream(uri, png.inputStream())
        // RESULT_OK with the URI as data stands for the user choosing that picture.
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(uri))
        waitFor("picture picked") { preview.paths.isNotEmpty() }
    }

    @Test
    fun creatingAGroupNeedsAnAvatarAndANameAndAddsTheChosenDoctors() {
        // The "param" "1|3" carries the doctor ids to add, and they become the group's members.
        val create = open(CreateGroupActivity::class.java, Intent(app, CreateGroupActivity::class.java).putExtra("param", "1|3"))
        // The avatar is checked before the name, so the first refusal asks for a picture.
        create.clickText("确认")
        assertEquals("请上传头像", toast())
        pickPicture(create, create.findViewById(R.id.preview))
        create.clickText("确认")
        assertEquals("请输入群名称", toast())

        create.type(R.id.et_name, "儿科家长群")
        create.clickText("确认")
        waitFor("created") { toast() == "提交成功" }
        assertTrue(create.isFinishing)
        val group = server.rows("groups").single { it.get("uid").asString == AccountHelper.getUserId() }
        assertEquals("儿科家长群", group.get("name").asString)
        // The picked picture is a PNG, yet the stored pic is expected to carry a JPEG data-URI
        // prefix.
        assertTrue(group.get("pic").asString.startsWith("data:image/jpeg;base64,"))
        assertEquals(listOf("1", "3"), members(group.get("id").asString))
    }

    @Test
    fun inviteOffersFollowedDoctorsOutsideTheGroupAndAddsTheChosenOne() {
        // Follows doctors 1, 2 and 3 so the invite screen has followed doctors to offer.
        runBlocking { listOf("1", "2", "3").forEach { VRetrofit.service.focusDoctor(it) } }
        val gid = createGroup("心血管病友群", "1")
        val detail = open(GroupDetailActivity::class.java, Intent(app, GroupDetailActivity::class.java).putExtra("param", gid))
        waitFor("one member") { detail.findViewById<TextView>(R.id.tv_count).text.toString() == "全部群成员(1)" }

        val select = open(SelectGroupMemberActivity::class.java, Intent(app, SelectGroupMemberActivity::class.java).putExtra("param", gid))
        waitFor("doctors offered") { items(select).isNotEmpty() }
        // Doctor 1 is already in the group, so only doctors 2 and 3, 李秀英 and 张明, are offered.
        assertEquals(listOf("李秀英", "张明"), items(select).map { (it as FocusBean).name })
        select.clickText("确认")
        assertEquals("请选择成员", toast())

        // Ticks the first offered doctor, 李秀英, whose id "2" then joins the group.
        rows(select).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.cb_item).performClick()
        select.clickText("确认")
        waitFor("invited") { toast() == "邀请成功" }
        assertTrue(select.isFinishing)
        // The new member is appended after the existing one.
        assertEquals(listOf("1", "2"), members(gid))
        // the open detail hears the invitation and reloads its members
        waitFor("two members") { detail.findViewById<TextView>(R.id.tv_count).text.toString() == "全部群成员(2)" }
    }
}
