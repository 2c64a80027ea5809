// Placeholder for VoiceRoomActivity while VoiceRoomActivity.kt (Part 8) is not in the build:
// GroupDetailActivity opens it. When VoiceRoomActivity.kt comes into the build, delete this file.
package com.fenvavex.psychologist.growup.ui

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.fenvavex.psychologist.growup.bean.SupvIntoAuthDataBean

class VoiceRoomActivity : AppCompatActivity() {
    companion object Launcher {
        /** As VoiceRoomActivity.kt's start: the supervision and the right to enter go as extras. */
        fun start(context: Context, supvId: Int, supvIntoAuthDataBean: SupvIntoAuthDataBean?) {
            context.startActivity(Intent(context, VoiceRoomActivity::class.java)
                .putExtra("supvIntoAuthDataBean", supvIntoAuthDataBean).putExtra("supvId", supvId))
        }
    }
}
