/*
 * Routes chat requests from the app to an IChatEngine through a small state machine whose current
 * state, held in `state`, is disabled, connecting or enabled. Each public send or status call is
 * handed to that state: the enabled state forwards to the engine once a room id is known for the
 * peer, the connecting state queues work until the engine reports a connection, and the disabled
 * state stores messages as failed and posts failure events. `roomIds` maps each peer to its room,
 * and messages sent before a room exists wait in `pendingMessages` until onUserJoinedRoom records
 * the room and dispatches them. Database writes are handed to the executor's resource thread.
 * initialize must run before any call that reaches the engine, the database or the event bus, and
 * most send paths read the sender id from the profile set by updateUserProfile.
 */
package com.norsanix.managers.chatmanager;

import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.fileupload.IFileUploadCallBack;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.chat.events.GetOnlineAvailabilityRequestFailed;
import com.norsanix.interfaces.business.chat.events.IFileUploadProgress;
import com.norsanix.interfaces.business.chat.events.IUserJoinedP2PRoomEvent;
import com.norsanix.interfaces.business.chat.events.SendMessageRequestFailed;
import com.norsanix.interfaces.engine.chat.IChatEngine;
import com.norsanix.managers.BusinessException;
import com.norsanix.managers.PersistenceException;
import com.norsanix.managers.chatmanager.entity.Messages;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class PubnubInterworking
  implements IPubnubInterworking
{
  private static final String logTag = PubnubInterworking.class.getSimpleName();
  /**
   * Created eagerly when the class loads, so getInstance never returns null. The collaborators
   * stay null until initialize is called.
   */
  private static PubnubInterworking instance = new PubnubInterworking();
  /**
   * Shared by every upload and used only to make upload names unique.
   */
  private static final SecureRandom uploadNameRandom = new SecureRandom();
  private IChatDatabaseOperations chatDatabase;
  private IChatEngine chatEngine;
  private IBusinessExecutor businessExecutor = BusinessExecutor.getInstance();
  private IEventBus eventBus;
  /**
   * Maps a peer's user id to the room used to talk to them. A missing entry or a null value both
   * mean no room is known, and every send path then queues or drops the request instead of calling
   * the engine.
   */
  private Map<Long, String> roomIds = new HashMap();
  /**
   * Per-peer queues of messages that could not be sent yet. LinkedHashSet keeps insertion order,
   * so flushing or dispatching replays messages in the order they were sent, and
   * LocalChatMessage.equals collapses repeats.
   */
  private Map<Long, LinkedHashSet<LocalChatMessage>> pendingMessages = new HashMap();
  private UserProfile userProfile;
  /**
   * Online-availability requests deferred while connecting. The next state to run onEntry (enabled
   * or disabled) replays them.
   */
  private List<Runnable> pendingRunnables = new ArrayList();
  /**
   * Starts disabled, so nothing reaches the engine until connect() moves the machine to
   * connecting.
   */
  private RequestHandlingState state = new DisabledState();

  public static PubnubInterworking getInstance()
  {
    return instance;
  }

  /**
   * Plain assignment with no checks. Calling any method that touches the engine, database or event
   * bus before this throws a NullPointerException.
   */
  @Override
  public void initialize(IChatEngine chatEngine, IChatDatabaseOperations chatDatabase, IEventBus eventBus)
  {
    this.chatEngine = chatEngine;
    this.chatDatabase = chatDatabase;
    this.eventBus = eventBus;
  }

  @Override
  public void clearUser()
  {
    // This leaves the state Disabled. Reaching Connecting takes connect(), which calls
    // state.connect().
    this.roomIds.clear();
    changeState(new DisabledState());
    // The flush runs while the state is already disabled, so each queued message becomes a stored
    // SENDING_FAILED record plus a failure event. It must come before userProfile is cleared,
    // because DisabledState.sendMessage reads the sender id from the profile.
    flushQueuedMessages();
    this.userProfile = null;
  }

  @Override
  public void updateUserProfile(UserProfile userProfile)
  {
    this.userProfile = userProfile;
  }

  @Override
  public void getOnlineAvailability(ArrayList<Long> userIds, boolean refresh)
  {
    this.state.getOnlineAvailability(userIds, refresh);
  }

  @Override
  public void setOnlineStatus(String status, ChatConstants.OnlineStatusType statusType)
  {
    // Only the enabled state forwards the status. In connecting or disabled the BaseState default
    // just logs, and the status is not queued for later.
    this.state.setStatus(status, statusType);
  }

  @Override
  public void sendMessage(Long timeStamp, Long targetUserId, String messageText)
  {
    // Depending on the state, the message is sent or queued for a room (enabled), stored and
    // queued until connected (connecting), or stored as failed with a failure event (disabled).
    this.state.sendMessage(timeStamp, targetUserId, messageText);
  }

  @Override
  public void sendTyping(Long targetUserId)
  {
    // Typing signals are sent only when enabled and a room is known. Otherwise they are dropped,
    // never queued, and no room is requested.
    this.state.sendTyping(targetUserId);
  }

  @Override
  public void sendStopTyping(Long targetUserId)
  {
    this.state.sendStopTyping(targetUserId);
  }

  @Override
  public void createRoom(final Long userId)
  {
    // When a room id is already recorded, the joined event is posted at once instead of asking the
    // engine again, so callers get the same event in both cases.
    if (this.roomIds.get(userId) == null)
    {
      this.chatEngine.createRoom(userId);
    }
    else
    {
      Log.d(logTag, "createRoomResponse: " + userId);
      this.eventBus.post(new IUserJoinedP2PRoomEvent()
      {
        @Override
        public Long getUserId()
        {
          return userId;
        }
      });
    }
  }

  @Override
  public void updateSenderWithNewMessage(final Long senderId, final Long timeStamp, final String senderName)
  {
    // The database update is submitted to the resource thread, while the engine call below runs
    // immediately on the caller's thread. The engine may therefore be told before the database
    // write finishes.
    this.businessExecutor.executeInResourceThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          PubnubInterworking.this.chatDatabase.updateChatUserForNewMessage(senderId, timeStamp, senderName);
        }
        catch (PersistenceException exception)
        {
          Log.w(PubnubInterworking.logTag, "updateSenderInDb failed: " + exception.getMessage(), exception);
        }
      }
    });
    String roomId = this.roomIds.get(senderId);
    if (roomId != null)
      this.chatEngine.updateLastTimeOfChat(senderId, roomId);
  }

  @Override
  public void updateLastTimeOfChat(Long userId, Long timeStamp)
  {
    saveLastTimeOfChat(userId, timeStamp);
    String roomId = this.roomIds.get(userId);
    if (roomId != null)
      this.chatEngine.updateLastTimeOfChat(userId, roomId);
  }

  @Override
  public void clearNewMessagesCount(final Long userId)
  {
    // The local counter is reset asynchronously on the resource thread. The engine is told only
    // when a room is known, and it is given a count of 0 keyed by the current user's id, so
    // userProfile must be set in that case.
    this.businessExecutor.executeInResourceThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          PubnubInterworking.this.chatDatabase.resetNewMessageCount(userId);
        }
        catch (PersistenceException exception)
        {
          Log.w(PubnubInterworking.logTag, "clearNewMessagesCount failed: " + exception.getMessage(), exception);
        }
      }
    });
    String roomId = this.roomIds.get(userId);
    if (roomId != null)
      this.chatEngine.updateNewMessageCount(this.userProfile.getUserId(), roomId, 0);
  }

  @Override
  public void getHistoryChatMessages(long startTime, long endTime, Long userId)
  {
    // Passes whatever roomIds holds, which is null when no room is known for userId. How the
    // engine treats that null is up to the engine.
    this.chatEngine.getHistoryChatMessages(startTime, endTime, userId, this.roomIds.get(userId));
  }

  @Override
  public void connect()
  {
    // Only the disabled state acts on connect (connecting then just rechecks connectivity). In the
    // enabled state the BaseState default logs and ignores the call.
    this.state.connect();
  }

  @Override
  public void disconnect()
  {
    // The engine is disconnected first, then the state becomes disabled so the flush turns every
    // queued message into a failed record and event instead of resending it.
    this.chatEngine.disconnectPubnub();
    changeState(new DisabledState());
    flushQueuedMessages();
  }

  @Override
  public void onChatConnected()
  {
    this.state.notifyConnected();
  }

  @Override
  public void onChatDisconnected(boolean forceRetry)
  {
    // forceRetry reaches the states as their `disabled` flag. True moves enabled or connecting to
    // disabled; false moves enabled to connecting and is ignored while already connecting.
    this.state.notifyDisconnected(forceRetry);
  }

  @Override
  public void getLatestHistoryChatMessages(long startTime, long endTime, Long userId)
  {
    // Like getHistoryChatMessages, the room id passed on may be null when no room is known for
    // userId.
    this.chatEngine.getLatestHistoryChatMessages(startTime, endTime, userId, this.roomIds.get(userId));
  }

  // For P2P messages the receiver is the participant that is not the sender.
  private void validateParticipants(Messages message)
    throws BusinessException
  {
    // Only P2P messages are changed. For example, participants [7, 3] with sender 3 become [7], so
    // receiver 7 is set. The participants list is changed in place.
    if (ChatConstants.MessageType.P2P.equals(message.getMessageType()))
    {
      List<Long> participants = message.getParticipants();
      if (participants.size() == 0)
        throw new BusinessException("participants List in empty");
      participants.remove(message.getSenderId());
      message.setReceiverId(participants.get(0));
    }
  }

  @Override
  public void sendFileInChat(final Long timeStamp, final Long receiverId, final File file, final String mimeType, final String fileName)
  {
    // Captured before the upload starts so the callbacks still have a sender id if clearUser nulls
    // userProfile while the upload runs.
    final Long uploadSenderId = this.userProfile.getUserId();
    Messages message = new Messages();
    message.setChatMessageType(ChatConstants.ChatMessageType.FILE);
    message.setMessageData(file.getAbsolutePath());
    message.setSenderId(this.userProfile.getUserId());
    message.setReceiverId(receiverId);
    message.setTimeCreated(timeStamp);
    message.setMessageType(ChatConstants.MessageType.P2P);
    message.setMessageStatus(ChatConstants.ChatMessageStatus.SENDING.toString());
    List<Long> participants = new ArrayList<>();
    participants.add(receiverId);
    participants.add(this.userProfile.getUserId());
    message.setParticipants(participants);
    message.setMimeType(mimeType);
    message.setLocalPath(file.getAbsolutePath());
    // The record is stored as SENDING, with the local path as its data, before the upload begins.
    // The upload callbacks later either pass the file to the current state or store a failed
    // record.
    storeMessage(message);
    // The random long is masked with Long.MAX_VALUE to clear its sign bit, so the number is never
    // negative. For example, a draw of -5 becomes 9223372036854775803, giving
    // "chat_9223372036854775803_" followed by the file name.
    String uploadName = "chat_" + (uploadNameRandom.nextLong() & Long.MAX_VALUE) + "_" + fileName;
    // Audio uploads keep the caller's file name unchanged, with no random prefix.
    if ((mimeType != null) && (mimeType.contains("audio")))
      uploadName = fileName;
    this.chatEngine.uploadFileToServer(file, uploadName, mimeType, "example-public-media", new IFileUploadCallBack()
    {
      @Override
      public void onFileUploadInitialized(String uploadedName)
      {
      }

      @Override
      public void onFileUploadSuccess(String uploadedName)
      {
        // The URL is built from the name the callback reports, not from uploadName.
        String fileUrl = ServerAddresses.GOOGLE_CLOUD_URL + ServerAddresses.GOOGLE_CLOUD_PUBLIC_BUCKET + "/" + uploadedName;
        try
        {
          // After clearUser, userProfile is null and the state is disabled. The five-argument
          // overload is then used with the captured sender id, because the four-argument one would
          // read the null profile.
          if ((PubnubInterworking.this.userProfile == null) && (PubnubInterworking.this.state instanceof DisabledState))
            ((DisabledState)PubnubInterworking.this.state).sendFileInChat(timeStamp, receiverId, new URL(fileUrl), mimeType, uploadSenderId);
          else
            PubnubInterworking.this.state.sendFileInChat(timeStamp, receiverId, new URL(fileUrl), mimeType);
        }
        catch (MalformedURLException exception)
        {
          // A malformed URL is only logged. The SENDING record stored before the upload is not
          // updated and no failure event is posted.
          Log.d(PubnubInterworking.logTag, "send in file chat failure for file: " + uploadedName, exception);
        }
      }

      @Override
      public void onFileUploadFailure(String reason)
      {
        // Builds a separate SENDING_FAILED record with the same creation time as the SENDING one
        // stored before the upload, using the captured sender id.
        Log.d(PubnubInterworking.logTag, "onFileUploadFailure : Network Failure");
        try
        {
          Messages failedMessage = new Messages();
          failedMessage.setChatMessageType(ChatConstants.ChatMessageType.FILE);
          failedMessage.setMessageData(file.getAbsolutePath());
          failedMessage.setSenderId(uploadSenderId);
          failedMessage.setReceiverId(receiverId);
          failedMessage.setTimeCreated(timeStamp);
          failedMessage.setMessageType(ChatConstants.MessageType.P2P);
          failedMessage.setMessageStatus(ChatConstants.ChatMessageStatus.SENDING_FAILED.toString());
          List<Long> failedParticipants = new ArrayList<>();
          failedParticipants.add(receiverId);
          failedParticipants.add(uploadSenderId);
          failedMessage.setParticipants(failedParticipants);
          failedMessage.setMimeType(mimeType);
          PubnubInterworking.this.validateParticipants(failedMessage);
          PubnubInterworking.this.storeMessageRecord(failedMessage);
        }
        catch (BusinessException exception)
        {
          Log.w(PubnubInterworking.logTag, "participants list is sempty");
        }
        // Posted outside the try, so listeners hear of the failure even when participant
        // validation throws and no failed record is stored.
        PubnubInterworking.this.eventBus.post(new SendMessageRequestFailed()
        {
          @Override
          public Long getMessageId()
          {
            return timeStamp;
          }

          @Override
          public Long getSenderId()
          {
            return PubnubInterworking.this.userProfile.getUserId();
          }

          @Override
          public Long getReceiverId()
          {
            return receiverId;
          }

          @Override
          public ChatConstants.ChatMessageType getMessageType()
          {
            return ChatConstants.ChatMessageType.FILE;
          }
        });
      }

      @Override
      public void updateFileUploadProgress(String uploadedName, final int progress)
      {
        PubnubInterworking.this.eventBus.post(new IFileUploadProgress()
        {
          @Override
          public double getFileProgress()
          {
            // The engine reports progress as an int, and it is widened to double for the event.
            return progress;
          }

          @Override
          public Long getSenderId()
          {
            return PubnubInterworking.this.userProfile.getUserId();
          }

          @Override
          public Long getReceiverId()
          {
            return receiverId;
          }

          @Override
          public Long getTimeStamp()
          {
            return timeStamp;
          }
        });
      }
    });
  }

  @Override
  public void onUserJoinedRoom(Long userId, String roomId)
  {
    // The room is recorded before the queue is dispatched so that the enabled state's send methods
    // find it and send directly instead of queuing again.
    this.roomIds.put(userId, roomId);
    dispatchQueuedMessages(userId);
  }

  @Override
  public void rememberRoomId(Long userId, String roomId)
  {
    // A null roomId is stored only when no room is known yet; it never replaces an existing one.
    // Unlike onUserJoinedRoom, this does not dispatch queued messages.
    if ((this.roomIds.get(userId) == null) || (roomId != null))
      this.roomIds.put(userId, roomId);
  }

  /**
   * Fire-and-forget on the resource thread. A PersistenceException is logged and not reported to
   * the caller.
   */
  private void saveLastTimeOfChat(final Long userId, final Long timeStamp)
  {
    this.businessExecutor.executeInResourceThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          PubnubInterworking.this.chatDatabase.updateLastTimeOfChat(userId, timeStamp);
        }
        catch (PersistenceException exception)
        {
          Log.w(PubnubInterworking.logTag, "updateLastTimeOfChat failed: " + exception.getMessage(), exception);
        }
      }
    });
  }

  // Returns true when no queue existed yet for the target user.
  private boolean addMessageInQueue(Long targetUserId, Long timeStamp, String messageText, URL fileUrl, String mimeType)
  {
    Log.d(logTag, "addMessageInQueue for targetUserId: " + targetUserId + " message " + messageText);
    LocalChatMessage message = new LocalChatMessage();
    message.setTimeStamp(timeStamp);
    // A non-null text makes this a text message; otherwise the file URL and mime type are stored.
    // The two are never both set here.
    if (messageText != null)
    {
      message.setMessageText(messageText);
    }
    else
    {
      message.setFileUrl(fileUrl);
      message.setMimeType(mimeType);
    }
    // Adding a message equal to one already queued (same time stamp and text, or same time stamp
    // and file URL) leaves the set unchanged, and the method still returns false.
    LinkedHashSet<LocalChatMessage> queue = this.pendingMessages.get(targetUserId);
    boolean created;
    if (queue != null)
    {
      queue.add(message);
      created = false;
    }
    else
    {
      LinkedHashSet<LocalChatMessage> newQueue = new LinkedHashSet<>();
      newQueue.add(message);
      this.pendingMessages.put(targetUserId, newQueue);
      created = true;
    }
    return created;
  }

  private void flushQueuedMessages()
  {
    // Iterates over a copy of the keys because the loop removes each entry, and re-sending through
    // the enabled state may add a fresh queue for the same user.
    for (Long targetUserId : new HashSet<>(this.pendingMessages.keySet()))
    {
      // Each queue is removed before its messages are replayed, so messages re-queued by the
      // current state go into a new queue instead of the one being iterated.
      for (LocalChatMessage message : this.pendingMessages.remove(targetUserId))
      {
        if (message.getFileUrl() != null)
        {
          this.state.sendFileInChat(message.getTimeStamp(), targetUserId, message.getFileUrl(), message.getMimeType());
          continue;
        }
        this.state.sendMessage(message.getTimeStamp(), targetUserId, message.getMessageText());
      }
    }
  }

  private void dispatchQueuedMessages(Long targetUserId)
  {
    Log.d(logTag, "dispatchQueuedMessages for targetUserId:" + targetUserId);
    // Removing the queue first means a message the state queues again starts a new queue. If
    // nothing was queued, the method only logs.
    LinkedHashSet<LocalChatMessage> queue = this.pendingMessages.remove(targetUserId);
    if (queue == null)
    {
      Log.d(logTag, "dispatchQueuedMessages pending messages null for:" + targetUserId);
    }
    else
    {
      for (LocalChatMessage message : queue)
      {
        // A file URL marks a file message. Text messages have a null URL and go through
        // sendMessage.
        if (message.getFileUrl() != null)
        {
          this.state.sendFileInChat(message.getTimeStamp(), targetUserId, message.getFileUrl(), message.getMimeType());
          continue;
        }
        Log.d(logTag, "dispatchQueuedMessages sendMessage for targetUserId:" + targetUserId + " message: " + message.getMessageText());
        this.state.sendMessage(message.getTimeStamp(), targetUserId, message.getMessageText());
      }
    }
  }

  /**
   * Saves asynchronously on the resource thread. Failures are only logged, so callers carry on as
   * if the save succeeded.
   */
  private void storeMessage(final Messages message)
  {
    this.businessExecutor.executeInResourceThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          PubnubInterworking.this.chatDatabase.saveMessage(message);
        }
        catch (PersistenceException exception)
        {
          Log.w(PubnubInterworking.logTag, "addMessage failed: " + exception.getMessage(), exception);
        }
      }
    });
  }

  /**
   * Same body as storeMessage: an asynchronous save whose failures are only logged.
   */
  private void storeMessageRecord(final Messages message)
  {
    this.businessExecutor.executeInResourceThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          PubnubInterworking.this.chatDatabase.saveMessage(message);
        }
        catch (PersistenceException exception)
        {
          Log.w(PubnubInterworking.logTag, "addMessage failed: " + exception.getMessage(), exception);
        }
      }
    });
  }

  private void changeState(PubnubInterworking.RequestHandlingState newState)
  {
    Log.d(logTag, String.format("change from %s to %s", new Object[] { this.state.getClass().getSimpleName(), newState.getClass().getSimpleName() }));
    // The new state is assigned before onEntry runs, so the runnables and the flush that onEntry
    // schedules use the new state when they run.
    this.state = newState;
    this.state.onEntry();
  }

  /**
   * Queue entry for one pending message: a time stamp plus either text or a file URL with its mime
   * type. The inner class reaches the outer instance but uses none of its state.
   */
  private class LocalChatMessage
  {
    private Long timeStamp;
    private String messageText = null;
    private URL fileUrl = null;
    private String mimeType = null;

    public Long getTimeStamp()
    {
      return this.timeStamp;
    }

    public void setTimeStamp(Long timeStamp)
    {
      this.timeStamp = timeStamp;
    }

    public String getMessageText()
    {
      return this.messageText;
    }

    public void setMessageText(String messageText)
    {
      this.messageText = messageText;
    }

    public URL getFileUrl()
    {
      return this.fileUrl;
    }

    public void setFileUrl(URL fileUrl)
    {
      this.fileUrl = fileUrl;
    }

    @Override
    public int hashCode()
    {
      // Each step multiplies by 13 and adds the running value once more (a factor of 14) before
      // adding the next field's hash. For example, time stamp hash 1 and null text give 1*13 + 1 +
      // 0 = 14.
      int result = this.timeStamp != null ? this.timeStamp.hashCode() : 0;
      result = result * 13 + result + (this.messageText != null ? this.messageText.hashCode() : 0);
      result = result * 13 + result + (this.fileUrl != null ? this.fileUrl.hashCode() : 0);
      return result * 13 + result + (this.mimeType != null ? this.mimeType.hashCode() : 0);
    }

    // Two queued messages are equal when they share the time stamp and either the text or the file URL.
    @Override
    public boolean equals(Object other)
    {
      if (other == null)
        return false;
      if (this == other)
        return true;
      // A text match needs both texts non-null; otherwise the file URL branch decides. timeStamp
      // is dereferenced, so comparing a queued message with a null time stamp throws.
      if ((other instanceof PubnubInterworking.LocalChatMessage) && (this.timeStamp.equals(((PubnubInterworking.LocalChatMessage)other).getTimeStamp())) && (this.messageText != null) && (((PubnubInterworking.LocalChatMessage)other).getMessageText() != null) && (this.messageText.equals(((PubnubInterworking.LocalChatMessage)other).getMessageText())))
        return true;
      return (other instanceof PubnubInterworking.LocalChatMessage) && (this.timeStamp.equals(((PubnubInterworking.LocalChatMessage)other).getTimeStamp())) && (this.fileUrl != null) && (((PubnubInterworking.LocalChatMessage)other).getFileUrl() != null) && (this.fileUrl.equals(((PubnubInterworking.LocalChatMessage)other).getFileUrl()));
    }

    public String getMimeType()
    {
      return this.mimeType;
    }

    public void setMimeType(String mimeType)
    {
      this.mimeType = mimeType;
    }
  }

  /**
   * Connected state: sends go straight to the engine when a room is known, and otherwise are
   * queued while a room is requested.
   */
  private class EnabledState extends PubnubInterworking.BaseState
  {
    private EnabledState()
    {
      super();
    }

    @Override
    public void onEntry()
    {
      // Replays availability requests deferred while connecting. Each runnable re-enters the state
      // that is current when it runs, here normally this enabled state.
      for (Runnable runnable : PubnubInterworking.this.pendingRunnables)
        PubnubInterworking.this.businessExecutor.executeInBusinessThread(runnable);
      PubnubInterworking.this.pendingRunnables.clear();
      // Queued messages are replayed on the business thread. Those whose peer still has no room
      // are queued again and trigger a room request.
      PubnubInterworking.this.businessExecutor.executeInBusinessThread(new Runnable()
      {
        @Override
        public void run()
        {
          PubnubInterworking.this.flushQueuedMessages();
        }
      });
    }

    @Override
    public void getOnlineAvailability(ArrayList<Long> userIds, boolean refresh)
    {
      Log.d(PubnubInterworking.logTag, "getOnlineAvailability : Enabled, isOnCall: " + PubnubInterworking.this.chatEngine.isConnected());
      // Builds a map of only the users with a known room. Users without a room are left out of
      // this call and appear only in the list-based call below.
      Map<Long, String> userRooms = new HashMap<>();
      for (Long userId : userIds)
      {
        String roomId = PubnubInterworking.this.roomIds.get(userId);
        if (roomId != null)
          userRooms.put(userId, roomId);
      }
      PubnubInterworking.this.chatEngine.getOnlineAvailabilty(userRooms);
      // The second call passes the full id list with the refresh flag, so every requested user is
      // covered even if no room exists.
      PubnubInterworking.this.chatEngine.getOnlineAvailabilty(userIds, refresh);
    }

    @Override
    public void setStatus(String status, ChatConstants.OnlineStatusType statusType)
    {
      Log.d(PubnubInterworking.logTag, "setStatus : Enabled");
      PubnubInterworking.this.chatEngine.setStatusPubnub(status, statusType);
    }

    @Override
    public void sendMessage(Long timeStamp, Long targetUserId, String messageText)
    {
      Log.d(PubnubInterworking.logTag, "sendMessage : Enabled, isOnCall: " + PubnubInterworking.this.chatEngine.isConnected());
      String roomId = PubnubInterworking.this.roomIds.get(targetUserId);
      Log.d(PubnubInterworking.logTag, "sendMessage : Enabled, roomId: " + roomId + " for targetUserId:" + targetUserId);
      Messages message = new Messages();
      message.setChatMessageType(ChatConstants.ChatMessageType.MESSAGE);
      message.setMessageData(messageText);
      message.setSenderId(PubnubInterworking.this.userProfile.getUserId());
      message.setReceiverId(targetUserId);
      message.setTimeCreated(timeStamp);
      message.setMessageType(ChatConstants.MessageType.P2P);
      message.setMessageStatus(ChatConstants.ChatMessageStatus.SENDING.toString());
      List<Long> participants = new ArrayList<>();
      participants.add(targetUserId);
      participants.add(PubnubInterworking.this.userProfile.getUserId());
      message.setParticipants(participants);
      // A SENDING record is stored whether the message is sent now or queued, so it exists in the
      // database before any engine call.
      PubnubInterworking.this.storeMessage(message);
      if (roomId != null)
      {
        PubnubInterworking.this.chatEngine.sendMessage(timeStamp, roomId, messageText, targetUserId);
        return;
      }
      // Only the first message queued for a user asks for a room. Later ones wait until
      // onUserJoinedRoom records the room and dispatches them.
      if (PubnubInterworking.this.addMessageInQueue(targetUserId, timeStamp, messageText, null, null))
      {
        PubnubInterworking.this.chatEngine.createRoom(targetUserId);
      }
    }

    @Override
    public void sendFileInChat(Long timeStamp, Long targetUserId, URL fileUrl, String mimeType)
    {
      // No record is stored here; the outer sendFileInChat stores it before the upload starts.
      Log.d(PubnubInterworking.logTag, "enable startegy: sendFIle timestamp: " + timeStamp);
      String roomId = PubnubInterworking.this.roomIds.get(targetUserId);
      if (roomId != null)
      {
        // The record stored before the upload keeps its status here. The engine is given the
        // uploaded file's URL, not the local path.
        PubnubInterworking.this.chatEngine.sendFileInChat(timeStamp, roomId, fileUrl, mimeType, targetUserId);
        return;
      }
      if (PubnubInterworking.this.addMessageInQueue(targetUserId, timeStamp, null, fileUrl, mimeType))
      {
        PubnubInterworking.this.chatEngine.createRoom(targetUserId);
      }
    }

    @Override
    public void sendTyping(Long targetUserId)
    {
      String roomId = PubnubInterworking.this.roomIds.get(targetUserId);
      // Without a room the typing signal is silently dropped.
      if (roomId != null)
        PubnubInterworking.this.chatEngine.sendTyping(roomId, targetUserId);
    }

    @Override
    public void sendStopTyping(Long targetUserId)
    {
      String roomId = PubnubInterworking.this.roomIds.get(targetUserId);
      if (roomId != null)
        PubnubInterworking.this.chatEngine.sendStopTyping(roomId, targetUserId);
    }

    @Override
    public void notifyDisconnected(boolean disabled)
    {
      // true goes to disabled, whose onEntry replays deferred requests and flushes queued messages
      // as failures. false goes to connecting, which keeps queuing.
      if (disabled)
      {
        PubnubInterworking.this.changeState(new DisabledState());
        return;
      }
      PubnubInterworking.this.changeState(new ConnectingStrategy());
    }
  }

  /**
   * Waiting-for-connection state. Messages and availability requests are held until
   * notifyConnected moves to enabled or a disabling disconnect moves to disabled.
   */
  private class ConnectingStrategy extends PubnubInterworking.BaseState
  {
    private ConnectingStrategy()
    {
      super();
    }

    @Override
    public void getOnlineAvailability(final ArrayList<Long> userIds, final boolean refresh)
    {
      Log.d(PubnubInterworking.logTag, "getOnlineAvailability : Connecting");
      // Deferred rather than rejected. The runnable runs when enabled or disabled is next entered.
      PubnubInterworking.this.pendingRunnables.add(new Runnable()
      {
        @Override
        public void run()
        {
          // Reads the state at run time, so the request is answered by whichever state replays it,
          // not by this connecting state.
          PubnubInterworking.this.state.getOnlineAvailability(userIds, refresh);
        }
      });
    }

    @Override
    public void sendMessage(Long timeStamp, Long targetUserId, String messageText)
    {
      Log.d(PubnubInterworking.logTag, "sendMessage : Connecting");
      Messages message = new Messages();
      message.setChatMessageType(ChatConstants.ChatMessageType.MESSAGE);
      message.setMessageData(messageText);
      message.setSenderId(PubnubInterworking.this.userProfile.getUserId());
      message.setReceiverId(targetUserId);
      message.setTimeCreated(timeStamp);
      message.setMessageType(ChatConstants.MessageType.P2P);
      message.setMessageStatus(ChatConstants.ChatMessageStatus.SENDING.toString());
      List<Long> participants = new ArrayList<>();
      participants.add(targetUserId);
      participants.add(PubnubInterworking.this.userProfile.getUserId());
      message.setParticipants(participants);
      PubnubInterworking.this.storeMessage(message);
      // Queued whatever addMessageInQueue returns and no room is requested here. The room is asked
      // for when the enabled state replays the queue.
      PubnubInterworking.this.addMessageInQueue(targetUserId, timeStamp, messageText, null, null);
      // Each queued send re-checks connectivity, presumably so the engine can report connected or
      // disconnected.
      PubnubInterworking.this.chatEngine.checkConnectivity();
    }

    @Override
    public void sendFileInChat(Long timeStamp, Long targetUserId, URL fileUrl, String mimeType)
    {
      Log.d(PubnubInterworking.logTag, "sendFileInChat : Connecting");
      // Nothing is stored here, so the record written by the outer sendFileInChat keeps its
      // SENDING status.
      PubnubInterworking.this.addMessageInQueue(targetUserId, timeStamp, null, fileUrl, mimeType);
      PubnubInterworking.this.chatEngine.checkConnectivity();
    }

    @Override
    public void notifyConnected()
    {
      // Entering enabled replays the deferred availability requests and the queued messages.
      PubnubInterworking.this.changeState(new EnabledState());
    }

    @Override
    public void connect()
    {
      // The connection was already started when leaving disabled, so a repeated connect only
      // rechecks connectivity.
      PubnubInterworking.this.chatEngine.checkConnectivity();
    }

    @Override
    public void notifyDisconnected(boolean disabled)
    {
      // A non-disabling disconnect keeps this state, and its queues stay intact.
      if (disabled)
        PubnubInterworking.this.changeState(new DisabledState());
    }
  }

  /**
   * Not connected: sends are stored as failed and reported on the event bus instead of being
   * queued.
   */
  private class DisabledState extends PubnubInterworking.BaseState
  {
    private DisabledState()
    {
      super();
    }

    @Override
    public void onEntry()
    {
      // Same replay as the enabled state, but here deferred availability requests end as failure
      // events and queued messages end as failed records.
      for (Runnable runnable : PubnubInterworking.this.pendingRunnables)
        PubnubInterworking.this.businessExecutor.executeInBusinessThread(runnable);
      PubnubInterworking.this.pendingRunnables.clear();
      PubnubInterworking.this.businessExecutor.executeInBusinessThread(new Runnable()
      {
        @Override
        public void run()
        {
          PubnubInterworking.this.flushQueuedMessages();
        }
      });
    }

    @Override
    public void getOnlineAvailability(final ArrayList<Long> userIds, final boolean refresh)
    {
      Log.d(PubnubInterworking.logTag, "getOnlineAvailability : Disabled");
      // Answers right away with a failure event that carries the requested ids. The engine is not
      // called.
      PubnubInterworking.this.eventBus.post(new GetOnlineAvailabilityRequestFailed()
      {
        @Override
        public ArrayList<Long> getUserIds()
        {
          return userIds;
        }
      });
    }

    @Override
    public void sendMessage(final Long timeStamp, final Long targetUserId, String messageText)
    {
      Log.d(PubnubInterworking.logTag, "sendMessage : Disabled");
      Messages message = new Messages();
      // Read once and reused for the record and the event, so userProfile must not be null here.
      final Long senderId = PubnubInterworking.this.userProfile.getUserId();
      message.setChatMessageType(ChatConstants.ChatMessageType.MESSAGE);
      message.setMessageData(messageText);
      message.setSenderId(senderId);
      message.setReceiverId(targetUserId);
      // Stored directly as SENDING_FAILED, so in this state no SENDING record is written for the
      // message.
      message.setMessageStatus(ChatConstants.ChatMessageStatus.SENDING_FAILED.toString());
      message.setTimeCreated(timeStamp);
      message.setMessageType(ChatConstants.MessageType.P2P);
      List<Long> participants = new ArrayList<>();
      participants.add(targetUserId);
      participants.add(senderId);
      message.setParticipants(participants);
      PubnubInterworking.this.storeMessage(message);
      PubnubInterworking.this.eventBus.post(new SendMessageRequestFailed()
      {
        @Override
        public Long getMessageId()
        {
          return timeStamp;
        }

        @Override
        public Long getSenderId()
        {
          return senderId;
        }

        @Override
        public Long getReceiverId()
        {
          return targetUserId;
        }

        @Override
        public ChatConstants.ChatMessageType getMessageType()
        {
          return ChatConstants.ChatMessageType.MESSAGE;
        }
      });
    }

    @Override
    public void sendFileInChat(final Long timeStamp, final Long targetUserId, URL fileUrl, String mimeType)
    {
      // Reads the sender from the current profile. The file upload callback uses the other
      // overload when the profile has been cleared.
      sendFileInChat(timeStamp, targetUserId, fileUrl, mimeType, PubnubInterworking.this.userProfile.getUserId());
    }

    /**
     * Takes the sender explicitly so a failed record can still be written after clearUser nulled
     * the profile. The message data is the uploaded file's URL string, not the local path.
     */
    private void sendFileInChat(final Long timeStamp, final Long targetUserId, URL fileUrl, String mimeType, final Long senderId)
    {
      Log.d(PubnubInterworking.logTag, "sendFileInChat : Disabled");
      Messages message = new Messages();
      message.setChatMessageType(ChatConstants.ChatMessageType.FILE);
      message.setMessageData(fileUrl.toString());
      message.setSenderId(senderId);
      message.setReceiverId(targetUserId);
      message.setTimeCreated(timeStamp);
      message.setMessageType(ChatConstants.MessageType.P2P);
      message.setMessageStatus(ChatConstants.ChatMessageStatus.SENDING_FAILED.toString());
      List<Long> participants = new ArrayList<>();
      participants.add(targetUserId);
      participants.add(senderId);
      message.setParticipants(participants);
      message.setMimeType(mimeType);
      PubnubInterworking.this.storeMessage(message);
      PubnubInterworking.this.eventBus.post(new SendMessageRequestFailed()
      {
        @Override
        public Long getMessageId()
        {
          return timeStamp;
        }

        @Override
        public Long getSenderId()
        {
          return senderId;
        }

        @Override
        public Long getReceiverId()
        {
          return targetUserId;
        }

        @Override
        public ChatConstants.ChatMessageType getMessageType()
        {
          return ChatConstants.ChatMessageType.FILE;
        }
      });
    }

    @Override
    public void connect()
    {
      // Starts the engine connection before switching, so the later notifyConnected or
      // notifyDisconnected callback finds the machine in connecting.
      PubnubInterworking.this.chatEngine.connectPubnub();
      PubnubInterworking.this.changeState(new ConnectingStrategy());
    }

    @Override
    public void notifyConnected()
    {
      // A connected callback in this state skips connecting and goes straight to enabled.
      PubnubInterworking.this.changeState(new EnabledState());
    }
  }

  /**
   * Default handlers that only log the unhandled call. States override just the calls they act on,
   * and sendFileInChat has no default, so each concrete state implements it.
   */
  abstract class BaseState
    implements PubnubInterworking.RequestHandlingState
  {
    @Override
    public void onEntry()
    {
      Log.d(PubnubInterworking.logTag, String.format("onEntry not handled in %s", new Object[] { getClass().getSimpleName() }));
    }

    @Override
    public void setStatus(String status, ChatConstants.OnlineStatusType statusType)
    {
      Log.d(PubnubInterworking.logTag, String.format("setStatus not handled in %s", new Object[] { getClass().getSimpleName() }));
    }

    @Override
    public void getOnlineAvailability(ArrayList<Long> userIds, boolean refresh)
    {
      Log.d(PubnubInterworking.logTag, String.format("getOnlineAvailability not handled in %s", new Object[] { getClass().getSimpleName() }));
    }

    @Override
    public void sendMessage(Long timeStamp, Long targetUserId, String messageText)
    {
      Log.d(PubnubInterworking.logTag, String.format("sendMessage not handled in %s", new Object[] { getClass().getSimpleName() }));
    }

    @Override
    public void sendTyping(Long targetUserId)
    {
      Log.d(PubnubInterworking.logTag, String.format("sendTyping not handled in %s", new Object[] { getClass().getSimpleName() }));
    }

    @Override
    public void sendStopTyping(Long targetUserId)
    {
      Log.d(PubnubInterworking.logTag, String.format("sendStopTyping not handled in %s", new Object[] { getClass().getSimpleName() }));
    }

    @Override
    public void notifyDisconnected(boolean disabled)
    {
      Log.d(PubnubInterworking.logTag, String.format("notifyDisconnected not handled in %s", new Object[] { getClass().getSimpleName() }));
    }

    @Override
    public void connect()
    {
      Log.d(PubnubInterworking.logTag, String.format("connect not handled in %s", new Object[] { getClass().getSimpleName() }));
    }

    @Override
    public void notifyConnected()
    {
      Log.d(PubnubInterworking.logTag, String.format("notifyConnected not handled in %s", new Object[] { getClass().getSimpleName() }));
    }
  }

  /**
   * Every send, status, availability and connection event passes through one of these methods on
   * the current state, which is how PubnubInterworking changes behavior without branching on the
   * state itself.
   */
  private static abstract interface RequestHandlingState
  {
    public abstract void onEntry();

    public abstract void sendStopTyping(Long targetUserId);

    public abstract void sendTyping(Long targetUserId);

    public abstract void sendFileInChat(Long timeStamp, Long targetUserId, URL fileUrl, String mimeType);

    public abstract void sendMessage(Long timeStamp, Long targetUserId, String messageText);

    public abstract void setStatus(String status, ChatConstants.OnlineStatusType statusType);

    public abstract void getOnlineAvailability(ArrayList<Long> userIds, boolean refresh);

    public abstract void notifyDisconnected(boolean disabled);

    public abstract void connect();

    public abstract void notifyConnected();
  }
}
