/*
 * Translates between the Android UI layer and the content manager for tests and other content.
 * Each request method takes an Intent and, on the shared business executor thread, reads its
 * extras, turns any parcels into manager entities and calls one IContentManager method; all of
 * them return void. Results come back as events on the shared event bus, where the @Subscribe
 * handlers turn entities into parcels and send them as local broadcasts with fixed action strings.
 * The single instance needs init called first, which registers it on the bus and stores the
 * Context that every broadcast goes through. The private converters near the end hold the field
 * mappings used by both directions.
 */
package com.norsanix.android.translation.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.UserRole;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.parcels.content.MarksParcel;
import com.norsanix.android.parcels.content.ObjectiveOption;
import com.norsanix.android.parcels.content.ObjectiveQuestion;
import com.norsanix.android.parcels.content.QuestionCategoryParcel;
import com.norsanix.android.parcels.content.TestAttemptParcel;
import com.norsanix.android.parcels.content.TestQuestionParcel;
import com.norsanix.android.parcels.content.TestUploadImageParcel;
import com.norsanix.interfaces.business.ManagerFactory;
import com.norsanix.interfaces.business.content.IContentManager;
import com.norsanix.interfaces.business.content.events.Content;
import com.norsanix.interfaces.business.content.events.IContentUploadFailure;
import com.norsanix.interfaces.business.content.events.IContentUploadInit;
import com.norsanix.interfaces.business.content.events.IContentUploadProgress;
import com.norsanix.interfaces.business.content.events.IContentUploadSuccess;
import com.norsanix.interfaces.business.content.events.IContentUploadUrlFailure;
import com.norsanix.interfaces.business.content.events.IGetAttemptAnswerImages;
import com.norsanix.interfaces.business.content.events.IGetContentDataFailure;
import com.norsanix.interfaces.business.content.events.IGetContentDataSuccess;
import com.norsanix.interfaces.business.content.events.IGetContentListFailure;
import com.norsanix.interfaces.business.content.events.IGetContentSuccess;
import com.norsanix.interfaces.business.content.events.ITestEndNotification;
import com.norsanix.interfaces.business.content.events.ITestEvalSubmitFailedEvent;
import com.norsanix.interfaces.business.content.events.ITestEvalSubmitProgressEvent;
import com.norsanix.interfaces.business.content.events.ITestEvalSubmitSuccessEvent;
import com.norsanix.interfaces.business.content.events.ITestSubmitFailure;
import com.norsanix.interfaces.business.content.events.ITestSubmitSuccess;
import com.norsanix.managers.content.entity.Option;
import com.norsanix.managers.content.entity.TestAnswerFile;
import com.norsanix.managers.content.entity.TestAttemptData;
import com.norsanix.managers.content.entity.TestQuestion;

import java.util.ArrayList;
import java.util.List;

public class ContentTranslation implements IContentTranslation
{
	private static final String TAG = ContentTranslation.class.getSimpleName();

	private final IEventBus eventBus = EventBusImpl.getInstance();

	/**
	 * Every request method hands its work to this executor, so the caller's thread returns before
	 * the extras are read or the manager is called.
	 */
	private final IBusinessExecutor businessExecutor = BusinessExecutor.getInstance();

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance,
	 * so bus registration and the stored Context are shared by all callers.
	 */
	private static ContentTranslation INSTANCE = new ContentTranslation();

	/**
	 * Set only by init and read by sendBroadcast; it stays null until init runs.
	 */
	private Context context;

	/**
	 * Looked up once when the instance is built and then used by every request worker.
	 */
	private IContentManager contentManager = ManagerFactory.getTestsManager();

	private ContentTranslation()
	{

	}

	public static ContentTranslation getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void init(Context context)
	{
		Log.d(TAG, "init");

		// Registration makes the bus deliver the events handled below, and those handlers
		// broadcast through the context stored next, so init must finish before any such event is
		// posted.
		eventBus.register(this);

		this.context = context;
	}

	// region getContent
	@Override
	public void getContent(final Intent intent)
	{
		// Extras are read inside the worker, so all parsing happens on the business thread; the
		// intent is final so the anonymous Runnable can capture it.
		Runnable worker = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "getContentList");

