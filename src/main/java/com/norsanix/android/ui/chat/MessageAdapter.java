/*
 * Binds chat Message items to rows of an AdapterView, showing each one as plain text, an image or
 * GIF, or an audio player with download controls. getView inflates a row or reuses one with its
 * ViewHolder, and sets which controls are visible from the message type, MIME type, send status
 * and whether a local file exists. It also attaches click and seek listeners that pass the tagged
 * Message to IChatAdapterCallbacks. Remote pictures go through loadImage or loadGif on an
 * application-scoped Glide manager, and glideCacheEnabled decides whether they may be fetched from
 * the network. Tapping a picture either opens a local copy or hands the URL to downloadFile for
 * DownloadManager.
 */
package com.norsanix.android.ui.chat;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.CompatUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.android.BaseApp;
import com.norsanix.android.ui.common.DonutProgress;
import com.norsanix.android.ui.common.tasks.SaveImageTask;
import com.norsanix.student.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;

/**
 * The list given to the superclass is also kept in messages, so getItem and getItemViewType index
 * the same items. The layout id passed to super is 0 because getView inflates item_message itself.
 */
public class MessageAdapter extends ArrayAdapter<Message> {

    private static final String TAG = MessageAdapter.class.getSimpleName();
    /**
     * Used for drawables, date formatting and the FileProvider lookup; image downloads use the
     * application context instead.
     */
    private Context context;
    /**
     * The same list the ArrayAdapter holds; getItemViewType reads from it directly by position.
     */
    private List<Message> messages;
    /**
     * Overwritten on every getView call, so it only ever points at the bubble container of the row
     * bound last.
     */
    private LinearLayout messageList;
    /**
     * Lookups are case-sensitive and include the leading dot, because the fallback branch of
     * getView compares the text from the URL's last '.' onward.
     */
    private final HashSet<String> imageExtensions = new HashSet<>();
    /**
     * Defaults to true, which lets image requests reach the network; setGlideCacheEnabled(false)
     * switches loadImage and loadGif to their cache-only loader.
     */
    private boolean glideCacheEnabled=true;
    private RequestManager glide;
    /**
     * Receives every play, pause, download, cancel and seek event from the audio controls, always
     * with the Message read from the control's tag.
     */
    private IChatAdapterCallbacks callbacks;

    /**
     * Fills imageExtensions with the all-lowercase and all-uppercase spellings of png, jpg, jpeg
     * and gif, which is eight entries. A mixed-case extension such as ".Jpg" is not matched and
     * falls through to the text layout.
     */
    public MessageAdapter(Context context,
                          List<Message> resource, IChatAdapterCallbacks callbacks) {
        super(context, 0, resource);
        this.context = context;
        this.messages = resource;

        imageExtensions.add(".png");
        imageExtensions.add(".PNG");
        imageExtensions.add(".jpg");
        imageExtensions.add(".JPG");
        imageExtensions.add(".jpeg");
        imageExtensions.add(".JPEG");
        imageExtensions.add(".gif");
        imageExtensions.add(".GIF");


        // Glide.with on the application context ties requests to the application's lifecycle, so
        // they are not paused or cleared when an Activity stops.
        glide= Glide.with(App.getAppContext());

        this.callbacks = callbacks;
    }

