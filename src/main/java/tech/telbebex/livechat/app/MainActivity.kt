package tech.telbebex.livechat.app

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.faceunity.fulivedemo.R
import com.google.gson.reflect.TypeToken

import client.core.module.common.ChatTabTask
import client.core.module.common.MainViewModel
import client.core.module.common.app.global.AppContext
import client.core.module.common.base.BaseActivity
import client.core.module.common.databinding.ActivityDialogTeenModeBinding
import client.core.module.common.databinding.ActivityMainBinding
import client.core.module.common.discover.appoint.AppointFragment
import client.core.module.common.discover.home.HomeFragment
import client.core.module.common.me.MeFragment
import client.core.module.common.me.TeenModeDialog
import client.core.module.common.message.PopupMessageStore
import client.core.module.common.message.UnreadCounter
import client.core.module.common.model.GalleryEvent
import client.core.module.common.receiver.ScreenReceiver
import client.core.module.common.social.chat.ChatFragment
import client.core.module.common.social.dynamic.DynamicFragment
import client.core.module.common.task.BackgroundTask
import client.core.module.common.util.ActivityStack
import client.core.module.common.util.GsonUtils
import client.core.module.common.util.UiUtils
import client.core.module.common.widget.CommonDialog
import client.core.module.common.widget.gallery.GalleryItem

import immersive.bar.core.StatusBar

import java.lang.reflect.Type
import java.util.ArrayList

import tech.telbebex.livechat.app.R as AppR
import tech.telbebex.livechat.app.api.chat.PopupMessage
import tech.telbebex.livechat.app.app.AppData
import tech.telbebex.livechat.app.app.MyApp
import tech.telbebex.livechat.app.keepalive.GrayService
import tech.telbebex.livechat.app.keepalive.WhiteService
import tech.telbebex.livechat.app.other.WelcomeActivity

import timber.log.Timber

/**
 * Host screen with five bottom tabs. Index order is home 0, dynamic 1, appoint 2, chat 3, me 4,
 * and fragmentList, the icon arrays, imageButtons and textViews must all keep that same order.
 */
class MainActivity : BaseActivity<MainViewModel, ActivityMainBinding>() {
    override fun layoutId(): Int = AppR.layout.activity_main

    override fun viewModelClass(): Class<MainViewModel> = MainViewModel::class.java

    private var selectedTab = 0
    private lateinit var imageButtons: Array<ImageView>
    private lateinit var selectedIcons: Array<Drawable>
    private lateinit var unselectedIcons: Array<Drawable>
    private lateinit var textViews: Array<TextView>
    private lateinit var fragmentList: Array<Fragment>
    private var homeFragment: Fragment? = null
    private var dynamicFragment: Fragment? = null
    private var chatFragment: Fragment? = null
    private var meFragment: Fragment? = null
    private var appointFragment: Fragment? = null
    private val screenReceiver = ScreenReceiver()

    companion object {
        // Kept in the companion, so the last back-press time is shared by every instance rather
        // than reset when the activity is recreated.
        private var lastBackPressTime: Long = 0

        @JvmStatic
        fun bindingOf(activity: MainActivity): ActivityMainBinding = activity.binding()

        @JvmStatic
        fun showPopupMessages(activity: MainActivity, event: GalleryEvent) {
            // The gallery opens only while this activity is the current one; events arriving while
            // another activity is on top are dropped.
            if (ActivityStack.currentActivity is MainActivity) {
                val nodes = ArrayList<GalleryItem>()
                for (message in event.images) {
                    nodes.add(GalleryItem(message))
                }
                bindingOf(activity).galleryView.show(event.index, nodes, event.mode)
            }
        }
    }

    private fun removeFragment(ft: FragmentTransaction, fragment: Fragment?) {
        try {
            // When a tag was not found the fragment is null, and the !! throws. That is logged
            // here so the remaining removals in the same transaction still run.
            ft.remove(fragment!!)
        } catch (e: NullPointerException) {
            Timber.e(e, "remove fragment: $fragment")
        }
    }

