/*
 * Gives the user's profile only when auth data exists, and null otherwise. getUserProfile prefers
 * the stored profile and refreshes it in the background, using the network directly only when
 * nothing is stored. getLatestUserProfile asks the network first and falls back to the stored
 * copy.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.AuthData;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class UserProfileService {
	@Bean
	protected RestService restService;
	@Bean
	protected PreferencesManager preferencesManager;

	public synchronized UserProfileModel getUserProfile() {
		UserProfileModel profileData = null;
		AuthData authData = preferencesManager.getAuthData();
		if (authData != null) {
			profileData = preferencesManager.getProfileData();

			if (profileData == null) {
				try {
					// A profile fetched here is returned but not stored. The next call therefore
					// fetches again, until refreshProfileData or getLatestUserProfile writes one.
					profileData = restService.instance().getProfileData();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				//update stored data
				refreshProfileData();
			}
		}

		return profileData;
	}

	public UserProfileModel getLatestUserProfile() {
		UserProfileModel profileData = null;
		AuthData authData = preferencesManager.getAuthData();
		if (authData != null) {
			try {
				profileData = restService.instance().getProfileData();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (profileData != null) {
				preferencesManager.setProfileData(profileData);
			} else {
				profileData = preferencesManager.getProfileData();
			}
		}

		return profileData;
	}

	@Background
	protected void refreshProfileData() {
		UserProfileModel profileData = null;

		try {
			profileData = restService.instance().getProfileData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A failed or null fetch leaves the existing stored profile untouched.
		if (profileData != null) {
			preferencesManager.setProfileData(profileData);
		}
	}
}
