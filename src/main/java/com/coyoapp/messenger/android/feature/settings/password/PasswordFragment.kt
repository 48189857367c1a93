/*
 * Connects the password screen's reset button to a ClickDispatcher built from the button and this
 * fragment, once the view exists.
 */
package com.coyoapp.messenger.android.feature.settings.password

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.ui.clicks.ClickDispatcher
import com.coyoapp.wwinside.engage.android.R
import com.google.android.material.button.MaterialButton

class PasswordFragment : Fragment(R.layout.fragment_password) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val resetButton = view.findViewById<MaterialButton>(R.id.resetButton)
        resetButton.setOnClickListener(ClickDispatcher(resetButton, this))
    }
}
