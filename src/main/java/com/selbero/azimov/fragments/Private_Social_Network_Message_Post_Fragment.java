/*
 * Lets the user write a text post with an optional photo, suggests stored hash tags while a tag is
 * being typed, and saves the post locally before asking the API to send pending messages. Views
 * are bound in onViewCreated; onActivityCreated then restores state and wires the watcher, buttons
 * and tag list. A photo comes from the camera (into tempImageFile) or the gallery, after a
 * permission check. Its result is processed on the disk thread and shown on the main thread.
 * selectedBitmap, tempImageFile and imagePath are shared by these steps, and imagePath is what the
 * post carries.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.core.model.Product;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialMessageApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.store.SocialHashTagStore;
import com.selbero.azimov.store.SocialMessageStore;
import com.selbero.azimov.util.DualScreenUtils;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.PSNUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A fragment for posting a message on the Private Social Network
 */
public class Private_Social_Network_Message_Post_Fragment extends AzimovFragmentImpl implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "Private_Social_Network_Message_Post_Fragment";

    private EditText messageEditText;
    private ImageView pictureImageView;
    /**
     * Fed by the hash tag loader through onLoadFinished; it is created in setupHashTagList, so
     * that must run before any loader result arrives.
     */
    private SimpleCursorAdapter hashTagAdapter;
    private ImageView deletePictureView;
    private LinearLayout tipsLayout;
    private ListView hashTagList;
    private FloatingActionButton addPhotoButton;
    private ProgressBar loadingBar;

    /**
     * Index just after the '#' of the tag being typed. The watcher sets 0 or -1 when no tag is
     * being typed, so only values above 0 mean a tag.
     */
    private int hashTagPosition = -1;

    /**
     * Decoded photo kept in memory for display; null when no photo is chosen or decoding failed.
     */
    private Bitmap selectedBitmap;
    /**
     * Camera output file, set in launchCamera and read by saveCapturedImage; kept across instance
     * state so a pending capture survives a recreation.
     */
    private File tempImageFile;
    /**
     * Path of the JPEG attached to the post, or null for a text-only post; submitPost passes it
     * into the message.
     */
    private String imagePath;

    /**
     * Request and loader codes only need to differ from each other within this fragment, since
     * onActivityResult and onRequestPermissionsResult branch on them.
     */
    private static final int LOADER_HASH_TAGS = 12333;
    private static final int REQUEST_IMAGE = 1223;
    private static final int REQUEST_TAKE_PHOTO = 13242;
    private static final int PERMISSION_CAMERA_REQUEST = 8;
    private static final int PERMISSION_CAMERA_STORAGE_REQUEST = 7;

    /**
     * Bundle keys written in onSaveInstanceState and read back in restoreState.
     */
    private static final String STATE_IMAGE_PATH = "state_image_path";
    private static final String STATE_TEMP_IMAGE_FILE = "state_temp_image_path";

    /**
     * Each helper checks and requests one permission; their request results are routed back by
     * request code.
     */
    private DangerousPermissionHelper cameraPermission = new DangerousPermissionHelper(Manifest.permission.CAMERA);
    private DangerousPermissionHelper storagePermission = new DangerousPermissionHelper(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * Show the options to select picture source
     */
    private void showImageSourceDialog() {

        // The dialog passes the tapped index, so the switch below depends on this order: camera,
        // gallery, cancel.
        String [] items = { getString(R.string.psn_upload_source_camera),
                            getString(R.string.psn_upload_source_gallery),
                            getString(R.string.psn_upload_cancel) };

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, (dialog, item) -> {
            switch (item) {
                case 0:
                    // Item indexes 0, 1 and 2 follow the order of the items array. When
                    // arePermissionsGranted reports true the action runs at once. Otherwise a
                    // permission request is made, and its result comes back in
                    // onRequestPermissionsResult under the same request code.
                    if (cameraPermission.arePermissionsGranted())
                        launchCamera();
                    else
                        cameraPermission.requestPermissionsWithMessage(R.string.error_message_camera_take_photo, Private_Social_Network_Message_Post_Fragment.this, PERMISSION_CAMERA_REQUEST);
                    break;

                case 1:
                    // The gallery path checks the storage permission first; when it is not
                    // granted, the picker opens later from onRequestPermissionsResult under
                    // PERMISSION_CAMERA_STORAGE_REQUEST.
                    if (storagePermission.arePermissionsGranted())
                        ImageUtil.pickImage(Private_Social_Network_Message_Post_Fragment.this, REQUEST_IMAGE);
                    else storagePermission.requestPermissionsWithMessage(R.string.error_message_camera_storage, Private_Social_Network_Message_Post_Fragment.this, PERMISSION_CAMERA_STORAGE_REQUEST);
                    break;

                case 2:
                    dialog.dismiss();
                    break;
            }
        });
        builder.show();
    }

    /**
     * Send the button click to the api
     */
    private void submitPost() {

        // Hide keyboard
        Util.hideKeyboardForFragment(this);

        // do the validation and save the message
        String message = messageEditText.getText().toString();

        // handle empty messages
        if (TextUtils.isEmpty(message)) {

            // show a error message
            IActionableAlertBuilder alertBuilder = AlertUtil.newSnackbarBuilder(messageEditText);
            // Only a zero-length message is rejected; text made only of spaces passes
            // TextUtils.isEmpty and is posted.
            alertBuilder.setText(R.string.error_psn_empty_message);
            alertBuilder.show();

        } else {

            // extract out tags
            List<String> tags = PSNUtil.extractHashtags(message);

            // construct the message
            String messageId = UUID.randomUUID().toString();

            // Built with a fresh random UUID as its id, the current attendee, the current time,
            // the tags found in the text and imagePath. It is stored through SocialMessageStore
            // before sendPendingMessages is called, then the form is closed and the event is
            // tracked.
            SocialMessage socialMessage = new SocialMessage(messageId, null,
                    AttendeeApi.getInstance().getAttendee(), new Date(),
                    0, 0, null, null, message, null, null, false, tags, true, imagePath);

            // save it to DB
            SocialMessageStore.newInstance().saveMessage(socialMessage, true, false);

            // send it to the server
            SocialMessageApi.getInstance().sendPendingMessages();

            // close the post message form
            DualScreenUtils.handleBackPress(getActivity());

            // track event
            trackEvent(new GenericAnalyticEvent(getNav(),"Sent PSN Post", imagePath == null ? "without image" : "with image"));
        }

    }

    /**
     * Save the image taken by the camera
     */
    private void saveCapturedImage() {

        // load image
        selectedBitmap = ImageUtil.loadBitmap(tempImageFile);

        // no image? then nothing else to do
        if (selectedBitmap == null) {
            // With no bitmap the path is cleared, so onActivityResult shows the save error.
            // tempImageFile is left as it is.
            imagePath = null;
            return;
        }

        // Declared outside the try so the finally block can close it whether or not the write
        // fails.
        OutputStream fOut = null;

        try {

            // create new file
            File file = new File(Model.getCacheDirPath(getContext()), System.currentTimeMillis()+".jpg"); // the File to save to
            // The temporary camera file is deleted once its bitmap is in memory; the JPEG copy
            // goes to the cache dir, named by the current time in milliseconds.
            tempImageFile.delete();
            tempImageFile = null;

            // Set before writing so that the catch block can reset it if the write throws.
            imagePath = file.getPath();

            fOut = new FileOutputStream(file);

            // Re-encodes the captured bitmap as JPEG at quality 95 into the new file.
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut); // saving the Bitmap
            fOut.flush();


            // track analytic event
            Product.getInstance().getAnalyticsManager().trackEvent(new GenericAnalyticEvent(getNav(), "Picked PSN Post Image", "from camera"));


        } catch (IOException e) {
            // A failed write leaves no path, which onActivityResult turns into clearImage plus an
            // error snackbar.
            imagePath = null;
            Log.verbose(TAG, "onActivityResult: " + e.getMessage());
        }
        finally {
            // Closing happens in finally so the stream is released on success and on failure; a
            // close error is ignored.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException ignored) { }
            }
        }
    }

    /**
     * Hide the tips
     */
    private void hideTips() {
        tipsLayout.setVisibility(View.GONE);
    }

    /**
     * Setup the hash tag list
     */
    private void setupHashTagList() {

        // setup the hash tag dropdown adapter
        hashTagAdapter = new SimpleCursorAdapter(getAppContext(),
                R.layout.psn_post_row_hash_tag, null,
                new String[]{"_id"},
                new int[]{R.id.tv_hash_tag});

        // The adapter maps the cursor's _id column to the row text, so that column holds the tag
        // text; the click handler below reads column 0 for the same value.
        hashTagList.setAdapter(hashTagAdapter);

        // handle item clicks
        hashTagList.setOnItemClickListener((parent, view, position, id) -> {

            // get item
            String hashTag = ((Cursor) parent.getItemAtPosition(position)).getString(0);
            String message = messageEditText.getText().toString();
            // The tag from hashTagPosition up to the next separator is replaced by the picked tag,
            // and the '#' before it is kept. For "hi #co", picking "conference" gives "hi #conference".
            // Any text after the tag is kept. This relies on hashTagPosition having been set by
            // the watcher when the list was shown.
            int tagEnd = hashTagEnd(message, hashTagPosition);
            String finalMessage = message.substring(0, hashTagPosition) + hashTag + message.substring(tagEnd);

            messageEditText.setText(finalMessage);
            // Moves the caret to the end of the new text so typing continues after the inserted
            // tag.
            messageEditText.setSelection(finalMessage.length());

            // The list is hidden once a tag is picked; setText fires the watcher again, which
            // recomputes hashTagPosition from the new text.
            hashTagList.setVisibility(View.GONE);
        });
    }

    /**
     * Setup the messages buttons
     */
    private void setupButtons() {

        // launch the image selection
        addPhotoButton.setOnClickListener((v) -> showImageSourceDialog() );

        // delete picture button
        deletePictureView.setOnClickListener((v)-> {
                // Clearing resets all three image fields, so a later submit sends no image path.
                clearImage();
                trackEvent(new GenericAnalyticEvent(getNav(),"Removed PSN Post Image", null));
        });
    }

    /**
     * Setup the message watcher (to set up the hash tags)
     */
    private void setupMessageWatcher() {
        // onTextChanged finds the tag under the caret and drives the suggestion list;
        // afterTextChanged recolours every tag in the text.
        messageEditText.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // start can equal the length when text is removed at the end, so the scan starts
                // at the last character instead.
                int hashTagIndex = start >= s.length() ? s.length() - 1 : start;

                // Walks back from the edit point until it meets a '#' or a separator; running past
                // index 0 also leaves -1.
                for (; hashTagIndex >= 0; hashTagIndex--) {
                    char chr = s.charAt(hashTagIndex);
                    if (chr == '#')
                        break;
                    if (PSNUtil.isHashtagSeparator(chr)) {
                        // a separator before any '#' means no hash tag is being typed
                        hashTagIndex = -1;
                        break;
                    }
                }
                // Adding one maps every outcome. A '#' at 3 gives 4, the start of the tag text; a
                // separator or no '#' gives 0. When '#' is the last character, the result equals
                // the length and becomes -1.
                hashTagIndex++;
                hashTagPosition = hashTagIndex < s.length() ? hashTagIndex : -1;

                //
                // here we need to search through the store for matching keywords
                //
                if (hashTagPosition > 0) {
                    // For "hi #co", hashTagPosition is 4, end is 6 and the term is "co". The scan
                    // for the end starts one past the tag start.
                    int end = hashTagEnd(s, hashTagPosition + 1);
                    String term = "" + s.subSequence(hashTagPosition, end);
                    loadHashTags(term);
                } else {
                    // Covers both "no tag" values, 0 and -1, as well as an empty text.
                    hashTagList.setVisibility(View.GONE);
                }

                // hide the tips
                hideTips();
            }

            @Override
            public void afterTextChanged(Editable s) {

                // colorize hash tags
                for (ForegroundColorSpan oldSpan : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
                    s.removeSpan(oldSpan);
                }
                // True while walking through a tag, from its '#' to the next space or separator.
                boolean handling = false;

                for (int i=0; i < s.length(); i++) {

                    char chr = s.charAt(i);

                    if (chr == '#') {

                        // A second '#' inside a running tag gets a space inserted before it, so
                        // "#a#b" becomes "#a #b". The insert changes the text this watcher
                        // observes, so its callbacks run again on the new text.
                        if (!handling) {

                            // keep handling onwards
                            handling = true;

                        } else {

                            // insert a space before the hash-tag
                            s.insert(i, " ");
                            handling = false;
                        }

                    } else if (chr == ' ' || PSNUtil.isHashtagSeparator(chr)) {

                        // stop processing hashtag
                        handling = false;

                    }

                    // Each character in a tag, the '#' included, gets its own one-character span;
                    // the space or separator that ends the tag is not coloured because handling is
                    // reset first.
                    if (handling) {

                        // format char in the tag color
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.psn_tag_color));
                        // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the start of a span is
                        // covered by it, but text inserted at its end is not.
                        s.setSpan(colorSpan, i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    }

                }
            }
        });
    }

    /**
     * Launches the camera to take a picture
     */
    private void launchCamera() {

        // take a photo and store it into the temp folder
        ImageUtil.OpenCameraResult openCameraResult = ImageUtil.openCameraIntent(requireContext(), getString(R.string.cache_psn));

        // The camera is started only when both an intent and a target file exist; the file is
        // remembered so the REQUEST_TAKE_PHOTO result can read it.
        if (openCameraResult.intent != null && openCameraResult.file != null) {
            tempImageFile = openCameraResult.file;
            startActivityForResult(openCameraResult.intent, REQUEST_TAKE_PHOTO);
        } else {

            // show an error
            IActionableAlertBuilder alertBuilder = AlertUtil.newSnackbarBuilder(addPhotoButton);
            // The error text comes from the helper result; the action has a null listener, so it
            // only dismisses the snackbar.
            alertBuilder.setText(openCameraResult.errorMessage);
            alertBuilder.setDuration(IAlertBuilder.Duration.LONG);
            alertBuilder.setAction(R.string.dismiss, null);
            alertBuilder.show();
        }
    }

    /**
     * Clear any image that was selected
     */
    private void clearImage() {
        // The view checks let this run whether or not the views are bound.
        if (pictureImageView != null)
            pictureImageView.setImageDrawable(null);

        if (deletePictureView != null)
            deletePictureView.setVisibility(View.GONE);

        selectedBitmap = null;
        tempImageFile = null;
        imagePath = null;

    }

    /**
     * Set-up the image and the clear button
     */
    private void showImage() {
        // Does nothing when no bitmap was decoded, so the delete button stays hidden.
        if (selectedBitmap != null) {
            deletePictureView.setVisibility(View.VISIBLE);
            pictureImageView.setImageBitmap(selectedBitmap);
        }
    }

    /**
     * Change the way in which the fragment is embedded into the layout
     */
    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.SLAVE;
    }

    /**
     * Handle discard of post
     */
    @Override
    public boolean onBackPressed() {
        // Records the discard before delegating the back handling to the parent class.
        trackEvent(new GenericAnalyticEvent(getNav(),"Discarded PSN Post", null));
        return super.onBackPressed();
    }

    /**
     * Handle creation
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Asks the input method to show the keyboard for the message field; getSystemService may
        // return null, hence the check.
        InputMethodManager mgr = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(mgr != null) {
            mgr.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
        }

        // Runs after onViewCreated has bound the views, which the watcher, buttons and list setup
        // all use.
        restoreState(savedInstanceState);
        setupMessageWatcher();
        setupButtons();
        setupHashTagList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Shown at once on the main thread; the main-thread callback below hides it again.
        loadingBar.setVisibility(View.VISIBLE);

        // Decoding and writing images run on the disk thread; the UI is touched only inside
        // runOnMainThread.
        ThreadManager.diskManager().execute(() -> {
            boolean actionKnown = false;

            // image picker result
            if (requestCode == REQUEST_IMAGE && data != null) {
                // A gallery result is handled whenever data is present; a camera result is handled
                // only with RESULT_OK, since the photo goes to tempImageFile, not into data.
                actionKnown = true;
                loadImageFromIntent(data);
            }
            // camera capture result
            else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
                actionKnown = true;
                saveCapturedImage();
            }

            // A final copy is needed because the lambda below cannot capture the reassigned
            // actionKnown.
            final boolean actionKnownCopy = actionKnown;

            // determine if action was known
            Util.runOnMainThread(() -> {
                // The fragment may have been detached while the disk work ran; in that case the
                // views are left alone.
                FragmentActivity activity = getActivity();
                if (activity == null || !isAdded()) return;

                loadingBar.setVisibility(View.GONE);
                if (actionKnownCopy) {
                    // A non-empty path counts as success. Tips are hidden only when a bitmap was
                    // also decoded.
                    if (Util.isNotEmpty(imagePath)) {

                        // show image
                        showImage();
                        if (selectedBitmap != null) {
                            hideTips();
                        }
                    } else {
                        // An unknown request code skips this block entirely and only hides the
                        // loading bar.
                        clearImage();
                        IActionableAlertBuilder alertBuilder = AlertUtil.newSnackbarBuilder(activity);
                        if (alertBuilder != null) {
                            alertBuilder.setText(R.string.error_saving_photo);
                            alertBuilder.show();
                        }
                    }
                }
            });
        });

        // Called right away on the main thread, before the background work has finished.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items already in the menu before adding the post menu, whose menu_post item is
        // handled in onOptionsItemSelected.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.psn_post, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_psn_post, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle post button click
        if (item.getItemId() == R.id.menu_post) {

            submitPost();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The codes match those passed to requestPermissionsWithMessage in showImageSourceDialog.
        // On grant, the action the user chose runs; on denial, the grant results go to the helper.
        if (requestCode == PERMISSION_CAMERA_REQUEST) {

            // camera permission
            if (cameraPermission.allGranted(grantResults)) {

                // launch camera
                launchCamera();

            } else {

                // show error
                cameraPermission.handleResult(grantResults, getActivity());
            }

        } else if (requestCode == PERMISSION_CAMERA_STORAGE_REQUEST) {

            // storage permission
            if (storagePermission.allGranted(grantResults)) {

                // Launch gallery
                ImageUtil.pickImage(this, REQUEST_IMAGE);

            } else {

                // Show error
                storagePermission.handleResult(grantResults, getActivity());
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // imagePath is stored even when null; the temp file path is stored only while a camera
        // capture is pending.
        outState.putString(STATE_IMAGE_PATH, imagePath);

        if (tempImageFile != null) {
            outState.putString(STATE_TEMP_IMAGE_FILE, tempImageFile.getPath());
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are bound here so that onActivityCreated and the listeners set up there can
        // use them.
        messageEditText = (EditText) view.findViewById(R.id.et_message);
        pictureImageView = (ImageView) view.findViewById(R.id.iv_picture);
        addPhotoButton = (FloatingActionButton) view.findViewById(R.id.fab_add_photo);
        hashTagList = (ListView) view.findViewById(R.id.lv_hash_tags);
        deletePictureView = (ImageView) view.findViewById(R.id.iv_delete_picture);
        tipsLayout = (LinearLayout) view.findViewById(R.id.ll_tips);
        loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);

        // set-up add picture button
        Theme.GetColor normalColor = Theme.GetColor.of(getContext());
        normalColor.setDefaultRes(R.color.psn_post_message_add_photo);
        Integer addTintNormal = normalColor.asInteger();
        Theme.GetColor pressedColor = Theme.GetColor.of(getContext());
        pressedColor.setDefaultRes(R.color.psn_post_message_add_photo_pressed);
        Integer addTintPressed = pressedColor.asInteger();
        // The theme colours are applied only when both resolve; otherwise the button keeps its
        // layout tint.
        if (addTintNormal != null && addTintPressed != null) {
            addPhotoButton.setBackgroundTintList(ColorStateList.valueOf(addTintNormal));
            addPhotoButton.setRippleColor(addTintPressed);
        }

    }

    /**
     * Restore instance state
     */
    private void restoreState(Bundle savedInstanceState) {

        // A null bundle means a fresh start, and all image fields keep their defaults.
        if (savedInstanceState != null) {

            // 1. get image path
            imagePath = savedInstanceState.getString(STATE_IMAGE_PATH);

            // 2. get temp image file
            String tempFilePath = savedInstanceState.getString(STATE_TEMP_IMAGE_FILE);

            // Restores the pending camera file so a capture finished after recreation can still be
            // saved.
            if (!TextUtils.isEmpty(tempFilePath)) {
                tempImageFile = new File(tempFilePath);
            }

            // 3. load image from the image path
            if (!TextUtils.isEmpty(imagePath)) {

                // run a task to load the image
                new AsyncTask<String, Void, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(String... strings) {
                        // The file is decoded off the main thread. A failed decode yields null,
                        // which showImage ignores.
                        return ImageUtil.loadBitmap(new File(strings[0]));
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);

                        // onPostExecute runs on the main thread, so the bitmap can be shown
                        // directly.
                        selectedBitmap = bitmap;
                        showImage();
                    }
                }.execute(imagePath);
            }

        }
    }

    /**
     * The end of a hash tag: the first separator at or after from, or the end of the text.
     */
    private static int hashTagEnd(CharSequence s, int from) {
        // Scans forward from from. If no separator is found, or from is at or past the length, it
        // returns the length, so the tag runs to the end of the text.
        for (int i = from; i < s.length(); i++) {
            if (PSNUtil.isHashtagSeparator(s.charAt(i))) {
                return i;
            }
        }
        return s.length();
    }

    /**
     * Load hash tags
     */
    private void loadHashTags(CharSequence term) {

        // An empty term hides the list; otherwise the list is shown at once and filled when the
        // loader delivers.
        if (TextUtils.isEmpty(term)) {

            // hide the hash tag list
            hashTagList.setVisibility(View.GONE);

        } else {

            // show the hash tag list
            hashTagList.setVisibility(View.VISIBLE);

            // reload the store
            Bundle args = new Bundle();
            // restartLoader replaces any running load with this id, so only the latest term's
            // results reach onLoadFinished.
            args.putString("arg_hash_tag", "" + term);

            // load all the hash tags
            LoaderManager.getInstance(this).restartLoader(LOADER_HASH_TAGS, args, this);

        }

    }

    /**
     * Load image from an intent data
     */
    private void loadImageFromIntent(Intent data) {
        // from image picker
        Uri imageUri = data.getData();

        // try to load from file first
        imagePath = ImageUtil.getGalleryPath(imageUri);

        // A gallery item with a file path is decoded straight from that file and used as the post
        // image.
        if (imagePath != null) {

            selectedBitmap = ImageUtil.loadBitmap(new File(imagePath));

        } else {

            // Without a file path, the image is read from the URI and written to a new file, but
            // only when the storage permission is granted. Otherwise imagePath stays null and
            // onActivityResult shows the save error.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                selectedBitmap = ImageUtil.loadBitmapFromUri(imageUri);

                // save bitmap to file system
                imagePath = ImageUtil.saveBitmapToFile(selectedBitmap);

            }
        }

        // The pick is tracked only when a file path for the post was obtained.
        if (imagePath != null) {
            // track analytic event
            Product.getInstance().getAnalyticsManager().trackEvent(new GenericAnalyticEvent(getNav(), "Picked PSN Post Image", "from library"));
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Stays null for an unknown id or a missing term; the fallback below keeps the non-null
        // return the annotation promises.
        Loader<Cursor> loader = null;

        if (id == LOADER_HASH_TAGS) {

            // get hash tag
            String hashTag = args.getString("arg_hash_tag");
            if (hashTag != null) {
                loader = new SocialHashTagStore().searchHashTags(hashTag);
            }
        }

        // An empty cursor loader stands in when no search was built.
        if (loader == null) {
            loader = SqlCursorLoader.createEmpty(requireContext());
        }

        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the old cursor open for the loader to close, since the loader owns the
        // cursors it delivers.
        if (loader.getId() == LOADER_HASH_TAGS) {
            // populate hash tag list
            hashTagAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // The null check covers a reset that happens before setupHashTagList has created the
        // adapter.
        if (hashTagAdapter != null) {
            hashTagAdapter.swapCursor(null);
        }
    }
}
