/*
 * A list row that shows one asked doubt. The constructor inflates the row layout into this frame
 * and binds its widgets, and setQuestion then fills them from a QuestionViewModel. setQuestion
 * sets the question text and loads the attachment with Glide, from a local file if it has a path
 * or else from its remote URL. It also shows grade and subject, and picks either the status text
 * or the resolved marker from the question's status. init must have run before setQuestion, since
 * setQuestion writes the fields that ButterKnife.bind fills.
 */
package com.norsanix.android.ui.instaHelp.doubtDetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ui.base.BaseFrameLayout;
import com.norsanix.android.ui.common.multipleimageselect.Image;
import com.norsanix.android.ui.instaHelp.askDoubt.QuestionViewModel;
import com.norsanix.student.R;

import java.io.File;

public class DoubtRowView extends BaseFrameLayout{

    private static final String logTag = DoubtRowView.class.getSimpleName();

    @Bind(R.id.im_attachment)
    ImageView imAttachment;
    @Bind(R.id.tv_status)
    TextView tvStatus;
    @Bind(R.id.tv_question)
    TextView tvQuestion;
    @Bind(R.id.tv_resolved)
    TextView tvResolved;
    @Bind(R.id.tv_grade)
    TextView tvGrade;
    @Bind(R.id.tv_subject)
    TextView tvSubject;

    public DoubtRowView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout is inflated with this view as parent, so its children hang directly off this
        // frame and ButterKnife.bind(this) can find their ids right after.
        LayoutInflater.from(context).inflate(R.layout.row_ask_doubt_recent_doubt, this);
        ButterKnife.bind(this);
    }

    public void setQuestion(QuestionViewModel question) {
        Log.df(logTag, "::setQuestion:: question = [" + question + "]");
        tvQuestion.setText(question.getQuestion());
        RequestManager requestManager = Glide.with(getContext());
        Image attachment = question.getAttachment();

        // A local path takes precedence over a remote URL. When the attachment is null or has
        // neither, no load starts and imAttachment keeps whatever image it held before.
        if (attachment != null && attachment.path != null) {
            requestManager
                    .load(new File(attachment.path))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imAttachment);
        }else if(attachment != null && attachment.remoteUrl != null){
            requestManager
                    .load(attachment.remoteUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imAttachment);
        }
        // getGradeInfo is dereferenced on both this line and the next, so the model needs grade
        // info set.
        tvGrade.setText(getString(R.string.ask_doubt_grade, question.getGradeInfo().getGrade()));
        tvSubject.setText(question.getGradeInfo().getSubject());
        // INITIATED and BROADCASTED share the waiting text. ACCEPTED formats the assigned
        // teacher's name, so getAssignedTo must be non-null in that state. SOLUTION_SUBMITTED
        // swaps the status text for the resolved marker. Any other status leaves both views as
        // they were.
        switch (question.getStatus()) {
            case INITIATED:
            case BROADCASTED:
                showViews(tvStatus);
                hideViews(tvResolved);
                tvStatus.setText(R.string.ask_doubt_state_waiting);
                break;
            case ACCEPTED:
                showViews(tvStatus);
                hideViews(tvResolved);
                tvStatus.setText(getString(R.string.ask_doubt_state_teacher_found, question.getAssignedTo().getFullName()));
                break;
            case SOLUTION_SUBMITTED:
                hideViews(tvStatus);
                showViews(tvResolved);
                break;
        }
    }
}
