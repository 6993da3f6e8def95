/*
 * A concrete AbstractAdapter driven by two lambdas: bindHolder fills each row view, and itemClick
 * receives the tapped item. The setUp extension builds one and attaches it, together with a layout
 * manager, to a RecyclerView in one call.
 */
package com.belrivan.epfpassbook.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

class KAdapter<ITEM>(
    items: List<ITEM>,
    layoutResId: Int,
    private val bindHolder: (View, ITEM) -> Unit
) : AbstractAdapter<ITEM>(
    items, layoutResId
) {

    /**
     * This is a no-op by default, so the primary constructor leaves clicks ignored. Only the
     * secondary constructor replaces it.
     */
    private var itemClick: (ITEM) -> Unit = {}

    constructor(
        items: List<ITEM>,
        layoutResId: Int,
        bindHolder: (View, ITEM) -> Unit,
        itemClick: (ITEM) -> Unit = {}
    ) : this(items, layoutResId, bindHolder) {
        this.itemClick = itemClick
    }

    override fun onBindViewHolder(holder: AbstractAdapter.Holder, position: Int) {
        // This skips the base View.bind hook, so rows are filled only through bindHolder.
        bindHolder(holder.itemView, itemList[position])
    }

    override fun onItemClick(itemView: View, position: Int) {
        // The base click listener has already filtered out NO_POSITION, so the position is a valid
        // index into itemList.
        itemClick(itemList[position])
    }
}

fun <ITEM> RecyclerView.setUp(
    items: List<ITEM>, layoutResId: Int,
    bindHolder: (View, ITEM) -> Unit,
    itemClick: (ITEM) -> Unit = {},
    manager: RecyclerView.LayoutManager = LinearLayoutManager(context)
): KAdapter<ITEM> {
    val kAdapter = KAdapter(
        items = items,
        layoutResId = layoutResId,
        bindHolder = bindHolder,
        itemClick = itemClick
    )

    layoutManager = manager
    adapter = kAdapter
    return kAdapter
}
