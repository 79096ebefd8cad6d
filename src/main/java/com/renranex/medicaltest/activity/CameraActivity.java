/*
 * Runs one camera-based test capture: it shows a live camera preview under a semi-transparent mask
 * image and a red crop border, can hold the shutter behind a countdown, takes a picture, crops the
 * test region and uploads it as a base64 PNG for analysis. Crop coordinates arrive as percentages
 * of the overlay. setTemplateImage turns them into preview pixels and cropImage turns those into
 * photo pixels, so both read the same coordinate string chosen by mTestType. A successful upload
 * either asks for the second side of a dual-sided test or is parsed into a pass or fail screen,
 * and a passing response is kept in the shared DataHolder for the next screen. With no network the
 * request is stored through a content provider instead. The camera and preview views are released
 * in onStop and rebuilt on the first window focus after onStart.
 */
package com.renranex.medicaltest.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.renranex.medicaltest.R;
import com.renranex.medicaltest.helper.CameraHelper;
import com.renranex.medicaltest.helper.FromXML;
import com.renranex.medicaltest.helper.ImageDecoder;
import com.renranex.medicaltest.helper.ImageEncoder;
import com.renranex.medicaltest.helper.Log;
import com.renranex.medicaltest.helper.MediaHelper;
import com.renranex.medicaltest.interfaces.DialogClickListener;
import com.renranex.medicaltest.model.HydraMember;
import com.renranex.medicaltest.model.PatientInfo;
import com.renranex.medicaltest.model.TestAnalyzerResponse;
import com.renranex.medicaltest.provider.DataProvider;
import com.renranex.medicaltest.server.MedicalTestServer;
import com.renranex.medicaltest.serverinterface.IServiceListener;
import com.renranex.medicaltest.utils.AlertDialogHelper;
import com.renranex.medicaltest.utils.Constant;
import com.renranex.medicaltest.utils.DataValidator;
import com.renranex.medicaltest.utils.PreferenceStorage;
import com.renranex.medicaltest.utils.ProgressDialogHelper;
import com.renranex.medicaltest.view.CameraPreview;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the camera's picture callback, so onPictureTaken receives the JPEG bytes requested by
 * takePicture; the DialogClickListener methods are left empty.
 */
public class CameraActivity extends Activity implements Camera.PictureCallback, DialogClickListener {

    private static final String TAG = CameraActivity.class.getName();
    private WebView tv_response;
    private ImageView menuImage, testimage;
    /**
     * Test description from the "des" extra; it supplies the title, help and instruction HTML,
     * timer minutes, mask image, crop coordinates, dual-side flag and the path-style id that
     * getTestId turns into a numeric test id.
     */
    private HydraMember mTestDetail;
    private Button help;
    private ProgressDialogHelper progressDialogHelper;
    private RelativeLayout mToolbarLayout;
    private ImageView mCalibResultImg;
    private Button mCalibHelpBtn, mCalibNextBtn, mCalibRedoBtn;
    private PatientInfo mPatientinfo;
    /**
     * Patient id from the "id" extra; it is sent with the upload only when greater than zero.
     */
    private int idVal;
    /**
     * From the "testType" extra, default 0; 0 selects the secondary crop coordinates and any other
     * value the primary ones, and the value is also sent as testType in the upload.
     */
    private int mTestType;
    /**
     * Set after the first successful upload of a dual-sided test, so the next success is treated
     * as the final result instead of asking for another flip.
     */
    private boolean mBothSidesSent = false;
    private RelativeLayout mTimerLayout;
    private TextView mTimerVal;
    private Button mStartTimerBtn;
    private Button mResetTimerBtn;
    private Button mBypassBtn;
    private Button mClickBtn;
    /**
     * Held between onStart and onStop; releaseCamera sets it back to null, which the countdown's
     * onFinish checks before capturing.
     */
    private Camera camera;
    private CameraPreview cameraPreview;
    /**
     * True when the activity was restarted by retakePicture; the countdown is then skipped and the
     * capture button is enabled at once.
     */
    private boolean mDontShowTimer;
    private Button mTimerInstructionsBtn;
    private CountDownTimer mTimer;
    private RelativeLayout mParentLayout;
    private LinearLayout mWebparentLayout;
    private ImageView mOverlayImage;
    /**
     * Last cropped picture, attached to a passing analyzer response so the result screen can show
     * it.
     */
    private Bitmap mCurrentCroppedImg;
    private Bitmap mTemplateImage;
    private Camera.Size mPreviewSize;
    private Camera.Size mPictureSize;
    /**
     * Pixels per percent of the overlay, set once the mask bitmap is decoded; the default of 1.0
     * leaves percent values unscaled until then.
     */
    private float mXscale = 1.0f;
    private float mYscale = 1.0f;
    /**
     * Offsets added to the scaled crop coordinates both when placing the border and when cropping;
     * they start at zero and no method here assigns them, so border and crop stay aligned.
     */
    private float mTransX = 0.0f;
    private float mTransY = 0.0f;
    /**
     * Red rectangle marking the crop area over the preview; setTemplateImage creates it only when
     * the coordinates form a box of positive size.
     */
    private View mCropBorder;
    public static final String EXTRA_IMAGE_PATH =
            "com.blundell.tut.cameraoverlay.ui.CameraActivity.EXTRA_IMAGE_PATH";
    public static final String EXTRA_OVERLAY_X =
            "overlayX";
    public static final String EXTRA_OVERLAY_Y =
            "overlayY";
    public static final String EXTRA_OVERLAY_RIGHT =
            "overlayRight";
    public static final String EXTRA_OVERLAY_BOTTOM =
            "overlayBottom";
    /**
     * Guards onWindowFocusChanged so the preview and template are built once per start; onStart
     * resets it.
     */
    private boolean mAddTemplateImage = false;
    /**
     * Percent of the parent height left free below the preview and overlay, read from the
     * "verticaladjustment" preference.
     */
    private int mVerticalAdjustment = 0;
    private int mHorizontalAdjustment = 0;


