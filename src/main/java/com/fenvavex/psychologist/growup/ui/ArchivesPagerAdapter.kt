/*
 * Feeds a ViewPager a fixed list of fragments that the caller has already built. The page count is
 * the list size, and each position returns the fragment at that same index.
 */
package com.fenvavex.psychologist.growup.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ArchivesPagerAdapter(
    private val fragments: List<Fragment>,
    fragmentManager: FragmentManager,
    private val activity: VoiceRoomActivity
) :
    FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
