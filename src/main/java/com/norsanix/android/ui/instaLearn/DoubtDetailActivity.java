/*
 * Shows one help request to a teacher and lets them accept it, open a chat about it, or mark it
 * resolved. onCreate reads the request and user parcels from the launch intent or saved state,
 * fills the text fields, wires the buttons and loads the attached image, using a copy already on
 * disk before the remote URL. Accept and mark-resolved do not reach the server themselves: they
 * send a local broadcast and wait, with a progress dialog showing, for a success or failure
 * broadcast. The receiver, registered only between onStart and onStop, handles that result and
 * updates the parcel's statuses, which updateButtonVisibility maps to the visible controls.
 */
package com.norsanix.android.ui.instaLearn;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.InstaLearnConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.instaLearn.InstaHelpParcel;
import com.norsanix.android.ui.AbstractToolBarActivity;
import com.norsanix.android.ui.chat.ChatWindowActivity;
import com.norsanix.android.ui.common.tasks.SaveImageTask;
import com.norsanix.student.R;

import java.io.File;
import java.util.Date;

public class DoubtDetailActivity extends AbstractToolBarActivity {

    private static final String TAG = DoubtDetailActivity.class.getSimpleName();

    private TextView questionView;
    private TextView gradeView;
    private TextView subjectView;
    private TextView timeView;
    private RelativeLayout imageLayout;
    private ImageView attachmentView;
    private ProgressBar imageProgressBar;
    private LinearLayout markResolvedContainer;

    private RelativeLayout sendSolutionButton;
    private Button markResolveButton;
    private Button acceptButton;

    /**
     * To indicate for the progress
     */
    private ProgressDialog progressDialog;

    private InstaHelpParcel instaHelpParcel;
    private UserParcel userParcel;
    private Tracker tracker;

    /**
     * Filled with the four result actions in onCreate and used in onStart to register the
     * receiver; onStart always runs after onCreate, so the filter is complete by then.
     */
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        intentFilter = new IntentFilter();
        // A null bundle means a fresh launch, so the parcels come from the intent extras;
        // otherwise they come from the keys written in onSaveInstanceState.
        if(savedInstanceState == null) {
            instaHelpParcel = getIntent().getParcelableExtra("insta_request");
            userParcel = getIntent().getParcelableExtra("user_data");
        } else {
            instaHelpParcel = savedInstanceState.getParcelable("insta_request");
            userParcel = savedInstanceState.getParcelable("user_data");
        }
        // The title and all the bindings below read instaHelpParcel, so whoever starts this
        // activity must supply the "insta_request" parcel.
        toolbar.setTitle("Request by " + AppUtils.getNameCaseString(instaHelpParcel.getUserName()));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        tracker = BaseApp.getTracker();

        // Only these four actions reach the receiver; a new result action needs both an entry here
        // and a branch in onReceive.
        intentFilter.addAction("com.norsanix.common.instantsession.action.NOTIFY_ACCEPT_DOUBT_SUCCESS");
        intentFilter.addAction("com.norsanix.common.instantsession.action.NOTIFY_ACCEPT_DOUBT_FAILURE");
        intentFilter.addAction("com.norsanix.common.instantsession.action.NOTIFY_MARK_DOUBT_RESOLVE_SUCCESS");
        intentFilter.addAction("com.norsanix.common.instantsession.action.NOTIFY_MARK_DOUBT_RESOLVE_FAILURE");
        progressDialog = new ProgressDialog(this);
        // The dialog can be cancelled with back, but the buttons disabled by a click stay disabled
        // until a result broadcast re-enables them.
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        questionView = (TextView) findViewById(R.id.questionView);
        gradeView = (TextView) findViewById(R.id.gradeView);
        subjectView = (TextView) findViewById(R.id.subjectView);
        timeView = (TextView) findViewById(R.id.timeView);
        imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
        attachmentView = (ImageView)findViewById(R.id.doubt_attachment_view);
        imageProgressBar = (ProgressBar) findViewById(R.id.image_progress_bar);
        markResolvedContainer = (LinearLayout) findViewById(R.id.mark_resolved_container);

