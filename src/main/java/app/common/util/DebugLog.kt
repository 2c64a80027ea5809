/*
 * Wraps android.util.Log so that every call does nothing unless isDebug is set. isDebug starts
 * false, so it must be switched on before any output appears. The tagged methods derive their tag
 * from the first argument, while the log-prefixed methods always use the fixed TAG.
 */
package app.common.util

import android.util.Log

object DebugLog {
    private var TAG = "Psychologist"

    /**
     * This is public and mutable, and it is read on every call, so changing it takes effect for
     * the next log call.
     */
    var isDebug = false

    fun debug(tag: Any, msg: String) {
        if (isDebug) {
            // A String is used as the tag itself, a Class gives its simple name, and any other
            // object gives the simple name of its runtime class. For example, passing an instance
            // of MainActivity logs under the tag MainActivity.
            var tagName = if (tag is String) {
                tag
            } else if (tag is Class<*>) {
                tag.simpleName
            } else {
                tag.javaClass.simpleName
            }
            Log.d(tagName, msg)
        }
    }

    fun error(tag: Any, msg: String) {
        if (isDebug) {
            var tagName = if (tag is String) {
                tag
            } else if (tag is Class<*>) {
                tag.simpleName
            } else {
                tag.javaClass.simpleName
            }
            Log.e(tagName, msg)
        }
    }

    fun logError(msg: String) {
        if (isDebug) {
            Log.e(TAG, msg)
        }
    }

    fun info(tag: Any, msg: String) {
        if (isDebug) {
            var tagName = if (tag is String) {
                tag
            } else if (tag is Class<*>) {
                tag.simpleName
            } else {
                tag.javaClass.simpleName
            }
            Log.i(tagName, msg)
        }
    }

    fun logInfo(msg: String) {
        if (isDebug) {
            Log.i(TAG, msg)
        }
    }

    fun warn(tag: Any, msg: String) {
        if (isDebug) {
            var tagName = if (tag is String) {
                tag
            } else if (tag is Class<*>) {
                tag.simpleName
            } else {
                tag.javaClass.simpleName
            }
            Log.w(tagName, msg)
        }
    }

    fun logWarn(msg: String) {
        if (isDebug) {
            Log.w(TAG, msg)
        }
    }
}
