/*
 * Hosts up to three optional panels (empty, error and loading) and switches which one is showing.
 * The constructor reads the three layout resource ids from XML attributes. init then inflates and
 * adds each panel whose id is non-zero, and creates the view cache. Each show method makes the
 * container visible, hides the other panels and reveals one; if the requested panel was never
 * configured, it hides the whole container instead. getView caches child lookups by id, and
 * setText, setVisible and setOnClickListener all go through it.
 */
package cn.melberix.mediaplayer

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.collection.SparseArrayCompat
import androidx.constraintlayout.widget.ConstraintLayout

class CMVideoLoadView : ConstraintLayout, View.OnClickListener {
    var onErrorViewShowListener: OnErrorViewShowListener? = null

    var emptyView: View? = null
    var errorView: View? = null
    var loadingView: View? = null

    @LayoutRes
    var emptyLayoutId = 0
    @LayoutRes
    var errorLayoutId = 0
    @LayoutRes
    var loadingLayoutId = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        val array: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.CMVideoLoadView)
        // An attribute missing from the XML yields 0, which init reads as "no panel of this kind".
        emptyLayoutId = array.getResourceId(R.styleable.CMVideoLoadView_empty_layout_id, 0)
        errorLayoutId = array.getResourceId(R.styleable.CMVideoLoadView_error_layout_id, 0)
        loadingLayoutId = array.getResourceId(R.styleable.CMVideoLoadView_loading_layout_id, 0)
        array.recycle()
        // This must run after the three ids are read and before anything else, because init
        // inflates only the ids that are non-zero.
        init(context)
    }

    private fun init(context: Context?) {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        if (emptyLayoutId != 0) {
            // With attachToRoot set to false, the child gets layout params from this container but
            // is not attached yet, so the addView below attaches it exactly once.
            emptyView = inflater.inflate(emptyLayoutId, this, false)
            addView(
                emptyView
            )
        }
        if (errorLayoutId != 0) {
            errorView = inflater.inflate(errorLayoutId, this, false)
            addView(
                errorView
            )
        }
        if (loadingLayoutId != 0) {
            loadingView = inflater.inflate(loadingLayoutId, this, false)
            addView(
                loadingView
            )
        }
        // The cache is created only here; while views is null, getView still works but calls
        // findViewById on every lookup.
        views =
            SparseArrayCompat()
        setOnClickListener(this)
    }

    var views: SparseArrayCompat<View>? = null

    var isForceHide = false

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(@IdRes viewId: Int): T {
        var view: View? = null
        if (views != null) {
            view = views!![viewId]
        }
        if (view == null) {
            view = findViewById(viewId)
            if (views != null) {
                views!!.put(viewId, view)
            }
        }
        return view as T
    }

    /**
     * Shows the empty panel. If no empty panel was configured, it hides the whole container.
     */
    fun showReplay() {
        if (emptyView == null) {
            hide()
        } else {
            show()
            errorView?.visibility = GONE
            loadingView?.visibility = GONE
            emptyView?.visibility = VISIBLE
        }
    }

    fun showError() {
        if (errorView == null) {
            hide()
        } else {
            show()
            loadingView?.visibility = GONE
            emptyView?.visibility = GONE
            errorView?.visibility = VISIBLE
            // The listener is told only after the error panel exists and has just been made
            // visible.
            onErrorViewShowListener?.onErrorViewShow()
        }
    }

    fun showLoading() {
        if (loadingView == null) {
            hide()
        } else {
            show()
            errorView?.visibility = GONE
            emptyView?.visibility = GONE
            loadingView?.visibility = VISIBLE
        }
    }

    fun hide() {
        visibility = GONE
    }

    fun show() {
        visibility = VISIBLE
    }

    /**
     * set visibility of view
     * @param viewId [IdRes]
     * @param visible [Boolean]
     */
    fun setVisible(@IdRes viewId: Int, visible: Boolean) {
        // GONE, not INVISIBLE, so a hidden view takes up no layout space.
        getView<View>(viewId).visibility = if (visible) VISIBLE else GONE
    }

    /**
     * set click listener of view
     * @param onClickListener [View.OnClickListener]
     * @param viewIds [IdRes]
     */
    fun setOnClickListener(onClickListener: View.OnClickListener, vararg viewIds: Int) {
        for (viewId in viewIds) {
            getView<View>(viewId).setOnClickListener(onClickListener)
        }
    }

    /**
     * init registers the container as its own click listener. Because this body is empty, taps on
     * the container are consumed and nothing happens.
     */
    override fun onClick(v: View?) {
    }

    /**
     * set text of TextView
     * @param viewId [IdRes]
     * @param text [String]
     */
    fun setText(@IdRes viewId: Int, text: String) {
        getView<TextView>(viewId).text = text
    }

    /**
     * set text of TextView
     * @param viewId [IdRes]
     * @param strId [StringRes]
     */
    fun setText(@IdRes viewId: Int, @StringRes strId: Int) {
        getView<TextView>(viewId).setText(strId)
    }

    /**
     * force hide cmloadView even is loading(showLoading) or error(showError)
     */
    fun setForceHideState(isForceHide: Boolean) {
        // Forcing hide removes every panel, so later show calls only change the visibility of an
        // empty container.
        if (isForceHide) {
            if (childCount != 0) {
                removeAllViews()
            }
        } else if (this.isForceHide) {
            // Panels are re-added only after a force hide removed them, in the order empty,
            // loading, error, so the error panel is drawn on top.
            emptyView?.run { addView(this) }
            loadingView?.run { addView(this) }
            errorView?.run { addView(this) }
        }
        this.isForceHide = isForceHide
    }


    /**
     * onErrorViewShow is called from showError, once the error panel is visible.
     */
    interface OnErrorViewShowListener {
        fun onErrorViewShow()
        fun onRefreshBtnClick()
    }
}
