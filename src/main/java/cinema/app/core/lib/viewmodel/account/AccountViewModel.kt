package cinema.app.core.lib.viewmodel.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ir.zendetro.studio.cinema.model.ApplicationData

class AccountViewModel : ViewModel() {
    @JvmField
    val applicationLiveData = MutableLiveData<ApplicationData>()
}
