/*
 * Base RecyclerView adapter that holds a read-only item list and lets subclasses supply binding,
 * click and recycle behaviour through open hooks that do nothing by default. Every row is inflated
 * from the single layout id given at construction. Clicks look up the holder's current adapter
 * position and pass it to onItemClick. update diffs the new list against the current one before
 * swapping it in, while add and remove copy the list, change the copy and send one insert or
 * remove notification.
 */
package com.belrivan.epfpassbook.adapter

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.belrivan.epfpassbook.utils.inflate

abstract class AbstractAdapter<ITEM>(itemList: List<ITEM>, private val layoutResId: Int) :
    RecyclerView.Adapter<AbstractAdapter.Holder>() {
    protected var itemList: List<ITEM> = itemList

    override fun getItemCount(): Int = itemList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return parent.inflate(layoutResId).let { view ->
            Holder(view).apply {
                itemView.setOnClickListener {
                    // The position is read when the click happens, not when the row is bound, so a
                    // row that has moved reports its current index. While a removal is pending it
                    // can be NO_POSITION, and then the click is dropped.
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        onItemClick(itemView, position)
                    }
                }
            }
        }
    }

    protected open fun onItemClick(itemView: View, position: Int) {

    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.itemView.bind(itemList[position])
    }

    fun update(items: List<ITEM>) {
        // The diff must be worked out before itemList is replaced, because calculateDiff reads
        // itemList as the old list. Swapping these steps would compare the new list with itself.
        val result = items
            .calculateDiff()
        itemList = items
        result.updateAdapterWithDiffResult()
    }


    private fun DiffUtil.DiffResult.updateAdapterWithDiffResult() {
        this.dispatchUpdatesTo(this@AbstractAdapter)
    }

    protected open fun View.bind(item: ITEM) {

    }

    private fun List<ITEM>.calculateDiff(): DiffUtil.DiffResult {
        val callback =
            DiffUtilCallback(
                oldList = itemList,
                newList = this
            )
        return DiffUtil.calculateDiff(callback)
    }

    fun add(item: ITEM) {
        itemList = itemList.toMutableList().apply {
            add(item)
        }
        // Appending to a list of 3 gives a count of 4, so index 3 is reported as inserted.
        notifyItemInserted(itemList.count() - 1)
    }

    fun remove(position: Int) {
        itemList = itemList.toMutableList().apply {
            removeAt(position)
        }
        notifyItemRemoved(position)
    }

    /**
     * This is final so that subclasses hook in through the View overload below, and the super call
     * always runs.
     */
    final override fun onViewRecycled(holder: Holder) {
        super.onViewRecycled(holder)
        onViewRecycled(holder.itemView)
    }

    protected open fun onViewRecycled(itemView: View) {

    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
