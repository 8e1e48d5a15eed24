/*
 * Shows the project's scene modules grouped by type in a vertical list, and switches into an edit
 * mode when the toolbar's right-hand text is tapped. In edit mode the flat module list is shown as
 * a five-column grid, and the ItemTouchHelper lets the user reorder modules by dragging or remove
 * them by swiping left. Both gestures change the presenter's module list in place, and the
 * presenter's isEdit flag records which mode is active. Leaving edit mode uploads the edited list,
 * detaches the gesture helper and rebuilds the grouped list. If the upload fails, the presenter
 * calls errorNoticeDialog, which offers a retry.
 */
package com.fenritra.scenemanage.module.homepage

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.SceneMenuTypeAdapter
import com.fenritra.scenemanage.adapter.SceneModuleAdapter
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.garlerix.libview.dialog.MyDialog
import java.util.Collections

class SceneModuleActivity : BaseActivity(), SceneModuleContract.ISceneModuleView {
    private lateinit var noticeTv: TextView
    private lateinit var editTv: TextView
    private lateinit var recyclerView: androidx.recyclerview.widget.RecyclerView
    /**
     * Created together with the activity; loadPresenter attaches this activity as the presenter's
     * view.
     */
    private val mPresenter: SceneModulePresenter = SceneModulePresenter()

    /**
     * Only set when edit mode starts, so the gesture callbacks that use it with !! rely on the
     * helper being attached in that same step.
     */
    private var sceneModuleAdapter: SceneModuleAdapter? = null
    private var sceneMenuTypeAdapter: SceneMenuTypeAdapter? = null

    override fun loadPresenter() = mPresenter.attachView(this)

    override fun getLayoutId() = R.layout.activity_scene_module

    override fun initView() {
        noticeTv = findViewById(R.id.notice_scene_module_a)
        editTv = findViewById(R.id.right_tv)
        recyclerView = findViewById(R.id.module_rv_a)
    }

    override fun initListener() {
        editTv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("全部模块", true)
        editTv.visibility = View.VISIBLE
        editTv.text = "编辑"

        val context = this@SceneModuleActivity
        // The first screen always shows the grouped list; the grid appears only after the edit
        // text is tapped.
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = DefaultItemAnimator()
        sceneMenuTypeAdapter = SceneMenuTypeAdapter(context, mPresenter.moduleTypeList)
        recyclerView.adapter = sceneMenuTypeAdapter
    }

    override fun otherViewClick(view: View) {
        if (view.id == R.id.right_tv) {
            // A true isEdit means the grid is showing, so this tap finishes editing.
            if (mPresenter.isEdit) {
                // The upload runs asynchronously and sends the presenter's current module order,
                // including any removals made while editing.
                mPresenter.editSceneModule()
                // Passing null detaches the helper, so the grouped list cannot be dragged or
                // swiped.
                itemTouchHelper.attachToRecyclerView(null)
                mPresenter.isEdit = false
                editTv.text = "编辑"

                noticeTv.visibility = View.GONE
                val context = this@SceneModuleActivity
                recyclerView.layoutManager = LinearLayoutManager(context)
                recyclerView.setHasFixedSize(true)
                recyclerView.itemAnimator = DefaultItemAnimator()
                sceneMenuTypeAdapter = SceneMenuTypeAdapter(context, mPresenter.moduleTypeList)
                recyclerView.adapter = sceneMenuTypeAdapter
            } else {
                recyclerView.layoutManager = GridLayoutManager(this, 5)
                recyclerView.setHasFixedSize(true)
                recyclerView.itemAnimator = DefaultItemAnimator()
                // The adapter is built over the same mutable list that onMove and onSwiped change,
                // so adapter positions and list indices match.
                sceneModuleAdapter = SceneModuleAdapter(mPresenter.moduleList)
                recyclerView.adapter = sceneModuleAdapter
                itemTouchHelper.attachToRecyclerView(recyclerView)

                mPresenter.isEdit = true
                editTv.text = "完成"
                noticeTv.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Initialised when the activity is constructed, before any click can attach it.
     */
    private val itemTouchHelper: ItemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(
                recyclerView: androidx.recyclerview.widget.RecyclerView,
                viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder
        ): Int {
            val dragFlags: Int
            // getMovementFlags checks the layout manager: in the grid an item can also move
            // sideways across columns, while a linear list allows only vertical drags.
            dragFlags = if (recyclerView.layoutManager is GridLayoutManager) {
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            } else {
                ItemTouchHelper.UP or ItemTouchHelper.DOWN
            }

            // A left swipe is the only swipe allowed, and it ends in onSwiped removing the item.
            val swipeFlags: Int = ItemTouchHelper.LEFT

            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
        }

        override fun onMove(
                recyclerView: androidx.recyclerview.widget.RecyclerView,
                viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
                target: androidx.recyclerview.widget.RecyclerView.ViewHolder
        ): Boolean {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition
            val moduleList = mPresenter.moduleList

            // Moves the dragged item by adjacent swaps. For example, from 1 to 4 swaps (1,2),
            // (2,3), (3,4), so the item ends at index 4 and the items between shift up one place.
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(mPresenter.moduleList, i, i + 1)
                }
            } else {
                // For example, from 4 to 1 swaps (4,3), (3,2), (2,1) and stops when i reaches 1.
                // Equal positions run no swaps.
                var i = fromPosition
                val maxI = toPosition + 1
                while (i >= maxI) {
                    Collections.swap(mPresenter.moduleList, i, i - 1)
                    i--
                }
            }
            // Notified only after the list has changed; returning true tells ItemTouchHelper that
            // the move was accepted.
            sceneModuleAdapter!!.notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onSwiped(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder, direction: Int) {
            //侧滑删除可以使用
            val position = viewHolder.adapterPosition
            // The removal changes only the local list; the server learns of it when editing
            // finishes.
            mPresenter.moduleList.removeAt(position)
            sceneModuleAdapter!!.notifyItemRemoved(position)
        }

        override fun onSelectedChanged(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder?, actionState: Int) {
            // The view holder is non-null for drag and swipe states, and the library passes null
            // only for the idle state this check excludes.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder!!.itemView.setBackgroundColor(Color.GRAY)
            }
        }

        override fun clearView(recyclerView: androidx.recyclerview.widget.RecyclerView, viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // Clears the gray highlight and the swipe offset so that a recycled view starts in a
            // plain state.
            viewHolder.itemView.setBackgroundColor(0)
            ViewCompat.setTranslationX(viewHolder.itemView, 0f)
        }
    })

    /**
     * Called by the presenter when the upload fails. Choosing to retry uploads the module list as
     * it is at that moment.
     */
    override fun errorNoticeDialog() {
        val dialog = MyDialog(this)
        dialog.setTitle("提示")
        dialog.setContent("排序上传服务器失败，是否重试？")
        dialog.setIMyDialogBack(object : MyDialog.IMyDialogBack {
            override fun sure() {
                //重试
                mPresenter.editSceneModule()
            }

            override fun cancel() {
                //不重试
            }

        })
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches after the activity is destroyed, so the presenter no longer refers to it.
        mPresenter.detachView()
    }
}