        sendSolutionButton = (RelativeLayout) findViewById(R.id.send_solution_button);
        sendSolutionButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event label is the doubt id and custom dimension 2 carries the click time as
                // a Date string; the same pattern is used for the other buttons.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("DOUBT_DETAIL_WINDOW").setAction("SEND_SOLUTION_CLICKED")
                        .setLabel(instaHelpParcel.getDoubtId() + "").setCustomDimension(2,
                                new Date().toString()).build());

                openChatWindow();
            }
        });

        markResolveButton = (Button)findViewById(R.id.mark_resolve_button);
        markResolveButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.setMessage(getString(R.string.mark_doubt_wait));
                progressDialog.show();
                // Both the resolve and the send-solution controls are disabled so neither can be
                // used while the request is pending; each result branch in the receiver turns both
                // back on.
                markResolveButton.setEnabled(false);
                sendSolutionButton.setEnabled(false);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("DOUBT_DETAIL_WINDOW").setAction("MARK_RESOLVED_CLICKED")
                        .setLabel(instaHelpParcel.getDoubtId() + "").setCustomDimension(2,
                                new Date().toString()).build());
                // "id" carries the broadcast id and "to" carries the doubt id; the accept request
                // below sends the same pair.
                final Intent intent = new Intent("com.norsanix.common.instantsession.action.MARK_DOUBT_RESOLVE");
                intent.putExtra("id", instaHelpParcel.getBroadcastId());
                intent.putExtra("to", instaHelpParcel.getDoubtId());
                sendLocalBroadcast(intent);
            }
        });
        acceptButton = (Button)findViewById(R.id.accept_button);
        acceptButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.setMessage(getString(R.string.accept_doubt_wait));
                progressDialog.show();
                // Only the accept button is disabled here; the two accept result branches
                // re-enable it.
                acceptButton.setEnabled(false);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("DOUBT_DETAIL_WINDOW").setAction("DOUBT_ACCEPTED_CLICKED")
                        .setLabel(instaHelpParcel.getDoubtId() + "").setCustomDimension(2,
                                new Date().toString()).build());
                final Intent intent = new Intent("com.norsanix.common.instantsession.action.GET_ACCEPT_DOUBT");
                intent.putExtra("id", instaHelpParcel.getBroadcastId());
                intent.putExtra("to", instaHelpParcel.getDoubtId());
                sendLocalBroadcast(intent);
            }
        });

        questionView.setText(instaHelpParcel.getQuestion());
        gradeView.setText(instaHelpParcel.getGrade());
        // The creation time, in milliseconds, is shown relative to now in abbreviated form rather
        // than as a date.
        timeView.setText(DateUtils.getRelativeTimeSpanString(instaHelpParcel.getCreationTime(), System.currentTimeMillis(),DateUtils.FORMAT_ABBREV_RELATIVE));
        subjectView.setText(instaHelpParcel.getSubject());
        loadAttachment();
    }
    private void loadAttachment()
    {
        // TextUtils.isEmpty is true for both null and "", so a request without an attachment hides
        // the whole image area. getLocalImagePath calls substring on the URL, so it is only
        // reached inside this branch.
        if(!TextUtils.isEmpty(instaHelpParcel.getAttachmentUrl()))
        {
            imageLayout.setVisibility(View.VISIBLE);
            imageProgressBar.setVisibility(View.VISIBLE);
            imageLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap opens the viewer only once loading has finished (progress bar hidden)
                    // and a local file exists; an image shown only from the network does nothing
                    // on tap.
                    if(!imageProgressBar.isShown()
                        && getLocalImagePath() != null) {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        try {
                            // A FileProvider content URI plus FLAG_GRANT_READ_URI_PERMISSION lets
                            // the external viewer read the app's file. FLAG_ACTIVITY_NO_HISTORY
                            // keeps the viewer out of the back stack.
                            i.setDataAndType(FileProvider.getUriForFile(DoubtDetailActivity.this,
                                    AppConstants.FILE_PROVIDER_AUTHORITY, new File(getLocalImagePath())), "image/*");
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(i);
                        } catch (Exception e) {
                            // Failures here, such as getUriForFile throwing
                            // IllegalArgumentException for a path outside the provider's
                            // configured roots, are logged instead of ending the activity.
                            Log.w(TAG, "something unexpected happened, don't crash: " +e.getMessage(), e);
                        }
                    }
                }
            });
            // A file already on disk is loaded directly, and the progress bar is hidden at once
            // without waiting for Glide.
            if(getLocalImagePath() != null) {
                Glide.with(this)
                        .load(getLocalImagePath())
                        .diskCacheStrategy( DiskCacheStrategy.RESULT )
                        .placeholder( R.drawable.doubt_detail_zero_level)
                        .into(attachmentView);

                imageProgressBar.setVisibility(View.GONE);
            } else {
                // asBitmap makes the listener receive a decoded Bitmap, which onResourceReady
                // hands to SaveImageTask.
                Glide.with(this)
                        .load(instaHelpParcel.getAttachmentUrl())
                        .asBitmap()
                        .diskCacheStrategy( DiskCacheStrategy.RESULT )
                        .placeholder( R.drawable.doubt_detail_zero_level)
                        .listener( new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                imageProgressBar.setVisibility(View.GONE);
                                // Returning false lets Glide continue its default handling, so the
                                // placeholder and error display still apply.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Only a bitmap not served from Glide's memory cache is passed to
                                // SaveImageTask, which runs on the shared thread pool so the write
                                // happens off the main thread.
                                if(!isFromMemoryCache) {
                                    new SaveImageTask(instaHelpParcel.getAttachmentUrl()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resource);
                                }
                                imageProgressBar.setVisibility(View.GONE);
                                // Returning false lets Glide put the bitmap into attachmentView
                                // itself.
                                return false;
                            }
                        })
                        .into(attachmentView);
            }
        } else {
            imageLayout.setVisibility(View.GONE);
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_doubt_detail;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
        // These keys must match those read back in onCreate; without them the restored activity
        // would have null parcels.
        outState.putParcelable("insta_request" , instaHelpParcel);
        outState.putParcelable("user_data" , userParcel);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // Local broadcasts sent while the activity is stopped are not delivered to it, because the
        // receiver is registered only between onStart and onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        // The controls are recomputed on every start. For example, after a successful accept sets
        // both statuses to ACCEPTED and opens the chat, returning here runs this and shows the
        // mark-resolved container.
        updateButtonVisibility();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the activity; other items go to the superclass.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    /**
     * Sends the intent through {@link LocalBroadcastManager#sendBroadcast(Intent)}.
     * @param intent the intent to broadcast.
     */
    private void sendLocalBroadcast(final Intent intent) {
        // A local broadcast stays inside the app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Shows the accept button or the mark-resolved controls depending on the status
     * of the {@link InstaHelpParcel}.
     */
    private void updateButtonVisibility() {
        // There are three cases. Both statuses ACCEPTED shows the mark-resolved controls. A doubt
        // status of SOLUTION_SUBMITTED, whatever the broadcast status, hides both. Any other
        // value, including null, shows the accept button. Putting the constant first in each
        // equals avoids a null dereference.
        if (InstaLearnConstants.BroadcastStatus.ACCEPTED.toString().equals(instaHelpParcel.getBroadcastStatus())
                && InstaLearnConstants.DoubtStatus.ACCEPTED.toString().equals(instaHelpParcel.getDoubtStatus())) {
            acceptButton.setVisibility(View.GONE);
            markResolvedContainer.setVisibility(View.VISIBLE);
        } else if (InstaLearnConstants.DoubtStatus.SOLUTION_SUBMITTED.toString().equals(instaHelpParcel.getDoubtStatus())) {
            acceptButton.setVisibility(View.GONE);
            markResolvedContainer.setVisibility(View.GONE);
        }else {
            acceptButton.setVisibility(View.VISIBLE);
            markResolvedContainer.setVisibility(View.GONE);
        }
    }

    private String getLocalImagePath()
    {
        String imageUrl= instaHelpParcel.getAttachmentUrl();
        // Takes the text after the last '/' and turns each "%20" into '_'. For example,
        // ".../files/my%20pic.jpg" becomes "my_pic.jpg". A URL with no '/' gives lastIndexOf -1,
        // so the whole string is used.
        String filename=imageUrl.substring(imageUrl.lastIndexOf('/')+1,imageUrl.length());
        filename=filename.replaceAll("%20","_");
        // Returns the absolute path only when the file already exists under
        // AppUtils.getImageFilePath(); null tells the callers that there is no local copy.
        File file=new File(AppUtils.getImageFilePath().getAbsolutePath()+File.separator+filename );
        if(file.exists())
        {
            return file.getAbsolutePath();
        }
        return null;
    }

    private void openChatWindow() {
        Intent chatIntent = new Intent(this, ChatWindowActivity.class);
        final Bundle bundle = new Bundle();
        // The logged-in user is the sender and the request's author is the chat partner.
        // Availability is always passed as ONLINE, with no new messages and auto-download on.
        bundle.putLong("sender_id", userParcel.getUserId());
        bundle.putLong("user_id", instaHelpParcel.getUserId());
        bundle.putString("user_name", instaHelpParcel.getUserName());
        bundle.putString("user_availability", ChatConstants.ChatOnlineStatus.ONLINE.toString());
        bundle.putInt("new_message_count", 0);
        bundle.putBoolean("is_auto_download_enabled", true);
        chatIntent.putExtras(bundle);
        startActivity(chatIntent);
    }

    private void closeActivity() {
        this.finish();
    }

    /**
     * Each branch dismisses the dialog if it is showing and re-enables the controls that the
     * matching click disabled, before reacting to the result.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.d(TAG, "onReceive: " + intent.getAction());

                if (TextUtils.equals(intent.getAction(), "com.norsanix.common.instantsession.action.NOTIFY_ACCEPT_DOUBT_SUCCESS")) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    acceptButton.setEnabled(true);
                    // The statuses are changed only in the local parcel. They affect the visible
                    // controls at the next updateButtonVisibility, on onStart after returning from
                    // the chat window.
                    instaHelpParcel.setBroadcastStatus(InstaLearnConstants.BroadcastStatus.ACCEPTED.toString());
                    instaHelpParcel.setDoubtStatus(InstaLearnConstants.DoubtStatus.ACCEPTED.toString());
                    openChatWindow();

                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.common.instantsession.action.NOTIFY_ACCEPT_DOUBT_FAILURE")) {
                    // Assumes failure broadcasts carry extras. A "reason" of
                    // BROADCAST_ALREADY_ACCEPTED gets a specific message; any other value, or
                    // none, shows the generic error.
                    String errorType = intent.getExtras().getString("reason");
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    acceptButton.setEnabled(true);
                    if (errorType != null && errorType.equals("BROADCAST_ALREADY_ACCEPTED")) {
                        Snackbar.make(timeView, "Request Already Accepted By Another Teacher", Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(timeView, R.string.error, Snackbar.LENGTH_LONG).show();
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.common.instantsession.action.NOTIFY_MARK_DOUBT_RESOLVE_SUCCESS")) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        markResolveButton.setEnabled(true);
                        sendSolutionButton.setEnabled(true);
                        // SOLUTION_SUBMITTED makes updateButtonVisibility hide both the accept
                        // button and the mark-resolved controls right away.
                        instaHelpParcel.setDoubtStatus(InstaLearnConstants.DoubtStatus.SOLUTION_SUBMITTED.toString());
                        updateButtonVisibility();
                        Snackbar snackbar = Snackbar.make(timeView, R.string.mark_resolve_success, Snackbar.LENGTH_SHORT);
                        // When this snackbar is dismissed, snackbarCallback finishes the activity,
                        // so a successful resolve closes the screen after the message.
                        snackbar.setCallback(snackbarCallback);
                        snackbar.show();

                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.common.instantsession.action.NOTIFY_MARK_DOUBT_RESOLVE_FAILURE")) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    markResolveButton.setEnabled(true);
                    sendSolutionButton.setEnabled(true);
                    Snackbar.make(timeView, R.string.error, Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * onDismissed runs for every dismissal event (timeout, swipe or replacement), so the activity
     * closes whichever way the success snackbar goes away.
     */
    private Snackbar.Callback snackbarCallback = new Snackbar.Callback() {
        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            super.onDismissed(snackbar, event);
            closeActivity();
        }
    };
}