				Bundle extras = intent.getExtras();
				// Bundle.getInt yields 0 for an absent key, so missing indices become 0; for
				// example, extras holding only end_index 20 request the range 0 to 20.
				int sIndex = extras.getInt("start_index");
				int eIndex = extras.getInt("end_index");
				ArrayList<String> contentType = extras.getStringArrayList("content_type");
				ArrayList<String> status = extras.getStringArrayList("content_status");
				String sortOrder = extras.getString("sort_order");
				// A missing sort order falls back to the latest ordering, so the manager never
				// receives a null sort order.
				if (null == sortOrder)
				{
					sortOrder = ContentConstants.SortOrder.latest.toString();
				}
				String lmsType = extras.getString("lms_type");
				// teachers default to the CMDS LMS type when none is given
				if (null == lmsType && "TEACHER".equals(UserRole.getRole()))
				{
					lmsType = ContentConstants.LmsType.CMDS.toString();
				}
				Log.d(TAG, "getContentList start: " + sIndex + " end: " + eIndex);
				// For any role other than TEACHER with no lms_type extra, lmsType stays null and
				// is passed on as null; the type and status lists are also passed exactly as
				// found, possibly null.
				contentManager.getContentList(sIndex, eIndex, contentType, status, sortOrder,lmsType);
			}
		};
		businessExecutor.executeInBusinessThread(worker);
	}

	// endregion getContent

	// region getContentData
	@Override
	public void getAttemptDetail(final Intent intent)
	{
		Runnable worker = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "getTestData");

				Bundle extras = intent.getExtras();
				String testId = extras.getString("test_id");
				String attemptId = extras.getString("attempt_id");
				// Only the two ids are forwarded; nothing is returned here, and any reply reaches
				// this class as a bus event.
				contentManager.getContentData(testId, attemptId);
			}
		};
		businessExecutor.executeInBusinessThread(worker);
	}

	@Override
	public void deleteAnswerImage(final Intent intent)
	{
		Runnable worker = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "deleteAnswerImage");

				Bundle extras = intent.getExtras();
				// The single image parcel sits under the test_url key; its test id, attempt id, S3
				// key and local path together name the image to delete.
				TestUploadImageParcel answer = extras.getParcelable("test_url");
				contentManager.deleteAnswerImage(answer.getTestId(), answer.getAttemptId(), answer.getS3key(),
						answer.getLocalImagePath());
			}
		};
		businessExecutor.executeInBusinessThread(worker);
	}

	// endregion getContentData
	@Override
	public void saveQuestionEval(final Intent intent)
	{
		Runnable worker = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "saveQuestionEvaluation");

				Bundle extras = intent.getExtras();
				// Question id, test id, marks, remarks and attempt state all come from the one
				// TestQuestionParcel under the test key.
				TestQuestionParcel test = extras.getParcelable("test");
				contentManager.saveQuestionEvaluation(test.getQuestionId(), test.getTestId(), test.getMarksGiven(),
						test.getRemarks(), test.getQuestionAttemptState());
			}
		};
		businessExecutor.executeInBusinessThread(worker);
	}

	@Override
	public void updateQuestionAttempt(final Intent intent)
	{
		Runnable worker = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "saveQuestionEvaluation");

				Bundle extras = intent.getExtras();
				ObjectiveQuestion test = extras.getParcelable("test");
				// Unlike saveQuestionEval, the test id comes from its own test_id extra rather
				// than from the question parcel.
				String testId = extras.getString("test_id");
				contentManager.saveQuestionAttempt(test.getQuestionId(), testId,
						test.getAnswerGiven(),
						test.getQuestionAttemptState());
			}
		};
		businessExecutor.executeInBusinessThread(worker);
	}

	@Override
	public void addEvalImage(final Intent intent)
	{
		Runnable worker = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "addEvaluatedImage");

				Bundle extras = intent.getExtras();
				TestUploadImageParcel test = extras.getParcelable("test");
				// No test id is passed here; the image goes to the manager with only its attempt
				// id to tie it to an attempt.
				contentManager.addEvaluatedImage(test.getLocalImagePath(), test.getAttemptId(), test.getImageName(),
						test.getS3key(), test.getContentType());
			}
		};
		businessExecutor.executeInBusinessThread(worker);
	}

	@Override
	public void updateTestViewTime(final Intent intent)
	{
		Runnable worker = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "updateTestViewedTime");

				Bundle extras = intent.getExtras();
				String attemptId = extras.getString("attempt_id");
				contentManager.updateTestViewedTime(attemptId);
			}
		};
		businessExecutor.executeInBusinessThread(worker);
	}

	// region UploadAnswerImage
	@Override
	public void uploadAnswerImage(final Intent intent)
	{
		Runnable worker = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "uploadAnswerImage");

				Bundle extras = intent.getExtras();

				// Each parcel becomes one TestAnswerFile carrying its own TestAttemptData, so the
				// files in one call may name different attempts.
				ArrayList<TestUploadImageParcel> answers = extras.getParcelableArrayList("test");

				List<TestAnswerFile> contentFiles = new ArrayList<>();
				String attemptId = null;
				if (answers != null && answers.size() > 0)
				{
					for (TestUploadImageParcel imageParcel : answers)
					{
						// A fresh TestAttemptData per image holds only the test and attempt ids;
						// its other fields stay unset.
						TestAttemptData data = new TestAttemptData();
						data.setTestId(imageParcel.getTestId());
						data.setAttemptId(imageParcel.getAttemptId());

						TestAnswerFile file = new TestAnswerFile();
						file.setKeyName(imageParcel.getS3key());
						file.setPath(imageParcel.getLocalImagePath());
						file.setFileName(imageParcel.getImageName());
						file.setContentType(imageParcel.getContentType());
						file.setPreSignedUrl(imageParcel.getPreSignedUploadUrl());
						file.setImageIndex(imageParcel.getImageIndex());
						file.setAttemptData(data);

						contentFiles.add(file);
					}
					// The attempt id sent alongside the list comes from the first parcel only;
					// with a null or empty list it stays null, an empty file list is sent, and the
					// manager is still called.
					attemptId = answers.get(0).getAttemptId();
				}

				contentManager.uploadAnswerImage(contentFiles, attemptId);
			}
		};
		businessExecutor.executeInBusinessThread(worker);
	}

	// endregion UploadAnswerImage

	// region getAnswerImage
	@Override
	public void getAnswerImage(final Intent intent)
	{
		Runnable worker = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "getAnswerImages");

				Bundle extras = intent.getExtras();
				String attemptId = extras.getString("attempt_id");
				contentManager.getAnswerImages(attemptId);
			}
		};
		businessExecutor.executeInBusinessThread(worker);
	}

	// endregion getAnswerImage

	// region submitTest

	@Override
	public void submitTest(final Intent intent)
	{
		Runnable worker = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "submitTest");

				Bundle extras = intent.getExtras();
				String testId = extras.getString("test_id");
				String attemptId = extras.getString("attempt_id");
				// The status extra is forwarded as is, and is null when the intent lacks it.
				String content_status = extras.getString("content_status");
				contentManager.submitTest(testId, attemptId, content_status);
			}
		};
		businessExecutor.executeInBusinessThread(worker);
	}

	// endregion submitTest

	// region startTest

	@Override
	public void startTest(final Intent intent)
	{
		Runnable worker = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "startTest");

				Bundle extras = intent.getExtras();
				String testId = extras.getString("test_id");
				contentManager.startTest(testId);
			}
		};
		businessExecutor.executeInBusinessThread(worker);
	}

	// endregion startTest

	// region evaluateTest

	@Override
	public void evaluateTest(final Intent intent)
	{
		Runnable worker = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "submitTestEvaluation");

				Bundle extras = intent.getExtras();
				String testId = extras.getString("test_id");
				String attemptId = extras.getString("attempt_id");
				// The index extra is read as a String, not an int, and forwarded unchanged.
				String index = extras.getString("index");
				contentManager.submitTestEvaluation(testId, attemptId, index);
			}
		};
		businessExecutor.executeInBusinessThread(worker);
	}

	// endregion evaluateTest

	// region startEvaluation

	@Override
	public void startEval(final Intent intent)
	{
		Runnable worker = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "startEvaluation");

				Bundle extras = intent.getExtras();
				String testId = extras.getString("test_id");
				String attemptId = extras.getString("attempt_id");
				// The whole attempt, with its questions and image details, arrives as one
				// TestAttemptParcel under the test key.
				TestAttemptParcel testAttemptParcel = extras.getParcelable("test");
				// One TestAttemptData is built here and shared by every question and file below,
				// so all of them point to the same object.
				TestAttemptData data = toAttemptData(testAttemptParcel);

				ArrayList<TestQuestion> dataList = new ArrayList<>();
				// A null question list or image list gives the manager an empty list rather than
				// null.
				if (testAttemptParcel.getQuestions() != null)
				{
					for (TestQuestionParcel parcel : testAttemptParcel.getQuestions())
					{
						TestQuestion testQuestion = toTestQuestion(parcel);
						testQuestion.setAttemptData(data);
						// The test id that toTestQuestion copied from the question parcel is
						// overwritten with the attempt's test id, so the attempt decides it.
						testQuestion.setTestId(data.getTestId());
						dataList.add(testQuestion);
					}
				}

				ArrayList<TestAnswerFile> fileList = new ArrayList<>();
				if (testAttemptParcel.getImageDetails() != null)
				{
					for (TestUploadImageParcel parcel : testAttemptParcel.getImageDetails())
					{
						TestAnswerFile answerFile = toAnswerFile(parcel);
						answerFile.setAttemptData(data);
						fileList.add(answerFile);
					}
				}

				// The test and attempt ids from the extras are passed next to the attempt data,
				// which carries its own copies taken from the parcel.
				contentManager.startEvaluation(testId, attemptId, data, dataList, fileList);
			}
		};
		businessExecutor.executeInBusinessThread(worker);
	}

	/**
	 * Maps an image parcel to a manager entity without attempt data, which the caller attaches; it
	 * is the reverse of toUploadParcel apart from the attempt and test ids.
	 */
	private TestAnswerFile toAnswerFile(TestUploadImageParcel parcel)
	{
		TestAnswerFile answerFile = new TestAnswerFile();
		answerFile.setKeyName(parcel.getS3key());
		answerFile.setEvaluatedFileName(parcel.getEvaluatedFileName());
		answerFile.setFileName(parcel.getImageName());
		answerFile.setEvaluatedKeyName(parcel.getEvaluatedKey());

		answerFile.setPublicUrl(parcel.getPublicUrl());
		answerFile.setEvaluatedPublicUrl(parcel.getEvaluatedPublicUrl());

		answerFile.setPath(parcel.getLocalImagePath());
		answerFile.setPreSignedUrl(parcel.getPreSignedUploadUrl());
		answerFile.setUploadStatus(parcel.getUploadStatus());
		answerFile.setUploadProgress(parcel.getUploadProgress());

		answerFile.setContentType(parcel.getContentType());
		answerFile.setImageIndex(parcel.getImageIndex());
		return answerFile;
	}

	/**
	 * Copies the evaluation fields only; question text, options and given answers are not carried,
	 * and attempt data is left for the caller to set.
	 */
	private TestQuestion toTestQuestion(TestQuestionParcel parcel)
	{
		TestQuestion question = new TestQuestion();
		question.setQuestionId(parcel.getQuestionId());
		question.setTestId(parcel.getTestId());
		question.setQuestionNum(parcel.getQuestionNum());
		question.setRemarks(parcel.getRemarks());
		question.setMaxMarks(parcel.getMaxMarks());
		question.setQuestionAttemptState(parcel.getQuestionAttemptState());
		question.setMarksGiven(parcel.getMarksGiven());
		return question;
	}

	// endregion startEvaluation

	@Override
	public void deleteContentData(final Intent intent)
	{
		Runnable worker = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "deleteContentData");

				Bundle extras = intent.getExtras();
				String attemptId = extras.getString("attempt_id");
				// The attempt id is the only input; a missing extra passes null to the manager.
				contentManager.deleteAttemptData(attemptId);
			}
		};
		businessExecutor.executeInBusinessThread(worker);
	}

	// region Broadcast events
	private void sendBroadcast(Intent intent)
	{
		// LocalBroadcastManager keeps the intent inside this process and delivers it only to
		// receivers registered with it; the call needs the Context stored by init.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Subscribe
	public void onGetContentsListFailure(IGetContentListFailure event)
	{
		Intent intent = new Intent("com.norsanix.tests.action.NOTIFY_GET_CONTENT_FAILURE");
		Bundle b = new Bundle();
		// Lists.newArrayList turns the event's type and status collections into the ArrayList form
		// that Bundle.putStringArrayList takes.
		b.putStringArrayList("content_type", Lists.newArrayList(event.getContentType()));
		b.putStringArrayList("content_status", Lists.newArrayList(event.getContentStatus()));
		intent.putExtras(b);

		sendBroadcast(intent);
	}

	@Subscribe
	public void onGetContentDataFailure(IGetContentDataFailure event)
	{
		Intent intent = new Intent("com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_FAILURE");
		Bundle b = new Bundle();
		b.putString("test_id", event.getTestId());
		b.putString("attempt_id", event.getAttemptId());
		// The error text travels under the content_status key, so receivers of this action read
		// that key as the error.
		b.putString("content_status", event.getError());
		intent.putExtras(b);

		sendBroadcast(intent);
	}

	@Subscribe
	public void notifyTestEnd(ITestEndNotification event)
	{
		Intent intent = new Intent("com.norsanix.tests.action.NOTIFY_TEST_ENDED");
		Bundle b = new Bundle();
		b.putString("attempt_id", event.getAttemptId());
		intent.putExtras(b);

		sendBroadcast(intent);
	}

	@Subscribe
	public void onGetContentSuccess(IGetContentDataSuccess event)
	{
		// Builds one TestAttemptParcel holding the attempt fields, a flat question list, questions
		// grouped by category and the answer images, then broadcasts it under the test key.
		Intent intent = new Intent("com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_SUCCESS");

		final TestAttemptData test = event.getAttemptData();
		final TestAttemptParcel parcel = toAttemptParcel(test);

		final ArrayList<TestQuestionParcel> result = new ArrayList<>();
		// Categories named on the attempt are created first, in the attempt's order, each with no
		// questions yet; questions are grouped below only when this list exists.
		if (test.getCategories() != null)
		{
			List<QuestionCategoryParcel> categories = new ArrayList<>();
			for (String categ : test.getCategories())
			{
				QuestionCategoryParcel p = new QuestionCategoryParcel();
				p.setCategory(categ);
				categories.add(p);
			}
			parcel.setCategories(categories);
		}

		if (event.getQuestions() != null)
		{
			for (TestQuestion ts : event.getQuestions())
			{
				final TestQuestionParcel parcelQuestion = toQuestionParcel(ts);
				result.add(parcelQuestion);

				// For example, attempt categories [A, B] with q1 in A and q2 in C give A holding
				// q1, B with no question list, and a new C holding q2 appended at the end, while
				// q1 and q2 both stay in the flat list.
				if (parcel.getCategories() != null)
				{
					ObjectiveQuestion itemTo = toObjectiveQuestion(ts);
					QuestionCategoryParcel oCategor = findCategory(ts.getCategory(), parcel.getCategories());
					if (oCategor == null)
					{
						oCategor = new QuestionCategoryParcel();
						oCategor.setCategory(ts.getCategory());
						parcel.getCategories().add(oCategor);
					}
					List<ObjectiveQuestion> itemTos = oCategor.getQuestions();
					// A category created above starts with a null question list, so its first
					// question makes a new list, and setQuestions stores that list on the
					// category.
					if (itemTos == null)
					{
						itemTos = new ArrayList<>();
					}
					itemTos.add(itemTo);
					oCategor.setQuestions(itemTos);
				}
			}
		}
		// Every question goes into this flat list whether or not categories exist.
		parcel.setQuestions(result);

		ArrayList<TestUploadImageParcel> uploadList = new ArrayList<>();
		if (event.getAnswerFiles() != null)
		{
			for (TestAnswerFile data : event.getAnswerFiles())
			{
				uploadList.add(toUploadParcel(data));
			}
		}
		// An absent answer-file list becomes an empty list rather than null.
		parcel.setImageDetails(uploadList);

		Bundle b = new Bundle();
		b.putParcelable("test", parcel);
		intent.putExtras(b);

		sendBroadcast(intent);
	}

	// returns the first category with the given name, or null if there is none
	private QuestionCategoryParcel findCategory(String categ, List<QuestionCategoryParcel> categories)
	{
		QuestionCategoryParcel oCategor = null;
		for(QuestionCategoryParcel p : categories) {
			// The match calls equals on the question's category name, so it is exact and case
			// sensitive.
			if (categ.equals(p.getCategory())){
				oCategor = p;
				break;
			}
		}
		return oCategor;
	}

	@Subscribe
	public void onGetContentListSuccess(IGetContentSuccess event)
	{
		Log.d(TAG, "onGetContentListSuccess");
		// toContentParcels loops over the event's list directly, so the event must carry a
		// non-null list.
		ArrayList<ContentParcel> result = toContentParcels(event.getTests());

		Intent intent = new Intent("com.norsanix.tests.action.NOTIFY_GET_CONTENT_SUCCESS");
		Bundle b = new Bundle();
		b.putParcelableArrayList("tests", result);
		b.putStringArrayList("content_type", Lists.newArrayList(event.getContentType()));
		b.putStringArrayList("content_status", Lists.newArrayList(event.getContentStatus()));
		intent.putExtras(b);

		sendBroadcast(intent);
	}

	@Subscribe
	public void onGetAttemptAnswerImages(IGetAttemptAnswerImages event)
	{
		Intent intent = new Intent("com.norsanix.tests.action.NOTIFY_ANSWER_IMAGE");
		Bundle b = new Bundle();
		b.putParcelableArrayList("tests", toUploadParcels(event.getAnswerImages()));
		intent.putExtras(b);
		sendBroadcast(intent);
	}

	@Subscribe
	public void onGetContentUploadInit(IContentUploadInit event)
	{
		Intent intent = new Intent("com.norsanix.tests.action.NOTIFY_UPLOAD_ANSWER_INIT");

		Bundle b = new Bundle();
		b.putParcelableArrayList("tests", toUploadParcels(event.getFiles()));
		intent.putExtras(b);
		sendBroadcast(intent);
	}

	@Subscribe
	public void onGetContentUploadProgress(IContentUploadProgress event)
	{
		Intent intent = new Intent("com.norsanix.tests.action.NOTIFY_UPLOAD_ANSWER_PROGRESS");

		Bundle b = new Bundle();

		// The file's parcel travels under the index key and its progress as an int under
		// content_status; the success and failure events below use the same index key for the
		// file.
		b.putParcelable("index", toUploadParcel(event.getKey()));
		b.putInt("content_status", event.getProgress());
		intent.putExtras(b);
		sendBroadcast(intent);
	}

	@Subscribe
	public void onGetContentUploadSuccess(IContentUploadSuccess event)
	{
		Intent intent = new Intent("com.norsanix.tests.action.NOTIFY_UPLOAD_ANSWER_SUCCESS");
		Bundle b = new Bundle();
		b.putParcelable("index", toUploadParcel(event.getKey()));
		intent.putExtras(b);
		sendBroadcast(intent);
	}

	@Subscribe
	public void onGetContentUploadFailure(IContentUploadFailure event)
	{
		Intent intent = new Intent("com.norsanix.tests.action.NOTIFY_UPLOAD_ANSWER_FAILURE");
		Bundle b = new Bundle();
		b.putParcelable("index", toUploadParcel(event.getKey()));
		intent.putExtras(b);
		sendBroadcast(intent);
	}

	@Subscribe
	public void onGetContentUploadUrlFailure(IContentUploadUrlFailure event)
	{
		Intent intent = new Intent("com.norsanix.tests.action.NOTIFY_CONTENT_UPLOAD_URL_FAILED");
		Bundle b = new Bundle();
		b.putParcelableArrayList("tests", toUploadParcels(event.getImages()));
		intent.putExtras(b);
		sendBroadcast(intent);
	}

	@Subscribe
	public void onTestSubmitFailure(ITestSubmitFailure event)
	{
		Intent intent = new Intent("com.norsanix.tests.action.NOTIFY_SUBMIT_TEST_FAILURE");
		Bundle b = new Bundle();
		b.putString("attempt_id", event.getAttemptId());
		intent.putExtras(b);
		sendBroadcast(intent);
	}

	@Subscribe
	public void onTestSubmitSuccess(ITestSubmitSuccess event)
	{
		Intent intent = new Intent("com.norsanix.tests.action.NOTIFY_SUBMIT_TEST_SUCCESS");
		Bundle b = new Bundle();
		b.putString("attempt_id", event.getAttemptId());
		intent.putExtras(b);
		sendBroadcast(intent);
	}

	@Subscribe
	public void onTestEvalSubmitFailure(ITestEvalSubmitFailedEvent event)
	{
		Intent intent = new Intent("com.norsanix.tests.action.NOTIFY_EVALUATE_TEST_FAILURE");
		Bundle b = new Bundle();
		b.putString("attempt_id", event.getAttemptId());
		intent.putExtras(b);
		sendBroadcast(intent);
	}

	@Subscribe
	public void onTestEvalSubmitProgress(ITestEvalSubmitProgressEvent event)
	{
		Intent intent = new Intent("com.norsanix.tests.action.NOTIFY_EVALUATE_TEST_PROGRESS");
		Bundle b = new Bundle();
		b.putString("attempt_id", event.getAttemptId());
		// Progress again uses the content_status key, here as an int next to the attempt id.
		b.putInt("content_status", event.getProgress());
		intent.putExtras(b);
		sendBroadcast(intent);
	}

	@Subscribe
	public void onTestEvalSubmitSuccess(ITestEvalSubmitSuccessEvent event)
	{
		Intent intent = new Intent("com.norsanix.tests.action.NOTIFY_EVALUATE_TEST_SUCCESS");
		Bundle b = new Bundle();
		b.putString("attempt_id", event.getAttemptId());
		intent.putExtras(b);
		sendBroadcast(intent);
	}
	// endregion

	// region converters
	private ArrayList<TestUploadImageParcel> toUploadParcels(List<TestAnswerFile> files)
	{
		// A null file list gives an empty ArrayList, so the receiver always finds a list under its
		// key.
		ArrayList<TestUploadImageParcel> result = new ArrayList<>();
		if (files != null)
		{
			for (TestAnswerFile question : files)
			{
				result.add(toUploadParcel(question));
			}
		}
		return result;
	}

	/**
	 * The file must carry attempt data, since the attempt and test ids are read from that object
	 * rather than from the file itself.
	 */
	private TestUploadImageParcel toUploadParcel(TestAnswerFile file)
	{
		TestUploadImageParcel parcel = new TestUploadImageParcel();
		parcel.setS3key(file.getKeyName());
		parcel.setEvaluatedFileName(file.getEvaluatedFileName());
		parcel.setImageName(file.getFileName());
		parcel.setEvaluatedKey(file.getEvaluatedKeyName());

		parcel.setPublicUrl(file.getPublicUrl());
		parcel.setEvaluatedPublicUrl(file.getEvaluatedPublicUrl());

		parcel.setLocalImagePath(file.getPath());
		parcel.setPreSignedUploadUrl(file.getPreSignedUrl());
		parcel.setAttemptId(file.getAttemptData().getAttemptId());
		parcel.setTestId(file.getAttemptData().getTestId());
		parcel.setUploadStatus(file.getUploadStatus());
		parcel.setUploadProgress(file.getUploadProgress());

		parcel.setContentType(file.getContentType());
		parcel.setImageIndex(file.getImageIndex());
		return parcel;
	}

	private TestQuestionParcel toQuestionParcel(TestQuestion ts)
	{
		TestQuestionParcel parcel = new TestQuestionParcel();
		parcel.setQuestionId(ts.getQuestionId());
		parcel.setTestId(ts.getTestId());
		// The attempt id is read from the question's attempt data, so every question in the event
		// must carry one.
		parcel.setAttemptId(ts.getAttemptData().getAttemptId());
		parcel.setQuestionNum(ts.getQuestionNum());
		parcel.setRemarks(ts.getRemarks());
		parcel.setMaxMarks(ts.getMaxMarks());
		parcel.setQuestionAttemptState(ts.getQuestionAttemptState());
		parcel.setMarksGiven(ts.getMarksGiven());
		parcel.setCorrectness(ts.getCorrectness());
		parcel.setCorrectAnswers(ts.getRightAnswers());
		return parcel;
	}

	private ObjectiveQuestion toObjectiveQuestion(TestQuestion ts)
	{
		// Builds the objective view of a question that is placed in the category groups, alongside
		// the flat TestQuestionParcel.
		ObjectiveQuestion parcel = new ObjectiveQuestion();
		parcel.setQuestionId(ts.getQuestionId());
		parcel.setQuestionAttemptState(ts.getQuestionAttemptState());
		parcel.setMarksGiven(ts.getMarksGiven());
		parcel.setCorrectness(ts.getCorrectness());
		parcel.setCorrectAnswers(ts.getRightAnswers());
		parcel.setQuestionText(ts.getQuestionText());
		parcel.setQuestionIndex(ts.getQuestionNum());
		// valueOf needs the stored type string to match a QuestionType constant name exactly; any
		// other value throws IllegalArgumentException and no broadcast is sent for that event.
		parcel.setQuestionType(ContentConstants.QuestionType.valueOf(ts.getQuestionType()));

		parcel.setAnswerGiven(ts.getGivenAnswers());

		// Max marks and negative marks are packed together into one MarksParcel.
		parcel.setMarks(new MarksParcel(ts.getMaxMarks(), ts.getNegativeMarks()));

		parcel.setOptions(toObjectiveOptions(ts.getOptions()));

		return parcel;
	}

	private List<ObjectiveOption> toObjectiveOptions(List<Option> options)
	{
		List<ObjectiveOption> result = new ArrayList<>();
		if (options != null)
		{
			for (Option o : options)
			{
				ObjectiveOption parcel = new ObjectiveOption();
				parcel.setText(o.getText());
				parcel.setLabel(o.getLabel());
				// Option indices are held as strings and parsed here; for example "2" becomes 2,
				// while a non-numeric index throws NumberFormatException.
				parcel.setIndex(Integer.parseInt(o.getIndex()));
				result.add(parcel);
			}
		}
		return result;
	}

	private TestAttemptParcel toAttemptParcel(TestAttemptData data)
	{
		// Copies the attempt-level fields only; categories, questions and images are added
		// afterwards by onGetContentSuccess.
		TestAttemptParcel parcel = new TestAttemptParcel();
		parcel.setAttemptId(data.getAttemptId());
		parcel.setCreationTime(data.getCreationTime());
		parcel.setMarksAchieved(data.getMarksAchieved());
		parcel.setStartTime(data.getStartTime());
		parcel.setTestId(data.getTestId());
		parcel.setRemarks(data.getRemarks());
		parcel.setTimeTakenByStudent(data.getTimeTakenByStudent());
		parcel.setTotalMarks(data.getTotalMarks());
		parcel.setAttemptState(data.getAttemptState());

		return parcel;
	}

	private TestAttemptData toAttemptData(TestAttemptParcel data)
	{
		// Mirrors toAttemptParcel for the same fields except attempt state, which is not copied
		// into the entity.
		TestAttemptData parcel = new TestAttemptData();
		parcel.setAttemptId(data.getAttemptId());
		parcel.setCreationTime(data.getCreationTime());
		parcel.setMarksAchieved(data.getMarksAchieved());
		parcel.setStartTime(data.getStartTime());
		parcel.setTestId(data.getTestId());
		parcel.setRemarks(data.getRemarks());
		parcel.setTimeTakenByStudent(data.getTimeTakenByStudent());
		parcel.setTotalMarks(data.getTotalMarks());

		return parcel;
	}

	private ArrayList<ContentParcel> toContentParcels(List<Content> contents)
	{
		ArrayList<ContentParcel> result = new ArrayList<>();
		for (Content p : contents)
		{
			result.add(toContentParcel(p));
		}
		return result;
	}

	private ContentParcel toContentParcel(Content c)
	{
		// Copies one content list entry field by field; nothing is derived or defaulted.
		ContentParcel parcel = new ContentParcel();
		parcel.setContentId(c.getContentId());
		parcel.setContentName(c.getContentName());
		parcel.setTeacherId(c.getTeacherId());
		parcel.setTeacherName(c.getTeacherName());
		parcel.setContentStatus(c.getContentStatus());
		parcel.setContentType(c.getContentType());
		parcel.setContentUrl(c.getContentUrl());
		parcel.setTimeUpdated(c.getTimeUpdated());
		parcel.setExpiryTime(c.getExpiryTime());
		parcel.setCreationTime(c.getCreationTime());
		parcel.setTotalMarks(c.getTotalMarks());
		parcel.setDuration(c.getDuration());
		parcel.setStudentActionLink(c.getStudentActionLink());
		parcel.setTeacherActionLink(c.getTeacherActionLink());
		parcel.setStudentId(c.getStudentId());
		parcel.setStudentFullName(c.getStudentFullName());
		parcel.setCourseName(c.getCourseName());
		parcel.setSubject(c.getSubject());
		parcel.setLmsType(c.getLmsType());
		parcel.setMarksAchieved(c.getMarksAchieved());
		parcel.setNoOfQuestions(c.getNoOfQuestions());
		parcel.setAttemptId(c.getAttemptId());
		parcel.setAttemptedTime(c.getAttemptedTime());
		parcel.setEvaluatedTime(c.getEvaluatedTime());
		parcel.setTestType(c.getTestType());

		return parcel;
	}
	// endregion
}
