/*
 * Inflates the fragment_second layout, attaching it to the parent only when asked, and keeps the
 * root view together with its button_second so a fragment gets both from one call.
 */
package com.brivonor.sprosi.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.brivonor.sprosi.R

class FragmentSecondBinding private constructor(val root: View, val buttonSecond: Button) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSecondBinding {
            val root = inflater.inflate(R.layout.fragment_second, parent, attachToParent)
            return FragmentSecondBinding(root, root.findViewById(R.id.button_second))
        }
    }
}
