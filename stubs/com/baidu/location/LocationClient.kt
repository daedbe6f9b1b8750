// Stand-in for the Baidu location SDK: fixes come from Android's LocationManager, their city from Geocoder.
package com.baidu.location

import android.content.Context
import android.location.Geocoder
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import timber.log.Timber

/**
 * Call registerLocationListener before start, since each fix reads the lateinit listener; start
 * subscribes every enabled provider on the main looper, and stop unsubscribes and clears
 * isStarted.
 */
class BDLocation(val longitude: Double, val latitude: Double, val province: String?, val city: String?, val addrStr: String?)

abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(location: BDLocation?)
}

class LocationClient(context: Context) {
    private val manager = context.getSystemService(LocationManager::class.java)
    private lateinit var listener: BDAbstractLocationListener
    val geocoder = Geocoder(context)
    private val fixListener = LocationListener { fix ->
        @Suppress("DEPRECATION")
        val address = runCatching { geocoder.getFromLocation(fix.latitude, fix.longitude, 1) }.getOrNull()?.firstOrNull()
        listener.onReceiveLocation(BDLocation(fix.longitude, fix.latitude, address?.adminArea, address?.locality,
                address?.getAddressLine(0)))
    }
    var isStarted = false
        private set

    fun registerLocationListener(listener: BDAbstractLocationListener) {
        this.listener = listener
    }

    /** Without the location permission, like the SDK, it stays quiet. */
    fun start() = try {
        manager.getProviders(true).forEach { manager.requestLocationUpdates(it, 0L, 0f, fixListener, Looper.getMainLooper()) }
        isStarted = true
    } catch (e: SecurityException) {
        Timber.w("定位权限未授予")
    }

    fun stop() {
        manager.removeUpdates(fixListener)
        isStarted = false
    }
}
