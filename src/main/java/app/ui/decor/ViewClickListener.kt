/*
 * Callback contract for reacting to a tap on an Android view.
 */
package app.ui.decor

import android.view.View

interface ViewClickListener {
    fun onClick(view: View)
}
