/*
 * Hosts the chat screen: onCreate reads the chat ids, name, online status and unread count from
 * the arguments and builds a ChatWindowViewController with them, and each later lifecycle call and
 * the inflated ChatWindowView are forwarded to that controller. The controller calls back through
 * the three implemented interfaces, and this class turns those calls into local broadcasts,
 * analytics hits, listener calls or a launch of the file chooser or camera. Those launches report
 * back through onActivityResult, where request code 1 is a file pick and 2 is the camera, and
 * accepted files go back to the controller. The controller and tracker are only created in
 * onCreate, so every other method here relies on it having run first.
 */
package com.norsanix.android.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.FileUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.ui.camera.CameraActivity;
import com.norsanix.android.ui.common.fileselect.StorageSelectionActivity;
import com.norsanix.student.R;

import java.io.File;
import java.util.Date;

/**
 * Fragment hosting the chat window. Forwards its lifecycle to the view controller
 * and handles file and camera attachments.
 */

public class ChatWindowFragment extends Fragment
        implements IChatAnalyticsEventCallBack, IChatIntentSender, IChatViewControllerCallback {

  private static final String TAG = ChatWindowFragment.class.getSimpleName();
  /**
   * Set from getActivity() in onCreate and used as the Context for the controller, intents,
   * dialogs and the broadcast manager.
   */
  private Context activity;

  /**
   * Receives status, annotation and read events; onChatOnlineStatusChanged and onMessagesRead call
   * it without a null check, so they expect it to have been set through setFragmentListener.
   */
  public interface ChatFragmentListener {
    void onOnlineStatusChanged(ChatConstants.ChatOnlineStatus onlineStatus);
    void onImageAnnotated(String bitmapStr);
    void onMessagesRead();
  }

  /**
   * Receives typing start and stop relays from the controller; both relays check it for null, so
   * it may be left unset.
   */
  public interface ChatFragmentTypeListener {
    void onTypingStarted();
    void onTypingStopped();
  }

  /**
   * Filled from the arguments in onCreate; they stay null when the fragment was created without
   * arguments.
   */
  private Long senderId;
  private Long userId;
  private String userName;
  private ChatConstants.ChatOnlineStatus onlineStatus;

  /**
   * Unread count given to the controller at creation; onMessagesRead resets it to 0.
   */
  private int newMessageCount;

  /**
   * Created in onCreate and given the window view in onCreateView, which the framework calls after
   * onCreate.
   */
  private IChatWindowViewControllerLifecycle viewController;

  private Tracker tracker;

  // Listeners
  private ChatFragmentListener fragmentListener;
  private ChatFragmentTypeListener typeListener;

  /**
   * Packs the arguments under the keys onCreate reads back. onlineStatus must be the exact name of
   * a ChatConstants.ChatOnlineStatus constant, because onCreate converts it with valueOf, which
   * throws IllegalArgumentException for any other text and NullPointerException for null.
   */
  public static ChatWindowFragment newInstance(long senderId, long userId, String userName, String onlineStatus, int newMessageCount) {
    ChatWindowFragment chatWindowFragment = new ChatWindowFragment();

    Bundle args = new Bundle();
    args.putLong("sender_id", senderId);
    args.putLong("user_id", userId);
    args.putString("user_name", userName);
    args.putString("user_availability", onlineStatus);
    args.putInt("new_message_count", newMessageCount);

    chatWindowFragment.setArguments(args);

    return chatWindowFragment;
  }


  @Override
  public void onAttach(Activity activity) {
    Log.d(TAG, "onAttach");
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate");
    super.onCreate(savedInstanceState);
    // With this false the framework does not call onCreateOptionsMenu for this fragment.
    setHasOptionsMenu(false);
    activity = getActivity();

    // Loads the view state that is passed at launch: chat ids, etc.
    if (getArguments() != null) {

      Log.d(TAG, "getArguments: " + getArguments().toString());

      senderId = getArguments().getLong("sender_id");
      userId = getArguments().getLong("user_id");
      userName = getArguments().getString("user_name");

      onlineStatus = ChatConstants.ChatOnlineStatus.valueOf(getArguments().getString("user_availability"));

      newMessageCount = getArguments().getInt("new_message_count");
    }

    // Every analytics hit sent from this class goes through this tracker.
    tracker = BaseApp.getTracker();

    // Instantiate the view controller holder
    viewController = new ChatWindowViewController(activity,
        senderId, userId, onlineStatus, newMessageCount,
        this, this,this);

    // savedInstanceState is null on a first launch and holds whatever the controller wrote in
    // onSaveState after a recreation.
    viewController.onCreate(savedInstanceState);

    Log.d(TAG, "onCreate: New Message Count: " + newMessageCount);

    // This sets the host activity's window, so it affects the whole activity: the keyboard starts
    // hidden and the window resizes, instead of panning, when the keyboard opens.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Log.d(TAG, "onSaveInstanceState");
    // The controller writes into the same bundle that onCreate later passes back to it.
    viewController.onSaveState(outState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.d(TAG, "onCreateView");

    // attachToRoot is false because the fragment manager adds the returned view to container
    // itself.
    View rootView = inflater.inflate(R.layout.fragment_chat_window, container, false);
    ChatWindowView chatWindowView = (ChatWindowView) rootView.findViewById(R.id.view_chat_window);

    viewController.attachWindowView(chatWindowView);

    return rootView;
  }

  @Override
  public void onStart() {
    Log.d(TAG, "onStart");
    super.onStart();
    viewController.onStart();
  }

  @Override
  public void onResume() {
    Log.d(TAG, "onResume");
    super.onResume();
    viewController.onResume();
  }

  @Override
  public void onPause() {
    Log.d(TAG, "onPause");
    super.onPause();
    viewController.onPause();
  }

  @Override
  public void onStop() {
    Log.d(TAG, "onStop");
    super.onStop();
    viewController.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    viewController.onDestroy();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Log.d(TAG, "onViewCreated");
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_chat_window, menu);
  }

  /**
   * Open the Android file picker to select a file to send.
   */
  @Override
  public void onAttachClicked() {
    Log.d(TAG, "pickFile");
    // Each hit in this class puts the current Date.toString() into custom dimension 2; most label
    // it with userId, with SUCCESS_ or FAILURE_ prepended for results.
    tracker.send(new HitBuilders.EventBuilder()
        .setCategory("CHAT_WINDOW")
        .setAction("ATTACHMENT_CLICKED")
        .setLabel(String.valueOf(userId))
        .setCustomDimension(2,
            new Date().toString())
        .build());

    openFilePicker();
  }

  /**
   * Wraps an ACTION_GET_CONTENT request for any type of openable content in a system chooser and
   * adds StorageSelectionActivity to the front of its choices through EXTRA_INITIAL_INTENTS.
   * Whichever app the user picks returns under request code 1.
   */
  public void openFilePicker() {
    Intent cameraIntent = new Intent(activity, StorageSelectionActivity.class);

    final Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT)
        .setType("*/*");

    fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
    // Asks providers for content already on the device; handleSelectedFile still checks the path
    // with FileUtils.isLocal.
    fileIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

    Intent intent = new Intent(Intent.ACTION_CHOOSER);
    intent.putExtra(Intent.EXTRA_INTENT, fileIntent);
    intent.putExtra(Intent.EXTRA_TITLE, "Select file picker");
    intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });

    startActivityForResult(intent, 1);
  }

  @Override
  public void onTypingStarted() {
    Log.d(TAG, "addTyping");
    if (typeListener != null) {
      typeListener.onTypingStarted();
    }
  }

  @Override
  public void onTypingStopped() {
    Log.d(TAG, "removeTyping");
    if (typeListener != null) {
      typeListener.onTypingStopped();
    }
  }

  /**
   * Stores the new status, then relays it to fragmentListener.
   */
  @Override
  public void onChatOnlineStatusChanged(ChatConstants.ChatOnlineStatus onlineStatus) {
    this.onlineStatus = onlineStatus;
    fragmentListener.onOnlineStatusChanged(onlineStatus);
  }

  @Override
  public void onOnlineStatusTypeChanged(ChatConstants.OnlineStatusType onlineStatusType) {

  }

  @Override
  public void onCameraClicked() {
    tracker.send(new HitBuilders.EventBuilder()
        .setCategory("CHAT_WINDOW")
        .setAction("CAMERA_CLICKED")
        .setLabel(String.valueOf(userId))
        .setCustomDimension(2,
            new Date().toString())
        .build());

    launchCamera();
  }

  @Override
  public void onMessagesRead() {
    newMessageCount = 0;
    fragmentListener.onMessagesRead();
  }

  /**
   * Starts CameraActivity with image_annotate set and the analytics category; the result comes
   * back under request code 2, where the image_annotate extra of the returned intent picks the
   * branch.
   */
  public void launchCamera() {
    Intent intent = new Intent(activity, CameraActivity.class);
    intent.putExtra("image_annotate", true);
    intent.putExtra("image_analytics_category", "CHAT_WINDOW");
    startActivityForResult(intent, 2);
  }

  public void setFragmentListener(ChatFragmentListener listener) {
    this.fragmentListener = listener;
  }

  public void setTypeListener(ChatFragmentTypeListener listener) {
    this.typeListener = listener;
  }


  /**
   * Takes a path from either the file picker or the camera. A null path is logged and dropped; a
   * non-local path or an oversized non-image file shows an alert and stops; anything else goes to
   * the controller. Both alert buttons have empty handlers, so either one just closes the dialog
   * and the user has to pick again.
   */
  public void handleSelectedFile(String path) {

    if (path == null) {
      Log.d(TAG, "path is null");
    } else {

      if (!FileUtils.isLocal(path)) {
        // Selection from cloud storage providers is not currently supported.
        // Alert with a message, yes/no buttons and a warning icon
        new AlertDialog.Builder(activity)
            .setMessage("Please select a file from local storage of device.")
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog, int which) {
              }
            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                // do nothing
              }
            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
      } else {
        File file = new File(path);

        // The MIME type matters only for the size rule below, which exempts types starting with
        // image.
        String mimeType = FileUtils.getMimeType(file);

        // MAX_FILE_SIZE is 5242880 bytes, 5 × 1024 × 1024. Images skip the limit, so a 6 MB PDF is
        // refused but a 6 MB JPEG goes through.
        if (file.length() > AppConstants.MAX_FILE_SIZE && !mimeType.startsWith("image")) {
          // Alert with a title, a message, yes/no buttons and a warning icon
          new AlertDialog.Builder(activity)
              .setTitle("File size exceeded")
              .setMessage("Please select a file less than 5MB")
              .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
              })
              .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  // do nothing
                }
              })
              .setIcon(android.R.drawable.ic_dialog_alert)
              .show();
        } else {
          viewController.onFileAttached(file);
        }
      }
    }
  }

  /**
   * Dispatches on the request codes set by openFilePicker (1) and launchCamera (2); any other code
   * only reaches the superclass call at the end.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "onActivityResult");
    Log.d(TAG, "request code " + requestCode);

    switch (requestCode) {
      case 1:
        // On RESULT_OK both success hits are sent before the file is examined, so they count
        // completed picks whether or not handleSelectedFile accepts the file.
        if(resultCode == Activity.RESULT_OK) {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("CHAT_WINDOW")
              .setAction("MESSAGE_ATTACHMENT_SENT")
              .setLabel(String.valueOf(userId))
              .setCustomDimension(2,
                  new Date().toString())
              .build());
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("CHAT_WINDOW")
              .setAction("ATTACHMENT_CLICKED")
              .setLabel("SUCCESS_" + userId)
              .setCustomDimension(2,
                  new Date().toString())
              .build());

          // data is read only on RESULT_OK; whatever path FileUtils.getPath returns for the Uri,
          // null included, goes through handleSelectedFile.
          Uri uri = data.getData();

          handleSelectedFile(FileUtils.getPath(BaseApp.getAppContext(), uri));
        } else {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("CHAT_WINDOW")
              .setAction("ATTACHMENT_CLICKED")
              .setLabel("FAILURE_" + userId)
              .setCustomDimension(2,
                  new Date().toString())
              .build());
        }
        break;

      case 2:
        if (resultCode == Activity.RESULT_OK) {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("CHAT_WINDOW")
              .setAction("CAMERA_CLICKED")
              .setLabel("SUCCESS_" + userId)
              .setCustomDimension(2,
                  new Date().toString())
              .build());
          String imagePath = data.getStringExtra("image_data");
          // When the returned image_annotate is true, the image_data string goes to
          // fragmentListener if one is set and nothing is attached. Otherwise it is attached as a
          // file and an image-sent hit follows.
          if (data.getBooleanExtra("image_annotate", false)) {
            if (fragmentListener != null) {
              fragmentListener.onImageAnnotated(imagePath);
            }
          } else {
            handleSelectedFile(imagePath);
            tracker.send(new HitBuilders.EventBuilder()
                .setCategory("CHAT_WINDOW")
                .setAction("MESSAGE_IMAGE_SENT")
                .setLabel(String.valueOf(userId))
                .setCustomDimension(2,
                    new Date().toString())
                .build());
          }
        } else {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("CHAT_WINDOW")
              .setAction("CAMERA_CLICKED")
              .setLabel("FAILURE_" + userId)
              .setCustomDimension(2,
                  new Date().toString())
              .build());
        }
        break;

      default:
        break;
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * All four senders use LocalBroadcastManager, so these intents reach only receivers registered
   * with it inside this app process.
   */
  @Override
  public void sendIntent(Intent intent) {
    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
  }

  @Override
  public void sendFileIntent(Intent intent) {
    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
  }

  @Override
  public void sendTextIntent(Intent intent) {
    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
  }

  @Override
  public void sendHistoryIntent(Intent intent) {
    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
  }

  @Override
  public void trackEvent(int category, String action, String label) {
    // The category is fixed to CHAT_WINDOW, and the int category argument goes into the hit's
    // value field.
    tracker.send(new HitBuilders.EventBuilder()
        .setCategory("CHAT_WINDOW")
        .setAction(action)
        .setLabel(label)
        .setValue(category)
        .setCustomDimension(2,
            new Date().toString())
        .build());
  }
}
