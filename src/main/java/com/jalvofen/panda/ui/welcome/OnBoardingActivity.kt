/*
 * Runs the onboarding flow. A ViewPager2 shows fragment pages built from createPages, and a
 * TabLayout of custom dot views tracks the current page. The start button advances one page, and
 * on the last page it opens SelectGuideActivity. Selecting a page swaps the background and the
 * button gradient and logs a "show" event. Moving forward, by swipe or by button, logs a "next"
 * event. Each position is logged at most once per activity instance through shownPositions and
 * clickedPositions. Skip and back both log the skip event and start MainActivity, and back also
 * finishes this activity.
 */
package com.jalvofen.panda.ui.welcome

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.StringUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.shape.view.ShapeTextView
import com.jalvofen.libbase.ext.view.setAppearanceLightStatusBars
import com.jalvofen.libbase.ext.view.setupEdgeToEdge
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.main.MainActivity

class OnBoardingActivity : AppCompatActivity() {
    /**
     * Built once per instance, on first read in onCreate. It holds three pages, so lastIndex is 2.
     * The third page repeats the second page's image and text.
     */
    private val pagesLazy = lazy { createPages() }
    private val pages get() = pagesLazy.value

    private lateinit var pager: ViewPager2
    private lateinit var tabIndicator: TabLayout
    private lateinit var btnStart: ShapeTextView
    private lateinit var layoutParent: View
    private lateinit var groupRoleViews: View
    private lateinit var groupViewPager: View
    private lateinit var rvRoles: RecyclerView
    private lateinit var tvSkip: TextView

