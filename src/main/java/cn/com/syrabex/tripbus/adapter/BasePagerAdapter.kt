/*
 * Serves a fixed list of fragments with matching tab titles to FragmentPagerAdapter, pairing
 * fragments[i] with titles[i].
 */
package cn.com.syrabex.tripbus.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class BasePagerAdapter : FragmentPagerAdapter {

    private val mList: List<Fragment>
    private val mTitles: Array<String>

    constructor(fm: FragmentManager, fragments: List<Fragment>, titles: Array<String>) : super(fm) {
        mList = fragments
        mTitles = titles
        // The sizes must match because getCount comes from the titles while getItem indexes the
        // fragments; a mismatch would let the pager ask for a fragment that does not exist.
        if (mList.size != mTitles.size) {
            throw RuntimeException("fragments的数量和titles的数量不相等！")
        }
    }

    override fun getCount(): Int {
        return mTitles.size
    }

    override fun getItem(position: Int): Fragment {
        return mList[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mTitles[position % mTitles.size]
    }
}
