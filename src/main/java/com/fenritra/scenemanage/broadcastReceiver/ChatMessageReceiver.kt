/*
 * On any received broadcast, finishes the MainActivity on top, starts a new MainActivity and then
 * sets UserConstants.isHaveChatMessage to true.
 */
package com.fenritra.scenemanage.broadcastReceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.module.main.MainActivity
import com.fenritra.scenemanage.utils.constants.UserConstants

class ChatMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AppManager.getAppManager().finishActivityTop(MainActivity::class.java)
        val intent1 = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent1)
        UserConstants.isHaveChatMessage = true
    }
}