    override fun onBackPressed() {
        val popupView = this.binding().galleryView
        // An open gallery takes the back press as a synthetic BACK key-down, so that press never
        // counts toward exiting.
        if (popupView.visibility == View.VISIBLE) {
            this.binding().galleryView.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            return
        }
        // Exit needs two presses within 2000 ms. Presses at t=0 and t=1500 exit; presses at t=0
        // and t=2500 only show the toast again and restart the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            UiUtils.toast("再按一次，退出应用")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            AppExit.exit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val startExtra = AppData.startExtra
        if (AppData.startExtra != null) {
            Timber.d("onCreate type:%d json:%s", startExtra!!.type, startExtra.json)
        }

        // Everything below needs a current user (the teen-mode check and the per-user prefs key),
        // so without one all activities are finished and the welcome screen starts instead.
        if (AppData.currentUser == null) {
            Timber.d("当前用户无效，重新启动app")
            ActivityStack.finishAll(true)
            val context: Context = ActivityStack.currentActivity ?: AppContext.get()
            if (ActivityStack.currentActivity == null) {
                Timber.i("当前没有activity, %s", WelcomeActivity::class.java.simpleName)
            }
            val intent = Intent(context, WelcomeActivity::class.java)
            // With no activity left the intent starts from the application context, which requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (ActivityStack.currentActivity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            Timber.d("start activity: %s", WelcomeActivity::class.java.simpleName)
            finish()
            return
        }

        if (AppData.currentUser!!.teenMode) {
            BackgroundTask.pause()
            // Any earlier teen-mode dialog is dismissed first, so TeenModeDialog.current only ever
            // tracks the one shown now.
            TeenModeDialog.current?.dialog?.dismiss()
            val teenModeDialog = TeenModeDialog(this)
            val teenModeBinding = ActivityDialogTeenModeBinding.inflate(LayoutInflater.from(teenModeDialog.context))
            teenModeBinding.setHandler(TeenModeDialog(teenModeDialog.context))
            teenModeBinding.setUser(AppData.currentUser)
            val dialog = CommonDialog(teenModeDialog.context)
            dialog.persistent = true
            dialog.setBackground(ColorDrawable(0))
            dialog.setContentView(teenModeBinding.root)
            dialog.show()
            teenModeDialog.dialog = dialog
            TeenModeDialog.current = teenModeDialog
        }

        // Load the saved popup messages of the current user, dropping the ones no longer valid
        val userId = AppData.currentUser!!.id
        // The list is replaced on every creation, so one user's messages never carry over to the
        // next; storage is keyed as "spPopupMessage:<userId>".
        PopupMessageStore.messages = ArrayList()
        val json = MyApp.prefs().getString("spPopupMessage:$userId", "")
        if (!json.isNullOrEmpty()) {
            val type: Type = object : TypeToken<ArrayList<PopupMessage>>() {}.type
            val messages = GsonUtils.fromJson(json, type) as ArrayList<PopupMessage>?
            if (messages != null) {
                val validMessages = ArrayList<PopupMessage>()
                for (message in messages) {
                    if (message.valid) {
                        validMessages.add(message)
                    }
                }
                // Writes back only when something was dropped. For example, 5 stored with 2
                // invalid saves 3; 5 all valid saves nothing.
                if (validMessages.size != messages.size) {
                    PopupMessageStore.save(userId, validMessages)
                }
                PopupMessageStore.messages.addAll(validMessages)
                Timber.d("弹窗历史:%d", PopupMessageStore.messages.size)
            }
        }

        // setShowWhenLocked exists from API 27 on; the window flags below are added on every
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
        }

        if (AppData.notificationContent.isNotEmpty()) {
            val dialog = CommonDialog(this)
            dialog.setTitle("通知消息")
            dialog.setMessage(AppData.notificationContent)
            dialog.setPositiveButton { }
            dialog.show()
        }

        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        registerReceiver(screenReceiver, filter)

