/*
 * Builds the chat screen's custom view from view_chat_window: a message list, an input field,
 * send, attach and camera buttons, a progress bar and a loading text. User actions leave this
 * class only through the IChatViewCallback given to setCallback, and the listeners set in
 * onAttachedToWindow call it without a null check. A typing flag with a Handler timeout turns text
 * changes into start and stop events. A scroll listener reports when the user scrolls back near
 * the top. The remaining methods let the owning controller set the adapter, list position and
 * loading indicators.
 */
package com.norsanix.android.ui.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.student.R;

public class ChatWindowView extends FrameLayout {

  private static final String TAG = ChatWindowView.class.getSimpleName();

  ListView messageList;
  EditText messageInput;
  ImageButton sendButton;
  ImageButton attachButton;
  ImageButton cameraButton;

  TextView loadingMessage;
  ProgressBar progressBar;

  IChatViewCallback callback;

  /**
   * Shared by the text watcher, typingStopper and both send paths; set by the first text change
   * and cleared by the idle timeout or by a send.
   */
  private boolean typing = false;
  /**
   * Bound to the looper of the thread that constructs the view, so typingStopper runs on that
   * thread.
   */
  private Handler handler = new Handler();
  private TextWatcher textWatcher;

  /**
   * Once hideCameraButton sets this false, the text watcher never shows the camera button again;
   * nothing in this class sets it back to true.
   */
  boolean cameraEnabled = true;

  // Regulates an idle timeout between key events.
  private Runnable typingStopper = new Runnable() {
    @Override
    public void run() {
      // Every text change posts this again, so it only runs after TYPING_TIMER_LENGTH milliseconds
      // with no change, and it reports a stop only if typing is still set.
      if (typing) {
        typing = false;

        callback.onTypingStopped();
      }
    }
  };

