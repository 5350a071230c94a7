/*
 * Lists every history row with itemId in descending text order, and deletes all rows at once.
 */
package com.obnodex.android.roomdatabase.dao

import androidx.room.Dao
import androidx.room.Query
import com.obnodex.android.roomdatabase.entities.HistoryItem

@Dao
interface HistoryItemDao {
  @Query("SELECT * FROM history_item ORDER BY itemId DESC")
  fun getAll(): List<HistoryItem>

  @Query("DELETE FROM history_item")
  fun clear();
}
