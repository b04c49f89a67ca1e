package com.weltato.sysabexGollerCepte

import android.os.Bundle
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType
import com.weltato.sysabexGollerCepte.adapter.WelcomeAdapter
import com.weltato.sysabexGollerCepte.component.BaseActivity
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.data.onboarding.Item
import com.sysabex.gollercepte.viewmodel.OnBoardViewModel

import kotlin.jvm.internal.Ref

class Welcome : BaseActivity() {

    var imagesList: List<Item> = ArrayList()
    lateinit var mOnBoardModel: OnBoardViewModel


    private fun startApp() {
        // Skip and start both record the flag before closing, so either path marks the welcome
        // screen as shown.
        PrefsEncrypted.putBoolean("welcomeScreenShown", true)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nd_welcome)


        findViewById<PageIndicatorView>(R.id.pageIndicatorView)?.let {
            it.animationType = AnimationType.WORM
            // imagesList is still empty here, so the count starts at 0.
            it.count = imagesList.size
        }

        val factory = ViewModelFactory.getInstance()
        mOnBoardModel = ViewModelProvider(this.viewModelStore, factory).get(OnBoardViewModel::class.java)
        // Results arrive through the LiveData observed below, which only delivers while this
        // activity's lifecycle is active.
        mOnBoardModel.getOnBoard()

        val mw = WelcomeAdapter(this@Welcome, imagesList)
        mOnBoardModel.onBoardLiveData.observe(this) {
            if (it != null) {
                // Null values are ignored, so the adapter keeps its previous items.
                mw.refresh(it.data.onboardings)
            }
        }

        findViewById<ViewPager>(R.id.w_pager)?.let {
            it.adapter = mw
        }

        val currentPos = Ref.IntRef()
        // Holds -8 until the first page selection and then tracks the selected index.
        currentPos.element = -8

        findViewById<ViewPager>(R.id.w_pager)?.addOnPageChangeListener(object:
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            override fun onPageSelected(i: Int) {
                currentPos.element = i
            }

            override fun onPageScrollStateChanged(i: Int) {

            }
        })

        findViewById<PageIndicatorView>(R.id.pageIndicatorView)?.setViewPager(findViewById(R.id.w_pager))

        findViewById<TextView>(R.id.w_skip)?.setOnClickListener {
            startApp()
        }

        findViewById<TextView>(R.id.w_next)?.setOnClickListener {
            // Int.MAX_VALUE makes the bound check fail when the pager is absent, so nothing
            // advances.
            var n = findViewById<ViewPager>(R.id.w_pager)?.currentItem ?: Int.MAX_VALUE
            if (n < imagesList.size) {
                n++
                findViewById<ViewPager>(R.id.w_pager)?.let {
                    it.currentItem = n
                }
            }
        }

        // Unlike the other lookups, this one has no null check.
        findViewById<TextView>(R.id.w_startext).setOnClickListener {
            startApp()
        }
    }

}
