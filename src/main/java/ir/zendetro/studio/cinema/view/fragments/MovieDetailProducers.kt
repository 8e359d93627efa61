/*
 * Lambda producers: one yields its fragment as the ViewModelStoreOwner, and the other calls its
 * owner producer on each use and returns that owner's store.
 */
package ir.zendetro.studio.cinema.view.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.*

class MovieDetailOwnerProducer(val fragment: Fragment) : () -> ViewModelStoreOwner {
    override fun invoke() = fragment
}

class MovieDetailStoreProducer(val owner: () -> ViewModelStoreOwner) : () -> ViewModelStore {
    override fun invoke() = owner().viewModelStore
}
