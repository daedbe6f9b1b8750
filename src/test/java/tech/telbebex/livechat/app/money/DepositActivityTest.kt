package tech.telbebex.livechat.app.money

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import livechat.common.app.core.util.H5Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.TestSupport
import tech.telbebex.livechat.app.api.money.DepositItem
import tech.telbebex.livechat.app.app.AppConfig
import tech.telbebex.livechat.app.app.AppData

@RunWith(RobolectricTestRunner::class)
class DepositActivityTest {
    private val server = TestSupport.startServer()
    private val coins = DepositItem(1, 2, "60金币", 6)

    init {
        server.data.h5InBrowser = false
    }

    @After
    fun stop() = server.stop()

    private fun open(buyVip: Boolean = false): DepositActivity {
        TestSupport.signIn()
        val intent = Intent().putExtra("buyVip", buyVip)
        val activity = Robolectric.buildActivity(DepositActivity::class.java, intent).setup().get()
        TestSupport.await { activity.binding.tabs.tabLayout.tabCount > 0 }
        return activity
    }

    /** The row at [position] of the visible category page. */
    private fun DepositActivity.item(position: Int): View {
        lateinit var list: RecyclerView
        TestSupport.await {
            list = supportFragmentManager.fragments.first { it.isResumed }.view as RecyclerView
            list.childCount > position
        }
        return list.getChildAt(position)
    }

    private fun DepositActivity.click(id: Int) = binding.root.findViewById<View>(id).performClick()

    /** Runs [action], waits for the order's answer and returns the screen it opened. */
    private fun DepositActivity.order(action: () -> Unit): Intent? {
        val before = viewModel.result.value
        action()
        TestSupport.await { viewModel.result.value !== before }
        return shadowOf(this).nextStartedActivity
    }

    private fun DepositActivity.pay(item: DepositItem, channel: Int) = order {
        viewModel.selectedItem = item
        startDeposit(channel)
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun Intent?.isH5() = this!!.component!!.className == H5Activity::class.java.name

    @Test
    fun categoriesBecomeTabsAndPages() {
        val activity = open(buyVip = true)
        val tabs = activity.binding.tabs.tabLayout
        assertEquals(listOf("金币", "VIP", "VIP专享"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(1, activity.binding.vpDeposit.currentItem)
        assertEquals("月度VIP", activity.item(0).findViewById<TextView>(R.id.tvName).text)
        assertEquals("1000", activity.findViewById<TextView>(R.id.tvBalance).text)
    }

    @Test
    fun choosingAnItemSelectsIt() {
        val activity = open()
        activity.item(1).performClick()
        activity.item(0).performClick()
        assertEquals(1L, activity.viewModel.selectedItem!!.id)
        TestSupport.await { activity.item(0).isSelected && !activity.item(1).isSelected }
    }

    @Test
    fun payButtonSubmitsTheChosenItem() {
        val activity = open()
        activity.item(0).performClick()
        assertTrue(activity.order { activity.click(R.id.payAlipay) }.isH5())
    }

    @Test
    fun ordersArePaidByTheirPayType() {
        val activity = open()
        assertTrue(activity.pay(coins, 1).isH5())
        activity.pay(DepositItem(99, 2, "下架商品", 6), 1)
        assertEquals("商品不存在", toast())
        server.data.h5InBrowser = true
        shadowOf(activity.application).checkActivities(true)
        activity.pay(coins, 1)
        assertEquals("请先安装支付宝", toast())
        val browser = ComponentName("com.android.browser", "Browser")
        val packages = shadowOf(activity.packageManager)
        packages.addActivityIfNotPresent(browser)
        packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
        })
        assertTrue(activity.pay(coins, 1)!!.dataString!!.contains("/pay/T"))
        // WeChat signed as the SDK checks, so sendReq goes on and logs the request type.
        val sdk = javaClass.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")!!.readBytes()
        packages.installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(Regex("308202eb[0-9a-f]+").find(String(sdk, Charsets.ISO_8859_1))!!.value))
        })
        fun sent(type: Int) = ShadowLog.getLogs().any { it.msg == "sendReq, req type = $type" }
        activity.pay(DepositItem(3, 1, "月度VIP", 30), 2)
        assertTrue(sent(19) && !sent(5))
        activity.pay(coins, 2)
        assertTrue(sent(5))
    }

    @Test
    fun paidOrderUpdatesTheBalance() {
        val activity = open()
        server.markPaid(activity.pay(coins, 1)!!.getStringExtra("url")!!.substringAfter("/pay/"))
        TestSupport.await { toast() == "充值成功" }
        assertEquals("1006", activity.findViewById<TextView>(R.id.tvBalance).text)
    }

    @Test
    fun copyWechatClosesTheSupportDialogAndCopiesTheId() {
        val activity = open()
        activity.item(0).performClick()
        activity.click(R.id.payManual)
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        TestSupport.await { list.childCount == 2 }
        list.getChildAt(1).findViewById<View>(R.id.btnCopy).performClick()
        assertFalse(dialog.isShowing)
        val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("kefu002", clip.getItemAt(0).text)
        assertEquals("微信号已复制，请打开微信联系客服", toast())
    }

    @Test
    fun navBarReachesCustomerService() {
        val activity = open()
        activity.click(R.id.navRight)
        val h5 = Robolectric.buildActivity(H5Activity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals(AppData.appConfig!!.kefuUrl, shadowOf(h5.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals("联系客服", h5.findViewById<TextView>(R.id.navTitle).text)
    }

    @Test
    fun startDepositChecksInOrder() {
        val activity = open()
        activity.startDeposit(3)
        assertEquals("请选择充值商品", toast())
        activity.viewModel.selectedItem = DepositItem(4, 3, "VIP礼包", 98)
        activity.startDeposit(3)
        assertEquals("人工代充", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogTitle).text)
        activity.startDeposit(1)
        assertEquals("此商品仅限VIP购买", toast())
        AppData.appConfig = AppConfig(emptyList(), null, "", "")
        activity.startDeposit(3)
        assertEquals("人工代充请联系客服", toast())
        TestSupport.signIn("13800000003")
        assertTrue(activity.order { activity.startDeposit(1) }.isH5())
    }

    @Test
    fun pricesFrom300AskFirst() {
        val activity = open()
        activity.viewModel.selectedItem = DepositItem(2, 2, "3000金币", 300)
        activity.startDeposit(1)
        assertEquals("温馨提示", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogTitle).text)
        val confirmed = ShadowDialog.getLatestDialog()
        assertTrue(activity.order { confirmed.findViewById<View>(R.id.dialogPositive).performClick() }.isH5())
        assertTrue(activity.pay(DepositItem(1, 2, "60金币", 299), 1).isH5())
        assertSame(confirmed, ShadowDialog.getLatestDialog())
    }
}
