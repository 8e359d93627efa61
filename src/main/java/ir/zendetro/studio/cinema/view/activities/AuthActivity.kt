/*
 * Hosts a sign-in screen that shapes its form from options passed in the launch intent, tracks
 * whether the user is logging in or registering, and hands each button press to
 * openFragmentIfExists with a name and, for the switch and done buttons, the current mode. A token
 * can also come back from an activity started through loginLauncher; saveTokenAndLogin then stores
 * it in preferences, marks the session as logged in, requests the Firebase messaging token and
 * observes the profile request on viewModel. Loading and error LiveData from the view model are
 * observed from onCreate, and showLoading and hideLoading swap the progress bar with the done
 * button label. onCreate must run before saveTokenAndLogin, because it assigns viewModel.
 */
package ir.zendetro.studio.cinema.view.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.messaging.FirebaseMessaging
import app.cinema.shared.core.base.BaseActivity
import app.cinema.shared.core.constants.PrefKey
import app.cinema.shared.core.data.prefs.SessionEntry
import app.cinema.shared.core.ui.auth.ErrorObserver
import app.cinema.shared.core.ui.auth.LiveDataObserver
import app.cinema.shared.core.ui.auth.LoadingObserver
import app.cinema.shared.core.ui.auth.TokenSuccessListener
import app.cinema.shared.core.utils.editPreferences
import cinema.app.core.lib.util.loadImage
import app.cinema.shared.core.viewmodel.auth.AuthViewModel
import ir.zendetro.studio.cinema.App
import ir.zendetro.studio.cinema.model.AppOptions
import ir.zendetro.studio.cinema.model.ApplicationData
import ir.zendetro.studio.cinema.widget.CustomButton
import ir.zendetro.studio.cinema.widget.CustomEditText
import ir.zendetro.studio.cinema.widget.CustomTextView
import ir.myavanet.android.R

class AuthActivity:BaseActivity() {

    /**
     * viewModel: initializes by jetpack libs
     */
    lateinit var viewModel: AuthViewModel
    /**
     * Starts as LOGIN and flips on each tap of the switch button; its name is the argument sent
     * with the switch and done actions.
     */
    private var mode=AuthMode.LOGIN
    private lateinit var applicationData:ApplicationData
    private lateinit var appOptions:AppOptions

    /**
     * Registered in a field initializer so registration happens before the activity is started, as
     * the Activity Result API requires; results with any other code are ignored.
     */
    private val loginLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
        object : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult) {
                // result code 11 carries the auth token
                if (result.resultCode==11){
                    val token=result.data?.extras?.get("token") as String
                    saveTokenAndLogin(this@AuthActivity,token)
                }
            }
        })

    companion object{
        // Takes the activity rather than a plain Context because it reads ctx.viewModel and uses
        // ctx as the lifecycle owner; calling it before onCreate assigns viewModel throws
        // UninitializedPropertyAccessException.
        fun saveTokenAndLogin(ctx: AuthActivity, token:String){
            //save token
            val prefs = App.prefs()
            val key = PrefKey.AUTH_TOKEN.toString()
            editPreferences(prefs.preferences(), SessionEntry(key, token))
            //save the state as logged in
            App.prefs().putBoolean(true,PrefKey.IS_LOGIN.toString())

            // The messaging token fetch is asynchronous: TokenSuccessListener runs only if it
            // succeeds, and the profile request below does not wait for it.
            FirebaseMessaging.getInstance().token.addOnSuccessListener(TokenSuccessListener(ctx))
            //get profile data
            ctx.viewModel.getProfile().observe(ctx,LiveDataObserver(ctx))
        }

        // Reverses showLoading by hiding the progress bar and showing the done button label again.
        fun hideLoading(ctx: AuthActivity){
            ctx.findViewById<ProgressBar>(R.id.btn_progress).visibility=View.GONE
            ctx.findViewById<CustomTextView>(R.id.done_btn_txt).visibility=View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        //init vm
        viewModel=ViewModelProvider(this).get(AuthViewModel::class.java)
        //get app options
        val applicationData =this.intent.extras?.get("appData") as ApplicationData
        this.applicationData =applicationData
        this.appOptions =applicationData.options
        //setup the background cover
        findViewById<ImageView>(R.id.background_cover).loadImage(this, null, R.drawable.login_page_background)

        // setup views
        if (appOptions.smsOpt){
            // With smsOpt the registration phone field is shown and the username hint is widened
            // to cover phone numbers; otherwise the phone field is hidden.
            findViewById<RelativeLayout>(R.id.register_phone_input_lyt).visibility=View.VISIBLE
            findViewById<CustomEditText>(R.id.username_et).hint=getString(R.string.username_or_email_or_phone)
        }else{
            findViewById<RelativeLayout>(R.id.register_phone_input_lyt).visibility= View.GONE
        }

        if (appOptions.signWithoutPass){
            // Password-less sign-in replaces the password and email fields with the phone field,
            // hides the mode switch layout and forgot-password button, and relabels the done
            // button.
            findViewById<RelativeLayout>(R.id.pass_input_lyt).visibility= View.GONE
            findViewById<RelativeLayout>(R.id.email_input_lyt).visibility= View.GONE
            findViewById<RelativeLayout>(R.id.login_phone_input_lyt).visibility= View.VISIBLE
            findViewById<LinearLayout>(R.id.switch_state_lyt).visibility= View.GONE
            findViewById<CustomButton>(R.id.forgot_pass_btn).visibility= View.GONE
            findViewById<CustomTextView>(R.id.done_btn_txt).text= getString(R.string.login_or_register)
        }

        //setup listeners
        //switch btn
        findViewById<LinearLayout>(R.id.switch_state_btn).setOnClickListener {
            // Example: LOGIN becomes REGISTER, and a second tap returns it to LOGIN.
            mode = if (mode == AuthMode.LOGIN){
                AuthMode.REGISTER
            }else{
                AuthMode.LOGIN
            }

            openFragmentIfExists("LoginRegisterContainerMode",mode.name)

        }
        //action btn
        findViewById<RelativeLayout>(R.id.done_btn).setOnClickListener {
            // The done button sends the current mode, so the same button acts as login or
            // register.
            openFragmentIfExists("LoginRegisterContainerAction",mode.name)
        }
        //forgot pass btn
        findViewById<CustomButton>(R.id.forgot_pass_btn).setOnClickListener {
            openFragmentIfExists("LoginRegisterContainerForgotState")
        }
        //terms
        findViewById<CustomButton>(R.id.terms_btn).setOnClickListener {
            openFragmentIfExists("TermsDialog")
        }

        //observe loading
        viewModel.mIsLoading.observe(this,LoadingObserver(this))
        // Both observers are bound to this activity's lifecycle, so they stop receiving updates
        // once it is destroyed.
        viewModel.mError.observe(this,ErrorObserver(this))
    }

    enum class AuthMode{
        LOGIN,REGISTER
    }

    /**
     * Swaps the done button label for the progress bar; hideLoading undoes this.
     */
    fun showLoading() {
        findViewById<ProgressBar>(R.id.btn_progress).visibility=View.VISIBLE
        findViewById<CustomTextView>(R.id.done_btn_txt).visibility=View.GONE
    }

}
