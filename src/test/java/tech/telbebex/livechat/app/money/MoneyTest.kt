package tech.telbebex.livechat.app.money

import android.content.ClipboardManager
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog as dialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as toast
import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.TestSupport.await
import tech.telbebex.livechat.app.TestSupport.signIn
import tech.telbebex.livechat.app.TestSupport.startServer
import tech.telbebex.livechat.app.api.money.DepositItem
import tech.telbebex.livechat.app.app.*

@RunWith(RobolectricTestRunner::class)
class MoneyTest {
    private val server = startServer().apply { signIn() }
    private val coins = DepositItem(1, 2, "", 6)
    private val a by lazy {
        buildActivity(DepositActivity::class.java, Intent().putExtra("buyVip", true)).setup().get()
            .also { await { it.binding.tabs.tabLayout.tabCount > 0 } }
    }
    private val p by lazy {
        buildActivity(PointStoreActivity::class.java).setup().get().also { await { it.binding.rvPointItem.childCount == 3 } }
    }

    @After
    fun stop() = server.stop()

    private fun order(action: () -> Unit): Intent? {
        val before = a.viewModel.result.value
        action()
        await { a.viewModel.result.value !== before }
        return shadowOf(a).nextStartedActivity
    }

    private fun pay(item: DepositItem, channel: Int = 1) = order { a.viewModel.selectedItem = item; a.startDeposit(channel) }

    private fun logged(text: String) = ShadowLog.getLogs().any { text in it.msg }

    @Test
    fun d1Categories() {
        with(a.binding.tabs.tabLayout) { assertEquals(listOf("金币", "VIP", "VIP专享"), List(tabCount) { getTabAt(it)!!.text }) }
        assertEquals(1, a.binding.vpDeposit.currentItem)
    }

    @Test
    fun d2ChooseItem() {
        (a.supportFragmentManager.fragments.first { it.isResumed }.view as ViewGroup).getChildAt(0).performClick()
        assertEquals(3L, a.viewModel.selectedItem!!.id)
    }

    @Test
    fun d3StartDeposit() {
        a.startDeposit(3)
        assertEquals("请选择充值商品", toast())
        a.viewModel.selectedItem = DepositItem(4, 3, "", 300)
        a.startDeposit(3)
        assertNotNull(dialog())
        a.startDeposit(1)
        assertEquals("此商品仅限VIP购买", toast())
        signIn("13800000003")
        a.findViewById<TextView>(R.id.payAlipay).performClick()
        assertEquals("温馨提示", dialog().findViewById<TextView>(R.id.dialogTitle).text)
        assertNotNull(order { dialog().findViewById<TextView>(R.id.dialogPositive).performClick() })
        assertNotNull(pay(DepositItem(4, 3, "", 299)))
    }

    @Test
    fun d4PayTypes() {
        pay(DepositItem(99, 2, "", 6))
        assertEquals("商品不存在", toast())
        assertEquals(Intent.ACTION_VIEW, pay(coins)!!.action)
        pay(DepositItem(3, 1, "", 30), 2)
        assertTrue(logged("sendReq") && !logged("微信原生支付"))
        pay(coins, 2)
        assertTrue(logged("微信原生支付"))
    }

    @Test
    fun d5PaidOrder() {
        server.data.h5InBrowser = false
        server.markPaid(pay(coins)!!.getStringExtra("url")!!.substringAfter("/pay/"))
        await { toast() == "充值成功" }
        assertEquals("1006", a.findViewById<TextView>(R.id.tvBalance).text.toString())
    }

    @Test
    fun d6CopyWechat() {
        a.viewModel.selectedItem = coins
        a.startDeposit(3)
        a.copyWechat("kefu002")
        assertFalse(dialog().isShowing)
        assertEquals("kefu002", a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun d7ContactService() {
        a.findViewById<TextView>(R.id.navRight).performClick()
        assertEquals(AppData.appConfig!!.kefuUrl, shadowOf(a).nextStartedActivity.getStringExtra("url"))
    }

    private fun items() = p.viewModel.pointList.value!!

    private fun exchange(row: Int, answer: String) {
        p.binding.rvPointItem.getChildAt(row).performClick()
        p.findViewById<TextView>(R.id.btnExchange).performClick()
        await { toast() == answer }
    }

    @Test
    fun p1PointsList() = assertEquals(listOf(true, false, false), items().map { it.selected })

    @Test
    fun p2SelectRow() {
        p.binding.rvPointItem.getChildAt(1).performClick()
        assertEquals(listOf(false to true, true to true, false to false), items().map { it.selected to it.hideLine })
    }

    @Test
    fun p3Exchange() {
        exchange(0, "兑换成功")
        assertEquals("400", p.findViewById<TextView>(R.id.tvPoints).text.toString())
        exchange(2, "积分不足")
    }
}
