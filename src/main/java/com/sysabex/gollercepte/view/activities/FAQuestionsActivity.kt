/*
 * Gives the shared container screen its layout and a title from string resources.
 */
package com.sysabex.gollercepte.view.activities

class FAQuestionsActivity : FragmentContainerActivity() {

    override val layoutId: Int = com.sysabex.gollercepte1903.R.layout.activity_faquestions
    override val myTitle: String
        get() = getString(com.sysabex.resourcemodule.R.string.sss_title)

}
