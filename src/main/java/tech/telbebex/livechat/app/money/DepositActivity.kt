/*
 * Lets the user choose a deposit item from tabbed category pages, submits a payment order, and
 * sends the returned order to WeChat native pay, a WeChat mini program, or a web page. The view
 * model's result LiveData drives the screen by protocol: 1 builds the pager and tabs from the
 * loaded categories, 2 passes the order response to handleDepositResponse, and 3 shows success and
 * rebinds. startDeposit, exposed to the layout as the handler, checks the selection before it
 * submits or opens a dialog. copyWechat dismisses the customer-service dialog kept in tipDialog
 * and copies the chosen WeChat ID.
 */
package tech.telbebex.livechat.app.money

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import livechat.common.app.core.adapter.BindingAdapter
import livechat.common.app.core.adapter.DepositPagerAdapter
import livechat.common.app.core.adapter.NavConfig
import livechat.common.app.core.base.BaseVmActivity
import livechat.common.app.core.callback.WechatCopyCallback
import livechat.common.app.core.databinding.ActivityDepositBinding
import livechat.common.app.core.databinding.DialogDepositKefuBinding
import livechat.common.app.core.dialog.TipDialog
import livechat.common.app.core.money.DepositCategoryFragment
import livechat.common.app.core.money.DepositViewModel
import livechat.common.app.core.money.DismissAction
import livechat.common.app.core.util.JsonUtils
import livechat.common.app.core.util.Navigator
import livechat.common.app.core.util.ToastUtil
import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.api.ApiLogger
import tech.telbebex.livechat.app.api.Response
import tech.telbebex.livechat.app.api.WeChat
import tech.telbebex.livechat.app.api.money.DepositOrder
import tech.telbebex.livechat.app.api.money.DepositRequest
import tech.telbebex.livechat.app.api.money.DepositUrl
import tech.telbebex.livechat.app.api.money.DepositWXResp
import tech.telbebex.livechat.app.api.money.DepositWxMiniProgram
import tech.telbebex.livechat.app.app.AppData
import timber.log.Timber