    /**
     * Every visibility toggle below is written on each bind, both for fresh rows and for recycled
     * ones. A branch that left a control untouched would show whatever the previous message set.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Message message = getItem(position);

        final ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_message, parent, false);

            viewHolder = new ViewHolder(convertView, this.context);

            convertView.setTag(viewHolder);

            // Each control whose listener needs the message reads it from its tag. Tagging on
            // every bind means a recycled row reports its current message, not the one it was
            // created for.
            viewHolder.audioSeekBar.setTag(message);
            viewHolder.audioDownloadButton.setTag(message);
            viewHolder.audioDownloadCancelButton.setTag(message);
            viewHolder.playAudioButton.setTag(message);
            viewHolder.pauseAudioButton.setTag(message);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

            // Same tag refresh for a reused row; without it, taps and seeks would be delivered for
            // the message that row showed earlier.
            viewHolder.audioSeekBar.setTag(message);
            viewHolder.audioDownloadButton.setTag(message);
            viewHolder.audioDownloadCancelButton.setTag(message);
            viewHolder.playAudioButton.setTag(message);
            viewHolder.pauseAudioButton.setTag(message);
        }

        // The bubble container gets new LayoutParams further down; its gravity is what pushes the
        // bubble to the right or left side.
        messageList = (LinearLayout) convertView.findViewById(R.id.messageList);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Hidden first so that a recycled row from a sending or failed message loses its icon
        // unless this message has one of those statuses too.
        viewHolder.waitTimer.setVisibility(View.GONE);

        if(ChatConstants.ChatMessageStatus.SENDING.equals(message.getChatMessageStatus())) {
            viewHolder.waitTimer.setVisibility(View.VISIBLE);

            viewHolder.waitTimer.setImageDrawable(CompatUtils.getDrawable(context, R
                    .drawable.time));
        }

        if(ChatConstants.ChatMessageStatus.SENDING_FAILED.equals(message.getChatMessageStatus())) {
            viewHolder.waitTimer.setVisibility(View.VISIBLE);

            viewHolder.waitTimer.setImageDrawable(CompatUtils.getDrawable(context, R
                    .drawable.message_failure_icon));
        }

        // Only FILE messages get the image/audio handling and listeners; every other type uses the
        // text-only layout in the final else.
        if(ChatConstants.ChatMessageType.FILE.equals(message.getChatMessageType())){
            try {
                // Matched on the MIME prefix, so "image/png" and "image/gif" both take this
                // branch; a null MIME type skips to the audio check and then the URL-extension
                // guess.
                if(message.getMimeType()!=null && message.getMimeType().startsWith("image")){
                    viewHolder.messageText.setVisibility(View.GONE);
                    viewHolder.imageMessage.setVisibility(View.VISIBLE);
                    viewHolder.imageProgressLayout.setVisibility(View.VISIBLE);
                    viewHolder.imageProgressBar.setVisibility(View.VISIBLE);
                    viewHolder.audioLayout.setVisibility(View.GONE);

                    // getExtra holds a local path here. When the file exists it is loaded from
                    // disk; otherwise the remote URL in getMessage is used.
                    if(AppUtils.isLocalFileExists(message.getExtra())){
                        // The GIF test matches only a lowercase or an uppercase "gif" inside the
                        // MIME type; anything else is decoded as a still image.
                        if (!message.getMimeType().contains("gif")
                                && !message.getMimeType().contains("GIF")) {
                            glide
                                    .load(new File(message.getExtra()))
                                    .placeholder(R.drawable.chat_pic_holder)
                                    .into(viewHolder.imageMessage);
                        } else {
                            glide
                                    .load(new File(message.getExtra())).asGif()
                                    .placeholder(R.drawable.chat_pic_holder)
                                    .into(viewHolder.imageMessage);
                        }
                        // Disk loads have no listener to hide the spinner, so it is hidden right
                        // away. That also lets the image click handler act immediately.
                        viewHolder.imageProgressBar.setVisibility(View.GONE);
                    } else {
                        // Remote path: loadImage and loadGif hide imageProgressBar from their
                        // Glide listeners when the load succeeds or fails.
                        if (!message.getMimeType().contains("gif")
                                && !message.getMimeType().contains("GIF")) {
                            this.
                                    loadImage(message.getMessage(), viewHolder
                                            .imageMessage, viewHolder.imageProgressBar);
                        } else {
                            loadGif(message.getMessage(), viewHolder
                                    .imageMessage, viewHolder.imageProgressBar);
                        }
                    }

                } else if(message.getMimeType()!=null && message.getMimeType().contains
                        ("audio")){
                    // contains("audio") rather than startsWith, so any MIME string with "audio"
                    // anywhere in it selects the player layout.
                    viewHolder.audioLayout.setVisibility(View.VISIBLE);
                    viewHolder.messageText.setVisibility(View.GONE);
                    viewHolder.imageMessage.setVisibility(View.GONE);
                    viewHolder.imageProgressLayout.setVisibility(View.GONE);
                    viewHolder.imageProgressBar.setVisibility(View.GONE);

                    // The donut shows download progress on a 0–100 scale.
                    viewHolder.audioProgressBar.setMax(100);

                    viewHolder.audioSeekBar.setMax(ChatConstants.AUDIO_SEEK_MAX);
                    // On a recycled row the seek listener from an earlier bind is still attached,
                    // and the tag already points at this message. If the value changes, this call
                    // reaches onSeekChanged for the current message.
                    viewHolder.audioSeekBar.setProgress(message.getAudioSeekPosition());

                    // The first matching state wins: isPlayed, then isDownloading, then an existing local
                    // file, else the download button. Each branch sets all five audio controls, so
                    // a recycled row keeps none from its previous message.
                    if(message.isPlayed()){
                        viewHolder.audioDownloadButton.setVisibility(View.GONE);
                        viewHolder.audioDownloadCancelButton.setVisibility(View.GONE);
                        viewHolder.playAudioButton.setVisibility(View.GONE);
                        viewHolder.pauseAudioButton.setVisibility(View.VISIBLE);
                        viewHolder.audioProgressBar.setVisibility(View.GONE);
                    } else if(message.isDownloading()){
                        viewHolder.audioDownloadButton.setVisibility(View.GONE);
                        viewHolder.audioDownloadCancelButton.setVisibility(View.VISIBLE);
                        viewHolder.playAudioButton.setVisibility(View.GONE);
                        viewHolder.pauseAudioButton.setVisibility(View.GONE);
                        // getAttemptCount is used as the progress value against the max of 100 set
                        // above.
                        viewHolder.audioProgressBar.setProgress(message.getAttemptCount());
                        viewHolder.audioProgressBar.setVisibility(View.VISIBLE);
                    } else if(AppUtils.isLocalFileExists
                            (message.getExtra())){
                        viewHolder.audioDownloadButton.setVisibility(View.GONE);
                        viewHolder.audioDownloadCancelButton.setVisibility(View.GONE);
                        viewHolder.playAudioButton.setVisibility(View.VISIBLE);
                        viewHolder.pauseAudioButton.setVisibility(View.GONE);
                        viewHolder.audioProgressBar.setVisibility(View.GONE);
                    } else {
                        viewHolder.audioDownloadButton.setVisibility(View.VISIBLE);
                        viewHolder.audioDownloadCancelButton.setVisibility(View.GONE);
                        viewHolder.playAudioButton.setVisibility(View.GONE);
                        viewHolder.pauseAudioButton.setVisibility(View.GONE);
                        viewHolder.audioProgressBar.setVisibility(View.GONE);
                    }


                } else {
                    // Fallback when the MIME type is null or is neither image nor audio: the kind
                    // is guessed from the URL's extension.
                    final String fileUrl = message.getMessage();
                    // The extension keeps its dot, e.g. ".../photo.JPG" gives ".JPG". With no '.'
                    // in the URL lastIndexOf returns -1 and substring throws, and a null URL
                    // throws too; both land in the catch below.
                    String extension = fileUrl.substring(fileUrl.lastIndexOf("."));
                    if(imageExtensions.contains(extension)){
                        viewHolder.messageText.setVisibility(View.GONE);
                        viewHolder.imageMessage.setVisibility(View.VISIBLE);
                        viewHolder.imageProgressLayout.setVisibility(View.VISIBLE);
                        viewHolder.imageProgressBar.setVisibility(View.VISIBLE);
                        viewHolder.audioLayout.setVisibility(View.GONE);

                        if (!extension.contains("gif")
                                && !extension.contains("GIF")) {
                            this.loadImage(message.getMessage(), viewHolder
                                    .imageMessage, viewHolder.imageProgressBar);
                        } else {
                            loadGif(message.getMessage(), viewHolder
                                    .imageMessage, viewHolder.imageProgressBar);
                        }
                    } else {
                        // Non-image files show as text, and the bottom of getView sets that text
                        // to the file URL from getMessage.
                        viewHolder.messageText.setVisibility(View.VISIBLE);
                        viewHolder.imageMessage.setVisibility(View.GONE);
                        viewHolder.imageProgressLayout.setVisibility(View.GONE);
                        viewHolder.imageProgressBar.setVisibility(View.GONE);
                        viewHolder.audioLayout.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e){
                // Any exception in the layout choice is only logged, so the row keeps whatever
                // visibility was set before the exception.
                Log.w(TAG, "file url format is not proper: "+e.getMessage());
            }

            // These listeners are replaced on every bind of a FILE row. They take the message from
            // the view's tag rather than a captured variable, so they stay correct after
            // recycling.
            viewHolder.playAudioButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Message m = (Message) (v.getTag());
                    callbacks.onPlayButtonClick(m);
                }
            });

            viewHolder.pauseAudioButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Message m = (Message) (v.getTag());
                    callbacks.onPauseButtonClick(m);
                }
            });

            viewHolder.audioDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Message m = (Message) (v.getTag());
                    callbacks.onDownloadClick(m);
                }
            });

            viewHolder.audioDownloadCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Message m = (Message) (v.getTag());
                    callbacks.onDownloadCancel(m);
                }
            });

            // onProgressChanged forwards every change, including those with fromUser false, so
            // setProgress calls from code reach onSeekChanged as well as user drags.
            viewHolder.audioSeekBar.setOnSeekBarChangeListener(new SeekBar
                    .OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Message m = (Message) (seekBar.getTag());
                    callbacks.onSeekChanged(m, progress);
                }

                @Override public void onStartTrackingTouch(SeekBar seekBar) {
                    Message m = (Message) (seekBar.getTag());
                    callbacks.onSeekStart(m);
                }

                @Override public void onStopTrackingTouch(SeekBar seekBar) {
                    Message m = (Message) (seekBar.getTag());
                    callbacks.onSeekStop(m);
                }
            });

            final ViewHolder viewHolder1 = viewHolder;
            // Unlike the audio controls, this listener captures the bound message directly; it is
            // replaced on each FILE bind, so it follows the current row content.
            viewHolder.imageMessage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String filePath = message.getExtra();
                    Log.d(TAG,"on image touch: "+filePath);
                    // A visible spinner means the remote load has not finished yet, so the tap is
                    // ignored.
                    if(viewHolder1.imageProgressBar.getVisibility() == View.VISIBLE){
                        return;
                    }
                    // getExtra is the local copy's path. It is shared through FileProvider as a
                    // content Uri instead of a file Uri, for an external image viewer.
                    if(AppUtils.isLocalFileExists(filePath)){
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        try {
                            // getUriForFile throws IllegalArgumentException for a path outside the
                            // provider's configured roots, and startActivity throws when no app
                            // handles ACTION_VIEW for images. The catch logs both cases and leaves
                            // the row as it is.
                            intent.setDataAndType(FileProvider.getUriForFile(getContext(),
                                    AppConstants.FILE_PROVIDER_AUTHORITY, new File(filePath)), "image/*");
                            // NO_HISTORY keeps the viewer out of the back stack; the read grant
                            // lets the receiving app open the content Uri.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            Log.w(TAG,"something unexpected happened, don't crash: "+e
                                    .getMessage());
                        }
                    } else {
                        // The file name is everything after the last '/', with "%20" turned into
                        // "_". For example, a URL ending "/my%20pic.png" yields "my_pic.png".
                        final String fileUrl = message.getMessage();
                        String fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1, fileUrl.length());

                        Log.d(TAG,"image fileName: "+fileName);
                        fileName = fileName.replaceAll("%20", "_");
                        // Only URLs starting with "http" are downloaded; any other value is logged
                        // and the tap does nothing else.
                        if(fileUrl.startsWith("http")) {
                            downloadFile(fileUrl, message.getMimeType(), fileName);
                        }
                    }
                }
            });

        } else {
            // Text and other non-FILE messages hide every media control, so a recycled image or
            // audio row returns to text only.
            viewHolder.messageText.setVisibility(View.VISIBLE);
            viewHolder.imageMessage.setVisibility(View.GONE);
            viewHolder.imageProgressLayout.setVisibility(View.GONE);
            viewHolder.imageProgressBar.setVisibility(View.GONE);
            viewHolder.audioLayout.setVisibility(View.GONE);
        }

        // isRight picks the side: right-hand messages get the white bubble and left-hand ones the
        // orange bubble, each with its own time color.
        if (message.isRight()) {
            params.gravity = Gravity.RIGHT;
            messageList.setLayoutParams(params);
            viewHolder.setGravity(Gravity.LEFT);
            viewHolder.timeText.setGravity(Gravity.LEFT);
            viewHolder.timeText.setTextColor(Color.parseColor("#AAAAAA"));
            viewHolder.messageText.setTextColor(Color.parseColor("#332e2b"));
            viewHolder.messageText.setLinkTextColor(Color.parseColor("#332e2b"));
            messageList.setBackgroundResource(R.drawable.white_chatbubble);
        } else {
            params.gravity = Gravity.LEFT;
            messageList.setLayoutParams(params);
            viewHolder.setGravity(Gravity.LEFT);
            viewHolder.timeText.setGravity(Gravity.LEFT);
            params.gravity = Gravity.LEFT;
            viewHolder.messageText.setTextColor(Color.parseColor("#332e2b"));
            viewHolder.timeText.setTextColor(Color.parseColor("#f0b09b"));
            viewHolder.messageText.setLinkTextColor(Color.parseColor("#332e2b"));
            messageList.setBackgroundResource(R.drawable.orange_chatbubble);
        }

        // Runs for every row; for file messages the text view is hidden but still holds the URL.
        viewHolder.setMessageText(message.getMessage());
        viewHolder.setTime(message.getTimeCreated());

        return convertView;
    }

    /**
     * Enqueues a download of fileUrl to norsanix/images/fileName under the public Downloads
     * directory, with a completion notification and an entry in the Downloads UI. It returns without
     * waiting; DownloadManager does the transfer.
     */
    private void downloadFile(String fileUrl, String mimeType, String fileName){
        DownloadManager mgr = (DownloadManager) BaseApp.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);

