package shared.lib.core.app.dialog

typealias CommonDialog = client.core.module.common.widget.CommonDialog

/** Whether the third-party SDKs are switched off; the sign-in screen switches them on. */
object SdkFlags {
    var disabled = false
}