  /**
   * Fires onScrolledToTop when the user scrolls back up into the first screenful, at most once per
   * growth of the list. Example: with 50 items and 10 visible, scrolling down to item 30 and back
   * to 9 fires once and records 50. Further scrolling fires nothing until the list holds more than
   * 50.
   */
  private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
    // highestFirstVisible keeps the deepest first-visible index seen and is never reset;
    // highestTopOffset keeps the item count at the last arming; atTop starts true, so nothing is
    // reported until the user has scrolled down and back.
    private int highestFirstVisible = 0;
    private int highestTopOffset = 0;
    private boolean atTop = true;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      // ignore
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
      // An empty visible range gives no position, so the state is left as it was.
      if (visibleItemCount == 0) {
        return;
      }
      // While atTop, a first index of 0 or a move downward only records the position. A move
      // upward arms the listener, by clearing atTop, only when the list holds more items than at
      // the last arming.
      if (atTop) {
        if (firstVisibleItem == 0) {
          return;
        }
        if (highestFirstVisible <= firstVisibleItem) {
          highestFirstVisible = firstVisibleItem;
          return;
        }
        if (totalItemCount > highestTopOffset) {
          atTop = false;
          highestTopOffset = totalItemCount;
        }
      }
      // Once armed, the report fires as soon as the first visible index is below the number of
      // visible rows, which may be on this call or a later one.
      if (!atTop && firstVisibleItem < visibleItemCount) {
        atTop = true;
        callback.onScrolledToTop();
      }
    }
  };

  public ChatWindowView(Context context) {
    super(context);
    initViews(context);
  }

  public ChatWindowView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public void initViews(Context context) {
    // Inflating with this as the root adds the layout's views as children of this FrameLayout.
    // Both constructors call this, so the fields are ready before any other method runs.
    View rootView = LayoutInflater.from(context).inflate(R.layout.view_chat_window, this);

    messageList = (ListView) rootView.findViewById(R.id.messages);

    progressBar = (ProgressBar) rootView.findViewById(R.id.messageMain);
    loadingMessage = (TextView) rootView.findViewById(R.id.loading_message);

    messageInput = (EditText) rootView.findViewById(R.id.message_input);
    sendButton = (ImageButton) rootView.findViewById(R.id.send_button);
    attachButton = (ImageButton) rootView.findViewById(R.id.attach_button);
    cameraButton = (ImageButton) rootView.findViewById(R.id.camera_button);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // All listeners are installed on every attach; the setOn...Listener calls replace any earlier
    // ones.
    messageList.setOnScrollListener(scrollListener);

    attachButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        callback.onAttachClicked();
      }
    });

    cameraButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        callback.onCameraClicked();
      }
    });

    sendButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Clearing typing here leaves typingStopper posted, but when it runs it finds typing false
        // and reports nothing.
        typing = false;

        Log.d(TAG, "attemptSend");

        // Whitespace-only input trims to empty and is not sent; the field keeps its text and takes
        // focus.
        String msg = messageInput.getText().toString().trim();

        // Reset editor view
        if (TextUtils.isEmpty(msg)) {
          messageInput.requestFocus();
        } else {
          // Clearing the field triggers the text watcher, which brings back the attach and camera
          // buttons.
          messageInput.setText("");
          callback.onSendClicked(msg);
        }
      }
    });

    // addTextChangedListener adds watchers instead of replacing them, so the earlier one is
    // removed first to leave a single watcher after a re-attach.
    if (textWatcher != null) {
      messageInput.removeTextChangedListener(textWatcher);
    }
    messageInput.addTextChangedListener(textWatcher = new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Only the first change after typing was cleared reports a start; later changes just
        // restart the timeout.
        if (!typing) {
          typing = true;
          callback.onTypingStarted();
        }

        // Start/restart a timeout to cancel the typing indicator
        handler.removeCallbacks(typingStopper);
        handler.postDelayed(typingStopper, ChatConstants.TYPING_TIMER_LENGTH);

        // Empty text shows attach and, unless hidden, camera, and hides send; any text shows only
        // send. afterTextChanged applies the same rule to the final Editable.
        if (messageInput.getText().toString().equals("")) {
          attachButton.setVisibility(VISIBLE);

          if (cameraEnabled) {
            cameraButton.setVisibility(VISIBLE);
          }

          sendButton.setVisibility(INVISIBLE);
        } else {
          sendButton.setVisibility(VISIBLE);
          attachButton.setVisibility(INVISIBLE);

          if (cameraEnabled) {
            cameraButton.setVisibility(INVISIBLE);
          }
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (s.length() == 0) {
          attachButton.setVisibility(VISIBLE);

          if (cameraEnabled) {
            cameraButton.setVisibility(VISIBLE);
          }

          sendButton.setVisibility(INVISIBLE);
        } else {
          sendButton.setVisibility(VISIBLE);
          attachButton.setVisibility(INVISIBLE);

          if (cameraEnabled) {
            cameraButton.setVisibility(INVISIBLE);
          }
        }
      }
    });

    messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

        boolean handled = false;

        // Both R.integer.id_send and IME_ACTION_SEND count as send. Returning true for empty and
        // non-empty text consumes the action; any other id returns false and keeps the default
        // handling.
        if (id == R.integer.id_send || id == EditorInfo.IME_ACTION_SEND) {

          typing = false;

          // Is the editor text non empty?
          String msg = messageInput.getText().toString().trim();

          // Reset editor view
          if (TextUtils.isEmpty(msg)) {
            messageInput.requestFocus();
            handled = true;
          } else {
            messageInput.setText("");

            callback.onSendClicked(msg);

            handled = true;
          }

        }

        return handled;
      }
    });
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Dropping the watcher here means the next attach adds a fresh one rather than a second one.
    if (textWatcher != null) {
      messageInput.removeTextChangedListener(textWatcher);
      textWatcher = null;
    }
  }

  /**
   * Hides the camera button now and, through cameraEnabled, after every later text change.
   */
  public void hideCameraButton() {
    cameraEnabled = false;
    cameraButton.setVisibility(INVISIBLE);
  }

  public void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) getContext()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }

  public void setListViewSelection(int position) {
    messageList.setSelection(position);
  }

  /**
   * On API 13 and later the progress bar fades over the platform short animation time, or 200 ms
   * if that resource is missing; its visibility is set before the fade and again when the fade
   * ends. Older versions switch visibility at once.
   */
  public void showLoading(final boolean show) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      int shortAnimTime = 200;

      try {
        shortAnimTime = BaseApp.getAppContext().getResources().getInteger(
            android.R.integer.config_shortAnimTime);
      } catch (Resources.NotFoundException e) {
        // don't care
      }

      progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
      progressBar.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
          });
    } else {
      progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
  }

  public void setListVisible(boolean show) {
    messageList.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  public void setLoadingVisible(boolean show) {
    loadingMessage.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  public boolean isLoadingVisible() {
    // Only VISIBLE counts; INVISIBLE and GONE both give false.
    return loadingMessage.getVisibility() == View.VISIBLE ? true : false;
  }

  public void setSelectionFromTop(int position, int y) {
    messageList.setSelectionFromTop(position, y);
  }

  /**
   * Posting to the list's queue applies the position after layout work already queued, for example
   * just after the adapter's data changed.
   */
  public void setSelectionFromTopDelayed(final int position, final int y) {
    messageList.post(new Runnable() {
      @Override
      public void run() {
        messageList.setSelectionFromTop(position, y);
      }
    });
  }

  public void setAdapter(MessageAdapter adapter) {
    messageList.setAdapter(adapter);
  }

  /**
   * pos indexes the child views currently laid out, not adapter positions; with first visible
   * position 20, adapter item 23 is child 3, and an index outside the laid-out children gives
   * null.
   */
  public View getMessageAt(int pos) {
    return messageList.getChildAt(pos);
  }

  public int getFirstVisiblePosition() {
    return messageList.getFirstVisiblePosition();
  }

  public void setLoadingText(String text) {
    loadingMessage.setText(text);
  }

  public void setCallback(IChatViewCallback callback) {
    this.callback = callback;
  }
}