        // fileUrl is assumed to be an http(s) URL; the only caller checks for that prefix first.
        Uri UriFileUrl = Uri.parse(fileUrl);
        DownloadManager.Request request = new DownloadManager.Request(UriFileUrl);
        request.setTitle(fileName);
        // Logs the public storage root; the download target itself is set just below.
        Log.d(TAG,"file path: "+Environment.getExternalStoragePublicDirectory("").getAbsolutePath());

        // Since Android 10 the public directory must be one of the standard ones ("" throws), so the
        // images go under Downloads.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "norsanix"
                + File.separator + "images"+ File.separator + fileName);

        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();

        // The MIME type is rebuilt from the file name only when none is known. For example,
        // "my_pic.JPG" gives "image/jpg". With no '.', lastIndexOf is -1 and the +1 makes the
        // whole name the extension, e.g. "photo" gives "image/photo".
        if(mimeType==null){
            String extension = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
            Log.d(TAG,"download manager extension: "+extension);
            // The extension comes from substring and can't be null; it is empty only when the name
            // ends in '.'. In that case mimeType stays null and the request keeps
            // DownloadManager's own type.
            if(extension!=null && (!extension.isEmpty()))
                mimeType = "image/"+extension.toLowerCase();
        }
        Log.d(TAG,"filename: "+fileName+" mimeType: "+mimeType);
        if(mimeType!=null)
            request.setMimeType(mimeType);

        // The download id returned by enqueue is not kept, so this class cannot query or cancel
        // the download later.
        mgr.enqueue(request);
    }

    /**
     * Loads a remote still image as a Bitmap into imageMessage, with chat_pic_holder shown both
     * while loading and on error. Both branches build the same request and differ only in whether
     * a network-refusing loader is plugged in.
     */
    private void loadImage(final String fileUrl, final ImageView imageMessage, final ProgressBar
            progressBar){
        if(!glideCacheEnabled) {
            // Loader that always fails, so the image can only come from the cache
            glide
                    .using(new StreamModelLoader<String>() {
                        @Override
                        public DataFetcher<InputStream> getResourceFetcher(final String model, final int width, final int height) {
                            return new DataFetcher<InputStream>() {
                                @Override
                                public InputStream loadData(Priority priority) throws Exception {
                                    return b(priority);
                                }

                                public InputStream b(Priority priority) throws Exception {
                                    throw new IOException();
                                }

                                @Override
                                public void cleanup() {

                                }

                                @Override
                                public String getId() {
                                    return model;
                                }

                                @Override
                                public void cancel() {

                                }
                            };
                        }
                    })
                    .load(fileUrl)
                    .asBitmap()
                    .placeholder(R.drawable.chat_pic_holder)
                    .error(R.drawable.chat_pic_holder)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap>
                                target, boolean isFirstResource) {
                            // Returning false lets Glide go on and set the error drawable into the
                            // target.
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource,
                                         String model,
                                         Target<Bitmap> target,
                                         boolean fromMemoryCache,
                                         boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // A bitmap served from memory was already handled on an earlier load,
                            // so SaveImageTask only runs for results from disk or the network. It
                            // runs on the shared thread pool, off the main thread.
                            if (!fromMemoryCache) {
                                new SaveImageTask(fileUrl)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                resource);
                            }
                            return false;
                        }
                    })
                    .into(imageMessage);
        } else {
            // Normal path: Glide's default loader fetches the URL over the network when the caches
            // miss.
            glide
                    .load(fileUrl)
                    .asBitmap()
                    .placeholder(R.drawable.chat_pic_holder)
                    .error(R.drawable.chat_pic_holder)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap>
                                target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource,
                                         String model,
                                         Target<Bitmap> target,
                                         boolean fromMemoryCache,
                                         boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            if (!fromMemoryCache) {
                                new SaveImageTask(fileUrl)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                resource);
                            }
                            return false;
                        }
                    })
                    .into(imageMessage);
        }
    }

    /**
     * Same flow as loadImage but for GIFs: asGif decodes a GifDrawable, dontAnimate turns off the
     * transition animation, and SOURCE caches the original bytes so the animation can be decoded
     * again. No SaveImageTask is started here.
     */
    private void loadGif(final String fileUrl, final ImageView imageMessage, final ProgressBar
            progressBar){
        if(!glideCacheEnabled) {
            // Loader that always fails, so the image can only come from the cache
            glide
                    .using(new StreamModelLoader<String>() {
                        @Override
                        public DataFetcher<InputStream> getResourceFetcher(final String model, final int width, final int height) {
                            return new DataFetcher<InputStream>() {
                                @Override
                                public InputStream loadData(Priority priority) throws Exception {
                                    return b(priority);
                                }

                                public InputStream b(Priority priority) throws Exception {
                                    throw new IOException();
                                }

                                @Override
                                public void cleanup() {

                                }

                                @Override
                                public String getId() {
                                    return model;
                                }

                                @Override
                                public void cancel() {

                                }
                            };
                        }
                    })
                    .load(fileUrl)
                    .asGif()
                    .dontAnimate()
                    .placeholder(R.drawable.chat_pic_holder)
                    .error(R.drawable.chat_pic_holder)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GifDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                         Target<GifDrawable> target, boolean
                                isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, String model,
                                         Target<GifDrawable> target,
                                         boolean isFromMemoryCache, boolean isFirstResource) {
                            // Both outcomes just hide the spinner; returning false leaves setting
                            // the drawable to Glide.
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageMessage);
        } else {
            glide
                    .load(fileUrl)
                    .asGif()
                    .dontAnimate()
                    .placeholder(R.drawable.chat_pic_holder)
                    .error(R.drawable.chat_pic_holder)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GifDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                         Target<GifDrawable> target, boolean
                                isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, String model,
                                         Target<GifDrawable> target, boolean
                                isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageMessage);
        }
    }

    /**
     * Read only when loadImage or loadGif starts a request, so it changes later binds and leaves
     * loads already running as they are.
     */
    public void setGlideCacheEnabled(boolean glideCacheEnabled) {
        this.glideCacheEnabled = glideCacheEnabled;
    }

    /**
     * Returns 0 for MESSAGE-type items and 1 for all others, reading from messages so the position
     * must be within the list's range.
     */
    @Override
    public int getItemViewType(int position) {
        if(ChatConstants.ChatMessageType.MESSAGE.equals(messages.get(position).getChatMessageType
                ())) // Text template
            return 0;
        else
            return 1;
    }

    /**
     * Holds the row's views, looked up once at inflation and then reused through the convertView
     * tag.
     */
    public static class ViewHolder{
        private TextView messageText;
        private ImageView imageMessage;
        private TextView timeText;
        private ImageView waitTimer;
        private RelativeLayout imageProgressLayout;
        private ProgressBar imageProgressBar;
        private RelativeLayout audioLayout;
        private ImageButton playAudioButton;
        private ImageButton pauseAudioButton;
        private SeekBar audioSeekBar;
        private DonutProgress audioProgressBar;
        private ImageButton audioDownloadButton;
        private ImageButton audioDownloadCancelButton;
        private Context context;

        /**
         * findViewById returns null for an id the layout lacks; setMessageText, setTime and
         * setGravity check for null, while getView uses the other fields directly.
         */
        public ViewHolder(View convertView, Context context){
            messageText = (TextView) convertView.findViewById(R.id.message);
            imageMessage = (ImageView) convertView.findViewById(R.id.image_message);
            timeText = (TextView) convertView.findViewById(R.id.time_text);
            waitTimer = (ImageView) convertView.findViewById(R.id.wait_timer);
            imageProgressLayout = (RelativeLayout) convertView.findViewById(R.id
                    .image_progress_layout);
            imageProgressBar = (ProgressBar) convertView.findViewById(R.id.image_progress_bar);
            audioLayout = (RelativeLayout) convertView.findViewById(R.id.audio_layout);
            playAudioButton = (ImageButton)convertView.findViewById(R.id.play_audio_message);
            pauseAudioButton = (ImageButton)convertView.findViewById(R.id.pause_audio_message);
            audioSeekBar = (SeekBar)convertView.findViewById(R.id.audio_seek_bar);
            audioProgressBar = (DonutProgress)convertView.findViewById(R.id
                    .audio_progress_bar);
            audioDownloadButton = (ImageButton)convertView.findViewById(R.id.audio_download);
            audioDownloadCancelButton = (ImageButton)convertView.findViewById(R.id
                    .audio_download_cancel);

            // Kept for DateUtils.formatDateTime, which formats using this context's locale
            // settings.
            this.context = context;
        }

        public void setMessageText(String text){
            if(messageText!=null){
                messageText.setText(text);
            }
        }

        /**
         * time is epoch milliseconds, as DateUtils expects.
         */
        public void setTime(long time){

            if (timeText == null) {
                return;
            }



            // Shows date and time together, in 24-hour form with an abbreviated month name; the
            // exact order and separators follow the device locale.
            int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_ABBREV_MONTH;

            String formattedDate = DateUtils.formatDateTime(context, time, flags);
            timeText.setText(formattedDate);
        }

        /**
         * Only the message text's own gravity changes; the bubble's position comes from
         * messageList's LayoutParams in getView.
         */
        public void setGravity(int gravity){
            if(messageText!=null){
                messageText.setGravity(gravity);
            }
        }
    }
}
