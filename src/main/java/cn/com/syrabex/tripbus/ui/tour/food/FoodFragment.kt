/*
 * Shows a two-way switch for a city: a radio group swaps a cuisine list and a hotel list in and
 * out of one container through the child fragment manager. Both child fragments are created once
 * in initView and reused on every switch. The cuisine list is placed first to match the radio
 * button that is checked by default.
 */
package cn.com.syrabex.tripbus.ui.tour.food

import android.os.Bundle
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseFragment
import cn.com.syrabex.tripbus.ui.tour.hotel.HotelFragment

class FoodFragment : BaseFragment() {

    companion object {
        fun newInstance(city: String): FoodFragment {
            val fragment = FoodFragment()
            val bundle = Bundle()
            bundle.putString("city_name", city)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var city: String
    private lateinit var localCuisine: Fragment
    private lateinit var localHotel: Fragment

    override fun getLayoutId(): Int {
        return R.layout.fragment_food
    }

    override fun initView() {
        arguments?.let {
            city = it.getString("city_name") ?: ""
        }

        localCuisine = LocalCuisineFragment.newInstance(city)
        localHotel = HotelFragment.newInstance(city, "8")

        childFragmentManager.inTransaction { replace(R.id.food_container, localCuisine, "cuisine") }
        // The default button is checked before the listener is attached, so this initial check
        // does not trigger a second replace.
        view!!.findViewById<RadioGroup>(R.id.foodSelector).check(R.id.localCuisine)
        view!!.findViewById<RadioGroup>(R.id.foodSelector).setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.localCuisine -> {
                    check(0)
                }
                else -> {
                    // Any id other than localCuisine selects the hotel list.
                    check(1)
                }
            }
        }
    }

    private fun check(index: Int) {
        childFragmentManager.inTransaction {
            when (index) {
                0 -> {
                    replace(R.id.food_container, localCuisine, "cuisine")
                }
                else -> {
                    replace(R.id.food_container, localHotel, "hotel")
                }
            }
        }
    }

    /**
     * Begins, fills and commits a transaction in one call; commit schedules the change rather than
     * applying it at once.
     */
    private inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> Unit) {
        val transaction = beginTransaction()
        transaction.func()
        transaction.commit()
    }
}
