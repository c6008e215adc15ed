/*
 * Returns the current organization's student ID card, preferring the copy held in preferences.
 * With no stored card, it fetches from the REST service on the calling thread and stores the
 * result. With a stored card, it returns that copy at once and refreshes it through updateIdCard.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.dto.StudentIdCard;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class StudentIdCardService {
	@Bean
	protected RestService restService;
	@Bean
	protected OrganizationManager organizationManager;
	@Bean
	protected FirebaseTokenService firebaseTokenService;
	@Bean
	protected PreferencesManager preferencesManager;

	public StudentIdCard getStudentIdCard() {
		StudentIdCard storedStudentIdCard = preferencesManager.getStudentIdCard(organizationManager.getCurrentOrgId());

		if (storedStudentIdCard == null) {
			StudentIdCard studentIdCard = null;
		try {
			// Both exception types are only printed. A failed fetch skips the store and returns
			// null, so the next call tries the network again.
			studentIdCard = restService.instance().getStudentIdCard(organizationManager.getCurrentOrgId(), firebaseTokenService.getToken());
			preferencesManager.setStudentIdCard(organizationManager.getCurrentOrgId(), studentIdCard);
		} catch (RestException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return studentIdCard;

			} else {
			// The stored card is returned without waiting, so the refresh only affects later
			// calls.
			updateIdCard();
		}

		return storedStudentIdCard;
	}

	@Background
	protected void updateIdCard() {
		StudentIdCard studentIdCard = null;
		try {
			studentIdCard = restService.instance().getStudentIdCard(organizationManager.getCurrentOrgId(), firebaseTokenService.getToken());
			preferencesManager.setStudentIdCard(organizationManager.getCurrentOrgId(), studentIdCard);
		} catch (RestException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
