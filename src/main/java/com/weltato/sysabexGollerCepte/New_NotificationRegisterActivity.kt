package com.weltato.sysabexGollerCepte

import android.app.Activity
import android.os.Bundle

import com.weltato.sysabexGollerCepte.component.BaseActivity
import com.sysabex.gollercepte.view.fragments.BaseNotificationDialogFragment
import com.sysabex.gollercepte.view.fragments.NotificationRegisterFragment

/**
 * A team's notification settings over the previous screen: NotificationRegisterFragment with this
 * intent's extras as its arguments (eventtype, eventId, title, from, events, isWelcome). Saving ends
 * it with RESULT_OK, cancelling without.
 */
class New_NotificationRegisterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(RegisterHostFragment(), "register").commit()
    }

    /** Shows the sheet as its child, which is how the sheet's save and cancel reach a parent. */
    class RegisterHostFragment : BaseNotificationDialogFragment() {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState == null)
                NotificationRegisterFragment().apply { arguments = this@RegisterHostFragment.requireActivity().intent.extras }
                    .show(childFragmentManager, "no")
        }

        override fun onSaveClick() {
            requireActivity().run {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        override fun onBottomSheetCancel() {
            requireActivity().finish()
        }

        override fun onRefreshFragment() {}
    }

    companion object {
        const val REQUEST_NOTIFICATION_REGISTER = 301
    }
}
