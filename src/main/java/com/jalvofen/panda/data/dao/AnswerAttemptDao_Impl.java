/*
 * Maps rows of the answer_attempts table to and from AnswerAttemptEntity objects, and implements
 * every AnswerAttemptDao operation as a Kotlin suspend call. The constructor builds an insertion
 * adapter, an update adapter and eleven shared SQL statements, and the write methods reuse them.
 * Writes run inside an explicit transaction through CoroutinesRoom.execute with inTransaction set
 * to true. Reads build a RoomSQLiteQuery, bind it on the calling thread and then run it in a
 * Callable with a cancellation signal. Each read copies every cursor column into a new entity or
 * into an AttemptKey, and releases the cursor and query in a finally block.
 */
package com.jalvofen.panda.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity;
import com.jalvofen.panda.data.model.entity.AttemptKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Holds no mutable state: every field is final and is set once in the constructor. The only thing
 * shared between calls is the database and the compiled statements built on it. Several update
 * methods select rows by answerId, questionId or attemptNo rather than by the primary key, so they
 * can change any number of rows, including none, and a call that matches nothing still succeeds.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AnswerAttemptDao_Impl implements AnswerAttemptDao {
  // The database that every adapter and statement below was created on. The write methods open and
  // close transactions on it, and the read methods query through it, so a caller must pass the
  // same database instance that owns the answer_attempts table and the SolvedProblem table joined
  // in getQuestionMediaGeneratingAttemptKeys.
  private final RoomDatabase __db;

  // Writes a whole entity as one new row. It binds all 26 columns in the column order its INSERT
  // text lists. insertAttempt is its only user.
  private final EntityInsertionAdapter<AnswerAttemptEntity> __insertionAdapterOfAnswerAttemptEntity;

  // Rewrites every column of the row whose id equals the entity's id. update is its only user. It
  // binds 27 values: the 26 columns, then the id again for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<AnswerAttemptEntity> __updateAdapterOfAnswerAttemptEntity;

  // Compiled once and reused through acquire and release. It sets questionType on every row
  // sharing an answerId, for updateQuestionTypeForAnswerId.
  private final SharedSQLiteStatement __preparedStmtOfUpdateQuestionTypeForAnswerId;

  // Statement for updateStream. It is the only shared statement that finds its row by the primary
  // key id rather than by answerId or questionId.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStream;

  // Statement for updateStreamForAnswerId. It writes seven columns at once on every row with the
  // given answerId, so it must be bound in exactly the eight-slot order of its SQL text.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStreamForAnswerId;

  // Statement for updateDisplayModulesForAnswerId. It changes only displayModules and updatedAt
  // and leaves every other column as it is.
  private final SharedSQLiteStatement __preparedStmtOfUpdateDisplayModulesForAnswerId;

  // Statement for updateHighlightAnnotationForAnswerId. It writes the four annotation-related
  // columns together with updatedAt in one UPDATE, so a reader never sees them half changed.
  private final SharedSQLiteStatement __preparedStmtOfUpdateHighlightAnnotationForAnswerId;

  // Statement for updateStatusForAnswerId. It writes status and a timestamp and touches nothing
  // else.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusForAnswerId;

  // Statement for setAttemptFeedback. It picks rows by the pair questionId and attemptNo, not by
  // answerId.
  private final SharedSQLiteStatement __preparedStmtOfSetAttemptFeedback;

  // Statement for setLatestAttemptFeedback. A subquery inside it finds the highest attemptNo for
  // the question, so the questionId value has to be bound twice.
  private final SharedSQLiteStatement __preparedStmtOfSetLatestAttemptFeedback;

  // Statement for updateUserInputs. It matches on both questionId and answerId, so a mismatched
  // pair updates nothing.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUserInputs;

  // Statement for deleteByQuestionId. It removes every attempt row of one question.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByQuestionId;

  // Statement for deleteByAnswerId. It removes every row carrying the given answerId.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByAnswerId;

  // Builds every adapter and statement up front from the given database. Each anonymous subclass
  // only supplies SQL text and, for the two entity adapters, a bind method, so building them here
  // costs little, and each statement is compiled from its createQuery text when it is first
  // acquired.
  public AnswerAttemptDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The bind method fills the 26 placeholders of the INSERT text in column order. Placeholder n
    // must carry the column named nth in the column list, so adding, removing or reordering a
    // column means changing both this method and createQuery together.
    this.__insertionAdapterOfAnswerAttemptEntity = new EntityInsertionAdapter<AnswerAttemptEntity>(__db) {
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AnswerAttemptEntity entity) {
        // The id goes into the first placeholder, which the INSERT wraps in nullif(?, 0). An
        // entity built with id 0 therefore inserts NULL, which lets SQLite pick a new row id when
        // id is an integer primary key, while any non-zero id is stored exactly as given.
        statement.bindLong(1, entity.getId());
        // questionId and answerId are bound with bindString and no null check, so both must be
        // non-null; the platform's bindString rejects a null argument with an exception.
        statement.bindString(2, entity.getQuestionId());
        statement.bindString(3, entity.getAnswerId());
        // Each nullable text column follows the same pattern: a null property is bound as SQL NULL
        // and anything else as text. The read methods reverse this by testing isNull before
        // getString, so a null property comes back as null.
        if (entity.getFromAnswerId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFromAnswerId());
        }
        // attemptNo, status and questionType are numeric properties bound as integers. The
        // feedback queries compare attemptNo, and the status queries compare status, against these
        // stored values.
        statement.bindLong(5, entity.getAttemptNo());
        statement.bindLong(6, entity.getStatus());
        statement.bindLong(7, entity.getQuestionType());
        if (entity.getRenderType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getRenderType());
        }
        if (entity.getStreamContent() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getStreamContent());
        }
        if (entity.getThinking() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getThinking());
        }
        if (entity.getSelectedTags() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getSelectedTags());
        }
        if (entity.getUserInput() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getUserInput());
        }
        if (entity.getImageUrls() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getImageUrls());
        }
        if (entity.getFeedback() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getFeedback());
        }
        if (entity.getAnswerDisplayModel() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getAnswerDisplayModel());
        }
        statement.bindLong(16, entity.getCreatedAt());
        statement.bindLong(17, entity.getUpdatedAt());
        if (entity.getExtra() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getExtra());
        }
        statement.bindLong(19, entity.getSchemaVersion());
        // isLegacyData is bound with bindLong, so its getter yields a number rather than a
        // boolean. The read methods load it back with getInt as an int, not as a flag.
        statement.bindLong(20, entity.isLegacyData());
        if (entity.getSolveLanguage() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getSolveLanguage());
        }
        // displayModules and the three annotation columns bound at 24 to 26 use bindString with no
        // null branch, so these four properties must never be null when an entity is inserted.
        statement.bindString(22, entity.getDisplayModules());
        // The boolean is stored as 1 or 0. getHighlightAnnotationGeneratingAttemptKeys filters on
        // hasHighlightAnnotation = 1, so it finds rows written with true here.
        final int _tmp = entity.getHasHighlightAnnotation() ? 1 : 0;
        statement.bindLong(23, _tmp);
        statement.bindString(24, entity.getVisualAnnotationsStatus());
        statement.bindString(25, entity.getVisualAnnotations());
        statement.bindString(26, entity.getAnswerJsonWithReferences());
      }

      @Override
      @NonNull
      public String createQuery() {
        // With OR ABORT, a constraint violation such as a duplicate unique key makes the statement
        // fail with an exception. Inside insertAttempt that exception skips
        // setTransactionSuccessful, so endTransaction rolls the transaction back and no partial
        // row remains.
        return "INSERT OR ABORT INTO `answer_attempts` (`id`,`questionId`,`answerId`,`fromAnswerId`,`attemptNo`,`status`,`questionType`,`renderType`,`streamContent`,`thinking`,`selectedTags`,`userInput`,`imageUrls`,`feedback`,`answerDisplayModel`,`createdAt`,`updatedAt`,`extra`,`schemaVersion`,`isLegacyData`,`solve_language`,`displayModules`,`hasHighlightAnnotation`,`visualAnnotationsStatus`,`visualAnnotations`,`answerJsonWithReferences`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // The update adapter binds the same 26 columns in the same order as the insert adapter, then
    // binds the id a second time at placeholder 27 for the WHERE clause. Both bind methods must be
    // kept in step when the column list changes.
    this.__updateAdapterOfAnswerAttemptEntity = new EntityDeletionOrUpdateAdapter<AnswerAttemptEntity>(__db) {
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AnswerAttemptEntity entity) {
        // The SET list includes id itself. The same value also selects the row at 27, so the id is
        // rewritten with the value it already has and never moves to a new key.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getQuestionId());
        statement.bindString(3, entity.getAnswerId());
        if (entity.getFromAnswerId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFromAnswerId());
        }
        statement.bindLong(5, entity.getAttemptNo());
        statement.bindLong(6, entity.getStatus());
        statement.bindLong(7, entity.getQuestionType());
        if (entity.getRenderType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getRenderType());
        }
        if (entity.getStreamContent() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getStreamContent());
        }
        if (entity.getThinking() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getThinking());
        }
        if (entity.getSelectedTags() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getSelectedTags());
        }
        if (entity.getUserInput() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getUserInput());
        }
        if (entity.getImageUrls() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getImageUrls());
        }
        if (entity.getFeedback() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getFeedback());
        }
        if (entity.getAnswerDisplayModel() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getAnswerDisplayModel());
        }
        statement.bindLong(16, entity.getCreatedAt());
        statement.bindLong(17, entity.getUpdatedAt());
        if (entity.getExtra() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getExtra());
        }
        statement.bindLong(19, entity.getSchemaVersion());
        statement.bindLong(20, entity.isLegacyData());
        if (entity.getSolveLanguage() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getSolveLanguage());
        }
        statement.bindString(22, entity.getDisplayModules());
        final int _tmp = entity.getHasHighlightAnnotation() ? 1 : 0;
        statement.bindLong(23, _tmp);
        statement.bindString(24, entity.getVisualAnnotationsStatus());
        statement.bindString(25, entity.getVisualAnnotations());
        statement.bindString(26, entity.getAnswerJsonWithReferences());
        // This value selects the row to change. An entity whose id matches no row updates nothing,
        // and that raises no error.
        statement.bindLong(27, entity.getId());
      }

      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT makes a constraint violation during the update throw, and the caller's
        // transaction then rolls back.
        return "UPDATE OR ABORT `answer_attempts` SET `id` = ?,`questionId` = ?,`answerId` = ?,`fromAnswerId` = ?,`attemptNo` = ?,`status` = ?,`questionType` = ?,`renderType` = ?,`streamContent` = ?,`thinking` = ?,`selectedTags` = ?,`userInput` = ?,`imageUrls` = ?,`feedback` = ?,`answerDisplayModel` = ?,`createdAt` = ?,`updatedAt` = ?,`extra` = ?,`schemaVersion` = ?,`isLegacyData` = ?,`solve_language` = ?,`displayModules` = ?,`hasHighlightAnnotation` = ?,`visualAnnotationsStatus` = ?,`visualAnnotations` = ?,`answerJsonWithReferences` = ? WHERE `id` = ?";
      }
    };
    // Every row whose answerId matches gets the new questionType. If several attempts share one
    // answerId, all of them change.
    this.__preparedStmtOfUpdateQuestionTypeForAnswerId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE answer_attempts SET questionType=? WHERE answerId=?";
        return _query;
      }
    };
    // This is the only targeted update keyed by id. It replaces streamContent as a whole rather
    // than appending to it, and it also overwrites questionType. Callers must therefore pass the
    // current question type even when only the stream text changed.
    this.__preparedStmtOfUpdateStream = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE answer_attempts SET status=?, streamContent=?, updatedAt=? ,questionType=? WHERE id=?";
        return _query;
      }
    };
    // The seven SET columns map to placeholders 1 to 7 and answerId to 8. Thinking and
    // solve_language are overwritten too, so passing null for them clears any text already stored.
    this.__preparedStmtOfUpdateStreamForAnswerId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE answer_attempts SET status=?, streamContent=?, updatedAt=? ,questionType=?, thinking=?, solve_language=?, displayModules=? WHERE answerId=?";
        return _query;
      }
    };
    // Only displayModules and updatedAt change, so it can refresh the module list without touching
    // the stream content that updateStreamForAnswerId writes.
    this.__preparedStmtOfUpdateDisplayModulesForAnswerId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE answer_attempts SET displayModules=?, updatedAt=? WHERE answerId=?";
        return _query;
      }
    };
    // The SQL text is built from several lines with newlines and leading spaces. SQLite ignores
    // this whitespace, so only the order of the placeholders matters: flag, status, annotations,
    // JSON, timestamp, answerId.
    this.__preparedStmtOfUpdateHighlightAnnotationForAnswerId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "\n"
                + "        UPDATE answer_attempts\n"
                + "        SET hasHighlightAnnotation=?,\n"
                + "            visualAnnotationsStatus=?,\n"
                + "            visualAnnotations=?,\n"
                + "            answerJsonWithReferences=?,\n"
                + "            updatedAt=?\n"
                + "        WHERE answerId=?\n"
                + "        ";
        return _query;
      }
    };
    // Sets status and updatedAt on every row with the answerId. The rows that
    // getAttemptKeysByStatus and getAttemptKeysByStatusNotEqual return depend on the status values
    // written here.
    this.__preparedStmtOfUpdateStatusForAnswerId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE answer_attempts SET status=?, updatedAt=?  WHERE answerId=?";
        return _query;
      }
    };
    // Targets rows by question and attempt number. If no row has that attemptNo, nothing changes
    // and no error is raised.
    this.__preparedStmtOfSetAttemptFeedback = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE answer_attempts SET feedback=?, updatedAt=? WHERE questionId=? AND attemptNo=?";
        return _query;
      }
    };
    // The subquery yields the highest attemptNo stored for the question. For attempts numbered 1,
    // 2 and 3, only attempt 3 gets the feedback. If the question has no rows, MAX returns NULL,
    // the comparison is never true, and nothing is updated.
    this.__preparedStmtOfSetLatestAttemptFeedback = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE answer_attempts SET feedback=?, updatedAt=? WHERE questionId=? AND attemptNo=(SELECT MAX(attemptNo) FROM answer_attempts WHERE questionId=?)";
        return _query;
      }
    };
    // The three input columns may be set to NULL, but both questionId and answerId must match, so
    // the pair has to belong to the same row.
    this.__preparedStmtOfUpdateUserInputs = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE answer_attempts SET selectedTags=?, userInput=?, imageUrls=?, updatedAt=? WHERE questionId=? AND answerId=?";
        return _query;
      }
    };
    // Deletes all attempts of a question in one statement, whatever their answerId or model.
    this.__preparedStmtOfDeleteByQuestionId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM answer_attempts WHERE questionId=?";
        return _query;
      }
    };
    // Deletes by answerId. Other attempts of the same question stay in place.
    this.__preparedStmtOfDeleteByAnswerId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM answer_attempts WHERE answerId=?";
        return _query;
      }
    };
  }

  // Returns Object because this is a Kotlin suspend function seen from Java: the result is either
  // the new row id or the coroutine suspension marker. Passing true as the second argument runs
  // the callable in a transaction context, and the explicit begin and end inside it bracket the
  // insert.
  @Override
  public Object insertAttempt(final AnswerAttemptEntity entity,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId returns the row id SQLite assigned. For an entity passed with id 0,
          // that is the new auto-assigned value, which the caller needs in order to use
          // updateStream later.
          final Long _result = __insertionAdapterOfAnswerAttemptEntity.insertAndReturnId(entity);
          // Marking success before endTransaction is what commits. If insertAndReturnId throws,
          // this line is skipped and the finally block's endTransaction rolls back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Rewrites one whole row from the entity, found by its id. Every column is replaced, so fields
  // the caller left at defaults overwrite what is stored.
  @Override
  public Object update(final AnswerAttemptEntity attempt, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows changed, and this method discards it, so a caller
          // cannot tell whether the id existed.
          __updateAdapterOfAnswerAttemptEntity.handle(attempt);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Every shared-statement write follows this shape: acquire the compiled statement, bind all
  // parameters, run it in a transaction, and release it in an outer finally. The release runs even
  // when the update throws, so the statement is always handed back for reuse.
  @Override
  public Object updateQuestionTypeForAnswerId(final String answerId, final int questionType,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the cached compiled statement when it is free. Binding happens after
        // acquire and before the transaction opens, so stale values from a previous call are
        // always replaced.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateQuestionTypeForAnswerId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, questionType);
        _argIndex = 2;
        _stmt.bindString(_argIndex, answerId);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of affected rows, which is ignored here. An
            // answerId with no rows completes normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releasing in this outer finally, after endTransaction, returns the statement to the
          // shared slot whether the update committed or threw.
          __preparedStmtOfUpdateQuestionTypeForAnswerId.release(_stmt);
        }
      }
    }, continuation);
  }

  // Writes the streaming state of one attempt chosen by id. Tracing a call: updateStream(7, 1,
  // "abc", 1000, 2) binds 1 to status, "abc" to streamContent, 1000 to updatedAt, 2 to
  // questionType and 7 to id, giving SET status=1, streamContent='abc', updatedAt=1000,
  // questionType=2 WHERE id=7.
  @Override
  public Object updateStream(final long id, final int status, final String streamContent,
      final long ts, final int questionType, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStream.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        // A null streamContent is stored as SQL NULL, which clears any earlier text. The read
        // methods turn it back into a null property.
        if (streamContent == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, streamContent);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, questionType);
        _argIndex = 5;
        // id is the last placeholder because it appears in the WHERE clause after the four SET
        // values.
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateStream.release(_stmt);
        }
      }
    }, continuation);
  }

  // Updates all streamed output for one answerId in one statement. streamContent, thinking and
  // solveLanguage may be null and are then stored as NULL, while displayModules and answerId are
  // bound without a null check and must be non-null.
  @Override
  public Object updateStreamForAnswerId(final String answerId, final int status,
      final String streamContent, final long ts, final int questionType, final String thinking,
      final String solveLanguage, final String displayModules, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStreamForAnswerId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        if (streamContent == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, streamContent);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, questionType);
        _argIndex = 5;
        // thinking is nullable here and goes to the fifth placeholder. Passing null wipes any
        // reasoning text stored by an earlier call.
        if (thinking == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, thinking);
        }
        _argIndex = 6;
        if (solveLanguage == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, solveLanguage);
        }
        _argIndex = 7;
        // displayModules is bound with bindString only. The insert path and the getters also treat
        // this column as always present.
        _stmt.bindString(_argIndex, displayModules);
        _argIndex = 8;
        // answerId fills placeholder 8, the WHERE clause, so every attempt row with this answerId
        // receives the same seven values.
        _stmt.bindString(_argIndex, answerId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateStreamForAnswerId.release(_stmt);
        }
      }
    }, continuation);
  }

  // Replaces the display modules text for an answerId and stamps updatedAt with ts. Neither
  // argument may be null, since both go through bindString.
  @Override
  public Object updateDisplayModulesForAnswerId(final String answerId,
      final String displayModulesJson, final long ts, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDisplayModulesForAnswerId.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, displayModulesJson);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 3;
        _stmt.bindString(_argIndex, answerId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateDisplayModulesForAnswerId.release(_stmt);
        }
      }
    }, continuation);
  }

  // Sets the highlight flag and its three companion strings for every row with the answerId. The
  // boolean becomes 1 or 0, and the three strings must be non-null.
  @Override
  public Object updateHighlightAnnotationForAnswerId(final String answerId,
      final boolean hasHighlightAnnotation, final String visualAnnotationsStatus,
      final String visualAnnotations, final String answerJsonWithReferences, final long ts,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHighlightAnnotationForAnswerId.acquire();
        int _argIndex = 1;
        // Converting to 1 or 0 matches how the insert adapter stores the flag, and the
        // generating-keys query tests for exactly 1.
        final int _tmp = hasHighlightAnnotation ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindString(_argIndex, visualAnnotationsStatus);
        _argIndex = 3;
        _stmt.bindString(_argIndex, visualAnnotations);
        _argIndex = 4;
        _stmt.bindString(_argIndex, answerJsonWithReferences);
        _argIndex = 5;
        // ts fills updatedAt. Because the key queries sort by updatedAt descending, this call
        // moves the row toward the front of their results.
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 6;
        _stmt.bindString(_argIndex, answerId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateHighlightAnnotationForAnswerId.release(_stmt);
        }
      }
    }, continuation);
  }

  // Sets only status and updatedAt. Example: updateStatusForAnswerId("a1", 0, 500) gives every row
  // with answerId a1 status 0, which makes those rows eligible for
  // getSuccessAttemptsWithChemistryPic if their stream content matches its pattern.
  @Override
  public Object updateStatusForAnswerId(final String answerId, final int status, final long ts,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusForAnswerId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 3;
        _stmt.bindString(_argIndex, answerId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateStatusForAnswerId.release(_stmt);
        }
      }
    }, continuation);
  }

  // feedback is bound here as an integer, while the read methods load the column with getString.
  // The cursor turns a stored 1 into the text "1", so readers see feedback as decimal text.
  @Override
  public Object setAttemptFeedback(final String questionId, final int attemptNo,
      final int feedback, final long ts, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetAttemptFeedback.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, feedback);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 3;
        _stmt.bindString(_argIndex, questionId);
        _argIndex = 4;
        // attemptNo is compared exactly. If several rows of the question share that number, all of
        // them receive the feedback.
        _stmt.bindLong(_argIndex, attemptNo);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfSetAttemptFeedback.release(_stmt);
        }
      }
    }, continuation);
  }

  // Writes feedback to the newest attempt of a question without the caller having to know its
  // number. If two rows share the highest attemptNo, both are updated.
  @Override
  public Object setLatestAttemptFeedback(final String questionId, final int feedback,
      final long ts, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetLatestAttemptFeedback.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, feedback);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 3;
        // The same questionId fills both the outer WHERE and the subquery, so the maximum is taken
        // only within this question's attempts.
        _stmt.bindString(_argIndex, questionId);
        _argIndex = 4;
        _stmt.bindString(_argIndex, questionId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfSetLatestAttemptFeedback.release(_stmt);
        }
      }
    }, continuation);
  }

  // Stores what the user entered for one attempt. Each of the three inputs may be null and is then
  // stored as NULL. The row is found by both questionId and answerId, and ts refreshes updatedAt.
  @Override
  public Object updateUserInputs(final String questionId, final String answerId,
      final String selectedTagsJson, final String userInput, final String imageUrlsJson,
      final long ts, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserInputs.acquire();
        int _argIndex = 1;
        if (selectedTagsJson == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, selectedTagsJson);
        }
        _argIndex = 2;
        if (userInput == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, userInput);
        }
        _argIndex = 3;
        if (imageUrlsJson == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, imageUrlsJson);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 5;
        // questionId and answerId come after the four SET values because that is the order of
        // their placeholders in the statement text.
        _stmt.bindString(_argIndex, questionId);
        _argIndex = 6;
        _stmt.bindString(_argIndex, answerId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateUserInputs.release(_stmt);
        }
      }
    }, continuation);
  }

  // Removes every attempt of the question in one transaction. Afterwards countByQid for that id
  // returns 0.
  @Override
  public Object deleteByQuestionId(final String questionId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByQuestionId.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, questionId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByQuestionId.release(_stmt);
        }
      }
    }, continuation);
  }

  // Removes rows by answerId inside a transaction. A second call with the same id simply deletes
  // nothing.
  @Override
  public Object deleteByAnswerId(final String answerId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAnswerId.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, answerId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByAnswerId.release(_stmt);
        }
      }
    }, continuation);
  }

  // Read methods bind the query on the caller's thread, then run it in a Callable with
  // inTransaction false. The result is null when no row has this answerId. The query has no ORDER
  // BY, so if several rows match, which one comes first is not fixed.
  @Override
  public Object getByAnswerId(final String answerId,
      final Continuation<? super AnswerAttemptEntity> continuation) {
    final String _sql = "SELECT * FROM answer_attempts WHERE answerId=?";
    // acquire takes a pooled RoomSQLiteQuery sized for one argument. It is released in the
    // callable's finally block and must not be touched after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, answerId);
    // The signal goes to CoroutinesRoom.execute, which cancels it when the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AnswerAttemptEntity>() {
      @Override
      @Nullable
      public AnswerAttemptEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name before any row is read.
          // getColumnIndexOrThrow throws if the table lacks a column, so a schema that drops or
          // renames one fails here rather than returning wrong values.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
          final int _cursorIndexOfAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "answerId");
          final int _cursorIndexOfFromAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromAnswerId");
          final int _cursorIndexOfAttemptNo = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptNo");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfQuestionType = CursorUtil.getColumnIndexOrThrow(_cursor, "questionType");
          final int _cursorIndexOfRenderType = CursorUtil.getColumnIndexOrThrow(_cursor, "renderType");
          final int _cursorIndexOfStreamContent = CursorUtil.getColumnIndexOrThrow(_cursor, "streamContent");
          final int _cursorIndexOfThinking = CursorUtil.getColumnIndexOrThrow(_cursor, "thinking");
          final int _cursorIndexOfSelectedTags = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedTags");
          final int _cursorIndexOfUserInput = CursorUtil.getColumnIndexOrThrow(_cursor, "userInput");
          final int _cursorIndexOfImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrls");
          final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback");
          final int _cursorIndexOfAnswerDisplayModel = CursorUtil.getColumnIndexOrThrow(_cursor, "answerDisplayModel");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
          final int _cursorIndexOfSchemaVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "schemaVersion");
          final int _cursorIndexOfIsLegacyData = CursorUtil.getColumnIndexOrThrow(_cursor, "isLegacyData");
          final int _cursorIndexOfSolveLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "solve_language");
          final int _cursorIndexOfDisplayModules = CursorUtil.getColumnIndexOrThrow(_cursor, "displayModules");
          final int _cursorIndexOfHasHighlightAnnotation = CursorUtil.getColumnIndexOrThrow(_cursor, "hasHighlightAnnotation");
          final int _cursorIndexOfVisualAnnotationsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "visualAnnotationsStatus");
          final int _cursorIndexOfVisualAnnotations = CursorUtil.getColumnIndexOrThrow(_cursor, "visualAnnotations");
          final int _cursorIndexOfAnswerJsonWithReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "answerJsonWithReferences");
          final AnswerAttemptEntity _result;
          // Only the first row is read. An empty cursor yields null, which the method's Nullable
          // return allows.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpAnswerId;
            _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
            final String _tmpFromAnswerId;
            // Nullable text columns are tested with isNull before reading, so a stored NULL
            // becomes a null property rather than whatever the cursor would return for it.
            if (_cursor.isNull(_cursorIndexOfFromAnswerId)) {
              _tmpFromAnswerId = null;
            } else {
              _tmpFromAnswerId = _cursor.getString(_cursorIndexOfFromAnswerId);
            }
            final int _tmpAttemptNo;
            // Integer and long columns are read with no null check. Every write path here binds
            // them with bindLong, so they are expected always to hold numbers.
            _tmpAttemptNo = _cursor.getInt(_cursorIndexOfAttemptNo);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpQuestionType;
            _tmpQuestionType = _cursor.getInt(_cursorIndexOfQuestionType);
            final String _tmpRenderType;
            if (_cursor.isNull(_cursorIndexOfRenderType)) {
              _tmpRenderType = null;
            } else {
              _tmpRenderType = _cursor.getString(_cursorIndexOfRenderType);
            }
            final String _tmpStreamContent;
            if (_cursor.isNull(_cursorIndexOfStreamContent)) {
              _tmpStreamContent = null;
            } else {
              _tmpStreamContent = _cursor.getString(_cursorIndexOfStreamContent);
            }
            final String _tmpThinking;
            if (_cursor.isNull(_cursorIndexOfThinking)) {
              _tmpThinking = null;
            } else {
              _tmpThinking = _cursor.getString(_cursorIndexOfThinking);
            }
            final String _tmpSelectedTags;
            if (_cursor.isNull(_cursorIndexOfSelectedTags)) {
              _tmpSelectedTags = null;
            } else {
              _tmpSelectedTags = _cursor.getString(_cursorIndexOfSelectedTags);
            }
            final String _tmpUserInput;
            if (_cursor.isNull(_cursorIndexOfUserInput)) {
              _tmpUserInput = null;
            } else {
              _tmpUserInput = _cursor.getString(_cursorIndexOfUserInput);
            }
            final String _tmpImageUrls;
            if (_cursor.isNull(_cursorIndexOfImageUrls)) {
              _tmpImageUrls = null;
            } else {
              _tmpImageUrls = _cursor.getString(_cursorIndexOfImageUrls);
            }
            final String _tmpFeedback;
            if (_cursor.isNull(_cursorIndexOfFeedback)) {
              _tmpFeedback = null;
            } else {
              _tmpFeedback = _cursor.getString(_cursorIndexOfFeedback);
            }
            final String _tmpAnswerDisplayModel;
            if (_cursor.isNull(_cursorIndexOfAnswerDisplayModel)) {
              _tmpAnswerDisplayModel = null;
            } else {
              _tmpAnswerDisplayModel = _cursor.getString(_cursorIndexOfAnswerDisplayModel);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpExtra;
            if (_cursor.isNull(_cursorIndexOfExtra)) {
              _tmpExtra = null;
            } else {
              _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
            }
            final int _tmpSchemaVersion;
            _tmpSchemaVersion = _cursor.getInt(_cursorIndexOfSchemaVersion);
            final int _tmpIsLegacyData;
            // isLegacyData comes back as an int, mirroring the bindLong used when it was written.
            _tmpIsLegacyData = _cursor.getInt(_cursorIndexOfIsLegacyData);
            final String _tmpSolveLanguage;
            if (_cursor.isNull(_cursorIndexOfSolveLanguage)) {
              _tmpSolveLanguage = null;
            } else {
              _tmpSolveLanguage = _cursor.getString(_cursorIndexOfSolveLanguage);
            }
            final String _tmpDisplayModules;
            // displayModules and the three annotation columns at 880 to 884 are read with no
            // isNull check, matching the writes, which never bind NULL to them.
            _tmpDisplayModules = _cursor.getString(_cursorIndexOfDisplayModules);
            final boolean _tmpHasHighlightAnnotation;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasHighlightAnnotation);
            // Any non-zero value counts as true. A stored 2, for instance, reads as true, while
            // only exactly 1 matches the generating-keys query.
            _tmpHasHighlightAnnotation = _tmp != 0;
            final String _tmpVisualAnnotationsStatus;
            _tmpVisualAnnotationsStatus = _cursor.getString(_cursorIndexOfVisualAnnotationsStatus);
            final String _tmpVisualAnnotations;
            _tmpVisualAnnotations = _cursor.getString(_cursorIndexOfVisualAnnotations);
            final String _tmpAnswerJsonWithReferences;
            _tmpAnswerJsonWithReferences = _cursor.getString(_cursorIndexOfAnswerJsonWithReferences);
            // Arguments follow the table's column order. The entity constructor must keep this
            // same parameter order, or values land in the wrong fields without any error.
            _result = new AnswerAttemptEntity(_tmpId,_tmpQuestionId,_tmpAnswerId,_tmpFromAnswerId,_tmpAttemptNo,_tmpStatus,_tmpQuestionType,_tmpRenderType,_tmpStreamContent,_tmpThinking,_tmpSelectedTags,_tmpUserInput,_tmpImageUrls,_tmpFeedback,_tmpAnswerDisplayModel,_tmpCreatedAt,_tmpUpdatedAt,_tmpExtra,_tmpSchemaVersion,_tmpIsLegacyData,_tmpSolveLanguage,_tmpDisplayModules,_tmpHasHighlightAnnotation,_tmpVisualAnnotationsStatus,_tmpVisualAnnotations,_tmpAnswerJsonWithReferences);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the query happen in finally, so both are freed even
          // when mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns the attempt with this number for the question, or null. LIMIT 1 caps the result at one
  // row even when duplicates share the number.
  @Override
  public Object getAttempt(final String questionId, final int attemptNo,
      final Continuation<? super AnswerAttemptEntity> continuation) {
    final String _sql = "SELECT * FROM answer_attempts WHERE questionId=? AND attemptNo=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, questionId);
    _argIndex = 2;
    // attemptNo is bound as a long to match the integer column. Binding it as text would make
    // SQLite compare it differently.
    _statement.bindLong(_argIndex, attemptNo);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AnswerAttemptEntity>() {
      @Override
      @Nullable
      public AnswerAttemptEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
          final int _cursorIndexOfAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "answerId");
          final int _cursorIndexOfFromAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromAnswerId");
          final int _cursorIndexOfAttemptNo = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptNo");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfQuestionType = CursorUtil.getColumnIndexOrThrow(_cursor, "questionType");
          final int _cursorIndexOfRenderType = CursorUtil.getColumnIndexOrThrow(_cursor, "renderType");
          final int _cursorIndexOfStreamContent = CursorUtil.getColumnIndexOrThrow(_cursor, "streamContent");
          final int _cursorIndexOfThinking = CursorUtil.getColumnIndexOrThrow(_cursor, "thinking");
          final int _cursorIndexOfSelectedTags = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedTags");
          final int _cursorIndexOfUserInput = CursorUtil.getColumnIndexOrThrow(_cursor, "userInput");
          final int _cursorIndexOfImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrls");
          final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback");
          final int _cursorIndexOfAnswerDisplayModel = CursorUtil.getColumnIndexOrThrow(_cursor, "answerDisplayModel");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
          final int _cursorIndexOfSchemaVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "schemaVersion");
          final int _cursorIndexOfIsLegacyData = CursorUtil.getColumnIndexOrThrow(_cursor, "isLegacyData");
          final int _cursorIndexOfSolveLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "solve_language");
          final int _cursorIndexOfDisplayModules = CursorUtil.getColumnIndexOrThrow(_cursor, "displayModules");
          final int _cursorIndexOfHasHighlightAnnotation = CursorUtil.getColumnIndexOrThrow(_cursor, "hasHighlightAnnotation");
          final int _cursorIndexOfVisualAnnotationsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "visualAnnotationsStatus");
          final int _cursorIndexOfVisualAnnotations = CursorUtil.getColumnIndexOrThrow(_cursor, "visualAnnotations");
          final int _cursorIndexOfAnswerJsonWithReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "answerJsonWithReferences");
          final AnswerAttemptEntity _result;
          // moveToFirst is false when the question has no attempt with this number, and then null
          // is returned.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpAnswerId;
            _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
            final String _tmpFromAnswerId;
            if (_cursor.isNull(_cursorIndexOfFromAnswerId)) {
              _tmpFromAnswerId = null;
            } else {
              _tmpFromAnswerId = _cursor.getString(_cursorIndexOfFromAnswerId);
            }
            final int _tmpAttemptNo;
            _tmpAttemptNo = _cursor.getInt(_cursorIndexOfAttemptNo);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpQuestionType;
            _tmpQuestionType = _cursor.getInt(_cursorIndexOfQuestionType);
            final String _tmpRenderType;
            if (_cursor.isNull(_cursorIndexOfRenderType)) {
              _tmpRenderType = null;
            } else {
              _tmpRenderType = _cursor.getString(_cursorIndexOfRenderType);
            }
            final String _tmpStreamContent;
            if (_cursor.isNull(_cursorIndexOfStreamContent)) {
              _tmpStreamContent = null;
            } else {
              _tmpStreamContent = _cursor.getString(_cursorIndexOfStreamContent);
            }
            final String _tmpThinking;
            if (_cursor.isNull(_cursorIndexOfThinking)) {
              _tmpThinking = null;
            } else {
              _tmpThinking = _cursor.getString(_cursorIndexOfThinking);
            }
            final String _tmpSelectedTags;
            if (_cursor.isNull(_cursorIndexOfSelectedTags)) {
              _tmpSelectedTags = null;
            } else {
              _tmpSelectedTags = _cursor.getString(_cursorIndexOfSelectedTags);
            }
            final String _tmpUserInput;
            if (_cursor.isNull(_cursorIndexOfUserInput)) {
              _tmpUserInput = null;
            } else {
              _tmpUserInput = _cursor.getString(_cursorIndexOfUserInput);
            }
            final String _tmpImageUrls;
            if (_cursor.isNull(_cursorIndexOfImageUrls)) {
              _tmpImageUrls = null;
            } else {
              _tmpImageUrls = _cursor.getString(_cursorIndexOfImageUrls);
            }
            final String _tmpFeedback;
            if (_cursor.isNull(_cursorIndexOfFeedback)) {
              _tmpFeedback = null;
            } else {
              _tmpFeedback = _cursor.getString(_cursorIndexOfFeedback);
            }
            final String _tmpAnswerDisplayModel;
            if (_cursor.isNull(_cursorIndexOfAnswerDisplayModel)) {
              _tmpAnswerDisplayModel = null;
            } else {
              _tmpAnswerDisplayModel = _cursor.getString(_cursorIndexOfAnswerDisplayModel);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpExtra;
            if (_cursor.isNull(_cursorIndexOfExtra)) {
              _tmpExtra = null;
            } else {
              _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
            }
            final int _tmpSchemaVersion;
            _tmpSchemaVersion = _cursor.getInt(_cursorIndexOfSchemaVersion);
            final int _tmpIsLegacyData;
            _tmpIsLegacyData = _cursor.getInt(_cursorIndexOfIsLegacyData);
            final String _tmpSolveLanguage;
            if (_cursor.isNull(_cursorIndexOfSolveLanguage)) {
              _tmpSolveLanguage = null;
            } else {
              _tmpSolveLanguage = _cursor.getString(_cursorIndexOfSolveLanguage);
            }
            final String _tmpDisplayModules;
            _tmpDisplayModules = _cursor.getString(_cursorIndexOfDisplayModules);
            final boolean _tmpHasHighlightAnnotation;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasHighlightAnnotation);
            _tmpHasHighlightAnnotation = _tmp != 0;
            final String _tmpVisualAnnotationsStatus;
            _tmpVisualAnnotationsStatus = _cursor.getString(_cursorIndexOfVisualAnnotationsStatus);
            final String _tmpVisualAnnotations;
            _tmpVisualAnnotations = _cursor.getString(_cursorIndexOfVisualAnnotations);
            final String _tmpAnswerJsonWithReferences;
            _tmpAnswerJsonWithReferences = _cursor.getString(_cursorIndexOfAnswerJsonWithReferences);
            _result = new AnswerAttemptEntity(_tmpId,_tmpQuestionId,_tmpAnswerId,_tmpFromAnswerId,_tmpAttemptNo,_tmpStatus,_tmpQuestionType,_tmpRenderType,_tmpStreamContent,_tmpThinking,_tmpSelectedTags,_tmpUserInput,_tmpImageUrls,_tmpFeedback,_tmpAnswerDisplayModel,_tmpCreatedAt,_tmpUpdatedAt,_tmpExtra,_tmpSchemaVersion,_tmpIsLegacyData,_tmpSolveLanguage,_tmpDisplayModules,_tmpHasHighlightAnnotation,_tmpVisualAnnotationsStatus,_tmpVisualAnnotations,_tmpAnswerJsonWithReferences);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns every attempt of a question sorted by attemptNo from lowest to highest. An unknown
  // question gives an empty list, never null.
  @Override
  public Object getAttempts(final String questionId,
      final Continuation<? super List<AnswerAttemptEntity>> continuation) {
    final String _sql = "SELECT * FROM answer_attempts WHERE questionId=? ORDER BY attemptNo ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, questionId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AnswerAttemptEntity>>() {
      @Override
      @NonNull
      public List<AnswerAttemptEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
          final int _cursorIndexOfAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "answerId");
          final int _cursorIndexOfFromAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromAnswerId");
          final int _cursorIndexOfAttemptNo = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptNo");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfQuestionType = CursorUtil.getColumnIndexOrThrow(_cursor, "questionType");
          final int _cursorIndexOfRenderType = CursorUtil.getColumnIndexOrThrow(_cursor, "renderType");
          final int _cursorIndexOfStreamContent = CursorUtil.getColumnIndexOrThrow(_cursor, "streamContent");
          final int _cursorIndexOfThinking = CursorUtil.getColumnIndexOrThrow(_cursor, "thinking");
          final int _cursorIndexOfSelectedTags = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedTags");
          final int _cursorIndexOfUserInput = CursorUtil.getColumnIndexOrThrow(_cursor, "userInput");
          final int _cursorIndexOfImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrls");
          final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback");
          final int _cursorIndexOfAnswerDisplayModel = CursorUtil.getColumnIndexOrThrow(_cursor, "answerDisplayModel");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
          final int _cursorIndexOfSchemaVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "schemaVersion");
          final int _cursorIndexOfIsLegacyData = CursorUtil.getColumnIndexOrThrow(_cursor, "isLegacyData");
          final int _cursorIndexOfSolveLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "solve_language");
          final int _cursorIndexOfDisplayModules = CursorUtil.getColumnIndexOrThrow(_cursor, "displayModules");
          final int _cursorIndexOfHasHighlightAnnotation = CursorUtil.getColumnIndexOrThrow(_cursor, "hasHighlightAnnotation");
          final int _cursorIndexOfVisualAnnotationsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "visualAnnotationsStatus");
          final int _cursorIndexOfVisualAnnotations = CursorUtil.getColumnIndexOrThrow(_cursor, "visualAnnotations");
          final int _cursorIndexOfAnswerJsonWithReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "answerJsonWithReferences");
          // The list is sized from getCount so it does not grow while rows are added. moveToNext
          // starts before the first row, so the loop visits each row exactly once.
          final List<AnswerAttemptEntity> _result = new ArrayList<AnswerAttemptEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnswerAttemptEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpAnswerId;
            _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
            final String _tmpFromAnswerId;
            if (_cursor.isNull(_cursorIndexOfFromAnswerId)) {
              _tmpFromAnswerId = null;
            } else {
              _tmpFromAnswerId = _cursor.getString(_cursorIndexOfFromAnswerId);
            }
            final int _tmpAttemptNo;
            _tmpAttemptNo = _cursor.getInt(_cursorIndexOfAttemptNo);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpQuestionType;
            _tmpQuestionType = _cursor.getInt(_cursorIndexOfQuestionType);
            final String _tmpRenderType;
            if (_cursor.isNull(_cursorIndexOfRenderType)) {
              _tmpRenderType = null;
            } else {
              _tmpRenderType = _cursor.getString(_cursorIndexOfRenderType);
            }
            final String _tmpStreamContent;
            if (_cursor.isNull(_cursorIndexOfStreamContent)) {
              _tmpStreamContent = null;
            } else {
              _tmpStreamContent = _cursor.getString(_cursorIndexOfStreamContent);
            }
            final String _tmpThinking;
            if (_cursor.isNull(_cursorIndexOfThinking)) {
              _tmpThinking = null;
            } else {
              _tmpThinking = _cursor.getString(_cursorIndexOfThinking);
            }
            final String _tmpSelectedTags;
            if (_cursor.isNull(_cursorIndexOfSelectedTags)) {
              _tmpSelectedTags = null;
            } else {
              _tmpSelectedTags = _cursor.getString(_cursorIndexOfSelectedTags);
            }
            final String _tmpUserInput;
            if (_cursor.isNull(_cursorIndexOfUserInput)) {
              _tmpUserInput = null;
            } else {
              _tmpUserInput = _cursor.getString(_cursorIndexOfUserInput);
            }
            final String _tmpImageUrls;
            if (_cursor.isNull(_cursorIndexOfImageUrls)) {
              _tmpImageUrls = null;
            } else {
              _tmpImageUrls = _cursor.getString(_cursorIndexOfImageUrls);
            }
            final String _tmpFeedback;
            if (_cursor.isNull(_cursorIndexOfFeedback)) {
              _tmpFeedback = null;
            } else {
              _tmpFeedback = _cursor.getString(_cursorIndexOfFeedback);
            }
            final String _tmpAnswerDisplayModel;
            if (_cursor.isNull(_cursorIndexOfAnswerDisplayModel)) {
              _tmpAnswerDisplayModel = null;
            } else {
              _tmpAnswerDisplayModel = _cursor.getString(_cursorIndexOfAnswerDisplayModel);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpExtra;
            if (_cursor.isNull(_cursorIndexOfExtra)) {
              _tmpExtra = null;
            } else {
              _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
            }
            final int _tmpSchemaVersion;
            _tmpSchemaVersion = _cursor.getInt(_cursorIndexOfSchemaVersion);
            final int _tmpIsLegacyData;
            _tmpIsLegacyData = _cursor.getInt(_cursorIndexOfIsLegacyData);
            final String _tmpSolveLanguage;
            if (_cursor.isNull(_cursorIndexOfSolveLanguage)) {
              _tmpSolveLanguage = null;
            } else {
              _tmpSolveLanguage = _cursor.getString(_cursorIndexOfSolveLanguage);
            }
            final String _tmpDisplayModules;
            _tmpDisplayModules = _cursor.getString(_cursorIndexOfDisplayModules);
            final boolean _tmpHasHighlightAnnotation;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasHighlightAnnotation);
            _tmpHasHighlightAnnotation = _tmp != 0;
            final String _tmpVisualAnnotationsStatus;
            _tmpVisualAnnotationsStatus = _cursor.getString(_cursorIndexOfVisualAnnotationsStatus);
            final String _tmpVisualAnnotations;
            _tmpVisualAnnotations = _cursor.getString(_cursorIndexOfVisualAnnotations);
            final String _tmpAnswerJsonWithReferences;
            _tmpAnswerJsonWithReferences = _cursor.getString(_cursorIndexOfAnswerJsonWithReferences);
            // One new entity per row. The list keeps the cursor order, so the ascending attemptNo
            // order from the SQL holds in the result.
            _item = new AnswerAttemptEntity(_tmpId,_tmpQuestionId,_tmpAnswerId,_tmpFromAnswerId,_tmpAttemptNo,_tmpStatus,_tmpQuestionType,_tmpRenderType,_tmpStreamContent,_tmpThinking,_tmpSelectedTags,_tmpUserInput,_tmpImageUrls,_tmpFeedback,_tmpAnswerDisplayModel,_tmpCreatedAt,_tmpUpdatedAt,_tmpExtra,_tmpSchemaVersion,_tmpIsLegacyData,_tmpSolveLanguage,_tmpDisplayModules,_tmpHasHighlightAnnotation,_tmpVisualAnnotationsStatus,_tmpVisualAnnotations,_tmpAnswerJsonWithReferences);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllModelAttempts(final String questionId,
      final Continuation<? super List<AnswerAttemptEntity>> continuation) {
    // Groups attempts by display model, then by attempt number within each model. SQLite sorts
    // NULL below any text, so attempts with a NULL answerDisplayModel come first. Example: models
    // NULL, "a", "b" with attempts 2,1 under "a" give NULL, a/1, a/2, b.
    final String _sql = "SELECT * FROM answer_attempts WHERE questionId=? ORDER BY answerDisplayModel, attemptNo ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, questionId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AnswerAttemptEntity>>() {
      @Override
      @NonNull
      public List<AnswerAttemptEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
          final int _cursorIndexOfAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "answerId");
          final int _cursorIndexOfFromAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromAnswerId");
          final int _cursorIndexOfAttemptNo = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptNo");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfQuestionType = CursorUtil.getColumnIndexOrThrow(_cursor, "questionType");
          final int _cursorIndexOfRenderType = CursorUtil.getColumnIndexOrThrow(_cursor, "renderType");
          final int _cursorIndexOfStreamContent = CursorUtil.getColumnIndexOrThrow(_cursor, "streamContent");
          final int _cursorIndexOfThinking = CursorUtil.getColumnIndexOrThrow(_cursor, "thinking");
          final int _cursorIndexOfSelectedTags = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedTags");
          final int _cursorIndexOfUserInput = CursorUtil.getColumnIndexOrThrow(_cursor, "userInput");
          final int _cursorIndexOfImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrls");
          final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback");
          final int _cursorIndexOfAnswerDisplayModel = CursorUtil.getColumnIndexOrThrow(_cursor, "answerDisplayModel");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
          final int _cursorIndexOfSchemaVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "schemaVersion");
          final int _cursorIndexOfIsLegacyData = CursorUtil.getColumnIndexOrThrow(_cursor, "isLegacyData");
          final int _cursorIndexOfSolveLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "solve_language");
          final int _cursorIndexOfDisplayModules = CursorUtil.getColumnIndexOrThrow(_cursor, "displayModules");
          final int _cursorIndexOfHasHighlightAnnotation = CursorUtil.getColumnIndexOrThrow(_cursor, "hasHighlightAnnotation");
          final int _cursorIndexOfVisualAnnotationsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "visualAnnotationsStatus");
          final int _cursorIndexOfVisualAnnotations = CursorUtil.getColumnIndexOrThrow(_cursor, "visualAnnotations");
          final int _cursorIndexOfAnswerJsonWithReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "answerJsonWithReferences");
          // Each row is mapped in the same way as in getAttempts. Only the sort order differs.
          final List<AnswerAttemptEntity> _result = new ArrayList<AnswerAttemptEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnswerAttemptEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpAnswerId;
            _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
            final String _tmpFromAnswerId;
            if (_cursor.isNull(_cursorIndexOfFromAnswerId)) {
              _tmpFromAnswerId = null;
            } else {
              _tmpFromAnswerId = _cursor.getString(_cursorIndexOfFromAnswerId);
            }
            final int _tmpAttemptNo;
            _tmpAttemptNo = _cursor.getInt(_cursorIndexOfAttemptNo);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpQuestionType;
            _tmpQuestionType = _cursor.getInt(_cursorIndexOfQuestionType);
            final String _tmpRenderType;
            if (_cursor.isNull(_cursorIndexOfRenderType)) {
              _tmpRenderType = null;
            } else {
              _tmpRenderType = _cursor.getString(_cursorIndexOfRenderType);
            }
            final String _tmpStreamContent;
            if (_cursor.isNull(_cursorIndexOfStreamContent)) {
              _tmpStreamContent = null;
            } else {
              _tmpStreamContent = _cursor.getString(_cursorIndexOfStreamContent);
            }
            final String _tmpThinking;
            if (_cursor.isNull(_cursorIndexOfThinking)) {
              _tmpThinking = null;
            } else {
              _tmpThinking = _cursor.getString(_cursorIndexOfThinking);
            }
            final String _tmpSelectedTags;
            if (_cursor.isNull(_cursorIndexOfSelectedTags)) {
              _tmpSelectedTags = null;
            } else {
              _tmpSelectedTags = _cursor.getString(_cursorIndexOfSelectedTags);
            }
            final String _tmpUserInput;
            if (_cursor.isNull(_cursorIndexOfUserInput)) {
              _tmpUserInput = null;
            } else {
              _tmpUserInput = _cursor.getString(_cursorIndexOfUserInput);
            }
            final String _tmpImageUrls;
            if (_cursor.isNull(_cursorIndexOfImageUrls)) {
              _tmpImageUrls = null;
            } else {
              _tmpImageUrls = _cursor.getString(_cursorIndexOfImageUrls);
            }
            final String _tmpFeedback;
            if (_cursor.isNull(_cursorIndexOfFeedback)) {
              _tmpFeedback = null;
            } else {
              _tmpFeedback = _cursor.getString(_cursorIndexOfFeedback);
            }
            final String _tmpAnswerDisplayModel;
            if (_cursor.isNull(_cursorIndexOfAnswerDisplayModel)) {
              _tmpAnswerDisplayModel = null;
            } else {
              _tmpAnswerDisplayModel = _cursor.getString(_cursorIndexOfAnswerDisplayModel);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpExtra;
            if (_cursor.isNull(_cursorIndexOfExtra)) {
              _tmpExtra = null;
            } else {
              _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
            }
            final int _tmpSchemaVersion;
            _tmpSchemaVersion = _cursor.getInt(_cursorIndexOfSchemaVersion);
            final int _tmpIsLegacyData;
            _tmpIsLegacyData = _cursor.getInt(_cursorIndexOfIsLegacyData);
            final String _tmpSolveLanguage;
            if (_cursor.isNull(_cursorIndexOfSolveLanguage)) {
              _tmpSolveLanguage = null;
            } else {
              _tmpSolveLanguage = _cursor.getString(_cursorIndexOfSolveLanguage);
            }
            final String _tmpDisplayModules;
            _tmpDisplayModules = _cursor.getString(_cursorIndexOfDisplayModules);
            final boolean _tmpHasHighlightAnnotation;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasHighlightAnnotation);
            _tmpHasHighlightAnnotation = _tmp != 0;
            final String _tmpVisualAnnotationsStatus;
            _tmpVisualAnnotationsStatus = _cursor.getString(_cursorIndexOfVisualAnnotationsStatus);
            final String _tmpVisualAnnotations;
            _tmpVisualAnnotations = _cursor.getString(_cursorIndexOfVisualAnnotations);
            final String _tmpAnswerJsonWithReferences;
            _tmpAnswerJsonWithReferences = _cursor.getString(_cursorIndexOfAnswerJsonWithReferences);
            _item = new AnswerAttemptEntity(_tmpId,_tmpQuestionId,_tmpAnswerId,_tmpFromAnswerId,_tmpAttemptNo,_tmpStatus,_tmpQuestionType,_tmpRenderType,_tmpStreamContent,_tmpThinking,_tmpSelectedTags,_tmpUserInput,_tmpImageUrls,_tmpFeedback,_tmpAnswerDisplayModel,_tmpCreatedAt,_tmpUpdatedAt,_tmpExtra,_tmpSchemaVersion,_tmpIsLegacyData,_tmpSolveLanguage,_tmpDisplayModules,_tmpHasHighlightAnnotation,_tmpVisualAnnotationsStatus,_tmpVisualAnnotations,_tmpAnswerJsonWithReferences);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns one model's attempts for a question, oldest number first. answerDisplayModel must be
  // non-null because it goes through bindString, and rows whose model is NULL never match an
  // equality test.
  @Override
  public Object getAttemptsByModel(final String questionId, final String answerDisplayModel,
      final Continuation<? super List<AnswerAttemptEntity>> continuation) {
    final String _sql = "SELECT * FROM answer_attempts WHERE questionId=? AND answerDisplayModel=? ORDER BY attemptNo ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, questionId);
    _argIndex = 2;
    _statement.bindString(_argIndex, answerDisplayModel);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AnswerAttemptEntity>>() {
      @Override
      @NonNull
      public List<AnswerAttemptEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
          final int _cursorIndexOfAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "answerId");
          final int _cursorIndexOfFromAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromAnswerId");
          final int _cursorIndexOfAttemptNo = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptNo");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfQuestionType = CursorUtil.getColumnIndexOrThrow(_cursor, "questionType");
          final int _cursorIndexOfRenderType = CursorUtil.getColumnIndexOrThrow(_cursor, "renderType");
          final int _cursorIndexOfStreamContent = CursorUtil.getColumnIndexOrThrow(_cursor, "streamContent");
          final int _cursorIndexOfThinking = CursorUtil.getColumnIndexOrThrow(_cursor, "thinking");
          final int _cursorIndexOfSelectedTags = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedTags");
          final int _cursorIndexOfUserInput = CursorUtil.getColumnIndexOrThrow(_cursor, "userInput");
          final int _cursorIndexOfImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrls");
          final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback");
          final int _cursorIndexOfAnswerDisplayModel = CursorUtil.getColumnIndexOrThrow(_cursor, "answerDisplayModel");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
          final int _cursorIndexOfSchemaVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "schemaVersion");
          final int _cursorIndexOfIsLegacyData = CursorUtil.getColumnIndexOrThrow(_cursor, "isLegacyData");
          final int _cursorIndexOfSolveLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "solve_language");
          final int _cursorIndexOfDisplayModules = CursorUtil.getColumnIndexOrThrow(_cursor, "displayModules");
          final int _cursorIndexOfHasHighlightAnnotation = CursorUtil.getColumnIndexOrThrow(_cursor, "hasHighlightAnnotation");
          final int _cursorIndexOfVisualAnnotationsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "visualAnnotationsStatus");
          final int _cursorIndexOfVisualAnnotations = CursorUtil.getColumnIndexOrThrow(_cursor, "visualAnnotations");
          final int _cursorIndexOfAnswerJsonWithReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "answerJsonWithReferences");
          // An empty list results when the model has no attempts for the question.
          final List<AnswerAttemptEntity> _result = new ArrayList<AnswerAttemptEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnswerAttemptEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpAnswerId;
            _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
            final String _tmpFromAnswerId;
            if (_cursor.isNull(_cursorIndexOfFromAnswerId)) {
              _tmpFromAnswerId = null;
            } else {
              _tmpFromAnswerId = _cursor.getString(_cursorIndexOfFromAnswerId);
            }
            final int _tmpAttemptNo;
            _tmpAttemptNo = _cursor.getInt(_cursorIndexOfAttemptNo);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpQuestionType;
            _tmpQuestionType = _cursor.getInt(_cursorIndexOfQuestionType);
            final String _tmpRenderType;
            if (_cursor.isNull(_cursorIndexOfRenderType)) {
              _tmpRenderType = null;
            } else {
              _tmpRenderType = _cursor.getString(_cursorIndexOfRenderType);
            }
            final String _tmpStreamContent;
            if (_cursor.isNull(_cursorIndexOfStreamContent)) {
              _tmpStreamContent = null;
            } else {
              _tmpStreamContent = _cursor.getString(_cursorIndexOfStreamContent);
            }
            final String _tmpThinking;
            if (_cursor.isNull(_cursorIndexOfThinking)) {
              _tmpThinking = null;
            } else {
              _tmpThinking = _cursor.getString(_cursorIndexOfThinking);
            }
            final String _tmpSelectedTags;
            if (_cursor.isNull(_cursorIndexOfSelectedTags)) {
              _tmpSelectedTags = null;
            } else {
              _tmpSelectedTags = _cursor.getString(_cursorIndexOfSelectedTags);
            }
            final String _tmpUserInput;
            if (_cursor.isNull(_cursorIndexOfUserInput)) {
              _tmpUserInput = null;
            } else {
              _tmpUserInput = _cursor.getString(_cursorIndexOfUserInput);
            }
            final String _tmpImageUrls;
            if (_cursor.isNull(_cursorIndexOfImageUrls)) {
              _tmpImageUrls = null;
            } else {
              _tmpImageUrls = _cursor.getString(_cursorIndexOfImageUrls);
            }
            final String _tmpFeedback;
            if (_cursor.isNull(_cursorIndexOfFeedback)) {
              _tmpFeedback = null;
            } else {
              _tmpFeedback = _cursor.getString(_cursorIndexOfFeedback);
            }
            final String _tmpAnswerDisplayModel;
            if (_cursor.isNull(_cursorIndexOfAnswerDisplayModel)) {
              _tmpAnswerDisplayModel = null;
            } else {
              _tmpAnswerDisplayModel = _cursor.getString(_cursorIndexOfAnswerDisplayModel);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpExtra;
            if (_cursor.isNull(_cursorIndexOfExtra)) {
              _tmpExtra = null;
            } else {
              _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
            }
            final int _tmpSchemaVersion;
            _tmpSchemaVersion = _cursor.getInt(_cursorIndexOfSchemaVersion);
            final int _tmpIsLegacyData;
            _tmpIsLegacyData = _cursor.getInt(_cursorIndexOfIsLegacyData);
            final String _tmpSolveLanguage;
            if (_cursor.isNull(_cursorIndexOfSolveLanguage)) {
              _tmpSolveLanguage = null;
            } else {
              _tmpSolveLanguage = _cursor.getString(_cursorIndexOfSolveLanguage);
            }
            final String _tmpDisplayModules;
            _tmpDisplayModules = _cursor.getString(_cursorIndexOfDisplayModules);
            final boolean _tmpHasHighlightAnnotation;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasHighlightAnnotation);
            _tmpHasHighlightAnnotation = _tmp != 0;
            final String _tmpVisualAnnotationsStatus;
            _tmpVisualAnnotationsStatus = _cursor.getString(_cursorIndexOfVisualAnnotationsStatus);
            final String _tmpVisualAnnotations;
            _tmpVisualAnnotations = _cursor.getString(_cursorIndexOfVisualAnnotations);
            final String _tmpAnswerJsonWithReferences;
            _tmpAnswerJsonWithReferences = _cursor.getString(_cursorIndexOfAnswerJsonWithReferences);
            _item = new AnswerAttemptEntity(_tmpId,_tmpQuestionId,_tmpAnswerId,_tmpFromAnswerId,_tmpAttemptNo,_tmpStatus,_tmpQuestionType,_tmpRenderType,_tmpStreamContent,_tmpThinking,_tmpSelectedTags,_tmpUserInput,_tmpImageUrls,_tmpFeedback,_tmpAnswerDisplayModel,_tmpCreatedAt,_tmpUpdatedAt,_tmpExtra,_tmpSchemaVersion,_tmpIsLegacyData,_tmpSolveLanguage,_tmpDisplayModules,_tmpHasHighlightAnnotation,_tmpVisualAnnotationsStatus,_tmpVisualAnnotations,_tmpAnswerJsonWithReferences);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Sorting by attemptNo descending with LIMIT 1 selects the highest-numbered attempt for the
  // model. The result is null when the model has none.
  @Override
  public Object getLatestAttemptByModel(final String questionId, final String answerDisplayModel,
      final Continuation<? super AnswerAttemptEntity> continuation) {
    final String _sql = "SELECT * FROM answer_attempts WHERE questionId=? AND answerDisplayModel=? ORDER BY attemptNo DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, questionId);
    _argIndex = 2;
    _statement.bindString(_argIndex, answerDisplayModel);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AnswerAttemptEntity>() {
      @Override
      @Nullable
      public AnswerAttemptEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
          final int _cursorIndexOfAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "answerId");
          final int _cursorIndexOfFromAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromAnswerId");
          final int _cursorIndexOfAttemptNo = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptNo");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfQuestionType = CursorUtil.getColumnIndexOrThrow(_cursor, "questionType");
          final int _cursorIndexOfRenderType = CursorUtil.getColumnIndexOrThrow(_cursor, "renderType");
          final int _cursorIndexOfStreamContent = CursorUtil.getColumnIndexOrThrow(_cursor, "streamContent");
          final int _cursorIndexOfThinking = CursorUtil.getColumnIndexOrThrow(_cursor, "thinking");
          final int _cursorIndexOfSelectedTags = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedTags");
          final int _cursorIndexOfUserInput = CursorUtil.getColumnIndexOrThrow(_cursor, "userInput");
          final int _cursorIndexOfImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrls");
          final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback");
          final int _cursorIndexOfAnswerDisplayModel = CursorUtil.getColumnIndexOrThrow(_cursor, "answerDisplayModel");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
          final int _cursorIndexOfSchemaVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "schemaVersion");
          final int _cursorIndexOfIsLegacyData = CursorUtil.getColumnIndexOrThrow(_cursor, "isLegacyData");
          final int _cursorIndexOfSolveLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "solve_language");
          final int _cursorIndexOfDisplayModules = CursorUtil.getColumnIndexOrThrow(_cursor, "displayModules");
          final int _cursorIndexOfHasHighlightAnnotation = CursorUtil.getColumnIndexOrThrow(_cursor, "hasHighlightAnnotation");
          final int _cursorIndexOfVisualAnnotationsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "visualAnnotationsStatus");
          final int _cursorIndexOfVisualAnnotations = CursorUtil.getColumnIndexOrThrow(_cursor, "visualAnnotations");
          final int _cursorIndexOfAnswerJsonWithReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "answerJsonWithReferences");
          final AnswerAttemptEntity _result;
          // With LIMIT 1 at most one row comes back, so moveToFirst either finds the latest
          // attempt or yields null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpAnswerId;
            _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
            final String _tmpFromAnswerId;
            if (_cursor.isNull(_cursorIndexOfFromAnswerId)) {
              _tmpFromAnswerId = null;
            } else {
              _tmpFromAnswerId = _cursor.getString(_cursorIndexOfFromAnswerId);
            }
            final int _tmpAttemptNo;
            _tmpAttemptNo = _cursor.getInt(_cursorIndexOfAttemptNo);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpQuestionType;
            _tmpQuestionType = _cursor.getInt(_cursorIndexOfQuestionType);
            final String _tmpRenderType;
            if (_cursor.isNull(_cursorIndexOfRenderType)) {
              _tmpRenderType = null;
            } else {
              _tmpRenderType = _cursor.getString(_cursorIndexOfRenderType);
            }
            final String _tmpStreamContent;
            if (_cursor.isNull(_cursorIndexOfStreamContent)) {
              _tmpStreamContent = null;
            } else {
              _tmpStreamContent = _cursor.getString(_cursorIndexOfStreamContent);
            }
            final String _tmpThinking;
            if (_cursor.isNull(_cursorIndexOfThinking)) {
              _tmpThinking = null;
            } else {
              _tmpThinking = _cursor.getString(_cursorIndexOfThinking);
            }
            final String _tmpSelectedTags;
            if (_cursor.isNull(_cursorIndexOfSelectedTags)) {
              _tmpSelectedTags = null;
            } else {
              _tmpSelectedTags = _cursor.getString(_cursorIndexOfSelectedTags);
            }
            final String _tmpUserInput;
            if (_cursor.isNull(_cursorIndexOfUserInput)) {
              _tmpUserInput = null;
            } else {
              _tmpUserInput = _cursor.getString(_cursorIndexOfUserInput);
            }
            final String _tmpImageUrls;
            if (_cursor.isNull(_cursorIndexOfImageUrls)) {
              _tmpImageUrls = null;
            } else {
              _tmpImageUrls = _cursor.getString(_cursorIndexOfImageUrls);
            }
            final String _tmpFeedback;
            if (_cursor.isNull(_cursorIndexOfFeedback)) {
              _tmpFeedback = null;
            } else {
              _tmpFeedback = _cursor.getString(_cursorIndexOfFeedback);
            }
            final String _tmpAnswerDisplayModel;
            if (_cursor.isNull(_cursorIndexOfAnswerDisplayModel)) {
              _tmpAnswerDisplayModel = null;
            } else {
              _tmpAnswerDisplayModel = _cursor.getString(_cursorIndexOfAnswerDisplayModel);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpExtra;
            if (_cursor.isNull(_cursorIndexOfExtra)) {
              _tmpExtra = null;
            } else {
              _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
            }
            final int _tmpSchemaVersion;
            _tmpSchemaVersion = _cursor.getInt(_cursorIndexOfSchemaVersion);
            final int _tmpIsLegacyData;
            _tmpIsLegacyData = _cursor.getInt(_cursorIndexOfIsLegacyData);
            final String _tmpSolveLanguage;
            if (_cursor.isNull(_cursorIndexOfSolveLanguage)) {
              _tmpSolveLanguage = null;
            } else {
              _tmpSolveLanguage = _cursor.getString(_cursorIndexOfSolveLanguage);
            }
            final String _tmpDisplayModules;
            _tmpDisplayModules = _cursor.getString(_cursorIndexOfDisplayModules);
            final boolean _tmpHasHighlightAnnotation;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasHighlightAnnotation);
            _tmpHasHighlightAnnotation = _tmp != 0;
            final String _tmpVisualAnnotationsStatus;
            _tmpVisualAnnotationsStatus = _cursor.getString(_cursorIndexOfVisualAnnotationsStatus);
            final String _tmpVisualAnnotations;
            _tmpVisualAnnotations = _cursor.getString(_cursorIndexOfVisualAnnotations);
            final String _tmpAnswerJsonWithReferences;
            _tmpAnswerJsonWithReferences = _cursor.getString(_cursorIndexOfAnswerJsonWithReferences);
            _result = new AnswerAttemptEntity(_tmpId,_tmpQuestionId,_tmpAnswerId,_tmpFromAnswerId,_tmpAttemptNo,_tmpStatus,_tmpQuestionType,_tmpRenderType,_tmpStreamContent,_tmpThinking,_tmpSelectedTags,_tmpUserInput,_tmpImageUrls,_tmpFeedback,_tmpAnswerDisplayModel,_tmpCreatedAt,_tmpUpdatedAt,_tmpExtra,_tmpSchemaVersion,_tmpIsLegacyData,_tmpSolveLanguage,_tmpDisplayModules,_tmpHasHighlightAnnotation,_tmpVisualAnnotationsStatus,_tmpVisualAnnotations,_tmpAnswerJsonWithReferences);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Counts one model's attempts for a question. COUNT(*) always returns exactly one row, so the
  // first branch runs and yields 0 or more. The zero branch only guards an empty cursor.
  @Override
  public Object countByModel(final String questionId, final String answerDisplayModel,
      final Continuation<? super Integer> continuation) {
    final String _sql = "SELECT COUNT(*) FROM answer_attempts WHERE questionId=? AND answerDisplayModel=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, questionId);
    _argIndex = 2;
    _statement.bindString(_argIndex, answerDisplayModel);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // Column 0 is the only column of a COUNT query, so the index can be fixed rather than
            // looked up by name.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Counts all attempts of a question, across all models, in the same way as countByModel.
  @Override
  public Object countByQid(final String questionId, final Continuation<? super Integer> continuation) {
    final String _sql = "SELECT COUNT(*) FROM answer_attempts WHERE questionId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, questionId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns only question and answer ids for rows with the given status, most recently updated
  // first. Fixed indices 0 and 1 work because the SELECT lists exactly these two columns in this
  // order.
  @Override
  public Object getAttemptKeysByStatus(final int status,
      final Continuation<? super List<AttemptKey>> continuation) {
    final String _sql = "SELECT questionId, answerId FROM answer_attempts WHERE status=? ORDER BY updatedAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AttemptKey>>() {
      @Override
      @NonNull
      public List<AttemptKey> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfQuestionId = 0;
          final int _cursorIndexOfAnswerId = 1;
          // An empty list results when no row has the status. Each key pairs the two id strings of
          // one row.
          final List<AttemptKey> _result = new ArrayList<AttemptKey>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AttemptKey _item;
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpAnswerId;
            _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
            _item = new AttemptKey(_tmpQuestionId,_tmpAnswerId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // The inverse filter: every row whose status differs from the argument, again newest updatedAt
  // first, returned as key pairs.
  @Override
  public Object getAttemptKeysByStatusNotEqual(final int status,
      final Continuation<? super List<AttemptKey>> continuation) {
    final String _sql = "SELECT questionId, answerId FROM answer_attempts WHERE status != ? ORDER BY updatedAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AttemptKey>>() {
      @Override
      @NonNull
      public List<AttemptKey> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfQuestionId = 0;
          final int _cursorIndexOfAnswerId = 1;
          final List<AttemptKey> _result = new ArrayList<AttemptKey>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AttemptKey _item;
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpAnswerId;
            _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
            _item = new AttemptKey(_tmpQuestionId,_tmpAnswerId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Fixed query with no parameters. It takes rows whose status is exactly 0 and whose
  // streamContent contains the given pattern, newest updatedAt first, at most 50. In a LIKE
  // pattern each underscore matches any single character, and SQLite's LIKE ignores ASCII case by
  // default, so the match is a little broader than the literal text.
  @Override
  public Object getSuccessAttemptsWithChemistryPic(
      final Continuation<? super List<AnswerAttemptEntity>> continuation) {
    final String _sql = "SELECT * FROM answer_attempts WHERE status = 0 AND streamContent LIKE '%answer_chemistry_pic%' ORDER BY updatedAt DESC LIMIT 50";
    // Zero arguments are declared because the status and pattern are written into the SQL text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AnswerAttemptEntity>>() {
      @Override
      @NonNull
      public List<AnswerAttemptEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
          final int _cursorIndexOfAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "answerId");
          final int _cursorIndexOfFromAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromAnswerId");
          final int _cursorIndexOfAttemptNo = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptNo");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfQuestionType = CursorUtil.getColumnIndexOrThrow(_cursor, "questionType");
          final int _cursorIndexOfRenderType = CursorUtil.getColumnIndexOrThrow(_cursor, "renderType");
          final int _cursorIndexOfStreamContent = CursorUtil.getColumnIndexOrThrow(_cursor, "streamContent");
          final int _cursorIndexOfThinking = CursorUtil.getColumnIndexOrThrow(_cursor, "thinking");
          final int _cursorIndexOfSelectedTags = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedTags");
          final int _cursorIndexOfUserInput = CursorUtil.getColumnIndexOrThrow(_cursor, "userInput");
          final int _cursorIndexOfImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrls");
          final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback");
          final int _cursorIndexOfAnswerDisplayModel = CursorUtil.getColumnIndexOrThrow(_cursor, "answerDisplayModel");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
          final int _cursorIndexOfSchemaVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "schemaVersion");
          final int _cursorIndexOfIsLegacyData = CursorUtil.getColumnIndexOrThrow(_cursor, "isLegacyData");
          final int _cursorIndexOfSolveLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "solve_language");
          final int _cursorIndexOfDisplayModules = CursorUtil.getColumnIndexOrThrow(_cursor, "displayModules");
          final int _cursorIndexOfHasHighlightAnnotation = CursorUtil.getColumnIndexOrThrow(_cursor, "hasHighlightAnnotation");
          final int _cursorIndexOfVisualAnnotationsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "visualAnnotationsStatus");
          final int _cursorIndexOfVisualAnnotations = CursorUtil.getColumnIndexOrThrow(_cursor, "visualAnnotations");
          final int _cursorIndexOfAnswerJsonWithReferences = CursorUtil.getColumnIndexOrThrow(_cursor, "answerJsonWithReferences");
          // Rows with NULL streamContent never satisfy LIKE, so every returned entity has non-null
          // stream text.
          final List<AnswerAttemptEntity> _result = new ArrayList<AnswerAttemptEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnswerAttemptEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpAnswerId;
            _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
            final String _tmpFromAnswerId;
            if (_cursor.isNull(_cursorIndexOfFromAnswerId)) {
              _tmpFromAnswerId = null;
            } else {
              _tmpFromAnswerId = _cursor.getString(_cursorIndexOfFromAnswerId);
            }
            final int _tmpAttemptNo;
            _tmpAttemptNo = _cursor.getInt(_cursorIndexOfAttemptNo);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpQuestionType;
            _tmpQuestionType = _cursor.getInt(_cursorIndexOfQuestionType);
            final String _tmpRenderType;
            if (_cursor.isNull(_cursorIndexOfRenderType)) {
              _tmpRenderType = null;
            } else {
              _tmpRenderType = _cursor.getString(_cursorIndexOfRenderType);
            }
            final String _tmpStreamContent;
            if (_cursor.isNull(_cursorIndexOfStreamContent)) {
              _tmpStreamContent = null;
            } else {
              _tmpStreamContent = _cursor.getString(_cursorIndexOfStreamContent);
            }
            final String _tmpThinking;
            if (_cursor.isNull(_cursorIndexOfThinking)) {
              _tmpThinking = null;
            } else {
              _tmpThinking = _cursor.getString(_cursorIndexOfThinking);
            }
            final String _tmpSelectedTags;
            if (_cursor.isNull(_cursorIndexOfSelectedTags)) {
              _tmpSelectedTags = null;
            } else {
              _tmpSelectedTags = _cursor.getString(_cursorIndexOfSelectedTags);
            }
            final String _tmpUserInput;
            if (_cursor.isNull(_cursorIndexOfUserInput)) {
              _tmpUserInput = null;
            } else {
              _tmpUserInput = _cursor.getString(_cursorIndexOfUserInput);
            }
            final String _tmpImageUrls;
            if (_cursor.isNull(_cursorIndexOfImageUrls)) {
              _tmpImageUrls = null;
            } else {
              _tmpImageUrls = _cursor.getString(_cursorIndexOfImageUrls);
            }
            final String _tmpFeedback;
            if (_cursor.isNull(_cursorIndexOfFeedback)) {
              _tmpFeedback = null;
            } else {
              _tmpFeedback = _cursor.getString(_cursorIndexOfFeedback);
            }
            final String _tmpAnswerDisplayModel;
            if (_cursor.isNull(_cursorIndexOfAnswerDisplayModel)) {
              _tmpAnswerDisplayModel = null;
            } else {
              _tmpAnswerDisplayModel = _cursor.getString(_cursorIndexOfAnswerDisplayModel);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpExtra;
            if (_cursor.isNull(_cursorIndexOfExtra)) {
              _tmpExtra = null;
            } else {
              _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
            }
            final int _tmpSchemaVersion;
            _tmpSchemaVersion = _cursor.getInt(_cursorIndexOfSchemaVersion);
            final int _tmpIsLegacyData;
            _tmpIsLegacyData = _cursor.getInt(_cursorIndexOfIsLegacyData);
            final String _tmpSolveLanguage;
            if (_cursor.isNull(_cursorIndexOfSolveLanguage)) {
              _tmpSolveLanguage = null;
            } else {
              _tmpSolveLanguage = _cursor.getString(_cursorIndexOfSolveLanguage);
            }
            final String _tmpDisplayModules;
            _tmpDisplayModules = _cursor.getString(_cursorIndexOfDisplayModules);
            final boolean _tmpHasHighlightAnnotation;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasHighlightAnnotation);
            _tmpHasHighlightAnnotation = _tmp != 0;
            final String _tmpVisualAnnotationsStatus;
            _tmpVisualAnnotationsStatus = _cursor.getString(_cursorIndexOfVisualAnnotationsStatus);
            final String _tmpVisualAnnotations;
            _tmpVisualAnnotations = _cursor.getString(_cursorIndexOfVisualAnnotations);
            final String _tmpAnswerJsonWithReferences;
            _tmpAnswerJsonWithReferences = _cursor.getString(_cursorIndexOfAnswerJsonWithReferences);
            _item = new AnswerAttemptEntity(_tmpId,_tmpQuestionId,_tmpAnswerId,_tmpFromAnswerId,_tmpAttemptNo,_tmpStatus,_tmpQuestionType,_tmpRenderType,_tmpStreamContent,_tmpThinking,_tmpSelectedTags,_tmpUserInput,_tmpImageUrls,_tmpFeedback,_tmpAnswerDisplayModel,_tmpCreatedAt,_tmpUpdatedAt,_tmpExtra,_tmpSchemaVersion,_tmpIsLegacyData,_tmpSolveLanguage,_tmpDisplayModules,_tmpHasHighlightAnnotation,_tmpVisualAnnotationsStatus,_tmpVisualAnnotations,_tmpAnswerJsonWithReferences);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Finds at most 50 rows flagged with hasHighlightAnnotation equal to 1 whose annotation status
  // is one of the two literal values in the query, newest first. Any other status text, including
  // different letter case, is excluded, because IN compares exactly.
  @Override
  public Object getHighlightAnnotationGeneratingAttemptKeys(
      final Continuation<? super List<AttemptKey>> continuation) {
    final String _sql = "\n"
            + "        SELECT questionId, answerId\n"
            + "        FROM answer_attempts\n"
            + "        WHERE hasHighlightAnnotation = 1\n"
            + "          AND visualAnnotationsStatus IN ('processing', 'generating')\n"
            + "        ORDER BY updatedAt DESC\n"
            + "        LIMIT 50\n"
            + "        ";
    // No placeholders, since all filter values are literals in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AttemptKey>>() {
      @Override
      @NonNull
      public List<AttemptKey> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfQuestionId = 0;
          final int _cursorIndexOfAnswerId = 1;
          // Only the two key columns are read, at fixed positions 0 and 1 of the SELECT list.
          final List<AttemptKey> _result = new ArrayList<AttemptKey>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AttemptKey _item;
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpAnswerId;
            _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
            _item = new AttemptKey(_tmpQuestionId,_tmpAnswerId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Joins attempts with the SolvedProblem table on question id and keeps questions where either
  // media status is the literal generating. For each such question, the correlated subquery keeps
  // only its highest attemptNo. Rows tying on that number all appear, and more than one
  // SolvedProblem row per question would repeat keys. The result is limited to 50, newest
  // updatedAt first.
  @Override
  public Object getQuestionMediaGeneratingAttemptKeys(
      final Continuation<? super List<AttemptKey>> continuation) {
    final String _sql = "\n"
            + "        SELECT a.questionId, a.answerId\n"
            + "        FROM answer_attempts a\n"
            + "        INNER JOIN SolvedProblem s ON s.question_id = a.questionId\n"
            + "        WHERE (s.html_video_status = 'generating' OR s.html_image_status = 'generating')\n"
            + "          AND a.attemptNo = (\n"
            + "              SELECT MAX(a2.attemptNo)\n"
            + "              FROM answer_attempts a2\n"
            + "              WHERE a2.questionId = a.questionId\n"
            + "          )\n"
            + "        ORDER BY a.updatedAt DESC\n"
            + "        LIMIT 50\n"
            + "        ";
    // No arguments are bound; the status literal and the limit are part of the SQL text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AttemptKey>>() {
      @Override
      @NonNull
      public List<AttemptKey> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfQuestionId = 0;
          final int _cursorIndexOfAnswerId = 1;
          // Columns 0 and 1 are the aliased a.questionId and a.answerId, so fixed positions are
          // used here as well.
          final List<AttemptKey> _result = new ArrayList<AttemptKey>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AttemptKey _item;
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpAnswerId;
            _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
            _item = new AttemptKey(_tmpQuestionId,_tmpAnswerId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns an empty list because no column needs a type converter: every value is bound and read
  // as text, a long, an int or a 1/0 flag.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
