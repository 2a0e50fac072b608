/*
 * Screen where the user writes a doubt, attaches one image from the gallery, the camera or a
 * doodle, and returns the doubt to the caller. Text and attachment collect in a
 * QuestionViewModel.Builder, which is restored from the launching intent or from saved state and
 * saved again when the activity is recreated. Picks return through onActivityResult and are pushed
 * into a one-slot ReplaySubject exposed as attachmentSelections, and button taps are passed on to
 * ComposeQuestionPresenter. A global layout listener tracks the keyboard height and swaps between
 * a horizontal and a vertical tool bar.
 */
package com.norsanix.android.ui.instaHelp.askDoubt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.CompatUtils;
import com.norsanix.Utilities.TextUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ui.base.BaseMVPActivity;
import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.base.DialogDescriptor;
import com.norsanix.android.ui.camera.CameraActivity;
import com.norsanix.android.ui.common.multipleimageselect.AlbumSelectActivity;
import com.norsanix.android.ui.common.multipleimageselect.Image;
import com.norsanix.android.ui.doodleview.DrawingViewActivity;
import com.norsanix.student.R;

import java.io.File;
import java.util.List;

import junit.framework.Assert;

import rx.Observable;
import rx.subjects.ReplaySubject;
import rx.functions.Func1;

public class ComposeQuestionActivity extends BaseMVPActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, ComposeQuestionMVP.View {

    static {
        // Enables AppCompat vector drawables from resources before any instance inflates its
        // layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static final String TAG = ComposeQuestionActivity.class.getSimpleName();

    @Bind(R.id.et_doubt)
    EditText etDoubt;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.view_tools_container)
    FrameLayout viewToolsContainer;

    private View horizontalTools;
    private View verticalTools;
    private View contentView;
    private boolean keyboardOpen;

    @Bind(R.id.im_attachment)
    ImageView imAttachment;

    /**
     * Holds the doubt being composed: the attachment is written as soon as it is shown, but the
     * question text is copied in only by collectDoubt.
     */
    private QuestionViewModel.Builder doubtBuilder = new QuestionViewModel.Builder();

    /**
     * Keeps only the latest emission, so a subscriber that arrives after a pick still gets that
     * image; null is pushed before each picker launch to replace an earlier pick.
     */
    private ReplaySubject<Image> imageSubject = ReplaySubject.createWithSize(1);

    /**
     * A Handler created during construction is tied to the main looper and is used to defer
     * reattaching the layout listener.
     */
    private Handler mainHandler = new Handler();

    /**
     * Refers to the submit button of whichever tool layout was bound last, which is the vertical
     * one because initVerticalTools runs second.
     */
    Button submitButton;

    /**
     * The doubt may be null, which opens an empty editor because onCreate skips restoring.
     */
    public static Intent newIntent(Context context, QuestionViewModel questionViewModel) {
        Intent intent = new Intent(context, ComposeQuestionActivity.class);
        intent.putExtra("doubt", questionViewModel);
        return intent;
    }

    /**
     * Reads the same "doubt" key that newIntent, onSaveInstanceState and finish(QuestionViewModel)
     * write, so callers can also read the result intent with it.
     */
    public static QuestionViewModel getDoubtFromIntent(Intent data) {
        return getDoubtFromBundle(data.getExtras());
    }

    private static QuestionViewModel getDoubtFromBundle(Bundle data) {
        return data.getParcelable("doubt");
    }

    /**
     * A subclass can override this to supply a different ComposeQuestionPresenter.
     */
    protected ComposeQuestionPresenter buildPresenter() {
        return new ComposeQuestionPresenter();
    }

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.vf(TAG, "::onCreate:: savedInstanceState = [" + savedInstanceState + "]");
        setContentView(R.layout.activity_compose_question);
        // Binding must happen before the tool layouts are inflated, because they are added to
        // viewToolsContainer.
        ButterKnife.bind(this);
        configureActionBar(toolbar);
        initHorizontalTools();
        initVerticalTools();

