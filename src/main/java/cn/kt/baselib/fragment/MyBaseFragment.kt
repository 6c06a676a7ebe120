/*
 * A base fragment that inflates its layout and builds its ViewModel from the subclass's type
 * arguments, then registers that ViewModel as a lifecycle observer. It also owns a progress
 * dialog, a disposable container and keyboard auto-scroll listeners. onViewCreated creates the
 * ViewModel, then runs initView, then normalLoadData. Separately, fetchData runs once, when both
 * onActivityCreated and setUserVisibleHint(true) have happened, in either order. Scroll listeners
 * are removed in onDestroyView and disposables in onDetach.
 */
package cn.kt.baselib.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import cn.kt.baselib.R
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.viewmode.BaseViewModel
import cn.kt.baselib.widget.ProgressDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import splitties.init.appCtx
import splitties.toast.toast

abstract class MyBaseFragment<VM : BaseViewModel, DB : ViewDataBinding> : Fragment(), RequestHelper {
    lateinit var viewModel: VM
        protected set

    protected var mBinding: DB? = null
    protected var isViewInitiated: Boolean = false //View初始化变量
    protected var isDataInitiated: Boolean = false //数据初始化化变量
    protected var isVisibleToUser: Boolean = false // 是否显示给用户
    protected val compositeDisposable = CompositeDisposable()
    /**
     * Keyed by root view, so each root holds at most one auto-scroll listener at a time.
     */
    private val autoScrollListeners = mutableMapOf<View, ViewTreeObserver.OnGlobalLayoutListener>()

    /**
     * Built on first use from the attached context, so the first access needs the fragment
     * attached.
     */
    private val dialog: ProgressDialog by lazy {
        ProgressDialog(context!!, R.style.Theme_ProgressDialog)
    }


    /**
     * Precondition: the concrete fragment extends this class directly with type arguments.
     * Otherwise viewModel is never assigned and the addObserver call in onViewCreated throws. A
     * type argument that is not a plain Class falls back to BaseViewModel.
     */
    private fun createViewModel() {
        // 根据第一个泛型参数创建 ViewModel
        val genericSuperclass = javaClass.genericSuperclass
        if (genericSuperclass is ParameterizedType) {
            val vmType = genericSuperclass.actualTypeArguments[0]
            @Suppress("UNCHECKED_CAST")
            val clazz = (vmType as? Class<BaseViewModel>) ?: BaseViewModel::class.java
            ((if (isShareVM()) activity else this) as ViewModelStoreOwner).let {
                @Suppress("UNCHECKED_CAST")
                viewModel = ViewModelProvider(it).get(clazz) as VM
            }
        }
    }

    /**
     * The non-forced variant used by the lifecycle hooks.
     */
    private fun prepareFetchData(): Boolean {
        return prepareFetchData(false)
    }

    /**
     * 显示对话框
     *
     * @param msg
     * @param canCancel
     */
    @Synchronized
    fun showDialog(msg: String = getString(R.string.loading), canCancel: Boolean = true) {
        // When detached it returns without touching the lazy dialog, which needs a context to be
        // built.
        if (context == null) {
            return
        }
        with(dialog) {
            setCanceledOnTouchOutside(canCancel)
            setMessage(msg)
            // Repeated calls while the dialog is showing only update its message and cancel
            // setting.
            if (!isShowing) {
                show()
            }
        }
    }

    /**
     * 当内容超出可视范围时(被键盘遮挡)，自动上移
     *
     * @param root 获取window可视区域变化
     * @param scrollToView 当前焦点view
     * @param threshold 阈值
     */
    protected fun autoScrollView(root: View, scrollToView: View, threshold: Int = 150) {
        // Any earlier listener on the same root is detached before the new one is added.
        autoScrollListeners.remove(root)?.let { root.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        val listener = AutoScrollLayoutListener(root, threshold, scrollToView)
        autoScrollListeners[root] = listener
        root.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    /**
     * 隐藏对话框
     */
    fun dismissDialog() {
        with(dialog) {
            if (isShowing) {
                dismiss()
            }
        }
    }

    /**
     * Falls back to the application context when detached. A null msg is shown as the text "null".
     */
    override fun errorToast(msg: String?) {
        (context ?: appCtx).toast(msg.toString())
    }

    /**
     * 获取布局文件ID
     * @return Int
     */
    @LayoutRes
    abstract fun layoutId(): Int


    protected open fun hideSoftKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    protected open fun showSoftKeyboard(context: Context, view: View) {
        if (view.requestFocus()) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Marks the view as ready; the fetch still waits for the visible flag.
        isViewInitiated = true
        prepareFetchData()
    }

    /**
     * 注册helper释放
     * @param disposable Disposable
     */
    override fun onBindHelper(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Index 1 is the binding type. The cast throws if the direct superclass is not
        // parameterized.
        val type: Type? = ((javaClass.genericSuperclass) as ParameterizedType).actualTypeArguments[1]
        // If the argument is ViewDataBinding itself, the layout is inflated plainly and mBinding
        // stays null.
        return if (ViewDataBinding::class.java != type && ViewDataBinding::class.java.isAssignableFrom(type as Class<*>)) {
            val binding: ViewDataBinding? = DataBindingUtil.inflate<ViewDataBinding>(inflater, layoutId(), container, false)
            @Suppress("UNCHECKED_CAST")
            mBinding = binding as DB?
            binding?.root
        } else {
            inflater.inflate(layoutId(), container, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches listeners so the view tree no longer calls into a destroyed view.
        autoScrollListeners.forEach { (v, l) -> v.viewTreeObserver.removeOnGlobalLayoutListener(l) }
        autoScrollListeners.clear()
    }

    override fun onDetach() {
        super.onDetach()
        // Once this container is disposed, RxJava disposes anything added to it later immediately.
        compositeDisposable.dispose()
    }

    /**
     * A finished request always hides the progress dialog.
     */
    override fun onRequestFinish() {
        dismissDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel must exist before addObserver and before initView, which may use it.
        createViewModel()
        lifecycle.addObserver(viewModel)
        initView(savedInstanceState)
        normalLoadData()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        prepareFetchData()
    }

    open fun prepareFetchData(forceUpdate: Boolean): Boolean {
        // Example: visible, view initiated, data not yet loaded → fetchData runs and returns true.
        // Later calls return false unless forceUpdate is true.
        if (isVisibleToUser && isViewInitiated && (!isDataInitiated || forceUpdate)) {
            fetchData()
            isDataInitiated = true
            return true
        }
        return false
    }

    /**
     * 是否和activity 共享 ViewModel
     * @return Boolean
     */
    open fun isShareVM(): Boolean {
        return false
    }

    open protected fun isRegistorDefUIChange(): Boolean {
        return false
    }


    abstract fun normalLoadData()

    open fun fetchData() {

    }

    open fun initView(savedInstanceState: Bundle?) {

    }
}
