package client.core.module.common.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

/**
 * An activity built from its layout: the binding B (a class taking the layout's root view) and
 * the view model VM are created in onCreate.
 */
abstract class BaseActivity<VM : ViewModel, B : Any> : AppCompatActivity() {
    private lateinit var binding: B
    private lateinit var viewModel: VM

    abstract fun layoutId(): Int

    abstract fun viewModelClass(): Class<VM>

    fun binding(): B = binding

    fun viewModel(): VM = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(layoutId(), null)
        setContentView(root)
        @Suppress("UNCHECKED_CAST")
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<B>
        binding = bindingClass.getConstructor(View::class.java).newInstance(root)
        viewModel = ViewModelProvider(this).get(viewModelClass())
    }
}
