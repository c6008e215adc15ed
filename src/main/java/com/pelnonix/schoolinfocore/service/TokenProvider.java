/*
 * Reads the access and refresh tokens from the auth data in PreferencesManager. Both getters
 * return null when no auth data is stored and are synchronized on the one instance.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.local.AuthData;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class TokenProvider {
	@Bean
	protected PreferencesManager preferencesManager;

	public synchronized String getAccessToken() {
		AuthData authData = preferencesManager.getAuthData();
		return authData == null ? null : authData.getAccess_token();
	}

	public synchronized String getRefreshToken() {
		AuthData authData = preferencesManager.getAuthData();
		return authData == null ? null : authData.getRefresh_token();
	}
}