    /**
     * Writes the raw JPEG bytes to a file supplied by MediaHelper and returns its absolute path
     * for cropImage to decode.
     */
    private static String savePictureToFileSystem(byte[] data) {
        File file = MediaHelper.getOutputMediaFile();
        MediaHelper.saveToFile(data, file);
        return file.getAbsolutePath();
    }

    /**
     * Picks a power-of-two sample size that keeps both decoded dimensions larger than the
     * requested ones. For a 4000x3000 image and a 1080x720 request the halves are 2000x1500. At
     * size 1 both halves exceed the request, so the size doubles to 2. Then 2000/2 = 1000 is not
     * above 1080, so the loop stops at 2 and the image decodes at 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the request in either dimension decodes at full size with sample
        // size 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_still_anim);
        setContentView(R.layout.activity_camera);
        // The default result is cancelled; only the Next button and the offline-store path switch
        // it to OK before finishing.
        setResult(RESULT_CANCELED);
        mToolbarLayout = (RelativeLayout) findViewById(R.id.activity_toolbar);
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        ImageView back = (ImageView) findViewById(R.id.home_btn);
        back.setImageDrawable(getResources().getDrawable(R.drawable.back_arrow));
        back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears any pass flag so the caller sees no passed test when the user
                        // leaves this way.
                        DataHolder.getInstance().setmTestPassed(false);
                        finish();
                    }
                });

        ImageView add_button = (ImageView) findViewById(R.id.add_button);
        add_button.setVisibility(View.GONE);
        mParentLayout = (RelativeLayout) findViewById(R.id.sub_parent_layout);
        mVerticalAdjustment = PreferenceStorage.getIntPref(this, "verticaladjustment");
        // Reset on every creation so a pass from an earlier run is not carried over.
        DataHolder.getInstance().setmTestPassed(false);
        // getExtras() returns null for an intent without extras, so the activity expects to be
        // started with at least the test detail extra.
        mTestDetail = getIntent().getExtras().getParcelable("des");
        mPatientinfo = (PatientInfo) getIntent().getExtras().getSerializable("patientinfo");
        if (mTestDetail != null) {
            Log.d("fetched selected test ");
            title.setText(mTestDetail.getTitle());
        }

        // The patient id, test type and noAnimation flag are read here, before initTimerLayout,
        // which depends on mDontShowTimer.
        idVal = getIntent().getIntExtra("id", 0);
        mTestType = getIntent().getIntExtra("testType", 0);
        mDontShowTimer = getIntent().getBooleanExtra("noAnimation", false);
        testimage = (ImageView) findViewById(R.id.test_img);
        testimage.setVisibility(View.GONE);
        help = (Button) findViewById(R.id.help_vw);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Help comes from the test's description HTML; without a test or a description a
                // toast is shown instead.
                if (mTestDetail != null && mTestDetail.getDescription() != null) {
                    showHelpDialogInWeb(getResources().getString(R.string.help_guide), mTestDetail.getDescription());
                } else {
                    Toast.makeText(CameraActivity.this,
                            "No help content available for this test", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // This is the same view as back above, and a View keeps a single click listener, so this
        // one replaces the earlier listener and tapping the arrow only finishes.
        menuImage = (ImageView) findViewById(R.id.home_btn);
        menuImage.setImageResource(R.drawable.back_arrow);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("finish of activity");
                finish();
            }
        });
        mCalibResultImg = (ImageView) findViewById(R.id.calib_result_img);
        mCalibHelpBtn = (Button) findViewById(R.id.help_calib_failed_btn);
        mCalibHelpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTestDetail != null && mTestDetail.getDescription() != null) {
                    showHelpDialogInWeb(mTestDetail.getTitle(), mTestDetail.getDescription());
                } else {
                    Toast.makeText(CameraActivity.this,
                            "No help content available for this test", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mCalibRedoBtn = (Button) findViewById(R.id.redo_calib_failed_btn);
        mCalibNextBtn = (Button) findViewById(R.id.next_btn);
        mCalibNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reached only after parseResult stored a passing response, since the button is
                // shown only then. Test id 1 is the calibration test and opens no separate result
                // screen; every other test opens TestResultActivity with this activity's extras.
                if (DataHolder.getInstance().getmCurrentSuccesfulResponse().getTestId() != 1) {
                    startActivity(new Intent(CameraActivity.this, TestResultActivity.class).putExtras(getIntent()));
                }
                // Reports success to the caller before closing, for calibration and regular tests
                // alike.
                setResult(RESULT_OK);
                finish();
                android.util.Log.d(TAG, "result success");
            }
        });

        mCalibRedoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retakePicture();
            }
        });
        mTimerInstructionsBtn = (Button) findViewById(R.id.instructions_timer);
        mTimerInstructionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Instructions are shown only when DataValidator accepts them; otherwise a toast
                // says they are missing.
                if (mTestDetail != null && DataValidator.isValid(mTestDetail.getInstructions())) {
                    showHelpDialogInWeb(getResources().getString(R.string.instruction_guide), mTestDetail.getInstructions());
                } else {
                    Toast.makeText(CameraActivity.this,
                            "Instructions not available for this test", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Runs after mTestDetail and mDontShowTimer are set, because it uses both to decide
        // whether to show the countdown.
        initTimerLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        android.util.Log.d(TAG, "onStart");
        // Cleared so the next window focus rebuilds the preview, overlay and border that onStop
        // removed.
        mAddTemplateImage = false;
        // A new camera is opened on every start because onStop releases it; if it cannot be opened
        // the activity closes.
        camera = CameraHelper.getCameraInstance();
        if (!CameraHelper.cameraAvailable(camera)) {
            finish();
        }
    }


    /**
     * Sets up the countdown that holds back the capture button. The timer panel appears only for
     * tests other than id 1 that have a non-zero timer, and only when the activity was not
     * restarted for a retake. With noAnimation the capture button is enabled and flashes straight
     * away, and without a timer the panel is simply hidden.
     */
    private void initTimerLayout() {
        mTimerLayout = (RelativeLayout) findViewById(R.id.timer_layout);
        mClickBtn = (Button) findViewById(R.id.click_btn);
        mTimerVal = (TextView) findViewById(R.id.timer_val);
        mStartTimerBtn = (Button) findViewById(R.id.start_btn);
        mResetTimerBtn = (Button) findViewById(R.id.reset_timer_btn);
        mBypassBtn = (Button) findViewById(R.id.bypass_btn);
        // getTestId falls back to "1" for ids no longer than its prefix, so such tests skip the
        // timer as well.
        if (mTestDetail != null && !getTestId(mTestDetail.getId()).equalsIgnoreCase("1") &&
                mTestDetail.getTimer() != null && mTestDetail.getTimer() != 0) {
            if (mDontShowTimer) {
                mTimerLayout.setVisibility(View.GONE);
                mClickBtn.setEnabled(true);
                mClickBtn.setAlpha((float) 1.0);
                startFlashAnimation();
            } else {
                mTimerLayout.setVisibility(View.VISIBLE);
                // Shows the full time; a timer of 5 gives "05:00". Capture stays disabled and
                // dimmed until the countdown ends or is bypassed.
                String val = String.format("%02d:00", mTestDetail.getTimer());
                mTimerVal.setText(val);
                mResetTimerBtn.setEnabled(false);
                mClickBtn.setEnabled(false);
                mClickBtn.setAlpha((float) 0.5);
                mStartTimerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mClickBtn.setEnabled(false);
                        mClickBtn.setAlpha((float) 0.5);
                        mStartTimerBtn.setEnabled(false);
                        mStartTimerBtn.setAlpha((float) 0.5);
                        mResetTimerBtn.setEnabled(true);
                        mResetTimerBtn.setAlpha((float) 1.0);
                        // Converts minutes to milliseconds, so 5 gives 300000; the 200 ms tick
                        // interval keeps the seconds display close to real time.
                        long totaltime = mTestDetail.getTimer() * 60 * 1000;
                        mTimer = new CountDownTimer(totaltime, 200) {
                            @Override
                            public void onTick(long l) {
                                // Splits the remaining milliseconds. For example, 125300 gives 2
                                // minutes, and 125300 % 60000 = 5300, which is 5 seconds, so the
                                // display reads "02:05".
                                long mins = l / 60000;
                                long secs = l % 60000 / 1000;
                                String timeval = String.format("%02d", mins) + ":" +
                                        String.format("%02d", secs);
                                mTimerVal.setText(timeval);

                            }

                            @Override
                            public void onFinish() {
                                android.util.Log.d(TAG, "timer finished");
                                // On expiry, reset and bypass are greyed out and capture is
                                // enabled and flashing.
                                mResetTimerBtn.setEnabled(false);
                                mResetTimerBtn.setAlpha((float) 0.5);
                                mBypassBtn.setEnabled(false);
                                mBypassBtn.setAlpha((float) 0.5);
                                mClickBtn.setEnabled(true);
                                mClickBtn.setAlpha((float) 1.0);
                                startFlashAnimation();
                                // When the countdown ends, a picture is taken automatically with
                                // no press. Passing null is fine because onCaptureClick does not
                                // read its argument. While the screen is stopped there is no
                                // camera, and the user takes the picture after coming back.
                                if (camera != null) {
                                    onCaptureClick(null);
                                }
                            }
                        };
                        // Kept in mTimer so reset, bypass and onDestroy can cancel it.
                        mTimer.start();
                    }
                });
                // Cancels the countdown and returns to the starting state: full time shown, start
                // enabled, and capture disabled with no flashing.
                mResetTimerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mStartTimerBtn.setEnabled(true);
                        mStartTimerBtn.setAlpha((float) 1.0);
                        String val = String.format("%02d:00", mTestDetail.getTimer());
                        mTimerVal.setText(val);
                        mResetTimerBtn.setEnabled(false);
                        mResetTimerBtn.setAlpha((float) 0.5);
                        mClickBtn.clearAnimation();
                        mClickBtn.setEnabled(false);
                        mClickBtn.setAlpha((float) 0.5);
                    }
                });

                // Skips the wait: it cancels the countdown and enables capture with the flash.
                // Start is disabled and reset stays enabled, so the timer can still be restored.
                mBypassBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mStartTimerBtn.setEnabled(false);
                        mStartTimerBtn.setAlpha((float) 0.5);
                        mResetTimerBtn.setEnabled(true);
                        mResetTimerBtn.setAlpha((float) 1);
                        mClickBtn.setEnabled(true);
                        mClickBtn.setAlpha((float) 1);
                        startFlashAnimation();
                    }
                });

            }

        } else {
            // Tests without a timer go straight to capture with the timer panel hidden.
            mTimerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Pulses the capture button from full to 20% opacity over 500 ms and back again, repeating
     * until clearAnimation is called; one full cycle takes one second.
     */
    private void startFlashAnimation() {
        android.util.Log.d(TAG, "start animation");
        Animation anim = new AlphaAnimation(1.0f, 0.2f);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        mClickBtn.startAnimation(anim);
    }

    @Override
    public void onWindowFocusChanged(boolean hasfocus) {
        android.util.Log.d(TAG, "Has focus " + hasfocus);
        // Runs once per onStart. onStart clears the flag and onStop removes the preview,
        // overlay and crop border, so after returning to the activity they are rebuilt and the
        // template is set again. The preview is set up here instead of in onCreate because the
        // parent height is needed for the margin.
        if (hasfocus && !mAddTemplateImage) {
            android.util.Log.d(TAG, "Setting the template image");
            if (CameraHelper.cameraAvailable(camera)) {
                initCameraPreview();
            }
            setTemplateImage();
            // Set after both calls so later focus changes, such as a dialog closing, do not add
            // the views a second time.
            mAddTemplateImage = true;
        }
    }

    /**
     * Shows HTML help in a WebView inside a custom dialog. Html.fromHtml serves only as a non-null
     * check; the raw string is what loads, with JavaScript enabled. An invalid title keeps the
     * layout's default text, and an invalid body leaves the page empty.
     */
    private void showHelpDialogInWeb(String title, String val) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.help_dialog_layout, null);
        final TextView titleView = (TextView) layout.findViewById(R.id.title);
        if (DataValidator.isValid(title)) {
            titleView.setText(title);
        }
        final WebView webview = (WebView) layout.findViewById(R.id.help_view);
        builder.setView(layout);
        if (DataValidator.isValid(val)) {
            Spanned htmtags = Html.fromHtml(val);
            if (htmtags != null) {
                webview.getSettings().setJavaScriptEnabled(true);
                webview.loadData(val, "text/html", "UTF-8");
            }
        }
        builder.setCancelable(true);
        final AlertDialog alert = builder.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        alert.show();
        // The close button belongs to the inflated layout, so it is looked up on that view and
        // wired after the dialog is shown.
        final Button close = (Button) layout.findViewById(R.id.help_close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
    }


    /**
     * Variant that renders the HTML into a TextView through Html.fromHtml, with no WebView.
     */
    private void showHelpDialogInText(String title, String val) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.help_dialog_text_layout, null);
        final TextView helpText = (TextView) layout.findViewById(R.id.help_view);
        builder.setView(layout);
        if (DataValidator.isValid(val)) {
            helpText.setText(Html.fromHtml(val));
        }
        builder.setCancelable(true);
        final AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        alert.show();
        final Button close = (Button) layout.findViewById(R.id.help_close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

    }

    /**
     * Builds the preview and the mask overlay inside the parent layout. Both fill the parent with
     * the same bottom margin, so the mask lines up with the preview. With a parent 1600 px tall
     * and an adjustment of 10, the margin is 160 px.
     */
    private void initCameraPreview() {
        int bottommargin = 0;
        if (mVerticalAdjustment != 0) {
            bottommargin = (mParentLayout.getHeight() * mVerticalAdjustment) / 100;
        }
        android.util.Log.d(TAG, "parent layout height is " + mParentLayout.getHeight());
        cameraPreview = new CameraPreview(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, bottommargin);
        cameraPreview.setLayoutParams(params);
        cameraPreview.setVisibility(View.VISIBLE);
        cameraPreview.setX(0);
        cameraPreview.setY(0);
        mParentLayout.addView(cameraPreview);

        // The mask overlay is drawn at 60% opacity and fit-centred; setTemplateImage reads this
        // view's size to work out the percent-to-pixel scale.
        mOverlayImage = new ImageView(this);
        RelativeLayout.LayoutParams overlayparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        overlayparams.setMargins(0, 0, 0, bottommargin);
        mOverlayImage.setLayoutParams(overlayparams);
        mOverlayImage.setVisibility(View.VISIBLE);
        mOverlayImage.setX(0);
        mOverlayImage.setY(0);
        mOverlayImage.setAlpha((float) 0.6);
        mOverlayImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mOverlayImage.setBackgroundColor(getResources().getColor(R.color.transparent));
        mParentLayout.addView(mOverlayImage);

        // Views added later draw above earlier siblings, so the timer panel is raised to stay over
        // the new preview and overlay.
        mTimerLayout.bringToFront();
        // The result WebView and the progress helper are set up here, so cropImage, uploadImage
        // and parseResult rely on this method having run.
        tv_response = (WebView) findViewById(R.id.tv_response);
        tv_response.setVisibility(View.GONE);
        progressDialogHelper = new ProgressDialogHelper(this);
        // Hands the open camera to the preview view; onCaptureClick takes pictures from the same
        // camera field.
        cameraPreview.init(camera, this);
    }


    @FromXML
    public void onCaptureClick(final View button) {
        // Stops the flashing while the camera takes the picture.
        mClickBtn.clearAnimation();
        // Disabled until the picture arrives, so a second tap starts no second capture.
        mClickBtn.setEnabled(false);
        // The shutter and raw callbacks are null; only the JPEG callback, which is this activity,
        // is requested.
        camera.takePicture(null, null, this);
    }

    /**
     * Receives the JPEG, saves it and maps the chosen percent coordinates to preview pixels the
     * same way setTemplateImage placed the border. Values are ordered left, right, bottom, top.
     * With a 1080x1600 overlay and "20,80,70,30", the scales are 10.8 and 16, giving left 216,
     * right 864, bottom 1120 and top 480. The crop therefore starts at 216,480 and is 648 wide and
     * 640 high.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera1) {
        Log.d("Picture taken");
        // Re-enabled here because onCaptureClick disabled it; cropImage hides it right after.
        mClickBtn.setEnabled(true);
        if (null != camera1) {
            mPreviewSize = camera1.getParameters().getPreviewSize();
            mPictureSize = camera1.getParameters().getPictureSize();
            android.util.Log.d(TAG, "on Picture with preview width:" + mPreviewSize.width + " height:" + mPreviewSize.height);
        }
        String path = savePictureToFileSystem(data);
        String coordinates;
        // The same selection as in setTemplateImage, so the crop matches the border the user saw.
        if (mTestType == 0) {
            coordinates = mTestDetail.getCropImageCoordSecondary();
        } else {
            coordinates = mTestDetail.getCropImageCoord();
        }
        if (DataValidator.isValid(coordinates)) {
            String[] values = coordinates.split(",");
            // With fewer than four values no crop happens and no message is shown, so the preview
            // stays visible.
            if (values.length >= 4) {
                float left = (Float.parseFloat(values[0]) * mXscale) + mTransX;
                float right = (Float.parseFloat(values[1]) * mXscale) + mTransX;
                float bottom = (Float.parseFloat(values[2]) * mYscale) + mTransY;
                float top = (Float.parseFloat(values[3]) * mYscale) + mTransY;
                android.util.Log.d(TAG, "coordinates before cropping are left:" + left + "right:" + right + "bottom" + bottom + "top" + top);
                // cropImage receives the width and height in its right and bottom parameters.
                cropImage(path, left, top, (int) (right - left), (int) (bottom - top));
            }
        } else {
            // Without coordinates nothing is cropped or uploaded, and the preview stays up for
            // another try.
            Toast.makeText(this, "No template image to crop", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Decodes the mask image string off the main thread through ImageDecoder. In onPostExecute it
     * shows the mask, derives the pixel-per-percent scales from the overlay size and adds the red
     * crop border. It relies on initCameraPreview having created and laid out mOverlayImage.
     */
    private void setTemplateImage() {
        android.util.Log.d(TAG, "camera preview width " + mOverlayImage.getWidth() + " height:" + mOverlayImage.getHeight());
        if (mTestDetail != null && DataValidator.isValid(mTestDetail.getMaskImage())) {
            String imagestring = mTestDetail.getMaskImage();
            new ImageDecoder() {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null) {
                        android.util.Log.d(TAG, "created bitmap is width:" + bitmap.getWidth() + "  height:" + bitmap.getHeight());
                        mTemplateImage = bitmap;
                        Log.d("Setting overlay image width:" + mTemplateImage.getWidth() + "height:" + mTemplateImage.getHeight());
                        android.util.Log.d(TAG, "overlay image width :" + mOverlayImage.getWidth() + " height:" + mOverlayImage.getHeight());
                        // Dividing the overlay view's size by 100 turns percent coordinates into
                        // pixels; an overlay 1080 wide gives 10.8 px per percent. The scale comes
                        // from the view rather than the bitmap, so coordinates are relative to the
                        // whole overlay area.
                        mXscale = mOverlayImage.getWidth() / 100.0f;
                        mYscale = mOverlayImage.getHeight() / 100.0f;
                        Log.d("Scale is x:" + mXscale + "yscale" + mYscale);
                        mOverlayImage.setImageBitmap(bitmap);
                        String coordinates;
                        if (mTestType == 0) {
                            coordinates = mTestDetail.getCropImageCoordSecondary();
                        } else {
                            coordinates = mTestDetail.getCropImageCoord();
                        }
                        if (DataValidator.isValid(coordinates)) {
                            String[] values = coordinates.split(",");
                            //values are left, right, bottom and top in percent
                            if (values.length >= 4) {
                                float left = Float.parseFloat(values[0]) * mXscale;
                                float right = Float.parseFloat(values[1]) * mXscale;
                                float bottom = Float.parseFloat(values[2]) * mYscale;
                                float top = Float.parseFloat(values[3]) * mYscale;
                                Log.d("coordinates are left:" + values[0] + "right:" + values[1] + "bottom" + values[2] + "top" + values[3]);
                                android.util.Log.d(TAG, "scaled cropped cordinates are " + left + " :" + right + " :" + bottom + " :" + top);
                                // Only a box with positive width and height gets a border;
                                // reversed or equal values are reported to crash logging with the
                                // raw inputs, the scales and the bitmap size.
                                if (right > left && bottom > top) {
                                    mCropBorder = new View(CameraActivity.this);
                                    // Width is right minus left and height is bottom minus top,
                                    // because top holds the smaller y value.
                                    mCropBorder.setLayoutParams(new ViewGroup.LayoutParams((int) (right - left), (int) (bottom - top)));
                                    mCropBorder.setVisibility(View.VISIBLE);
                                    // The border is placed at absolute x and y inside the parent,
                                    // using the same offsets the crop adds.
                                    mCropBorder.setX(mTransX + left);
                                    mCropBorder.setY(mTransY + top);
                                    mCropBorder.setBackground(getResources().getDrawable(R.drawable.shape_red_border));
                                    mParentLayout.addView(mCropBorder);
                                    android.util.Log.d(TAG, "crop coordinates are x:" + mCropBorder.getX() + " Y:"
                                            + mCropBorder.getY() + " right:" + mCropBorder.getWidth() + " bottom:" + mCropBorder.getHeight());
                                } else {
                                    FirebaseCrash.log("coordinates are left:" + values[0] + "right:" + values[1] + "bottom" + values[2] + "top" + values[3] +
                                            " scale val X:" + mXscale + " Y:" + mYscale);
                                    FirebaseCrash.log("calculated coordinates are left:" + left + "right:" + right +
                                            "bottom" + bottom + "top" + top);
                                    FirebaseCrash.log("Bitmap width :" + bitmap.getWidth() + " height:" + bitmap.getHeight());
                                    FirebaseCrash.report(new Throwable("crop border co-ordinates are not correct"));
                                }
                            }
                        } else {
                            Toast.makeText(CameraActivity.this, "No crop image coordinates present", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }.execute(imagestring);
        }
    }


    /**
     * Asks the user to turn the test over for its second side, with text localized through
     * DataHolder; closing it restarts the capture button flash.
     */
    private void showFlipAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.flip_dialog_layout, null);
        final TextView fliptext = (TextView) layout.findViewById(R.id.help_view);
        DataHolder.getInstance().setLocalizedDataForTextView(fliptext);

        builder.setView(layout);
        builder.setCancelable(true);
        final AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        alert.show();
        final Button okBtn = (Button) layout.findViewById(R.id.help_close_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                startFlashAnimation();
            }
        });
    }

    /**
     * Restores the capture views that cropImage hid, so the second side of a dual-sided test is
     * photographed with the same overlay and border.
     */
    private void makeViewsVisibleForDualSide() {
        testimage.setVisibility(View.GONE);
        mTimerLayout.setVisibility(View.GONE);
        if (cameraPreview != null) {
            cameraPreview.setVisibility(View.VISIBLE);
        }

        if (mOverlayImage != null) {
            mOverlayImage.setVisibility(View.VISIBLE);
        } else {
            FirebaseCrash.report(new Throwable("Overlay Image has become null. Shudnt happen"));
        }

        if (mCropBorder != null) {
            mCropBorder.setVisibility(View.VISIBLE);
        } else {
            FirebaseCrash.report(new Throwable("Crop Border Image has become null. Shudnt happen"));
        }
        mClickBtn.setVisibility(View.VISIBLE);
    }


    /**
     * Hides the preview, shows progress, crops the saved photo to the border area and hands the
     * base64 PNG to uploadImage. x and y are the crop origin and right and bottom its width and
     * height, all in preview pixels. Portrait photos are sampled down, rotated 90 degrees and
     * rescaled; other orientations are stretched to the preview size and cropped directly.
     */
    private void cropImage(String path, float x, float y, int right, int bottom) {
        String val = "cropping image";
        // A localized progress text from DataHolder replaces the default when one is present.
        String localval = DataHolder.getInstance().getValueByKey("cropping_image");
        if (DataValidator.isValid(localval)) {
            val = localval;

        }
        progressDialogHelper.showProgressDialog(val);
        android.util.Log.d(TAG, "crop coord val X" + x + "y:" + y + "width:" + right + "height:" + bottom);
        // The preview size is read first because it is the frame the crop coordinates are
        // expressed in.
        int screenWidth = cameraPreview.getWidth();
        int screenHeight = cameraPreview.getHeight();
        if (cameraPreview != null) {
            cameraPreview.setVisibility(View.GONE);
        } else {
            FirebaseCrash.report(new Throwable("CameraPreview Image has become null. Shudnt happen"));
        }

        if (mOverlayImage != null) {
            mOverlayImage.setVisibility(View.GONE);
        } else {
            FirebaseCrash.report(new Throwable("Overlay Image has become null. Shudnt happen"));
        }
        if (mCropBorder != null) {
            mCropBorder.setVisibility(View.GONE);
        } else {
            FirebaseCrash.report(new Throwable("Crop Border Image has become null. Shudnt happen"));
        }
        // INVISIBLE hides the button but keeps its space in the layout.
        mClickBtn.setVisibility(View.INVISIBLE);
        Bitmap croppedBitmap;

        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            // The first decode reads only the bounds, so a sample size can be chosen without
            // loading the full picture.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int outwidth = options.outWidth;
            int outheight = options.outHeight;
            android.util.Log.d(TAG, "Bitmapimage view width:" + outwidth + "height" + outheight);
            android.util.Log.d(TAG, "screed view width:" + screenWidth + "height" + screenHeight);
            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, screenWidth, screenHeight);
            android.util.Log.d(TAG, "scale factor is" + options.inSampleSize);
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            Bitmap capturedimage = BitmapFactory.decodeFile(path, options);
            if (capturedimage != null) {
                android.util.Log.d(TAG, "Captured image width:" + capturedimage.getWidth() + " height:" + capturedimage.getHeight());
                Matrix mtx = new Matrix();
                // Rotated 90 degrees so the image's axes match the portrait preview before the
                // coordinates are mapped.
                mtx.postRotate(90);
                Bitmap rotatedimage = Bitmap.createBitmap(capturedimage, 0, 0, capturedimage.getWidth(), capturedimage.getHeight(), mtx, true);
                android.util.Log.d(TAG, "roatetd image width:" + rotatedimage.getWidth() + " height:" + rotatedimage.getHeight());
                // Ratios from preview pixels to rotated-image pixels. With a 1500x2000 rotated
                // image and a 1080x1440 preview, both are about 1.389, so x 216 maps to 300 and a
                // width of 648 maps to 900.
                float xscale = rotatedimage.getWidth() / (float) screenWidth;
                float yscale = rotatedimage.getHeight() / (float) screenHeight;
                float f = xscale * x;
                float f1 = yscale * y;
                int cropwidth = (int) (right * xscale);
                int cropHeight = (int) (bottom * yscale);
                // Width and height are trimmed so the box ends at the image edge, since
                // createBitmap rejects a region past the bounds. For example, an origin of 1300
                // with a width of 900 on a 1500-wide image gives a width of 200.
                if (cropwidth + f > rotatedimage.getWidth()) {
                    cropwidth = (int) (rotatedimage.getWidth() - f);
                }
                if (cropHeight + f1 > rotatedimage.getHeight()) {
                    cropHeight = (int) (rotatedimage.getHeight() - f1);
                }
                // The int casts truncate the origin toward zero.
                croppedBitmap = Bitmap.createBitmap(rotatedimage, (int) f, (int) f1, cropwidth, cropHeight);
                testimage.setVisibility(View.VISIBLE);
                testimage.setImageBitmap(croppedBitmap);
                mCurrentCroppedImg = croppedBitmap;
                // ImageEncoder converts the bitmap to base64 off the main thread, and the result
                // is prefixed as a PNG data URL before upload; the progress dialog stays up until
                // the upload finishes.
                new ImageEncoder() {
                    @Override
                    protected void onPostExecute(String result) {
                        if (DataValidator.isValid(result)) {
                            String imageData = "data:image/png;base64," + result;
                            android.util.Log.d(TAG, "received encoded message:" + result);
                            if (DataValidator.isValid(imageData)) {
                                uploadImage(imageData);
                            }
                        }
                    }
                }.execute(croppedBitmap);

            }

        } else {
            // Landscape path: the full photo is scaled to exactly the preview size, so the
            // preview-pixel coordinates apply to it directly.
            Bitmap photo = BitmapFactory.decodeFile(path);
            photo = Bitmap.createScaledBitmap(photo, screenWidth, screenHeight, true);
            croppedBitmap = Bitmap.createBitmap(photo, (int) x, (int) y, right, bottom);
            mCurrentCroppedImg = croppedBitmap;
            new ImageEncoder() {
                @Override
                protected void onPostExecute(String result) {
                    if (DataValidator.isValid(result)) {
                        android.util.Log.d(TAG, "received encoded message");
                        String imageData = "data:image/png;base64," + result;
                        if (DataValidator.isValid(imageData)) {
                            uploadImage(imageData);
                        }
                    }
                }

            }.execute(croppedBitmap);

        }
    }


    /**
     * Derives the numeric test id by dropping the first eleven characters, the length of
     * "/api/tests/", so "/api/tests/42" gives "42". Only the length is compared, not the prefix
     * text, and an id no longer than the prefix, or an empty remainder, gives "1".
     */
    private String getTestId(String type) {
        String basetext = "/api/tests/";
        String userid = "1";
        if (type.length() > basetext.length()) {
            String id = type.substring(basetext.length(), type.length());
            if (DataValidator.isValid(id)) {
                userid = id;
            }
        }
        return userid;
    }

    /**
     * Sends the encoded picture with the user, test, type and patient ids. The same fields go into
     * a JSONObject for the server and a ContentValues row for offline storage, so both paths carry
     * the same data.
     */
    public void uploadImage(String imagestring) {
        JSONObject params = new JSONObject();
        final ContentValues values = new ContentValues();
        try {
            params.put("userId", PreferenceStorage.getIntPref(CameraActivity.this, "user_id"));
            values.put("userId", PreferenceStorage.getIntPref(CameraActivity.this, "user_id"));
            if (mTestDetail != null && DataValidator.isValid(mTestDetail.getId())) {
                String testid = getTestId(mTestDetail.getId());
                // If the id is not numeric, parseInt throws and the catch below logs it; the
                // fields after that point, scanImage among them, are then left out of both
                // objects.
                params.put("testId", Integer.parseInt(testid));
                params.put("testType", mTestType);
                values.put("testId", Integer.parseInt(testid));
                values.put("testType", mTestType);
            }
            if (idVal > 0) {
                params.put("patientId", idVal);
                values.put("patientId", idVal);
            }
            params.put("scanImage", imagestring);
            values.put("scanImage", imagestring);
            Log.d("testid:" + params.getInt("testId") + " testType " + mTestType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DataValidator.isNetworkAvailable(CameraActivity.this)) {
            String val = getString(R.string.Uploading_image);
            String localval = DataHolder.getInstance().getValueByKey("uploading_image");
            if (DataValidator.isValid(localval)) {
                val = localval;
            }
            progressDialogHelper.showProgressDialog(val);
            // The stored response is cleared before the request, so only a success from this
            // upload can set it again.
            DataHolder.getInstance().setmCurrentSuccesfulResponse(null);
            MedicalTestServer.getInstance(CameraActivity.this).executePostRequest(params, Constant.ANALYZERS, new IServiceListener() {
                @Override
                public void onSuccess(int resultCode, Object result) {
                    android.util.Log.d(TAG, "On Image upload success");
                    // First success of a dual-sided test: the capture views come back and the user
                    // is asked to flip; the second success goes to the else branch.
                    if (mTestDetail != null && mTestDetail.getDualSide() > 0 && !mBothSidesSent) {
                        mBothSidesSent = true;
                        makeViewsVisibleForDualSide();
                        showFlipAlertDialog();
                    } else {
                        // Final result: refreshes the profile counters and parses the analyzer's
                        // JSON into the result view.
                        checkifCalibrationDone();
                        mToolbarLayout.setVisibility(View.VISIBLE);
                        menuImage.setVisibility(View.VISIBLE);
                        if (result instanceof JSONObject) {
                            parseResult((JSONObject) result);
                        }
                    }
                    // Hidden in both branches, after the flip dialog or the result view is set up.
                    progressDialogHelper.hideProgressDialog();
                }

                @Override
                public void onError(String erorr) {
                    android.util.Log.e(TAG, "error uploading image " + erorr);
                    FirebaseCrash.report(new Throwable("error while uploading image is " + erorr));
                    progressDialogHelper.hideProgressDialog();
                    // A token-expiry message sends the user to login; any other error shows a
                    // generic failure alert while the screen keeps its cropped state.
                    if (DataValidator.isValid(erorr) && erorr.equalsIgnoreCase("Expired JWT Token")) {
                        sessionExpired();
                    } else {
                        AlertDialogHelper.showSimpleAlertDialog(CameraActivity.this, getString(R.string.test_fail));
                    }
                }
            });
        } else {
            android.util.Log.d(TAG, "store image locally");
            // Offline: the row goes to the provider's table and the activity finishes with
            // RESULT_OK.
            getContentResolver().insert(DataProvider.TABLE_NAME_URI, values);
            progressDialogHelper.hideProgressDialog();
            AlertDialogHelper.showSimpleAlertDialog(this, "No Network connection available.Test will be uploaded when connection is available");
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Maps the server JSON to TestAnalyzerResponse with Gson and switches the screen to show the
     * result. A testResult above zero counts as a pass, and the cropped image and response are
     * stored in DataHolder for the Next button and the result screen. Otherwise the help and redo
     * buttons appear. The HTML body, if any, is shown in the result WebView.
     */
    private void parseResult(JSONObject result) {
        android.util.Log.d(TAG, "Parse result");
        TestAnalyzerResponse testAnalyzerResponse = new Gson().fromJson(result.toString(),
                TestAnalyzerResponse.class);
        if (testAnalyzerResponse != null) {
            try {
                help.setVisibility(View.INVISIBLE);
                mTimerLayout.setVisibility(View.GONE);
                mTimerInstructionsBtn.setVisibility(View.GONE);
                android.util.Log.d(TAG, "result code is " + testAnalyzerResponse.getTestResult());
                if (testAnalyzerResponse.getTestResult() > 0){
                    android.util.Log.d(TAG,"test success");
                    android.util.Log.d(TAG, "test id is " + testAnalyzerResponse.getTestId());
                    mCalibNextBtn.setVisibility(View.VISIBLE);
                    DataHolder.getInstance().setmTestPassed(true);
                    testAnalyzerResponse.setCroppedBitmap(mCurrentCroppedImg);
                    DataHolder.getInstance().setmCurrentSuccesfulResponse(testAnalyzerResponse);
                    mCalibHelpBtn.setVisibility(View.INVISIBLE);
                    mCalibRedoBtn.setVisibility(View.INVISIBLE);
                    // A passing test with id 1 also sets the firstTimeLaunch preference to false.
                    if (testAnalyzerResponse.getTestId() == 1) {
                        android.util.Log.d(TAG, "calibration test");
                        PreferenceStorage.saveBooleanPref(CameraActivity.this, "firstTimeLaunch", false);

                    }
                } else {
                    //show onscreen button to redo or calib help buttons
                    mCalibHelpBtn.setVisibility(View.VISIBLE);
                    mCalibRedoBtn.setVisibility(View.VISIBLE);
                    mCalibNextBtn.setVisibility(View.GONE);
                }
                if (testAnalyzerResponse.getJsonResponse() != null) {

                    android.util.Log.d(TAG, "response is" + testAnalyzerResponse.getJsonResponse());
                    String text = testAnalyzerResponse.getJsonResponse();
                    if (DataValidator.isValid(text)) {
                        tv_response.setVisibility(View.VISIBLE);
                        // The server's HTML is loaded as a data page with JavaScript enabled.
                        tv_response.getSettings().setJavaScriptEnabled(true);
                        tv_response.loadData(text, "text/html",
                                "UTF-8");
                        android.util.Log.d(TAG, "setting test image to visible");
                    }
                } else {
                    Toast.makeText(this, "Empty html response received", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                android.util.Log.e(TAG, "Exception uploading image ");
                progressDialogHelper.hideProgressDialog();
                if (e != null && e.getMessage() != null) {
                    android.util.Log.e(TAG, "Error message is " + e.getMessage());
                    AlertDialogHelper.showSimpleAlertDialog(CameraActivity.this, e.getMessage());
                } else {
                    AlertDialogHelper.showSimpleAlertDialog(CameraActivity.this, getString(R.string.test_fail));
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        android.util.Log.d(TAG, "onPause");
    }

    /**
     * Releases the camera and clears the field, so the countdown and the next onStart see that
     * none is held.
     */
    private void releaseCamera() {
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAlertPositiveClicked(int tag) {
    }

    @Override
    public void onAlertNegativeClicked(int tag) {
    }

    /**
     * After a final upload, fetches the user's profile and stores forcecalibrate and testCounter,
     * the latter under the "testsleft" key. Each field is read only if present, a bad value skips
     * just that field, and request errors are only logged.
     */
    private void checkifCalibrationDone() {
        android.util.Log.d(TAG, "check calibration " + mTestDetail.getId());
        if (mTestDetail != null && mTestDetail.getId() != null) {
            android.util.Log.d(TAG, "perform force calibration check");
            // The profile URL is the base path with the numeric user id appended.
            String url = Constant.PROFILE_DATA + PreferenceStorage.getIntPref(this, "user_id");
            MedicalTestServer.getInstance(this).executeGetRequest(url, new IServiceListener() {
                @Override
                public void onSuccess(int resultCode, Object result) {
                    android.util.Log.d(TAG, "response is " + result.toString());
                    if (result instanceof JSONObject) {
                        JSONObject jObj = (JSONObject) result;
                        if (jObj.has("forcecalibrate")) {
                            try {
                                int forcecalibrate = jObj.getInt("forcecalibrate");
                                PreferenceStorage.saveIntPref(CameraActivity.this, "forcecalibrate", forcecalibrate);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (jObj.has("testCounter")) {
                            try {
                                int count = jObj.getInt("testCounter");
                                android.util.Log.d(TAG, "Tests left count is " + count);
                                PreferenceStorage.saveIntPref(CameraActivity.this, "testsleft", count);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }

                @Override
                public void onError(String erorr) {
                    android.util.Log.e(TAG, "error fetching profile data");
                }
            });
        }
    }


    /**
     * Redo after a failed result: restarts this activity with the same extras and noAnimation set
     * to true, so the new instance skips the countdown, then closes this one.
     */
    private void retakePicture() {
        Intent intent = new Intent(this,
                CameraActivity.class);
        if (mTestDetail != null) {
            intent.putExtra("des", mTestDetail);
        }
        if (mPatientinfo != null) {
            intent.putExtra("patientinfo", mPatientinfo);
        }
        intent.putExtra("id", idVal);
        intent.putExtra("testType", mTestType);
        intent.putExtra("noAnimation", true);
        startActivity(intent);
        finish();
    }

    // when session expires
    private void sessionExpired() {
        android.util.Log.d(TAG, "session expired");
        Toast.makeText(this, DataHolder.getInstance().getLocalizedDataForKey("session_expired"), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, LoginActivity.class);
        // Opens the login screen with the NEW_TASK and CLEAR_TOP flags; this method does not call
        // finish itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The camera is released when the activity is no longer visible, and the views built on it
        // are removed so onWindowFocusChanged can rebuild them after the next onStart.
        releaseCamera();
        if (mOverlayImage != null) {
            mParentLayout.removeView(mOverlayImage);
        }
        if (cameraPreview != null) {
            mParentLayout.removeView(cameraPreview);
        }
        if (mCropBorder != null) {
            mParentLayout.removeView(mCropBorder);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cancels a running countdown so its onFinish cannot fire and try to capture after the
            // activity is destroyed.
            if (mTimer != null) {
                mTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        android.util.Log.d(TAG, "onDestroy");
    }
}
