/*
 * Shows the details of one post, taken either from a serialized Post in the arguments or fetched
 * by id through the MovieDetailViewModel. Once the post is known, loadMovieDetails fills the views
 * under rootView and attaches the click listeners. It also starts IO coroutines for the favorite
 * state, related movies and comments, and observes their LiveData with the view lifecycle. The
 * fields movie, appData, rootView and the adapters are shared with the listener and observer
 * classes, which receive this fragment. onCreate must run before loadMovieDetails, because that
 * method reads the activity-scoped mainActivityViewModel set there. The static helpers open the
 * add-comment sheet, show a status message and send like or dislike actions on a comment.
 */
package ir.zendetro.studio.cinema.view.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.CoroutineLiveDataKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelKt;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.bumptech.glide.Glide;

import cinema.app.core.adapter.ActorsAdapter;
import cinema.app.core.adapter.CommentsAdapter;
import cinema.app.core.adapter.DownloadAdapter;
import cinema.app.core.adapter.RelatedMoviesAdapter;
import cinema.app.core.adapter.SeasonsAdapter;
import cinema.app.core.base.BaseFragment;
import cinema.app.core.constants.CommentAction;
import cinema.app.core.constants.MessageType;
import app.cinema.shared.core.constants.PrefKey;
import cinema.app.core.text.HtmlImageGetter;
import cinema.app.core.ui.detail.ActorClickListener;
import cinema.app.core.ui.detail.AddCommentClickListener;
import cinema.app.core.ui.detail.CommentActionObserver;
import cinema.app.core.ui.detail.CommentSheetDismissListener;
import cinema.app.core.ui.detail.CommentsAdapterListener;
import cinema.app.core.ui.detail.CommentsObserver;
import cinema.app.core.ui.detail.DislikeClickListener;
import cinema.app.core.ui.detail.DownloadClickListener;
import cinema.app.core.ui.detail.FavoriteStateObserver;
import cinema.app.core.ui.detail.LikeClickListener;
import cinema.app.core.ui.detail.RatingChangeListener;
import cinema.app.core.ui.detail.RelatedMovieClickListener;
import cinema.app.core.ui.detail.RelatedMoviesObserver;
import cinema.app.core.ui.detail.SeasonClickListener;
import cinema.app.core.util.DateUtils;
import cinema.app.core.lib.util.ViewUtils;
import cinema.app.core.viewmodel.detail.CommentActionTask;
import cinema.app.core.viewmodel.detail.LoadCommentsTask;
import cinema.app.core.viewmodel.detail.LoadFavoriteStateTask;
import cinema.app.core.viewmodel.detail.LoadMovieTask;
import cinema.app.core.viewmodel.detail.LoadRelatedMoviesTask;
import cinema.app.core.viewmodel.detail.MovieDetailViewModel;
import cinema.app.core.viewmodel.main.MainActivityViewModel;

