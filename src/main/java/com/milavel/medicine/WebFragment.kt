/*
 * The callback lives only in a field, not in the arguments. A fragment the system recreates
 * therefore has no callback, and its load ends silently.
 */
package com.milavel.medicine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.milavel.medicine.view.OWebView

/**
 * A web page shown inside another screen (a detail's description, a service process). The page at
 * the "url" argument loads in an [OWebView]; the callback given to [newInstance] runs once, when
 * the page has finished loading (or at once when there is no url).
 */
class WebFragment : Fragment() {

    private var mCallback: (() -> Unit)? = null
    private var mWebView: OWebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = FrameLayout(inflater.context)
        val webView = OWebView(inflater.context)
        // WRAP_CONTENT height lets the web view take its content's height instead of filling the
        // frame.
        layout.addView(webView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        mWebView = webView
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = arguments?.getString("url") ?: ""
        mWebView?.loadPayUrlAsync(url, Runnable {
            val callback = mCallback ?: return@Runnable
            // The callback is cleared before it runs, so it runs at most once even if finishing is
            // reported again. It is skipped once the fragment is no longer added.
            mCallback = null
            if (isAdded) callback()
        })
    }

    override fun onDestroyView() {
        mWebView?.destroy()
        mWebView = null
        super.onDestroyView()
    }

    companion object {
        fun newInstance(url: String?, callback: () -> Unit): WebFragment {
            return WebFragment().apply {
                arguments = Bundle().apply { putString("url", url ?: "") }
                mCallback = callback
            }
        }
    }
}
