// Stand-in for the drake spannable library (com.github.liangjingkanji:spannable), which no
// registry serves here. Written from the app's call site, not from the library: it holds only
// replaceSpan, which finds every occurrence of a text and puts the span that the replacement
// function returns over it, keeping the text.
package com.drake.spannable

import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * Puts the span returned by replacement(match) over each occurrence of oldValue (literal text,
 * matched with or without case). A null answer leaves that occurrence plain.
 */
fun CharSequence.replaceSpan(
    oldValue: String,
    ignoreCase: Boolean = false,
    replacement: (MatchResult) -> Any?
): CharSequence {
    val options = if (ignoreCase) setOf(RegexOption.IGNORE_CASE) else emptySet()
    val builder = SpannableStringBuilder(this)
    Regex(Regex.escape(oldValue), options).findAll(this).forEach { match ->
        val span = replacement(match) ?: return@forEach
        builder.setSpan(span, match.range.first, match.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return builder
}
