/*
 * Inflates activity_add_double_year and does nothing else; unlike the other screens here, it
 * extends AppCompatActivity directly rather than BaseActivity.
 */
package com.fenritra.scenemanage.module.homepage.doubleFirst

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenritra.scenemanage.R

class AddDoubleYearActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_double_year)
    }
}
