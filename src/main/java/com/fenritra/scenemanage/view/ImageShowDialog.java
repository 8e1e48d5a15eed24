/*
 * A full-screen dialog that pages through photos in a ViewPager. setPhotoList fills photoList and
 * a parallel pathList. The pager adapter builds one ImageView per page from pathList and records
 * it in pageViews, so setPhoto(String, int) can reload a page that is showing. The position field
 * holds the starting page before show() and follows onPageSelected after it. Taps reach callers
 * through three listeners: ImageClickBack for a photo or the area outside it, OnClickBack for the
 * two buttons, and PageScrolledBack while scrolling.
 */
package com.fenritra.scenemanage.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.fenritra.scenemanage.R;
import com.fenritra.scenemanage.model.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看弹框：左右滑动浏览图片。
 * 中间按钮点击回调 clickBack(0, 当前位置)，右侧按钮点击回调 clickBack(1, 当前位置)；
 * 两个按钮默认隐藏，右侧按钮默认图标为删除，需在show()之后设置。
 */
public class ImageShowDialog extends Dialog {

    private final List<Photo> photoList = new ArrayList<>();
    /**
     * Path shown for each page; setPhoto(String, int) replaces one entry.
     */
    private final List<String> pathList = new ArrayList<>();
    /**
     * Holds only the pages the pager currently has instantiated; destroyItem removes them.
     */
    private final SparseArray<ImageView> pageViews = new SparseArray<>();
    /**
     * This is read by onCreate for the first page and kept current by onPageSelected.
     */
    private int position = 0;

    private ViewPager photoVp;
    private ImageView rightIv;
    private ImageView centerIv;

    private ImageClickBack imageClickBack;
    private OnClickBack onClickBack;
    private PageScrolledBack pageScrolledBack;

    public ImageShowDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_show);
        Window window = getWindow();
        if (window != null) {
            // Without this the window keeps the theme's size instead of filling the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        photoVp = findViewById(R.id.photo_vp_image_show_d);
        rightIv = findViewById(R.id.right_iv_image_show_d);
        centerIv = findViewById(R.id.center_iv_image_show_d);

        centerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBack != null) {
                    // The current item is read at click time, so it matches the visible page even
                    // during a swipe.
                    onClickBack.clickBack(0, photoVp.getCurrentItem());
                }
            }
        });
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBack != null) {
                    onClickBack.clickBack(1, photoVp.getCurrentItem());
                }
            }
        });

        // The adapter reads pathList, so a list set before show() is what the first pages display.
        photoVp.setAdapter(new PhotoPagerAdapter());
        photoVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageScrolledBack != null) {
                    // This fires repeatedly during a drag, not once per page.
                    pageScrolledBack.pageScrolled(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                ImageShowDialog.this.position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // This jumps without animation to the page chosen by setPosition or setPhoto before
        // show().
        photoVp.setCurrentItem(position, false);
    }

    /**
     * 设置要浏览的图片，须在show()之前调用
     */
    public void setPhotoList(List<Photo> list) {
        // Both lists are cleared together so their indices stay aligned.
        photoList.clear();
        pathList.clear();
        for (Photo photo : list) {
            photoList.add(photo);
            pathList.add(getPath(photo));
        }
        // Before onCreate the adapter does not exist; the data is simply picked up when it is set.
        if (photoVp != null && photoVp.getAdapter() != null) {
            photoVp.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 只浏览一张图片，须在show()之前调用
     */
    public void setPhoto(Photo photo) {
        List<Photo> list = new ArrayList<>();
        list.add(photo);
        setPhotoList(list);
        // Page 0 is the only page, so any earlier setPosition is discarded.
        position = 0;
    }

    /**
     * 把第position张图片换成path显示(如原图与涂鸦图切换)
     */
    public void setPhoto(String path, int position) {
        // position must be within the list, or List.set throws IndexOutOfBoundsException.
        pathList.set(position, path);
        ImageView imageView = pageViews.get(position);
        // A page that is not instantiated gets the new path from pathList when the pager builds
        // it.
        if (imageView != null) {
            Glide.with(getContext()).load(path).into(imageView);
        }
    }

    /**
     * 当前显示的位置
     */
    public int getPosition() {
        return position;
    }

    /**
     * 设置首先显示的位置
     */
    public void setPosition(int position) {
        this.position = position;
        if (photoVp != null) {
            // If the dialog has not been created yet, onCreate applies the stored value.
            photoVp.setCurrentItem(position, false);
        }
    }

    /**
     * These are null until onCreate runs.
     */
    public ImageView getRightIv() {
        return rightIv;
    }

    public ImageView getCenterIv() {
        return centerIv;
    }

    public void setImageClickBack(ImageClickBack imageClickBack) {
        this.imageClickBack = imageClickBack;
    }

    public void setOnClickBack(OnClickBack onClickBack) {
        this.onClickBack = onClickBack;
    }

    public void setPageScrolledBack(PageScrolledBack pageScrolledBack) {
        this.pageScrolledBack = pageScrolledBack;
    }

    /**
     * Local photos show their drawn copy when there is one, else the local file; network photos
     * show the original.
     */
    private static String getPath(Photo photo) {
        // A local photo with an empty brushes path shows its local file; otherwise it shows the
        // drawn copy.
        if ("localPhoto".equals(photo.getType())) {
            return TextUtils.isEmpty(photo.getBrushesPath()) ? photo.getLocalPath() : photo.getBrushesPath();
        }
        return photo.getPhotoPath();
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pathList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so new paths take
            // effect.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final float[] down = new float[2];
            // This only records where the finger went down. Returning false leaves the event to
            // the click listener below.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        down[0] = event.getX();
                        down[1] = event.getY();
                    }
                    return false;
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageClickBack == null) {
                        return;
                    }
                    // A tap inside the drawn picture is a photo click; the rest of the page is outside.
                    Drawable drawable = imageView.getDrawable();
                    if (drawable != null) {
                        // The drawable's bounds are mapped through the FIT_CENTER matrix to find
                        // the picture on screen. A 1000×500 image in a 1080×1920 view scales by
                        // 1.08 and spans y 690 to 1230, so a tap at y 300 counts as outside.
                        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        imageView.getImageMatrix().mapRect(rect);
                        rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
                        if (rect.contains(down[0], down[1])) {
                            imageClickBack.clickPhoto(position);
                            return;
                        }
                    }
                    imageClickBack.clickOutside();
                }
            });
            Glide.with(getContext()).load(pathList.get(position)).into(imageView);
            container.addView(imageView);
            // Keying by page position is what lets setPhoto(String, int) find this view.
            pageViews.put(position, imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            pageViews.remove(position);
        }
    }

    /**
     * 图片点击：点在图片上或图片外
     */
    public interface ImageClickBack {
        void clickPhoto(int position);

        void clickOutside();
    }

    /**
     * 按钮点击：type 0 中间按钮，1 右侧按钮；position 当前图片位置
     */
    public interface OnClickBack {
        void clickBack(int type, int position);
    }

    /**
     * 页面滑动，position 为当前滑动中的页面位置
     */
    public interface PageScrolledBack {
        void pageScrolled(int position);
    }
}