class DepositActivity : BaseVmActivity<DepositViewModel, ActivityDepositBinding>(),
    WechatCopyCallback {

    /**
     * Created only on the first protocol-1 result; later results reuse it with the fragments and
     * names it was built with.
     */
    private lateinit var adapter: DepositPagerAdapter

    /**
     * Assigned only on the native WeChat pay path, using the app ID carried by that order.
     */
    private lateinit var api: IWXAPI

    /**
     * Holds only the customer-service dialog so copyWechat can close it; it stays null until that
     * dialog has been shown, and the large-amount dialog is never stored here.
     */
    private var tipDialog: TipDialog? = null

    override fun getViewModelClass() = DepositViewModel::class.java

    override fun getLayoutId() = R.layout.activity_deposit

    override fun initView() {
        binding.navConfig = NavConfig(
            center = "我的余额",
            rightClickEvent = { ContactService.contact() },
            rightText = "联系客服"
        )
        binding.handler = this
        viewModel.result.observe(this, {
            val response = it as Response<*>
            when (it.protocol) {
                // deposit categories loaded
                1 -> {
                    binding.viewModel = viewModel
                    // Categories without items are dropped before anything is built, so fragments,
                    // tab names and tab titles all come from the same filtered list and share
                    // indexes.
                    val categories = viewModel.depositInfo().categories.filter { category ->
                        category.items.isNotEmpty()
                    }
                    val fragments = categories.map { category ->
                        val type = category.type
                        DepositCategoryFragment().apply {
                            arguments = Bundle().apply {
                                // Each page fragment receives only its category type, under the
                                // key "type".
                                putInt("type", type)
                            }
                        }
                    }
                    val categoryNames = categories.map {
                        it.name
                    }
                    if (!this::adapter.isInitialized) {
                        adapter = DepositPagerAdapter(
                            supportFragmentManager,
                            fragments,
                            categoryNames
                        )
                    }
                    binding.vpDeposit.adapter = adapter
                    categoryNames.forEach { name ->
                        binding.tabs.addTitle(name)
                    }
                    val buyVip = intent.getBooleanExtra("buyVip", false)
                    val currentItem = if (buyVip) {
                        // With buyVip set, the first category whose type is 1 is opened;
                        // indexOfFirst gives -1 when there is none, which falls back to tab 0. For
                        // filtered types [2, 1, 3] the index is 1.
                        val index = categories.indexOfFirst { category ->
                            category.type == 1
                        }.let {
                            if (it == -1) 0 else it
                        }
                        Timber.d("currentItem: $index")
                        index
                    } else 0
                    binding.tabs.setupWithViewPager(binding.vpDeposit)
                    val tabLayout = binding.tabs.tabLayout
                    binding.vpDeposit.addOnPageChangeListener(
                        TabLayout.TabLayoutOnPageChangeListener(
                            tabLayout
                        )
                    )
                    // Set after the tab linkage and page listener are in place, so the initial tab
                    // highlight follows the chosen page.
                    binding.vpDeposit.currentItem = currentItem
                }
                // deposit order submitted
                2 -> {
                    // The cast expects the outer response's data to be another Response that wraps
                    // the DepositOrder.
                    handleDepositResponse(
                        response.data as Response<DepositOrder>
                    )
                }
                // deposit completed
                3 -> {
                    ToastUtil.show("充值成功")
                    // Reassigning the view model makes the bound views read its values again after
                    // the deposit.
                    binding.viewModel = viewModel
                }
            }
        })
    }

    /**
     * On failure it logs the code and message and shows the message. On success it branches on
     * payType: 14 reads a mini-program user name and path from the order data, 13 reads native pay
     * parameters and sends a PayReq, and any other value reads a URL. The URL opens in an external
     * browser when its browser flag is set and in the in-app H5 page otherwise.
     */
    private fun handleDepositResponse(resp: Response<DepositOrder>) {
        if (!resp.isSuccess) {
            ApiLogger.error("充值下单失败 code:${resp.code} message:${resp.message}")
            ToastUtil.show(resp.message)
            return
        }
        // Throws if a successful response carries no data.
        val depositOrder = resp.data!!
        if (depositOrder.payType == 14) {
            val weChatMiniProgram =
                JsonUtils.parse(depositOrder.data, DepositWxMiniProgram::class.java)
            WeChat.launchMiniProgram(weChatMiniProgram.userName, weChatMiniProgram.path)
        } else if (depositOrder.payType == 13) {
            // Parsing and sending are wrapped here, so a bad payload or send failure ends in a log
            // entry and a failure toast rather than propagating.
            try {
                val weChat = JsonUtils.parse(depositOrder.data, DepositWXResp::class.java)
                api = WXAPIFactory.createWXAPI(this, weChat.appId)
                val payReq = PayReq().apply {
                    appId = weChat.appId
                    nonceStr = weChat.nonceStr
                    sign = weChat.sign
                    packageValue = weChat.packageValue
                    prepayId = weChat.prepayId
                    partnerId = weChat.partnerId
                    timeStamp = weChat.timestamp
                }
                ApiLogger.info("微信原生支付 tradeNo:${depositOrder.tradeNo}")
                api.sendReq(payReq)
            } catch (e: Exception) {
                ApiLogger.info("微信原生支付失败 tradeNo:${depositOrder.tradeNo} e:${e.message}")
                Timber.e("支付失败, 订单ID: %s 错误 %s", depositOrder.tradeNo, e.stackTrace)
                ToastUtil.show("支付失败")
            }
        } else {
            val depositUrl = JsonUtils.parse(depositOrder.data, DepositUrl::class.java)
            if (depositUrl.browser) {
                ApiLogger.info("充值浏览器打开h5支付 url:${depositUrl.url}")
                Navigator.openBrowser(
                    this,
                    depositUrl.url,
                    if (depositOrder.channelType == 2) "请先安装微信" else "请先安装支付宝"
                )
            } else {
                ApiLogger.info("充值h5支付 url:${depositUrl.url}")
                Navigator.openH5(depositUrl.url, "充值")
            }
        }
    }

    /**
     * Checks run in this order: an item must be selected; channelType 3 only opens the
     * customer-service dialog and never submits an order; type-3 items need an active VIP; a price
     * of 300 or more submits only from the confirm button. Anything else submits immediately, so
     * 299 goes straight through while 300 shows the dialog.
     */
    fun startDeposit(channelType: Int) {
        ApiLogger.info("用户点击充值")
        if (viewModel.selectedItem == null) {
            ToastUtil.show("请选择充值商品")
            ApiLogger.error("请选择充值商品")
            return
        }
        if (channelType == 3) {
            ApiLogger.error("人工充值")
            // Throws if the app config has not been loaded.
            val appConfig = AppData.appConfig!!
            if (appConfig.keFuWeChats.isEmpty()) {
                ToastUtil.show("人工代充请联系客服")
                return
            }
            val kefuBinding =
                DialogDepositKefuBinding.inflate(LayoutInflater.from(this))
            kefuBinding.tip = "人工代充请加客服微信进行操作"
            kefuBinding.recyclerView.layoutManager = LinearLayoutManager(this)
            // The activity is passed as the last argument, alongside the row layout for each
            // WeChat ID.
            kefuBinding.recyclerView.adapter = BindingAdapter(
                AppData.appConfig!!.keFuWeChats,
                R.layout.item_deposit_kefu_wechat,
                55,
                20, this
            )
            TipDialog(this).run {
                setTitle("人工代充")
                setView(kefuBinding.root)
                cancelable = true
                setPositive("我知道了", DismissAction)
                show()
                // Stored after show so that copyWechat can dismiss the dialog later.
                tipDialog = this
            }
            return
        }
        // Assumes a logged-in user; currentUser!! throws otherwise.
        if (viewModel.selectedItem!!.type == 3 && !AppData.currentUser!!.vipInUse()) {
            ApiLogger.error("此商品仅限VIP购买 ${viewModel.selectedItem!!.name}")
            ToastUtil.show("此商品仅限VIP购买")
            return
        }
        if (viewModel.selectedItem!!.price >= 300) {
            TipDialog(this).run {
                setTitle("温馨提示")
                setMessage("理性消费，谨防诈骗！如遇问题请联系客服进行反馈处理！若继续支付则点击确定！")
                // selectedItem is read again when the button is tapped, so the item selected at
                // that moment is the one submitted.
                setConfirm {
                    ApiLogger.info("超过300元用户确认充值 ${viewModel.selectedItem!!.name}")
                    viewModel.submitDeposit(DepositRequest(viewModel.selectedItem!!.id, channelType))
                }
                setCancel {
                    ApiLogger.info("超过300元用户取消了充值 ${viewModel.selectedItem!!.name}")
                }
                show()
            }
            return
        }
        ApiLogger.info("用户充值下单 ${viewModel.selectedItem!!.name}")
        viewModel.submitDeposit(DepositRequest(viewModel.selectedItem!!.id, channelType))
    }

    override fun copyWechat(wechat: String) {
        // The dialog is closed before the ID is copied, and the toast then tells the user to open
        // WeChat.
        tipDialog?.dismiss()
        val manager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        manager.setText(wechat)
        ToastUtil.show("微信号已复制，请打开微信联系客服")
    }
}
