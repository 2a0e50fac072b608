/*
 * Runs a one-to-one chat screen that hosts a ChatWindowFragment and adds a toolbar showing the
 * partner's name, avatar and typing state. It also adds a circular-reveal panel for sending audio,
 * camera, attachment and doodle messages, and a help overlay. Setup comes from the launch Intent
 * or, after recreation, from the saved Bundle under the same keys. Local broadcasts link it to
 * other components: it requests user details and a help count, and a receiver that is live only
 * between onStart and onStop applies the replies. Panel choices are deferred until the closing
 * animation ends, and fragment callbacks feed results back into the chat fragment and analytics
 * events.
 */
package com.norsanix.android.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.chat.ChatUserParcel;
import com.norsanix.android.ui.AbstractToolBarActivity;
import com.norsanix.android.ui.common.RoundedImageView;
import com.norsanix.android.ui.doodleview.DrawingViewActivity;
import com.norsanix.student.R;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.util.Date;
import java.util.Locale;

public class ChatWindowActivity extends AbstractToolBarActivity implements AudioRecordFragment.OnFragmentInteractionListener, ChatWindowFragment.ChatFragmentListener, ChatWindowFragment.ChatFragmentTypeListener
{
    private static final String logTag = ChatWindowActivity.class.getSimpleName();
    private final int revealDuration = 300;
    /**
     * These are compile-time constants, which lets hideChatOptions use them as switch case labels.
     * defaultAction and chatOptionsAction are both 0, so either one closes the panel without
     * running any action. optionsRotation is the angle in degrees the options button turns to
     * while the panel is open.
     */
    private final int audioActionCode = 111, cameraActionCode = 112, attachmentActionCode = 113, doodleActionCode = 114, defaultAction = 0, optionsRotation = 45, chatOptionsAction = 0;
    /**
     * Holds the two notification actions added in onCreate; userDetailReceiver is registered with
     * this filter in onStart.
     */
    private IntentFilter intentFilter = new IntentFilter();
    private int newMessageCount;
    /**
     * Read with a default of true when the key is absent, so only an explicit false turns the help
     * overlay off.
     */
    private boolean helpScreenEnabled;
    /**
     * Set once the overlay has been shown; it stops onResume from asking for the help count again
     * and is persisted across recreation.
     */
    private boolean helpShown;
    private Long senderId, userId;
    private String userName;
    private LinearLayout chatOptionsLayout;
    private FrameLayout audioFragmentContainer;
    private ImageButton chatOptionsButton;
    private RelativeLayout helpScreenLayout;
    private RelativeLayout helpButtonLayout;
    private ChatConstants.ChatOnlineStatus onlineStatus;
    /**
     * Created on each reveal in toggleChatOptions and replaced by its reverse in hideChatOptions;
     * null until the panel has been opened once.
     */
    private SupportAnimator revealAnimator;
    private ChatWindowFragment chatFragment;
    private Tracker tracker;
    private RoundedImageView profileIcon;
    private TextView subtitleView, captionView;
    private AudioRecordFragment audioRecordFragment;

