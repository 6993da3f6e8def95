/*
 * Compares two lists for DiffUtil by plain equality, which serves both for identity and for
 * content, so with data-class items an edited item counts as removed and inserted rather than
 * changed.
 */
package com.belrivan.epfpassbook.adapter

import android.support.v7.util.DiffUtil

class DiffUtilCallback<ITEM>(private val oldList: List<ITEM>, private val newList: List<ITEM>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
