/*
 * Shows a vertical list of menu categories, each row holding the category name and a grid of that
 * category's menus. Each grid is filled through a SimpleAdapter built from the menu's image
 * resource and name. The row's holder receives the full category list on every bind, and its click
 * listener reads from that list when a cell is tapped. The listener finds the tapped Menu from the
 * holder's adapterPosition (the category row) and the grid cell index. A menu whose flag is 0 only
 * shows a toast; any other menu is matched by name to an Intent, which is started from the current
 * activity.
 */
package com.fenritra.scenemanage.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Menu
import com.fenritra.scenemanage.model.MenuType
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.module.document.FilesActivity
import com.fenritra.scenemanage.module.homepage.assemble.AssembleHomeActivity
import com.fenritra.scenemanage.module.homepage.browse.BrowseActivity
import com.fenritra.scenemanage.module.homepage.costControl.CostControlActivity
import com.fenritra.scenemanage.module.homepage.count.CountActivity
import com.fenritra.scenemanage.module.homepage.doubleFirst.DoubleMenuActivity
import com.fenritra.scenemanage.module.homepage.monitor.CameraListActivity
import com.fenritra.scenemanage.module.homepage.panorama.PanoramaActivity
import com.fenritra.scenemanage.module.homepage.person.PersonActivity
import com.fenritra.scenemanage.module.homepage.pit.PitHomeActivity
import com.fenritra.scenemanage.module.homepage.reform.ReformListActivity
import com.fenritra.scenemanage.view.MyGridView
import com.garlerix.libutils.common.MyToast
import java.util.ArrayList
import java.util.HashMap

