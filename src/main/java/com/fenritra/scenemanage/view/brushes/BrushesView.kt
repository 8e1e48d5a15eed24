/*
 * Lets the user draw paths, lines, arrows, points and text over a photo centred in the view, and
 * saves the result as a PNG. Each gesture builds two copies of one action. The view-space copy is
 * previewed in onDraw. The copy shifted by the image offset is painted into a working bitmap when
 * the gesture ends and kept in a history list. Undo and clear rebuild the working bitmap from the
 * original image. setBitmap must run before the first draw, because onDraw reads the working
 * bitmap unchecked.
 */
package com.fenritra.scenemanage.view.brushes

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import cn.forward.androids.utils.ImageUtils
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.fenritra.scenemanage.view.EdiTextDialog
import com.garlerix.libutils.common.DensityUtils
import com.garlerix.libutils.common.ScreenUtils
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList

class BrushesView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * Left and top offset of the centred image, recomputed in each onDraw and used to turn touch
     * points into bitmap coordinates.
     */
    private var startWidth = 0
    private var startHeight = 0
    /**
     * Latest touch position; the preview action is moved to it during onDraw, not in the touch
     * handler.
     */
    private var clickX = 0f
    private var clickY = 0f
    /**
     * originalBitmap stays unchanged as the source for every rebuild; newBitmap is the scaled,
     * editable copy that strokes are painted into.
     */
    private var originalBitmap: Bitmap? = null
    private var newBitmap: Bitmap? = null
    private var mBitmapCanvas: Canvas? = null

    //保存所有的记录
    private var mBaseActions: MutableList<BaseAction>? = null
    private var mActionType = ActionType.Path

    //当前画的对象
    private var curAction: BaseAction? = null
    /**
     * Bitmap-space twin of curAction; this is the copy that is stored and replayed.
     */
    private var mBitmapCurAction: BaseAction? = null
    private var fileName = ""
    /**
     * Read when a gesture starts, so changes apply from the next stroke on.
     */
    var color = Color.RED
    var strokeWidth = 5

    /**
     * Every read writes the current working bitmap to disk and returns its path, or an empty
     * string on failure.
     */
    val brushesPath: String
        get() = saveBitmap(newBitmap)

    private fun init() {
        mBaseActions = ArrayList()
        val paint = Paint()
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        paint.color = color
        paint.strokeWidth = strokeWidth.toFloat()
    }

    fun setBitmap(filePath: String, fileName: String) {
        originalBitmap = ImageUtils.createBitmapFromPath(filePath, MyApplication.context)
        this.fileName = fileName
        initCanvas()
    }

    fun setActionType(actionType: ActionType) {
        mActionType = actionType
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Example: a 1080-pixel-wide canvas and a 720-pixel-wide image give startWidth 180.
        startWidth = (canvas.width - newBitmap!!.width) / 2
        startHeight = (canvas.height - newBitmap!!.height) / 2
        canvas.save()
        //绘制图片
        canvas.drawBitmap(newBitmap!!, startWidth.toFloat(), startHeight.toFloat(), null)
        if (curAction != null) {
            curAction!!.move(clickX, clickY)
            mBitmapCurAction!!.move(clickX - startWidth, clickY - startHeight)
            curAction!!.draw(canvas)
        }
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_CANCEL) {
            return false
        }
        val x: Float
        val y: Float
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                x = event.x
                y = event.y
                // The offset from the most recent onDraw converts this point for the bitmap copy.
                setCurAction(x, y)
                // Text is committed from the dialog rather than on lift, so MOVE and UP are
                // ignored for it.
                if (mActionType == ActionType.TEXT) {
                    editDialog()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (mActionType == ActionType.TEXT) {
                    return true
                }
                clickX = event.x
                clickY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                if (mActionType == ActionType.TEXT) {
                    return true
                }
                // Commits the finished stroke: recorded for undo and painted permanently into the
                // working bitmap.
                mBaseActions!!.add(mBitmapCurAction!!)
                mBitmapCurAction!!.draw(mBitmapCanvas!!)
                curAction = null
                mBitmapCurAction = null
                invalidate()
            }
        }
        return true
    }

    private fun setCurAction(x: Float, y: Float) {
        when (mActionType) {
            ActionType.TEXT -> {
                curAction = MyText(x, y, strokeWidth, color)
                mBitmapCurAction = MyText(x - startWidth, y - startHeight, strokeWidth, color)
            }
            ActionType.Point -> {
                curAction = MyPoint(x, y, color)
                mBitmapCurAction = MyPoint(x - startWidth, y - startHeight, color)
            }
            ActionType.Path -> {
                curAction = MyPath(x, y, strokeWidth, color)
                mBitmapCurAction = MyPath(x - startWidth, y - startHeight, strokeWidth, color)
            }
            ActionType.Line -> {
                curAction = MyLine(x, y, strokeWidth, color)
                mBitmapCurAction = MyLine(x - startWidth, y - startHeight, strokeWidth, color)
            }
            ActionType.Arrow -> {
                curAction = MyArrow(x, y, strokeWidth, color)
                mBitmapCurAction = MyArrow(x - startWidth, y - startHeight, strokeWidth, color)
            }
        }
    }

    /**
     * Restores the untouched scaled image and empties the history; nothing happens when no action
     * has been committed.
     */
    fun clear() {
        if (mBaseActions != null) {
            if (mBaseActions!!.size > 0) {
                initCanvas()
                mBaseActions!!.clear()
                invalidate()
            }
        }
    }

    /**
     * Undo rebuilds the working bitmap and replays the remaining actions in order. With three
     * strokes, the third is dropped and the first two are repainted.
     */
    fun revoke() {
        if (mBaseActions != null) {
            if (mBaseActions!!.size > 0) {
                initCanvas()
                mBaseActions!!.removeAt(mBaseActions!!.size - 1)
                for (action in mBaseActions!!) {
                    action.draw(mBitmapCanvas!!)
                }
                invalidate()
            }
        }
    }

    /**
     * True once any action has been committed and not since undone or cleared.
     */
    val isChange: Boolean
        get() = mBaseActions!!.size > 0

    fun saveBitmap(bitmap: Bitmap?): String {
        // The name is fixed per fileName, so each save overwrites the last. On failure the error
        // is printed and "" returned, which the photo's users take as no doodle.
        val file = File(DownloadConstants.ADD_PHOTO_LOCATION, "copy_$fileName")
        try {
            // use closes the stream even if compress throws; PNG is lossless, so the quality value
            // has no effect.
            FileOutputStream(file).use { out ->
                bitmap!!.compress(Bitmap.CompressFormat.PNG, 90, out)
                out.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        return file.path
    }

    private fun editDialog() {
        val ediTextDialog = EdiTextDialog(context)
        ediTextDialog.setTitle("请输入编辑文本：")
        ediTextDialog.setIMyEdiTextDialogBack(object : EdiTextDialog.IMyEdiTextDialogBack {
            // Confirming commits the text the same way a finished stroke is committed on lift.
            override fun sure(content: String) {
                curAction!!.setText(content)
                mBitmapCurAction!!.setText(content)
                mBaseActions!!.add(mBitmapCurAction!!)
                mBitmapCurAction!!.draw(mBitmapCanvas!!)
                curAction = null
                mBitmapCurAction = null
                invalidate()
            }

            // Drops the pending text action without touching the bitmap or history.
            override fun cancel() {
                curAction = null
                mBitmapCurAction = null
                invalidate()
            }

            override fun empty() {
                ediTextDialog.dismiss()
            }
        })
        ediTextDialog.show()
    }

    private fun initCanvas() {
        if (newBitmap != null) {
            // The old working bitmap is freed before being replaced, so no reference to it may be
            // used afterwards.
            newBitmap!!.recycle()
        }
        newBitmap = resizeBitmap(originalBitmap)
        mBitmapCanvas = Canvas(newBitmap!!)
    }

    // Scales the image to fit the screen width or the screen height minus 96dp, whichever limits it more
    fun resizeBitmap(image: Bitmap?): Bitmap? {
        val maxWidth = ScreenUtils.getScreenWidth(context)
        val maxHeight = ScreenUtils.getScreenHeight(context) - DensityUtils.dip2px(
            MyApplication.context, 96f
        )
        var resizedBitmap: Bitmap? = null
        if (null != image) {
            val width = image.width
            val height = image.height
            val matrix = Matrix()
            val viewWidth = height.toFloat()
            val scaleHeight = viewWidth / maxHeight
            val scaleWidth = width.toFloat() / maxWidth
            // The larger ratio decides the limiting side. On a 1080x1920 screen at density 3,
            // maxHeight is 1632. A 2000x3000 image gives 1.838 for height and 1.852 for width, so
            // it becomes 1080x1620. Ratios below 1 enlarge small images.
            if (scaleHeight > scaleWidth) {
                matrix.postScale(scaleHeight, scaleHeight)
                val resizedBitmaps = Bitmap.createScaledBitmap(
                    image, (width / scaleHeight).toInt(), maxHeight, true
                )
                // Copied as a mutable ARGB_8888 bitmap so a Canvas can draw on it.
                resizedBitmap = resizedBitmaps.copy(Bitmap.Config.ARGB_8888, true)
            } else {
                matrix.postScale(scaleWidth, scaleWidth)
                val resizedBitmaps =
                    Bitmap.createScaledBitmap(image, maxWidth, (height / scaleWidth).toInt(), true)
                resizedBitmap = resizedBitmaps.copy(Bitmap.Config.ARGB_8888, true)
            }
        }
        return resizedBitmap
    }

    enum class ActionType {
        TEXT, Point, Path, Line, Arrow
    }

    init {
        init()
    }
}
