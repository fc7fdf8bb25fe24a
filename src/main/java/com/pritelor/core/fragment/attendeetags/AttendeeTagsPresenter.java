/*
 * Loads one attendee's tags in the background and pushes them to the attached view. loadTags runs
 * an AsyncTask on the executor service of ThreadManager.serialManager(). onPreExecute shows
 * loading only when forced. doInBackground asks a TagsControllerImpl built for the user id for its
 * tags and maps each to an id/name view model. onPostExecute hands the list to the view, if one is
 * still attached, and then hides loading.
 */
package com.pritelor.core.fragment.attendeetags;

import android.os.AsyncTask;

import com.pritelor.core.interfaces.IMvpLceView;
import com.pritelor.core.presenter.MvpPresenter;
import com.selbero.azimov.controllers.TagsControllerImpl;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Loads an attendee's tags on ThreadManager.serialManager's executor and pushes them to the view.
 */
public class AttendeeTagsPresenter extends MvpPresenter<AttendeeTagsView> {

    /**
     * Load the tags
     */
    public void loadTags(String userId, final boolean forceLoading) {
        // The user id travels as the AsyncTask parameter supplied to executeOnExecutor.
        new AsyncTask<String, Void, Collection<AttendeeTagsViewModel>>() {

            @Override
            protected Collection<AttendeeTagsViewModel> doInBackground(String... userIds) {

                // check for userId
                String userId = userIds[0];
                // A null or blank id posts showError to the main thread, because doInBackground
                // runs off it and view calls belong on it.
                if (userId == null || userId.trim().length() <= 0) {
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            IMvpLceView view = getView();
                            if (view != null) {
                                view.showError(new NullPointerException());
                            }
                        }
                    });
                }

                Collection<AttendeeTagsViewModel> viewModels = new ArrayList<>();

                // get the controller
                TagsControllerImpl controller = new TagsControllerImpl(userId);
                Collection<Tag> tags = controller.getTags();

                // Null or no tags give an empty list rather than null, so showData can clear the
                // list safely.
                if (tags == null || tags.isEmpty()) {
                    // return an empty collection
                    return viewModels;
                }

                // transform into view models
                for (Tag tag : tags) {
                    // Keeps only the tag id and name for each row.
                    viewModels.add(new AttendeeTagsViewModel(tag.getTagId(), tag.getName()));
                }

                return viewModels;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                IMvpLceView view = getView();
                // Loading is shown only for forced loads; the fragment's calls pass false.
                if (forceLoading && view != null) {
                    view.showLoading();
                }
            }

            @Override
            protected void onPostExecute(Collection<AttendeeTagsViewModel> viewModels) {
                IMvpLceView view = getView();
                // The view may have detached while the task ran, and in that case the result is
                // dropped.
                if (view != null) {
                    view.showData(viewModels);
                    view.hideLoading();
                }
            }
        }.executeOnExecutor(ThreadManager.serialManager().getExecutorService(), userId);
    }
}
