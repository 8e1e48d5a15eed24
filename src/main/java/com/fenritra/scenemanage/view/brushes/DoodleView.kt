/*
 * Shows a screen-fitted background image on a SurfaceView and lets touch gestures draw MyPoint,
 * MyPath or MyLine actions over it. A gesture's action is created on ACTION_DOWN, repainted on
 * every ACTION_MOVE above the background and the recorded history, and added to mBaseActions on
 * ACTION_UP. back and reset edit that history and repaint it. saveBitmap draws the history onto a
 * copy of the background and writes it as a PNG. setBitmap and then clear must run before the
 * surface is created, because surfaceCreated draws newBitmap.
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
import android.view.SurfaceHolder
import android.view.SurfaceView

import cn.forward.androids.utils.ImageUtils

import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.garlerix.libutils.common.ScreenUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 涂鸦view
 */
class DoodleView : SurfaceView, SurfaceHolder.Callback {
    enum class ActionType {
        Point, Path, Line, Rect, Circle, FillEcRect, FilledCircle
    }

    /**
     * Only Point, Path and Line create an action in setCurAction; with any other type a gesture
     * draws and records nothing.
     */
    private var mActionType = ActionType.Path //默认为 画笔路径

    private var originalBitmap: Bitmap? = null
    /**
     * originalBitmap is the decoded source, and newBitmap is its screen-fitted copy built by
     * clear. newBitmap is the background for every repaint and save.
     */
    private var newBitmap: Bitmap? = null
    /**
     * Stays null until surfaceCreated, which installs a new empty list each time the surface is
     * created; back and reset do nothing while it is null.
     */
    private var mBaseActions: MutableList<BaseAction>? = null
    /**
     * Set on ACTION_DOWN and moved into mBaseActions on ACTION_UP, so it is drawn only by the MOVE
     * repaint until then.
     */
    private var curAction: BaseAction? = null
    private var currentColor = Color.BLACK //默认为黑色
    private var currentSize = 5 //画笔大小
    private var fileName = ""
    private var mSurfaceHolder: SurfaceHolder? = null


    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context) : super(context) {
        init()
    }

    fun setBitmap(filePath: String, fileName: String) {
        originalBitmap = ImageUtils.createBitmapFromPath(filePath, MyApplication.context)
        this.fileName = fileName
    }


    fun clear() {
        // Rebuilds the background from originalBitmap, so setBitmap must come first; the recorded
        // actions are left as they are.
        newBitmap = resizeBitmap(originalBitmap)
        invalidate()
    }

    private fun init() {
        mSurfaceHolder = holder //1、SurfaceHolder的取法。
        mSurfaceHolder!!.addCallback(this) //2、为SurfaceView添加状态监听。implements
        isFocusable = true //3、必须获取焦点，以接收屏幕点击事件
        val paint = Paint()
        paint.color = currentColor
        paint.strokeWidth = currentSize.toFloat()

    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        val canvas = mSurfaceHolder!!.lockCanvas() //加锁Canvas。拿到画布
        canvas.drawColor(Color.WHITE) //填充画布。
        // The double-bang throws if clear has not set newBitmap before the surface exists.
        canvas.drawBitmap(newBitmap!!, 0F, 0F, null)
        mSurfaceHolder!!.unlockCanvasAndPost(canvas)
        mBaseActions = ArrayList() //初始化操作记录表
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
    override fun surfaceDestroyed(holder: SurfaceHolder) {}

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        // Returns before the switch, so curAction is neither committed nor cleared.
        if (action == MotionEvent.ACTION_CANCEL) return false //not consumed
        val x = event.x
        val y = event.y
        when (action) {
            MotionEvent.ACTION_DOWN -> setCurAction(x, y)
            MotionEvent.ACTION_MOVE -> {
                // Each move repaints from scratch: white, then the background, then every recorded
                // action, then the current one at its new end point, so nothing from the previous
                // frame is left behind.
                val canvas = mSurfaceHolder!!.lockCanvas()
                canvas.drawColor(Color.WHITE) //纯色背景
                canvas.drawBitmap(newBitmap!!, 0F, 0F, null)
                for (a in mBaseActions!!) {
                    a.draw(canvas)
                }
                curAction?.move(x, y)
                curAction?.draw(canvas)
                mSurfaceHolder!!.unlockCanvasAndPost(canvas)
            }
            MotionEvent.ACTION_UP -> {
                // Committing here makes later repaints, back and saveBitmap include the finished
                // gesture.
                curAction?.let { mBaseActions!!.add(it) }
                curAction = null
            }
        }
        return true
    }

    private fun setCurAction(x: Float, y: Float) {
        when (mActionType) {
            ActionType.Point -> curAction = MyPoint(x, y, currentColor)
            ActionType.Path -> curAction = MyPath(x, y, currentSize, currentColor)
            ActionType.Line -> curAction = MyLine(x, y, currentSize, currentColor)
            else -> {
            }
        }
    }

    fun setColor(color: String) {
        currentColor = Color.parseColor(color)
    }

    fun setSize(size: Int) {
        currentSize = size
    }

    fun setType(type: ActionType) {
        mActionType = type
    }

    /**
     * 保存图片; "" when the file could not be written
     */
    fun saveBitmap(): String {
        val path = DownloadConstants.ADD_PHOTO_LOCATION + "copy_" + fileName
        if (!File(path).exists()) {
            // mkdir creates only the last missing directory; if a higher one is missing, opening
            // the file in savePicture fails and "" is returned.
            File(path).parentFile!!.mkdir()
        }
        val background = newBitmap
        // Actions are drawn onto a mutable copy and newBitmap is restored afterwards, so the
        // on-screen background never gets the strokes baked in and they stay undoable.
        newBitmap = background!!.copy(Bitmap.Config.ARGB_8888, true)
        doDraw()
        val saved = savePicture(newBitmap!!, path)
        newBitmap = background
        return if (saved) path else ""
    }

    private fun doDraw() {
        val canvas = Canvas(newBitmap!!)
        // Canvas.drawColor blends with SRC_OVER, so a transparent fill leaves the copied
        // background pixels unchanged.
        canvas.drawColor(Color.TRANSPARENT)
        for (a in mBaseActions!!) {
            a.draw(canvas)
        }
    }

    /**
     * 撤销操作，清除最后一个记录
     */
    fun back(): Boolean {
        if (mBaseActions != null) {
            if (mBaseActions!!.size > 0) {
                // Drops the newest action and repaints the background with the rest of the
                // history; the method returns false when there is nothing to undo or before the
                // surface exists.
                mBaseActions!!.removeAt(mBaseActions!!.size - 1)
                val canvas = mSurfaceHolder!!.lockCanvas()
                canvas.drawColor(Color.WHITE)
                canvas.drawBitmap(newBitmap!!, 0F, 0F, null)
                for (a in mBaseActions!!) {
                    a.draw(canvas)
                }
                mSurfaceHolder!!.unlockCanvasAndPost(canvas)
                return true
            }
        }
        return false
    }

    /**
     * 重置画板
     */
    fun reset() {
        if (mBaseActions != null) {
            // Repaints only when something was cleared; with an empty history the screen is left
            // as it is.
            if (mBaseActions!!.size > 0) {
                mBaseActions!!.clear()
                val canvas = mSurfaceHolder!!.lockCanvas()
                canvas.drawColor(Color.WHITE)
                canvas.drawBitmap(newBitmap!!, 0F, 0F, null)
                for (a in mBaseActions!!) {
                    a.draw(canvas)
                }
                mSurfaceHolder!!.unlockCanvasAndPost(canvas)
            }
        }
    }

    fun resizeBitmap(bitmap: Bitmap?): Bitmap? {
        val screenWidth = ScreenUtils.getScreenWidth(context)
        val screenHeight = ScreenUtils.getScreenHeight(context)
        //原始图片width、  Height
        if (bitmap != null) {
            val bmWidth = bitmap.width
            val bmHeight = bitmap.height
            //定义matrix对象
            val matrix =  Matrix()
            val heightRatio = bmHeight.toFloat() / screenHeight
            val widthRatio = bmWidth.toFloat() / screenWidth

            // 图片比屏幕更高时按高度缩放，否则按宽度缩放
            return if (bmHeight.toFloat() / bmWidth > screenHeight.toFloat() / screenWidth) {
                matrix.postScale(heightRatio, heightRatio)
                Bitmap.createScaledBitmap(originalBitmap!!, (bmWidth / heightRatio).toInt(), screenHeight, true).copy(Bitmap.Config.ARGB_8888, true)
            } else {
                matrix.postScale(widthRatio, widthRatio)
                Bitmap.createScaledBitmap(originalBitmap!!, screenWidth, (bmHeight / widthRatio).toInt(), true).copy(Bitmap.Config.ARGB_8888, true)
            }
        } else {
            return null
        }
    }

    companion object {
        fun savePicture(bitmap: Bitmap, filePath: String): Boolean {
            try {
                // Opening the stream creates or truncates the file; a missing directory raises
                // FileNotFoundException, which is an IOException, so false is returned.
                val fos = FileOutputStream(filePath)
                // PNG is lossless, so the quality value 90 is ignored. On IOException a stack
                // trace is printed and false returned.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)
                fos.flush()
                fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }
            return true
        }
    }
}
