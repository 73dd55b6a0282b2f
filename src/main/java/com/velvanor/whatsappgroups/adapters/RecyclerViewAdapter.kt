/*
 * Shows ContentsDto items as grid, list or banner-ad rows. getItemViewType picks the row type:
 * every row is a grid row when the context is MainActivity; otherwise an item with an AdView
 * becomes an ad row and any other item a list row. onCreateViewHolder inflates the matching layout
 * and holder. onBindViewHolder works out the type again for the position, casts the holder back
 * and fills it from the item.
 */
package com.velvanor.whatsappgroups.adapters

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.velvanor.whatsappgroups.MainActivity
import com.velvanor.whatsappgroups.R
import com.velvanor.whatsappgroups.dto.ContentsDto
import java.util.ArrayList

/**
 * The context decides the layout mode, while inflation uses the parent's context.
 */
class RecyclerViewAdapter(private val itemsData: ArrayList<ContentsDto>?, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These type codes are returned by getItemViewType and matched in both create and bind. They
     * must stay distinct, or two layouts would share one holder class and the casts in
     * onBindViewHolder would fail.
     */
    companion object {
        private val Content_GRID_ITEM_VIEW_TYPE = 0
        private var Content_List_ITEM_VIEW_TYPE = 1
        private var Ad_VIEW_TYPE = 2
    }

    private var isMain: Boolean = false

    /**
     * Each layout is inflated with attach set to false, because RecyclerView attaches the row
     * itself. A null result only comes from a type code other than the three above, and
     * getItemViewType never returns one.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        var viewHolder: RecyclerView.ViewHolder? = null
        if (viewType == Content_GRID_ITEM_VIEW_TYPE) {
            val contentItemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.contentmain_row_item, viewGroup, false)
            viewHolder = ContentsGridViewHolder(contentItemView)
        } else if (viewType == Content_List_ITEM_VIEW_TYPE) {
            val contentItemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.content_fragment_row_item, viewGroup, false)
            viewHolder = ContentsListViewHolder(contentItemView)
        } else if (viewType == Ad_VIEW_TYPE) {
            val adItemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.banner_addview, viewGroup, false)
            viewHolder = AdViewHolder(adItemView)
        }
        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The type is recomputed from the position rather than read from the holder, so it matches
        // the type used when the holder was created.
        val viewType = getItemViewType(position)
        if (viewType == Content_GRID_ITEM_VIEW_TYPE) {
            val contentsGridViewHolder = viewHolder as ContentsGridViewHolder
            // A grid row needs a non-null category; a blank one gets an empty badge.
            val categoryText = itemsData!![position].category!!
            val firstLetter = categoryText.take(1)//First letter of string for the text drawable
            contentsGridViewHolder.mainTitleTV.text = categoryText
            contentsGridViewHolder.mainIV.setText(firstLetter)
            contentsGridViewHolder.subTitleTV.text = itemsData[position].url
            contentsGridViewHolder.subIV.setImageResource(R.drawable.right_arrow)
        } else if (viewType == Content_List_ITEM_VIEW_TYPE) {
            val listViewHolder = viewHolder as ContentsListViewHolder
            listViewHolder.title.text = itemsData!![position].category
            // Even positions get the first colour, odd positions divisible by 3 get the second,
            // and all others get the third. For example, 0, 2 and 4 get the first; 3 and 9 get the
            // second; 1, 5 and 7 get the third.
            if (position % 2 == 0) {
                listViewHolder.thumbnail.setBackgroundColor(Color.parseColor("#FF3D00"))
            } else
                if (position % 3 == 0) {
                    listViewHolder.thumbnail.setBackgroundColor(Color.parseColor("#2196F3"))
                } else {
                    listViewHolder.thumbnail.setBackgroundColor(Color.parseColor("#FFEB3B"))
                }
        } else if (viewType == Ad_VIEW_TYPE) {
            val adHolder = viewHolder as AdViewHolder
            // A recycled container may still hold an earlier row's AdView, so it is cleared before
            // this item's AdView is added.
            adHolder.adContainer.removeAllViews()
            adHolder.adContainer.addView(itemsData!![position].bannerAd)
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so RecyclerView never calls the position-based methods that
        // dereference the list with !!.
        return if (itemsData != null) itemsData.size else 0
    }

    override fun getItemViewType(position: Int): Int {

        // The context check covers every position, so in MainActivity even items with a bannerAd
        // bind as grid rows and then need a category.
        return if (context is MainActivity) {
            Content_GRID_ITEM_VIEW_TYPE
        } else {
            if (itemsData!![position].bannerAd == null)
                Content_List_ITEM_VIEW_TYPE
            else
                Ad_VIEW_TYPE
        }
    }

    private inner class ContentsGridViewHolder internal constructor(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        internal val mainTitleTV: TextView
        private var strip: TextView? = null
        internal val mainIV: TextView
        internal val subTitleTV: TextView
        internal val subIV: ImageView


        init {
            mainTitleTV = itemLayoutView.findViewById<View>(R.id.mainTitleTV) as TextView
            mainIV = itemLayoutView.findViewById<View>(R.id.mainIV) as TextView
            subTitleTV = itemLayoutView.findViewById<View>(R.id.subTitleTV) as TextView
            subIV = itemLayoutView.findViewById<View>(R.id.subIV) as ImageView
        }
    }

    private inner class ContentsListViewHolder constructor(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val title: TextView = itemLayoutView.findViewById<View>(R.id.title) as TextView
        val thumbnail: ImageView = itemLayoutView.findViewById<View>(R.id.strip) as ImageView
        private var strip: TextView? = null
    }

    private inner class AdViewHolder constructor(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adContainer = itemLayoutView.findViewById<View>(R.id.adContainer) as FrameLayout

    }
}
