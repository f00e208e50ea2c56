/*
 * Shows the given strings in a bottom sheet through ItemListAdapter, with picks and cancellation
 * reported to the hosting context. The constructor's type string goes both to the adapter and to
 * onItemCancel, so the host can tell which list the event came from.
 */
package com.ralratia.view.dialog

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralratia.R
import com.ralratia.listener.OnListItemSelect
import com.ralratia.view.adapter.ItemListAdapter
import kotlinx.android.synthetic.main.layout_choose_item_dialog.*

class ChooseItemDialog(context: Context, data: ArrayList<String>, type: String) : BottomSheetDialog(context, R.style.CustomBottomSheetDialogTheme) {

    // The adapter is lazy, so it reads type on first use in initView, after init has set it, and
    // not the empty default.
    val itemListAdapter: ItemListAdapter by lazy { ItemListAdapter(onListItemSelect, this.type) }
    // The context must implement OnListItemSelect, or construction fails with a
    // ClassCastException.
    val onListItemSelect: OnListItemSelect = context as OnListItemSelect
    var type = ""
    var contextLang: Context = context

    init {
        this.type = type
        initView(data)
    }

    private fun initView(data: ArrayList<String>) {
        setContentView(R.layout.layout_choose_item_dialog)
        setCanceledOnTouchOutside(true)
        itemListAdapter.item = data
        setItemAdapter()
        setClickListener()


    }

    private fun setItemAdapter() {
        recyclerList.adapter = itemListAdapter
    }

    private fun setClickListener() {
        textDismissDialog.setOnClickListener {
            onListItemSelect.onItemCancel(type)
            dismiss()
        }
    }
}
