/*
 * Inflates the fragment_first layout, attaching it to the parent only when asked, and keeps the
 * root view together with its button_first so a fragment gets both from one call.
 */
package com.brivonor.sprosi.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.brivonor.sprosi.R

class FragmentFirstBinding private constructor(val root: View, val buttonFirst: Button) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentFirstBinding {
            val root = inflater.inflate(R.layout.fragment_first, parent, attachToParent)
            return FragmentFirstBinding(root, root.findViewById(R.id.button_first))
        }
    }
}
