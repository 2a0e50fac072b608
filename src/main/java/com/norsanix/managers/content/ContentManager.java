/*
 * Connects the content engine, the local content database and the file uploader to the app's event
 * bus for tests. It forwards engine results as business events, stores attempts, questions and
 * answer images locally, and runs answer-image uploads and test and evaluation submissions.
 * Database work is mostly queued on the resource thread through businessExecutor. Code that must
 * then touch the in-memory maps or the engine is handed back with executeInBusinessThread. Three
 * maps track work in flight: evaluation tasks per attempt, uploads per key, and, per attempt, the
 * file names that must finish uploading before an automatic submit. start must run before the
 * other methods, since it sets the event bus, the database manager and the upload utility.
 */
package com.norsanix.managers.content;

import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.fileupload.FileUploadUtility;
import com.norsanix.Utilities.fileupload.IFileUploadCallBack;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.engine.content.ContentEngine;
import com.norsanix.android.ormlite.content.ContentDatabaseManager;
import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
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
import com.norsanix.interfaces.business.content.events.ITestEvalSubmitSuccessEvent;
import com.norsanix.interfaces.business.content.events.ITestSubmitFailure;
import com.norsanix.interfaces.business.content.events.ITestSubmitSuccess;
import com.norsanix.interfaces.business.usersettings.UserSettings;
import com.norsanix.interfaces.engine.content.AttemptDetail;
import com.norsanix.interfaces.engine.content.ContentFileInfo;
import com.norsanix.interfaces.engine.content.ContentFileList;
import com.norsanix.interfaces.engine.content.IContentEngine;
import com.norsanix.interfaces.engine.content.OptionDetail;
import com.norsanix.interfaces.engine.content.QuestionCategoryDetail;
import com.norsanix.interfaces.engine.content.QuestionDetail;
import com.norsanix.interfaces.engine.content.TestAnswerImageDetail;
import com.norsanix.interfaces.engine.content.TestQuestionDetails;
import com.norsanix.interfaces.engine.content.events.ContentEvent;
import com.norsanix.interfaces.engine.content.events.IContentUploadUrlFetchFailure;
import com.norsanix.interfaces.engine.content.events.IContentUploadUrlFetchSuccess;
import com.norsanix.interfaces.engine.content.events.IGetContentDataFailureEngineEvent;
import com.norsanix.interfaces.engine.content.events.IGetContentDataSuccessEngineEvent;
import com.norsanix.interfaces.engine.content.events.IGetContentListFailureEngineEvent;
import com.norsanix.interfaces.engine.content.events.IGetContentListSuccessEngineEvent;
import com.norsanix.interfaces.engine.content.events.ITestEvalSubmitFailureEngineEvent;
import com.norsanix.interfaces.engine.content.events.ITestEvalSubmitSuccessEngineEvent;
import com.norsanix.interfaces.engine.content.events.ITestSubmitFailureEvent;
import com.norsanix.interfaces.engine.content.events.ITestSubmitSuccessEvent;
import com.norsanix.interfaces.platform.ITestEndAlarm;
import com.norsanix.managers.IManager;
import com.norsanix.managers.PersistenceException;
import com.norsanix.managers.content.entity.Option;
import com.norsanix.managers.content.entity.TestAnswerFile;
import com.norsanix.managers.content.entity.TestAttemptData;
import com.norsanix.managers.content.entity.TestQuestion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentManager implements IContentManager, IManager {
	
	private static final String TAG = ContentManager.class.getSimpleName();
	
	/**
	 * Single instance, built eagerly and returned by getInstance. Its constructor only creates the
	 * engine and the maps, so eventBus, databaseManager and fileUploadUtility stay null until
	 * start runs.
	 */
	private static ContentManager INSTANCE = new ContentManager();

	private IContentEngine contentEngine;
	private IEventBus eventBus;
	private UserProfile userProfile;
	private IContentDatabaseManager databaseManager;
	private IBusinessExecutor businessExecutor;
	private FileUploadUtility fileUploadUtility;
	
	/**
	 * Evaluation submit tasks keyed by attempt id. An entry stays after a failed submit so
	 * submitTestEvaluation can restart it, and is removed on success.
	 */
	private Map<String, TestEvaluationSubmitTask> evaluationTasks;
	/**
	 * Answer files whose upload is in flight, keyed by upload key name. The upload callbacks look
	 * the file up here, so an entry must be put before its upload starts.
	 */
	private Map<String, TestAnswerFile> answerFiles ;
	/**
	 * For each attempt whose end alarm fired while uploads were still ACTIVE, the names of those
	 * files. When the set empties, the attempt is submitted automatically.
	 */
	private Map<String, Set<String>> pendingFileNames;
	
	public ContentManager(){
		contentEngine = new ContentEngine();
		businessExecutor = BusinessExecutor.getInstance();
		evaluationTasks = new HashMap<>();
		answerFiles = new HashMap<>();
		pendingFileNames = new HashMap<>();
	}
	
	public static ContentManager getInstance(){
		return INSTANCE;
	}
	
	/**
	 * Registers on the bus first so engine events can reach the subscriber methods, then clears
	 * stored answer files synchronously before starting the engine. The cache purge runs later on
	 * the resource thread, where a PersistenceException is logged and rethrown unchecked.
	 * fileUploadUtility is assigned last, so no upload method may be called before start returns.
	 */
	@Override
	public void start(int flags) {
		Log.d(TAG, "onStart");
		this.eventBus = EventBusImpl.getInstance();
		this.eventBus.register(this);
		
		this.databaseManager = ContentDatabaseManager.getInstance();
		this.databaseManager.clearAnswerFiles();
		
		contentEngine.onStart();
		
		businessExecutor.executeInResourceThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					databaseManager.purgeCache();
				} catch (PersistenceException e) {
					Log.d(TAG, e.getMessage(), e);
					throw new RuntimeException(e);
				}
				
			}
		});
		
		fileUploadUtility = FileUploadUtility.getInstance();
	}

	/**
	 * Keeps the profile and gives the engine the user id and a display name of first name, a
	 * space, then last name; for example "Ada" and "Lee" give "Ada Lee".
	 */
	@Override
	public void onAuthenticated(UserProfile userProfile) {
		this.userProfile = userProfile;
		
		contentEngine.setUserDetails(userProfile.getUserId(), userProfile.getFirstName() + " " + userProfile.getLastName());
	}

	@Override
	public void updateUserSettings(UserSettings settings) {
		
	}

	@Override
	public void updateAppConfig(AppConfig appConfig) {
		
	}
	
	/**
	 * Cancels the upload of every key still in answerFiles before the maps are cleared, because
	 * after that the keys would be gone. Stored attempts are deleted later on the resource thread.
	 * Evaluation tasks are only dropped from the map.
	 */
	@Override
	public void clearUser() {
		Log.d(TAG, "onAuthenticationLost");
		this.userProfile = null;
		
		evaluationTasks.clear();
		for (String key : answerFiles.keySet()) {
			fileUploadUtility.cancelRequest(key);
		}
		pendingFileNames.clear();
		answerFiles.clear();
		businessExecutor.executeInResourceThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					databaseManager.clearAllAttempts();
				} catch (PersistenceException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Stops the engine and unregisters from the bus. The fields keep their values, so a later
	 * start registers again and replaces them.
	 */
	@Override
	public void stop() {
		Log.d(TAG, "onStop");
		contentEngine.onStop();
		
		this.eventBus.unregister(this);
	}
	
	/**
	 * Re-posts the engine failure as a business event. The anonymous wrapper reads through to the
	 * engine event on each getter call instead of copying its values.
	 */
	@Subscribe
	public void onGetContentListFailure(
			final IGetContentListFailureEngineEvent event) {
		
		eventBus.post(new IGetContentListFailure() {
			
			@Override
			public List<String> getContentType() {
				return event.getContentType();
			}

			@Override
			public List<String> getContentStatus() {
				return event.getContentStatus();
			}
		});
	}
	
	/**
	 * Re-posts the engine's data failure, giving the engine's content id as the test id.
	 */
	@Subscribe
	public void onReceiveGetContentDataFailure(final IGetContentDataFailureEngineEvent event){
		
		eventBus.post(new IGetContentDataFailure() {
			
			@Override
			public String getTestId() {
				return event.getContentId();
			}
			
			@Override
			public String getAttemptId() {
				return event.getAttemptId();
			}
			
			@Override
			public String getError() {
				return event.getError();
			}
		});
		
	}
	
	/**
	 * Builds entities from the engine's attempt: one TestQuestion per question in each category,
	 * paired with its response from getResults, plus one TestAnswerFile per image detail, all
	 * linked to the same TestAttemptData. The success event is posted only after the database
	 * write on the resource thread, so subscribers that read the database see the new rows.
	 */
	@Subscribe
	public void onReceiveGetContentDataSuccess(final IGetContentDataSuccessEngineEvent event){
		final TestAttemptData attemptData = toTestAttemptData(event.getAttemptData());
		final List<TestQuestion> questions = new ArrayList<TestQuestion>();
		List<TestQuestionDetails> responses = event.getAttemptData().getResults();
		
		// With no categories, no questions are built and the attempt's category list is left
		// unset.
		if (event.getAttemptData().getCategories() != null) {
			ArrayList<String> questionCategories = new ArrayList<>();
			for (QuestionCategoryDetail category : event.getAttemptData().getCategories()) {
				questionCategories.add(category.getCategory());
				
				for (QuestionDetail detail : category.getQuestions()) {
					
					// A probe carrying only the question id is looked up with indexOf, which uses
					// equals. The response is found only if TestQuestionDetails equality matches
					// on that id. With no match, indexOf gives -1 and get throws
					// IndexOutOfBoundsException.
					TestQuestionDetails tempDetails = new TestQuestionDetails();
					tempDetails.setQuestionId(detail.getQuestionId());
					
					TestQuestionDetails questionDetails = responses.get(responses.indexOf(tempDetails));
					
					TestQuestion question = toTestQuestion(questionDetails, detail);
					question.setAttemptData(attemptData);
					question.setTestId(attemptData.getTestId());
					question.setCategory(category.getCategory());
					questions.add(question);
				}
			}
			
			attemptData.setCategories(questionCategories);
		}
		
		final List<TestAnswerFile> answerFileList = new ArrayList<>();
		if (event.getAttemptData().getImageDetails() != null) {
			
			for (TestAnswerImageDetail imageDetail : event.getAttemptData().getImageDetails()) {
				TestAnswerFile answerFile = toTestAnswerFile(imageDetail);
				answerFile.setAttemptData(attemptData);
				answerFileList.add(answerFile);
			}
		}
		
		// When the engine asks for storage, the whole attempt, its questions and its files are
		// saved. Otherwise only the answer files' statuses are updated in the stored rows. Both
		// branches post the same success event.
		if (event.isNeedToStore()) {
			businessExecutor.executeInResourceThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						databaseManager.saveAttempt(attemptData, questions, answerFileList);
					} catch (PersistenceException e) {
						Log.d(TAG, e.getMessage(), e);
						throw new RuntimeException(e);
					}
					
					eventBus.post(new IGetContentDataSuccess() {
						@Override
						public TestAttemptData getAttemptData() {
							return attemptData;
						}

						@Override
						public List<TestQuestion> getQuestions() {
							return questions;
						}

						@Override
						public List<TestAnswerFile> getAnswerFiles() {
							return answerFileList;
						}
					});
				}
			});
		} else {
			businessExecutor.executeInResourceThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						databaseManager.updateAnswerFileStatus(answerFileList);
					} catch (PersistenceException e) {
						Log.d(TAG, e.getMessage(), e);
						throw new RuntimeException(e);
					}
					
					eventBus.post(new IGetContentDataSuccess() {
						@Override
						public TestAttemptData getAttemptData() {
							return attemptData;
						}

						@Override
						public List<TestQuestion> getQuestions() {
							return questions;
						}

						@Override
						public List<TestAnswerFile> getAnswerFiles() {
							return answerFileList;
						}
					});
				}
			});
		}
	}
	
	/**
	 * Tells subscribers the test has ended, then decides whether it can be submitted now. If any
	 * of the attempt's answer files is still ACTIVE, their names are parked in pendingFileNames
	 * and the submit waits for the upload callbacks. Example: a.jpg ACTIVE, b.jpg SUCCESS and
	 * c.jpg ACTIVE give the pending set {a.jpg, c.jpg}; with none ACTIVE, submitTest runs at once
	 * with AUTOMATIC.
	 */
	@Subscribe
	public void onTestEndAlarmEvent(final ITestEndAlarm alarm) {
		Log.d(TAG, "onTestEndAlarmEvent");
		
		eventBus.post(new ITestEndNotification() {
			
			@Override
			public String getAttemptId() {
				return alarm.getAttemptId();
			}
		});
		
		List<TestAnswerFile> files = new ArrayList<>();
		
		try {
			// The database is read synchronously, on the thread the bus delivers the alarm on. If
			// the read fails, a submit failure is posted, files stays the empty list, and the code
			// below then goes on to call submitTest.
			files = databaseManager.getAnswerFiles(alarm.getAttemptId());
		} catch (PersistenceException e) {
			Log.w(TAG, e.getMessage(), e);
			eventBus.post(new ITestSubmitFailure() {
				
				@Override
				public String getAttemptId() {
					return alarm.getAttemptId();
				}
			});
		}
		
		Set<String> tempFileNames = new HashSet<>();
		for (TestAnswerFile testAnswerFile : files) {
			if (AppConstants.FileUploadStatus.ACTIVE.equals(testAnswerFile.getUploadStatus())) {
				tempFileNames.add(testAnswerFile.getFileName());
			}
		}
		
		// A later alarm for the same attempt replaces the earlier pending set.
		if (tempFileNames.size() > 0) {
			pendingFileNames.put(alarm.getAttemptId(), tempFileNames);
		} else {
			submitTest(alarm.getTestId(), alarm.getAttemptId(), ContentConstants.TestEndType.AUTOMATIC.toString());
		}
	}
	
	/**
	 * Copies the upload key, file name, public URL and image index, plus their evaluated
	 * counterparts. The caller sets the link to the attempt.
	 */
	private TestAnswerFile toTestAnswerFile(TestAnswerImageDetail imageDetail) {
		TestAnswerFile answerFile = new TestAnswerFile();
		answerFile.setKeyName(imageDetail.getKeyName());
		answerFile.setEvaluatedFileName(imageDetail.getEvaluatedFileName());
		answerFile.setFileName(imageDetail.getFileName());
		answerFile.setEvaluatedKeyName(imageDetail.getEvaluatedKeyName());
		answerFile.setPublicUrl(imageDetail.getPublicUrl());
		answerFile.setEvaluatedPublicUrl(imageDetail.getEvaluatedPublicUrl());
		answerFile.setImageIndex(imageDetail.getImageIndex());
		return answerFile;
	}
	
	/**
	 * Merges two sources for one question. The student's response gives id, remarks, state, marks
	 * given, correctness and the correct answers. The question detail gives number, positive and
	 * negative marks, type, text, options and the answers given. A null option list becomes an
	 * empty one.
	 */
	private TestQuestion toTestQuestion(TestQuestionDetails questionDetails, QuestionDetail detail) {
		TestQuestion question = new TestQuestion();
		
		question.setQuestionId(questionDetails.getQuestionId());
		question.setRemarks(questionDetails.getRemarks());
		question.setQuestionAttemptState(questionDetails.getQuestionAttemptState());
		question.setMarksGiven(questionDetails.getMarksGiven());
		question.setCorrectness(questionDetails.getCorrectness());
		
		question.setQuestionNum(detail.getQuestionIndex());
		question.setMaxMarks(detail.getMarks().getPositive());
		question.setNegativeMarks(detail.getMarks().getNegative());
		question.setQuestionType(detail.getQuestionType());
		question.setQuestionText(detail.getQuestionText());
		
		ArrayList<Option> options = new ArrayList<>();
		
		if (detail.getOptions() != null) {
			for (OptionDetail optionDetail : detail.getOptions()) {
				Option options2 = new Option();
				options2.setIndex(optionDetail.getIndex());
				options2.setLabel(optionDetail.getLabel());
				options2.setText(optionDetail.getText());
				options.add(options2);
			}	
		}
		
		question.setOptions(options);
		question.setRightAnswers(questionDetails.getCorrectAnswers());
		question.setGivenAnswers(detail.getAnswerGiven());
		return question;
	}
	
	/**
	 * The start time is taken from the creation time. Time taken by the student is copied only
	 * when present, so a null leaves the entity's own default.
	 */
	private TestAttemptData toTestAttemptData(AttemptDetail attemptDetail) {
		TestAttemptData testAttemptData = new TestAttemptData();
		testAttemptData.setAttemptId(attemptDetail.getAttemptId());
		testAttemptData.setCreationTime(attemptDetail.getCreationTime());
		testAttemptData.setMarksAchieved(attemptDetail.getMarksAchieved());
		testAttemptData.setStartTime(attemptDetail.getCreationTime());
		testAttemptData.setTestId(attemptDetail.getTestId());
		testAttemptData.setAttemptState(attemptDetail.getAttemptState());
		if (attemptDetail.getTimeTakenByStudent() != null) {
			testAttemptData.setTimeTakenByStudent(attemptDetail.getTimeTakenByStudent());
		}
		testAttemptData.setTotalMarks(attemptDetail.getTotalMarks());
		testAttemptData.setRemarks(attemptDetail.getRemarks());
		return testAttemptData;
	}
	
	/**
	 * Maps each engine content entry to a Content in the same order; the input list must not be
	 * null.
	 */
	private List<Content> toContentList(List<ContentEvent> contentList) {
		List<Content> tests = new ArrayList<>();
		for (ContentEvent contentEvent : contentList) {
			tests.add(toContent(contentEvent));
		}
		return tests;
	}
	
	/**
	 * Field-by-field copy: the engine's title becomes the name and its content link becomes the
	 * content URL.
	 */
	private Content toContent(ContentEvent contentEvent) {
		Content data = new Content();
		data.setContentId(contentEvent.getId());
		data.setContentName(contentEvent.getContentTitle());
		data.setTimeUpdated(contentEvent.getLastUpdated());
		data.setTeacherId(contentEvent.getTeacherId());
		data.setTeacherName(contentEvent.getTeacherFullName());
		data.setContentStatus(contentEvent.getContentState());
		data.setContentType(contentEvent.getContentType());
		data.setExpiryTime(contentEvent.getExpiryTime());
		data.setCreationTime(contentEvent.getCreationTime());
		data.setDuration(contentEvent.getDuration());
		data.setTotalMarks(contentEvent.getTotalMarks());
		data.setContentUrl(contentEvent.getContentLink());
		data.setStudentActionLink(contentEvent.getStudentActionLink());
		data.setTeacherActionLink(contentEvent.getTeacherActionLink());
		
		data.setStudentId(contentEvent.getStudentId());
		data.setStudentFullName(contentEvent.getStudentFullName());
		data.setCourseName(contentEvent.getCourseName());
		data.setSubject(contentEvent.getSubject());
		data.setLmsType(contentEvent.getLmsType());
		data.setMarksAchieved(contentEvent.getMarksAchieved());
		data.setNoOfQuestions(contentEvent.getNoOfQuestions());
		data.setAttemptId(contentEvent.getAttemptId());
		data.setAttemptedTime(contentEvent.getAttemptedTime());
		data.setEvaluatedTime(contentEvent.getEvaluatedTime());
		data.setTestType(contentEvent.getTestType());
		return data;
	}

	/**
	 * Only forwards to the engine; the result arrives as an engine event handled by
	 * onReceiveContentList or onGetContentListFailure.
	 */
	@Override
	public void getContentList(int startIndex, int size,
			final List<String> contentType, List<String> conetntStatus,
			String sortKey, String order) {
		contentEngine.getContentList(startIndex, size, contentType, conetntStatus, sortKey, order);
	}

	/**
	 * The result arrives through onReceiveGetContentDataSuccess or onReceiveGetContentDataFailure.
	 */
	@Override
	public void getContentData(
			 String contentId,String attemptId) {
		contentEngine.getContentData(contentId, attemptId, false) ;
		
	}
	
	@Override
	public void updateTestViewedTime(String attemptId) {
		contentEngine.updateTestViewedTime(attemptId) ;
		
	}

	/**
	 * With a key, the file has an upload record: its upload is cancelled at once and the key is
	 * cleared on the stored file. Without a key, the stored file is found by name and deleted.
	 */
	@Override
	public void deleteAnswerImage(String questionId,final String attemptId,final String key,final String fileName) {
			
			if(key != null){
				fileUploadUtility.cancelRequest(key);
			}
			businessExecutor.executeInResourceThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						if(key !=null){
							databaseManager.updateAnswerKey(attemptId, key);
						}else{
							databaseManager.deleteAnswerFile(attemptId, fileName);
						}
						
					} catch (PersistenceException e) {
						Log.d(TAG, e.getMessage(), e);
						throw new RuntimeException(e);
					}
				}
			});
	}

	/**
	 * A NOT_ATTEMPTED state clears marks and remarks before saving; for example 4.0 and "good"
	 * become null and null. The copies into final locals let the runnable capture them.
	 */
	@Override
	public void saveQuestionEvaluation(final String questionId,
			final String attemptId, Float marks, String remarks, ContentConstants.QuestionAttemptState attemptState) {
		
		if (ContentConstants.QuestionAttemptState.NOT_ATTEMPTED.equals(attemptState)) {
			marks = null;
			remarks = null;
		}
		final Float marksValue = marks;
		final String remarksToSave = remarks;
		final ContentConstants.QuestionAttemptState attemptStateToSave = attemptState;
		
		businessExecutor.executeInResourceThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					databaseManager.saveAnswer(attemptId, questionId, marksValue, remarksToSave, attemptStateToSave);
				} catch (PersistenceException e) {
					Log.d(TAG, e.getMessage(), e);
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Writes the answers and state for one question on the resource thread; nothing is posted when
	 * the write completes.
	 */
	@Override
	public void saveQuestionAttempt(final String questionId,final String attemptId,
			final ArrayList<String> answers,
			final ContentConstants.QuestionAttemptState questionAttemptState) {
		businessExecutor.executeInResourceThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					databaseManager.updateQuestionAnswer(attemptId, questionId, answers, questionAttemptState);
				} catch (PersistenceException e) {
					Log.d(TAG, e.getMessage(), e);
					throw new RuntimeException(e);
				}
			}
		});
	}
	
	/**
	 * Records the evaluated image's key, name and public URL against the question on the resource
	 * thread.
	 */
	@Override
	public void addEvaluatedImage(final String questionId, final String attemptId , final String keyName, final String name, final String publicUrl) {
		businessExecutor.executeInResourceThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					databaseManager.updateQuestionAttempt(attemptId, questionId, keyName, name, publicUrl);
				} catch (PersistenceException e) {
					Log.d(TAG, e.getMessage(), e);
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Reads the attempt's answer files on the resource thread and posts them. A read failure is
	 * logged and rethrown there, and no event is posted.
	 */
	@Override
	public void getAnswerImages(final String attemptId) {
		businessExecutor.executeInResourceThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					final List<TestAnswerFile> images = databaseManager.getAnswerFiles(attemptId);
					eventBus.post(new IGetAttemptAnswerImages() {
						
						@Override
						public List<TestAnswerFile> getAnswerImages() {
							return images;
						}
					});
				} catch (PersistenceException e) {
					Log.d(TAG, e.getMessage(), e);
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Reads the stored attempt by test id and the attempt's evaluated files on the resource
	 * thread, then hands both to the engine on the business thread, so this method does not call
	 * the engine from the resource thread. The outcome comes back through
	 * onReceiveTestSubmitSuccess or onReceiveTestSubmitFailure.
	 */
	@Override
	public void submitTest(final String testId, final String attemptId, final String testEndTypeStr) {
		businessExecutor.executeInResourceThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					final TestAttemptData data = databaseManager.getTestAttempt(testId);
					final List<TestAnswerFile> evaluatedFiles = databaseManager.getEvaluatedFiles(attemptId);
					
					businessExecutor.executeInBusinessThread(new Runnable() {
						
						@Override
						public void run() {
							contentEngine.submitTest(data, evaluatedFiles, testEndTypeStr);	
						}
					});
					
				} catch (PersistenceException e) {
					Log.d(TAG, e.getMessage(), e);
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * A locally stored attempt is served from the database, with its files and questions copied
	 * into new lists for the event. Only when none is stored is the engine asked to start the
	 * test; its data then arrives through onReceiveGetContentDataSuccess.
	 */
	@Override
	public void startTest(final String testId) {
		businessExecutor.executeInResourceThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					final TestAttemptData data = databaseManager.getTestAttempt(testId);
					Log.d(TAG, "getAttemptData: " + data);
					if (data != null) {
						final List<TestAnswerFile> answerFileList = new ArrayList<>(data.getImageDetails());
						final List<TestQuestion> questions = new ArrayList<>(data.getQuestions());
						
						eventBus.post(new IGetContentDataSuccess() {
							
							@Override
							public TestAttemptData getAttemptData() {
								return data;
							}
							
							@Override
							public List<TestQuestion> getQuestions() {
								return questions;
							}
							
							@Override
							public List<TestAnswerFile> getAnswerFiles() {
								return answerFileList;
							}
						});
					} else {
						businessExecutor.executeInBusinessThread(new Runnable() {
							
							@Override
							public void run() {
								contentEngine.startTest(testId);
							}
						});
					}
				} catch (PersistenceException e) {
					Log.d(TAG, e.getMessage(), e);
					throw new RuntimeException(e);
				}
				
				
			}
		});
	}

	/**
	 * An existing task for the attempt is restarted directly. Otherwise the evaluated key is
	 * stored and the attempt loaded on the resource thread, and the task is then created,
	 * registered and started on the business thread.
	 */
	@Override
	public void submitTestEvaluation(final String evalId, final String attemptId, final String s3Key) {
		TestEvaluationSubmitTask task = evaluationTasks.get(attemptId);
		if (task != null) {
			task.start();
		} else {
			businessExecutor.executeInResourceThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						databaseManager.updateEvaluatedKeyName(attemptId, s3Key);
						final TestAttemptData data = databaseManager.loadTestAttempt(attemptId);
				
						
						businessExecutor.executeInBusinessThread(new Runnable() {
							
							@Override
							public void run() {
								TestEvaluationSubmitTask task = new TestEvaluationSubmitTask(contentEngine, databaseManager, attemptId);
								// The task is registered under the loaded attempt's id, which is
								// the id the upload URL events and the submit results use to look
								// tasks up.
								evaluationTasks.put(data.getAttemptId(), task);
								task.start();
							}
						});
						
					} catch (PersistenceException e) {
						Log.d(TAG, e.getMessage(), e);
						throw new RuntimeException(e);
					}
				}
			});
		}
	}
	
	/**
	 * When the attempt is already stored, the stored attempt, questions and files are posted and
	 * the passed ones are ignored. Otherwise the passed data is saved by a further resource task
	 * and posted straight away, without waiting for that save.
	 */
	@Override
	public void startEvaluation(final String attemptId, final String testId, final TestAttemptData attemptData, final ArrayList<TestQuestion> questions, final ArrayList<TestAnswerFile> files) {
		businessExecutor.executeInResourceThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					final TestAttemptData testAttemptData = databaseManager.loadTestAttempt(attemptId);
					if (testAttemptData != null) {
						final List<TestAnswerFile> answerFileList = new ArrayList<>(testAttemptData.getImageDetails());
						// This local list hides the questions parameter inside this branch only;
						// the else branch uses the parameter.
						final List<TestQuestion> questions = new ArrayList<>(testAttemptData.getQuestions());
						
						eventBus.post(new IGetContentDataSuccess() {
							
							@Override
							public TestAttemptData getAttemptData() {
								return testAttemptData;
							}
							
							@Override
							public List<TestQuestion> getQuestions() {
								return questions;
							}
							
							@Override
							public List<TestAnswerFile> getAnswerFiles() {
								return answerFileList;
							}
						});
					} else {
						businessExecutor.executeInResourceThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									databaseManager.saveAttempt(attemptData, questions, files);
								} catch (PersistenceException e) {
									Log.d(TAG, e.getMessage(), e);
									throw new RuntimeException(e);
								}
							}
						});
						eventBus.post(new IGetContentDataSuccess() {
							
							@Override
							public TestAttemptData getAttemptData() {
								return attemptData;
							}
							
							@Override
							public List<TestQuestion> getQuestions() {
								return questions;
							}
							
							@Override
							public List<TestAnswerFile> getAnswerFiles() {
								return files;
							}
						});
					}	
				} catch (PersistenceException e) {
					Log.d(TAG, e.getMessage(), e);
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Files without a key name are new: they are stored, the engine is asked for upload URLs, and
	 * their uploads start in onReceiveContentUploadSuccess. Files that already have a key carry a
	 * presigned URL and are uploaded again straight away. Example: keys null, "k1", null give two
	 * new files sent for URLs and one re-upload under "k1".
	 */
	@Override
	public void uploadAnswerImage(List<TestAnswerFile> files, final String attemptId) {
		final List<TestAnswerFile> newFiles = new ArrayList<>();
		final List<TestAnswerFile> existingFiles = new ArrayList<>();
		
		for (TestAnswerFile testAnswerFile : files) {
			if (testAnswerFile.getKeyName() == null) {
				newFiles.add(testAnswerFile);
			} else {
				existingFiles.add(testAnswerFile);
			}
		}
		
		if (!newFiles.isEmpty()) {
			businessExecutor.executeInResourceThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						databaseManager.addAnswerFiles(attemptId, newFiles);
					} catch (PersistenceException e) {
						throw new RuntimeException(e);
					}
				}
			});
			
			// fetchUploadUrl is called without waiting for the queued addAnswerFiles.
			contentEngine.fetchUploadUrl(attemptId, newFiles, false);
		}
		
		if (!existingFiles.isEmpty()) {
			// Written here on the business thread, before the uploads start, so that the upload
			// callbacks' writes follow it.
			try {
				databaseManager.updateAttemptAnswerFiles(attemptId, existingFiles);
			} catch (PersistenceException e) {
				Log.d(TAG, e.getMessage(), e);
				throw new RuntimeException(e);
			}
			
			// Each file is registered under its key before its upload starts, so the callbacks can
			// find it.
			for (TestAnswerFile testAnswerFile : existingFiles) {
				answerFiles.put(testAnswerFile.getKeyName(), testAnswerFile);
				fileUploadUtility.uploadFileToAwsS3(new File(testAnswerFile.getPath()), testAnswerFile.getContentType(), testAnswerFile.getPreSignedUrl(), testAnswerFile.getKeyName(), uploadCallBack);
			}
		}
		
	}

	/**
	 * Deletes the attempt's stored answer files on the resource thread. The attempt itself and any
	 * uploads in answerFiles are left as they are.
	 */
	@Override
	public void deleteAttemptData(final String attemptId) {
		businessExecutor.executeInResourceThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					databaseManager.deleteAnswerFiles(attemptId);
				} catch (PersistenceException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
	
	/**
	 * Converts the engine's list to Content once, then posts it with the request's type and status
	 * filters so subscribers can match it to their query.
	 */
	@Subscribe
	public void onReceiveContentList(final IGetContentListSuccessEngineEvent event) {
		final List<Content> contents = toContentList(event.getTestList());
		eventBus.post(new IGetContentSuccess() {
			
			@Override
			public List<Content> getTests() {
				return contents;
			}

			@Override
			public List<String> getContentType() {
				return event.getContentType();
			}

			@Override
			public List<String> getContentStatus() {
				return event.getContentStatus();
			}
		});
	}
	
	/**
	 * For evaluation keys, the URL list goes to the attempt's evaluation task, if one is
	 * registered. For answer images, rows are created as ACTIVE and subscribers are told. Only
	 * then, on the business thread, is each file put in answerFiles and its upload started.
	 */
	@Subscribe
	public void onReceiveContentUploadSuccess(IContentUploadUrlFetchSuccess event) {
		final ContentFileList fileList = event.getContentFileList();
		
		if (event.isEvalKey()) {
			TestEvaluationSubmitTask task = evaluationTasks.get(fileList.getUploadFileSourceId());
			
			if (task != null) {
				task.onFileInfoReceived(fileList);
			}
		} else{
			
			businessExecutor.executeInResourceThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						final List<TestAnswerFile> list = databaseManager.createAnswerFiles(fileList.getUploadFileSourceId(), fileList.getFileInfos(), false, AppConstants.FileUploadStatus.ACTIVE);
						
						eventBus.post(new IContentUploadInit() {
							
							@Override
							public List<TestAnswerFile> getFiles() {
								return list;
							}
						});
						
						businessExecutor.executeInBusinessThread(new Runnable() {
							
							@Override
							public void run() {
								
								for (TestAnswerFile testAnswerFile : list) {
									answerFiles.put(testAnswerFile.getKeyName(), testAnswerFile);
									
									fileUploadUtility.uploadFileToAwsS3(new File(testAnswerFile.getPath()), testAnswerFile.getContentType(), testAnswerFile.getPreSignedUrl(), testAnswerFile.getKeyName(), uploadCallBack);
								}
							}
						});
						
					} catch (PersistenceException e) {
						throw new RuntimeException(e);
					}
				}
			});
		}
		
	}
	
	/**
	 * For evaluation keys, the failure goes to the evaluation task. For answer images, the named
	 * files are loaded and marked FAILED and the failure is posted. Then, if the attempt's end
	 * alarm is waiting on uploads, the stored statuses are checked again, and with no file left
	 * ACTIVE the test is submitted automatically.
	 */
	@Subscribe
	public void onReceiveContentUploadFailure(IContentUploadUrlFetchFailure event) {
		final ContentFileList fileList = event.getContentFileList();
		
		final List<String> fileNames = new ArrayList<>();
		for (ContentFileInfo fileInfo : fileList.getFileInfos()) {
			fileNames.add(fileInfo.getFileName());
		}
		if (event.isEvalKey()) {
			TestEvaluationSubmitTask task = evaluationTasks.get(fileList.getUploadFileSourceId());
			
			if (task != null) {
				task.onFileInfoFailed(fileList);
			}
		} else {
			businessExecutor.executeInResourceThread(new Runnable() {
				
				@Override
				public void run() {
					final List<TestAnswerFile> list;
					try {
						list = databaseManager.loadAnswerFiles(fileList.getUploadFileSourceId(), fileNames, false, AppConstants.FileUploadStatus.FAILED);
						
						eventBus.post(new IContentUploadUrlFailure() {
							
							@Override
							public List<TestAnswerFile> getImages() {
								return list;
							}
						});
					} catch (PersistenceException e) {
						throw new RuntimeException(e);
					}
					
					businessExecutor.executeInBusinessThread(new Runnable() {
						
						@Override
						public void run() {
							if (pendingFileNames.containsKey(fileList.getUploadFileSourceId())) {
								List<TestAnswerFile> files = new ArrayList<>();
								try {
									files = databaseManager.getAnswerFiles(fileList.getUploadFileSourceId());
								} catch (PersistenceException e) {
									Log.w(TAG, e.getMessage(), e);
									throw new RuntimeException(e);
								}
								
								Set<String> tempFileNames = new HashSet<>();
								// tempFile ends up as the last stored file; it only supplies the
								// attempt and test ids for the submit.
								TestAnswerFile tempFile = null;
								for (TestAnswerFile testAnswerFile : files) {
									tempFile = testAnswerFile;
									if (AppConstants.FileUploadStatus.ACTIVE.equals(testAnswerFile.getUploadStatus())) {
										tempFileNames.add(testAnswerFile.getFileName());
									}
								}
								
								if (tempFileNames.isEmpty()) {
									submitTest(tempFile.getAttemptData().getTestId(), 
											tempFile.getAttemptData().getAttemptId(), 
											ContentConstants.TestEndType.AUTOMATIC.toString());
								}
							}
						}
					});
				}
			});
		}
		
	}
	
	/**
	 * Clears any pending upload set for the attempt and re-posts the success.
	 */
	@Subscribe
	public void onReceiveTestSubmitSuccess(final ITestSubmitSuccessEvent event) {
		pendingFileNames.remove(event.attemptId());
		eventBus.post(new ITestSubmitSuccess() {
			
			@Override
			public String getAttemptId() {
				return event.attemptId();
			}
		});
		
	}

	/**
	 * The pending set is cleared on failure too, so later upload callbacks for the attempt do not
	 * submit again.
	 */
	@Subscribe
	public void onReceiveTestSubmitFailure(final ITestSubmitFailureEvent event) {
		pendingFileNames.remove(event.attemptId());
		eventBus.post(new ITestSubmitFailure() {
			
			@Override
			public String getAttemptId() {
				return event.attemptId();
			}
		});
	}
	
	/**
	 * The task is removed on success, and the event is posted only when a task was registered for
	 * the attempt.
	 */
	@Subscribe
	public void onReceiveTestEvalSubmitSuccess(final ITestEvalSubmitSuccessEngineEvent event) {
		TestEvaluationSubmitTask task = evaluationTasks.remove(event.getAttemptId());
		if (task != null) {
			eventBus.post(new ITestEvalSubmitSuccessEvent() {
				
				@Override
				public String getAttemptId() {
					return event.getAttemptId();
				}
			});
		}
	}
	
	/**
	 * The task stays in evaluationTasks, so a later submitTestEvaluation for the attempt restarts
	 * it.
	 */
	@Subscribe
	public void onReceiveTestEvalSubmitFailure(final ITestEvalSubmitFailureEngineEvent event) {
		eventBus.post(new ITestEvalSubmitFailedEvent() {
			
			@Override
			public String getAttemptId() {
				return event.getAttemptId();
			}
		});
	}
	
	// Submits the test automatically once the last pending upload of an ended attempt has finished.
	private void removePendingFileAndSubmit(String attemptId, String testId, String fileName) {
		// Example: with pending {a.jpg, b.jpg}, finishing a.jpg leaves {b.jpg}; finishing b.jpg
		// empties the set, so the entry is removed and the test submitted. The entry is removed
		// before submitting, so a repeated callback finds no entry and does not submit twice.
		// Attempts with no entry are ignored.
		if (pendingFileNames.containsKey(attemptId)) {
			Set<String> tempFileNames = pendingFileNames.get(attemptId);
			tempFileNames.remove(fileName);
			if (tempFileNames.isEmpty()) {
				pendingFileNames.remove(attemptId);
				submitTest(testId, attemptId, ContentConstants.TestEndType.AUTOMATIC.toString());
			}
		}
	}
	
	/**
	 * One callback shared by every upload started here. Each call names its upload by key, which
	 * is how it finds the file in answerFiles.
	 */
	private IFileUploadCallBack uploadCallBack =  new IFileUploadCallBack() {
		
		@Override
		public void updateFileUploadProgress(final String key,final int progress) {
			
			// Written here on the business thread, in the order the callbacks come, so that no
			// progress write lands after the SUCCESS or FAILED one.
			try {
				databaseManager.updateFileUploadStatus(key,AppConstants.FileUploadStatus.ACTIVE,progress);
			} catch (PersistenceException e) {
				Log.d(TAG, e.getMessage(), e);
				throw new RuntimeException(e);
			}
			
			// For a key not in answerFiles, the event carries a null file.
			final TestAnswerFile file = answerFiles.get(key);
			eventBus.post(new IContentUploadProgress() {
				
				@Override
				public TestAnswerFile getKey() {
					return file;
				}
				
				@Override
				public int getProgress() {
				
					return progress;
				}
			}) ;
			
		}
		
		@Override
		public void onFileUploadSuccess(final String key) {
			
			// Written here on the business thread, after the key's progress writes and before the
			// submit below reads the statuses.
			try {
				databaseManager.updateFileUploadStatus(key,AppConstants.FileUploadStatus.SUCCESS,100);
			} catch (PersistenceException e) {
				Log.d(TAG, e.getMessage(), e);
				throw new RuntimeException(e);
			}
			
			
			// The key must be in answerFiles; for an unknown key, file is null and the next line
			// throws NullPointerException. Removing the file also counts it as done for any
			// pending automatic submit.
			final TestAnswerFile file = answerFiles.remove(key);
			removePendingFileAndSubmit(file.getAttemptData().getAttemptId(), file.getAttemptData().getTestId(), file.getFileName());
			
			eventBus.post(new IContentUploadSuccess() {
				
				@Override
				public TestAnswerFile getKey() {
					return file;
				}
			}) ;
			
		}

		

		@Override
		public void onFileUploadFailure(final String key) {
			// The FAILED status with zero progress is written later on the resource thread, while
			// the bookkeeping below runs at once.
			businessExecutor.executeInResourceThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						databaseManager.updateFileUploadStatus(key,AppConstants.FileUploadStatus.FAILED,0);
					} catch (PersistenceException e) {
						Log.d(TAG, e.getMessage(), e);
						throw new RuntimeException(e);
					}
				}
			});
			
			
			final TestAnswerFile file = answerFiles.remove(key);
			// A failed upload counts as finished for the pending set, so it does not hold back the
			// automatic submit.
			removePendingFileAndSubmit(file.getAttemptData().getAttemptId(), file.getAttemptData().getTestId(), file.getFileName());
			
			eventBus.post(new IContentUploadFailure() {
				
				@Override
				public TestAnswerFile getKey() {
					return file;
				}
			}) ;
			
		}
		
		
		
		@Override
		public void onFileUploadInitialized(String key) {
			
		}
		
	};

}
