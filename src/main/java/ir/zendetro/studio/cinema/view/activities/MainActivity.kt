/*
 * Shares the serialized appData from the intent with both view models, then picks the first
 * fragment and gives it all the intent extras as arguments.
 */
package ir.zendetro.studio.cinema.view.activities

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.cinema.shared.core.base.BaseActivity
import cinema.app.core.lib.viewmodel.account.AccountViewModel
import cinema.app.core.viewmodel.main.MainActivityViewModel
import ir.myavanet.android.R
import ir.zendetro.studio.cinema.model.ApplicationData
import ir.zendetro.studio.cinema.view.fragments.MovieDetailFragment
import ir.zendetro.studio.cinema.view.fragments.UserAccountFragment

/** Hosts the detail screen when the extras name a post, else the account screen. */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // A missing extra stores null in both view models.
        val appData = intent.getSerializableExtra("appData") as ApplicationData?
        ViewModelProvider(this).get(MainActivityViewModel::class.java).applicationData.value = appData
        ViewModelProvider(this).get(AccountViewModel::class.java).applicationLiveData.value = appData
        // Skipped on recreation because the fragment manager restores the previous fragment
        // itself.
        if (savedInstanceState == null) {
            val extras = intent.extras
            // Either key picks the detail screen, whatever its value.
            val fragment = if (extras?.containsKey("movie") == true || extras?.containsKey("movieId") == true)
                MovieDetailFragment() else UserAccountFragment()
            fragment.arguments = extras
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
        }
    }
}
