package com.gartemex.siyu.util

import androidx.fragment.app.Fragment

/**
 * Android Lifecycle components such as Fragments have a longer lifespan than the views. To avoid
 * memory leaks we must remember to clean references to these views when Android destroys the view
 * but keeps the Fragment. To make it easier and less error prone we can use this class which
 * will take care of it for us!
 *
 * Example usage:
 *
 * class BlahFragment : Fragment() {
 *      private var blah by autoCleared<Blah>()
 *
 *      override fun onCreateView(...) : View? {
 *          blah = binding.blah
 *          return binding.root
 *      }
 * }
 */
fun <T : Any> Fragment.autoCleared(): AutoClearedValue<T> = AutoClearedValue(this)
