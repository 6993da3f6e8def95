@file:JvmName("KAdapterKt")

package com.belrivan.epfpassbook.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

fun <ITEM> RecyclerView.setUp(
    items: List<ITEM>, layoutResId: Int,
    bindHolder: (View, ITEM) -> Unit,
    itemClick: (ITEM) -> Unit = {},
    manager: RecyclerView.LayoutManager = LinearLayoutManager(context)
): KAdapter<ITEM> {

    // The lazy delegate is read right below, so the adapter is built on every call.
    val kAdapter: KAdapter<ITEM> by lazy {
        KAdapter(
            items = items,
            layoutResId = layoutResId,
            bindHolder = bindHolder,
            itemClick = itemClick
        )
    }


    layoutManager = manager
    // Assigns a new adapter each time, replacing any previous one on this RecyclerView.
    adapter = kAdapter
    return kAdapter
}
