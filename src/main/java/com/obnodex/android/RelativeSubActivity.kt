/*
 * Runs SubActivity's creation flow with its own layout and a toolbar whose background is
 * transparent instead of the default one; fragment selection by item_id is inherited unchanged.
 */
package com.obnodex.android

import androidx.appcompat.widget.Toolbar
import com.app.res.ToolbarBuilder

/**
 * 툴바 배경이 투명한 서브 화면.
 */
class RelativeSubActivity : SubActivity() {

    override fun setContentLayout() {
        setContentView(R.layout.activity_relative_sub)
    }

    /**
     * 툴바를 투명 배경으로 설정.
     */
    override fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar?)
        supportActionBar?.let {
            ToolbarBuilder.create(this@RelativeSubActivity, it, findViewById(R.id.toolbar))
                    .showHomeAsUp()
                    .makeBackgroundTransparent()
                    .apply()
        }
    }
}
