/*
 * Shows a settings screen with one button per external page, using the ExternalPages object passed
 * as the "data" intent extra. A page's button is made visible and clickable only when that page's
 * string is non-empty. Each button gets a SettingsClickListener with its own index, and the back
 * button is always wired. The companion getter gives outside code the ExternalPages held by an
 * activity.
 */
package ir.zendetro.studio.cinema.view.activities

import android.os.Bundle
import android.view.View

import app.cinema.shared.core.base.BaseActivity

import ir.zendetro.studio.cinema.model.ExternalPages
import ir.myavanet.android.R

import kotlinx.android.synthetic.main.activity_settings.*

import unnamed.SettingsClickListener

class SettingsActivity : BaseActivity() {

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var externalPages: ExternalPages

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        externalPages =  intent.extras?.get("data") as ExternalPages
        // When a page string is empty, its button keeps whatever visibility the layout gave it and
        // gets no click listener.
        if(externalPages.aboutUs.isNotEmpty()) {
            btn_about_us.visibility=View.VISIBLE
            btn_about_us.setOnClickListener(SettingsClickListener(0,this))
        }

        if(externalPages.contactUs.isNotEmpty()) {
            btn_contact_us.visibility=View.VISIBLE
            btn_contact_us.setOnClickListener(SettingsClickListener(1,this))
        }
        if(externalPages.faq.isNotEmpty()) {
            btn_usual_questions.visibility=View.VISIBLE
            btn_usual_questions.setOnClickListener(SettingsClickListener(2,this))
        }
        if(externalPages.privacy.isNotEmpty()) {
            btn_privacy.visibility=View.VISIBLE
            btn_privacy.setOnClickListener(SettingsClickListener(3,this))
        }
        if(externalPages.terms.isNotEmpty()) {
            btn_terms.visibility=View.VISIBLE
            btn_terms.setOnClickListener(SettingsClickListener(4,this))
        }
        // Unlike the page buttons, the back button is wired no matter what the extra holds.
        back_btn.setOnClickListener (SettingsClickListener(5,this))
    }

    companion object{
        /**
         * Works only after the activity's onCreate has assigned externalPages.
         */
        fun getExternalPages(activity: SettingsActivity) :ExternalPages{
            return  activity.externalPages
        }
    }
}