        startService(Intent(this, WhiteService::class.java))
        startService(Intent(this, GrayService::class.java))

        window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        // On recreation the fragment manager restores the old fragments under these tags. Removing
        // them keeps them from sitting beside the fresh instances created below.
        if (savedInstanceState != null) {
            Timber.d("removeFragments: app crashed, Activity recreate, savedInstanceState isn't null")
            val fm = supportFragmentManager
            val mainFragment = fm.findFragmentByTag("fragment_main")
            val dynamicFragment = fm.findFragmentByTag("fragment_dynamic")
            val appointFragment = fm.findFragmentByTag("fragment_appoint")
            // Chat is tagged "main_fragment" while home is "fragment_main". These tags must match
            // the ones passed to add below.
            val chatFragment = fm.findFragmentByTag("main_fragment")
            val meFragment = fm.findFragmentByTag("me_fragment")
            val ft = fm.beginTransaction()
            removeFragment(ft, mainFragment)
            removeFragment(ft, dynamicFragment)
            removeFragment(ft, appointFragment)
            removeFragment(ft, chatFragment)
            removeFragment(ft, meFragment)
            ft.commitAllowingStateLoss()
        }

        BackgroundTask.resume()
        homeFragment = HomeFragment()
        dynamicFragment = DynamicFragment()
        appointFragment = AppointFragment()
        chatFragment = ChatFragment()
        meFragment = MeFragment()

        // This order defines the tab indices used by selectedTab and onTabClicked.
        fragmentList = arrayOf(homeFragment!!, dynamicFragment!!, appointFragment!!, chatFragment!!, meFragment!!)

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.add(AppR.id.home_frame_layout, homeFragment!!, "fragment_main")
        ft.add(AppR.id.home_frame_layout, dynamicFragment!!, "fragment_dynamic")
        ft.add(AppR.id.home_frame_layout, appointFragment!!, "fragment_appoint")
        ft.add(AppR.id.home_frame_layout, chatFragment!!, "main_fragment")
        ft.add(AppR.id.home_frame_layout, meFragment!!, "me_fragment")

        // 加载图标
        unselectedIcons = arrayOf(UiUtils.getDrawable(AppR.drawable.icon_home), UiUtils.getDrawable(AppR.drawable.icon_dynamic), UiUtils.getDrawable(AppR.drawable.icon_appoint), UiUtils.getDrawable(AppR.drawable.icon_chat), UiUtils.getDrawable(AppR.drawable.icon_me))
        selectedIcons = arrayOf(UiUtils.getDrawable(AppR.drawable.icon_home_selected), UiUtils.getDrawable(AppR.drawable.icon_dynamic_selected), UiUtils.getDrawable(AppR.drawable.icon_appoint_selected), UiUtils.getDrawable(AppR.drawable.icon_chat_selected), UiUtils.getDrawable(AppR.drawable.icon_me_selected))
        imageButtons = arrayOf(findViewById(AppR.id.ivHome), findViewById(AppR.id.ivDynamic), findViewById(AppR.id.ivAppoint), findViewById(AppR.id.ivChat), findViewById(AppR.id.ivMe))
        textViews = arrayOf(findViewById(AppR.id.tvHome), findViewById(AppR.id.tvDynamic), findViewById(AppR.id.tvAppoint), findViewById(AppR.id.tvChat), findViewById(AppR.id.tvMe))

        selectedTab = 0
        // A "page" extra equal to "chat" opens the chat tab (index 3); a missing or different
        // value opens home.
        if ("chat" == intent.getStringExtra("page")) selectedTab = 3

        if (selectedTab == 0) {
            StatusBar.setTransparent(this, true)
            StatusBar.darkFont(this)
        } else {
            StatusBar.setTransparent(this, true)
            StatusBar.lightFont(this)
        }
        imageButtons[selectedTab].setImageDrawable(selectedIcons[selectedTab])
        textViews[selectedTab].setTextColor(UiUtils.getColor(R.color.colorPrimary))

