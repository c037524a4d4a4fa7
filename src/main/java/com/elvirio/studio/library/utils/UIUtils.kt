/*
 * Gives app-wide access to the context held in App.mContext, and through it to resources, strings,
 * colors, drawables, the current locale and dp/pixel conversion. Every resource helper goes
 * through getContext(), so App.mContext must be set before any of them is called. The post,
 * postDelayed and removeCallbacks methods share the single mainHandler, so a Runnable queued by
 * postDelayed can be cancelled by passing the same instance to removeCallbacks.
 */
package com.elvirio.studio.library.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.LocaleList
import android.os.Looper

import androidx.annotation.ArrayRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.elvirio.studio.library.application.App

import java.util.Locale

object UIUtils {
    fun getContext(): Context {
        return App.mContext
    }

    fun getPackageName(): String {
        return getContext().packageName
    }

    /**
     * Created once, together with the object; getMainThreadId compares the caller's thread against
     * the thread of this handler's looper.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    fun getMainThreadId(): Long {
        return mainHandler.looper.thread.id
    }

    /**
     * Run a task on the main thread, directly if already there, otherwise by posting it
     */
    fun post(task: Runnable) {
        val tid = Thread.currentThread().id
        // On the main thread the task runs synchronously before post returns; from any other
        // thread it is queued and runs later.
        if (tid == getMainThreadId()) {
            task.run()
        } else {
            mainHandler.post(task)
        }
    }

    fun getResources(): Resources {
        return getContext().resources
    }

    @JvmStatic
    fun getString(@StringRes resId: Int): String {
        return getResources().getString(resId)
    }

    @JvmStatic
    fun getStringArray(@ArrayRes resId: Int): Array<String> {
        return getResources().getStringArray(resId)
    }

    @JvmStatic
    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String {
        return getResources().getString(resId, *formatArgs)
    }

    @ColorInt
    fun getCompatColor(@ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(getContext(), colorRes)
    }

    fun getCompatDrawable(@DrawableRes drawableRes: Int): Drawable {
        // The !! turns a null result from ContextCompat into a NullPointerException instead of
        // returning null.
        return ContextCompat.getDrawable(getContext(), drawableRes)!!
    }

    val currentLanguage: Locale
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the first entry of the user's locale list is used; older versions fall
            // back to the JVM default locale.
            LocaleList.getDefault()[0]
        } else {
            Locale.getDefault()
        }

    /**
     * Convert dp to pixel
     */
    fun dip2px(dip: Int): Int {
        val scale = getResources().displayMetrics.density
        // Adding 0.5 before truncation rounds to the nearest pixel for non-negative input; for
        // example, 5 dp at density 1.5 gives 7.5 + 0.5 = 8.0, which becomes 8.
        return (dip * scale + 0.5f).toInt()
    }

    /**
     * Convert pixel to dp
     */
    fun px2dip(px: Int): Int {
        val scale = getResources().displayMetrics.density
        // This uses the same rounding in reverse; for example, 8 px at density 1.5 gives 5.33 +
        // 0.5 = 5.83, which becomes 5.
        return (px / scale + 0.5f).toInt()
    }

    /**
     * Run the specified [task] on the main thread after [delay] milliseconds.
     */
    fun postDelayed(task: Runnable?, delay: Long) {
        // A null task throws NullPointerException here rather than being ignored.
        mainHandler.postDelayed(task!!, delay)
    }

    /**
     * Remove the specified [task] which has been scheduled in the main thread queue.
     */
    fun removeCallbacks(task: Runnable?) {
        // Only pending posts of this exact Runnable are removed; a task that post ran directly on
        // the main thread was never queued.
        mainHandler.removeCallbacks(task!!)
    }
}