    /**
     * Builds the launch Intent with the keys onCreate reads. The display name is first and last
     * name joined by one space, for example "Ana Lee". Availability is stored as the ONLINE
     * constant's name so valueOf can parse it back. The help screen is disabled for launches made
     * through this method.
     */
    public static Intent createIntent(Context fromContext, UserParcel toUser, UserParcel sender)
    {
        Intent launchChatWindow = new Intent(fromContext, ChatWindowActivity.class);
        launchChatWindow.putExtra("sender_id", sender.getUserId());
        launchChatWindow.putExtra("user_id", toUser.getUserId());
        launchChatWindow.putExtra("user_name", String.format(Locale.US, "%s %s", toUser.getFirstName(), toUser.getLastName()));
        launchChatWindow.putExtra("user_availability", ChatConstants.ChatOnlineStatus.ONLINE.name());
        launchChatWindow.putExtra("new_message_count", 0);
        launchChatWindow.putExtra("endIndex", 40);
        launchChatWindow.putExtra("help_screen", false);
        return launchChatWindow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        toolbar.setTitle(R.string.title_activity_chat_window);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A saved Bundle takes priority over the Intent so that state changed during the session
        // survives recreation. This includes the online status, the reset message count and
        // helpShown.
        if (savedInstanceState != null)
        {
            Log.d(logTag, "savedInstanceState: " + savedInstanceState.toString());

            senderId = savedInstanceState.getLong("sender_id");
            userId = savedInstanceState.getLong("user_id");
            userName = savedInstanceState.getString("user_name");
            // valueOf needs the exact constant name, which onSaveInstanceState writes.
            onlineStatus = ChatConstants.ChatOnlineStatus.valueOf(savedInstanceState.getString("user_availability"));
            newMessageCount = savedInstanceState.getInt("new_message_count");
            // whether the help screen was already shown is kept under "endIndex"
            helpShown = savedInstanceState.getBoolean("endIndex");
            helpScreenEnabled = savedInstanceState.getBoolean("help_screen", true);

        } else
        {
            // A fresh launch does not read helpShown, so it stays false and onResume will request
            // the help count.
            Bundle intentData = getIntent().getExtras();
            senderId = intentData.getLong("sender_id");
            userId = intentData.getLong("user_id");
            userName = intentData.getString("user_name");
            newMessageCount = intentData.getInt("new_message_count");
            onlineStatus = ChatConstants.ChatOnlineStatus.valueOf(intentData.getString("user_availability"));
            helpScreenEnabled = intentData.getBoolean("help_screen", true);
        }

        tracker = BaseApp.getTracker();

        captionView = (TextView) toolbar.findViewById(R.id.screen_caption);
        captionView.setText(userName);
        subtitleView = (TextView) toolbar.findViewById(R.id.screen_subtitle);
        profileIcon = (RoundedImageView) toolbar.findViewById(R.id.ProfileIcon);
        chatOptionsLayout = (LinearLayout) findViewById(R.id.include_chat_options_layout);
        chatOptionsButton = (ImageButton) findViewById(R.id.chat_options_image_button);
        findViewById(R.id.chat_audio_layout).setOnClickListener(audioClickListener);
        findViewById(R.id.chat_doodle_layout).setOnClickListener(doodleClickListener);
        findViewById(R.id.chat_attachment_layout).setOnClickListener(attachmentClickListener);
        findViewById(R.id.chat_camera_layout).setOnClickListener(cameraClickListener);
        chatOptionsButton.setOnClickListener(chatRevealClickListener);
        chatOptionsLayout.setOnClickListener(optionsClickListener);
        audioFragmentContainer = (FrameLayout) findViewById(R.id.audio_fragment_container);

        // A new fragment is built on every onCreate from the restored or launch values.
        // showFragment commits it unless a visible fragment with the same tag already exists.
        chatFragment = ChatWindowFragment.newInstance(senderId, userId, userName, onlineStatus.toString(), newMessageCount);
        chatFragment.setFragmentListener((ChatWindowFragment.ChatFragmentListener) this);
        chatFragment.setTypeListener((ChatWindowFragment.ChatFragmentTypeListener) this);
        showFragment(chatFragment, "chat_fragment");

        intentFilter.addAction("com.norsanix.chat.action.NOTIFY_USER_DETAIL");
        intentFilter.addAction("com.norsanix.chat.action.NOTIFY_ENHANCEMENT_HELP_COUNT");

        helpScreenLayout = (RelativeLayout) findViewById(R.id.helpscreen_layout);
        helpScreenLayout.setVisibility(View.GONE);
        helpButtonLayout = (RelativeLayout) helpScreenLayout.findViewById(R.id.button_layout);
        helpButtonLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.d(logTag, "help on click");
                dismissHelpScreen();
            }
        });
    }

    /**
     * Closing the help overlay also toggles the options panel, then broadcasts a request to
     * increase the help count.
     */
    private void dismissHelpScreen()
    {
        helpScreenLayout.setVisibility(View.GONE);
        toggleChatOptions();
        sendLocalBroadcast(new Intent("com.norsanix.chat.action.INCREASE_ENHANCEMENT_HELP_COUNT"));
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_chat_window;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home finishes this activity directly instead of navigating up the task stack.
        int id = item.getItemId();
        boolean consumed;
        switch (id)
        {
            case android.R.id.home:
                finish();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the innermost layer first: the audio recorder if it is on screen, then the
        // help overlay. Only when neither is showing does it leave the screen.
        if ((null != audioRecordFragment) && (audioFragmentContainer.isShown()))
        {
            closeAudioRecorder();
        } else if (helpScreenLayout.isShown())
        {
            dismissHelpScreen();
        }
        else
        {
            finish();
        }
    }

    /**
     * Swaps the fragment into content_frame unless a fragment with this tag is already visible,
     * which avoids re-adding the same screen.
     */
    private void showFragment(Fragment fragment, String fragmentTag)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentByTag(fragmentTag);
        if ((existingFragment == null) || (!existingFragment.isVisible()))
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, fragment, fragmentTag);
            transaction.commit();
        }
    }

    /**
     * Same tag check as showFragment but targets the audio container and reveals it after
     * committing.
     */
    private void showAudioFragment(Fragment fragment, String fragmentTag)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentByTag(fragmentTag);
        if ((existingFragment == null) || (!existingFragment.isVisible()))
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.audio_fragment_container, fragment, fragmentTag);
            transaction.commit();
            audioFragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Keys mirror createIntent so onCreate can read either source the same way; helpShown goes
        // under "endIndex".
        super.onSaveInstanceState(outState);
        Log.d(logTag, "onSaveInstanceState");
        outState.putLong("user_id", userId);
        outState.putString("user_name", userName);
        outState.putInt("new_message_count", newMessageCount);
        outState.putString("user_availability", onlineStatus.toString());
        outState.putLong("sender_id", senderId);
        outState.putBoolean("endIndex", helpShown);
        outState.putBoolean("help_screen", helpScreenEnabled);
    }

    @Override
    public void onStart()
    {
        Log.d(logTag, "onStart");
        super.onStart();
        // The receiver is registered before the detail request is sent so a synchronous reply is
        // not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(userDetailReceiver, intentFilter);
        Intent getUserDetailIntent = new Intent("com.norsanix.chat.action.GET_USER_DETAIL");
        Bundle getUserDetailBundle = new Bundle();
        // The request carries user_id so the reply can be matched against userId in the receiver.
        getUserDetailBundle.putLong("user_id", userId);
        getUserDetailIntent.putExtras(getUserDetailBundle);
        sendLocalBroadcast(getUserDetailIntent);
    }

    @Override
    public void onResume()
    {
        Log.d(logTag, "onResume");
        super.onResume();
        // The help count is requested only until the overlay has been shown once.
        if (!helpShown)
        {
            sendLocalBroadcast(new Intent("com.norsanix.chat.action.GET_ENHANCEMENT_HELP_COUNT"));
        }
    }

    @Override
    public void onPostResume()
    {
        super.onPostResume();
        Log.d(logTag, "onPostResume");
    }

    @Override
    public void onStop()
    {
        Log.d(logTag, "onStop");
        super.onStop();
        // Unregistering here pairs with onStart, so toolbar and overlay updates only arrive while
        // the activity is started.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userDetailReceiver);
    }

    private void loadUserAvatar(String profilePic)
    {
        // Skips loading once the activity is finishing or destroyed; isDestroyed only exists from
        // API 17, hence the version check.
        if (((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && isDestroyed()) || (isFinishing()))
        {
            return;
        }
        // Glide shows default_user while loading, when the URL is null (fallback) and when loading
        // fails (error). RESULT caches the processed image on disk.
        Glide.with(BaseApp.getAppContext())
                .load(profilePic)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .fallback(R.drawable.default_user)
                .placeholder(R.drawable.default_user)
                .error(R.drawable.default_user)
                .into(profileIcon);
    }

    /**
     * Handles the two actions in intentFilter. A user-detail reply updates the avatar only when
     * its user id equals this chat's userId, so details for other users are ignored. A help-count
     * reply shows or hides the overlay.
     */
    private BroadcastReceiver userDetailReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                Log.d(logTag, "onReceive: " + intent.getAction());
                if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.NOTIFY_USER_DETAIL"))
                {
                    ChatUserParcel userParcel = intent.getExtras().getParcelable("chat_history_user_detail");
                    if (userId.equals(userParcel.getUserId()))
                    {
                        loadUserAvatar(userParcel.getProfilePic());
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.NOTIFY_ENHANCEMENT_HELP_COUNT"))
                {
                    if (helpScreenEnabled)
                    {
                        // The overlay appears while "startIndex" is below 2: a count of 0 or 1
                        // shows it and marks it shown, while 2 or more hides it. Nothing changes
                        // when helpScreenEnabled is false.
                        if (intent.getExtras().getInt("startIndex") < 2)
                        {
                            helpScreenLayout.setVisibility(View.VISIBLE);
                            helpShown = true;
                        } else
                        {
                            helpScreenLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    private void sendLocalBroadcast(Intent toSend)
    {
        LocalBroadcastManager.getInstance(this).sendBroadcast(toSend);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(logTag, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the one openDoodleEditor passes to startActivityForResult. Any other
        // code, or a cancelled result, is ignored.
        switch (requestCode)
        {
            // request code used when opening the doodle editor
            case 3:
                if (RESULT_OK == resultCode)
                {
                    // The doodle editor returns the saved image path under "image_data", and the
                    // chat fragment sends it as a file.
                    String imagePath = data.getStringExtra("image_data");
                    chatFragment.handleSelectedFile(imagePath);

                    // Every analytics event in this activity uses category CHAT_WINDOW, the
                    // partner's userId as label, and the current time's string as custom dimension
                    // 2.
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("CHAT_WINDOW")
                            .setAction("MESSAGE_DOODLED_IMAGE_SENT")
                            .setLabel(String.valueOf(userId))
                            .setCustomDimension(2, new Date().toString())
                            .build());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each panel listener logs its click and then closes the panel with its own action code; the
     * action itself runs only after the closing animation ends.
     */
    View.OnClickListener doodleClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("CHAT_WINDOW")
                    .setAction("REVEAL_DOODLE_CLICKED")
                    .setLabel(String.valueOf(userId))
                    .setCustomDimension(2, new Date().toString())
                    .build());


            hideChatOptions(doodleActionCode);
        }
    };
    View.OnClickListener audioClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("CHAT_WINDOW")
                    .setAction("REVEAL_AUDIO_CLICKED")
                    .setLabel(String.valueOf(userId))
                    .setCustomDimension(2, new Date().toString())
                    .build());

            hideChatOptions(audioActionCode);
        }
    };
    View.OnClickListener attachmentClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("CHAT_WINDOW")
                    .setAction("REVEAL_ATTACHMENT_CLICKED")
                    .setLabel(String.valueOf(userId))
                    .setCustomDimension(2, new Date().toString())
                    .build());
            hideChatOptions(attachmentActionCode);
        }
    };
    View.OnClickListener cameraClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("CHAT_WINDOW")
                    .setAction("REVEAL_CAMERA_CLICKED")
                    .setLabel(String.valueOf(userId))
                    .setCustomDimension(2, new Date().toString())
                    .build());
            hideChatOptions(cameraActionCode);
        }
    };
    /**
     * A tap on the panel itself closes it with defaultAction, so nothing else is launched.
     */
    View.OnClickListener optionsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("CHAT_WINDOW")
                    .setAction("REVEAL_CHAT_OPTIONS_CLICKED")
                    .setLabel(String.valueOf(userId))
                    .setCustomDimension(2, new Date().toString())
                    .build());
            hideChatOptions(defaultAction);
        }
    };
    /**
     * The options button opens the panel when it is invisible and closes it otherwise.
     */
    View.OnClickListener chatRevealClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            toggleChatOptions();
        }
    };

    /**
     * Acts only when a reveal animator exists and is not running. A tap before the panel was ever
     * opened, or during an animation, is ignored and its action is dropped. The button rotates
     * back from 45 to 0 degrees while the reveal runs in reverse.
     */
    private void hideChatOptions(final int action)
    {
        if ((null != revealAnimator) && (!revealAnimator.isRunning()))
        {
            chatOptionsButton.animate()
                    .rotation(0.0f)
                    .setInterpolator(new AccelerateDecelerateInterpolator());

            // reverse() returns a new animator, so the field is reassigned and the listener is
            // attached to the reversed one.
            revealAnimator = revealAnimator.reverse();
            revealAnimator.addListener(new SupportAnimator.AnimatorListener()
            {
                @Override
                public void onAnimationStart()
                {

                }

                @Override
                public void onAnimationEnd()
                {
                    // Setting INVISIBLE here is what lets toggleChatOptions treat the next tap as
                    // an open request.
                    chatOptionsLayout.setVisibility(View.INVISIBLE);

                    // run the chosen action once the options panel is closed
                    switch (action)
                    {
                        // Audio opens the recorder, camera and attachment are delegated to the
                        // chat fragment, and doodle opens a blank editor. The codes 0 from
                        // defaultAction and chatOptionsAction fall into default and do nothing.
                        case audioActionCode:
                            showAudioRecorder();
                            break;
                        case cameraActionCode:
                            chatFragment.launchCamera();
                            break;
                        case attachmentActionCode:
                            chatFragment.openFilePicker();
                            break;
                        case doodleActionCode:
                            openDoodleEditor(null);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onAnimationCancel()
                {

                }

                @Override
                public void onAnimationRepeat()
                {

                }
            });
            revealAnimator.start();
        }
    }

    private void showAudioRecorder()
    {
        // The recorder fragment is reused while it exists; closeAudioRecorder clears it so the
        // next open creates a fresh one.
        if (null == audioRecordFragment)
        {
            audioRecordFragment = AudioRecordFragment.newInstance();
        }
        showAudioFragment(audioRecordFragment, "audio_record_fragment");
        // The container is made visible even when showAudioFragment skipped the replace because
        // the recorder was already visible.
        audioFragmentContainer.setVisibility(View.VISIBLE);
    }

    private void openDoodleEditor(String path)
    {
        // With a path the editor gets it under "image_annotate" to draw over an existing image;
        // with null it starts blank. The result always comes back as request code 3.
        Intent doodleIntent = new Intent(this, DrawingViewActivity.class);
        if (path != null)
        {
            doodleIntent.putExtra("image_annotate", path);
        }
        startActivityForResult(doodleIntent, 3);
    }

    private void toggleChatOptions()
    {
        Log.d(logTag, "showChatReveal");
        // Only INVISIBLE counts as closed; any other visibility takes the hide path.
        if (View.INVISIBLE == chatOptionsLayout.getVisibility())
        {
            Log.d(logTag, "showChatReveal: " + chatOptionsLayout.getVisibility());
            // The reveal origin and size come from the panel's current layout. For left 0, right
            // 720, top 1000, width 720 and height 300, the circle starts at (720, 1000) and grows
            // from radius 0 to 720 over 300 ms.
            int x = (chatOptionsLayout.getLeft() + chatOptionsLayout.getRight());
            int y = chatOptionsLayout.getTop();
            int endRadius = Math.max(chatOptionsLayout.getWidth(), chatOptionsLayout.getHeight());

            revealAnimator = ViewAnimationUtils.createCircularReveal(chatOptionsLayout, x, y, 0, endRadius);
            revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            revealAnimator.setDuration(revealDuration);
            // The panel must be visible before start so the growing circle can be drawn.
            chatOptionsLayout.setVisibility(View.VISIBLE);

            revealAnimator.start();
            chatOptionsButton.animate()
                    .rotation(optionsRotation)
                    .setInterpolator(new AccelerateDecelerateInterpolator());
        } else
        {
            Log.d(logTag, "showChatReveal: " + "hideChatOptionsLayout");
            hideChatOptions(chatOptionsAction);
        }
    }

    /**
     * Removes the recorder fragment, hides its container and forgets the instance. It expects
     * audioRecordFragment to be set; onBackPressed checks this before calling.
     */
    private void closeAudioRecorder()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().remove(audioRecordFragment).commit();
        audioFragmentContainer.setVisibility(View.GONE);
        audioRecordFragment = null;
    }

    @Override
    public void onAudioSent(String audioFilePath)
    {
        // The recorded file is handed to the chat fragment before the recorder is closed.
        chatFragment.handleSelectedFile(audioFilePath);
        closeAudioRecorder();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("CHAT_WINDOW")
                .setAction("AUDIO_RECORD_SEND_CLICKED")
                .setLabel(String.valueOf(userId))
                .setCustomDimension(2, new Date().toString())
                .build());
    }

    @Override
    public void onRecordingAborted()
    {
        closeAudioRecorder();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("CHAT_WINDOW")
                .setAction("AUDIO_RECORD_CANCEL_CLICKED")
                .setLabel(String.valueOf(userId))
                .setCustomDimension(2, new Date().toString())
                .build());

    }

    /**
     * The playback and recording callbacks below only record analytics events and do not change
     * the screen.
     */
    @Override
    public void onPlaybackPaused()
    {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("CHAT_WINDOW")
                .setAction("AUDIO_RECORD_PAUSE_CLICKED")
                .setLabel(String.valueOf(userId))
                .setCustomDimension(2, new Date().toString())
                .build());

    }

    @Override
    public void onPlaybackStarted()
    {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("CHAT_WINDOW")
                .setAction("AUDIO_RECORD_PLAY_CLICKED")
                .setLabel(String.valueOf(userId))
                .setCustomDimension(2, new Date().toString())
                .build());

    }

    @Override
    public void onRecordingStopped()
    {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("CHAT_WINDOW")
                .setAction("AUDIO_RECORD_STOP_CLICKED")
                .setLabel(String.valueOf(userId))
                .setCustomDimension(2, new Date().toString())
                .build());

    }

    @Override
    public void onRecordingStarted()
    {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("CHAT_WINDOW")
                .setAction("AUDIO_RECORD_START_CLICKED")
                .setLabel(String.valueOf(userId))
                .setCustomDimension(2, new Date().toString())
                .build());
    }

    @Override
    public void onImageAnnotated(String imagePath)
    {
        // An image annotation request from the chat fragment opens the doodle editor on that
        // image; the edited result returns through onActivityResult.
        openDoodleEditor(imagePath);
    }

    @Override
    public void onOnlineStatusChanged(ChatConstants.ChatOnlineStatus newStatus)
    {
        // Kept so onSaveInstanceState stores the latest status rather than the one the screen was
        // launched with.
        onlineStatus = newStatus;
    }

    @Override
    public void onMessagesRead()
    {
        // Reset so a recreated activity passes 0 new messages to the new chat fragment.
        newMessageCount = 0;
    }

    @Override
    public void onTypingStarted()
    {
        Log.d(logTag, "onTyping");
        ((ViewGroup.MarginLayoutParams) captionView.getLayoutParams()).setMargins(0, (int) this.getResources().getDimension(R.dimen.margin5), 0, 0);
        // While typing, the caption's top margin shrinks from margin15 to margin5 to make room for
        // the subtitle line; onTypingStopped restores it and clears the subtitle.
        subtitleView.setText("is typing..");
    }

    @Override
    public void onTypingStopped()
    {
        Log.d(logTag, "onTypingStopped");
        ((ViewGroup.MarginLayoutParams) captionView.getLayoutParams()).setMargins(0, (int) this.getResources().getDimension(R.dimen.margin15), 0, 0);
        subtitleView.setText(null);
    }
}
