package com.valvalio.toffaha.mobileapp.customDialog

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Common base of the app's bottom sheets (BaseActivity's slot sheet and the dashboard's
 * advertisement sheet). The subclasses build their own content in onCreateDialog from the
 * BottomSheetDialog this class creates.
 */
open class BottomSheetDialogCustomFragment : BottomSheetDialogFragment()