class SceneMenuTypeAdapter(private val context: Context, private val menuTypeList: List<MenuType>) : RecyclerView.Adapter<SceneMenuTypeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //引入布局
        val view = LayoutInflater.from(context).inflate(R.layout.item_scene_menu_type, null, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return menuTypeList.size
    }

    override fun onBindViewHolder(viewholder: ViewHolder, position: Int) {
        val type = menuTypeList[position]
        viewholder.typeTv.text = type.name

        // The holder's click listener indexes this list with !!, so it must be set before any tap;
        // assigning it on every bind keeps a recycled holder pointing at the list this adapter
        // binds from.
        viewholder.menuTypeList = menuTypeList
        val list = ArrayList<HashMap<String, Any?>>()
        // Every MenuType bound here needs a non-null menuList; a null one throws. An empty list
        // gives an empty grid.
        val menuList = menuTypeList[position].menuList!!
        // Builds one map per menu, keyed to match the "from" array below; for example, a category
        // with 3 menus yields 3 maps and so 3 grid cells, in menuList order.
        for (menu in menuList) {
            val map = HashMap<String, Any?>()
            map["ItemImage"] = menu.imageResource
            map["ItemText"] = menu.name
            list.add(map)
        }

        // A new SimpleAdapter is built on each bind. It binds the Int image resource to the
        // ImageView and the name to the TextView, pairing the two keys with the two view ids by
        // array index.
        val adapter = SimpleAdapter(context,
                list,
                R.layout.item_scene_module,
                arrayOf("ItemImage", "ItemText"),
                intArrayOf(R.id.image_scene_module_i, R.id.text_scene_module_i)
        )
        viewholder.moduleGv.adapter = adapter
        // The listener belongs to the holder, not to the row data, so it stays correct after
        // recycling: it reads adapterPosition only at click time.
        viewholder.moduleGv.onItemClickListener = viewholder.iOnItemClickListener
        // GridView spacing is given in pixels, so this is 2 px on every screen density.
        viewholder.moduleGv.verticalSpacing = 2
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val typeTv = view.findViewById(R.id.type_tv_scene_menu_type_i) as TextView
        val moduleGv = view.findViewById(R.id.module_gv_scene_menu_type_i) as MyGridView
        var menuTypeList: List<MenuType>? = null
        /**
         * Here position is the grid cell index and adapterPosition is the category row. Tapping
         * the third cell in row 1 resolves to menuTypeList[1].menuList[2].
         */
        val iOnItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, idd ->
            val menuList = menuTypeList!![adapterPosition].menuList!!
            val menu = menuList[position]
            // A flag of 0 blocks navigation: the toast is shown on the current activity and the
            // listener returns before any Intent is built.
            if (menu.flag == 0) {
                MyToast.showToast(AppManager.getAppManager().currentActivity(), "没有该模块权限...")
                return@OnItemClickListener
            }
            //点击事件
            var intent: Intent? = null
            // Menu names are matched exactly. Names that open a generic list go to
            // ModuleListActivity with "module" and "moduleType" extras, where moduleType is
            // sometimes empty, plus type "all". The other names open their own activities. A name
            // with no branch leaves intent null.
            when (menu.name) {
                "创双优管理" -> {
                    intent = Intent(MyApplication.context, DoubleMenuActivity::class.java)
                }
                "装配式管理" -> {
                    intent = Intent(MyApplication.context, AssembleHomeActivity::class.java)
                    intent.putExtra("type", "all")
                }
                "整改单" -> {
                    intent = Intent(MyApplication.context, ReformListActivity::class.java)
                    intent.putExtra("type", "all")
                }
                "BIM全景" -> {
                    intent = Intent(MyApplication.context, PanoramaActivity::class.java)
                }
                "变更管理" -> {
                    // ModuleListActivity receives three extras, "module", "moduleType" and "type",
                    // and the branches below differ only in the first two values.
                    intent = Intent(MyApplication.context, ModuleListActivity::class.java)
                    intent.putExtra("module", "change")
                    intent.putExtra("moduleType", "BG")
                    intent.putExtra("type", "all")
                }
                "图文现场" -> {
                    intent = Intent(MyApplication.context, ModuleListActivity::class.java)
                    intent.putExtra("module", "progress")
                    intent.putExtra("moduleType", "JD")
                    intent.putExtra("type", "all")
                }
                "工程监测" -> {
                    intent = Intent(MyApplication.context, PitHomeActivity::class.java)
                }
                "工程验收" -> {
                    intent = Intent(MyApplication.context, ModuleListActivity::class.java)
                    intent.putExtra("module", "acceptance")
                    intent.putExtra("moduleType", "")
                    intent.putExtra("type", "all")
                }
                "投资控制" -> {
                    intent = Intent(MyApplication.context, CostControlActivity::class.java)
                }
                "施工日志" -> {
                    intent = Intent(MyApplication.context, ModuleListActivity::class.java)
                    intent.putExtra("module", "logSg")
                    intent.putExtra("moduleType", "SG")
                    intent.putExtra("type", "all")
                }
                "模型浏览" -> {
                    intent = Intent(MyApplication.context, BrowseActivity::class.java)
                }
                "现场工况" -> {
                    intent = Intent(MyApplication.context, ModuleListActivity::class.java)
                    intent.putExtra("module", "condition")
                    intent.putExtra("moduleType", "")
                    intent.putExtra("type", "all")
                }
                "现场检查" -> {
                    intent = Intent(MyApplication.context, ModuleListActivity::class.java)
                    intent.putExtra("module", "SceneCheck")
                    intent.putExtra("moduleType", "")
                    intent.putExtra("type", "all")
                }
                "监理日志" -> {
                    intent = Intent(MyApplication.context, ModuleListActivity::class.java)
                    intent.putExtra("module", "logJl")
                    intent.putExtra("moduleType", "JL")
                    intent.putExtra("type", "all")
                }
                "签证管理" -> {
                    intent = Intent(MyApplication.context, ModuleListActivity::class.java)
                    intent.putExtra("module", "changeVisa")
                    intent.putExtra("moduleType", "QZ")
                    intent.putExtra("type", "all")
                }
                "设备材料" -> {
                    intent = Intent(MyApplication.context, ModuleListActivity::class.java)
                    intent.putExtra("module", "material")
                    intent.putExtra("moduleType", "")
                    intent.putExtra("type", "all")
                }
                "视频监控" -> {
                    intent = Intent(MyApplication.context, CameraListActivity::class.java)
                }
                "问题讨论" -> {
                    intent = Intent(MyApplication.context, ModuleListActivity::class.java)
                    intent.putExtra("module", "topic")
                    intent.putExtra("moduleType", "")
                    intent.putExtra("type", "all")
                }
                "项目人员" -> {
                    intent = Intent(MyApplication.context, PersonActivity::class.java)
                }
                "项目文档" -> {
                    // The document screen is opened with empty parentId, higher and dataId extras.
                    intent = Intent(MyApplication.context, FilesActivity::class.java)
                    intent.putExtra("parentId", "")
                    intent.putExtra("higher", "")
                    intent.putExtra("dataId", "")
                }
                "项目统计" -> {
                    intent = Intent(MyApplication.context, CountActivity::class.java)
                }
                "建设方日报" -> {
                    intent = Intent(MyApplication.context, ModuleListActivity::class.java)
                    intent.putExtra("module", "logYz")
                    intent.putExtra("moduleType", "YZ")
                    intent.putExtra("type", "all")
                }
            }
            // Only reached with a non-null intent when the menu name matched a branch; otherwise
            // the tap does nothing.
            if (intent != null) {
                // The activity is started from the current Activity, not from the application
                // context, so it needs no FLAG_ACTIVITY_NEW_TASK.
                AppManager.getAppManager().currentActivity().startActivity(intent)
            }
        }

    }

}
