/*
 * Binds a Component into a selectable ListView-style row. A checkbox labelled with the component
 * number mirrors component.isChecked and writes user toggles back into it.
 */
package com.fenritra.scenemanage.adapter

import android.widget.CheckBox
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.Component
import com.zhy.adapter.abslistview.ViewHolder
import com.zhy.adapter.abslistview.base.ItemViewDelegate

class ComponentSelectAdapter : ItemViewDelegate<Component> {
  override fun isForViewType(item: Component, position: Int): Boolean {
    return true
  }

  override fun getItemViewLayoutId(): Int {
    return R.layout.item_select_component
  }

  override fun convert(holder: ViewHolder, component: Component, position: Int) {
    holder.setText(R.id.name_tv, component.name)

    val checkBox = holder.getView<CheckBox>(R.id.number_cb)
    checkBox.text = component.number
    // The old listener is cleared first. Otherwise setting isChecked on a recycled row would fire
    // a listener still bound to the previous component and overwrite that component's flag.
    checkBox.setOnCheckedChangeListener(null)
    checkBox.isChecked = component.isChecked
    checkBox.setOnCheckedChangeListener { _, isChecked -> component.isChecked = isChecked }
  }
}
