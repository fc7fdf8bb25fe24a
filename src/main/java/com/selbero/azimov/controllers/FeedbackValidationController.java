package com.selbero.azimov.controllers;

import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.view.FeedbackViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Controller that manages the links between {@link FeedbackViewGroup}s so that they can be validated
 */
public class FeedbackValidationController {

	/** The list of view groups */
	private List<WeakReference<FeedbackViewGroup>> groups = new ArrayList<WeakReference<FeedbackViewGroup>>();
	
	/**
	 * Register a new {@link FeedbackViewGroup} with the controller
	 * @param group the group to register
	 */
	public void register(FeedbackViewGroup group) {
		boolean found = false;
		for(int i = 0; i < groups.size(); i++) {
			FeedbackViewGroup existingGroup = groups.get(i).get();
			if(group.equals(existingGroup)) {
				found = true;
				break;
			}
		}
		
		// only add once
		if(!found) {
			// Groups are held weakly so the controller does not keep them alive. Cleared entries
			// are never removed; they stay in the list and are skipped.
			groups.add(new WeakReference<FeedbackViewGroup>(group));
		}
	}
	
	/**
	 * Validate all {@link FeedbackViewGroup}s and request submit or not on the given view
	 * @param whoAsked the view to request submit on
	 */
	public void validateGroup(FeedbackViewGroup whoAsked) {
		// submittable only if all are
		boolean submittable = true;
		
		// validate
		for(int i = 0; i < groups.size(); i++) {
			FeedbackViewGroup group = groups.get(i).get(); 
			if(group != null) {
				// &= does not short-circuit, so every live group is validated even after one
				// fails. With no live groups the result stays true.
				submittable &= group.validateViews();
			}
		}
		
		// send event to the asking view
		whoAsked.requestSubmit(submittable);
	}
	
	/**
	 * Get all the {@link FeedbackAnswer}s from all the registered
	 * {@link FeedbackViewGroup}s
	 * @return a list of {@link FeedbackAnswer}s
	 */
	public ArrayList<FeedbackAnswer> getAnswers() {
		ArrayList<FeedbackAnswer> answers = new ArrayList<FeedbackAnswer>();
		for(int i = 0; i < groups.size(); i++) {
			FeedbackViewGroup group = groups.get(i).get();
			if(group != null) {
				answers.addAll(group.getAnswers());
			}
		}
		return answers;
	}
}
