/*
 * Wraps a non-cancellable dialog whose layout holds a spinner, a message and a close button.
 * Callers open it through show(notAvailable), which can switch it to the not-available state
 * first. The close button is the only way to dismiss it.
 */
package com.dalvatix.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.dalvatix.R

/**
 * Shown while a rewarded video loads; show(true) tells that no video is available instead.
 */
class RewardedAdsDialog(activity: Activity) : Dialog(activity) {
    private val pbRewarded: ProgressBar
    private val tvRewarded: TextView
    private val btnRewardedClose: Button

    init {
        setContentView(R.layout.dialog_rewarded_ads)
        setCancelable(false)
        pbRewarded = findViewById(R.id.pbRewarded)
        tvRewarded = findViewById(R.id.tvRewarded)
        btnRewardedClose = findViewById(R.id.btnRewardedClose)
        btnRewardedClose.setOnClickListener { dismiss() }
    }

    /**
     * With false the layout's current state shows unchanged. Once it is switched to not available,
     * nothing here brings the spinner back.
     */
    fun show(notAvailable: Boolean) {
        if (notAvailable) {
            pbRewarded.visibility = View.GONE
            tvRewarded.setText(R.string.rewarded_not_available)
            btnRewardedClose.visibility = View.VISIBLE
        }
        show()
    }
}
