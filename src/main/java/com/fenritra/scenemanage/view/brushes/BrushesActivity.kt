/*
 * Hosts a doodle editor over a photo: the photo and its list position come from the launching
 * intent, and the photo's copy path and name go to a BrushesView that does the drawing. Size and
 * color checkboxes each open a picker panel, and the two panels are mutually exclusive because
 * checking one unchecks the other. The text and arrow checkboxes switch the view's action type and
 * also exclude each other, falling back to path drawing when both are off. The save icon either
 * finishes at once or, if the view reports changes, asks for confirmation before reporting the
 * result through BrushesHelp.callback.
 */
package com.fenritra.scenemanage.view.brushes

import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.Photo
import com.fenritra.scenemanage.view.brushes.BrushesView.ActionType
import com.garlerix.libutils.common.DensityUtils
import com.garlerix.libview.dialog.MyDialog

class BrushesActivity : BaseActivity(), View.OnClickListener {
    private lateinit var editCb: CheckBox
    private lateinit var arrowCb: CheckBox
    private lateinit var colorCb: CheckBox
    private lateinit var clearTv: TextView
    private lateinit var sizeCb: CheckBox
    private lateinit var brushesView: BrushesView
    private lateinit var revokeTv: TextView
    private lateinit var saveIv: ImageView
    private lateinit var shortIv: ImageView
    private lateinit var middleIv: ImageView
    private lateinit var largeIv: ImageView
    private lateinit var redIv: ImageView
    private lateinit var blackIv: ImageView
    private lateinit var whiteIv: ImageView
    private lateinit var blueIv: ImageView
    private lateinit var sizeLy: RelativeLayout
    private lateinit var colorRl: RelativeLayout
    /**
     * Index passed back with the saved result so the receiver can tell which photo was edited; 0
     * when the intent has no "position" extra.
     */
    private var position: Int = 0
    /**
     * Set in initData and dereferenced with !! afterwards, so initData must run before any save
     * confirmation.
     */
    private var photo: Photo? = null
    override fun getLayoutId(): Int = R.layout.activity_brushes
    override fun loadPresenter() {

    }
    /**
     * All views are looked up here, so this must run before initListener and initData, which use
     * these lateinit fields.
     */
    override fun initView() {
        saveIv = findViewById(R.id.right_iv)
        clearTv = findViewById(R.id.clear_tv_brushes_a)
        revokeTv = findViewById(R.id.revoke_tv_brushes_a)
        sizeCb = findViewById(R.id.size_cb_brushes_a)
        colorCb = findViewById(R.id.color_cb_brushes_a)
        editCb = findViewById(R.id.edit_cb_brushes_a)
        arrowCb = findViewById(R.id.arrow_cb_brushes_a)
        brushesView = findViewById(R.id.brushes_view_brushes_a)
        sizeLy = findViewById(R.id.size_ly_brushes_a)
        shortIv = findViewById(R.id.short_iv_brushes_a)
        middleIv = findViewById(R.id.middle_iv_brushes_a)
        largeIv = findViewById(R.id.large_iv_brushes_a)
        colorRl = findViewById(R.id.color_rl_brushes_a)
        redIv = findViewById(R.id.red_iv_brushes_a)
        blackIv = findViewById(R.id.black_iv_brushes_a)
        whiteIv = findViewById(R.id.white_iv_brushes_a)
        blueIv = findViewById(R.id.blue_iv_brushes_a)
    }

    /**
     * Only the plain clickable views get this activity as a listener; the four checkboxes react
     * through their checked-change listeners below.
     */
    override fun initListener() {
        saveIv.setOnClickListener(this)
        clearTv.setOnClickListener(this)
        revokeTv.setOnClickListener(this)

        shortIv.setOnClickListener(this)
        middleIv.setOnClickListener(this)
        largeIv.setOnClickListener(this)
        redIv.setOnClickListener(this)
        blackIv.setOnClickListener(this)
        whiteIv.setOnClickListener(this)
        blueIv.setOnClickListener(this)

        // Opening the size panel marks only the dot matching the view's current width: 3, 5 and 8
        // map to short, middle and large, and any other width leaves every dot unfocused.
        sizeCb.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                val drawable = getDrawable(R.mipmap.brushes_size_red)!!
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)//必须设置图片大小，否则不显示
                sizeCb.setCompoundDrawables(null, drawable,null,null)
                sizeLy.visibility = View.VISIBLE

