/*
 * Top-level functions that each take a Material component or framework object and make one
 * framework call on it, returning the result where there is one; noOp does nothing. JvmName
 * gathers them as static methods of MaterialApiCompat for Java callers, and the file-level
 * Suppress silences the compiler's visibility and exposure checks.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_PARAMETER_TYPE")
@file:JvmName("MaterialApiCompat")

package com.google.firebase

import android.content.res.loader.ResourcesLoader
import android.view.ViewStructure
import android.view.WindowInsets
import android.view.autofill.AutofillId
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.search.SearchBar
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.textfield.TextInputLayout

/**
 * Each call builds a fresh, separate loader.
 */
fun newResourcesLoader(): ResourcesLoader {
    return ResourcesLoader()
}

/**
 * Returns null while the layout is not attached to a window.
 */
fun getRootWindowInsets(snackbarBaseLayout: BaseTransientBottomBar.SnackbarBaseLayout): WindowInsets? {
    return snackbarBaseLayout.rootWindowInsets
}

/**
 * The result is nullable, so callers must handle null.
 */
fun getAutofillId(textInputLayout: TextInputLayout): AutofillId? {
    return textInputLayout.autofillId
}

fun noOp() {
}

/**
 * The property assignment compiles to the View setter.
 */
fun setDefaultFocusHighlightEnabled(navigationBarItemView: NavigationBarItemView, enabled: Boolean) {
    navigationBarItemView.defaultFocusHighlightEnabled = enabled
}

/**
 * The four offsets are passed through in left, top, right, bottom order.
 */
fun setHandwritingBoundsOffsets(searchBar: SearchBar, left: Float, top: Float, right: Float, bottom: Float) {
    searchBar.setHandwritingBoundsOffsets(left, top, right, bottom)
}

/**
 * A null runnable is passed on unchanged.
 */
fun setHandwritingDelegatorCallback(searchBar: SearchBar, runnable: Runnable?) {
    searchBar.setHandwritingDelegatorCallback(runnable)
}

/**
 * viewStructure and flags are passed on unchanged.
 */
fun onProvideAutofillStructure(textInputLayout: TextInputLayout, viewStructure: ViewStructure?, flags: Int) {
    textInputLayout.onProvideAutofillStructure(viewStructure, flags)
}

fun onProvideAutofillVirtualStructure(textInputLayout: TextInputLayout, viewStructure: ViewStructure?, flags: Int) {
    textInputLayout.onProvideAutofillVirtualStructure(viewStructure, flags)
}
