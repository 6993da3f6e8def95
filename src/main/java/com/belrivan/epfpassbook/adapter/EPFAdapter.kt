/*
 * Shows EPF entries, one row per item with its name and balance, and reports taps through
 * OnItemClick. Each bind stores the row's position in the tag of the row and of its share and
 * delete icons. One shared click handler reads that tag to find the item and picks the action from
 * the id of the tapped view.
 */
package com.belrivan.epfpassbook.adapter

import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belrivan.epfpassbook.R
import com.belrivan.epfpassbook.utils.EPF

/**
 * The list is the caller's ArrayList held by reference, so addList also grows the list the caller
 * passed in.
 */
class EPFAdapter(private val list: ArrayList<EPF>, private var listener: OnItemClick?) : RecyclerView.Adapter<EPFAdapter.CategoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row, parent, false)
        return CategoryViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.onBind(position)
    }

    override fun getItemCount(): Int = list.size

    fun addList(newList: ArrayList<EPF>) {
        list.addAll(newList)
        // This is a full refresh rather than a range insert, so every row is treated as changed.
        notifyDataSetChanged()
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
            itemView.findViewById<AppCompatImageView>(R.id.ivShare).setOnClickListener(this)
            itemView.findViewById<AppCompatImageView>(R.id.ivDelete).setOnClickListener(this)
        }

        fun onBind(position: Int) {
            // Tags are reset on every bind because holders are reused. A stale tag would make a
            // click act on the item the holder showed before.
            itemView.tag = position
            itemView.findViewById<AppCompatImageView>(R.id.ivShare).tag = position
            itemView.findViewById<AppCompatImageView>(R.id.ivDelete).tag = position
            list[position].let {
                itemView.findViewById<AppCompatTextView>(R.id.tvName).text = it.name
                itemView.findViewById<AppCompatTextView>(R.id.tvBalance).text = it.balance
            }
        }

        override fun onClick(v: View) {
            // A tap on the row body gives NONE (0), the share icon gives SHARE (1) and the delete
            // icon gives DELETE (2). With a null listener the tap is ignored.
            listener?.onClick(list[v.tag as Int], when (v.id) {
                R.id.ivShare -> SHARE
                R.id.ivDelete -> DELETE
                else -> NONE
            })
        }
    }

    interface OnItemClick {
        fun onClick(bean: EPF, action: Int)
    }

    companion object {
        val NONE = 0
        val SHARE = 1
        val DELETE = 2
    }
}
