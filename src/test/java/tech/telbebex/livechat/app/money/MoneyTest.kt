/*
 * Drives the deposit and point-store screens under Robolectric against a server started and signed
 * in for each test. Each activity is built lazily on first use and handed out only once its list
 * has loaded. Deposit requests go through order, which waits for the view model's result to change
 * and then returns the next activity the screen started, so tests can check the toasts, dialogs,
 * logs and intents that follow.
 */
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
    // JUnit builds a new instance for each test method, so every test gets its own server and
    // sign-in, and stop closes it afterwards.
    private val server = startServer().apply { signIn() }
    private val coins = DepositItem(1, 2, "", 6)
    // Waiting for at least one tab means the categories have arrived; with buyVip set, categories
    // expects the pager to open on index 1.
    private val deposit by lazy {
        buildActivity(DepositActivity::class.java, Intent().putExtra("buyVip", true)).setup().get()
            .also { await { it.binding.tabs.tabLayout.tabCount > 0 } }
    }
    private val store by lazy {
        buildActivity(PointStoreActivity::class.java).setup().get().also { await { it.binding.rvPointItem.childCount == 3 } }
    }

    @After
    fun stop() = server.stop()

    // The old result is compared by identity, so an answer equal to the previous one still counts
    // as new, while an action that sets no result leaves await waiting.
    private fun order(action: () -> Unit): Intent? {
        val before = deposit.viewModel.result.value
        action()
        await { deposit.viewModel.result.value !== before }
        return shadowOf(deposit).nextStartedActivity
    }

    private fun pay(item: DepositItem, channel: Int = 1) = order { deposit.viewModel.selectedItem = item; deposit.startDeposit(channel) }

    // Matches every message logged so far in the test, so payTypes must check that the native-pay
    // text is absent before coins is paid on channel 2.
    private fun logged(text: String) = ShadowLog.getLogs().any { text in it.msg }

    @Test
    fun categories() {
        with(deposit.binding.tabs.tabLayout) { assertEquals(listOf("金币", "VIP", "VIP专享"), List(tabCount) { getTabAt(it)!!.text }) }
        assertEquals(1, deposit.binding.vpDeposit.currentItem)
    }

    @Test
    fun chooseItem() {
        (deposit.supportFragmentManager.fragments.first { it.isResumed }.view as ViewGroup).getChildAt(0).performClick()
        assertEquals(3L, deposit.viewModel.selectedItem!!.id)
    }

    @Test
    fun startDeposit() {
        deposit.startDeposit(3)
        assertEquals("请选择充值商品", toast())
        deposit.viewModel.selectedItem = DepositItem(4, 3, "", 300)
        deposit.startDeposit(3)
        assertNotNull(dialog())
        deposit.startDeposit(1)
        assertEquals("此商品仅限VIP购买", toast())
        signIn("13800000003")
        deposit.findViewById<TextView>(R.id.payAlipay).performClick()
        assertEquals("温馨提示", dialog().findViewById<TextView>(R.id.dialogTitle).text)
        assertNotNull(order { dialog().findViewById<TextView>(R.id.dialogPositive).performClick() })
        // pay waits for a new result, so this passes only if the order goes out without another
        // prompt.
        assertNotNull(pay(DepositItem(4, 3, "", 299)))
    }

    @Test
    fun payTypes() {
        pay(DepositItem(99, 2, "", 6))
        assertEquals("商品不存在", toast())
        assertEquals(Intent.ACTION_VIEW, pay(coins)!!.action)
        // StubServer.deposit chooses by its own record of the item id: type 1 goes to the mini
        // program (14), the rest to native pay (13).
        pay(DepositItem(3, 1, "", 30), 2)
        assertTrue(logged("sendReq") && !logged("微信原生支付"))
        pay(coins, 2)
        assertTrue(logged("微信原生支付"))
    }

    @Test
    fun paidOrder() {
        server.data.h5InBrowser = false
        server.markPaid(pay(coins)!!.getStringExtra("url")!!.substringAfter("/pay/"))
        // The server cannot push, so the activity has to learn of the payment by asking before the
        // toast and new balance appear.
        await { toast() == "充值成功" }
        assertEquals("1006", deposit.findViewById<TextView>(R.id.tvBalance).text.toString())
    }

    @Test
    fun copyWechat() {
        deposit.viewModel.selectedItem = coins
        deposit.startDeposit(3)
        deposit.copyWechat("kefu002")
        assertFalse(dialog().isShowing)
        assertEquals("kefu002", deposit.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun contactService() {
        deposit.findViewById<TextView>(R.id.navRight).performClick()
        assertEquals(AppData.appConfig!!.kefuUrl, shadowOf(deposit).nextStartedActivity.getStringExtra("url"))
    }

    private fun items() = store.viewModel.pointList.value!!

    private fun exchange(row: Int, answer: String) {
        store.binding.rvPointItem.getChildAt(row).performClick()
        store.findViewById<TextView>(R.id.btnExchange).performClick()
        await { toast() == answer }
    }

    @Test
    fun pointsList() = assertEquals(listOf(true, false, false), items().map { it.selected })

    @Test
    fun selectRow() {
        store.binding.rvPointItem.getChildAt(1).performClick()
        // Pairs are selected to hideLine: the tapped row and the row above it are expected to hide
        // their line.
        assertEquals(listOf(false to true, true to true, false to false), items().map { it.selected to it.hideLine })
    }

    @Test
    fun exchangePoints() {
        exchange(0, "兑换成功")
        assertEquals("400", store.findViewById<TextView>(R.id.tvPoints).text.toString())
        exchange(2, "积分不足")
    }
}
