/*
 * Asks the user once for an age range and stores the range's lower bound under "userAge" in the
 * wallpaper service's shared preferences, then opens MainActivity; if any value is already stored
 * it goes straight to MainActivity. The picker shows labels from one array, and the agree handler
 * turns the picker's 1-based value into an index into a parallel array of lower bounds, refusing
 * the placeholder entry by blinking the picker. The description text is built from a format
 * string, and makeLinks then turns the privacy phrase inside it into a styled clickable span that
 * opens the policy URL through openLink.
 */
package com.quanotra.activity

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.quanotra.R
import com.quanotra.WallpaperService
import com.shawnlin.numberpicker.NumberPicker

class AgePickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_age_picker)

        val sharedPreferences = getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, MODE_PRIVATE)
        // Only presence is checked, so any stored int counts as an answer.
        val isUserAgeStored = sharedPreferences.contains("userAge")

        if (isUserAgeStored) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            // The return keeps the picker setup from running on an activity that is already
            // finishing.
            return
        }

        // Lower bound of each age range; 0 marks the placeholder entry that cannot be chosen
        val ageMapping = arrayOf(1, 9, 13, 0, 18, 26, 41, 65)
        // The labels pair with ageMapping by index, so both arrays need the same length and order;
        // "- -" pairs with 0.
        val values = arrayOf("1-8", "9-12", "13-17", "- -", "18-25", "26-40", "41-64", "65+")

        val agePicker = findViewById<NumberPicker>(R.id.agePicker)
        agePicker.minValue = 1
        agePicker.maxValue = values.size
        agePicker.displayedValues = values
        // Picker values run from 1 to 8, so the index is value - 1. Starting at 4 selects the "-
        // -" placeholder, which makes the user move the picker before agreeing.
        agePicker.value = 4

        val agreeButton = findViewById<TextView>(R.id.btnIAgree)
        
        agreeButton?.setOnClickListener {
            // For example, value 5 gives index 4, label "18-25", and 18 is stored.
            val userAge = ageMapping[agePicker.value - 1]
            if (userAge == 0) {
                // Alpha goes 0 to 1 and reverses; repeatCount 6 gives seven 80 ms runs (about 560
                // ms), and an odd run count ends at full opacity.
                ObjectAnimator.ofFloat(agePicker, View.ALPHA, 0f, 1f).apply {
                    duration = 80
                    repeatMode = ObjectAnimator.REVERSE
                    repeatCount = 6
                    start()
                }
            } else {
                // apply() writes to disk in the background, but the in-memory value is visible at
                // once, so the next contains() check sees it.
                sharedPreferences.edit()
                    .putInt("userAge", userAge)
                    .apply()
                
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }

        val privacyPolicyDescription = findViewById<TextView>(R.id.txtPolicyAgreementDescription)
        // The phrase is inserted into the description so makeLinks can find it later by plain text
        // search.
        privacyPolicyDescription.text = getString(R.string.txt_policy_agreement_description, getString(R.string.txt_privacy_and_terms))
        privacyPolicyDescription.makeLinks(
            Pair(getString(R.string.txt_privacy_and_terms), View.OnClickListener { view ->
                val context = view.context
                context?.let {
                    openLink(it.getString(R.string.privacyPolicyUrl))
                }
            })
        )
    }

    /**
     * We need to be able to search for any text in the description and put individual links
     * in place to point to the privacy policy and terms and conditions.
     *
     * The [makeLinks] function makes this possible.
     */
    fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
        val spannableString = SpannableString(this.text)
        // This is a search cursor: each link is searched from one past the previous match, so the
        // first search starts at 0 and repeated phrases bind to later occurrences in the order
        // given.
        var startIndexOfLink = -1

        for (link in links) {
            val clickableSpan = object : ClickableSpan() {
                override fun updateDrawState(textPaint: TextPaint) {
                    // Color of legal text highlighted as a link
                    textPaint.color = ContextCompat.getColor(context, R.color.privacyPolicyTextColorSettings)
                    // Underline links
                    textPaint.isUnderlineText = true
                    // Make them bold
                    textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                }

                override fun onClick(view: View) {
                    // The cast relies on the SPANNABLE buffer type set at the end of makeLinks;
                    // resetting the selection to 0 clears the link highlight left after the tap.
                    Selection.setSelection((view as TextView).text as Spannable, 0)
                    view.invalidate()
                    link.second.onClick(view)
                }
            }

            startIndexOfLink = this.text.toString().indexOf(link.first, startIndexOfLink + 1)
            spannableString.setSpan(
                clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // Without a LinkMovementMethod, the ClickableSpans never receive taps.
        this.movementMethod = LinkMovementMethod.getInstance()
        setText(spannableString, TextView.BufferType.SPANNABLE)
    }


    /**
     * Opens a link in the default handler for it, usually the web browser.
     */
    private fun openLink(url: String) {
        try {
            // When no app can handle ACTION_VIEW for the URL, the exception is caught and logged,
            // and the screen stays open.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (anfe: ActivityNotFoundException) {
            anfe.printStackTrace()
        }
    }
}
