// Placeholder for GroupDetailActivity while GroupDetailActivity.kt (Part 7) is not in the build:
// GrowUpH5Activity opens it. When GroupDetailActivity.kt comes into the build, delete this file.
package com.fenvavex.psychologist.growup.ui

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class GroupDetailActivity : AppCompatActivity() {
    companion object {
        /** As GroupDetailActivity.kt's start: the group goes as the "groupId" extra. */
        fun start(context: Context, groupId: Int) {
            context.startActivity(Intent(context, GroupDetailActivity::class.java).putExtra("groupId", groupId))
        }
    }
}
