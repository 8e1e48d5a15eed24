/*
 * Shows the image attachments of an Appendix list as a three-column grid and opens a full-screen
 * ImageShowDialog when an image cell is tapped. initView builds the Photo list, sizes the adapter
 * from viewWidth and paddingValue, and installs a click listener that creates a new dialog for
 * each tap. The dialog's callbacks share the list, the imageShowDialog field and isOriginalPhoto.
 * A center-button tap flips between photoPath and brushesPath, the download button saves whichever
 * one is showing, and paging returns to photoPath.
 */
package com.fenritra.scenemanage.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Appendix
import com.fenritra.scenemanage.model.Photo
import com.fenritra.scenemanage.utils.HttpDownload
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.adapter.ShowPhotoAdapter
import com.fenritra.scenemanage.view.ImageShowDialog.ImageClickBack
import com.fenritra.scenemanage.view.ImageShowDialog.OnClickBack
import com.fenritra.scenemanage.view.ImageShowDialog.PageScrolledBack
import com.garlerix.libutils.common.DensityUtils
import com.garlerix.libutils.common.ScreenUtils

/**
 * 类说明：显示图片的视图
 */

class ShowPhotoView : MyGridView {
    /**
     * Holds the dialog from the latest tap; the callbacks reach it through this field rather than
     * a local, so they act on whichever dialog was created last.
     */
    internal var imageShowDialog: ImageShowDialog? = null
    /**
     * True means brushesPath is shown and downloaded; false means photoPath. It is reset when a
     * new dialog opens or the page changes.
     */
    internal var isOriginalPhoto = false
    private var isBrushes = false
    /**
     * Both default to 0, which initView replaces with the screen width and 16 dp; set them before
     * initView to size the cells from other values.
     */
    var viewWidth: Int = 0
    var paddingValue: Int = 0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context) : super(context) {}

    fun initView(context: Context, appendixList: List<Appendix>) {
        this.verticalSpacing = DensityUtils.dip2px(MyApplication.context, 4f)
        val list = ArrayList<Photo>()
        list.addAll(MyImageUtils.getPhotoList(appendixList))
        isBrushes = MyImageUtils.getIsBrushes(appendixList)
        if (list.isEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            if (list.isEmpty()) {
                return
            } else {
                this.numColumns = 3
                val adapter = ShowPhotoAdapter(context, list)
                adapter.numColumns = 3
                if (viewWidth == 0) {
                    viewWidth = ScreenUtils.getScreenWidth(context)
                }
                if (paddingValue == 0) {
                    paddingValue = DensityUtils.dip2px(context, 16f)
                }
                adapter.width = viewWidth
                adapter.paddingValue = paddingValue
                this.adapter = adapter
                this.setOnItemClickListener { parent,
                                              view,
                                              position,
                                              id ->
                    val photo = list[position]
                    // Each tap builds a new dialog with the full list and the tapped index, and
                    // the dialog starts in the photoPath state.
                    if (MyImageUtils.isImage(photo.photoName)) {
                        isOriginalPhoto = false
                        imageShowDialog = ImageShowDialog(context, R.style.MyDialog)
                        imageShowDialog!!.setPhotoList(list)
                        imageShowDialog!!.setPosition(position)
                        imageShowDialog!!.setImageClickBack(object : ImageClickBack {
                            override fun clickPhoto(position: Int) {
                                imageShowDialog!!.dismiss()
                            }

                            override fun clickOutside() {
                                imageShowDialog!!.dismiss()
                            }
                        })
                        imageShowDialog!!.setOnClickBack(object : OnClickBack {
                            override fun clickBack(type: Int, position: Int) {
                                // Type 0 toggles the shown image: starting from false, a first tap
                                // sets true and shows brushesPath, and a second shows photoPath
                                // again. Type 1 downloads the path that matches the current state;
                                // other types do nothing.
                                if (type == 0) {
                                    if (isOriginalPhoto) {
                                        isOriginalPhoto = false
                                        imageShowDialog!!.setPhoto(list[position].photoPath, position)
                                    } else {
                                        isOriginalPhoto = true
                                        imageShowDialog!!.setPhoto(list[position].brushesPath, position)
                                    }
                                } else if (type == 1) {
                                    val httpDownload = HttpDownload(context)
                                    if (isOriginalPhoto) {
                                        httpDownload.downloadImage(list[position].brushesPath)
                                    } else {
                                        httpDownload.downloadImage(list[position].photoPath)
                                    }
                                }
                            }
                        })
                        imageShowDialog!!.setPageScrolledBack(object : PageScrolledBack {
                            override fun pageScrolled(position: Int) {
                                // Any page change returns to photoPath, and the center toggle is
                                // hidden for photos whose brushesPath is null or empty.
                                isOriginalPhoto = false
                                if (TextUtils.isEmpty(list[position].brushesPath)) {
                                    imageShowDialog!!.centerIv.visibility = View.GONE
                                } else {
                                    imageShowDialog!!.centerIv.visibility = View.VISIBLE
                                }
                            }
                        })
                        // The download icon is made visible here; centerIv's visibility is changed
                        // only by the pageScrolled callback above.
                        imageShowDialog!!.show()
                        // 一个图标：下载
                        imageShowDialog!!.rightIv.setImageResource(R.mipmap.common_download)
                        imageShowDialog!!.rightIv.visibility = View.VISIBLE
                        imageShowDialog!!.centerIv.setImageResource(R.mipmap.image_paint)

                    }
                }
            }
        }
    }
}
