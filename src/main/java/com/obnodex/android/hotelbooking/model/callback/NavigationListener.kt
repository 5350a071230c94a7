/*
 * Declares the two navigation callbacks: going home, or going back to search.
 */
package com.obnodex.android.hotelbooking.model.callback

interface NavigationListener {
  fun onHome()
  fun onSearch()
}