import ir.zendetro.studio.cinema.App;
import ir.zendetro.studio.cinema.model.AppOptions;
import ir.zendetro.studio.cinema.model.ApplicationData;
import ir.zendetro.studio.cinema.model.Cast;
import ir.zendetro.studio.cinema.model.Category;
import ir.zendetro.studio.cinema.model.CinemaLinks;
import ir.zendetro.studio.cinema.model.Comment;
import ir.zendetro.studio.cinema.model.DataWrapper;
import ir.zendetro.studio.cinema.model.Film;
import ir.zendetro.studio.cinema.model.Image;
import ir.zendetro.studio.cinema.model.ImdbScore;
import ir.zendetro.studio.cinema.model.Post;
import ir.zendetro.studio.cinema.model.Season;
import ir.zendetro.studio.cinema.model.StreamLink;
import ir.zendetro.studio.cinema.network.NetworkResponse;
import ir.zendetro.studio.cinema.network.networkModels.CommentActionBody;
import ir.zendetro.studio.cinema.network.networkModels.ErrorResponse;
import ir.zendetro.studio.cinema.widget.CustomButton;
import ir.zendetro.studio.cinema.widget.CustomEditText;
import ir.zendetro.studio.cinema.widget.CustomTextView;
import ir.myavanet.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.JvmClassMappingKt;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class MovieDetailFragment extends BaseFragment {
  public static final int DEFAULT_MODE = 0;
  /**
   * Built in the constructor with a null factory producer, so the default factory of the fragment
   * is used; the store comes from MovieDetailStoreProducer, and nothing is created until
   * getMovieViewModel first reads the value.
   */
  public final Lazy viewModelLazy;
  /**
   * Filled in onCreateView, from the "movie" argument or from a successful network response;
   * loadMovieDetails dereferences it without checks in several places, so it must be non-null
   * before that call.
   */
  public Post movie;
  /**
   * Created anew on every loadMovieDetails call and handed to the related-movies adapter; the same
   * goes for comments below.
   */
  public List<Object> relatedMovies;
  public List<Object> comments;
  /**
   * Set in onCreateView before any lookup; every findViewById in this class goes through it, and
   * getRootView exposes it to the helper classes.
   */
  public View rootView;
  /**
   * A snapshot of mainActivityViewModel.applicationData taken when loadMovieDetails starts; the
   * download and rate-view checks call getOptions() on it directly, so it must be non-null by
   * then.
   */
  public ApplicationData appData;
  /**
   * Replaced each time showAddCommentSheet runs, so it only ever refers to the most recently
   * opened sheet.
   */
  public BottomSheetDialog bottomSheetDialog;
  public DownloadAdapter downloadAdapter;
  public ActorsAdapter actorsAdapter;
  public CommentsAdapter commentsAdapter;
  public RelatedMoviesAdapter relatedMoviesAdapter;
  public SeasonsAdapter seasonsAdapter;
  /**
   * Activity-scoped, so it is shared with the hosting activity; assigned in onCreate.
   */
  public MainActivityViewModel mainActivityViewModel;

  /**
   * Builds and opens the add-comment bottom sheet; a null replyingComment means a new top-level
   * comment, otherwise the quoted comment is shown above the form and passed on to the submit
   * listener.
   */
  public static final void showAddCommentSheet(MovieDetailFragment fragment, Comment replyingComment) {
    View dialogLayout = fragment.getLayoutInflater().inflate(R.layout.sheet_add_comment, null);
    CustomEditText nameEt = dialogLayout.findViewById(R.id.name_et);
    CustomEditText emailEt = dialogLayout.findViewById(R.id.email_et);
    CustomEditText commentContentEt = dialogLayout.findViewById(R.id.comment_content_et);
    View nameInputLyt = dialogLayout.findViewById(R.id.name_input_lyt);
    View emailInputLyt = dialogLayout.findViewById(R.id.email_input_lyt);
    View addButton = dialogLayout.findViewById(R.id.add_cm_btn);
    View addCmBtnTitle = dialogLayout.findViewById(R.id.add_cm_btn_title);
    View addCmProgress = dialogLayout.findViewById(R.id.add_cm_progress);
    View replyLyt = dialogLayout.findViewById(R.id.reply_lyt);
    TextView replyUsername = dialogLayout.findViewById(R.id.comment_user_name_tv);
    TextView replyDate = dialogLayout.findViewById(R.id.comment_date_tv);
    TextView replyContent = dialogLayout.findViewById(R.id.reply_content);
    // Logged-in users don't have to enter a name and an e-mail
    if (App.getPreferences().getBoolean(PrefKey.IS_LOGIN.toString(), false)) {
      nameInputLyt.setVisibility(View.GONE);
      emailInputLyt.setVisibility(View.GONE);
    }

    // For a reply, the quoted block shows the content, author and a date formatted through
    // DateUtils with the fragment's context; without one the block is hidden.
    if (replyingComment != null) {
      replyLyt.setVisibility(View.VISIBLE);
      replyContent.setText(replyingComment.getCommentContent());
      Context context = fragment.requireContext();
      replyDate.setText(DateUtils.formatDate(context, replyingComment.getCommentDate()));
      replyUsername.setText(replyingComment.getCommentAuthor());
    } else {
      replyLyt.setVisibility(View.GONE);
    }

    // The submit listener receives the input fields, the button title and progress views, and the
    // replied comment, so the whole sending flow is driven from that listener.
    addButton.setOnClickListener(new AddCommentClickListener(fragment, commentContentEt, nameEt, emailEt, addCmBtnTitle, addCmProgress, replyingComment));
    // A new dialog is created on every call, and the field is overwritten before show(), so the
    // listeners below attach to this new instance.
    fragment.bottomSheetDialog = new BottomSheetDialog(fragment.requireContext());
    fragment.bottomSheetDialog.setContentView(dialogLayout);

    Dialog dialog = fragment.bottomSheetDialog;
    if (dialog != null) {
      dialog.show();
    }

    dialog = fragment.bottomSheetDialog;
    if (dialog != null) {
      // The dismiss listener is attached after show(), so it only reacts to the sheet being
      // closed, not to it opening.
      dialog.setOnDismissListener(new CommentSheetDismissListener(fragment));
    }

    BottomSheetDialog sheetDialog = fragment.bottomSheetDialog;
    if (sheetDialog != null) {
      BottomSheetBehavior<FrameLayout> behavior = sheetDialog.getBehavior();
      if (behavior != null) {
        // Opens the sheet fully instead of at its peek height, so the whole form is visible at
        // once.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
      }
    }

  }

  /**
   * Fills the detail screen from movie; it needs rootView inflated, movie non-null and
   * mainActivityViewModel set, and it may run a second time on the same Post if the view is
   * rebuilt.
   */
  public final void loadMovieDetails() {
    this.appData = this.mainActivityViewModel.applicationData.getValue();
    ProgressBar contentProgress = (ProgressBar) this.rootView.findViewById(R.id.content_pb);
    // The loading spinner is swapped for the content layout before any field is filled.
    contentProgress.setVisibility(View.GONE);
    CoordinatorLayout contentLayout = (CoordinatorLayout) this.rootView.findViewById(R.id.content_lyt);
    contentLayout.setVisibility(View.VISIBLE);
    MovieDetailViewModel viewModel = this.getMovieViewModel();
    int movieId = this.movie.getId();
    CoroutineScope scope = ViewModelKt.getViewModelScope(viewModel);
    CoroutineDispatcher dispatcher = Dispatchers.getIO();
    // Loads the favorite state on the IO dispatcher within the view-model scope; the result comes
    // back through favoriteState, which is observed further down. That ordering is fine, because
    // LiveData hands its latest value to an observer as soon as it is registered.
    BuildersKt.launch(scope, dispatcher, CoroutineStart.DEFAULT, new LoadFavoriteStateTask(viewModel, movieId));
    ((ImageButton) this.rootView.findViewById(R.id.toolbar_menu_btn)).setOnClickListener(new unnamed.DetailButtonListener(0, this));
    ((AppCompatImageButton) this.rootView.findViewById(R.id.back_btn)).setOnClickListener(new unnamed.DetailButtonListener(1, this));
    ((CustomButton) this.rootView.findViewById(R.id.expand_story_txt_btn)).setOnClickListener(new unnamed.DetailButtonListener(2, this));
    ((ImageButton) this.rootView.findViewById(R.id.play_btn)).setOnClickListener(new unnamed.DetailButtonListener(3, this));
    ((ImageButton) this.rootView.findViewById(R.id.favorite_btn)).setOnClickListener(new unnamed.DetailButtonListener(4, this));
    ((CustomButton) this.rootView.findViewById(R.id.all_comments_btn)).setOnClickListener(new unnamed.DetailButtonListener(5, this));
    ((CustomButton) this.rootView.findViewById(R.id.insert_cm_btn)).setOnClickListener(new unnamed.DetailButtonListener(6, this));
    ((AppCompatImageButton) this.rootView.findViewById(R.id.info_btn)).setOnClickListener(new unnamed.DetailButtonListener(7, this));

    // Each text is set from the post, with null passed through when movie is null.
    TextView persianTitle = this.rootView.findViewById(R.id.movie_persian_title);
    persianTitle.setText(this.movie != null ? this.movie.getPostTitle() : null);
    TextView latinTitle = this.rootView.findViewById(R.id.movie_latin_title);
    latinTitle.setText(this.movie != null ? this.movie.getEnTitle() : null);
    ImageView backgroundCover = (ImageView) this.rootView.findViewById(R.id.movie_background_cover);
    Context context = this.requireContext();
    ViewUtils.loadImage(backgroundCover, context, this.movie != null ? this.movie.getBanner() : null, 0);

    // Falls back to the regular image when there is no horizontal one
    ImageView movieImage;
    Context imageContext;
    String image;
    // getHorizontalImage() is called before the null checks below, so both the post and its
    // horizontal image string must be non-null here.
    if (this.movie.getHorizontalImage().length() == 0) {
      movieImage = (ImageView) this.rootView.findViewById(R.id.movie_img);
      imageContext = this.requireContext();
      if (this.movie != null) {
        image = this.movie.getImage();
      } else {
        image = null;
      }
    } else {
      movieImage = (ImageView) this.rootView.findViewById(R.id.movie_img);
      imageContext = this.requireContext();
      if (this.movie != null) {
        image = this.movie.getHorizontalImage();
      } else {
        image = null;
      }
    }
    ViewUtils.loadImage(movieImage, imageContext, image, 0);

    // Only the name of the first IMDb entry is shown; a null or empty list leaves the text view
    // with its layout default.
    if ((this.movie != null ? this.movie.getImdbScore() : null) != null) {
      List<ImdbScore> imdbScores = this.movie != null ? this.movie.getImdbScore() : null;
      if (!imdbScores.isEmpty()) {
        TextView imdbScoreTv = this.rootView.findViewById(R.id.imdb_score_tv);
        List<ImdbScore> scores;
        ImdbScore firstScore;
        String name;
        if (this.movie != null && (scores = this.movie.getImdbScore()) != null
            && (firstScore = scores.get(0)) != null) {
          name = firstScore.getName();
        } else {
          name = null;
        }
        imdbScoreTv.setText(name);
      }
    }

    TextView viewCountTv = this.rootView.findViewById(R.id.view_count_tv);
    viewCountTv.setText(this.movie != null ? this.movie.getViewCount() : null);
    TextView rateAverageTv = this.rootView.findViewById(R.id.rate_average_tv);
    rateAverageTv.setText(this.movie != null ? this.movie.getRateAverage() : null);

    // Puts the director at the head of the cast list
    if (this.movie != null) {
      // Adds the director only when both the director and actor lists are non-empty. For example,
      // actors [A, B] and director [D] become [D, A, B] with D flagged as director. A second pass
      // over the same Post sees a director at index 0 and skips, so D is not added twice. An empty
      // actor list stays empty, so the cast section is hidden.
      if (!this.movie.getDirector().isEmpty()) {
        List<Cast> actors = this.movie.getActors();
        if (actors != null && !actors.isEmpty()) {
          if (!this.movie.getActors().get(0).isDirector()) {
            this.movie.getDirector().get(0).setDirector(true);
            this.movie.getActors().add(0, this.movie.getDirector().get(0));
          }
        }
      }
    }

    // With no actors, both the list and its heading are hidden rather than showing an empty row.
    if (!this.movie.getActors().isEmpty()) {
      Context actorsContext = this.requireContext();
      List<Cast> actorList = this.movie != null ? this.movie.getActors() : null;
      this.actorsAdapter = new ActorsAdapter(actorsContext, actorList);
      this.actorsAdapter.clickListener = new ActorClickListener(this);
      RecyclerView actorsRv = (RecyclerView) this.rootView.findViewById(R.id.actors_rv);
      actorsRv.setAdapter(this.actorsAdapter);
    } else {
      RecyclerView actorsRv = (RecyclerView) this.rootView.findViewById(R.id.actors_rv);
      actorsRv.setVisibility(View.GONE);
      TextView actorsTagTv = this.rootView.findViewById(R.id.actors_tag_tv);
      actorsTagTv.setVisibility(View.GONE);
    }

    CustomTextView storyTv = (CustomTextView) this.rootView.findViewById(R.id.movie_story_tv);
    HtmlImageGetter imageGetter = new HtmlImageGetter(storyTv);
    // Plain CRLF line breaks would collapse in HTML, so they become <br /> tags before parsing;
    // inline images in the story are resolved by the HtmlImageGetter bound to the story view.
    String storyHtml = String.valueOf(this.movie != null ? this.movie.getPostContent() : null).replace("\r\n", "<br />");
    TextView storyView;
    Spanned story;
    // API 24 and later need the flags overload; FROM_HTML_MODE_LEGACY keeps the same block spacing
    // as the older two-argument call used below that level.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      storyView = this.rootView.findViewById(R.id.movie_story_tv);
      story = Html.fromHtml(storyHtml, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
    } else {
      storyView = this.rootView.findViewById(R.id.movie_story_tv);
      story = Html.fromHtml(storyHtml, imageGetter, null);
    }
    storyView.setText(story);

    this.getMovieViewModel().favoriteState.observe(this.getViewLifecycleOwner(), new FavoriteStateObserver<>(this));
    // Guests get the favorite button right away with no progress bar. For logged-in users the
    // button starts hidden behind a visible progress bar while the favorite-state load started
    // above runs.
    if (!App.getPreferences().getBoolean(PrefKey.IS_LOGIN.toString(), false)) {
      ProgressBar favStateProgress = (ProgressBar) this.rootView.findViewById(R.id.fav_state_pb);
      favStateProgress.setVisibility(View.GONE);
      ImageButton favoriteBtn = (ImageButton) this.rootView.findViewById(R.id.favorite_btn);
      favoriteBtn.setVisibility(View.VISIBLE);
    } else {
      ProgressBar favStateProgress = (ProgressBar) this.rootView.findViewById(R.id.fav_state_pb);
      favStateProgress.setVisibility(View.VISIBLE);
      ImageButton favoriteBtn = (ImageButton) this.rootView.findViewById(R.id.favorite_btn);
      favoriteBtn.setVisibility(View.GONE);
    }

    // The stream button is hidden only for a non-null, empty link list; a null list leaves it
    // visible.
    if (this.movie.getOnlineStreamLinks() != null) {
      List<StreamLink> onlineStreamLinks = this.movie.getOnlineStreamLinks();
      if (onlineStreamLinks.isEmpty()) {
        LinearLayout streamBtn = (LinearLayout) this.rootView.findViewById(R.id.stream_btn);
        streamBtn.setVisibility(View.GONE);
      }
    }

    // The download section stays visible only when the cinema links and their film list are
    // non-null and non-empty and the app options allow download links. In that case the break
    // skips the hiding below. For example, a movie with films but with getShowDownloadLink() false
    // falls through, and download_lyt is hidden.
    downloadLinks: {
      if ((this.movie != null ? this.movie.getCinemaLinks() : null) != null) {
        CinemaLinks cinemaLinks;
        List<Film> film;
        if (this.movie != null && (cinemaLinks = this.movie.getCinemaLinks()) != null) {
          film = cinemaLinks.getFilm();
        } else {
          film = null;
        }
        if (film != null) {
          if (!this.movie.getCinemaLinks().getFilm().isEmpty()) {
            if (this.appData.getOptions().getShowDownloadLink()) {
              Context downloadContext = this.requireContext();
              List<Film> films = this.movie.getCinemaLinks().getFilm();
              this.downloadAdapter = new DownloadAdapter(downloadContext, films);
              RecyclerView downloadRv = (RecyclerView) this.rootView.findViewById(R.id.download_rv);
              downloadRv.setAdapter(this.downloadAdapter);
              DownloadAdapter adapter = this.downloadAdapter;
              if (adapter != null) {
                adapter.clickListener = new DownloadClickListener(this);
              }
              break downloadLinks;
            }
          }
        }
      }

      LinearLayout downloadLyt = (LinearLayout) this.rootView.findViewById(R.id.download_lyt);
      downloadLyt.setVisibility(View.GONE);
    }

    // The toolbar logo is loaded only when appData, its options and the toolbar image are all
    // present; otherwise the layout default stays. DiskCacheStrategy.ALL keeps both the original
    // and the transformed image on disk.
    ApplicationData data = this.appData;
    if (data != null) {
      AppOptions appOptions = data.getOptions();
      if (appOptions != null) {
        Image toolbarImage = appOptions.getToolbarImage();
        if (toolbarImage != null) {
          Glide.with(this.requireContext()).load(toolbarImage.getUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into((AppCompatImageView) this.rootView.findViewById(R.id.toolbar_logo));
        }
      }
    }

    TextView rateHintTv = this.rootView.findViewById(R.id.rate_hint_tv);
    rateHintTv.setText(this.getString(R.string.rate_hint, this.movie.getPostTitle()));
    // A rateView of 0 selects the star bar; any other value selects the like and dislike layout.
    // The listeners for both are attached below whichever one is visible.
    if (this.appData.getOptions().getRateView() == 0) {
      RatingBar rateBar = (RatingBar) this.rootView.findViewById(R.id.rate_bar);
      rateBar.setVisibility(View.VISIBLE);
      LinearLayout likeRatingLyt = (LinearLayout) this.rootView.findViewById(R.id.like_rating_lyt);
      likeRatingLyt.setVisibility(View.GONE);
    } else {
      RatingBar rateBar = (RatingBar) this.rootView.findViewById(R.id.rate_bar);
      rateBar.setVisibility(View.GONE);
      LinearLayout likeRatingLyt = (LinearLayout) this.rootView.findViewById(R.id.like_rating_lyt);
      likeRatingLyt.setVisibility(View.VISIBLE);
    }

    ((MaterialRatingBar) this.rootView.findViewById(R.id.rate_bar)).setOnRatingBarChangeListener(new RatingChangeListener(this));
    ((AppCompatImageButton) this.rootView.findViewById(R.id.like_btn)).setOnClickListener(new LikeClickListener(this));
    ((AppCompatImageButton) this.rootView.findViewById(R.id.dislike_btn)).setOnClickListener(new DislikeClickListener(this));

    // The adapter gets the options as they are, even null when appData is null.
    this.relatedMovies = new ArrayList<>();
    Context relatedContext = this.requireContext();
    AppOptions options = this.appData != null ? this.appData.getOptions() : null;
    this.relatedMoviesAdapter = new RelatedMoviesAdapter(relatedContext, options, this.relatedMovies);
    RecyclerView relatedMoviesRv = (RecyclerView) this.rootView.findViewById(R.id.related_movies_rv);
    relatedMoviesRv.setAdapter(this.relatedMoviesAdapter);
    RelatedMoviesAdapter relatedAdapter = this.relatedMoviesAdapter;
    if (relatedAdapter != null) {
      relatedAdapter.clickListener = new RelatedMovieClickListener(this);
    }

    MovieDetailViewModel relatedViewModel = this.getMovieViewModel();
    // get(0) is unconditional, so the post must have at least one category; the list is raw, hence
    // the cast to Category.
    Category category = (Category) this.movie.getCategory().get(0);
    // Related movies are launched only while relatedMovies.getValue() is null, and the query uses only
    // the first category of the post. The observer below is registered in either case.
    if (relatedViewModel.relatedMovies.getValue() == null) {
      // dispatcher is the IO dispatcher taken for the favorite-state load above.
      BuildersKt.launch(ViewModelKt.getViewModelScope(relatedViewModel), dispatcher, CoroutineStart.DEFAULT, new LoadRelatedMoviesTask(relatedViewModel, category));
    }
    relatedViewModel.relatedMovies.observe(this.getViewLifecycleOwner(), new RelatedMoviesObserver<>(this));

    this.comments = new ArrayList<>();
    Context commentsContext = this.requireContext();
    // The adapter's actionListener routes comment actions back to this fragment through
    // CommentsAdapterListener.
    this.commentsAdapter = new CommentsAdapter(commentsContext, this.comments);
    RecyclerView commentsRv = (RecyclerView) this.rootView.findViewById(R.id.comments_rv);
    commentsRv.setAdapter(this.commentsAdapter);
    CommentsAdapter commentsAdapter = this.commentsAdapter;
    if (commentsAdapter != null) {
      commentsAdapter.actionListener = new CommentsAdapterListener(this);
    }

    MovieDetailViewModel commentsViewModel = this.getMovieViewModel();
    int postId = this.movie.getId();
    // Same rule as related movies: the load for this post id is launched only while comments.getValue()
    // is null, and the observer is always registered.
    if (commentsViewModel.comments.getValue() == null) {
      BuildersKt.launch(ViewModelKt.getViewModelScope(commentsViewModel), dispatcher, CoroutineStart.DEFAULT, new LoadCommentsTask(commentsViewModel, postId));
    }
    commentsViewModel.comments.observe(this.getViewLifecycleOwner(), new CommentsObserver<>(this));

    // Seasons appear only when cinema links exist and the series list is non-empty, and the early
    // return skips the hiding at the end. getSeries() must be non-null here, because isEmpty() is
    // called on it directly.
    if ((this.movie != null ? this.movie.getCinemaLinks() : null) != null) {
      if (!this.movie.getCinemaLinks().getSeries().isEmpty()) {
        Context seasonsContext = this.requireContext();
        List<Season> series = this.movie.getCinemaLinks().getSeries();
        this.seasonsAdapter = new SeasonsAdapter(seasonsContext, series);
        RecyclerView seasonsRv = (RecyclerView) this.rootView.findViewById(R.id.seasons_rv);
        seasonsRv.setAdapter(this.seasonsAdapter);
        SeasonsAdapter seasonsAdapter = this.seasonsAdapter;
        if (seasonsAdapter != null) {
          seasonsAdapter.clickListener = new SeasonClickListener(this);
        }
        return;
      }
    }

    // Reached for a post with no cinema links or an empty series list.
    RecyclerView seasonsRv = (RecyclerView) this.rootView.findViewById(R.id.seasons_rv);
    seasonsRv.setVisibility(View.GONE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is not attached to container here, because the fragment manager attaches the
    // returned view itself.
    View view = inflater.inflate(R.layout.fragment_movie_detail, container, false);
    this.rootView = view;
    Bundle arguments = this.getArguments();
    if (arguments != null) {
      // A Post passed in under "movie" takes priority; the id lookup below runs only when none is
      // given.
      Serializable serializable = arguments.getSerializable("movie");
      if (serializable != null) {
        this.movie = (Post) serializable;
      }
    }

    if (this.movie == null) {
      Bundle movieArguments = this.getArguments();
      if (movieArguments != null) {
        // A missing id comes back as the empty default, and parseInt below throws
        // NumberFormatException for that or for any non-numeric value.
        String movieId = movieArguments.getString("movieId", "");
        if (movieId != null) {
          MovieDetailViewModel viewModel = this.getMovieViewModel();
          int id = Integer.parseInt(movieId);
          // A result of type NetworkResponse.Success stores the post and builds the screen. A result of type
          // NetworkResponse.Error shows the ErrorResponse message, or null when there is none. Any other
          // result is ignored and the screen is not built.
          CoroutineLiveDataKt.liveData(Dispatchers.getIO(), 0L, new LoadMovieTask(viewModel, id)).observe(this.getViewLifecycleOwner(), new Observer<Object>() {
            @Override
            public void onChanged(Object result) {
              NetworkResponse response = (NetworkResponse) result;
              if (response instanceof NetworkResponse.Success) {
                MovieDetailFragment fragment = MovieDetailFragment.this;
                // The success body is cast to Post; by the time the result arrives onCreateView
                // has already set rootView, so loadMovieDetails can fill the views.
                fragment.movie = (Post) ((NetworkResponse.Success) response).getBody();
                fragment.loadMovieDetails();
              } else if (response instanceof NetworkResponse.Error) {
                MovieDetailFragment fragment = MovieDetailFragment.this;
                ErrorResponse error = ((NetworkResponse.Error) response).getError();
                fragment.showMessage(error != null ? error.getMessage() : null, MessageType.ERROR);
              }
            }
          });
        }
      }
    } else {
      // The post came with the arguments, so the screen is built at once without a network call.
      this.loadMovieDetails();
    }

    return this.rootView;
  }

  /**
   * The first call asks the lazy for its value, which resolves the view model from the producer's
   * store; later calls return the same instance.
   */
  public final MovieDetailViewModel getMovieViewModel() {
    return (MovieDetailViewModel) this.viewModelLazy.getValue();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // onCreate always runs before onCreateView, so the activity-scoped view model is in place
    // before loadMovieDetails reads applicationData from it.
    this.mainActivityViewModel = new ViewModelProvider(this.requireActivity()).get(MainActivityViewModel.class);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  public MovieDetailFragment() {
    super();
    // Only the lazy is set up here; no view model is created until getMovieViewModel is first
    // called.
    MovieDetailOwnerProducer ownerProducer = new MovieDetailOwnerProducer(this);
    this.viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, JvmClassMappingKt.getKotlinClass(MovieDetailViewModel.class), new MovieDetailStoreProducer(ownerProducer), null);
  }

  /**
   * Static accessor that gives the helper classes the inflated root view.
   */
  public static final View getRootView(MovieDetailFragment fragment) {
    return fragment.rootView;
  }

  /**
   * Branches on the ordinal of the status: 0 shows a plain message, 1 shows it as an error, and
   * any other value shows nothing. Reordering that enum's constants would change which branch
   * runs.
   */
  public static final void showStatusMessage(MovieDetailFragment fragment, DataWrapper it) {
    int ordinal = it.getStatus().ordinal();
    if (ordinal != 0) {
      if (ordinal == 1) {
        fragment.showMessage(it.getMessage(), MessageType.ERROR);
      }
    } else {
      fragment.showMessage(it.getMessage());
    }
  }

  /**
   * LIKE is sent as "like", and every other action as "dislike". The list position travels with
   * the task, so the result can be matched to the right row.
   */
  public static final void sendCommentAction(MovieDetailFragment fragment, String commentId, CommentAction actionType, int position) {
    String action;
    if (actionType == CommentAction.LIKE) {
      action = "like";
    } else {
      action = "dislike";
    }

    MovieDetailViewModel viewModel = fragment.getMovieViewModel();
    CommentActionBody body = new CommentActionBody(commentId, action);
    // The 0L timeout cancels the request as soon as the view lifecycle has no active observer; the
    // result goes to the shared CommentActionObserver instance.
    CoroutineLiveDataKt.liveData(Dispatchers.getIO(), 0L, new CommentActionTask(viewModel, body, position)).observe(fragment.getViewLifecycleOwner(), CommentActionObserver.INSTANCE);
  }
}
