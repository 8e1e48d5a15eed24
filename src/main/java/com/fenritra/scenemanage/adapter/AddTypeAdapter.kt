/*
 * Shows Menu entries, each an icon resource and a name, in a RecyclerView and reports taps by
 * position. The adapter keeps one click listener and hands it to each holder as it binds. A
 * listener set after rows are bound therefore reaches those rows only on their next bind.
 */
package com.fenritra.scenemanage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.Menu

class AddTypeAdapter(private val moduleList: List<Menu>?) : RecyclerView.Adapter<AddTypeAdapter.DefaultViewHolder>() {
    private var iOnItemClickListener: com.fenritra.scenemanage.interfaces.IOnItemClickListener? = null

    class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var imageView: ImageView
        var tvTitle: TextView
        var iOnItemClickListener: com.fenritra.scenemanage.interfaces.IOnItemClickListener? = null

        init {
            itemView.setOnClickListener(this)
            imageView = itemView.findViewById(R.id.image_add_type_i) as ImageView
            tvTitle = itemView.findViewById(R.id.text_add_type_i) as TextView
        }

        fun setData(menu: Menu) {
            imageView.setImageResource(menu.imageResource)
            tvTitle.text = menu.name
        }

        override fun onClick(v: View) {
            // Reads the holder's current adapter position at click time, not the position it had
            // when bound.
            if (iOnItemClickListener != null) {
                iOnItemClickListener!!.onItemClick(adapterPosition)
            }
        }

        fun setOnItemClickListener(iOnItemClickListener: com.fenritra.scenemanage.interfaces.IOnItemClickListener?) {
            this.iOnItemClickListener = iOnItemClickListener
        }
    }

    fun setOnItemClickListener(iOnItemClickListener: com.fenritra.scenemanage.interfaces.IOnItemClickListener) {
        this.iOnItemClickListener = iOnItemClickListener
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so onBindViewHolder is not called and its non-null
        // assertion is not reached.
        return if (moduleList == null) 0 else moduleList.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): DefaultViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_add_type, null)
        return DefaultViewHolder(view)
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.setData(moduleList!![position])
        // Passed again on every bind because holders are reused and keep whatever listener they
        // were last given.
        holder.setOnItemClickListener(iOnItemClickListener)
    }
}
