/*
 * Shows the user's profile and lets them edit their first name, last name and email inline. Each
 * field sits in a section that opens when its header is tapped. onCreate gets the shared
 * AccountViewModel and reads the profile from its application live data. onCreateView inflates the
 * layout, fills it through bindProfile and wires every tap handler. A save tap builds an update
 * body holding only that field, and submitUpdate swaps the field's save button for a spinner,
 * launches the update coroutine and observes its result with an UpdateObserver bound to the same
 * field.
 */
package ir.zendetro.studio.cinema.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelProvider;

import cinema.app.core.lib.anim.AnimationEndListener;
import cinema.app.core.base.BaseFragment;
import cinema.app.core.lib.util.ViewUtils;
import cinema.app.core.lib.view.fragments.UpdateObserver;
import cinema.app.core.lib.viewmodel.account.AccountViewModel;
import cinema.app.core.lib.viewmodel.account.UpdateProfileCoroutine;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.zendetro.studio.cinema.model.AppOptions;
import ir.zendetro.studio.cinema.model.ApplicationData;
import ir.zendetro.studio.cinema.model.ProfileData;
import ir.zendetro.studio.cinema.network.networkModels.UpdateProfileBody;
import ir.zendetro.studio.cinema.widget.CustomButton;
import ir.myavanet.android.R;

import java.util.Collection;
import java.util.Objects;

