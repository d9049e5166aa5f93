package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.text.util.Linkify
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.galvivo.authv4.AuthV4Impl

/**
 * The agreements to accept: a check box for each (its title, and its URL as a link below) and an
 * OK button enabled once all are checked. OK or back closes it; each agreement keeps its `agreed`.
 */
class AuthV4AgreementView(private val activity: Activity,
                          private val agreements: ArrayList<AuthV4Impl.Agreement>,
                          private val listener: AgreementViewListener) {

    fun interface AgreementViewListener {
        fun onAgreement(agreed: Boolean)
    }

    private var dismissed = false

    fun show() {
        val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val ok = Button(activity).apply {
            setText(android.R.string.ok)
            isEnabled = agreements.all { it.agreed }
            setOnClickListener { dismiss() }
        }
        agreements.forEach { agreement ->
            layout.addView(CheckBox(activity).apply {
                text = agreement.title
                isChecked = agreement.agreed
                setOnCheckedChangeListener { _, checked ->
                    agreement.agreed = checked
                    ok.isEnabled = agreements.all { it.agreed }
                }
            })
            layout.addView(TextView(activity).apply {
                autoLinkMask = Linkify.WEB_URLS
                text = agreement.url
            })
        }
        layout.addView(ok)
        activity.setContentView(layout)
    }

    fun onResume() {}

    fun onPause() {}

    fun onBackPressed(): Boolean {
        dismiss()
        return true
    }

    fun dismiss() {
        if (dismissed) return
        dismissed = true
        listener.onAgreement(agreements.all { it.agreed })
    }
}
