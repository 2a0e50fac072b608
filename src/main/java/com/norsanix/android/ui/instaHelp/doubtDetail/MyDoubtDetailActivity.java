/*
 * Shows the full detail of one asked doubt: question, attachment image, grade, subject and status,
 * plus an open-chat button once a teacher is assigned or a solution is in. createIntent packs the
 * model and user into the intent. onCreate reads them back, from the intent on first launch or
 * from saved state after recreation, which onSaveInstanceState writes under the same keys. It then
 * calls showQuestion, which fills the views and records the model in currentQuestion for the two
 * click handlers.
 */
package com.norsanix.android.ui.instaHelp.doubtDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.CompatUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.reporting.GAAskDoubtAnalyticsTracker;
import com.norsanix.android.reporting.IAskDoubtAnalyticsTracker;
import com.norsanix.android.ui.base.BaseActivity;
import com.norsanix.android.ui.chat.ChatWindowActivity;
import com.norsanix.android.ui.common.CustomFlowLayout;
import com.norsanix.android.ui.common.multipleimageselect.Image;
import com.norsanix.android.ui.common.tasks.SaveImageTask;
import com.norsanix.android.ui.instaHelp.askDoubt.QuestionViewModel;
import com.norsanix.engine.rest.instaHelp.PostDoubtResponse;
import com.norsanix.student.R;

import java.io.File;

import junit.framework.Assert;

public class MyDoubtDetailActivity extends BaseActivity {
    private static final String TAG = MyDoubtDetailActivity.class.getSimpleName();
    @Bind(R.id.im_attachment)
    ImageView imAttachment;
    @Bind(R.id.view_tags)
    CustomFlowLayout viewTags;
    @Bind(R.id.tv_question)
    TextView tvQuestion;
    @Bind(R.id.tv_grade)
    TextView tvGrade;
    @Bind(R.id.tv_subject)
    TextView tvSubject;
    @Bind(R.id.btn_open_chat)
    Button btnOpenChat;
    @Bind(R.id.view_status)
    LinearLayout viewStatus;
    @Bind(R.id.tv_status)
    TextView tvStatus;

    /**
     * Restored in onCreate and written back in onSaveInstanceState; the click handlers read
     * currentQuestion instead.
     */
    private QuestionViewModel question;
    private UserParcel user;
    /**
     * Set by every showQuestion call and read by onOpenChat and onOpenImage.
     */
    private QuestionViewModel currentQuestion;
    /**
     * Assigned only at the end of onCreate, after showQuestion has run, and used by both click
     * handlers.
     */
    private IAskDoubtAnalyticsTracker analyticsTracker;

    /**
     * The keys "user" and "model" must match those read in onCreate and written in
     * onSaveInstanceState.
     */
    public static Intent createIntent(Context context, QuestionViewModel question, UserParcel user) {
        Intent intent = new Intent(context, MyDoubtDetailActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("model", question);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_doubt_detail);
        // Binding follows setContentView and precedes showQuestion, which writes the bound fields.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        configureActionBar(getToolbar());

        // On recreation the saved bundle wins over the intent. On first launch getExtras must be
        // non-null, which holds when the activity is started through createIntent.
        question = savedInstanceState == null
                ? intent.getExtras().getParcelable("model")
                : savedInstanceState.getParcelable("model");

        user = savedInstanceState == null
                ? intent.getExtras().getParcelable("user")
                : savedInstanceState.getParcelable("user");
        showQuestion(question);
        this.analyticsTracker = GAAskDoubtAnalyticsTracker.getInstance(App.getTracker());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("model", question);
        outState.putParcelable("user", user);
    }

    /**
     * Safe to call again with another model, because imAttachment, viewStatus, the status colour
     * and btnOpenChat are each set anew. For example, after an INITIATED model, an ACCEPTED one
     * resets the colour to text_primary and shows the chat button.
     */
    public void showQuestion(final QuestionViewModel question) {
        Log.df(TAG, "::setQuestion:: question = [" + question + "]");
        this.currentQuestion = question;
        tvQuestion.setText(getString(R.string.ask_doubt_question, question.getQuestion()));
        // Glide gets this activity, so this load follows this activity's lifecycle.
        RequestManager requestManager = Glide.with(this);
        Image attachment = question.getAttachment();
        // The image is shown first so that an earlier hide is undone; the final else branch hides
        // it again when there is nothing to load.
        showViews(imAttachment);

        if (attachment != null && attachment.path != null) {
            requestManager
                    .load(new File(attachment.path))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imAttachment);
        } else if (attachment != null && attachment.remoteUrl != null) {
            // Loaded as a Bitmap so that the listener receives the decoded bitmap it can hand to
            // SaveImageTask.
            requestManager
                    .load(attachment.remoteUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide carry on with its default failure
                            // handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Only a bitmap that did not come from the memory cache is saved.
                            // THREAD_POOL_EXECUTOR lets the save run alongside other AsyncTasks
                            // rather than waiting on the default serial executor. Returning false
                            // still lets Glide put the bitmap into imAttachment.
                            if (!isFromMemoryCache) {
                                new SaveImageTask(question.getAttachment().remoteUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resource);
                            }
                            return false;
                        }
                    })
                    .into(imAttachment);
        } else {
            setViewsGone(imAttachment);
        }
        tvGrade.setText(getString(R.string.ask_doubt_grade, question.getGradeInfo().getGrade()));
        tvSubject.setText(question.getGradeInfo().getSubject());
        PostDoubtResponse.Status status = question.getStatus();
        showViews(viewStatus);
        // The default colour is reset here because only some cases below set their own.
        tvStatus.setTextColor(CompatUtils.getColor(this, R.color.text_primary));
        switch (status) {
            case INITIATED:
            case BROADCASTED:
                setViewsGone(btnOpenChat);
                tvStatus.setText(R.string.ask_doubt_state_waiting);
                tvStatus.setTextColor(CompatUtils.getColor(this, R.color.light_sea_green));
                break;
            case ACCEPTED:
                // getAssignedTo must be non-null for ACCEPTED, or formatting the teacher's name
                // throws.
                tvStatus.setText(getString(R.string.ask_doubt_state_teacher_found, question.getAssignedTo().getFullName()));
                showViews(btnOpenChat);
                break;
            case SOLUTION_SUBMITTED:
                tvStatus.setText(R.string.resolved);
                tvStatus.setTextColor(CompatUtils.getColor(this, R.color.primary));
                showViews(btnOpenChat);
                break;
        }
    }

    /**
     * showQuestion shows this button only for ACCEPTED and SOLUTION_SUBMITTED. The asserts throw
     * AssertionFailedError before any intent is built if the model or its assigned teacher is
     * missing.
     */
    @OnClick(R.id.btn_open_chat)
    public void onOpenChat() {
        Log.vf(TAG, "::onOpenChat::");
        this.analyticsTracker.goToChatFromMyDoubtClicked();
        Assert.assertNotNull(currentQuestion);
        Assert.assertNotNull(currentQuestion.getAssignedTo());
        startActivity(ChatWindowActivity.createIntent(this, currentQuestion.getAssignedTo(), user));
    }

    /**
     * The image is gone, and so cannot be tapped, when there is no attachment. This handler always
     * passes the attachment's remoteUrl, even when the image was loaded from a local path.
     */
    @OnClick(R.id.im_attachment)
    public void onOpenImage() {
        Log.vf(TAG, "::onOpenImage::");
        this.analyticsTracker.expandImageClicked();
        AppUtils.openImageInGallery(this, currentQuestion.getAttachment().remoteUrl);
    }
}
