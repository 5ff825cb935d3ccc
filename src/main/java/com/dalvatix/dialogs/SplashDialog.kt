/*
 * Builds a non-cancellable dialog from the splash layout and exposes setters for its title,
 * message and button text. The caller fills these and supplies the button's listener. Back cannot
 * close the dialog and the button does not dismiss it by itself, so that listener decides what
 * happens next.
 */
package com.dalvatix.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.dalvatix.R

/**
 * The splash screen's message box: a title, a message and one button that the caller handles.
 */
class SplashDialog(activity: Activity) : Dialog(activity) {
    private val tvDialogTitle: TextView
    private val tvDialogMessage: TextView
    private val btnDialog: Button

    interface OnDialogButtonClickListener {
        fun onClick(v: View)
    }

    init {
        setContentView(R.layout.dialog_splash)
        setCancelable(false)
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        tvDialogMessage = findViewById(R.id.tvDialogMessage)
        btnDialog = findViewById(R.id.btnDialog)
    }

    fun setDialogTitle(title: String) {
        tvDialogTitle.text = title
    }

    fun setDialogMessage(message: String) {
        tvDialogMessage.text = message
    }

    fun setDialogButtonText(text: String) {
        btnDialog.text = text
    }

    /**
     * Each call replaces the button's previous listener. The view passed on is the clicked button.
     */
    fun setBtnClick(onDialogButtonClickListener: OnDialogButtonClickListener) {
        btnDialog.setOnClickListener { v -> onDialogButtonClickListener.onClick(v) }
    }
}
