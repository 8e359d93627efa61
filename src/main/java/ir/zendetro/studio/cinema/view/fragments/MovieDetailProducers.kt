package ir.zendetro.studio.cinema.view.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/** The view model's owner: the fragment itself. */
class MovieDetailOwnerProducer(private val fragment: Fragment) : () -> ViewModelStoreOwner {
    override fun invoke() = fragment
}

class MovieDetailStoreProducer(private val owner: () -> ViewModelStoreOwner) : () -> ViewModelStore {
    override fun invoke() = owner().viewModelStore
}
