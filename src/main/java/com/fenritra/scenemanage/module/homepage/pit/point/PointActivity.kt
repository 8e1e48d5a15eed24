/*
 * Shows one point on two swipeable pages, with two dots marking the current page. The presenter
 * reads the point from the launching Intent. The point's type then picks either a survey or a data
 * fragment for the first page, while an info fragment always fills the second. initData uses the
 * viewPager bound in initView, so it must run after it. The presenter is attached in loadPresenter
 * and detached in onDestroy.
 */
package com.fenritra.scenemanage.module.homepage.pit.point

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity

class PointActivity : BaseActivity(), PointContract.IPointView {

    /**
     * Only one of the data and survey fragments is created, depending on the point type; the other
     * stays uninitialised and throws if it is read.
     */
    private lateinit var pointDataFragment: PointDataFragment
    private lateinit var pointInfoFragment: PointInfoFragment
    private lateinit var pointSurveyFragment: PointSurveyFragment
    private lateinit var dot1: View
    private lateinit var dot2: View
    private lateinit var viewPager: ViewPager
    private val mPresenter = PointPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        viewPager = findViewById(R.id.view_pager)
        dot1 = findViewById(R.id.dot1)
        dot2 = findViewById(R.id.dot2)

    }

    override fun initData() {
        viewPager.adapter = MyPagerAdapter(supportFragmentManager)
        viewPager.addOnPageChangeListener(MyOnPageChangeListener())
        // Both pages stay attached, so swiping back does not recreate either fragment.
        viewPager.offscreenPageLimit = 2
        // This must run before the point is read below, because the !! throws if the presenter
        // leaves point null.
        mPresenter.initData(intent)
        // Points whose type contains "3" show the survey page instead of the data page
        if(mPresenter.point!!.JC_TYPE_UID.contains("3")) {
            pointSurveyFragment = PointSurveyFragment()
            pointSurveyFragment.point = mPresenter.point
        } else {
            pointDataFragment = PointDataFragment()
            pointDataFragment.setPoint(mPresenter.point)
        }
        pointInfoFragment = PointInfoFragment()
        // The info page is built for every point type.
        pointInfoFragment.point = mPresenter.point
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_point
    }

    override fun initListener() {

    }

    override fun otherViewClick(view: View) {

    }

    private inner class MyPagerAdapter(fragmentManager: FragmentManager)
        : FragmentPagerAdapter(fragmentManager){

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    // This repeats the type test from initData, so it returns the fragment that
                    // was actually created.
                    if(mPresenter.point!!.JC_TYPE_UID.contains("3")) {
                        pointSurveyFragment
                    } else {
                        pointDataFragment
                    }
                }
                1 -> {
                    pointInfoFragment
                }
                else-> {
                    if(mPresenter.point!!.JC_TYPE_UID.contains("3")) {
                        pointSurveyFragment
                    } else {
                        pointDataFragment
                    }
                }
            }
        }

        override fun getCount(): Int  = 2
    }

    inner class MyOnPageChangeListener : ViewPager.OnPageChangeListener{
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageSelected(position: Int) {
        }

        /**
         * Position is the page at the left edge, so while dragging from page 0 toward page 1 the
         * first dot stays focused until page 1 fully settles.
         */
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            when (position) {
                0 -> {
                    dot1.setBackgroundResource(R.drawable.shape_dot_focused)
                    dot2.setBackgroundResource(R.drawable.shape_dot_normal)
                }
                1 -> {
                    dot1.setBackgroundResource(R.drawable.shape_dot_normal)
                    dot2.setBackgroundResource(R.drawable.shape_dot_focused)
                }
            }
        }
    }
}
