/*
 * Base activity that gets photos, videos and audio from the gallery, the camera or a recording
 * screen and hands them to subclasses as lists of Media marked QUEUED. Each entry point first asks
 * for runtime permissions through Permissions, passing a rationale dialog and a granted action,
 * and the granted action builds the matching picker and launches it. Results return through
 * onActivityResult, which routes them by request code to the owning picker, rebuilding it when its
 * field is null, and the picker callbacks compress images and videos before calling the abstract
 * success or fail hooks. cameraMediaPath is the one piece of state carried across recreation,
 * through the instance-state bundle.
 */
package com.dorralio.livesafesdk.common;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.iceteck.silicompressorr.SiliCompressor;
import com.kbeanie.multipicker.api.AudioPicker;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.CameraVideoPicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.VideoPicker;
import com.kbeanie.multipicker.api.callbacks.AudioPickerCallback;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenAudio;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.tip.Media;
import com.dorralio.livesafesdk.tip.RecordAudioActivity;
import com.dorralio.livesafesdk.utils.FileUtils;
import com.dorralio.livesafesdk.utils.Permissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Subclasses implement the six onRequest hooks and start work through the protected entry points
 * chooseImageFromGallery, chooseVideoFromGallery, takePhotoWithCamera, takeVideoWithCamera and
 * recordAudio.
 */
public abstract class MediaActivity extends ThemedActivity {

    /**
     * Codes 10 to 13 serve only as permission request codes, passed to Permissions and matched
     * again in onRequestPermissionsResult; 14 is used both for the audio permission request and as
     * the startActivityForResult code for RecordAudioActivity.
     */
    private static final int CHOOSE_IMAGE_REQUEST_CODE = 10;
    private static final int TAKE_IMAGE_REQUEST_CODE = 11;
    private static final int CHOOSE_VIDEO_REQUEST_CODE = 12;
    private static final int TAKE_VIDEO_REQUEST_CODE = 13;
    private static final int RECORD_AUDIO_REQUEST_CODE = 14;

    /**
     * Pickers are rebuilt on each pick or capture, so every launch gets a fresh instance with its
     * callback attached; audioPicker is created only in onActivityResult.
     */
    private ImagePicker imagePicker;
    private CameraImagePicker cameraImagePicker;
    private VideoPicker videoPicker;
    private CameraVideoPicker cameraVideoPicker;
    private AudioPicker audioPicker;

    /**
     * Path returned by capture() for the pending camera shot; it is saved in onSaveInstanceState
     * and given back to a rebuilt camera picker in onActivityResult, so the capture can still be
     * submitted after the activity was recreated.
     */
    private String cameraMediaPath;

    /**
     * Requested by askForMediaPermissions only when the host manifest does not declare CAMERA;
     * when it does, cameraPermission is requested even for gallery picks.
     */
    private String[] mediaPermission = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private String[] audioPermission = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Protected, so subclasses can read or reassign the set requested for camera use.
     */
    protected String[] cameraPermission = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Bundle key under which cameraMediaPath is saved and restored.
     */
    private final String CAMERA_MEDIA_PATH_KEY = "cameraMediaPath";

    /**
     * Compresses each chosen image synchronously inside this callback with SiliCompressor and
     * reports the whole list once through onRequestPhotoSuccess.
     */
    private ImagePickerCallback imagePickerCallback = new ImagePickerCallback() {
        @Override
        public void onImagesChosen(List<ChosenImage> list) {
            SiliCompressor compressor = SiliCompressor.with(MediaActivity.this);
            List<Media> mediaList = new ArrayList<>();

            // The counter starts at 1 for the first image, so two images get targets built from
            // the parent path with 1 and 2 appended, keeping their output files apart.
            int counter = 0;
            for (ChosenImage file : list) {
                counter++;
                File f = new File(file.getOriginalPath());
                String path = f.getParent();

                File compressedFile = new File(path+ String.valueOf(counter));

                String newPath = compressor.compress(file.getOriginalPath(), compressedFile);

                // The id comes from the clock cast to int, and every item starts with QUEUED
                // upload status and the compressed path.
                mediaList.add(new Media((int) System.currentTimeMillis(), 1, newPath, Media.MediaType.PHOTO, UploadStatus.QUEUED));
            }
            onRequestPhotoSuccess(mediaList);
        }

        @Override
        public void onError(String s) {
            onRequestPhotoFail(s);
        }
    };

