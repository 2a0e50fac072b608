/*
 * Shows one CRM lead and lets the user change its status, dial the lead's number, or ask the
 * server to place a call, trading requests and results with other components over local
 * broadcasts. onCreate restores the lead, user data, status map and hint from the launch intent or
 * from saved state, registers statusReceiver and wires the views. onResume asks for the status map
 * when it is empty and arms a 30-second timeout. Each server request shows the shared
 * non-cancelable progress dialog, and statusReceiver dismisses it when the matching result
 * broadcast arrives. The statuses map goes from a display label to a status code and feeds the
 * drop-down list built in fillValuesInSpinner.
 */
package com.norsanix.android.ui.crm;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.CrmConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.crm.CrmLeadParcel;
import com.norsanix.android.ui.AbstractToolBarActivity;
import com.norsanix.student.R;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The layout comes from getLayoutId, and the toolbar field is used before setSupportActionBar in
 * onCreate.
 */
public class CrmLeadActivity extends AbstractToolBarActivity {

    private static final String TAG = CrmLeadActivity.class.getSimpleName();
    private Tracker tracker;
    private IntentFilter intentFilter = new IntentFilter();
    private UserParcel userData;
    private CrmLeadParcel lead;
    /**
     * Maps each status label shown to the user to the code sent with SET_LEAD_STATUS. An empty map
     * means the statuses have not been fetched yet, and onResume then requests them.
     */
    private HashMap<String, String> statuses = new HashMap<>();
    /**
     * One dialog is shared by every server request. It can't be cancelled, so only a result
     * broadcast or timeoutRunnable takes it down.
     */
    private ProgressDialog progressDialog;
    private AlertDialog errorDialog;
    /**
     * Created along with the activity on the main thread, so timeoutRunnable runs on the UI thread
     * and may touch dialogs.
     */
    private Handler handler = new Handler();
    private RelativeLayout bottomCallLayout;
    private TextView userNameView;
    private TextView userRoleView;
    private TextView userNumberView;
    private TextView userMessageView;
    private TextView statusView;
    /**
     * The label the server last confirmed. It is set from the lead in fillValuesInSpinner and
     * replaced by selectedStatus only on NOTIFY_SET_STATUS_SUCCESS.
     */
    private String currentStatus = null;
    /**
     * The label picked in the list while its SET_LEAD_STATUS request is pending. On failure the
     * status view reverts to currentStatus.
     */
    private String selectedStatus = null;
    private HintAdapter hintAdapter;
    /**
     * The label whose code is NOT_UPDATED, which is left out of the list choices. It can also
     * arrive through the intent or the saved state.
     */
    private String hint;
    private RelativeLayout spinnerView;
    private ListView spinnerList;
    /**
     * Posted by onResume 30000 ms after a status fetch, and removed when the statuses arrive or
     * the activity is destroyed. If it fires, it shows a non-cancelable error whose only button
     * finishes the activity.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            progressDialog.dismiss();
            errorDialog = new AlertDialog.Builder(CrmLeadActivity.this).setTitle("Error!").setMessage("Something went wrong, please retry.").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface di, final int which) {
                    close();
                }
            }).create();
            errorDialog.show();
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy, so result broadcasts sent while the
     * activity is stopped are still seen here.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context,final Intent intent) {

            if (intent != null) {

                Log.d(TAG, "onReceive: " + intent.getAction());

                if (TextUtils.equals(intent.getAction(), "com.norsanix.crm.action.NOTIFY_LEADS_STATUSES")) {
                    final Bundle extras = intent.getExtras();
                    // Replaces the whole map with the received one, so later lookups and the list
                    // use only the server's set.
                    statuses = (HashMap) extras.getSerializable("statuses");
                    progressDialog.dismiss();
                    // Cancelling the timeout here keeps the error dialog from appearing after the
                    // statuses have already loaded.
                    handler.removeCallbacks(timeoutRunnable);
                    // The error dialog is only up if the statuses came after the 30-second
                    // timeout. Dismissing it keeps the activity open instead of waiting for "Ok"
                    // to finish it.
                    if (errorDialog != null && errorDialog.isShowing())
                        errorDialog.dismiss();
                    // With an empty result the list stays unfilled, and the next onResume sends
                    // the request again.
                    if (!statuses.isEmpty()) {
                        fillValuesInSpinner();
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.crm.action.NOTIFY_SET_STATUS_SUCCESS")) {
                    progressDialog.dismiss();
                    // Commits the pending choice, and writes both label and code into the lead so
                    // onSaveInstanceState keeps the new status.
                    currentStatus = selectedStatus;
                    statusView.setText(currentStatus);
                    lead.setStatusMessage(currentStatus);
                    lead.setStatus(statuses.get(currentStatus));
                    showMessage(R.string.lead_status_success);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.crm.action.NOTIFY_SET_STATUS_FAILURE")) {
                    progressDialog.dismiss();
                    // confirmStatusChange had already shown selectedStatus, so on failure the
                    // status view goes back to the confirmed label.
                    statusView.setText(currentStatus);
                    showError(null);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.crm.action.NOTIFY_CALL_VIA_NORSANIX_SUCCESS")) {
                    progressDialog.dismiss();
                    showMessage(R.string.message_exotel_api_call_success);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.crm.action.NOTIFY_CALL_VIA_NORSANIX_FAILURE")){
                    progressDialog.dismiss();
                    // This "hint" extra carries a server error code for showError. It is not the
                    // hint field.
                    String string = intent.getExtras().getString("hint");
                    showError(string);
                }
            }

        }
    };

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        Log.d(TAG, "onCreate");
        // A null bundle means a fresh launch. Otherwise the values come back under the same keys
        // onSaveInstanceState writes.
        if (bundle == null) {
            this.userData = getIntent().getParcelableExtra("user_data");
            this.lead = getIntent().getParcelableExtra("leads");
            this.statuses = (HashMap) getIntent().getSerializableExtra("statuses");
            hint = getIntent().getStringExtra("hint");
        } else {
            this.userData = bundle.getParcelable("user_data");
            this.lead = bundle.getParcelable("leads");
            this.statuses = (HashMap) bundle.getSerializable("statuses");
            hint = bundle.getString("hint");
        }
        // Builds a title such as "10th B S" from a user class of 10, board B and subject S.
        toolbar.setTitle(lead.getUserClass() + "th " + lead.getBoard() + " " + lead.getSubject());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        this.tracker = BaseApp.getTracker();

        this.intentFilter.addAction("com.norsanix.crm.action.NOTIFY_LEADS_STATUSES");
        this.intentFilter.addAction("com.norsanix.crm.action.NOTIFY_SET_STATUS_SUCCESS");
        this.intentFilter.addAction("com.norsanix.crm.action.NOTIFY_SET_STATUS_FAILURE");
        this.intentFilter.addAction("com.norsanix.crm.action.NOTIFY_CALL_VIA_NORSANIX_SUCCESS");
        this.intentFilter.addAction("com.norsanix.crm.action.NOTIFY_CALL_VIA_NORSANIX_FAILURE");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.statusReceiver, this.intentFilter);

        // Not cancelable, so the user can't skip past a pending request. statusReceiver or
        // timeoutRunnable has to dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Connecting...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);


        bottomCallLayout = (RelativeLayout) findViewById(R.id.bottom_call_layout);
        // Collapses the status list first, then asks the user to confirm before a server call is
        // requested.
        bottomCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                spinnerList.setVisibility(View.GONE);
                showServerCallDialog();
            }
        });

        userNameView = (TextView) findViewById(R.id.userNameView);
        userNameView.setText(AppUtils.getCapitalName(lead.getUserName()));
        userRoleView = (TextView) findViewById(R.id.userRoleView);
        if(lead.getUserRole() != null){
            userRoleView.setText("("+AppUtils.getCapitalName(lead.getUserRole())+")");
        }
        userNumberView = (TextView) findViewById(R.id.userNumberView);
        userNumberView.setText(lead.getUserPhoneNumber());
        // Adds an underline to the existing paint flags so the number reads as tappable.
        userNumberView.setPaintFlags(userNumberView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        // A tap records the action time for this lead id by broadcast, logs an analytics event,
        // then opens the dialer.
        userNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                spinnerList.setVisibility(View.GONE);
                Intent intent = new Intent("com.norsanix.crm.action.SET_LEAD_ACTION_TIMESTAMP");
                Bundle bundle = new Bundle();
                bundle.putString("id", lead.getId());
                intent.putExtras(bundle);
                sendLocalBroadcast(intent);

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("LEAD_DETAIL_WINDOW")
                        .setAction("LEAD_CALL_ACTION")
                        .setLabel(lead.getId())
                        .setCustomDimension(2,new Date().toString())
                        .build());
                CrmLeadActivity.this.dialLeadNumber();
            }
        });


        userMessageView = (TextView) findViewById(R.id.userMessageView);
        userMessageView.setText(lead.getMessage());


        statusView = (TextView) findViewById(R.id.select_status_spinner);
        // Starts with the lead's own status label, before any status map is loaded.
        statusView.setText(lead.getStatusMessage());

        spinnerList = (ListView) findViewById(R.id.spinner_list);
        spinnerView = (RelativeLayout) findViewById(R.id.spinner_view);
        // Toggles the drop-down list, keeping the row's selected state in step with whether the
        // list is visible.
        spinnerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (spinnerList.isShown()) {
                    spinnerList.setVisibility(View.GONE);
                    spinnerView.setSelected(false);
                } else {
                    spinnerList.setVisibility(View.VISIBLE);
                    spinnerView.setSelected(true);
                }
            }
        });


        // When the statuses came with the intent or saved state, the list is built now. Otherwise
        // it is built when NOTIFY_LEADS_STATUSES arrives.
        if (!statuses.isEmpty()) {
            fillValuesInSpinner();
        }
    }


    /**
     * On OK the dialog records the action time for the lead id, logs the event and requests the
     * server call. CANCEL only logs and closes.
     */
    private void showServerCallDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.call_via_norsanix_message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface di, final int which) {

                        Intent intent = new Intent("com.norsanix.crm.action.SET_LEAD_ACTION_TIMESTAMP");
                        Bundle bundle = new Bundle();
                        bundle.putString("id", lead.getId());
                        intent.putExtras(bundle);
                        sendLocalBroadcast(intent);

                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("LEAD_DETAIL_WINDOW")
                                .setAction("LEAD_CALL_VIA_NORSANIX_ACTION")
                                .setLabel(lead.getId())
                                .setCustomDimension(2,new Date().toString())
                                .build());

                        di.dismiss();
                        requestServerCall();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface di, final int which) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("LEAD_DETAIL_WINDOW")
                                .setAction("LEAD_CALL_VIA_NORSANIX_CANCEL_ACTION")
                                .setLabel(lead.getId())
                                .setCustomDimension(2,new Date().toString())
                                .build());

                        di.dismiss();
                    }
                })
                .create();
        // Touches outside the dialog don't close it, so the user must pick a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // AlertDialog creates its buttons only once it is shown, so the colors are set after
        // show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.grass_green));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.orange));


    }


    /**
     * Keyed by the lead's user id, unlike the timestamp broadcasts, which use the lead id. The
     * non-cancelable progress dialog stays up until a NOTIFY_CALL_VIA_NORSANIX result broadcast
     * arrives.
     */
    private void requestServerCall() {
        Intent intent = new Intent("com.norsanix.crm.action.CALL_VIA_NORSANIX");
        Bundle bundle = new Bundle();
        bundle.putString("id", lead.getUserId());
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
        progressDialog.show();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but places no call. Devices without
     * telephony get a Snackbar instead.
     */
    private void dialLeadNumber() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + lead.getUserPhoneNumber()));
            startActivity(intent);
        } else
            Snackbar.make(bottomCallLayout, "Please use Call Via Tutorbridge", Snackbar.LENGTH_SHORT).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crm_lead;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the parent activity and finishes this one, rather than relying on the
                // back stack.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Log.d(TAG, "onSaveInstanceState");
        // These keys must match the ones read back in onCreate's restore branch.
        bundle.putParcelable("user_data", userData);
        bundle.putParcelable("leads", this.lead);
        bundle.putSerializable("statuses", this.statuses);
        bundle.putString("hint", hint);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removing the callback stops a pending timeout from showing a dialog on a destroyed
        // activity. Unregistering pairs with the registration in onCreate.
        handler.removeCallbacks(timeoutRunnable);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.statusReceiver);
        super.onDestroy();
    }


    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Check for need to fetch lead statuses.
        if (this.statuses.isEmpty()) {
            // Each resume with an empty map sends a fresh request and posts another 30000 ms
            // timeout.
            sendLocalBroadcast(new Intent("com.norsanix.crm.action.GET_LEADS_STATUSES"));
            progressDialog.show();
            handler.postDelayed(timeoutRunnable, 30000);
        }
    }

    private void sendLocalBroadcast(final Intent intent) {
        // LocalBroadcastManager delivers only to receivers in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    private void close(){
        finish();
    }

    /**
     * Finds the first entry whose code is NOT_UPDATED and keeps its label in hint. If none
     * matches, hint keeps its earlier value. It then lists every other label and sets the current
     * status from the lead.
     */
    private void fillValuesInSpinner() {
        // keySet is a live view, so removing a key here also removes that entry from statuses.
        // That is why the entry is put back after the labels are copied.
        Set<String> set = this.statuses.keySet();
        for (Map.Entry<String, String> entry : statuses.entrySet()) {
            if (TextUtils.equals(CrmConstants.LeadStatus.NOT_UPDATED.toString(), entry.getValue())) {
                hint = entry.getKey();
                break;
            }
        }

        // The NOT_UPDATED status is left out of the choices and put back into the map afterwards.
        set.remove(hint);
        // For example, {"Open":"O", "New":NOT_UPDATED} gives hint "New" and choices ["Open"]. The
        // order of the choices follows HashMap iteration.
        String[] statusNames = set.toArray(new String[set.size()]);
        this.statuses.put(hint, CrmConstants.LeadStatus.NOT_UPDATED.toString());
        Log.d(TAG, "fillValuesInSpinner: " + Arrays.toString(statusNames));
        hintAdapter = new HintAdapter(this,R.layout.drop_down_item,R.id.lead_status,statusNames);
        spinnerList.setAdapter(hintAdapter);

        // Picking the current label just closes the list. Another label with a known code goes to
        // the confirmation dialog.
        spinnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent,final View clickedView,final int position,final long id) {
                String curr = hintAdapter.getItem(position);

                Log.d(TAG,"onItemSelected: "+position+" "+ curr);
                if (curr.equals(currentStatus)) {
                    spinnerView.setSelected(false);
                    spinnerList.setVisibility(View.GONE);
                } else {
                    selectedStatus = curr;
                    final String status = statuses.get(selectedStatus);
                    if (null != status) {
                        confirmStatusChange(status);
                    }
                }

            }


        });


        // Re-read from the lead every time the list is rebuilt. After a successful change the lead
        // already holds the new label.
        currentStatus = lead.getStatusMessage();

    }

    /**
     * Maps the known server error codes to specific messages. A null or unrecognized code falls
     * back to the generic R.string.error.
     */
    private void showError(String errorCode) {
      int messageId = R.string.error;
      if (errorCode != null) {
          switch (errorCode) {
              case "TEACHER_CALL_SERVICE_NOT_ALLOWED" :
                  messageId = R.string.teacher_exotel_error;
                  break;
              case "STUDENT_CALL_SERVICE_NOT_ALLOWED":
                  messageId = R.string.student_exotel_error;
                  break;
              case "TEACHER_ACTIVE_NUMBER_NOT_FOUND":
                  messageId = R.string.teacher_active_number_error;
                  break;
              case "STUDENT_ACTIVE_NUMBER_NOT_FOUND":
                  messageId = R.string.student_active_number_error;
                  break;
          }
      }

        Snackbar snackbar = Snackbar.make(bottomCallLayout, messageId, Snackbar.LENGTH_LONG);
        ((TextView)snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(4);
        snackbar.show();
    }

    private void showMessage(int stringId) {
        Snackbar snackbar = Snackbar.make(bottomCallLayout, stringId, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * Takes the status code, not the label. "No" leaves the list open and selectedStatus set.
     * "Yes" shows the new label at once, closes the list and sends SET_LEAD_STATUS with the lead
     * id and the code under "statuses".
     */
    private void confirmStatusChange(final String status) {
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage("Are you sure to change lead's status?").setCancelable(false).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
            }
        }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("LEAD_DETAIL_WINDOW")
                        .setAction("LEAD_STATUS_CHANGE")
                        .setLabel(lead.getId()+" "+ status)
                        .setCustomDimension(2,new Date().toString())
                        .build());


                statusView.setText(selectedStatus);
                spinnerView.setSelected(false);
                spinnerList.setVisibility(View.GONE);
                Intent intent = new Intent("com.norsanix.crm.action.SET_LEAD_STATUS");
                Bundle bundle = new Bundle();
                bundle.putString("id", lead.getId());
                bundle.putString("statuses", status);
                intent.putExtras(bundle);
                sendLocalBroadcast(intent);
                progressDialog.show();
            }
        }).create();
        dialog.show();
    }

    /**
     * A plain ArrayAdapter of status labels; it adds no behavior of its own.
     */
    public class HintAdapter extends ArrayAdapter<String>{

        public HintAdapter(final Context context, final int resource, final int textViewResourceId, final String[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

    }


}
