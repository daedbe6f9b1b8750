// Stand-in for Tencent's QQ SDK: login starts request 11101; its result's "openid", "access_token" go to the listener.
package com.tencent.tauth

import android.app.Activity
import android.content.Intent
import org.json.JSONObject

interface IUiListener {
    fun onComplete(response: Any?)
    fun onCancel()
}

object Tencent {
    fun login(activity: Activity) = activity.startActivityForResult(Intent("com.tencent.qq.LOGIN"), 11101)

    fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener): Boolean {
        if (resultCode != Activity.RESULT_OK || data == null) listener.onCancel()
        else listener.onComplete(JSONObject().put("openid", data.getStringExtra("openid"))
                .put("access_token", data.getStringExtra("access_token")))
        return true
    }
}
