package client.core.module.common

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import client.core.module.common.model.GalleryEvent
import kotlin.concurrent.thread

/** The main screen's state: the selected tab, the gallery to open, and its background work. */
class MainViewModel : ViewModel() {
    val currentTab = MutableLiveData<Int>()
    val galleryEvent = MutableLiveData<GalleryEvent>()

    /** Runs [task] off the main thread; there is no loading view. */
    fun launch(showLoading: Boolean, task: Runnable) = thread { task.run() }
}
