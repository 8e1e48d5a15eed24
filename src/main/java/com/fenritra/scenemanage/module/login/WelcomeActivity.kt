/*
 * Acts as the splash and first-run guide screen. initData compares the version name stored under
 * "isFirstStart" with the installed version. On a match it resets three UserConstants flags and,
 * on a one-thread pool, sleeps briefly, starts the target screen and finishes. Otherwise it
 * records the version and shows three guide images in a ViewPager, with dots that track the
 * scroll; tapping the last image opens the target screen. initIntent chooses that target,
 * MainActivity or LoginActivity, from stored login data.
 */
package com.fenritra.scenemanage.module.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.common.util.concurrent.ThreadFactoryBuilder
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.module.main.MainActivity
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.garlerix.libutils.common.SPUtils
import com.garlerix.libutils.common.VersionUtils
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class WelcomeActivity : AppCompatActivity() {
    /**
     * Filled with exactly three ImageViews by initGuideImage; the same list object is handed to
     * NormalPagerAdapter, which adds and removes these views rather than creating new ones.
     */
    private val imageViewList= ArrayList<ImageView>()

    private lateinit var frameLayout: FrameLayout
    private lateinit var viewPager: ViewPager
    private lateinit var dot0:View
    private lateinit var dot1:View
    private lateinit var dot2:View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_welcome)
        // initView must run first because the guide path in initData uses the lateinit
        // frameLayout, viewPager and dot views.
        initView()
        initData()
    }

    private fun initView() {
        frameLayout=findViewById(R.id.frame_welcome_a)
        viewPager=findViewById(R.id.viewpager_welcome_a)
        dot0=findViewById(R.id.dot0)
        dot1=findViewById(R.id.dot1)
        dot2=findViewById(R.id.dot2)
    }

    private fun initData() {
        val versionName= SPUtils.get(this,"isFirstStart","") as String
        // Matches only after the guide has already been shown for this exact version, so an app
        // update with a new version name shows the guide again.
        if(versionName==VersionUtils.getVersionName(this)){
            UserConstants.isPersonInfoFirst=true//默认获取一次个人中心
            UserConstants.personInfo=false
            UserConstants.sceneMenuFirst=true//获取一次当前项目场景按键数
            var intent=initIntent()
            val namedThreadFactory=ThreadFactoryBuilder().setNameFormat("demo-pool-%d").build()
            // One worker with a queue of 1024; here it only ever runs the single task below.
            val singleThreadPool= ThreadPoolExecutor(1,1,0L,TimeUnit.MILLISECONDS, LinkedBlockingQueue(1024),namedThreadFactory)
            singleThreadPool.execute {
                try {
                    // Pauses for 2 milliseconds before navigating.
                    Thread.sleep(2)
                }catch (e:InterruptedException){
                    e.printStackTrace()
                }
                startActivity(intent)
                finish()
            }
            // shutdown lets the already submitted task finish and then lets the worker thread end,
            // so the pool does not keep a thread alive.
            singleThreadPool.shutdown()
        }else{
            initGuideImage()
        }
    }

    private fun initIntent(): Intent {
        // Both values default to an empty string when unset; MainActivity is chosen only when
        // "login" is exactly the text "true" and a projectId is stored.
        val isLogin=SPUtils.get(this,"login","") as String
        val projectId=SPUtils.get(this,"projectId","") as String
        return if(isLogin=="true"&&projectId.isNotEmpty()){
            Intent(this@WelcomeActivity, MainActivity::class.java)
        }else{
            Intent(this@WelcomeActivity, LoginActivity::class.java)
        }
    }

    private fun initGuideImage() {
        frameLayout.visibility=View.VISIBLE
        // The version is saved as soon as the guide appears, so leaving without tapping the last
        // image still counts as having seen it.
        SPUtils.put(this,"isFirstStart",VersionUtils.getVersionName(this))
        for(index in 0..2){
            val imageView=ImageView(this,null)
            imageViewList.add(imageView)
        }
//跳入首页
        imageViewList[imageViewList.size-1].setOnClickListener {
            startActivity(initIntent())
            finish()
        }
        imageViewList[0].setBackgroundResource(R.mipmap.welcome0)
        dot0.visibility=View.VISIBLE
        imageViewList[1].setBackgroundResource(R.mipmap.welcome1)
        dot1.visibility=View.VISIBLE
        imageViewList[2].setBackgroundResource(R.mipmap.welcome2)
        dot2.visibility=View.VISIBLE
        initAdapter()
    }

    private fun initAdapter() {
        viewPager.adapter=NormalPagerAdapter(imageViewList)
        viewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // position is the leftmost page being shown, so a swipe from page 0 to 1 keeps
                // dot0 highlighted until the scroll reaches page 1.
                when(position){
                    0 -> {
                        dot0.setBackgroundResource(R.drawable.shape_dot_focused)
                        dot1.setBackgroundResource(R.drawable.shape_dot_normal)
                        dot2.setBackgroundResource(R.drawable.shape_dot_normal)
                    }
                    1 -> {
                        dot0.setBackgroundResource(R.drawable.shape_dot_normal)
                        dot1.setBackgroundResource(R.drawable.shape_dot_focused)
                        dot2.setBackgroundResource(R.drawable.shape_dot_normal)
                    }
                    2 -> {
                        dot0.setBackgroundResource(R.drawable.shape_dot_normal)
                        dot1.setBackgroundResource(R.drawable.shape_dot_normal)
                        dot2.setBackgroundResource(R.drawable.shape_dot_focused)
                    }
                }
            }

            override fun onPageSelected(position: Int) {

            }
        })
    }

    inner class NormalPagerAdapter(private val imageViewList: List<ImageView>) : PagerAdapter() {
        override fun getCount(): Int {
            return imageViewList.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Pages are keyed by the ImageView itself, because instantiateItem returns the view it
            // adds.
            return view == obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // The removed view stays in imageViewList, so instantiateItem can add the same
            // instance again when that page returns.
            container.removeView(obj as ImageView)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): ImageView {
            container.addView(imageViewList[position])
            return imageViewList[position]
        }

    }
}
