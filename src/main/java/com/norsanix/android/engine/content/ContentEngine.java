/*
 * Turns content operations into REST calls against the platform base URL: listing content,
 * starting or reloading a test attempt, fetching answer upload URLs, submitting answers and
 * evaluations, and marking a test viewed. Results are reported as events on the shared event bus,
 * never as return values. Each request method builds a ContentRestInterface service and a request
 * from its arguments plus the stored userId and current role. It then attaches an auth-status
 * filter to a callback and enqueues the call, and the callback posts a success or failure event.
 * onStart must run before any request, because it assigns the event bus and filter factory the
 * callbacks use, and setUserDetails should run first so the user id is filled in.
 */
package com.norsanix.android.engine.content;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.UserRole;
import com.norsanix.Utilities.engineUtils.EngineUtility;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.engine.rest.BaseHttpCallBack;
import com.norsanix.android.engine.rest.BaseJsonHttpCallBack;
import com.norsanix.android.engine.rest.HttpCall;
import com.norsanix.android.engine.rest.IFilterFactory;
import com.norsanix.android.engine.rest.ServiceGenerator;
import com.norsanix.android.engine.rest.content.ContentRestInterface;
import com.norsanix.android.engine.rest.filters.FilterFactory;
import com.norsanix.interfaces.engine.content.AttemptDetail;
import com.norsanix.interfaces.engine.content.ContentFileInfo;
import com.norsanix.interfaces.engine.content.ContentFileList;
import com.norsanix.interfaces.engine.content.IContentEngine;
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
import com.norsanix.managers.content.entity.TestAnswerFile;
import com.norsanix.managers.content.entity.TestAttemptData;
import com.norsanix.managers.content.entity.TestQuestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the fields set in onStart and setUserDetails, so each public request method
 * can be called repeatedly and every call produces its own independent event.
 */
public class ContentEngine implements IContentEngine {

	private IEventBus eventBus;
	private IBusinessExecutor businessExecutor;
	private EngineUtility engineUtility;
	/**
	 * Sent as the calling user id in every request; it stays null until setUserDetails is called,
	 * and the request objects are built with whatever value it holds at call time.
	 */
	private Long userId;
	private String userName;
	
	private static final String logTag = ContentEngine.class.getSimpleName();
	
	/**
	 * Assigned in onStart; every request method asks it for a fresh auth-status filter and adds it
	 * to that request's callback before enqueuing.
	 */
	private IFilterFactory filterFactory;
	
	@Override
	public void onStart() {
		Log.d(logTag, "onStart");
		
		businessExecutor = BusinessExecutor.getInstance();
		eventBus = EventBusImpl.getInstance();
		// Registration is paired with the unregister in onStop, which assumes onStart has already
		// run because eventBus is only assigned here.
		eventBus.register(this);
		
		engineUtility = EngineUtility.getInstance();
		filterFactory = FilterFactory.getInstance();
	}

	@Override
	public void onStop() {
		Log.d(logTag, "onStop");
		eventBus.unregister(this);
	}

