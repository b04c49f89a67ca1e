/*
 * Abstract RefreshableFragment base that ignores onFailCreate and makes subclasses handle a save
 * click and a bottom-sheet cancel.
 */
package com.sysabex.gollercepte.view.fragments

import com.weltato.sysabexGollerCepte.component.RefreshableFragment

abstract class BaseNotificationDialogFragment : RefreshableFragment() {

    override fun onFailCreate(isOK: Boolean) {

    }





    override fun onDestroyView() {
        super.onDestroyView()
    }

    abstract fun onSaveClick()
    abstract fun onBottomSheetCancel()
}
