/*
 * Provides a base bottom sheet fragment that inflates the layout passed to its constructor and
 * clears the background dim on start. Its dialog registers a back callback that dismisses the
 * fragment. setBottomSheetState or setFullscreen attach one shared sheet callback that dismisses
 * once the sheet collapses. Both callbacks are kept in fields so onDestroyView can detach them.
 */
package io.refiner.ui.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.window.OnBackInvokedDispatcher

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.R as MaterialR

import io.refiner.R

abstract class BaseBottomSheetDialogFragment(private val layoutId: Int) : BottomSheetDialogFragment() {

    /**
     * Set only by setBottomSheetState or setFullscreen; if neither ran, onDestroyView has no sheet
     * callback to remove.
     */
    private var behavior: BottomSheetBehavior<*>? = null
    internal var onBackPressedCallback: OnBackPressedCallback? = null

    override fun getTheme(): Int {
        return R.style.CustomBottomSheetDialogThemeThatSupportsEdgeToEdge
    }

    /**
     * Removing earlier observers first makes a repeat call on the same LiveData replace the
     * handler rather than add a second one.
     */
    fun <T> LiveData<T>.observe(func: (it: T) -> Unit) {
        this@observe.removeObservers(viewLifecycleOwner)
        this@observe.observe(viewLifecycleOwner, Observer { func(it) })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(requireContext(), theme) {
            /**
             * Runs whenever the back dispatcher is requested; the callback goes on the dialog's
             * own dispatcher, so a back press while it shows dismisses the fragment.
             */
            override fun getOnBackInvokedDispatcher(): OnBackInvokedDispatcher {
                // Each call replaces the callback an earlier call added
                onBackPressedCallback?.remove()
                onBackPressedCallback = object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        this@BaseBottomSheetDialogFragment.dismiss()
                    }
                }
                onBackPressedCallback?.let { onBackPressedDispatcher.addCallback(it) }
                return super.getOnBackInvokedDispatcher()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onDestroyView() {
        // Remove the BottomSheetBehavior callback
        behavior?.removeBottomSheetCallback(callback)

        // Remove the custom OnBackPressedCallback
        onBackPressedCallback?.remove()
        onBackPressedCallback = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Clearing FLAG_DIM_BEHIND leaves content behind the sheet undimmed; with no dialog or
        // window this does nothing.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Throws IllegalStateException when the host is not an AppCompatActivity; requireActivity
     * throws if the fragment is detached.
     */
    fun requireCompatActivity(): AppCompatActivity {
        val activity = requireActivity()
        if (activity is AppCompatActivity) {
            return activity
        } else {
            throw IllegalStateException("Main activity should extend from 'AppCompatActivity'")
        }
    }

    fun setBottomSheetState(state: Int) {
        // The work waits for the show listener and replaces any earlier one, so it only takes
        // effect when called after the dialog exists and before it shows.
        dialog?.setOnShowListener { dialogInterface ->
            val frameLayout = view?.parent as View? ?: return@setOnShowListener
            val bottomSheetDialog = dialogInterface as? BottomSheetDialog
            // With no design_bottom_sheet view the listener stops here, leaving behavior null.
            val parentLayout = bottomSheetDialog?.findViewById<View>(MaterialR.id.design_bottom_sheet) ?: return@setOnShowListener
            behavior = BottomSheetBehavior.from(frameLayout)
            behavior?.apply {
                setState(state)
                setPeekHeight(BottomSheetBehavior.PEEK_HEIGHT_AUTO)
                parentLayout.parent.parent.requestLayout()
                addBottomSheetCallback(callback)
            }
        }
    }

    fun setFullscreen() {
        dialog?.apply {
            // This runs at once, so the dialog's views must already exist; the cast throws if
            // design_bottom_sheet is missing.
            val frameLayout = findViewById<View>(MaterialR.id.design_bottom_sheet) as FrameLayout
            frameLayout.run {
                layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                setBackgroundResource(android.R.color.transparent)
                BottomSheetBehavior.from(frameLayout).apply {
                    setMaxWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    setState(BottomSheetBehavior.STATE_EXPANDED)
                    // With peek height 0 and fitToContents off, the collapsed state shows nothing,
                    // and the shared callback dismisses the fragment on reaching it.
                    setPeekHeight(0)
                    setFitToContents(false)
                    addBottomSheetCallback(callback)
                }.also {
                    behavior = it
                }
            }
        }
    }

    // Dismisses the fragment once the sheet collapses
    private val callback = object : BottomSheetBehavior.BottomSheetCallback() {

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Only STATE_COLLAPSED leads to dismissal; every other state is ignored here.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                dismiss()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit

    }

}