	@Override
	public void setUserDetails(Long userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	@Override
	public void getContentList(final int skip, int size,
			final List<String> contentType, final List<String> contentStatus,
			String query, String lmsType) {

		// The role decides which of two user-id slots is filled: a non-teacher goes in the first
		// argument and a teacher in the last, and the other slot gets null. For example, with role
		// "TEACHER" and userId 42, the first argument is null and the last is 42; the fourth
		// argument is 42 for any role. A null lmsType selects getContents, and any other value
		// selects getContentsByLmsType with lmsType passed through.
		final ContentRestInterface cri = ServiceGenerator.createService(ContentRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
		HttpCall<JSONObject> call = null;
		if (lmsType == null) {
			call = cri.getContents(!"TEACHER".equals(UserRole.getRole()) ? userId : null,
					contentStatus, contentType, userId, skip, size, query,"TEACHER".equals(UserRole.getRole()) ? userId : null);
		} else {
			call = cri.getContentsByLmsType(!"TEACHER".equals(UserRole.getRole()) ? userId : null,
					contentStatus, contentType, userId, skip, size, query, lmsType,"TEACHER".equals(UserRole.getRole()) ? userId : null);
		}

		BaseJsonHttpCallBack callBack = new BaseJsonHttpCallBack() {

			@Override
			protected void handleResponse(JSONObject response,
					long responseCreationTime) {
				Log.d(logTag, "getContentList success");
				// Declared final so the anonymous success event below can hand back the same list
				// that parsing fills.
				final List<ContentEvent> tmpList = new ArrayList<ContentEvent>();
				try {
					// A missing or non-array "list" throws here and is caught by the outer catch.
					// Parsing then stops, but the success event is still posted, with the items
					// collected so far, which is none in this case.
					JSONArray jArray = response.getJSONArray("list");
					if (jArray != null) {
						for (int i = 0; i < jArray.length(); i++) {
							// A per-item try means one malformed item is logged and skipped while
							// the remaining items are still parsed.
							try {						
								JSONObject jsonObject = jArray.getJSONObject(i);
								ContentEvent testEvent = new Gson().fromJson(jsonObject.toString(), ContentEvent.class);
								
								// Items without a content state or teacher full name are dropped
								// silently, so the posted list can be shorter than the server's
								// list.
								if (!(testEvent == null || testEvent
										.getContentState() == null || testEvent
										.getTeacherFullName() == null)) {
									// Only CMDS items that carry a non-null metadata object get
									// duration, marks and question count copied from it; other
									// items keep what Gson parsed.
									if(ContentConstants.LmsType.CMDS.toString().equals(testEvent.getLmsType())
					    					&& !jsonObject.isNull("metadata")) {
										JSONObject metaJson = jsonObject.getJSONObject("metadata");
										if(!metaJson.isNull("duration")) {
											testEvent.setDuration(metaJson.getString("duration"));
										} else {
											testEvent.setDuration(null);
										}
										// getString throws when totalMarks or noOfQuestions is
										// missing, which sends the whole item to the inner catch
										// and drops it from the list.
										testEvent.setTotalMarks(metaJson.getString("totalMarks"));
										testEvent.setNoOfQuestions(metaJson.getString("noOfQuestions"));
										
										if (metaJson.has("testAttempts")
												&& !metaJson.isNull("testAttempts")
												&& metaJson.getJSONArray(
														"testAttempts").length() > 0) {
											// Only the first entry of testAttempts is read; any
											// later attempts in the array are ignored.
											JSONObject attemptsJson = metaJson
													.getJSONArray("testAttempts")
													.getJSONObject(0);
											testEvent.setMarksAchieved(attemptsJson
													.getString("marksAcheived"));
											// endedAt takes priority over endTime. If both are
											// null, the attempted time keeps the value Gson parsed
											// from the item.
											if(!attemptsJson.isNull("endedAt")) {
											testEvent.setAttemptedTime(attemptsJson
													.getLong("endedAt"));
											} else if(!attemptsJson.isNull("endTime")) {
												testEvent.setAttemptedTime(attemptsJson
														.getLong("endTime"));
											}
											if(!attemptsJson.isNull("evaluatedTime")) {
											testEvent.setEvaluatedTime(attemptsJson
													.getLong("evaluatedTime"));
											}
											// The id key is read without a null check, so an
											// attempt object lacking it makes the item fail and be
											// skipped.
											testEvent.setAttemptId(attemptsJson.getString("id"));
										}
									}
									// Mixed CMDS tests are not listed
									if(!ContentConstants.LmsType.CMDS.toString().equals(testEvent.getLmsType())
											|| !ContentConstants.TestType.MIXED.toString().equals(testEvent.getTestType())) {
										tmpList.add(testEvent);
									}
								} 
							} catch (JSONException e) {
								Log.d(logTag, e.getMessage(), e);
							}
						}
					}
				} catch (JSONException e) {
					Log.w(logTag, e.getMessage(), e);
				}

				// Posted even when the list is empty. The requested content types and statuses are
				// echoed back so subscribers can tell which query this result answers.
				eventBus.post(new IGetContentListSuccessEngineEvent() {

					@Override
					public List<ContentEvent> getTestList() {
						return tmpList;
					}

					@Override
					public List<String> getContentType() {
						return contentType;
					}

					@Override
					public List<String> getContentStatus() {
						return contentStatus;
					}
				});
			}

			@Override
			protected void handleError(String errorMsg) {

				// The failure event carries only the request filters; the error message is not
				// forwarded.
				eventBus.post(new IGetContentListFailureEngineEvent() {

					@Override
					public List<String> getContentType() {
						return contentType;
					}

					@Override
					public List<String> getContentStatus() {
						return contentStatus;
					}
				});
			}
		};
		
		// The filter must be added before enqueue so it applies when the response arrives.
		callBack.addFilter(filterFactory.createAuthStatusFilter());
		call.enqueue(callBack);
	}

	@Override
	public void startTest(final String testId) {
		// Creates a new attempt on the server for the given content id on behalf of the current
		// user and role.
		final ContentRestInterface cri = ServiceGenerator.createService(ContentRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
		JsonObject req = new JsonObject();
		req.addProperty("contentInfoId", testId);
		req.addProperty("callingUserRole", UserRole.getRole());
		req.addProperty("callingUserId", this.userId);
		
		HttpCall<AttemptDetail> call = cri.startAttempt(req);

		BaseHttpCallBack<AttemptDetail> callBack = new BaseHttpCallBack<AttemptDetail>() {

			@Override
			protected void handleResponse(final AttemptDetail attemptDetail,
					long responseCreationTime) {
				Log.d(logTag, "startTest data: " + attemptDetail);

				if (attemptDetail != null) {
					// Adjust server times by the local clock offset
					if (attemptDetail.getStartTime() != null) {
						// Worked example: server startTime 1,000,000, responseCreationTime 5,000
						// and local now 7,000 give 1,000,000 + 5,000 - 7,000 = 998,000.
						attemptDetail.setStartTime(attemptDetail.getStartTime()
								+ responseCreationTime
								- System.currentTimeMillis());
					}
					// Creation time is shifted the opposite way from startTime: with creationTime
					// 2,000, now 7,000 and responseCreationTime 5,000 it becomes 2,000 + 7,000 -
					// 5,000 = 4,000. Unlike startTime, it has no null check before unboxing.
					attemptDetail.setCreationTime(attemptDetail
							.getCreationTime()
							+ System.currentTimeMillis()
							- responseCreationTime);

					eventBus.post(new IGetContentDataSuccessEngineEvent() {

						@Override
						public AttemptDetail getAttemptData() {
							return attemptDetail;
						}

						@Override
						public boolean isNeedToStore() {
							// A freshly started attempt is always marked for storing, whereas
							// getContentData lets the caller choose.
							return true;
						}
					});
				} else {
					// An empty body is reported as a failure with a null error and a null attempt
					// id, since no attempt was created.
					eventBus.post(new IGetContentDataFailureEngineEvent() {

						@Override
						public String getContentId() {
							return testId;
						}

						@Override
						public String getError() {
							return null;
						}

						@Override
						public String getAttemptId() {
							return null;
						}
					});
				}

			}

			@Override
			protected void handleError(final String errorMsg) {
				// The attempt id is null here as well, because the attempt could not be started;
				// only the content id and error text identify the failure.
				eventBus.post(new IGetContentDataFailureEngineEvent() {

					@Override
					public String getContentId() {
						return testId;
					}

					@Override
					public String getError() {
						return errorMsg;
					}

					@Override
					public String getAttemptId() {
						return null;
					}
				});
			}
		};
		callBack.addFilter(filterFactory.createAuthStatusFilter());
		call.enqueue(callBack);
	}
	

    @Override
    public void fetchUploadUrl(final String testId, final List<TestAnswerFile> fileInfos, final boolean evalKey) {

    	// The request is final because both failure paths return it, letting the subscriber match
    	// the failure to the files it asked about.
    	final ContentFileList uploadRequest = new ContentFileList();
        uploadRequest.setUploadFileSourceId(testId);
        uploadRequest.setUploadFileSourceType("CMDS_ANSWER_UPLOAD");
        uploadRequest.setUserId(this.userId);
        List<ContentFileInfo> newInfos = new ArrayList<>();
        // One upload entry per answer file, in input order. An empty list yields a request with an
        // empty fileInfos list rather than skipping the call.
        for (TestAnswerFile fileInfo : fileInfos) {
        	ContentFileInfo newInfo = new ContentFileInfo();
        	newInfo.setContentType(fileInfo.getContentType());
        	// evalKey chooses the evaluated file name over the original, and it is echoed in every
        	// resulting event so subscribers know which kind of upload the URLs are for.
        	newInfo.setFileName(evalKey ? fileInfo.getEvaluatedFileName() : fileInfo.getFileName());
        	newInfos.add(newInfo);
        }
        uploadRequest.setFileInfos(newInfos);

        final ContentRestInterface cri = ServiceGenerator.createService(ContentRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        HttpCall<ContentFileList> call = cri.uploadAnswer(uploadRequest);

        BaseHttpCallBack<ContentFileList> callback = new BaseHttpCallBack<ContentFileList>() {
            @Override
            protected void handleResponse(final ContentFileList response, long responseCreationTime) {
                Log.d(logTag, "fetchUploadUrl data: " + response);

                if (response != null) {
                    // Success returns the server's ContentFileList, not the request, so the
                    // subscriber reads upload details from the response object.
                    eventBus.post(new IContentUploadUrlFetchSuccess() {

						@Override
						public ContentFileList getContentFileList() {
							return response;
						}

						@Override
						public boolean isEvalKey() {
							return evalKey;
						}
					});
                } else {
                    // A null response body is treated the same as a transport error.
                    eventBus.post(new IContentUploadUrlFetchFailure() {

						@Override
						public boolean isEvalKey() {
							return evalKey;
						}
						
						@Override
						public ContentFileList getContentFileList() {
							return uploadRequest;
						}
					});
                }
            }

            @Override
            protected void handleError(final String errorMsg) {
                eventBus.post(new IContentUploadUrlFetchFailure() {

					@Override
					public boolean isEvalKey() {
						return evalKey;
					}
					
					@Override
					public ContentFileList getContentFileList() {
						return uploadRequest;
					}
				});
            }
        };

        callback.addFilter(filterFactory.createAuthStatusFilter());
        call.enqueue(callback);
    }

	@Override
	public void submitTestEval(final TestAttemptData testAttemptData,
			final List<TestAnswerFile> tmpFileInfos) {
		
		final ContentRestInterface cri = ServiceGenerator.createService(ContentRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
		
		// The evaluation request carries the attempt id, the evaluator's remarks and caller
		// identity; the user id is sent both as userId and as callingUserId.
		JsonObject qAttemptReq = new JsonObject();
		qAttemptReq.addProperty("attemptId", testAttemptData.getAttemptId());
		qAttemptReq.addProperty("userId", this.userId);
		qAttemptReq.addProperty("attemptRemarks", testAttemptData.getRemarks());
		qAttemptReq.addProperty("callingUserRole", UserRole.getRole());
		qAttemptReq.addProperty("callingUserId", this.userId);
		
		JsonArray imgArr = new JsonArray();
		Gson gson = new Gson();
		// Each image entry pairs the original key with its evaluated key, and entries are sent in
		// the caller's list order, unlike submitTest, which sorts and numbers them.
		for(TestAnswerFile tmpFileInfo : tmpFileInfos) {
			TestAnswerImageDetail imgDetails = new TestAnswerImageDetail();
			imgDetails.setKeyName(tmpFileInfo.getKeyName());
			imgDetails.setEvaluatedKeyName(tmpFileInfo.getEvaluatedKeyName());
			JsonElement element = gson.toJsonTree(imgDetails, TestAnswerImageDetail.class);
			imgArr.add(element);
		}
		
		qAttemptReq.add("fileInfos", imgArr);
		
		JsonArray questionsArr = new JsonArray();
		// Every question is sent with its marks, remarks and state under "results", whatever its
		// state.
		for(TestQuestion question : testAttemptData.getQuestions()) {
			TestQuestionDetails detail = new TestQuestionDetails();
			detail.setQuestionId(question.getQuestionId());
			detail.setMarksGiven(question.getMarksGiven());
			detail.setRemarks(question.getRemarks());
			detail.setQuestionAttemptState(question.getQuestionAttemptState());
			questionsArr.add(gson.toJsonTree(detail, TestQuestionDetails.class));
		}
		
		qAttemptReq.add("results", questionsArr);
		
		
		HttpCall<JSONObject> call = cri.evaluateTest(qAttemptReq);

		BaseJsonHttpCallBack callBack = new BaseJsonHttpCallBack() {

			@Override
			protected void handleResponse(final JSONObject response,
					long responseCreationTime) {
				Log.d(logTag, "submitTestEval data: " + response);

				// The response body is only logged; success is reported by attempt id alone.
				eventBus.post(new ITestEvalSubmitSuccessEngineEvent() {

					@Override
					public String getAttemptId() {
						return testAttemptData.getAttemptId();
					}
				});
			};

			@Override
			protected void handleError(final String errorMsg) {
				eventBus.post(new ITestEvalSubmitFailureEngineEvent() {

					@Override
					public String getAttemptId() {
						return testAttemptData.getAttemptId();
					}
				});
			}
		};
		
		callBack.addFilter(filterFactory.createAuthStatusFilter());
		call.enqueue(callBack);

	}

	@Override
	public void submitTest(final TestAttemptData testAttemptData,
			final List<TestAnswerFile> tmpFileInfos, final String testEndType) {
		
		final ContentRestInterface cri = ServiceGenerator.createService(ContentRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
		JsonObject qAttemptReq = new JsonObject();
		qAttemptReq.addProperty("attemptId", testAttemptData.getAttemptId());
		qAttemptReq.addProperty("userId", this.userId);
		qAttemptReq.addProperty("testEndType", testEndType);
		qAttemptReq.addProperty("callingUserRole", UserRole.getRole());
		qAttemptReq.addProperty("callingUserId", this.userId);
		
		JsonArray imgArr = new JsonArray();
		Gson gson = new Gson();
		int index = 1;
		// Sorts the caller's list in place, so the caller sees the new order after this method
		// returns.
		Collections.sort(tmpFileInfos, new TestAnswerFile.IndexAscComparator());
		for(TestAnswerFile tmpFileInfo : tmpFileInfos) {
			TestAnswerImageDetail imgDetails = new TestAnswerImageDetail();
			imgDetails.setKeyName(tmpFileInfo.getKeyName());
			// imageIndex is the 1-based position after sorting, not any index stored on the file.
			// Three files always get 1, 2 and 3, in comparator order.
			imgDetails.setImageIndex(index);
			JsonElement element = gson.toJsonTree(imgDetails, TestAnswerImageDetail.class);
			imgArr.add(element);
			index++;
		}
		
		qAttemptReq.add("fileInfos", imgArr);
		
		JsonObject qAttemptsMapObj = new JsonObject();
		for(TestQuestion question : testAttemptData.getQuestions()) {
			// Only questions still NOT_EVALUATED with non-null given answers are sent. Evaluated
			// or unanswered questions are left out of the map entirely.
			if(ContentConstants.QuestionAttemptState.NOT_EVALUATED.equals(question.getQuestionAttemptState()) && question.getGivenAnswers() != null) {
				// Keyed by question id; JsonObject.add replaces an earlier entry, so a repeated
				// question id keeps only its last answers.
				qAttemptsMapObj.add(question.getQuestionId(), gson.toJsonTree(new QuestionAttemptDetails(question.getGivenAnswers()),QuestionAttemptDetails.class));
			}
		}
		
		qAttemptReq.add("questionAttemptsMap", qAttemptsMapObj);
		
		HttpCall<JSONObject> call = cri.submitAttempt(qAttemptReq);

		BaseJsonHttpCallBack callBack = new BaseJsonHttpCallBack() {

			@Override
			protected void handleResponse(final JSONObject response,
					long responseCreationTime) {
				Log.d(logTag, "submitTest data: " + response);
				// Both outcome events carry the test id and attempt id from the submitted data, so
				// subscribers can match them without reading the response.
				eventBus.post(new ITestSubmitSuccessEvent() {
					
					@Override
					public String getTestId() {
						return testAttemptData.getTestId();
					}
					
					@Override
					public String attemptId() {
						return testAttemptData.getAttemptId();
					}
				});
			};

			@Override
			protected void handleError(final String errorMsg) {
				eventBus.post(new ITestSubmitFailureEvent() {
					
					@Override
					public String getTestId() {
						return testAttemptData.getTestId();
					}
					
					@Override
					public String attemptId() {
						return testAttemptData.getAttemptId();
					}
				});
			}
		};
		
		callBack.addFilter(filterFactory.createAuthStatusFilter());
		call.enqueue(callBack);
	}

	@Override
	public void getContentData(final String testId, final String attemptId,
			final boolean needToStore) {

		Log.d(logTag, "getContentData testId: " + testId);
		
		final ContentRestInterface cri = ServiceGenerator.createService(ContentRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
		// Reloads an existing attempt by test id and attempt id for the current user and role.
		HttpCall<AttemptDetail> call = cri.getAttemptDetails(testId, attemptId, this.userId, UserRole.getRole());

		BaseHttpCallBack<AttemptDetail> callBack = new BaseHttpCallBack<AttemptDetail>() {

			@Override
			protected void handleResponse(final AttemptDetail attemptDetail, long responseCreationTime) {
				Log.d(logTag, "getContentData data: " + attemptDetail);
				if (attemptDetail != null) {
					// Only startTime is corrected for clock offset here, with the same formula as
					// startTest; creation time is passed on unchanged.
					if (attemptDetail.getStartTime() != null) {
						attemptDetail.setStartTime(attemptDetail.getStartTime()
								+ responseCreationTime
								- System.currentTimeMillis());
					}
					
					eventBus.post(new IGetContentDataSuccessEngineEvent() {

						@Override
						public AttemptDetail getAttemptData() {
							return attemptDetail;
						}

						@Override
						public boolean isNeedToStore() {
							// Echoes the caller's needToStore flag instead of always true as in
							// startTest.
							return needToStore;
						}
					});
				} else {
					eventBus.post(new IGetContentDataFailureEngineEvent() {

						@Override
						public String getContentId() {
							return testId;
						}

						@Override
						public String getError() {
							return null;
						}

						@Override
						public String getAttemptId() {
							// Both failure events carry the attempt id the caller asked for,
							// together with the test id.
							return attemptId;
						}
					});
				}

			}

			@Override
			protected void handleError(final String errorMsg) {
				eventBus.post(new IGetContentDataFailureEngineEvent() {

					@Override
					public String getContentId() {
						return testId;
					}

					@Override
					public String getError() {
						return errorMsg;
					}

					@Override
					public String getAttemptId() {
						return attemptId;
					}
				});
			}
		};
		callBack.addFilter(filterFactory.createAuthStatusFilter());
		call.enqueue(callBack);
	}
	
	@Override
	public void updateTestViewedTime(String testId) {
		Log.d(logTag, "updateTestViewedTime attemptId: " + testId);
		final ContentRestInterface cri = ServiceGenerator.createService(ContentRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
		
		// Fire-and-forget: neither outcome posts an event, and errors are ignored.
		HttpCall<JSONObject> call = cri.markAttemptViewed(testId, this.userId, UserRole.getRole());

		BaseJsonHttpCallBack callBack = new BaseJsonHttpCallBack() {

			@Override
			protected void handleResponse(final JSONObject response,
					long responseCreationTime) {
				Log.d(logTag, "updateTestViewedTime data: " + response);
			};

			@Override
			protected void handleError(final String errorMsg) {
			}
		};
		
		callBack.addFilter(filterFactory.createAuthStatusFilter());
		call.enqueue(callBack);
	}
	
	
	/**
	 * Serialized by Gson as an object with "duration" and "attempt" keys. Only the constructor in
	 * this class sets a field, so duration is sent as its initial 0 and attempt holds the given
	 * answers.
	 */
	@SuppressWarnings("unused")
	private class QuestionAttemptDetails {
		
		@Expose
		@SerializedName("duration")
        Integer duration = 0;

		@Expose
	    @SerializedName("attempt")
	    List<String> givenAnswers;
		
		public QuestionAttemptDetails(List<String> givenAnswers) {
	        this.givenAnswers = givenAnswers;
	    }
	}
}
