package com.garlerix.libutils.common

import android.content.Context
import android.widget.Toast

object MyToast {

    /** Shows msg as a short toast. */
    fun showToast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
