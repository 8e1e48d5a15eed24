package com.fenritra.scenemanage.module.homepage.assemble

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.TestServer
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Helpers of the assemble, costControl and doubleFirst tests. */
object Screens {
    /** Lets the lists' delayed refresh (posted 1 s ahead) run, then waits until [done]. */
    fun settle(done: () -> Boolean) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        TestServer.idleUntil(done = done)
    }

    /** Row [i] of a list, laid out. */
    fun row(list: RecyclerView, i: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }
}
