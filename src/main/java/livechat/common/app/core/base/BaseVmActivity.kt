package livechat.common.app.core.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

/**
 * A screen with a layout, its hand-written binding B (built from the layout's root view) and a
 * ViewModel VM; initView() runs once both exist.
 */
abstract class BaseVmActivity<VM : ViewModel, B : Any> : AppCompatActivity() {
    lateinit var binding: B
    lateinit var viewModel: VM

    abstract fun getViewModelClass(): Class<VM>

    abstract fun getLayoutId(): Int

    abstract fun initView()

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(getLayoutId(), null)
        setContentView(root)
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<B>
        binding = bindingClass.getConstructor(View::class.java).newInstance(root)
        viewModel = ViewModelProvider(this).get(getViewModelClass())
        initView()
    }
}
