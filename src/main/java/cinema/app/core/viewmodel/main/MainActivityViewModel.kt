/*
 * Holds the application data MainActivity copies from its launching intent.
 */
package cinema.app.core.viewmodel.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ir.zendetro.studio.cinema.model.ApplicationData

class MainActivityViewModel : ViewModel() {
    @JvmField
    val applicationData = MutableLiveData<ApplicationData>()
}
