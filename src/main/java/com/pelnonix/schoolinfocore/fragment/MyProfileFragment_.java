/*
 * Subclass of MyProfileFragment that supplies its services, binds its view fields and click
 * handlers, and moves selected base methods onto the UI thread or a background thread. In onCreate
 * it swaps in its own view-change notifier, registers itself, reads the title argument and fetches
 * each service instance, all before the base onCreate runs. onCreateView keeps the base view or
 * inflates fragment_my_profile. onViewCreated then triggers onViewChanged, which finds the views,
 * attaches listeners and calls the base after-view hooks. New instances come from
 * FragmentBuilder_, which stores the title in the argument bundle.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.db.ContentRepository_;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.service.AppReloadService_;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.service.RoleService_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.service.UserProfileService_;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyProfileFragment_ extends com.pelnonix.schoolinfocore.fragment.MyProfileFragment
	implements HasViews, OnViewChangedListener
{

	/**
	 * Bundle key read by injectFragmentArguments_; the builder writes the literal "title", so the
	 * two strings must stay equal.
	 */
	public final static String TITLE_ARG = "title";
	/**
	 * Root view from onCreateView; it is null before creation and after onDestroyView, and
	 * internalFindViewById returns null during those times.
	 */
	private View contentView_;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The swap makes the registration in init_ attach this fragment to its own notifier; the
		// previous notifier is restored after super.onCreate, so the swap covers only this call.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Runs before super.onCreate, so services and title are already set if the base onCreate
		// reads them.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base may supply its own view; the layout is inflated only as a fallback, with
		// attachToRoot false because the framework attaches the returned view.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_my_profile, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the root and every bound view lets the destroyed hierarchy be freed;
		// onViewChanged binds them again if a new view is created.
		contentView_ = null;
		loginContainer = null;
		userName = null;
		firstNameEditor = null;
		lastNameEditor = null;
		roleButton = null;
		myProfileContainer = null;
		updateButton = null;
		logOutButton = null;
		changePassword = null;
		loginButton = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFragmentArguments_();
		toaster = Toaster_.getInstance_(getActivity());
		deploymentConfiguration = DeploymentConfiguration_.getInstance_(getActivity());
		organizationManager = OrganizationManager_.getInstance_(getActivity());
		firebaseTokenService = FirebaseTokenService_.getInstance_(getActivity());
		appReloadService = AppReloadService_.getInstance_(getActivity());
		restService = RestService_.getInstance_(getActivity());
		roleSelectorDialogFactory = RoleSelectorDialogFactory_.getInstance_(getActivity());
		preferencesManager = PreferencesManager_.getInstance_(getActivity());
		userProfileService = UserProfileService_.getInstance_(getActivity());
		appThemeService = AppThemeService_.getInstance_(getActivity());
		networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
		appSettingsService = AppSettingsService_.getInstance_(getActivity());
		roleService = RoleService_.getInstance_(getActivity());
		contentRepository = ContentRepository_.getInstance_(getActivity());
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This fragment registered itself on this notifier in init_, so this call leads to
		// onViewChanged with this fragment as the view source.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static MyProfileFragment_.FragmentBuilder_ builder() {
		return new MyProfileFragment_.FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A lookup yields null when the layout lacks the id; the listener blocks below skip those
		// buttons.
		loginContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.needLoginView));
		userName = ((TextView) hasViews.internalFindViewById(R.id.myProfileUserName));
		firstNameEditor = ((TextInputEditText) hasViews.internalFindViewById(R.id.myProfileFirstName));
		lastNameEditor = ((TextInputEditText) hasViews.internalFindViewById(R.id.myProfileLastName));
		roleButton = ((Button) hasViews.internalFindViewById(R.id.myProfileRoleButton));
		myProfileContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.myProfileContainer));
		updateButton = ((Button) hasViews.internalFindViewById(R.id.myProfileUpdateButton));
		logOutButton = ((Button) hasViews.internalFindViewById(R.id.myProfileLogOutButton));
		changePassword = ((Button) hasViews.internalFindViewById(R.id.myProfileChangePasswordButton));
		loginButton = ((Button) hasViews.internalFindViewById(R.id.loginButton));
		if (roleButton != null) {
			roleButton.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					MyProfileFragment_.this.onRoleButtonClick();
				}
			});
		}
		if (updateButton != null) {
			updateButton.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					MyProfileFragment_.this.onUpdateProfileClick(view);
				}
			});
		}
		if (logOutButton != null) {
			logOutButton.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					MyProfileFragment_.this.onLogOutButtonClick(view);
				}
			});
		}
		if (changePassword != null) {
			changePassword.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					MyProfileFragment_.this.onChangePasswordButtonClick(view);
				}
			});
		}
		if (loginButton != null) {
			loginButton.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					MyProfileFragment_.this.onLoginClick(view);
				}
			});
		}
		// Both base hooks run only after every field and listener is set, the shared content hook
		// first and the profile hook second.
		afterViewsContentFragmentBase();
		myProfileAfterViews();
	}

	private void injectFragmentArguments_() {
		Bundle args = getArguments();
		// With no bundle or no key, title keeps whatever value the base already holds.
		if (args!= null) {
			if (args.containsKey(TITLE_ARG)) {
				title = args.getString(TITLE_ARG);
			}
		}
	}

	protected void disableButtons() {
		// Hands the base method to UiThreadExecutor with an empty id and zero delay, so background
		// code can call it; the work may finish after this method returns.
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				MyProfileFragment_.super.disableButtons();
			}
		}
		, 0);
	}

	protected void initForLogin() {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				MyProfileFragment_.super.initForLogin();
			}
		}
		, 0);
	}

	protected void initForProfile() {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				MyProfileFragment_.super.initForProfile();
			}
		}
		, 0);
	}

	/**
	 * The model is captured as final so the posted task can pass it to the base method on the UI
	 * thread.
	 */
	protected void setupProfileView(final UserProfileModel userProfileModel) {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				MyProfileFragment_.super.setupProfileView(userProfileModel);
			}
		}
		, 0);
	}

	protected void onUpdateProfileFinished(final ApiOperationResult result) {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				MyProfileFragment_.super.onUpdateProfileFinished(result);
			}
		}
		, 0);
	}

	protected void showChangePasswordDialog() {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				MyProfileFragment_.super.showChangePasswordDialog();
			}
		}
		, 0);
	}

	protected void closeChangePasswordDialog() {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				MyProfileFragment_.super.closeChangePasswordDialog();
			}
		}
		, 0);
	}

	protected void updateRole(final AppRole role) {
		// Runs the base updateRole on a BackgroundExecutor thread; any Throwable is handed to the
		// default uncaught-exception handler so the failure is reported and not lost inside the
		// task.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


			@Override
			public void execute() {
				try {
					MyProfileFragment_.super.updateRole(role);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	protected void init() {
		// Same background wrapping as updateRole: the base init runs off the calling thread, and
		// errors go to the default uncaught-exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


			@Override
			public void execute() {
				try {
					MyProfileFragment_.super.init();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	protected void updateProfile() {
		// The base updateProfile runs in the background; the result presumably returns through
		// onUpdateProfileFinished, which is posted back to the UI thread.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


			@Override
			public void execute() {
				try {
					MyProfileFragment_.super.updateProfile();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	protected void logout() {
		// The base logout runs in the background, with errors passed to the default handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


			@Override
			public void execute() {
				try {
					MyProfileFragment_.super.logout();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public static class FragmentBuilder_
		extends FragmentBuilder<MyProfileFragment_.FragmentBuilder_, MyProfileFragment>
	{


		@Override
		public MyProfileFragment build() {
			// Builds this subclass so the setup above applies, and hands it the builder's
			// accumulated argument bundle.
			MyProfileFragment_ fragment_ = new MyProfileFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public MyProfileFragment_.FragmentBuilder_ title(String title) {
			// Written under "title", the key injectFragmentArguments_ looks for in onCreate.
			args.putString("title", title);
			return this;
		}

	}

}
