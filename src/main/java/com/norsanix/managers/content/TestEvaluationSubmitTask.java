/*
 * Submits one evaluated test attempt. It loads the attempt, fetches upload URLs for evaluated
 * files that lack one, uploads every file with a URL not yet marked SUCCESS, and then hands the
 * attempt and its uploaded files to the content engine. Database work runs on the resource thread
 * and list bookkeeping on the business thread, handing off between them after each load or save.
 * Progress and failure reach callers only as event-bus events keyed by attempt id. start must run
 * first; onFileInfoReceived or onFileInfoFailed then continue after the URL request, and the
 * upload callback drives completion.
 */
package com.norsanix.managers.content;

import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.fileupload.FileUploadUtility;
import com.norsanix.Utilities.fileupload.IFileUploadCallBack;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.interfaces.business.content.events.ITestEvalSubmitFailedEvent;
import com.norsanix.interfaces.business.content.events.ITestEvalSubmitProgressEvent;
import com.norsanix.interfaces.engine.content.ContentFileInfo;
import com.norsanix.interfaces.engine.content.ContentFileList;
import com.norsanix.interfaces.engine.content.IContentEngine;
import com.norsanix.managers.PersistenceException;
import com.norsanix.managers.content.entity.TestAnswerFile;
import com.norsanix.managers.content.entity.TestAttemptData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestEvaluationSubmitTask {
    private static final String TAG = ContentManager.class.getSimpleName();
    private final IContentEngine contentEngine;
    private final IContentDatabaseManager databaseManager;
    private final String attemptId;
    private final IEventBus eventBus;
    private final FileUploadUtility fileUploadUtility;
    private final IBusinessExecutor executor;
    /**
     * Set on the resource thread by start and read by every later step, so nothing else here may
     * run before start has loaded it.
     */
    private TestAttemptData attempt;
    /**
     * Working sets for one pass: files with a URL still to upload, names the callback reported as
     * uploaded or failed, files still needing a URL, and files ready to submit.
     */
    private List<TestAnswerFile> pendingFiles = new ArrayList<>();
    private List<String> successfulUploads = new ArrayList<>();
    private List<String> failedUploads = new ArrayList<>();
    private List<TestAnswerFile> filesAwaitingUrl = new ArrayList<>();
    private List<TestAnswerFile> completedFiles = new ArrayList<>();

    /**
     * Package-private; the event bus, upload utility and executor come from their singletons, not
     * from parameters.
     */
    TestEvaluationSubmitTask(IContentEngine contentEngine,
                             IContentDatabaseManager databaseManager,
                             String attemptId) {
        this.contentEngine = contentEngine;
        this.databaseManager = databaseManager;
        this.attemptId = attemptId;
        eventBus = EventBusImpl.getInstance();
        fileUploadUtility = FileUploadUtility.getInstance();
        executor = BusinessExecutor.getInstance();
    }

    /**
     * Loads on the resource thread, then switches to the business thread to sort the files. A
     * storage failure is rethrown unchecked on the resource thread, and the flow stops there
     * without a failure event.
     */
    public void start() {
        executor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // load the attempt from the database
                    attempt = databaseManager.loadTestAttempt(attemptId);

                    executor.executeInBusinessThread(new Runnable() {
                        @Override
                        public void run() {
                            prepareUploads();
                        }
                    });

                } catch (PersistenceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private void prepareUploads() {
        // sort the files into those still needing an upload URL,
        // those waiting to be uploaded and those already uploaded
        filesAwaitingUrl.clear();
        pendingFiles.clear();
        successfulUploads.clear();
        failedUploads.clear();
        pendingFiles.clear();
        // A file without a URL is queued for one only if it has both an evaluated file name and a
        // local path; otherwise it is skipped. A file with a URL counts as done only with status
        // SUCCESS, so FAILED or ACTIVE files are uploaded again.
        for (TestAnswerFile answerFile : attempt.getImageDetails()) {
            if (answerFile.getPreSignedUrl() == null) {
                if (answerFile.getEvaluatedFileName() != null && answerFile.getPath() != null) {
                    filesAwaitingUrl.add(answerFile);
                }
            } else {
                if (!AppConstants.FileUploadStatus.SUCCESS.equals(answerFile.getUploadStatus())) {
                    pendingFiles.add(answerFile);
                } else {
                    completedFiles.add(answerFile);
                }
            }
        }

        // While any file still needs a URL, uploads wait: onFileInfoReceived later merges those
        // files into pendingFiles and uploads the whole set together.
        if (!filesAwaitingUrl.isEmpty()) {
            executor.executeInResourceThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        databaseManager.updateAttemptAnswerFiles(attempt.getAttemptId(), pendingFiles);
                    } catch (PersistenceException exception) {
                        Log.d(TAG, exception.getMessage(), exception);
                        throw new RuntimeException(exception);
                    }
                }
            });
            contentEngine.fetchUploadUrl(attempt.getAttemptId(), filesAwaitingUrl, true);
        } else {
            // With no URLs to fetch, files that have a URL are uploaded at once; if there are none
            // of those either, the evaluation is submitted directly.
            if (!pendingFiles.isEmpty()) {
                for (TestAnswerFile answerFile : pendingFiles) {
                    fileUploadUtility.uploadFileToAwsS3(new File(answerFile.getPath()),
                            answerFile.getContentType(),
                            answerFile.getPreSignedUrl(),
                            answerFile.getKeyName(),
                            uploadCallback);
                }
            } else {
                submitEvaluation();
            }
        }
    }

    /**
     * Matches each returned file info to a waiting file by evaluated file name. Infos with no
     * match are ignored, and a waiting file with no matching info keeps its null URL.
     */
    public void onFileInfoReceived(ContentFileList contentFileList) {
        List<ContentFileInfo> fileInfoList = contentFileList.getFileInfos();
        Map<String, TestAnswerFile> nameToAnswerFile = new HashMap<>();
        for (TestAnswerFile answerFile : filesAwaitingUrl) {
            nameToAnswerFile.put(answerFile.getEvaluatedFileName(), answerFile);
        }
        for (ContentFileInfo fileInfo : fileInfoList) {
            TestAnswerFile answerFile = nameToAnswerFile.get(fileInfo.getFileName());
            if (answerFile != null) {
                answerFile.setEvaluatedKeyName(fileInfo.getKeyName());
                answerFile.setEvaluatedPublicUrl(fileInfo.getDownloadUrl());
                answerFile.setPreSignedUrl(fileInfo.getUploadUrl());
                if (fileInfo.getContentType() != null) {
                    answerFile.setContentType(fileInfo.getContentType());
                }
            }
        }

        // Saves the updated files first; only once that succeeds are they moved into pendingFiles
        // and all uploads started on the business thread.
        executor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    databaseManager.updateAnswerFiles(filesAwaitingUrl);
                    executor.executeInBusinessThread(new Runnable() {
                        @Override
                        public void run() {
                            // Merging here puts files that already had a URL and files that just
                            // got one into one batch, which checkUploadProgress counts together.
                            pendingFiles.addAll(filesAwaitingUrl);
                            filesAwaitingUrl.clear();

                            for (TestAnswerFile answerFile : pendingFiles) {
                                fileUploadUtility.uploadFileToAwsS3(new File(answerFile.getPath()),
                                        answerFile.getContentType(),
                                        answerFile.getPreSignedUrl(),
                                        answerFile.getKeyName(),
                                        uploadCallback);
                            }

                            // Progress counts n+2 steps (the URL fetch, one per file and the final
                            // submit) with the fetch done: for example, 3 files give 1/5*100 = 20.
                            float val = 1.0f;
                            val = val / ((float) (pendingFiles.size() + 2));
                            val = val * 100;
                            final int progress = (int) val;
                            eventBus.post(new ITestEvalSubmitProgressEvent() {
                                @Override
                                public String getAttemptId() {
                                    return attemptId;
                                }

                                @Override
                                public int getProgress() {
                                    return progress;
                                }
                            });
                        }
                    });

                } catch (PersistenceException exception) {
                    Log.d(TAG, exception.getMessage(), exception);
                    throw new RuntimeException(exception);
                }
            }
        });
    }

    /**
     * Marks every file still waiting for a URL as FAILED with progress 0, saves them and posts a
     * failure event. No uploads start, so files already in pendingFiles stay unsent.
     */
    public void onFileInfoFailed(ContentFileList contentFileList) {
        for (TestAnswerFile answerFile : filesAwaitingUrl) {
            answerFile.setUploadStatus(AppConstants.FileUploadStatus.FAILED);
            answerFile.setUploadProgress(0);
        }
        executor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    databaseManager.updateAnswerFiles(filesAwaitingUrl);
                } catch (PersistenceException exception) {
                    Log.d(TAG, exception.getMessage(), exception);
                    throw new RuntimeException(exception);
                }
            }
        });
        eventBus.post(new ITestEvalSubmitFailedEvent() {
            @Override
            public String getAttemptId() {
                return attemptId;
            }
        });
    }

    /**
     * Shared by every upload; results are matched by file name, both for the database row and for
     * the counts checkUploadProgress compares.
     */
    private IFileUploadCallBack uploadCallback = new IFileUploadCallBack() {
        @Override
        public void onFileUploadInitialized(String filePath) {

        }

        @Override
        public void onFileUploadFailure(final String fileName) {
            executor.executeInResourceThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        databaseManager.updateFileUploadStatus(
                                fileName,
                                AppConstants.FileUploadStatus.FAILED,
                                0);
                    } catch (PersistenceException exception) {
                        Log.d(TAG, exception.getMessage(), exception);
                        throw new RuntimeException(exception);
                    }
                }
            });
            // The name is counted right away, while the database write runs separately on the
            // resource thread.
            failedUploads.add(fileName);
            checkUploadProgress(false);
        }

        @Override
        public void onFileUploadSuccess(final String fileName) {
            executor.executeInResourceThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        databaseManager.updateFileUploadStatus(
                                fileName,
                                AppConstants.FileUploadStatus.SUCCESS,
                                100);
                    } catch (PersistenceException exception) {
                        Log.d(TAG, exception.getMessage(), exception);
                        throw new RuntimeException(exception);
                    }
                }
            });
            successfulUploads.add(fileName);
            checkUploadProgress(true);

        }

        // Only persists ACTIVE status with the percentage; it neither counts toward completion nor
        // posts a progress event.
        @Override
        public void updateFileUploadProgress(final String fileName, final int progress) {
            executor.executeInResourceThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        databaseManager.updateFileUploadStatus(
                                fileName,
                                AppConstants.FileUploadStatus.ACTIVE,
                                progress);
                    } catch (PersistenceException exception) {
                        Log.d(TAG, exception.getMessage(), exception);
                        throw new RuntimeException(exception);
                    }
                }
            });
        }
    };

    /**
     * Called once per finished upload; the batch is complete when the number of reported names
     * equals pendingFiles.size().
     */
    private void checkUploadProgress(boolean isSuccess) {
        if (pendingFiles.size() == (failedUploads.size() + successfulUploads.size())) {
            // Any failure posts a failure event and leaves the lists as they are, so nothing is
            // submitted.
            if (failedUploads.size() > 0) {
                // there are failed uploads...
                eventBus.post(new ITestEvalSubmitFailedEvent() {
                    @Override
                    public String getAttemptId() {
                        return attemptId;
                    }
                });
            } else {
                // all files were uploaded successfully, proceed to submit
                completedFiles.addAll(pendingFiles);
                // The lists are emptied before submitting, which is why submitEvaluation computes
                // its progress from empty lists.
                pendingFiles.clear();
                failedUploads.clear();
                successfulUploads.clear();
                submitEvaluation();
            }
        } else {
            // Only successes advance progress: with 4 files and 2 succeeded, it is (2+1)/(4+2)*100
            // = 50.
            if (isSuccess) {
                float val = (successfulUploads.size() + 1);
                val = val / (pendingFiles.size() + 2);
                val = val * 100;
                final int progress = (int) val;
                eventBus.post(new ITestEvalSubmitProgressEvent() {
                    @Override
                    public String getAttemptId() {
                        return attemptId;
                    }

                    @Override
                    public int getProgress() {
                        return progress;
                    }
                });
            }
        }
    }

    /**
     * Every call site empties pendingFiles and successfulUploads first, so this progress is
     * (0+1)/(0+2)*100 = 50 before the hand-off.
     */
    private void submitEvaluation() {
        float val = (successfulUploads.size() + 1);
        val = val / (pendingFiles.size() + 2);
        val = val * 100;
        final int progress = (int) val;
        eventBus.post(new ITestEvalSubmitProgressEvent() {
            @Override
            public String getAttemptId() {
                return attemptId;
            }

            @Override
            public int getProgress() {
                return progress;
            }
        });

        // Passes completedFiles: the files already at SUCCESS when sorted plus those uploaded in
        // this pass.
        contentEngine.submitTestEval(attempt, completedFiles);
    }
}