import kotlin.Unit;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class UserAccountFragment extends BaseFragment {
    /**
     * Set in onCreateView; bindProfile, setSaveLoading and every click handler look views up
     * through it, so none of them may run before onCreateView.
     */
    public View rootView;
    /**
     * Obtained from the activity's ViewModelProvider in onCreate, so it is the same instance any
     * other user of that activity as owner receives.
     */
    public AccountViewModel viewModel;
    /**
     * Read once in onCreate; null when the live data holds no value, which makes bindProfile show
     * only the placeholder avatar.
     */
    public ProfileData profileData;
    /**
     * Filled in onCreateView through requireNonNull, so creating the view throws a
     * NullPointerException if the live data is empty at that moment.
     */
    public ApplicationData applicationData;

    // Rotates the arrow and expands or collapses the section holding the edit field
    public static final void toggleSection(UserAccountFragment fragment, View section, TextView title, EditText edit, View arrow) {
        // The arrow's angle doubles as the open or closed state: exactly 0 means closed, so it
        // turns to 180 and expands; any other angle, including one mid-rotation during the 200 ms
        // animation, turns back to 0 and collapses.
        float rotation = arrow.getRotation();
        ViewPropertyAnimator animator = arrow.animate().setDuration(200L);
        boolean expand;
        if (rotation == 0.0F) {
            animator.rotation(180.0F);
            expand = true;
        } else {
            animator.rotation(0.0F);
            expand = false;
        }
        if (expand) {
            title.setVisibility(View.INVISIBLE);
            edit.setVisibility(View.VISIBLE);
            // Focus is requested only in the end listener, so the edit box gets it once the
            // section has fully opened.
            Animation animation = ViewUtils.expandAnimation(section);
            animation.setAnimationListener(new AnimationEndListener(() -> {
                edit.requestFocus();
                return Unit.INSTANCE;
            }));
            section.startAnimation(animation);
        } else {
            title.setVisibility(View.VISIBLE);
            edit.setVisibility(View.INVISIBLE);
            // Focus is cleared in the collapse callback, after the section has closed.
            ViewUtils.collapse(section, () -> {
                edit.clearFocus();
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * The spinner is shown before launching. Each call creates its own MutableLiveData and
     * observer, so two taps start two independent updates. The field passed to UpdateObserver lets
     * the result be routed back to the right section.
     */
    public static final void submitUpdate(UserAccountFragment fragment, UpdateProfileBody body, UserAccountFragment.EditField field) {
        fragment.setSaveLoading(field, true);
        AccountViewModel viewModel = fragment.viewModel;
        MutableLiveData result = new MutableLiveData<>();
        // Runs on the IO dispatcher inside viewModelScope, so the work is tied to the view model's
        // life, while delivery of the result below is tied to the fragment's view lifecycle.
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new UpdateProfileCoroutine(viewModel, result, body));
        result.observe(fragment.getViewLifecycleOwner(), new UpdateObserver<>(fragment, field));
    }

    public final void bindProfile() {
        // When the option for signing in without a password is set, the change-password section is
        // hidden.
        if (applicationData.getOptions().getSignWithoutPass()) {
            ViewGroup group = rootView.findViewById(R.id.change_pass_lyt);
            group.setVisibility(View.GONE);
        }
        // With no profile, only the avatar is set, to the ic_user placeholder, and the text views
        // keep whatever the layout holds.
        if (this.profileData != null) {
            CircleImageView view = (CircleImageView) rootView.findViewById(R.id.profile_img);
            Context context = requireContext();
            ViewUtils.loadImage(view, context, profileData != null ? profileData.getAvatar() : null, 0);
            TextView profileName = rootView.findViewById(R.id.profile_name_tv);
            String firstName = profileData != null ? profileData.getFirstName() : null;
            // The header joins first and last name with one space, e.g. "Ann" and "Lee" give "Ann
            // Lee".
            profileName.setText(firstName + " " + (profileData != null ? profileData.getLastName() : null));
            EditText nameEt = rootView.findViewById(R.id.name_et);
            // Each edit box and its read-only label start with the same value, so a closed section
            // shows what its edit box holds.
            nameEt.setText(profileData != null ? profileData.getFirstName() : null);
            TextView nameTv = rootView.findViewById(R.id.name_tv);
            nameTv.setText(profileData != null ? profileData.getFirstName() : null);
            EditText lastNameEt = rootView.findViewById(R.id.last_name_et);
            lastNameEt.setText(profileData != null ? profileData.getLastName() : null);
            TextView lastNameTv = rootView.findViewById(R.id.last_name_tv);
            lastNameTv.setText(profileData != null ? profileData.getLastName() : null);
            EditText emailEt = rootView.findViewById(R.id.email_et);
            emailEt.setText(profileData != null ? profileData.getEmail() : null);
            TextView emailTv = rootView.findViewById(R.id.email_tv);
            emailTv.setText(profileData != null ? profileData.getEmail() : null);
            // Options are read again from the view model's live data rather than from
            // applicationData; requireNonNull throws if that value is missing.
            ApplicationData data = viewModel.applicationLiveData.getValue();
            AppOptions options;
            if (data != null) {
                options = data.getOptions();
            } else {
                options = null;
            }
            Objects.requireNonNull(options);
            // The visible case returns early so the hide below never overrides it; with the option
            // off, or memberships null or empty, control falls through and the button is hidden.
            if (options.getSubscription()) {
                Collection<?> memberships;
                if (profileData != null) {
                    memberships = profileData.getMemberships();
                } else {
                    memberships = null;
                }
                // The subscription button is shown only to users with at least one membership
                if (memberships != null && !memberships.isEmpty()) {
                    Button button = rootView.findViewById(R.id.view_subscription_btn);
                    button.setVisibility(View.VISIBLE);
                    return;
                }
            }
            Button button = rootView.findViewById(R.id.view_subscription_btn);
            button.setVisibility(View.GONE);
        } else {
            CircleImageView view = (CircleImageView) rootView.findViewById(R.id.profile_img);
            Context context = requireContext();
            ViewUtils.loadImage(view, context, null, R.drawable.ic_user);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the view model and its data outlive this fragment's view.
        viewModel = new ViewModelProvider(requireActivity()).get(AccountViewModel.class);
        ApplicationData data = viewModel.applicationLiveData.getValue();
        // A snapshot: later changes to the live data are not copied into profileData here.
        profileData = data != null ? data.getProfileData() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_account, container, false);
        this.rootView = view;
        // Must be set before bindProfile, which reads its options first.
        applicationData = Objects.requireNonNull(viewModel.applicationLiveData.getValue());
        bindProfile();
        ((ImageButton) rootView.findViewById(R.id.back_btn))
                .setOnClickListener(v -> requireActivity().onBackPressed());
        ((ConstraintLayout) rootView.findViewById(R.id.name_lyt_toggle))
                .setOnClickListener(v -> toggleSection(this, rootView.findViewById(R.id.name_lyt),
                        rootView.findViewById(R.id.name_tv), rootView.findViewById(R.id.name_et),
                        rootView.findViewById(R.id.image)));
        ((ConstraintLayout) rootView.findViewById(R.id.last_name_toggle_lyt))
                .setOnClickListener(v -> toggleSection(this, rootView.findViewById(R.id.last_name_lyt),
                        rootView.findViewById(R.id.last_name_tv), rootView.findViewById(R.id.last_name_et),
                        rootView.findViewById(R.id.image4)));
        ((ConstraintLayout) rootView.findViewById(R.id.email_lyt_toggle))
                .setOnClickListener(v -> toggleSection(this, rootView.findViewById(R.id.email_lyt),
                        rootView.findViewById(R.id.email_tv), rootView.findViewById(R.id.email_et),
                        rootView.findViewById(R.id.image3)));
        ((ConstraintLayout) rootView.findViewById(R.id.phone_lyt_toggle))
                .setOnClickListener(v -> toggleSection(this, rootView.findViewById(R.id.phone_lyt),
                        rootView.findViewById(R.id.phone_tv), rootView.findViewById(R.id.phone_et),
                        rootView.findViewById(R.id.image2)));
        ((CustomButton) rootView.findViewById(R.id.save_name_btn))
                .setOnClickListener(v -> {
                    EditText nameEt = rootView.findViewById(R.id.name_et);
                    // Only the first-name slot is filled and the other three stay null, so each
                    // save sends exactly one field.
                    UpdateProfileBody body = new UpdateProfileBody(String.valueOf(nameEt.getText()), null, null, null);
                    // NAME selects the name section's spinner and save button in setSaveLoading
                    // and tells the observer which field it reports on.
                    submitUpdate(this, body, EditField.NAME);
                });
        ((CustomButton) rootView.findViewById(R.id.save_lastname_btn))
                .setOnClickListener(v -> {
                    EditText lastNameEt = rootView.findViewById(R.id.last_name_et);
                    // Same pattern as the name save, with the value in the second slot.
                    UpdateProfileBody body = new UpdateProfileBody(null, String.valueOf(lastNameEt.getText()), null, null);
                    submitUpdate(this, body, EditField.LAST_NAME);
                });
        ((CustomButton) rootView.findViewById(R.id.save_email_btn))
                .setOnClickListener(v -> {
                    EditText emailEt = rootView.findViewById(R.id.email_et);
                    // Email goes in the third slot; the fourth stays null in all three saves.
                    UpdateProfileBody body = new UpdateProfileBody(null, null, String.valueOf(emailEt.getText()), null);
                    submitUpdate(this, body, EditField.EMAIL);
                });
        ((ConstraintLayout) rootView.findViewById(R.id.change_pass_btn))
                .setOnClickListener(v -> openFragment(new PasswordChangeFragment()));
        ((CustomButton) rootView.findViewById(R.id.view_subscription_btn))
                .setOnClickListener(v -> openFragment(new UserPrimiumFragment()));
        // The same view is kept in rootView for every later lookup.
        return rootView;
    }

    // Shows the progress bar instead of the save button of the given field while saving
    public final void setSaveLoading(UserAccountFragment.EditField field, boolean loading) {
        // Maps the field to its spinner and save-button ids.
        int progressBarId;
        int saveButtonId;
        switch (field) {
            case NAME:
                progressBarId = R.id.name_pb;
                saveButtonId = R.id.save_name_btn;
                break;
            case LAST_NAME:
                progressBarId = R.id.lastname_pb;
                saveButtonId = R.id.save_lastname_btn;
                break;
            case EMAIL:
                progressBarId = R.id.email_pb;
                saveButtonId = R.id.save_email_btn;
                break;
            default:
                // PHONE has no save views here, so it reaches default and the call changes
                // nothing.
                return;
        }
        ProgressBar bar = (ProgressBar) rootView.findViewById(progressBarId);
        // While loading, the button goes INVISIBLE rather than GONE, so it keeps its space; when
        // done, the bar goes GONE and the button returns.
        if (loading) {
            bar.setVisibility(View.VISIBLE);
            Button button = rootView.findViewById(saveButtonId);
            button.setVisibility(View.INVISIBLE);
            return;
        }
        bar.setVisibility(View.GONE);
        Button button = rootView.findViewById(saveButtonId);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Tags which section an update belongs to, passed from the save handlers through submitUpdate
     * to setSaveLoading and UpdateObserver.
     */
    public enum EditField {
        NAME,
        LAST_NAME,
        EMAIL,
        PHONE
    }
}
