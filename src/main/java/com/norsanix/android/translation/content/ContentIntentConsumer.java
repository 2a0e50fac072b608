/*
 * Routes test and answer requests that arrive as local broadcasts to the content translation
 * layer, passing each Intent unchanged to the handler its action names. A single eagerly built
 * instance keeps the context, the IContentTranslation from ContentTranslation and the filter.
 * register fills them, initialises the translation with the context and then subscribes the
 * receiver through LocalBroadcastManager, while unregister removes it using the stored context.
 * Two actions are matched in an if chain and the rest in a switch, and both stages run for every
 * Intent.
 */
package com.norsanix.android.translation.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.translation.IIntentConsumers;

/**
 * This Singleton class consumes {@link Intent} from intent producers.
 *
 * @see ContentIntentConsumer
 */
public class ContentIntentConsumer implements IIntentConsumers {
    private static final String TAG = ContentIntentConsumer.class.getSimpleName();
    /**
     * Set by register and reused by unregister to reach the same LocalBroadcastManager.
     */
    private Context context;
    /**
     * Every handler call goes through this; it is assigned in register before the receiver is
     * subscribed.
     */
    private IContentTranslation translation;
    private IntentFilter intentFilter;
    /**
     * Created at class load with no state; register must be called on it before it receives
     * anything.
     */
    private static ContentIntentConsumer INSTANCE = new ContentIntentConsumer();

    /**
     * Broadcast receiver, consume each {@link Intent}.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null Intent is skipped without logging.
            if (intent != null) {
                Log.d(TAG, "receive intent: " + intent.getAction());

                // GET_CONTENT and GET_ATTEMPT_DETAIL are checked with null-safe TextUtils.equals
                // before the switch. Neither has a case below, so after this call the switch
                // reaches default and no second handler runs.
                if (TextUtils.equals(intent.getAction(),
                        "com.norsanix.tests.action.GET_CONTENT")) {
                    translation.getContent(intent);
                } else if (TextUtils.equals(intent.getAction(),
                        "com.norsanix.tests.action.GET_ATTEMPT_DETAIL")) {
                    translation.getAttemptDetail(intent);
                }

                // Runs even when the chain above matched; a String switch compares by value, so,
                // for example, START_TEST calls startTest once and breaks. The filter and these
                // cases must stay in step, or an action is either never delivered or delivered and
                // ignored.
                switch (intent.getAction()) {
                    case "com.norsanix.tests.action.DELETE_ANSWER_IMAGE":
                        translation.deleteAnswerImage(intent);
                        break;
                    case "com.norsanix.tests.action.SAVE_QUESTION_EVAL":
                        translation.saveQuestionEval(intent);
                        break;
                    case "com.norsanix.tests.action.ADD_EVAL_IMAGE":
                        translation.addEvalImage(intent);
                        break;
                    case "com.norsanix.tests.action.UPLOAD_ANSWER_IMAGE":
                        translation.uploadAnswerImage(intent);
                        break;
                    case "com.norsanix.tests.action.GET_ANSWER_IMAGE":
                        translation.getAnswerImage(intent);
                        break;
                    case "com.norsanix.tests.action.SUBMIT_TEST":
                        translation.submitTest(intent);
                        break;
                    case "com.norsanix.tests.action.START_TEST":
                        translation.startTest(intent);
                        break;
                    case "com.norsanix.tests.action.EVALUATE_TEST":
                        translation.evaluateTest(intent);
                        break;
                    case "com.norsanix.tests.action.START_EVAL":
                        translation.startEval(intent);
                        break;
                    case "com.norsanix.tests.action.DELETE_CONTENT_DATA":
                        translation.deleteContentData(intent);
                        break;
                    case "com.norsanix.tests.action.UPDATE_TEST_VIEW_TIME":
                        translation.updateTestViewTime(intent);
                        break;
                    case "com.norsanix.tests.action.UPDATE_QUESTION_ATTEMPT":
                        translation.updateQuestionAttempt(intent);
                        break;
                    // Actions handled in the chain above land here and do nothing more.
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Gets the single instance of ContentIntentConsumer.
     *
     * @return single instance of ContentIntentConsumer
     */
    public static ContentIntentConsumer getInstance() {
        return INSTANCE;
    }

    /**
     * Instantiates a new ContentIntentConsumer.
     */
    private ContentIntentConsumer() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanix.android.translation.IIntentConsumers#register(android
     * .content.Context)
     */
    @Override
    public void register(Context context) {
        Log.d(TAG, "start");
        this.context = context;
        // The translation is fetched and initialised before registering, so no broadcast reaches a
        // handler that has not been given the context.
        this.translation = ContentTranslation.getInstance();
        this.translation.init(context);

        // Lists the two chain actions and the twelve switch actions; an action not listed here
        // never reaches onReceive.
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction("com.norsanix.tests.action.GET_CONTENT");
        this.intentFilter.addAction("com.norsanix.tests.action.GET_ATTEMPT_DETAIL");
        this.intentFilter.addAction("com.norsanix.tests.action.DELETE_ANSWER_IMAGE");
        this.intentFilter.addAction("com.norsanix.tests.action.SAVE_QUESTION_EVAL");
        this.intentFilter.addAction("com.norsanix.tests.action.ADD_EVAL_IMAGE");
        this.intentFilter.addAction("com.norsanix.tests.action.UPLOAD_ANSWER_IMAGE");
        this.intentFilter.addAction("com.norsanix.tests.action.GET_ANSWER_IMAGE");
        this.intentFilter.addAction("com.norsanix.tests.action.SUBMIT_TEST");
        this.intentFilter.addAction("com.norsanix.tests.action.START_TEST");
        this.intentFilter.addAction("com.norsanix.tests.action.EVALUATE_TEST");
        this.intentFilter.addAction("com.norsanix.tests.action.START_EVAL");
        this.intentFilter.addAction("com.norsanix.tests.action.DELETE_CONTENT_DATA");
        this.intentFilter.addAction("com.norsanix.tests.action.UPDATE_TEST_VIEW_TIME");
        this.intentFilter.addAction("com.norsanix.tests.action.UPDATE_QUESTION_ATTEMPT");

        // Last step, after translation and context are set; only broadcasts sent through
        // LocalBroadcastManager in this process arrive.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(
                this.receiver, this.intentFilter);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanix.android.translation.IIntentConsumers#unregister()
     */
    @Override
    public void unregister() {
        // Drops the receiver for all listed actions; register must have run so the stored context
        // is set.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(
                this.receiver);
    }
}
