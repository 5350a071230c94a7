/*
 * Deletes every stored history row through the historyItemDao of AppDatabase on an AsyncTask
 * background thread, and does nothing if the weakly held context has already been collected.
 */
package com.obnodex.android.history.model

import android.content.Context
import android.os.AsyncTask
import com.obnodex.android.roomdatabase.AppDatabase
import java.lang.ref.WeakReference

class ClearHistoryTask (private val weakContext: WeakReference<Context>): AsyncTask<Void, Void, Void>() {
    override fun doInBackground(vararg params: Void?): Void? {
        if (weakContext.get() != null) {
            val database = AppDatabase.getDatabase(weakContext.get()!!)
            database?.historyItemDao()?.clear()
        }
        return null
    }
}
