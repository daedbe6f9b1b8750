package tech.telbebex.livechat.app.money

import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.TestSupport

@RunWith(RobolectricTestRunner::class)
class PointStoreActivityTest {
    private val server = TestSupport.startServer()

    @After
    fun stop() = server.stop()

    private fun open(): PointStoreActivity {
        TestSupport.signIn()
        val activity = Robolectric.buildActivity(PointStoreActivity::class.java).setup().get()
        TestSupport.await { activity.binding.rvPointItem.childCount == 3 }
        return activity
    }

    private fun PointStoreActivity.row(position: Int) = binding.rvPointItem.getChildAt(position)

    private fun PointStoreActivity.exchange() = findViewById<View>(R.id.btnExchange).performClick()

    private fun PointStoreActivity.points() = findViewById<TextView>(R.id.tvPoints).text

    @Test
    fun listsTheServersItemsWithTheFirstSelected() {
        val activity = open()
        assertEquals("10金币", activity.row(0).findViewById<TextView>(R.id.tvName).text)
        assertEquals(listOf(true, false, false), (0..2).map { activity.row(it).isSelected })
        assertEquals("500", activity.points())
    }

    @Test
    fun selectingARowHidesItsLineAndTheOneAbove() {
        val activity = open()
        val items = activity.viewModel.pointList.value!!
        activity.row(1).performClick()
        assertEquals(listOf(false, true, false), items.map { it.selected })
        assertEquals(listOf(true, true, false), items.map { it.hideLine })
        activity.row(2).performClick()
        TestSupport.await { !activity.row(1).isSelected }
        assertEquals(listOf(false, true, true), items.map { it.hideLine })
        assertEquals(View.INVISIBLE, activity.row(1).findViewById<View>(R.id.line).visibility)
        assertEquals(View.VISIBLE, activity.row(0).findViewById<View>(R.id.line).visibility)
    }

    @Test
    fun exchangingTheSelectedItemDeductsItsPoints() {
        val activity = open()
        activity.exchange()
        TestSupport.await { ShadowToast.getTextOfLatestToast() == "兑换成功" }
        assertEquals("400", activity.points())
    }

    @Test
    fun exchangeIsRefusedWhenPointsDoNotSuffice() {
        val activity = open()
        activity.row(2).performClick()
        activity.exchange()
        TestSupport.await { ShadowToast.getTextOfLatestToast() == "积分不足" }
        assertEquals("500", activity.points())
        assertEquals(500L, server.data.users[0].points)
    }
}
