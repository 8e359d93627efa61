/*
 * One click listener serves many buttons of the movie detail screen, and the integer code fixed at
 * construction picks its action. Each code reads the fragment's state (appData, movie, view model,
 * comments adapter) and either starts another activity, toggles a view or calls the server; an
 * unknown code does nothing.
 */
package unnamed

import android.content.Intent
import android.view.View
import androidx.lifecycle.viewModelScope
import app.cinema.shared.core.constants.PrefKey
import cinema.app.core.viewmodel.detail.wrap
import ir.zendetro.studio.cinema.App
import ir.zendetro.studio.cinema.network.Api
import ir.zendetro.studio.cinema.view.activities.*
import ir.zendetro.studio.cinema.view.fragments.MovieDetailFragment
import kotlinx.android.synthetic.main.fragment_movie_detail.view.*
import kotlinx.coroutines.launch

class DetailButtonListener(val code: Int, val f: MovieDetailFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val ctx = f.requireContext()
        when (code) {
            0 -> f.startActivity(Intent(ctx, SettingsActivity::class.java).putExtra("data", f.appData.pages))
            1 -> f.requireActivity().onBackPressed()
            // Toggles between four lines and no limit: at 4 it opens to Int.MAX_VALUE, and any
            // other value collapses to 4.
            2 -> f.rootView.movie_story_tv.run { maxLines = if (maxLines == 4) Int.MAX_VALUE else 4 }
            3 -> f.startActivity(Intent(ctx, PlayerActivity::class.java)
                .putExtra("streamLinks", ArrayList(f.movie.onlineStreamLinks.orEmpty())).putExtra("appData", f.appData))
            4 -> if (!App.getPreferences().getBoolean(PrefKey.IS_LOGIN.toString(), false))
                f.startActivity(Intent(ctx, AuthActivity::class.java).putExtra("appData", f.appData))
            else f.movieViewModel.run { viewModelScope.launch { favoriteState.value = Api.call { toggleFavorite(f.movie.id) }.wrap() } }
            5 -> {
                f.commentsAdapter.showAll = true
                f.commentsAdapter.notifyDataSetChanged()
                // The show-all button hides itself once every comment is listed.
                v.visibility = View.GONE
            }
            6 -> MovieDetailFragment.showAddCommentSheet(f, null)
            7 -> f.showMessage(f.movie.category.joinToString { it.name })
        }
    }
}
