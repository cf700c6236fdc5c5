@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_PARAMETER_TYPE")
@file:JvmName("Timestamp\$\$ExternalSyntheticApiModelOutline0")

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
 * ResourcesLoader exists only from API 30, so this must run only after a version check.
 */
fun m(): ResourcesLoader {
    return ResourcesLoader()
}

fun m(snackbarBaseLayout: BaseTransientBottomBar.SnackbarBaseLayout): WindowInsets? {
    // Returns null while the view is not attached to a window.
    return snackbarBaseLayout.rootWindowInsets
}

fun m(textInputLayout: TextInputLayout): AutofillId? {
    return textInputLayout.autofillId
}

fun m_2() {
}

fun m(navigationBarItemView: NavigationBarItemView, z: Boolean) {
    // Requires API 26.
    navigationBarItemView.defaultFocusHighlightEnabled = z
}

fun m(searchBar: SearchBar, f: Float, f2: Float, f3: Float, f4: Float) {
    // Calls a platform method added in API 34; callers must check Build.VERSION.SDK_INT first, or
    // older devices fail with NoSuchMethodError.
    searchBar.setHandwritingBoundsOffsets(f, f2, f3, f4)
}

fun m(searchBar: SearchBar, runnable: Runnable?) {
    // Also requires API 34. A null runnable is passed through unchanged.
    searchBar.setHandwritingDelegatorCallback(runnable)
}

fun m(textInputLayout: TextInputLayout, viewStructure: ViewStructure?, i: Int) {
    textInputLayout.onProvideAutofillStructure(viewStructure, i)
}

fun `m$1`(textInputLayout: TextInputLayout, viewStructure: ViewStructure?, i: Int) {
    textInputLayout.onProvideAutofillVirtualStructure(viewStructure, i)
}