    /**
     * Positions already sent to analytics. These plain fields start empty in every new instance,
     * so a recreated activity can log the same events again.
     */
    private val shownPositions = mutableListOf<Int>()
    private val clickedPositions = mutableListOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setupEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)
        setAppearanceLightStatusBars(true)

        layoutParent = findViewById(R.id.main)
        pager = findViewById(R.id.pager)
        tabIndicator = findViewById(R.id.tabIndicator)
        btnStart = findViewById(R.id.btnStart)
        groupRoleViews = findViewById(R.id.groupRoleViews)
        groupViewPager = findViewById(R.id.groupViewPager)
        rvRoles = findViewById(R.id.rvRoles)
        tvSkip = findViewById(R.id.tvSkip)

        // Setup onboarding pages
        pager.adapter = OnboardAdapter(this, pages)
        // Written on every creation, before the user taps anything, so leaving partway through
        // still leaves the flag true.
        Preferences.global.putBoolean("IsShowBoarding", true)
        // The mediator creates one tab per adapter item and gives each one a custom view via
        // configureTab. attach() needs the pager's adapter to be set already, which is why this
        // runs after the adapter assignment.
        TabLayoutMediator(tabIndicator, pager) { tab, position ->
            configureTab(this, tab, position)
        }.attach()
        // updateTabStyle ignores the tab it is given and restyles every tab from
        // pager.currentItem, so the selected and unselected callbacks end in the same state.
        tabIndicator.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = updateTabStyle(tab, true)
            override fun onTabUnselected(tab: TabLayout.Tab) = updateTabStyle(tab, false)
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Captured when the callback is registered, which is 0 for a fresh pager. It only
            // moves forward.
            private var lastPosition = pager.currentItem
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Only forward moves log a click for the page that was left. For example, swiping
                // 0→1 logs 0 and sets lastPosition to 1. Swiping back to 0 logs nothing and keeps
                // it at 1, and swiping to 1 again also logs nothing. A button-driven move also
                // arrives here, but its click was already recorded, so the logStepClick dedupe
                // suppresses it.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    val current = pager.currentItem
                    if (current != lastPosition) {
                        if (current > lastPosition) {
                            logStepClick(lastPosition)
                            lastPosition = current
                        }
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                // The last page gets its own background and a two-colour gradient. Other pages
                // pass the same colour twice, which gives the button a single flat colour.
                if (position == pages.lastIndex) {
                    layoutParent.background =
                        ResourceUtils.getDrawable(R.mipmap.bg_onboarding_step_last)
                    btnStart.shapeDrawableBuilder.setSolidGradientColors(
                        ColorUtils.getColor(R.color.c_007aff),
                        ColorUtils.getColor(R.color.c_a620ff)
                    ).intoBackground()
                } else {
                    layoutParent.background =
                        ResourceUtils.getDrawable(R.mipmap.bg_onboarding_step_first)
                    btnStart.shapeDrawableBuilder.setSolidGradientColors(
                        ColorUtils.getColor(R.color.c_007aff),
                        ColorUtils.getColor(R.color.c_007aff)
                    ).intoBackground()
                }
                // Called on every selection, but logStepShow sends each position's event only
                // once.
                logStepShow(position)
            }
        })

        btnStart.setOnClickListener {
            goToNextPage()
        }

        // Skip
        tvSkip.setOnClickListener {
            FirebaseLogger.logEvent("onboarding_identity_page_skip")
            // Uses the same event name as the back handler, so analytics cannot tell skip from
            // back apart.
            MainActivity.start(this, 0)
        }

        // Handle back press
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                FirebaseLogger.logEvent("onboarding_identity_page_skip")
                MainActivity.start(this@OnBoardingActivity, 0)
                finish()
            }
        })
    }

    /**
     * On the last page, the button records the click and leaves for the guide screen. Otherwise it
     * moves one page forward. With an empty page list, lastIndex is -1 and 0 + 1 < 0 is false, so
     * nothing happens.
     */
    private fun goToNextPage() {
        if (pager.currentItem == pages.lastIndex) {
            logStepClick(pager.currentItem)
            openSelectGuide()
        } else {
            if (pager.currentItem + 1 < pages.size) {
                logStepClick(pager.currentItem)
                // Setting currentItem scrolls to the next page. The scroll-state callback then
                // sees a forward move and tries to log the same position again.
                pager.currentItem++
            }
        }
    }

    /**
     * finish() removes onboarding from the back stack once the guide screen starts.
     */
    private fun openSelectGuide() {
        val intent = Intent(this, SelectGuideActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Creates one fragment per OnboardPage. FragmentStateAdapter may destroy and recreate these
     * fragments as the user pages, which is why each fragment reads its data from arguments.
     */
    class OnboardAdapter(
        activity: AppCompatActivity,
        private val pages: List<OnboardPage>
    ) :
        FragmentStateAdapter(activity) {
        override fun getItemCount(): Int = pages.size

        /**
         * The last flag is position == size - 1; with three pages, only position 2 gets true, and
         * that fragment hides its content.
         */
        override fun createFragment(position: Int): Fragment {
            val page = pages[position]
            return OnboardFragment.newInstance(
                page.imageRes, page.title, page.description,
                position == pages.size - 1
            )
        }
    }

    /**
     * imageRes is a resource id, and title and description are strings already resolved in the
     * current locale.
     */
    data class OnboardPage(val imageRes: Int, val title: String, val description: String)

    /**
     * Both parameters go unused, and the loop variable shadows tab. Sizes convert dp to px by
     * density; at density 3.0, the pill is 48×18 px, a dot is 18×18 px, and side margins are 12
     * px. These values must match configureTab's.
     */
    private fun updateTabStyle(tab: TabLayout.Tab, isSelected: Boolean) {
        val dp = resources.displayMetrics.density
        val pillWidth = (16 * dp).toInt()
        val dotSize = (6 * dp).toInt()
        val margin = (4 * dp).toInt()

        for (i in 0 until tabIndicator.tabCount) {
            val tab = tabIndicator.getTabAt(i)
            val tabView = tab?.customView
            val viewSelected = tabView?.findViewById<View>(R.id.viewSelected)
            val viewUnselected = tabView?.findViewById<View>(R.id.viewUnselected)
            // Only the view that is visible for a tab gets new layout params. Tabs without a
            // custom view are skipped through the null-safe calls.
            if (i == pager.currentItem) {
                // Selected dot
                viewSelected?.visibility = View.VISIBLE
                viewUnselected?.visibility = View.GONE
                viewSelected?.let {
                    val layoutParams = FrameLayout.LayoutParams(pillWidth, dotSize)
                    layoutParams.gravity = Gravity.CENTER
                    layoutParams.setMargins(margin, 0, margin, 0)
                    it.layoutParams = layoutParams
                }
            } else {
                // Unselected dot
                viewSelected?.visibility = View.GONE
                viewUnselected?.visibility = View.VISIBLE
                viewUnselected?.let {
                    val layoutParams = FrameLayout.LayoutParams(dotSize, dotSize)
                    layoutParams.gravity = Gravity.CENTER
                    layoutParams.setMargins(margin, 0, margin, 0)
                    it.layoutParams = layoutParams
                }
            }
        }
    }

    companion object {
        /**
         * Inflated with a null root, so any layout params on the root of item_tab are not applied.
         * Initial state marks only position 0 as selected, which matches a pager starting at page
         * 0. Later changes come from updateTabStyle.
         */
        private fun configureTab(
            activity: OnBoardingActivity, tab: TabLayout.Tab, position: Int
        ) {
            val tabView =
                LayoutInflater.from(activity).inflate(R.layout.item_tab, null)
            val dotSelected = tabView.findViewById<View>(R.id.viewSelected)
            val dotUnselected = tabView.findViewById<View>(R.id.viewUnselected)
            val dp = activity.resources.displayMetrics.density
            val dotSizePx = (6 * dp).toInt()      // 6dp
            val marginPx = (4 * dp).toInt()       // 4dp margin
            val selectedWidthPx = (16 * dp).toInt()    // 16dp

            val selectedLayout =
                FrameLayout.LayoutParams(selectedWidthPx, dotSizePx).apply {
                    gravity = Gravity.CENTER
                    setMargins(marginPx, 0, marginPx, 0)
                }
            val unselectedLayout =
                FrameLayout.LayoutParams(dotSizePx, dotSizePx).apply {
                    gravity = Gravity.CENTER
                    setMargins(marginPx, 0, marginPx, 0)
                }
            if (position == 0) {
                dotSelected.visibility = View.VISIBLE
                dotUnselected.visibility = View.GONE
                dotSelected.layoutParams = selectedLayout
            } else {
                dotSelected.visibility = View.GONE
                dotUnselected.visibility = View.VISIBLE
                dotUnselected.layoutParams = unselectedLayout
            }
            tab.customView = tabView
        }

        /**
         * Strings are resolved here, once, when pagesLazy is first read.
         */
        private fun createPages(): List<OnboardPage> {
            return listOf(
                OnboardPage(
                    R.mipmap.ic_onboarding_step1,
                    StringUtils.getString(R.string.snap_solve_succeed),
                    StringUtils.getString(R.string.no_need_for_typing),
                ),
                OnboardPage(
                    R.mipmap.ic_onboarding_step2,
                    StringUtils.getString(R.string.step_by_step_solution),
                    StringUtils.getString(R.string.meet_solvi),
                ),
                OnboardPage(
                    R.mipmap.ic_onboarding_step2,
                    StringUtils.getString(R.string.step_by_step_solution),
                    StringUtils.getString(R.string.meet_solvi),
                )
            )
        }

    }

    /**
     * The debug line is written on every call. The analytics event goes out only the first time
     * for each position, and every position from 2 up shares the else event.
     */
    private fun logStepClick(position: Int) {
        LogUtils.debugInfo("ONBOARDING", "uploadStepClick:$position")
        if (clickedPositions.contains(position)) return
        when (position) {
            0 -> FirebaseLogger.logEvent("onboarding_scan_solve_page_next")
            1 -> FirebaseLogger.logEvent("onboarding_step_solve_page_next")
            else -> FirebaseLogger.logEvent("onboarding_subjes_page_page_next")
        }
        clickedPositions.add(position)
    }

    /**
     * Works the same way as logStepClick: a debug line always, then one event per position at
     * most, with positions 2 and above sharing one event name.
     */
    private fun logStepShow(position: Int) {
        LogUtils.debugInfo("ONBOARDING", "uploadStepShow:$position")
        if (shownPositions.contains(position)) return
        when (position) {
            0 -> FirebaseLogger.logEvent("onboarding_scan_solve_page")
            1 -> FirebaseLogger.logEvent("onboarding_step_solve_page")
            else -> FirebaseLogger.logEvent("onboarding_subjes_page_page")
        }
        shownPositions.add(position)
    }

}