    /**
     * Checks each video against the maximum upload size, then compresses it on an io thread and
     * delivers each result on the main thread.
     */
    private VideoPickerCallback videoPickerCallback = new VideoPickerCallback() {
        @Override
        public void onVideosChosen(final List<ChosenVideo> list) {

            final List<Media> mediaList = new ArrayList<>();

            for (final ChosenVideo video : list) {

                // A too-large video ends the loop and reports one failure; compressions already
                // started for earlier videos in the list keep running and still report.
                if(FileUtils.checkFileSizeExceedsMax(video.getFileSize())) {
                    onRequestVideoFail(getString(R.string.max_upload_size_error_message));
                    return;
                }

                // The compressed video is written into the same directory as its source file.
                File f = new File(video.getOriginalPath());
                final String path = f.getParent();

                // Compress off the main thread and deliver the result on the main thread
                Observable.fromCallable(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        SiliCompressor compressor = SiliCompressor.with(MediaActivity.this);
                        return compressor.compressVideo(video.getOriginalPath(), path);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // mediaList is shared by every subscription in this batch, so
                        // onRequestVideoSuccess runs once per finished video with all videos
                        // finished so far: with two videos it gets one item, then two.
                        mediaList.add(new Media((int) System.currentTimeMillis(), 1, s, Media.MediaType.VIDEO, UploadStatus.QUEUED));
                        onRequestVideoSuccess(mediaList);

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        // The message of the throwable can be null, and it is passed on as is.
                        onRequestVideoFail(throwable.getMessage());
                    }
                });
            }
        }

        @Override
        public void onError(String s) {
            onRequestVideoFail(s);
        }
    };


    /**
     * Audio files are passed on without compression, keeping their original paths.
     */
    private AudioPickerCallback audioPickerCallback = new AudioPickerCallback() {
        @Override
        public void onAudiosChosen(List<ChosenAudio> list) {
            List<Media> mediaList = new ArrayList<>();
            for (ChosenAudio file : list) {
                mediaList.add(new Media((int) System.currentTimeMillis(), 1, file.getOriginalPath(), Media.MediaType.AUDIO, UploadStatus.QUEUED));
            }
            onRequestAudioSuccess(mediaList);
        }

        @Override
        public void onError(String s) {
            onRequestAudioFail(s);
        }
    };

    protected abstract void onRequestPhotoSuccess(List<Media> mediaList);

    protected abstract void onRequestPhotoFail(String s);

    protected abstract void onRequestVideoSuccess(List<Media> mediaList);

    protected abstract void onRequestVideoFail(String s);

    protected abstract void onRequestAudioSuccess(List<Media> mediaList);

    protected abstract void onRequestAudioFail(String s);

    /**
     * Picks the permission set by whether the host manifest declares CAMERA: declared gives
     * storage plus camera, otherwise storage only. The rationale shows showMediaRationale with
     * that same set and code, so a retry asks for exactly what the first attempt asked for.
     */
    private void askForMediaPermissions(final int requestCode, final Action0 onActionGranted) {

        final String[] permissionToRequest = Permissions.hasPermissionInManifest(MediaActivity.this, Manifest.permission.CAMERA) ? cameraPermission : mediaPermission;
        Permissions.ask(MediaActivity.this, permissionToRequest, requestCode, new Action0() {
            @Override
            public void call() {
                MediaActivity.this.showMediaRationale(requestCode, permissionToRequest);
            }
        }, onActionGranted);
    }

    private void createAudioPicker() {
        audioPicker = new AudioPicker(MediaActivity.this);
        audioPicker.setAudioPickerCallback(audioPickerCallback);
    }

    private void createCameraImagePicker() {
        cameraImagePicker = new CameraImagePicker(MediaActivity.this);
        cameraImagePicker.setImagePickerCallback(imagePickerCallback);
        // Metadata and thumbnail generation are turned off for all four camera and gallery
        // pickers.
        cameraImagePicker.setShouldGenerateMetadata(false);
        cameraImagePicker.setShouldGenerateThumbnails(false);
    }

    private void createCameraVideoPicker() {
        cameraVideoPicker = new CameraVideoPicker(MediaActivity.this);
        cameraVideoPicker.setVideoPickerCallback(videoPickerCallback);
        cameraVideoPicker.setShouldGenerateMetadata(false);
        cameraVideoPicker.setShouldGenerateThumbnails(false);
    }

    private void createImagePicker() {
        imagePicker = new ImagePicker(MediaActivity.this);
        imagePicker.setImagePickerCallback(imagePickerCallback);
        // Only the gallery image picker calls initialize(); the other pickers are used without it.
        imagePicker.initialize();
        imagePicker.setShouldGenerateMetadata(false);
        imagePicker.setShouldGenerateThumbnails(false);
    }

    private void createVideoPicker() {
        videoPicker = new VideoPicker(MediaActivity.this);
        videoPicker.setVideoPickerCallback(videoPickerCallback);
        videoPicker.setShouldGenerateMetadata(false);
        videoPicker.setShouldGenerateThumbnails(false);
    }

    /**
     * pickImage and pickVideo build a new picker right before pick(), replacing any picker left
     * from an earlier request.
     */
    private void pickImage() {
        createImagePicker();
        imagePicker.pick();
    }

    private void pickVideo() {
        createVideoPicker();
        videoPicker.pick();
    }

    /**
     * The positive button requests audioPermission directly under the same code, so its outcome
     * arrives in onRequestPermissionsResult; the negative button only dismisses, and nothing else
     * follows.
     */
    private void showAudioRationale(final int requestCode) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.activity_report_tip_request_record_title))
                .setIcon(R.drawable.ls_earth_icon)
                .setPositiveButton(getString(R.string.activity_report_tip_request_media_positive_button_title), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Permissions.request(MediaActivity.this, audioPermission, requestCode);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.activity_report_tip_request_media_negative_button_title), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Same dialog flow as the audio rationale, but it requests whichever permission set the caller
     * chose.
     */
    private void showMediaRationale(final int requestCode, final String[] permissions) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.activity_report_tip_request_media_title))
                .setIcon(R.drawable.ls_earth_icon)
                .setPositiveButton(getString(R.string.activity_report_tip_request_media_positive_button_title), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Permissions.request(MediaActivity.this, permissions, requestCode);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.activity_report_tip_request_media_negative_button_title), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * The result returns to onActivityResult under RECORD_AUDIO_REQUEST_CODE, where the path extra
     * becomes a single AUDIO Media.
     */
    private void startRecordAudioActivity() {
        Intent intent = RecordAudioActivity.createIntent(this);
        startActivityForResult(intent, RECORD_AUDIO_REQUEST_CODE);
    }

    private void takePhoto() {
        this.createCameraImagePicker();
        // capture() returns the target path, kept in cameraMediaPath so it can be restored after
        // recreation.
        cameraMediaPath = cameraImagePicker.capture();
    }

    private void takeVideo() {
        this.createCameraVideoPicker();
        cameraMediaPath = cameraVideoPicker.capture();
    }

    /**
     * With CAMERA declared in the manifest, storage plus camera is requested; without it this
     * falls back to askForMediaPermissions, which then asks for storage only.
     */
    private void useCamera(final int requestCode, final Action0 onActionGranted) {

        if(Permissions.hasPermissionInManifest(MediaActivity.this, Manifest.permission.CAMERA)) {
            Permissions.ask(MediaActivity.this, cameraPermission, requestCode, new Action0() {
                @Override
                public void call() {
                    MediaActivity.this.showMediaRationale(requestCode, cameraPermission);
                }
            }, onActionGranted);
        } else {
            askForMediaPermissions(requestCode, onActionGranted);
        }
    }

    protected void chooseImageFromGallery() {
        askForMediaPermissions(CHOOSE_IMAGE_REQUEST_CODE, new Action0() {
            @Override
            public void call() {
                pickImage();
            }
        });
    }

    protected void chooseVideoFromGallery() {
        askForMediaPermissions(CHOOSE_VIDEO_REQUEST_CODE, new Action0() {
            @Override
            public void call() {
                pickVideo();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; any other result code reaches no fail hook.
        if (resultCode == RESULT_OK) {
            // Request codes used by the picker library
            switch (requestCode) {
                case 3111:
                    // A null picker, as after the activity was recreated, is rebuilt here so that
                    // submit still reaches its callback.
                    if (imagePicker == null) {
                        this.createImagePicker();
                    }
                    imagePicker.submit(data);
                    break;
                case 5333:
                    if (videoPicker == null) {
                        this.createVideoPicker();
                    }
                    videoPicker.submit(data);
                    break;
                case 9777:
                    if (audioPicker == null) {
                        this.createAudioPicker();
                    }
                    audioPicker.submit(data);
                    break;
                case 4222:
                    if (cameraImagePicker == null) {
                        this.createCameraImagePicker();
                        // The rebuilt camera picker gets back the path from capture(), as restored
                        // from the bundle, before submit runs; a picker that still exists keeps
                        // the path it already has.
                        cameraImagePicker.setPath(cameraMediaPath);
                    }
                    cameraImagePicker.submit(data);
                    break;
                case 6444:
                    if (cameraVideoPicker == null) {
                        this.createCameraVideoPicker();
                        cameraVideoPicker.setPath(cameraMediaPath);
                    }
                    cameraVideoPicker.submit(data);
                    break;
                case RECORD_AUDIO_REQUEST_CODE:
                    List<Media> mediaList = new ArrayList<>();
                    // data is read without a null check, so this branch relies on
                    // RecordAudioActivity returning an intent holding FILE_PATH_EXTRA.
                    mediaList.add(new Media(Media.MediaType.AUDIO, data.getStringExtra(RecordAudioActivity.FILE_PATH_EXTRA)));
                    onRequestAudioSuccess(mediaList);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial does nothing. The image, photo and video-capture codes run their action
        // directly, while the gallery-video and audio codes go back through their entry points,
        // which ask Permissions again first.
        if (Permissions.areGranted(grantResults)) {
            switch (requestCode) {
                case CHOOSE_IMAGE_REQUEST_CODE:
                    this.pickImage();
                    break;
                case CHOOSE_VIDEO_REQUEST_CODE:
                    this.chooseVideoFromGallery();
                    break;
                case TAKE_IMAGE_REQUEST_CODE:
                    this.takePhoto();
                    break;
                case TAKE_VIDEO_REQUEST_CODE:
                    this.takeVideo();
                    break;
                case RECORD_AUDIO_REQUEST_CODE:
                    this.recordAudio();
                    break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The key check leaves cameraMediaPath unchanged when the bundle has no saved path.
        if (savedInstanceState != null && savedInstanceState.containsKey(CAMERA_MEDIA_PATH_KEY)) {
            cameraMediaPath = savedInstanceState.getString(CAMERA_MEDIA_PATH_KEY);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved even when null, so the key is always present and a restore then sets null.
        outState.putString(CAMERA_MEDIA_PATH_KEY, cameraMediaPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Requests storage plus RECORD_AUDIO under code 14, with showAudioRationale as the rationale
     * and RecordAudioActivity started once granted.
     */
    protected void recordAudio() {
        Permissions.ask(this, audioPermission, RECORD_AUDIO_REQUEST_CODE, new Action0() {
                    @Override
                    public void call() {
                        MediaActivity.this.showAudioRationale(RECORD_AUDIO_REQUEST_CODE);
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                        MediaActivity.this.startRecordAudioActivity();
                    }
                });
    }

    /**
     * Uses code 11 here and 13 for video, so a grant reported later in onRequestPermissionsResult
     * runs takePhoto or takeVideo.
     */
    protected void takePhotoWithCamera() {
        useCamera(TAKE_IMAGE_REQUEST_CODE, new Action0() {
            @Override
            public void call() {
                MediaActivity.this.takePhoto();
            }
        });
    }

    protected void takeVideoWithCamera(){
        useCamera(TAKE_VIDEO_REQUEST_CODE, new Action0() {
            @Override
            public void call() {
                MediaActivity.this.takeVideo();
            }
        });
    }
}
