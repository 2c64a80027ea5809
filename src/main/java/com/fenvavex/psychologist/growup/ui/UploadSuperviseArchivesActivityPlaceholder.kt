// Placeholder for UploadSuperviseArchivesActivity while UploadSuperviseArchivesActivity.kt (Part 9) is
// not in the build: GroupDetailActivity opens it. When UploadSuperviseArchivesActivity.kt comes into
// the build, delete this file.
package com.fenvavex.psychologist.growup.ui

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class UploadSuperviseArchivesActivity : AppCompatActivity() {
    companion object Launcher {
        /** As UploadSuperviseArchivesActivity.kt's start: the supervision goes as the "supv_id" extra. */
        fun start(context: Context, supv_id: Int?) {
            context.startActivity(Intent(context, UploadSuperviseArchivesActivity::class.java).putExtra("supv_id", supv_id))
        }
    }
}
