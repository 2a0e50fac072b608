/*
 * Persists test attempts, their questions and their answer files through ORMLite DAOs taken from a
 * shared DatabaseHelper, and wraps each SQLException in a PersistenceException. Callers use the
 * single eagerly created instance from getInstance and must call clearAnswerFiles first, because
 * it is the only place the helper is assigned. Attempts are found by their _id or test_id column,
 * and answer files by key, file name or evaluated file name. Many file queries are joined to one
 * attempt so that only that attempt's rows are touched. Most updates read a row, change fields in
 * memory, then write the row back.
 */
package com.norsanix.android.ormlite.content;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ormlite.DatabaseHelper;
import com.norsanix.interfaces.engine.content.ContentFileInfo;
import com.norsanix.managers.PersistenceException;
import com.norsanix.managers.content.IContentDatabaseManager;
import com.norsanix.managers.content.entity.TestAnswerFile;
import com.norsanix.managers.content.entity.TestAttemptData;
import com.norsanix.managers.content.entity.TestQuestion;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentDatabaseManager implements IContentDatabaseManager
{
	/**
	 * Null until clearAnswerFiles runs; every other method calls through it without a null check.
	 */
	private DatabaseHelper databaseHelper;

	private static final String TAG = ContentDatabaseManager.class.getSimpleName();
	/**
	 * Created when the class is initialised, so getInstance never returns null and needs no
	 * locking.
	 */
	private static ContentDatabaseManager INSTANCE = new ContentDatabaseManager();

	/**
	 * Private so that INSTANCE stays the only object of this class.
	 */
	private ContentDatabaseManager()
	{
	}

	public static ContentDatabaseManager getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void clearAnswerFiles()
	{
		// Despite the method name, this only fetches the shared helper and deletes nothing; it has
		// to run before any other method here.
		databaseHelper = DatabaseHelper.getInstance();
	}

	@Override
	public void saveAttempt(TestAttemptData attemptData, List<TestQuestion> questionList, List<TestAnswerFile> attachmentList) throws PersistenceException
	{
		Log.d(TAG, "addAttemptData: " + attemptData);

		try
		{
			// An attempt that has not been loaded from the database may have no collection yet.
			// The DAO then supplies an empty one bound to the named foreign field ("image_details"
			// or "questions"), so the adds below have a target.
			ForeignCollection<TestAnswerFile> attachments = attemptData.getImageDetails();
			if(attachments == null)
			{
				attachments = databaseHelper.getTestAttemptDataDao().getEmptyForeignCollection(
						"image_details");
			}
			// Each attachment is appended in list order; an empty list leaves the collection as it
			// was.
			for(TestAnswerFile attachment : attachmentList)
			{
				attachments.add(attachment);
			}
			attemptData.setImageDetails(attachments);

			ForeignCollection<TestQuestion> questions = attemptData.getQuestions();
			if(questions == null)
			{
				questions = databaseHelper.getTestAttemptDataDao().getEmptyForeignCollection(
						"questions");
			}
			for(TestQuestion question : questionList)
			{
				questions.add(question);
			}
			attemptData.setQuestions(questions);

			// createOrUpdate inserts the attempt if its id has no row yet and otherwise updates
			// it; the logged status shows which happened and how many rows changed.
			Dao.CreateOrUpdateStatus createOrUpdateStatus = databaseHelper.getTestAttemptDataDao().createOrUpdate(attemptData);
			Log.d(TAG, "addAttemptData: " +
					createOrUpdateStatus.isCreated() + " " +
					createOrUpdateStatus.isUpdated() + " " +
					createOrUpdateStatus.getNumLinesChanged());
		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}
	}

	@Override
	public void updateEvaluatedKeyName(String attemptId, String evaluatedKeyName) throws PersistenceException
	{
		try
		{
			// Expects an attempt with this _id to exist; if queryForFirst finds none, the
			// setRemarks call below throws a NullPointerException, which is not wrapped.
			QueryBuilder<TestAttemptData, String> queryBuilder = databaseHelper.getTestAttemptDataDao().queryBuilder();
			queryBuilder.where().eq("_id", attemptId);

			TestAttemptData testAttemptData = databaseHelper.getTestAttemptDataDao().queryForFirst(queryBuilder.prepare());
			// The evaluated key name is stored in the attempt's remarks field.
			testAttemptData.setRemarks(evaluatedKeyName);
			databaseHelper.getTestAttemptDataDao().update(testAttemptData);
		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}
	}

	@Override
	public TestAttemptData getTestAttempt(String testId) throws PersistenceException
	{
		TestAttemptData testAttemptData;
		Log.d(TAG, "getAttemptData: " + testId);

		try
		{
			QueryBuilder testAttemptDataQueryBuilder = databaseHelper.getTestAttemptDataDao().queryBuilder();
			// Filters on test_id, not on the attempt's own _id, so this returns the first attempt
			// recorded for a test. It returns null if there is none.
			testAttemptDataQueryBuilder.where().eq("test_id", testId);

			Log.d(TAG, "getAttemptData: " + testAttemptDataQueryBuilder.prepare().getStatement());

			// The raw QueryBuilder type is why the result needs a cast.
			testAttemptData	= (TestAttemptData) databaseHelper.getTestAttemptDataDao().queryForFirst(testAttemptDataQueryBuilder.prepare());

			Log.d(TAG, "getAttemptData: " + testAttemptData);
		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}

		return testAttemptData;
	}

	@Override
	public TestAttemptData loadTestAttempt(String attemptId) throws PersistenceException
	{
		TestAttemptData attemptData;
		Log.d(TAG, "getAttemptData: " + attemptId);

		try
		{
			QueryBuilder attemptDataeQueryBuilder = databaseHelper.getTestAttemptDataDao().queryBuilder();
			// Same lookup as getTestAttempt but on the primary _id column; null is returned
			// unchanged when no row matches.
			attemptDataeQueryBuilder.where().eq("_id", attemptId);

			Log.d(TAG, "getAttemptData: " + attemptDataeQueryBuilder.prepare().getStatement());

			attemptData	= (TestAttemptData) databaseHelper.getTestAttemptDataDao().queryForFirst(attemptDataeQueryBuilder.prepare());

			Log.d(TAG, "getAttemptData: " + attemptData);
		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}

		return attemptData;
	}

	@Override
	public void deleteAnswerFiles(String attemptId) throws PersistenceException
	{
		try
		{
			QueryBuilder<TestAttemptData, String> attemptQueryBuilder = databaseHelper.getTestAttemptDataDao().queryBuilder();
			attemptQueryBuilder.where().eq("_id", attemptId);
			// A missing attempt is skipped quietly, so deleting an unknown id is a no-op.
			TestAttemptData testAttemptData = databaseHelper.getTestAttemptDataDao().queryForFirst(attemptQueryBuilder.prepare());

			if(testAttemptData != null)
			{
				// The question rows and the answer-file rows go before the attempt row itself, so
				// no child row is left pointing at a deleted attempt.
				databaseHelper.getTestQuestionDao().delete(testAttemptData.getQuestions());
				databaseHelper.getTestAnswerFileDao().delete(testAttemptData.getImageDetails());
				databaseHelper.getTestAttemptDataDao().delete(testAttemptData);
			}
		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}
	}

	@Override
	public void clearAllAttempts() throws PersistenceException
	{
		try
		{
			// The helper decides which tables are emptied; this method only converts the
			// SQLException.
			databaseHelper.clearTestTables();
		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}
	}

	@Override
	public void addAnswerFiles(String attemptId, List<TestAnswerFile> answerFileList) throws PersistenceException
	{
		try
		{
			QueryBuilder<TestAttemptData, String> attemptQueryBuilder = databaseHelper.getTestAttemptDataDao().queryBuilder();
			attemptQueryBuilder.where().eq("_id", attemptId);

			// Expects the attempt to exist; a null result fails at getImageDetails with an
			// unwrapped NullPointerException.
			TestAttemptData testAttemptData = databaseHelper.getTestAttemptDataDao().queryForFirst(attemptQueryBuilder.prepare());
			ForeignCollection<TestAnswerFile> testAnswerFiles = testAttemptData.getImageDetails();

			// A working copy of the requested files. Files already stored for the attempt are
			// taken out of it, so what remains is treated as new.
			List<TestAnswerFile> newTestAnswerFiles = new ArrayList<>(answerFileList);

			for(TestAnswerFile testAnswerFile : testAnswerFiles)
			{
				for(TestAnswerFile targetAnswerFile : answerFileList)
				{
					// Matching is by path. For example, if stored file "p1" is requested again,
					// its row is reset to progress 0 and ACTIVE and updated in place rather than
					// added twice.
					if(targetAnswerFile.getPath().equals(testAnswerFile.getPath()))
					{
						testAnswerFile.setUploadProgress(0);
						testAnswerFile.setUploadStatus(AppConstants.FileUploadStatus.ACTIVE);
						databaseHelper.getTestAnswerFileDao().update(testAnswerFile);
						newTestAnswerFiles.remove(testAnswerFile);
					}
				}
			}

			for(TestAnswerFile newTestAnswerFile : newTestAnswerFiles)
			{
				// New files get the parent link and the same fresh upload state before they join
				// the collection.
				newTestAnswerFile.setAttemptData(testAttemptData);
				newTestAnswerFile.setUploadProgress(0);
				newTestAnswerFile.setUploadStatus(AppConstants.FileUploadStatus.ACTIVE);

				testAnswerFiles.add(newTestAnswerFile);
			}

			// Writes the attempt's own row after the collection changes above.
			databaseHelper.getTestAttemptDataDao().update(testAttemptData);
		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}
	}

	@Override
	public void updateAnswerKey(String fileName, String keyName) throws PersistenceException
	{
		try
		{
			DeleteBuilder<TestAnswerFile, Integer> deleteBuilder = databaseHelper.getTestAnswerFileDao().deleteBuilder();
			// Deletes every answer file whose key column equals keyName; nothing is changed or
			// inserted, and no row at all is deleted if none match.
			deleteBuilder.where().eq("key", keyName);

			deleteBuilder.delete();
		}
		catch(SQLException e)
		{
			// Unlike the other methods, only the message text is kept, not the SQLException as
			// cause.
			throw new PersistenceException(e.getMessage());
		}
	}

	@Override
	public void deleteAnswerFile(String attemptId, String path) throws PersistenceException
	{
		try
		{
			QueryBuilder<TestAttemptData, String> attemptQueryBuilder = databaseHelper.getTestAttemptDataDao().queryBuilder();
			attemptQueryBuilder.where().eq("_id", attemptId);

			TestAttemptData testAttemptData = databaseHelper.getTestAttemptDataDao().queryForFirst(attemptQueryBuilder.prepare());
			ForeignCollection<TestAnswerFile> testAnswerFiles = testAttemptData.getImageDetails();

			for(TestAnswerFile testAnswerFile : testAnswerFiles)
			{
				// Only the first file with this exact path is deleted; a null path throws a
				// NullPointerException here rather than matching.
				if(path.equals(testAnswerFile.getPath()))
				{
					databaseHelper.getTestAnswerFileDao().delete(testAnswerFile);
					break;
				}
			}
		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}
	}

	@Override
	public void saveAnswer(String test_id, String question_id, Float marks, String remarks, ContentConstants.QuestionAttemptState questionAttemptState) throws PersistenceException
	{
		try
		{
			// The question is found by the pair question_id and test_id, since the question id
			// alone is not used as the key. It must exist, or setMarksGiven throws.
			TestQuestion testQuestion = databaseHelper.getTestQuestionDao()
					.queryBuilder()
					.where().eq("question_id", question_id)
					.and().eq("test_id", test_id).queryForFirst();
			testQuestion.setMarksGiven(marks);
			testQuestion.setRemarks(remarks);
			// Marks, remarks and attempt state are overwritten together, so null marks or remarks
			// clear the stored values.
			testQuestion.setQuestionAttemptState(questionAttemptState);
			databaseHelper.getTestQuestionDao().update(testQuestion);

		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}
	}

	@Override
	public void updateQuestionAnswer(String test_id, String question_id, ArrayList<String> answers, ContentConstants.QuestionAttemptState questionAttemptState) throws PersistenceException
	{
		try
		{
			TestQuestion testQuestion = databaseHelper.getTestQuestionDao()
					.queryBuilder()
					.where().eq("question_id", question_id)
					.and().eq("test_id", test_id).queryForFirst();
			// Replaces the whole stored answer list rather than merging into it.
			testQuestion.setGivenAnswers(answers);
			testQuestion.setQuestionAttemptState(questionAttemptState);
			databaseHelper.getTestQuestionDao().update(testQuestion);

		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}
	}

	@Override
	public void updateQuestionAttempt(String fileName, String downloadUrl, String evaluatedKeyName, String evaluateKeyName, String contentType) throws PersistenceException
	{
		Log.d(TAG, "updateAnswerImage");

		try
		{
			// The row is found by evaluateKeyName, while the stored evaluated file name becomes
			// evaluatedKeyName. The two similar parameters have different roles.
			TestAnswerFile testAnswerFile = databaseHelper.getTestAnswerFileDao()
					.queryBuilder()
					.where()
					.eq("key", evaluateKeyName)
					.queryForFirst();

			testAnswerFile.setEvaluatedFileName(evaluatedKeyName);
			// The stored path is replaced by the download URL, so later path lookups such as
			// deleteAnswerFile must use that URL.
			testAnswerFile.setPath(downloadUrl);
			testAnswerFile.setContentType(contentType);
			databaseHelper.getTestAnswerFileDao().update(testAnswerFile);
		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}
	}

	@Override
	public List<TestAnswerFile> getAnswerFiles(String attemptId) throws PersistenceException
	{
		Log.d(TAG, "getAnswerImages");

		try
		{
			QueryBuilder<TestAttemptData, String> attemptQueryBuilder = databaseHelper.getTestAttemptDataDao().queryBuilder();
			attemptQueryBuilder.where().eq("_id", attemptId);

			TestAttemptData testAttemptData = databaseHelper.getTestAttemptDataDao().queryForFirst(attemptQueryBuilder.prepare());
			// Never returns null: a missing attempt or collection gives an empty list, and
			// otherwise the lazy collection is copied into an ArrayList.
			return testAttemptData != null && testAttemptData.getImageDetails() != null ? new ArrayList<>(testAttemptData.getImageDetails()) : new ArrayList<>();
		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}
	}

	@Override
	public void purgeCache() throws PersistenceException
	{
		Log.d(TAG, "updateAnswerImage");

		try
		{
			QueryBuilder<TestAnswerFile, Integer> testAnswerFileQueryBuilder = databaseHelper.getTestAnswerFileDao().queryBuilder();
			// Every answer file still ACTIVE, whatever its attempt, is switched to FAILED below,
			// so after this no row is left in the active state.
			testAnswerFileQueryBuilder.where().eq("uploadStatus", AppConstants.FileUploadStatus.ACTIVE);

			List<TestAnswerFile> testAnswerFiles = databaseHelper.getTestAnswerFileDao().query(testAnswerFileQueryBuilder.prepare());

			if(testAnswerFiles != null)
			{
				for(TestAnswerFile file : testAnswerFiles)
				{
					file.setUploadStatus(AppConstants.FileUploadStatus.FAILED);
					databaseHelper.getTestAnswerFileDao().update(file);
				}
			}
		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}
	}

	@Override
	public void updateAttemptAnswerFiles(String attemptId, List<TestAnswerFile> answerFileList) throws PersistenceException
	{
		Log.d(TAG, "updateAnswerImageStatusAsActive");

		try
		{
			// Holds key names taken from the given files and used as the key filter.
			List<String> preSignedUrlList = new ArrayList<>();
			for(TestAnswerFile answerFile : answerFileList)
			{
				preSignedUrlList.add(answerFile.getKeyName());
			}

			QueryBuilder<TestAnswerFile, Integer> testAnswerFileQueryBuilder1 = databaseHelper.getTestAnswerFileDao().queryBuilder();
			// Rows are matched by key alone across the whole table. Each match is set back to
			// ACTIVE with progress 0.
			testAnswerFileQueryBuilder1.where().in("key", preSignedUrlList);

			List<TestAnswerFile> testAnswerFiles = databaseHelper.getTestAnswerFileDao().query(testAnswerFileQueryBuilder1.prepare());

			if(testAnswerFiles != null)
			{
				for(TestAnswerFile file : testAnswerFiles)
				{
					file.setUploadStatus(AppConstants.FileUploadStatus.ACTIVE);
					file.setUploadProgress(0);
					databaseHelper.getTestAnswerFileDao().update(file);
				}
			}
		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}
	}

	@Override
	public void updateFileUploadStatus(String evaluatedKeyName, AppConstants.FileUploadStatus uploadStatus, int progress) throws PersistenceException
	{
		Log.d(TAG, "updateAnswerImage");

		try
		{
			TestAnswerFile testAnswerFile = databaseHelper.getTestAnswerFileDao()
					.queryBuilder()
					.where()
					.eq("key", evaluatedKeyName)
					.queryForFirst();

			// An unknown key is ignored quietly instead of raising an error.
			if(testAnswerFile != null)
			{
				testAnswerFile.setUploadStatus(uploadStatus);
				testAnswerFile.setUploadProgress(progress);
				databaseHelper.getTestAnswerFileDao().update(testAnswerFile);
			}
		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}
	}

	@Override
	public List<TestAnswerFile> getEvaluatedFiles(String attemptId) throws PersistenceException
	{
		try
		{
			QueryBuilder<TestAttemptData, String> attemptQueryBuilder = databaseHelper.getTestAttemptDataDao().queryBuilder();
			attemptQueryBuilder.where().eq("_id", attemptId);

			TestAttemptData testAttemptData = databaseHelper.getTestAttemptDataDao().queryForFirst(attemptQueryBuilder.prepare());
			ForeignCollection<TestAnswerFile> testAnswerFiles = testAttemptData.getImageDetails();

			// The result starts as a full copy and is reduced. Removing from the copy, not from
			// the collection being iterated, avoids changing the collection during the loop.
			List<TestAnswerFile> evaluatedAnswerFiles = new ArrayList<>(testAnswerFiles);

			for(TestAnswerFile testAnswerFile : testAnswerFiles)
			{
				// Comparing as SUCCESS.equals(status) keeps a null status from throwing; such a
				// file counts as not evaluated and is removed.
				if(!AppConstants.FileUploadStatus.SUCCESS.equals(testAnswerFile.getUploadStatus()))
				{
					evaluatedAnswerFiles.remove(testAnswerFile);
				}
			}

			return evaluatedAnswerFiles;
		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}
	}

	@Override
	public List<TestAnswerFile> loadAnswerFiles(String attemptId,
												List<String> fileNames,
												boolean withEvaluatedFileNames,
												AppConstants.FileUploadStatus uploadStatus) throws PersistenceException
	{
		try
		{
			QueryBuilder<TestAnswerFile, Integer> testAnswerFileQueryBuilder1 = databaseHelper.getTestAnswerFileDao().queryBuilder();
			if(withEvaluatedFileNames)
			{
				// The flag chooses which column the names are matched against: evaluatedFileName
				// when true, fileName when false.
				testAnswerFileQueryBuilder1.where().in("evaluatedFileName", fileNames);
			}
			else
			{
				testAnswerFileQueryBuilder1.where().in("fileName", fileNames);
			}

			QueryBuilder<TestAttemptData, String> attemptQueryBuilder = databaseHelper.getTestAttemptDataDao().queryBuilder();
			attemptQueryBuilder.where().eq("_id", attemptId);

			// The join limits the matches to files whose attempt has the given _id, so equal names
			// under other attempts are left alone.
			List<TestAnswerFile> testAnswerFiles = testAnswerFileQueryBuilder1.join(attemptQueryBuilder).query();

			for(TestAnswerFile testAnswerFile : testAnswerFiles)
			{
				// Every matched file gets the given status and is written back at once; the same
				// updated objects are returned.
				testAnswerFile.setUploadStatus(uploadStatus);

				databaseHelper.getTestAnswerFileDao().update(testAnswerFile);
			}

			return testAnswerFiles;
		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}
	}

	@Override
	public List<TestAnswerFile> createAnswerFiles(String attemptId,
												  List<ContentFileInfo> contentFileInfos,
												  boolean withEvaluatedFileNames,
												AppConstants.FileUploadStatus uploadStatus) throws PersistenceException
	{
		try
		{
			// Keyed by file name, so if two infos share a name the later one wins.
			Map<String, ContentFileInfo> fileInfoMap = new HashMap<>();
			List<String> evaluatedFileNames = new ArrayList<>();
			List<String> fileNames = new ArrayList<>();
			for(ContentFileInfo contentFileInfo : contentFileInfos)
			{
				fileInfoMap.put(contentFileInfo.getFileName(), contentFileInfo);

				// Only one of the two name lists is filled, matching the column that the query
				// below filters on.
				if(withEvaluatedFileNames)
				{
					evaluatedFileNames.add(contentFileInfo.getFileName());
				}
				else
				{
					fileNames.add(contentFileInfo.getFileName());
				}
			}

			QueryBuilder<TestAnswerFile, Integer> testAnswerFileQueryBuilder = databaseHelper.getTestAnswerFileDao().queryBuilder();
			if(withEvaluatedFileNames)
			{
				testAnswerFileQueryBuilder.where().in("evaluatedFileName", evaluatedFileNames);
			}
			else
			{
				testAnswerFileQueryBuilder.where().in("fileName", fileNames);
			}

			QueryBuilder<TestAttemptData, String> attemptQueryBuilder = databaseHelper.getTestAttemptDataDao().queryBuilder();
			attemptQueryBuilder.where().eq("_id", attemptId);

			List<TestAnswerFile> testAnswerFiles = testAnswerFileQueryBuilder.join(attemptQueryBuilder).query();

			for(TestAnswerFile testAnswerFile : testAnswerFiles)
			{
				testAnswerFile.setUploadStatus(uploadStatus);
				// The lookup key follows the same flag. With the flag true, a row whose
				// evaluatedFileName is "a.jpg" takes the info named "a.jpg" and receives the
				// evaluated key name and URL; with it false, the plain key name and public URL are
				// set.
				ContentFileInfo contentFileInfo = fileInfoMap.get(withEvaluatedFileNames ? testAnswerFile.getEvaluatedFileName() : testAnswerFile.getFileName());

				if(contentFileInfo != null)
				{
					testAnswerFile.setPreSignedUrl(contentFileInfo.getUploadUrl());

					if(withEvaluatedFileNames)
					{
						testAnswerFile.setEvaluatedKeyName(contentFileInfo.getKeyName());
						testAnswerFile.setEvaluatedPublicUrl(contentFileInfo.getDownloadUrl());
					}
					else
					{
						testAnswerFile.setKeyName(contentFileInfo.getKeyName());
						testAnswerFile.setPublicUrl(contentFileInfo.getDownloadUrl());
					}

					// A null content type keeps the stored one instead of erasing it.
					if(contentFileInfo.getContentType() != null)
					{
						testAnswerFile.setContentType(contentFileInfo.getContentType());
					}
				}

				// Every matched row is written, even one with no info, so the new upload status is
				// always saved.
				databaseHelper.getTestAnswerFileDao().update(testAnswerFile);
			}

			return testAnswerFiles;
		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}
	}

	@Override
	public void updateAnswerFiles(List<TestAnswerFile> answerFileList) throws PersistenceException
	{
		try
		{
			for(TestAnswerFile answerFile : answerFileList)
			{
				// Each file is written as given; the loop stops at the first SQLException, so
				// earlier updates remain.
				databaseHelper.getTestAnswerFileDao().update(answerFile);
			}
		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}
	}

	@Override
	public void updateAnswerFileStatus(List<TestAnswerFile> targetFileList) throws PersistenceException
	{
		try
		{
			// The early return protects the get(0) call below from an empty list.
			if(targetFileList.size() == 0)
			{
				return;
			}

			Map<String, TestAnswerFile> filePathMap = new HashMap<>();
			List<String> fileKey = new ArrayList<>();
			for(TestAnswerFile testAnswerFile : targetFileList)
			{
				// Keyed by key name; duplicate keys keep the last file given.
				filePathMap.put(testAnswerFile.getKeyName(), testAnswerFile);
				fileKey.add(testAnswerFile.getKeyName());
			}

			QueryBuilder<TestAnswerFile, Integer> testAnswerFileQueryBuilder = databaseHelper.getTestAnswerFileDao().queryBuilder();
			testAnswerFileQueryBuilder.where().in("key", fileKey);

			QueryBuilder<TestAttemptData, String> attemptQueryBuilder = databaseHelper.getTestAttemptDataDao().queryBuilder();
			// The attempt of the first file scopes the whole join, so all files given must belong
			// to that one attempt.
			attemptQueryBuilder.where().eq("_id", targetFileList.get(0).getAttemptData().getAttemptId());
			List<TestAnswerFile> testAnswerFileList = testAnswerFileQueryBuilder.join(attemptQueryBuilder).query();

			if(testAnswerFileList != null)
			{
				for(TestAnswerFile testAnswerFile : testAnswerFileList)
				{
					TestAnswerFile targetAnswerFile = filePathMap.get(testAnswerFile.getKeyName());
					if(targetAnswerFile != null)
					{
						// The URL and key fields are copied from the caller's object onto the
						// stored row, while a null content type leaves the stored value in place.
						testAnswerFile.setPreSignedUrl(targetAnswerFile.getPreSignedUrl());
						testAnswerFile.setEvaluatedKeyName(targetAnswerFile.getEvaluatedKeyName());
						testAnswerFile.setEvaluatedPublicUrl(targetAnswerFile.getEvaluatedPublicUrl());
						testAnswerFile.setKeyName(targetAnswerFile.getKeyName());
						testAnswerFile.setPublicUrl(targetAnswerFile.getPublicUrl());

						if(targetAnswerFile.getContentType() != null)
						{
							testAnswerFile.setContentType(targetAnswerFile.getContentType());
						}
					}

					// Written even when no caller file matched, so the row is saved unchanged.
					databaseHelper.getTestAnswerFileDao().update(testAnswerFile);
				}
			}
		}
		catch(SQLException e)
		{
			throw new PersistenceException(e);
		}
	}
}