        QuestionViewModel outState;
        // A fresh launch reads the doubt from the intent; a recreated activity uses the copy
        // stored in onSaveInstanceState instead.
        if (savedInstanceState == null) {
            outState = getDoubtFromIntent(getIntent());
        } else {
            outState = getDoubtFromBundle(savedInstanceState);
        }

        if (outState != null) {
            String question = outState.getQuestion();
            doubtBuilder
                    .setQuestion(question)
                    .setAttachment(outState.getAttachment())
                    .setGradeInfo(outState.getGradeInfo());
            etDoubt.setText(question);
            // Puts the cursor after the restored text; for example, a 12-character question leaves
            // the selection at index 12.
            etDoubt.setSelection(etDoubt.getText().length());
            Image attachment = outState.getAttachment();
            if (attachment != null) {
                setImageAttachment(attachment);
            }
        }

        contentView = findViewById(android.R.id.content);
        assert contentView != null;
        // Keyboard tracking starts once the content view is found; see onGlobalLayout.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

    }

    private void initHorizontalTools() {
        // Inflated without attaching, so the horizontal bar waits unused until the keyboard opens.
        horizontalTools = LayoutInflater.from(this).inflate(R.layout.include_doubt_view_tools, viewToolsContainer, false);
        bindToolButtons(horizontalTools);
    }

    private void initVerticalTools() {
        verticalTools = LayoutInflater.from(this).inflate(R.layout.include_doubt_view_tools_vertical, viewToolsContainer, false);
        bindToolButtons(verticalTools);
        // The vertical bar is the one shown at start, which matches a closed keyboard.
        viewToolsContainer.addView(verticalTools);
    }

    private void bindToolButtons(View layout) {

        layout.findViewById(R.id.btn_take_pic).setOnClickListener(this);
        layout.findViewById(R.id.btn_attach).setOnClickListener(this);
        layout.findViewById(R.id.btn_doodle).setOnClickListener(this);
        layout.findViewById(R.id.btn_doodle).setOnClickListener(this);
        // Both layouts use the btn_submit id, so each is looked up inside its own layout and given
        // the post label.
        submitButton = (Button) layout.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        submitButton.setText(R.string.action_post);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a snapshot of the builder under the "doubt" key that onCreate reads back.
        outState.putParcelable("doubt", doubtBuilder.build());
    }

    @Override
    public void navigateToAddAttachment() {
        Log.vf(TAG, "::navigateToAddAttachment::");
        // Request code 102 is matched in onActivityResult, which emits only the first image that
        // was returned.
        startActivityForResult(AlbumSelectActivity.newIntent(this, 1), 102);
        // Pushing null evicts the previous pick from the replay buffer; attachmentSelections
        // filters the null out.
        imageSubject.onNext(null);
    }

    @Override
    public void navigateToTakePic() {
        Log.vf(TAG, "::navigateToTakePic::");
        // Request code 105; a capture marked for annotation is handed to the presenter instead of
        // the stream.
        startActivityForResult(CameraActivity.newIntent(this, true, "INSTA_HELP"), 105);
        imageSubject.onNext(null);
    }

    @Override
    public void navigateToDoodle() {
        Log.vf(TAG, "::navigateToDoodle::");
        startActivityForResult(DrawingViewActivity.newIntent(this, null, "INSTA_HELP"), 106);
        imageSubject.onNext(null);
    }

    @Override
    public Observable<CharSequence> doubtTextChanges() {
        // Emits nothing, so the editor text reaches the presenter only through collectDoubt on
        // submit, back or up.
        return Observable.empty();
    }

    @Override
    public void setImageAttachment(Image imageAttchment) {
        Log.vf(TAG, "::setImageAttachment:: imageAttchment = [" + imageAttchment + "]");
        // Shows the preview and records the attachment in the builder together, so the attachment
        // survives recreation through onSaveInstanceState.
        showViews(imAttachment);
        doubtBuilder.setAttachment(imageAttchment);
        // Loads from the local file path and caches the source data on disk.
        Glide.with(this)
                .load(new File(imageAttchment.path))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imAttachment);
    }

    private static Boolean hasImage(Image image) {
        return image != null;
    }

    @Override
    public Observable<Image> attachmentSelections() {
        // Drops the null markers pushed before each picker launch, so subscribers receive only
        // real images.
        return imageSubject.filter(new Func1<Image, Boolean>() {
            @Override
            public Boolean call(Image o) {
                return hasImage(o);
            }
        });
    }

    private QuestionViewModel.Builder collectDoubt() {
       // Copies the current editor text into the shared builder and returns that same builder, so
       // callers act on the activity's own state.
       return doubtBuilder.setQuestion(etDoubt.getText().toString());
    }

    @Override
    public void showNextButton(boolean show) {
        Log.vf(TAG, "::showNextButton:: show = [" + show + "]");
        // Updates both tool bars so the submit state matches whichever bar is attached.
        horizontalTools.findViewById(R.id.btn_submit).setEnabled(show);
        verticalTools.findViewById(R.id.btn_submit).setEnabled(show);
    }

    @Override
    public void finish(QuestionViewModel viewModel) {
        Log.vf(TAG, "::finish:: model = [" + viewModel + "]");
        Intent result = new Intent();
        // The result carries the doubt under the "doubt" key that getDoubtFromIntent reads.
        result.putExtra("doubt", viewModel);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.vf(TAG, "::onActivityResult:: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

        switch (requestCode) {
            case 102:
                if (resultCode == RESULT_OK) {
                    List<Image> images = AlbumSelectActivity.getSelectedImages(data);
                    imageSubject.onNext(images.get(0));
                } else {
                    // Any non-OK result, including a cancel, leaves the image stream open for a
                    // later pick.
                    Log.vf(TAG, "::onActivityResult:: no image");
                }
                break;
            case 105:
                if (resultCode == RESULT_OK) {
                    Image capturedImage = CameraActivity.getImage(data.getExtras());
                    // An annotated capture takes a detour through the presenter;
                    // navigateToAnnotatePicture reuses request 106, so the edited picture comes
                    // back through the doodle branch.
                    if (CameraActivity.isImageAnnotate(data.getExtras())) {
                        ((ComposeQuestionPresenter) presenter).annotateImage(capturedImage);
                    } else {
                        imageSubject.onNext(capturedImage);
                    }
                } else {
                    Log.vf(TAG, "::onActivityResult:: no image");
                }
                break;
            case 106:
                if (resultCode == RESULT_OK) {
                    Image image = DrawingViewActivity.getImage(data.getExtras());
                    imageSubject.onNext(image);
                } else {
                    Log.vf(TAG, "::onActivityResult:: no image");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The presenter handles back first, and only when handleHomeUp returns false does the
        // default back behaviour close the screen.
        if (!((ComposeQuestionPresenter) presenter).handleHomeUp(collectDoubt())) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                String question = etDoubt.getText().toString();
                // Text of three characters or fewer is rejected on the screen: "abc" shows the
                // toast, while "abcd" is submitted.
                if (TextUtils.isEmpty(question) ||
                        question.length() <= 3) {
                    Toast.makeText(this, R.string.error_doubt_text_too_short, Toast.LENGTH_SHORT).show();
                    return;
                }
                ((ComposeQuestionPresenter) presenter).submitDoubt(collectDoubt());
                break;
            case R.id.btn_take_pic:
                ((ComposeQuestionPresenter) presenter).openCamera();
                break;
            case R.id.btn_doodle:
                ((ComposeQuestionPresenter) presenter).openDoodle();
                break;
            case R.id.btn_attach:
                ((ComposeQuestionPresenter) presenter).openGallery();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the soft keyboard so it does not stay up after the screen is no longer visible.
        AppUtils.hideKeyboard(this, etDoubt);
    }


    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        int screenHeight = contentView.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - r.bottom;

        // The keyboard counts as open when the hidden strip is more than 15% of the root height:
        // with a 2000 px root the limit is 300 px, so a 600 px keypad counts as open and a 100 px
        // button bar does not.
        boolean open = keypadHeight > screenHeight * 0.15;

        // Layout passes that leave the keyboard state unchanged are ignored, so bars are swapped
        // only on an open or close change; the state starts as closed.
        if (open == keyboardOpen) {
            return;
        }

        keyboardOpen = open;
        Log.d(TAG, "keypadHeight = " + keypadHeight);
        // ensure that this listener is not called again till a decision has been made.
        CompatUtils.removeGlobalLayoutListener(contentView.getViewTreeObserver(), this);
        // Once the keyboard opens or closes, switch the editing tool set to match keyboard size
        try {
            // The container holds at most one bar because every swap clears it first, so its first
            // child is the bar on screen.
            final View currentTool = viewToolsContainer.getChildAt(0);
            if (open) {
                Log.vf(TAG, "::onGlobalLayout:: Keyboard open");
                if (currentTool == null || currentTool != horizontalTools) {
                    viewToolsContainer.removeAllViews();
                    viewToolsContainer.addView(horizontalTools);
                }
            } else {
                Log.vf(TAG, "::onGlobalLayout:: Keyboard closed");
                if (currentTool == null || currentTool != verticalTools) {
                    viewToolsContainer.removeAllViews();
                    viewToolsContainer.addView(verticalTools);
                }
            }
        } finally {
            // The finally block reattaches the listener even if the swap throws, and posting it
            // delays reattachment until after the layout pass that the swap itself triggers.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reattachLayoutListener();
                }
            });
        }
    }

    final void reattachLayoutListener() {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @OnClick(R.id.view_container)
    public void onClickEditor() {
        Log.vf(TAG, "::onClickEditor::");
        AppUtils.showKeyboard(this, etDoubt);
    }

    @Override
    public void showClosePrompt() {
        Log.vf(TAG, "::showClosePrompt::");
        DialogDescriptor.Builder builder = new DialogDescriptor.Builder();
        builder.setMessage(getString(R.string.close_prompt))
                .setPositiveButtonText(getString(R.string.yes))
                .setPositiveButtonClickRunnable(new Runnable() {
                    @Override
                    public void run() {
                        discardDoubt();
                    }
                });
        showDialog(builder.build());
    }

    final void discardDoubt() {
        ((ComposeQuestionPresenter) presenter).confirmClose();
    }

    @Override
    public void navigateToAnnotatePicture(Image image) {
        Log.vf(TAG, "::navigateToAnnotatePicture::");
        // Reuses request 106, so the annotated picture returns through the same branch as a
        // doodle.
        startActivityForResult(DrawingViewActivity.newIntent(this, image.path, "INSTA_HELP"), 106);
        imageSubject.onNext(null);
    }

    @Override
    public void navigateToPicFullView() {
        Log.vf(TAG, "::navigateToPicFullView::");
        // Builds a snapshot only to read the attachment; nothing happens when no image is
        // attached.
        QuestionViewModel model = doubtBuilder.build();
        if (model.getAttachment() != null) {
            String path = model.getAttachment().path;
            // An attachment that has no local path fails here, before any gallery intent is sent.
            Assert.assertNotNull(path);
            AppUtils.openImageWithAbsolutePathInGallery(this, path);
        }
    }

    @Override
    protected boolean interceptHomeUp() {
        // Uses the same presenter check as onBackPressed, so the toolbar up button and system back
        // behave alike.
        return ((ComposeQuestionPresenter) presenter).handleHomeUp(collectDoubt());
    }

    /**
     * Bound with debouncing by the view binder; asks the presenter to show the attached picture at
     * full size.
     */
    @OnClick(R.id.im_attachment)
    public void onClick() {
        ((ComposeQuestionPresenter) presenter).showFullImage();
    }
}