                shortIv.setImageResource(R.drawable.shape_dot_state_before)
                middleIv.setImageResource(R.drawable.shape_dot_state_before)
                largeIv.setImageResource(R.drawable.shape_dot_state_before)
                when (brushesView.strokeWidth) {
                    3 -> shortIv.setImageResource(R.drawable.shape_dot_focused)
                    5 -> middleIv.setImageResource(R.drawable.shape_dot_focused)
                    8 -> largeIv.setImageResource(R.drawable.shape_dot_focused)
                }

                // Setting colorCb unchecked fires its own listener, which swaps its icon back and
                // hides the color panel, so only one panel is shown at a time.
                if (colorCb.isChecked) {
                    colorCb.isChecked = false
                }
            }else{
                val drawable = getDrawable(R.mipmap.brushes_size)!!
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)//必须设置图片大小，否则不显示
                sizeCb.setCompoundDrawables(null, drawable,null,null)
                sizeLy.visibility = View.GONE
            }
        }
        // Every swatch gets 12dp padding, then the one matching the current color is reduced to
        // 10dp, so its image appears larger; e.g. with Color.BLUE only blueIv drops to 10dp. A
        // color outside these four leaves all swatches at 12dp.
        colorCb.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                val drawable = getDrawable(R.mipmap.brushes_color_red)!!
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)//必须设置图片大小，否则不显示
                colorCb.setCompoundDrawables(null, drawable,null,null)
                colorRl.visibility = View.VISIBLE

                var padding = DensityUtils.dip2px(MyApplication.getContext(), 12f);
                redIv.setPadding(padding, padding, padding, padding);
                blackIv.setPadding(padding, padding, padding, padding);
                whiteIv.setPadding(padding, padding, padding, padding);
                blueIv.setPadding(padding, padding, padding, padding);
                padding = DensityUtils.dip2px(MyApplication.getContext(), 10f);
                when (brushesView.color) {
                    Color.BLACK-> blackIv.setPadding(padding, padding, padding, padding)
                    Color.BLUE -> blueIv.setPadding(padding, padding, padding, padding)
                    Color.RED -> redIv.setPadding(padding, padding, padding, padding)
                    Color.WHITE -> whiteIv.setPadding(padding, padding, padding, padding)
                }

                // Mirrors the size listener: unchecking sizeCb runs that listener's off branch and
                // hides the size panel.
                if (sizeCb.isChecked) {
                    sizeCb.isChecked = false
                }
            }else{
                val drawable = getDrawable(R.mipmap.brushes_color)!!
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)//必须设置图片大小，否则不显示
                colorCb.setCompoundDrawables(null, drawable,null,null)
                colorRl.visibility = View.GONE
            }
        }
        // The view's action type is set before arrowCb is unchecked, so the arrow listener's off
        // branch sees editCb still checked and does not reset the type to Path.
        editCb.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                val drawable = getDrawable(R.mipmap.brushes_text_red)!!
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)//必须设置图片大小，否则不显示
                editCb.setCompoundDrawables(null, drawable,null,null)
                brushesView.setActionType(ActionType.TEXT);
                if (arrowCb.isChecked) {
                    arrowCb.isChecked = false
                }
            }else{
                val drawable = getDrawable(R.mipmap.brushes_text)!!
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)//必须设置图片大小，否则不显示
                editCb.setCompoundDrawables(null, drawable,null,null)
                // Falls back to Path only when neither mode is on; if arrowCb was just checked and
                // caused this uncheck, the type stays Arrow.
                if (!arrowCb.isChecked) {
                    brushesView.setActionType(ActionType.Path)
                }
            }
        }
        // Symmetric to the text listener: Arrow is applied first, and unchecking editCb then
        // leaves the type alone because arrowCb is already checked.
        arrowCb.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                val drawable = getDrawable(R.mipmap.brushes_arrow_red)!!
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)//必须设置图片大小，否则不显示
                arrowCb.setCompoundDrawables(null, drawable,null,null)
                brushesView.setActionType(ActionType.Arrow)
                if (editCb.isChecked) {
                    editCb.isChecked = false
                }
            }else{
                val drawable = getDrawable(R.mipmap.brushes_arrow)!!
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)//必须设置图片大小，否则不显示
                arrowCb.setCompoundDrawables(null, drawable,null,null)
                if (!editCb.isChecked) {
                    brushesView.setActionType(ActionType.Path)
                }
            }
        }
    }

    /**
     * The intent must carry a Photo under "photo", since the cast and the later !! dereferences
     * have no fallback.
     */
    override fun initData() {
        initToolBar("涂鸦",true)
        photo = intent.getSerializableExtra("photo") as Photo
        position = intent.getIntExtra("position",0)

        val photoParth = photo!!.copyPath
        val photoName = photo!!.photoName

        saveIv.setImageResource(R.mipmap.common_save)
        saveIv.visibility = View.VISIBLE

        // The view is given the photo's copyPath rather than another path, together with its name.
        brushesView.setBitmap(photoParth,photoName)
    }

    /**
     * Each case matches a view that initListener registered with this activity as its click
     * listener.
     */
    override fun otherViewClick(view: View) {
        when(view.id){
            R.id.right_iv -> {
                // With no changes reported by the view, the screen closes without asking and
                // without calling the callback.
                if (brushesView.isChange) {
                    saveChangeDialog()
                }
                else {
                    AppManager.getAppManager().finishActivity()
                }
            }
            R.id.clear_tv_brushes_a -> brushesView.clear()
            R.id.revoke_tv_brushes_a -> brushesView.revoke()
            // Each size choice stores the width and then unchecks sizeCb, whose listener hides the
            // panel; the widths 3, 5 and 8 are the same values the size listener uses to mark the
            // focused dot.
            R.id.short_iv_brushes_a -> {
                brushesView.strokeWidth = 3
                sizeCb.isChecked = false
            }
            R.id.middle_iv_brushes_a -> {
                brushesView.strokeWidth = 5;
                sizeCb.isChecked = false
            }
            R.id.large_iv_brushes_a -> {
                brushesView.strokeWidth = 8;
                sizeCb.isChecked = false
            }
            // Each swatch sets one of the four colors the color listener recognises, then unchecks
            // colorCb to close the panel.
            R.id.red_iv_brushes_a -> {
                brushesView.color = Color.RED;
                colorCb.isChecked = false
            }
            R.id.black_iv_brushes_a -> {
                brushesView.color = Color.BLACK;
                colorCb.isChecked = false
            }
            R.id.white_iv_brushes_a -> {
                brushesView.color = Color.WHITE;
                colorCb.isChecked = false
            }
            R.id.blue_iv_brushes_a -> {
                brushesView.color = Color.BLUE;
                colorCb.isChecked = false
            }
        }
    }

    //保存更改提示
    fun saveChangeDialog(){
        // Cancel does nothing and leaves the editor open with its changes. Sure copies the view's
        // brushesPath into the photo, reports it with position to BrushesHelp.callback if one is
        // set, and then closes the activity.
        val dialog = MyDialog(this)
        dialog.setTitle("涂鸦保存")
        dialog.setContent("是否保存涂鸦？")
        dialog.setIMyDialogBack(object : MyDialog.IMyDialogBack{
            override fun cancel() {}
            override fun sure() {
                photo!!.brushesPath = brushesView.brushesPath
                BrushesHelp.callback?.onBrushesSuccess(photo!!.brushesPath,position)
                AppManager.getAppManager().finishActivity()
            }
        })
        dialog.show()
    }
}
