/*
 * Feeds a ViewPager2 three pages in fixed order: fonts at 0, text at 1 and emoji at 2. Each page
 * is made fresh by its factory when the pager asks for it.
 */
package com.lanmeren.getmagic.boost.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lanmeren.getmagic.boost.activity.EmojiFragment
import com.lanmeren.getmagic.boost.activity.FontFragment
import com.lanmeren.getmagic.boost.activity.TextFragment

class PageAdapter(fragment: FragmentActivity) : FragmentStateAdapter(fragment) {

    private val fragmentFactories: Map<Int, () -> Fragment> = mapOf(
        0 to { FontFragment() },
        1 to { TextFragment() },
        2 to { EmojiFragment() }

    )

    override fun createFragment(position: Int): Fragment {
        // A position outside the map throws IndexOutOfBoundsException instead of returning a page.
        return fragmentFactories[position]?.invoke() ?: throw IndexOutOfBoundsException()
    }

    override fun getItemCount(): Int {
        return fragmentFactories.size
    }
}
