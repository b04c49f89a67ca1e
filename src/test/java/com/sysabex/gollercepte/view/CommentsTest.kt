package com.sysabex.gollercepte.view

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.StubBackend
import com.sysabex.gollercepte.view.AccountScreens.alert
import com.sysabex.gollercepte.view.AccountScreens.idleUntil
import com.sysabex.gollercepte.view.AccountScreens.message
import com.sysabex.gollercepte.view.AccountScreens.texts
import com.sysabex.gollercepte.view.activities.CommentsActivity
import com.sysabex.gollercepte.view.fragments.MatchCommentsFragment
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The comments of a match, opened from the match detail's comment count. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class CommentsTest {

    companion object {
        lateinit var backend: StubBackend
        @BeforeClass @JvmStatic fun start() { backend = StubBackend.start(0, null); AccountScreens.backend = backend }
        @AfterClass @JvmStatic fun stop() = backend.stop()
    }

    @Before
    fun setUp() = AccountScreens.reset()

    /** Comments 1..n of an event, the higher the id the newer. */
    private fun seedComments(type: String, id: String, n: Int) = backend.seed("comments", (1..n).joinToString(",", "[", "]") {
        """{"id":$it,"eventType":"$type","eventId":"$id","userNickName":"Taraftar$it","text":"Yorum $it","timestamp":"12.05.2024 21:$it"}"""
    })

    private fun rows(list: RecyclerView) = (0 until list.childCount).map { texts(list.getChildAt(it)) }

    @Test
    fun matchCommentsListCountPostReadBackAndComplain() {
        backend.seed("matches", "[${MatchTabsTest.match("m7", "COMPLETED")}]")
        seedComments("MATCH", "m7", 12)
        AccountScreens.signIn("ali")
        val detail = MatchTabsTest.openMatch(MatchTabsTest.match("m7", "COMPLETED"))
        val count = detail.findViewById<TextView>(R.id.txt_chat_count)
        idleUntil { count.text.toString() == "12" }
        count.performClick()
        val intent = shadowOf(detail).nextStartedActivity
        val comments = Robolectric.buildActivity(CommentsActivity::class.java, intent).setup().get()
        // The first visit of a signed-in user starts with the rules of commenting.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val list = comments.findViewById<RecyclerView>(R.id.tribun_list)
        idleUntil { list.adapter!!.itemCount == 10 && list.childCount > 1 }
        assertEquals(listOf(listOf("Taraftar12", "12.05.2024 21:12", "Yorum 12", "Şikayet et"), listOf("Taraftar11", "12.05.2024 21:11", "Yorum 11", "Şikayet et")),
            rows(list).take(2))
        // The count is a request of its own, which may answer after the list.
        idleUntil { comments.findViewById<TextView>(R.id.txt_chat_count).text.toString() == "12" }

        // A signed-in user writes; the backend keeps the trimmed text and the field empties.
        val field = comments.findViewById<EditText>(R.id.tribun_edt_comment)
        field.setText("  Harika maç!\n")
        comments.findViewById<View>(R.id.tribun_btn_send).performClick()
        idleUntil { backend.get("comments").asJsonArray.size() == 13 && field.text.isEmpty() }
        assertEquals("Harika maç!", backend.get("comments").asJsonArray[12].asJsonObject["text"].asString)

        // Complaining about a comment: the backend's answer shows and the row is marked.
        list.getChildAt(0).findViewById<View>(R.id.tv_comment_complain).performClick()
        assertEquals("Şikayetiniz alındı.", alert().message())
        idleUntil { texts(list.getChildAt(0)).last() == "Şikayet edildi" }
        assertEquals("12", backend.get("complaints").asJsonArray[0].asJsonObject["entryId"].asString)

        // Back on the comments later: the new comment is on top and counted.
        val again = Robolectric.buildActivity(CommentsActivity::class.java, intent).setup().get()
        val list2 = again.findViewById<RecyclerView>(R.id.tribun_list)
        idleUntil { list2.childCount > 1 && texts(list2.getChildAt(0)).contains("Harika maç!") }
        idleUntil { again.findViewById<TextView>(R.id.txt_chat_count).text.toString() == "13" }
        assertEquals("Şikayet edildi", texts(list2.getChildAt(1)).last())
    }

    /** Pages of ten, older ones as the list is scrolled to its end; a return to the screen starts over and pages again. */
    @Test
    fun commentsPageByTenAndStartOverOnReturn() {
        seedComments("NEWS", "n1", 25)
        val screen = Robolectric.buildActivity(CommentsActivity::class.java,
            CommentsActivity.newIntent(app, "n1", "Transfer haberi", MatchCommentsFragment.CommentSource.NEWS)).setup()
        // A guest reads but is asked to log in before writing.
        assertEquals(View.VISIBLE, screen.get().findViewById<View>(R.id.login_check).visibility)
        assertEquals(View.GONE, screen.get().findViewById<View>(R.id.tribun_comment_bar).visibility)
        val list = screen.get().findViewById<RecyclerView>(R.id.tribun_list)
        // Scrolled to the end while waiting, as a user would, until the next page is in.
        for (size in listOf(10, 20, 25)) {
            idleUntil { list.scrollBy(0, 100000); list.adapter!!.itemCount == size && list.childCount > 0 }
        }
        idleUntil { texts(list.getChildAt(list.childCount - 1)).contains("Yorum 1") }
        assertEquals(25, list.adapter!!.itemCount)

        // Back at the top, left and opened again (with the list's end in view, the reload's first page would page on at once).
        list.scrollToPosition(0)
        screen.pause().resume()
        idleUntil { list.adapter!!.itemCount == 10 && list.childCount > 0 }
        idleUntil { list.scrollBy(0, 100000); list.adapter!!.itemCount == 20 }
    }
}
