/*
 * Drives the patient profile, patient list and medical-record upload screens under Robolectric
 * with a logged-in account. It checks each form's validation order and the rows the server keeps
 * afterwards. fillProfile() enters the fields both profile screens share, so the self and relative
 * tests differ only in the relation field and the expected relation_type. The list test first
 * stores one self and one relative profile. It then reads the laid-out RecyclerView rows for
 * names, and for sex and age taken from the ID numbers, and deletes the relative through a confirm
 * dialog.
 */
package com.milavel.medicine.ui.medicalrecords

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.click
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.pickMenu
import com.milavel.medicine.ui.ContentKit.pickRegion
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.type
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.medicalrecords.activity.MRecordUploadActivity
import com.milavel.medicine.ui.medicalrecords.activity.MedicalRecordsActivity
import com.milavel.medicine.ui.medicalrecords.activity.PatientFriendActivity
import com.milavel.medicine.ui.medicalrecords.activity.PatientSelfActivity
import com.milavel.medicine.view.UploadMRecordLayout
import java.io.File
import java.time.LocalDate
import java.time.Period
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Patients and medical records against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class MedicalRecordsTest {

    @get:Rule
    val fresh = ContentKit.Fresh(login = true)

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Patient rows as ContentKit.mine reads them; re-read on every call because saves land
     * asynchronously.
     */
    private fun patients() = ContentKit.mine("patients")

    /**
     * Collects every descendant of class cls depth-first, parents before their children; the
     * ViewGroup itself is not included, only what lies below it.
     */
    private fun <T : View> ViewGroup.find(cls: Class<T>): List<T> {
        val out = mutableListOf<T>()
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            // A view that is both a cls and a ViewGroup is added and also searched, so matches
            // nested inside a match are kept too.
            if (cls.isInstance(v)) out.add(cls.cast(v)!!)
            if (v is ViewGroup) out.addAll(v.find(cls))
        }
        return out
    }

    /**
     * The decor view of the newest dialog, the root searched for dialog buttons.
     */
    private fun latestDialogRoot() = ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup

    /** Fills the common profile form; relation only on the relative's form. */
    private fun Activity.fillProfile(name: String, idCard: String) {
        type(R.id.et_name, name)
        type(R.id.tv_idcard, idCard)
        click(R.id.tv_national); pickMenu(0)
        // pickMenu(2) for blood type is expected to be stored as blood_type "3" in the tests
        // below.
        click(R.id.tv_blood); pickMenu(2)
        // The region pick is expected to be stored as city "北京市 北京市".
        click(R.id.tv_area); pickRegion()
        type(R.id.tv_height, "170")
        type(R.id.tv_weight, "60")
    }

    @Test
    fun addRelativeProfile() {
        val a = Robolectric.buildActivity(PatientFriendActivity::class.java).setup().get()
        a.type(R.id.et_relation, "父亲")
        a.fillProfile("张三", "11010519491231002X")
        a.click(R.id.bt_commit)
        waitFor("patient stored") { patients().any { it.get("name").asString == "张三" } }
        val row = patients().first { it.get("name").asString == "张三" }
        // A relative's row has relation_type "2"; the self profile uses "1".
        assertEquals("2", row.get("relation_type").asString)
        assertEquals("3", row.get("blood_type").asString)
        assertEquals("北京市 北京市", row.get("city").asString)
        // The screen closes on success, and the toast is read only after it is finishing.
        waitFor("closed") { a.isFinishing }
        assertEquals("添加成功", toast())
    }

    @Test
    fun selfProfileChecksInOrder() {
        val a = Robolectric.buildActivity(PatientSelfActivity::class.java).setup().get()
        a.click(R.id.bt_commit)
        assertEquals("请输入姓名", toast())
        a.type(R.id.et_name, "李四")
        a.click(R.id.bt_commit)
        assertEquals("请输入身份证号", toast())
        // The two ID numbers differ only in their last character; only the one ending in X passes,
        // so this one gets the correctness message instead of moving on to the next field.
        a.type(R.id.tv_idcard, "110105194912310021")
        a.click(R.id.bt_commit)
        assertEquals("请检查身份证号是否正确", toast())
        a.type(R.id.tv_idcard, "11010519491231002X")
        a.click(R.id.bt_commit)
        // Each step fixes only the field just reported, so each click shows the next check in
        // turn.
        assertEquals("请选择民族", toast())
        a.click(R.id.tv_national); pickMenu(0)
        a.click(R.id.bt_commit)
        assertEquals("请选择血型", toast())
        // Nothing is stored while any field still fails.
        assertTrue(patients().isEmpty())
    }

    @Test
    fun selfProfileAddsThenListsAndDeletesRelative() {
        val self = Robolectric.buildActivity(PatientSelfActivity::class.java).setup().get()
        self.fillProfile("王五", "110105198003150012")
        self.click(R.id.bt_commit)
        // Waits for the self profile before adding the relative, so the list ends with exactly one
        // row of each relation type.
        waitFor("self stored") { patients().any { it.get("relation_type").asString == "1" } }

        val friend = Robolectric.buildActivity(PatientFriendActivity::class.java).setup().get()
        friend.type(R.id.et_relation, "母亲")
        friend.fillProfile("赵六", "11010519491231002X")
        friend.click(R.id.bt_commit)
        waitFor("relative stored") { patients().size == 2 }

        val list = Robolectric.buildActivity(MedicalRecordsActivity::class.java).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        // The list's footer counts as an item: count the patients themselves.
        waitFor("two patients listed") { (recycler.adapter as BaseRecyclerAdapter<*>).items.size >= 2 }
        // Laid out after the adapter fills so both patient rows get child views; rows without
        // tv_nick, such as the footer, drop out through mapNotNull.
        recycler.measure(0, 0); recycler.layout(0, 0, 1080, 4000)
        val names = (0 until recycler.childCount).mapNotNull {
            recycler.getChildAt(it).findViewById<TextView>(R.id.tv_nick)?.text?.toString()
        }
        assertTrue(names.toString(), names.containsAll(listOf("王五", "赵六")))
        // Sex and age come from the ID number sent (a man born 1980-03-15, a woman born 1949-12-31)
        val info = (0 until recycler.childCount).mapNotNull { recycler.getChildAt(it).findViewById<TextView>(R.id.tv_info)?.text?.toString() }
        // Ages are whole years up to today, so the expected numbers follow the date the test runs,
        // not fixed values.
        fun age(y: Int, m: Int, d: Int) = Period.between(LocalDate.of(y, m, d), LocalDate.now()).years
        // Each info line yields one sex character and the age digits; both lists are sorted by
        // age, so row order does not matter.
        assertEquals(listOf("男" to age(1980, 3, 15), "女" to age(1949, 12, 31)).sortedBy { it.second },
            info.map { Regex("性别:(.)   .*年龄:(\\d+) ").find(it)!!.destructured.let { (sex, age) -> sex to age.toInt() } }.sortedBy { it.second })
        // Only the relative's row offers delete; it asks first, then removes the patient.
        val row = (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_nick)?.text == "赵六" }
        row.findViewById<View>(R.id.bt_delete).performClick()
        // idle() lets the confirm dialog show before its clickable "删除" text is searched for.
        idle()
        latestDialogRoot().find(View::class.java)
            .first { it is TextView && it.text == "删除" && it.isClickable }.performClick()
        waitFor("relative deleted") { patients().size == 1 }
        // The patient left is the self profile.
        assertEquals("1", patients().single().get("relation_type").asString)
    }

    @Test
    fun uploadRecordChecksThenStores() {
        // The "param" extra "7" is the patient id the record is stored under.
        val intent = Intent(app, MRecordUploadActivity::class.java).putExtra("param", "7")
        val a = Robolectric.buildActivity(MRecordUploadActivity::class.java, intent).setup().get()
        // The save action is a text view in the top bar found by its text; the lambda finds it
        // again on each call.
        val save = { a.findViewById<ViewGroup>(R.id.topbar).find(TextView::class.java).first { it.text == "保存上传" }.performClick() }
        save()
        assertEquals("请输入病历名称", toast())
        a.type(R.id.et_title, "体检报告")
        a.type(R.id.et_hospital, "市第一医院")
        // The title is present now, so the next refusal is for the missing diagnosis result.
        save()
        assertEquals("请输入诊断结果", toast())
        a.type(R.id.et_result, "正常")
        a.type(R.id.et_advice, "多运动")
        // A 64-byte temporary file holding bytes 0 to 63 is attached as a page picture under the
        // page name "第一页".
        val pic = File.createTempFile("record", ".jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        a.findViewById<UploadMRecordLayout>(R.id.layout_upload).addItem(pic.path, "第一页")
        save()
        waitFor("record stored") { server.rows("records").any { it.get("name")?.asString == "体检报告" } }
        val row = server.rows("records").first { it.get("name").asString == "体检报告" }
        assertEquals("7", row.get("patient_id").asString)
        // The stored content has one entry per added page, each naming its page in pic_name.
        assertEquals(listOf("第一页"), row.getAsJsonArray("content").map { it.asJsonObject.get("pic_name").asString })
        waitFor("upload toast") { toast() == "上传成功" }
    }
}
