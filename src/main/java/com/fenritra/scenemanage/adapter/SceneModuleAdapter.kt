/*
 * Shows a flat list of menus, each cell with an icon and a name, and reports taps by adapter
 * position to an IOnItemClickListener. The listener is stored on the adapter and copied into each
 * holder during bind. Setting it after cells are bound reaches those cells only when they are
 * bound again.
 */
package com.fenritra.scenemanage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.model.Menu

class SceneModuleAdapter(private val moduleList: List<Menu>?) : RecyclerView.Adapter<SceneModuleAdapter.DefaultViewHolder>() {
    private var iOnItemClickListener: IOnItemClickListener? = null

    override fun getItemCount(): Int {
        // A null module list is shown as zero items, so onBindViewHolder's !! is never reached in
        // that case.
        return moduleList?.size ?: 0
    }

    fun setOnItemClickListener(iOnItemClickListener: IOnItemClickListener) {
        this.iOnItemClickListener = iOnItemClickListener
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): DefaultViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_scene_module, null)
        return DefaultViewHolder(view)
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.setData(moduleList!![position])
        // The listener is handed over on every bind, so a recycled holder always carries the
        // adapter's current listener, or null.
        holder.setOnItemClickListener(iOnItemClickListener)
    }

    class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var imageView = itemView.findViewById(R.id.image_scene_module_i) as ImageView
        var tvTitle = itemView.findViewById(R.id.text_scene_module_i) as TextView
        var iOnItemClickListener: IOnItemClickListener? = null

        init {
            itemView.setOnClickListener(this)
        }

        fun setOnItemClickListener(iOnItemClickListener: IOnItemClickListener?) {
            this.iOnItemClickListener = iOnItemClickListener
        }

        fun setData(menu: Menu) {
            imageView.setImageResource(menu.imageResource)
            tvTitle.text = menu.name
        }

        override fun onClick(v: View) {
            // adapterPosition is read at tap time, so the reported index follows any change in the
            // adapter. The tap is dropped while no listener is set.
            iOnItemClickListener?.onItemClick(adapterPosition)
        }
    }
}
