/*
 * Supplies a generic RecyclerView adapter in which subclasses provide only a layout per view type
 * and a per-row bind step. onCreateViewHolder inflates the subclass layout into a shared
 * ViewHolder. onBindViewHolder stores the row position in the holder before calling bindItem, so
 * click handlers made during binding see the current position. The holder caches child views by
 * id, and setData swaps the whole list and redraws every row.
 */
package com.lanmeren.getmagic.boost.adapter

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T>(dataList: List<T>) : RecyclerView.Adapter<BaseAdapter.ViewHolder>() {

    private var items: List<T> = dataList

    class ViewHolder(private val mContentView: View) : RecyclerView.ViewHolder(mContentView) {
        private val views: SparseArray<View> = SparseArray()
        private var position: Int = 0

        fun bindClickListener(
            clickListener: ItemClickHandler.OnItemClickListener<Any>,
            vararg viewId: Int
        ): ViewHolder {
            // The handler copies the position at this moment, so this must run after setPosition.
            // A later rebind builds a new handler and replaces the old listener on each view.
            val handler = ItemClickHandler(position, this)
            handler.setOnItemClickListener(clickListener)
            viewId.forEach { id ->
                val view: View? = findView(id)
                if (null != view) {
                    view.setOnClickListener(handler)
                }
            }
            return this
        }

        // Looks up a view once and caches it by id.
        @Suppress("UNCHECKED_CAST")
        fun <T : View?> findView(id: Int): T? {
            var view = views[id]
            // A missing id stores null, which fails this check, so that id is looked up again on
            // the next call.
            if (view == null) {
                view = mContentView.findViewById(id)
                views.put(id, view)
            }
            return view as T?
        }

        fun setPosition(position: Int) {
            this.position = position
        }

        companion object {
            fun create(parent: ViewGroup, layoutRes: Int): ViewHolder {
                // attachToRoot is false because RecyclerView adds the row itself. The parent is
                // passed only so the layout's params are resolved.
                val itemView = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
                return ViewHolder(itemView)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is passed as getLayoutRes's argument. Without a getItemViewType override,
        // RecyclerView gives 0 for every row.
        return ViewHolder.create(parent, getLayoutRes(viewType))
    }

    protected abstract fun getLayoutRes(position: Int): Int

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setPosition(position)
        bindItem(holder, items[position], position)
    }

    protected abstract fun bindItem(holder: ViewHolder, item: T, position: Int)

    fun setData(dataList: List<T>) {
        items = dataList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
