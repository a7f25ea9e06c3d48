// Stand-in for the rating dialog library, which no registry here serves: a rating at or over the threshold
// opens the store page, a lower one a feedback form.
package com.codemybrainsout.ratingdialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.view.View
import android.widget.*
import androidx.core.content.ContextCompat.getColor

class RatingDialog private constructor(context: Context, builder: Builder) : Dialog(context) {
    class Builder(private val context: Context) {
        fun interface RatingDialogFormListener {
            fun onFormSubmitted(feedback: String)
        }

        var threshold = 3F
        val colors = IntArray(3)
        var formListener: RatingDialogFormListener? = null

        fun threshold(threshold: Float) = apply { this.threshold = threshold }
        fun ratingBarColor(color: Int) = apply { colors[0] = color }
        fun positiveButtonTextColor(color: Int) = apply { colors[1] = color }
        fun negativeButtonTextColor(color: Int) = apply { colors[2] = color }
        fun onRatingBarFormSumbit(listener: RatingDialogFormListener) = apply { formListener = listener }
        fun build() = RatingDialog(context, this)
    }

    init {
        val title = TextView(context).apply { text = "How do you like this app?" }
        val bar = RatingBar(context).apply { stepSize = 1F; progressTintList = ColorStateList.valueOf(getColor(context, builder.colors[0])) }
        val feedback = EditText(context).apply { hint = "What can we do better?"; visibility = View.GONE }
        val submit = Button(context).apply { text = "Submit"; visibility = View.GONE; setTextColor(getColor(context, builder.colors[1])) }
        val cancel = Button(context).apply { text = "Cancel"; setTextColor(getColor(context, builder.colors[2])) }
        bar.setOnRatingBarChangeListener { _, rating, _ ->
            if (rating >= builder.threshold) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
                dismiss()
            } else {
                feedback.visibility = View.VISIBLE
                submit.visibility = View.VISIBLE
            }
        }
        submit.setOnClickListener {
            val text = feedback.text.toString().trim()
            if (text.isEmpty()) Toast.makeText(context, "Please write your feedback", Toast.LENGTH_SHORT).show() else {
                builder.formListener?.onFormSubmitted(text)
                dismiss()
            }
        }
        cancel.setOnClickListener { dismiss() }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            listOf(title, bar, feedback, submit, cancel).forEach(::addView)
        })
    }
}
