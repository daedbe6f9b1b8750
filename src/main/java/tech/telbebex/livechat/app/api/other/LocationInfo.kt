/*
 * The phone's GPS position and address, sent with sign-in as locationInfo.
 */
package tech.telbebex.livechat.app.api.other

class LocationInfo(var longitude: Double = 0.0, var latitude: Double = 0.0, var provinceOfGPS: String? = null,
                   var cityOfGPS: String? = null, var addrStr: String? = null)