        fm.beginTransaction().also {
            // The isAdded check keeps the same fragment from being added twice to the container.
            if (!fragmentList[selectedTab].isAdded) {
                it.add(AppR.id.home_frame_layout, fragmentList[selectedTab])
            }
            it.show(fragmentList[selectedTab])
            it.commit()
        }

        UnreadCounter.unreadCount.observe(this, {
            var count: Long = 0
            if (it != null) {
                count = it
            }
            // Counts above 99 show as "99+", counts of 1 to 99 show the number, and 0 or a null
            // count gives null text. For example, 150 becomes "99+" and 7 becomes "7".
            val text: String? = if (count > 99) {
                "99+"
            } else if (count > 0) {
                count.toString()
            } else {
                null
            }
            Timber.d("unreadCount: $text")
            bindingOf(this).setUnreadCount(text)
        })

        viewModel().galleryEvent.observe(this, {
            if (it != null) {
                showPopupMessages(this, it)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without a user onCreate returned before registering.
        if (::fragmentList.isInitialized) unregisterReceiver(screenReceiver)
    }

    override fun onResume() {
        super.onResume()
        // A start extra of type 1 launches a call from its JSON, posted 10 ms later on the main
        // thread.
        if (AppData.startExtra != null && AppData.startExtra!!.type == 1) {
            Timber.d("从通知唤起呼叫, json:%s", AppData.startExtra!!.json)
            Handler().postDelayed(CallLaunchTask(AppData.startExtra!!.json), 10)
        }

        // Teen mode is checked again on every resume, which pauses background tasks and replaces
        // the dialog; otherwise background tasks resume.
        if (AppData.currentUser!!.teenMode) {
            BackgroundTask.pause()
            TeenModeDialog.current?.dialog?.dismiss()
            val teenModeDialog = TeenModeDialog(this)
            val teenModeBinding = ActivityDialogTeenModeBinding.inflate(LayoutInflater.from(teenModeDialog.context))
            teenModeBinding.setHandler(TeenModeDialog(teenModeDialog.context))
            teenModeBinding.setUser(AppData.currentUser)
            val dialog = CommonDialog(teenModeDialog.context)
            dialog.persistent = true
            dialog.setBackground(ColorDrawable(0))
            dialog.setContentView(teenModeBinding.root)
            dialog.show()
            teenModeDialog.dialog = dialog
            TeenModeDialog.current = teenModeDialog
        } else {
            BackgroundTask.resume()
        }
    }

    fun onTabClicked(view: View) {
        // Any view id not listed below falls through to index 0 (home).
        var index = 0
        when (view.id) {
            AppR.id.appointEntry -> index = 2
            AppR.id.layoutAppoint -> index = 2
            AppR.id.layoutChat -> {
                // The chat task is launched on every chat tap, even when chat is already the
                // selected tab.
                viewModel().launch(false, ChatTabTask(null))
                index = 3
            }
            AppR.id.layoutDynamic -> index = 1
            AppR.id.layoutMe -> index = 4
        }

        StatusBar.setTransparent(this, true)
        if (index == 0) {
            StatusBar.darkFont(this)
        } else {
            StatusBar.lightFont(this)
        }

        // currentTab is published even when the tab does not change.
        viewModel().currentTab.value = index
        // Tapping the selected tab again skips the fragment transaction.
        if (selectedTab != index) {
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            ft.hide(fragmentList[selectedTab])
            if (!fragmentList[index].isAdded) {
                ft.add(AppR.id.home_frame_layout, fragmentList[index])
            }
            ft.show(fragmentList[index])
            ft.commit()
        }
        // The old tab is deselected before the new one is selected, so when both indices are equal
        // the tab still ends up selected.
        imageButtons[selectedTab].setImageDrawable(unselectedIcons[selectedTab])
        textViews[selectedTab].setTextColor(UiUtils.getColor(AppR.color.grey_53))
        imageButtons[index].setImageDrawable(selectedIcons[index])
        textViews[index].setTextColor(UiUtils.getColor(R.color.colorPrimary))
        selectedTab = index
    }
}
