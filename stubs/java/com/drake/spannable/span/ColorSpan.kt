// Stand-in for the drake spannable library (com.github.liangjingkanji:spannable), which no
// registry serves here. Written from the app's call site: a text colour span built from a colour
// resource.
package com.drake.spannable.span

import android.content.Context
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat

/** Colours the text it covers with the colour resource colorRes. */
class ColorSpan(context: Context, colorRes: Int) : ForegroundColorSpan(ContextCompat.getColor(context, colorRes))
