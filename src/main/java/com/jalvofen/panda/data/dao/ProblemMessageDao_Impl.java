/*
 * Stores and reads conversations and their messages in two SQLite tables, `problem_conversation`
 * and `problem_message`, through Room. The constructor builds six statement adapters once, and the
 * insert, delete and update methods each run one of them inside a write transaction. Read methods
 * bind their arguments into a pooled RoomSQLiteQuery, map each cursor row field by field into
 * ProblemConversation or ProblemMessage, then close the cursor and release the query. The three
 * methods that return ConversationWithMessages first read conversation rows and collect their ids
 * into a LongSparseArray. They then call the relation fetcher, which fills each id's message list
 * with one IN query, all inside one transaction. The interface methods take a Continuation and
 * return Object, so Kotlin callers see them as suspend functions whose result arrives when
 * CoroutinesRoom.execute resumes them.
 */
package com.jalvofen.panda.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalvofen.panda.data.model.entity.ConversationWithMessages;
import com.jalvofen.panda.data.model.entity.ProblemConversation;
import com.jalvofen.panda.data.model.entity.ProblemMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements ProblemMessageDao with only final fields, all assigned once in the constructor. Every
 * operation goes through `__db` or one of the adapters built from it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProblemMessageDao_Impl implements ProblemMessageDao {
  // The database that every adapter, query and transaction in this class runs against. The
  // constructor hands it to each adapter, so their statements are compiled on this same database.
  public final RoomDatabase __db;

  // Writes a whole conversation row with replace-on-conflict semantics; used only by
  // insertConversation.
  public final EntityInsertionAdapter<ProblemConversation> __insertionAdapterOfProblemConversation;

  // Writes a whole message row with replace-on-conflict semantics; used only by insertMessage.
  public final EntityInsertionAdapter<ProblemMessage> __insertionAdapterOfProblemMessage;

  // Deletes a conversation row matched by its `id` alone; used by deleteConversation.
  public final EntityDeletionOrUpdateAdapter<ProblemConversation> __deletionAdapterOfProblemConversation;

  // Deletes a message row matched by its `pm_id` alone; used by deleteMessage.
  public final EntityDeletionOrUpdateAdapter<ProblemMessage> __deletionAdapterOfProblemMessage;

  // Overwrites every column of the conversation row whose `id` equals the entity's id; used by
  // updateConversation.
  public final EntityDeletionOrUpdateAdapter<ProblemConversation> __updateAdapterOfProblemConversation;

  // Overwrites every column of the message row whose `pm_id` equals the entity's id; used by
  // updateMessage.
  public final EntityDeletionOrUpdateAdapter<ProblemMessage> __updateAdapterOfProblemMessage;

  // Each adapter pairs a SQL string from createQuery with a bind method that fills its `?` slots
  // by position. The bind positions must follow the column list in that SQL exactly. If a column
  // is added, removed or moved, the SQL and the bind calls have to change together, or values land
  // in the wrong columns.
  public ProblemMessageDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProblemConversation = new EntityInsertionAdapter<ProblemConversation>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns an entity id of 0 into NULL, so the key column assigns the key for a
        // new row. Any other id is stored as given, and OR REPLACE removes an existing row that
        // conflicts with it. For example, id 0 inserts a fresh row, while id 7 replaces whatever
        // row already holds key 7.
        return "INSERT OR REPLACE INTO `problem_conversation` (`id`,`question_id`,`answerId`,`conversationTime`,`stepKey`,`stepContent`,`stepType`,`stepSequence`,`stepTitle`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      // Slots 1 to 9 follow the column order in the INSERT. Fields that can be null take bindNull,
      // so they are stored as SQL NULL instead of a default value.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ProblemConversation entity) {
        // The raw id goes into slot 1 even when it is 0; the nullif in the SQL is what turns 0
        // into NULL.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getQuestionId());
        // answerId is optional. A null here is stored as NULL, and the answer-filtered queries
        // only return such a row when they are given an empty answer id.
        if (entity.getAnswerId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAnswerId());
        }
        // conversationTime and questionId are bound with no null branch, unlike the optional step
        // fields around them.
        statement.bindString(4, entity.getConversationTime());
        if (entity.getStepKey() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getStepKey());
        }
        if (entity.getStepContent() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getStepContent());
        }
        if (entity.getStepType() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getStepType());
        }
        // stepSequence is an Integer. When present it is unboxed and stored through bindLong; the
        // read paths turn it back into an Integer with getInt.
        if (entity.getStepSequence() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getStepSequence());
        }
        if (entity.getStepTitle() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getStepTitle());
        }
      }
    };
    this.__insertionAdapterOfProblemMessage = new EntityInsertionAdapter<ProblemMessage>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Same pattern as the conversation insert: a pm_id of 0 becomes NULL so the key column
        // assigns a new key, and a nonzero pm_id replaces the row that conflicts with it. All
        // thirteen slots follow this column order.
        return "INSERT OR REPLACE INTO `problem_message` (`pm_id`,`pm_conversationId`,`pm_question_id`,`pm_answer_id`,`pm_content`,`pm_msgType`,`pm_role`,`pm_status`,`pm_localStatus`,`pm_command`,`pm_timestamp`,`pm_feedback`,`pm_view_length`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ProblemMessage entity) {
        statement.bindLong(1, entity.getId());
        // The owning conversation's id is bound as given. This adapter does not look up the
        // conversation row, so the caller supplies a meaningful value.
        statement.bindLong(2, entity.getConversationId());
        statement.bindString(3, entity.getQuestionId());
        if (entity.getAnswerId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAnswerId());
        }
        // content and role are bound with no null branch, while answerId, command, feedback and
        // viewLength each have one.
        statement.bindString(5, entity.getContent());
        // msgType, status and localStatus are primitive ints, so there is no null case to handle;
        // they are stored as integers.
        statement.bindLong(6, entity.getMsgType());
        statement.bindString(7, entity.getRole());
        statement.bindLong(8, entity.getStatus());
        statement.bindLong(9, entity.getLocalStatus());
        // command, feedback and viewLength are nullable Integers. A null is stored as NULL, which
        // the readers keep apart from 0 through isNull checks.
        if (entity.getCommand() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getCommand());
        }
        // The timestamp stored here is the sort key for both message-list queries, which order by
        // `pm_timestamp` ascending.
        statement.bindLong(11, entity.getTimestamp());
        if (entity.getFeedback() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getFeedback());
        }
        if (entity.getViewLength() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getViewLength());
        }
      }
    };
    this.__deletionAdapterOfProblemConversation = new EntityDeletionOrUpdateAdapter<ProblemConversation>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only the id is used; the entity's other fields are ignored. For example, a stale copy of
        // conversation 5 still deletes row 5, and an id that matches no row deletes nothing
        // without raising an error.
        return "DELETE FROM `problem_conversation` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ProblemConversation entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__deletionAdapterOfProblemMessage = new EntityDeletionOrUpdateAdapter<ProblemMessage>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Deletes by `pm_id` only, so the content of the passed message does not matter. A message
        // with no matching row changes nothing.
        return "DELETE FROM `problem_message` WHERE `pm_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ProblemMessage entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfProblemConversation = new EntityDeletionOrUpdateAdapter<ProblemConversation>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // SET rewrites every column, the key included, and WHERE picks the row by that same id, so
        // the key never changes. OR ABORT makes a constraint violation abort the statement and
        // throw out of handle(). A missing row simply updates zero rows.
        return "UPDATE OR ABORT `problem_conversation` SET `id` = ?,`question_id` = ?,`answerId` = ?,`conversationTime` = ?,`stepKey` = ?,`stepContent` = ?,`stepType` = ?,`stepSequence` = ?,`stepTitle` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ProblemConversation entity) {
        // Slots 1 to 9 mirror the insert binding, so the same null handling applies to each
        // column.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getQuestionId());
        if (entity.getAnswerId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAnswerId());
        }
        statement.bindString(4, entity.getConversationTime());
        if (entity.getStepKey() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getStepKey());
        }
        if (entity.getStepContent() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getStepContent());
        }
        if (entity.getStepType() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getStepType());
        }
        if (entity.getStepSequence() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getStepSequence());
        }
        if (entity.getStepTitle() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getStepTitle());
        }
        // Slot 10 is the WHERE key. It gets the same id as slot 1, which is why an update cannot
        // move a row to a new key.
        statement.bindLong(10, entity.getId());
      }
    };
    this.__updateAdapterOfProblemMessage = new EntityDeletionOrUpdateAdapter<ProblemMessage>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Message version of the full-row update: all thirteen columns are rewritten, and the row
        // is chosen by the same pm_id that is written back into slot 1.
        return "UPDATE OR ABORT `problem_message` SET `pm_id` = ?,`pm_conversationId` = ?,`pm_question_id` = ?,`pm_answer_id` = ?,`pm_content` = ?,`pm_msgType` = ?,`pm_role` = ?,`pm_status` = ?,`pm_localStatus` = ?,`pm_command` = ?,`pm_timestamp` = ?,`pm_feedback` = ?,`pm_view_length` = ? WHERE `pm_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ProblemMessage entity) {
        // Slots 1 to 13 repeat the message insert binding column for column.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getConversationId());
        statement.bindString(3, entity.getQuestionId());
        if (entity.getAnswerId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAnswerId());
        }
        statement.bindString(5, entity.getContent());
        statement.bindLong(6, entity.getMsgType());
        statement.bindString(7, entity.getRole());
        statement.bindLong(8, entity.getStatus());
        statement.bindLong(9, entity.getLocalStatus());
        if (entity.getCommand() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getCommand());
        }
        statement.bindLong(11, entity.getTimestamp());
        if (entity.getFeedback() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getFeedback());
        }
        if (entity.getViewLength() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getViewLength());
        }
        // Slot 14 feeds the WHERE clause with the entity's own id, matching slot 1.
        statement.bindLong(14, entity.getId());
      }
    };
  }

  // Returns an empty list because every column here maps directly to a String, long or Integer
  // without any type converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Passing true to CoroutinesRoom.execute runs the callable in the database's transaction context
  // and suspends the caller until it finishes. The result is the row id that insertAndReturnId
  // reports for the written row; for example, an entity with id 0 comes back with the newly
  // assigned key.
  @Override
  public Object insertConversation(final ProblemConversation conversation,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls back, so no partial write remains. The exception then reaches the
        // suspended caller.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfProblemConversation.insertAndReturnId(conversation);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same flow as insertConversation, but for a message row: replace-on-conflict insert in a
  // transaction, then the reported row id is returned.
  @Override
  public Object insertMessage(final ProblemMessage message,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The begin, mark-successful, end order matches the other writes; a failure before the
        // mark leaves the database unchanged.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfProblemMessage.insertAndReturnId(message);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // handle() returns a count of affected rows, which is dropped here. The caller therefore cannot
  // tell a deleted row from an id that matched nothing; both return Unit.
  @Override
  public Object deleteConversation(final ProblemConversation conversation,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs `DELETE ... WHERE id = ?` with the conversation's id inside the transaction
          // opened just above.
          __deletionAdapterOfProblemConversation.handle(conversation);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes only the `problem_message` row whose pm_id matches the message's id; other rows of its
  // conversation stay untouched.
  @Override
  public Object deleteMessage(final ProblemMessage message,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Deletes inside the transaction; a thrown error skips the mark and rolls back in the
          // finally block.
          __deletionAdapterOfProblemMessage.handle(message);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns every conversation with this question id, or an empty list when none match. The SQL
  // has no ORDER BY, so callers get rows in whatever order SQLite yields.
  @Override
  public Object getConversationsByQuestionId(final String questionId,
      final Continuation<? super List<ProblemConversation>> $completion) {
    final String _sql = "SELECT * FROM problem_conversation WHERE question_id = ?";
    // Takes a pooled query with one argument slot. It is released in the callable's finally block
    // after the cursor is read, so it cannot be reused after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, questionId);
    // The signal goes to CoroutinesRoom.execute, which cancels it when the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction is opened, because a single SELECT reads one consistent snapshot
    // by itself.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ProblemConversation>>() {
      @Override
      @NonNull
      public List<ProblemConversation> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
          // throws if a named column is absent, so renaming a column in the table breaks every
          // read here until these names change too.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
          final int _cursorIndexOfAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "answerId");
          final int _cursorIndexOfConversationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationTime");
          final int _cursorIndexOfStepKey = CursorUtil.getColumnIndexOrThrow(_cursor, "stepKey");
          final int _cursorIndexOfStepContent = CursorUtil.getColumnIndexOrThrow(_cursor, "stepContent");
          final int _cursorIndexOfStepType = CursorUtil.getColumnIndexOrThrow(_cursor, "stepType");
          final int _cursorIndexOfStepSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "stepSequence");
          final int _cursorIndexOfStepTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "stepTitle");
          // The list is sized from the cursor's row count, so the loop below fills it without
          // regrowing.
          final List<ProblemConversation> _result = new ArrayList<ProblemConversation>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ProblemConversation _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpAnswerId;
            // Each optional column is tested with isNull before it is read. This keeps NULL
            // distinct from a value; for stepSequence in particular, getInt has no way to return
            // null.
            if (_cursor.isNull(_cursorIndexOfAnswerId)) {
              _tmpAnswerId = null;
            } else {
              _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
            }
            final String _tmpConversationTime;
            _tmpConversationTime = _cursor.getString(_cursorIndexOfConversationTime);
            final String _tmpStepKey;
            if (_cursor.isNull(_cursorIndexOfStepKey)) {
              _tmpStepKey = null;
            } else {
              _tmpStepKey = _cursor.getString(_cursorIndexOfStepKey);
            }
            final String _tmpStepContent;
            if (_cursor.isNull(_cursorIndexOfStepContent)) {
              _tmpStepContent = null;
            } else {
              _tmpStepContent = _cursor.getString(_cursorIndexOfStepContent);
            }
            final String _tmpStepType;
            if (_cursor.isNull(_cursorIndexOfStepType)) {
              _tmpStepType = null;
            } else {
              _tmpStepType = _cursor.getString(_cursorIndexOfStepType);
            }
            final Integer _tmpStepSequence;
            if (_cursor.isNull(_cursorIndexOfStepSequence)) {
              _tmpStepSequence = null;
            } else {
              _tmpStepSequence = _cursor.getInt(_cursorIndexOfStepSequence);
            }
            final String _tmpStepTitle;
            if (_cursor.isNull(_cursorIndexOfStepTitle)) {
              _tmpStepTitle = null;
            } else {
              _tmpStepTitle = _cursor.getString(_cursorIndexOfStepTitle);
            }
            // Arguments are passed by position, so their order must match ProblemConversation's
            // constructor parameters exactly.
            _item = new ProblemConversation(_tmpId,_tmpQuestionId,_tmpAnswerId,_tmpConversationTime,_tmpStepKey,_tmpStepContent,_tmpStepType,_tmpStepSequence,_tmpStepTitle);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query happen in finally, so both run even
          // when mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Filters conversations by question and, optionally, by answer. For example, questionId "q1"
  // with answerId "a2" returns only q1 rows whose answerId is "a2". The same question with
  // answerId "" returns all q1 rows, including those whose answerId is NULL.
  @Override
  public Object getConversationsByAnswerId(final String questionId, final String answerId,
      final Continuation<? super List<ProblemConversation>> $completion) {
    // The answer id fills two slots. `answerId = ?` does the normal match, while `? = ''` makes
    // the whole parenthesis true when an empty string is passed. A NULL answerId never equals a
    // non-empty value, so such rows only appear in the empty-string case.
    final String _sql = "SELECT * FROM problem_conversation WHERE question_id = ? AND (answerId = ? OR ? = '')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, questionId);
    _argIndex = 2;
    // Slots 2 and 3 both receive answerId; the second copy drives the empty-string test.
    _statement.bindString(_argIndex, answerId);
    _argIndex = 3;
    _statement.bindString(_argIndex, answerId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ProblemConversation>>() {
      @Override
      @NonNull
      public List<ProblemConversation> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
          final int _cursorIndexOfAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "answerId");
          final int _cursorIndexOfConversationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationTime");
          final int _cursorIndexOfStepKey = CursorUtil.getColumnIndexOrThrow(_cursor, "stepKey");
          final int _cursorIndexOfStepContent = CursorUtil.getColumnIndexOrThrow(_cursor, "stepContent");
          final int _cursorIndexOfStepType = CursorUtil.getColumnIndexOrThrow(_cursor, "stepType");
          final int _cursorIndexOfStepSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "stepSequence");
          final int _cursorIndexOfStepTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "stepTitle");
          // Built the same way as in getConversationsByQuestionId; an empty list means no row
          // passed the filter.
          final List<ProblemConversation> _result = new ArrayList<ProblemConversation>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ProblemConversation _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpAnswerId;
            if (_cursor.isNull(_cursorIndexOfAnswerId)) {
              _tmpAnswerId = null;
            } else {
              _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
            }
            final String _tmpConversationTime;
            _tmpConversationTime = _cursor.getString(_cursorIndexOfConversationTime);
            final String _tmpStepKey;
            if (_cursor.isNull(_cursorIndexOfStepKey)) {
              _tmpStepKey = null;
            } else {
              _tmpStepKey = _cursor.getString(_cursorIndexOfStepKey);
            }
            final String _tmpStepContent;
            if (_cursor.isNull(_cursorIndexOfStepContent)) {
              _tmpStepContent = null;
            } else {
              _tmpStepContent = _cursor.getString(_cursorIndexOfStepContent);
            }
            final String _tmpStepType;
            if (_cursor.isNull(_cursorIndexOfStepType)) {
              _tmpStepType = null;
            } else {
              _tmpStepType = _cursor.getString(_cursorIndexOfStepType);
            }
            final Integer _tmpStepSequence;
            if (_cursor.isNull(_cursorIndexOfStepSequence)) {
              _tmpStepSequence = null;
            } else {
              _tmpStepSequence = _cursor.getInt(_cursorIndexOfStepSequence);
            }
            final String _tmpStepTitle;
            if (_cursor.isNull(_cursorIndexOfStepTitle)) {
              _tmpStepTitle = null;
            } else {
              _tmpStepTitle = _cursor.getString(_cursorIndexOfStepTitle);
            }
            _item = new ProblemConversation(_tmpId,_tmpQuestionId,_tmpAnswerId,_tmpConversationTime,_tmpStepKey,_tmpStepContent,_tmpStepType,_tmpStepSequence,_tmpStepTitle);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one conversation by primary key. It resolves to null when no row has this id.
  @Override
  public Object getConversationById(final long id,
      final Continuation<? super ProblemConversation> $completion) {
    final String _sql = "SELECT * FROM problem_conversation WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ProblemConversation>() {
      @Override
      @Nullable
      public ProblemConversation call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
          final int _cursorIndexOfAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "answerId");
          final int _cursorIndexOfConversationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationTime");
          final int _cursorIndexOfStepKey = CursorUtil.getColumnIndexOrThrow(_cursor, "stepKey");
          final int _cursorIndexOfStepContent = CursorUtil.getColumnIndexOrThrow(_cursor, "stepContent");
          final int _cursorIndexOfStepType = CursorUtil.getColumnIndexOrThrow(_cursor, "stepType");
          final int _cursorIndexOfStepSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "stepSequence");
          final int _cursorIndexOfStepTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "stepTitle");
          final ProblemConversation _result;
          // moveToFirst is false on an empty cursor, which selects the null branch; when it is
          // true only the first row is read.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpAnswerId;
            if (_cursor.isNull(_cursorIndexOfAnswerId)) {
              _tmpAnswerId = null;
            } else {
              _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
            }
            final String _tmpConversationTime;
            _tmpConversationTime = _cursor.getString(_cursorIndexOfConversationTime);
            final String _tmpStepKey;
            if (_cursor.isNull(_cursorIndexOfStepKey)) {
              _tmpStepKey = null;
            } else {
              _tmpStepKey = _cursor.getString(_cursorIndexOfStepKey);
            }
            final String _tmpStepContent;
            if (_cursor.isNull(_cursorIndexOfStepContent)) {
              _tmpStepContent = null;
            } else {
              _tmpStepContent = _cursor.getString(_cursorIndexOfStepContent);
            }
            final String _tmpStepType;
            if (_cursor.isNull(_cursorIndexOfStepType)) {
              _tmpStepType = null;
            } else {
              _tmpStepType = _cursor.getString(_cursorIndexOfStepType);
            }
            final Integer _tmpStepSequence;
            if (_cursor.isNull(_cursorIndexOfStepSequence)) {
              _tmpStepSequence = null;
            } else {
              _tmpStepSequence = _cursor.getInt(_cursorIndexOfStepSequence);
            }
            final String _tmpStepTitle;
            if (_cursor.isNull(_cursorIndexOfStepTitle)) {
              _tmpStepTitle = null;
            } else {
              _tmpStepTitle = _cursor.getString(_cursorIndexOfStepTitle);
            }
            _result = new ProblemConversation(_tmpId,_tmpQuestionId,_tmpAnswerId,_tmpConversationTime,_tmpStepKey,_tmpStepContent,_tmpStepType,_tmpStepSequence,_tmpStepTitle);
          } else {
            // This null is what the caller receives for a missing id, so callers must handle a
            // null result.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the messages of one conversation sorted by ascending timestamp. Messages with equal
  // timestamps have no defined order among themselves, and an unknown conversation id yields an
  // empty list.
  @Override
  public Object getMessagesByConversationId(final long conversationId,
      final Continuation<? super List<ProblemMessage>> $completion) {
    final String _sql = "SELECT * FROM problem_message WHERE pm_conversationId = ? ORDER BY pm_timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The conversation id is a long, so it is bound with bindLong to match the integer column.
    _statement.bindLong(_argIndex, conversationId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ProblemMessage>>() {
      @Override
      @NonNull
      public List<ProblemMessage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Message column names carry a `pm_` prefix; each name here must match the table
          // exactly, or getColumnIndexOrThrow throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_id");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_conversationId");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_question_id");
          final int _cursorIndexOfAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_answer_id");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_content");
          final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_msgType");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_role");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_status");
          final int _cursorIndexOfLocalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_localStatus");
          final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_command");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_timestamp");
          final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_feedback");
          final int _cursorIndexOfViewLength = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_view_length");
          final List<ProblemMessage> _result = new ArrayList<ProblemMessage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ProblemMessage _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpConversationId;
            _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpAnswerId;
            if (_cursor.isNull(_cursorIndexOfAnswerId)) {
              _tmpAnswerId = null;
            } else {
              _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
            }
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final int _tmpMsgType;
            // msgType, status and localStatus are read straight into ints with no null check; the
            // command, feedback and viewLength reads below keep NULL as null.
            _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
            final String _tmpRole;
            _tmpRole = _cursor.getString(_cursorIndexOfRole);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpLocalStatus;
            _tmpLocalStatus = _cursor.getInt(_cursorIndexOfLocalStatus);
            final Integer _tmpCommand;
            if (_cursor.isNull(_cursorIndexOfCommand)) {
              _tmpCommand = null;
            } else {
              _tmpCommand = _cursor.getInt(_cursorIndexOfCommand);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final Integer _tmpFeedback;
            if (_cursor.isNull(_cursorIndexOfFeedback)) {
              _tmpFeedback = null;
            } else {
              _tmpFeedback = _cursor.getInt(_cursorIndexOfFeedback);
            }
            final Integer _tmpViewLength;
            if (_cursor.isNull(_cursorIndexOfViewLength)) {
              _tmpViewLength = null;
            } else {
              _tmpViewLength = _cursor.getInt(_cursorIndexOfViewLength);
            }
            // Positional constructor call: the order of the thirteen values must match
            // ProblemMessage's constructor.
            _item = new ProblemMessage(_tmpId,_tmpConversationId,_tmpQuestionId,_tmpAnswerId,_tmpContent,_tmpMsgType,_tmpRole,_tmpStatus,_tmpLocalStatus,_tmpCommand,_tmpTimestamp,_tmpFeedback,_tmpViewLength);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one message by pm_id and resolves to null when no row has that id.
  @Override
  public Object getMessageById(final long id, final Continuation<? super ProblemMessage> $completion) {
    final String _sql = "SELECT * FROM problem_message WHERE pm_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ProblemMessage>() {
      @Override
      @Nullable
      public ProblemMessage call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_id");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_conversationId");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_question_id");
          final int _cursorIndexOfAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_answer_id");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_content");
          final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_msgType");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_role");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_status");
          final int _cursorIndexOfLocalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_localStatus");
          final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_command");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_timestamp");
          final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_feedback");
          final int _cursorIndexOfViewLength = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_view_length");
          final ProblemMessage _result;
          // An empty cursor makes moveToFirst false, which leads to the null result below.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpConversationId;
            _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpAnswerId;
            if (_cursor.isNull(_cursorIndexOfAnswerId)) {
              _tmpAnswerId = null;
            } else {
              _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
            }
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final int _tmpMsgType;
            _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
            final String _tmpRole;
            _tmpRole = _cursor.getString(_cursorIndexOfRole);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpLocalStatus;
            _tmpLocalStatus = _cursor.getInt(_cursorIndexOfLocalStatus);
            final Integer _tmpCommand;
            if (_cursor.isNull(_cursorIndexOfCommand)) {
              _tmpCommand = null;
            } else {
              _tmpCommand = _cursor.getInt(_cursorIndexOfCommand);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final Integer _tmpFeedback;
            if (_cursor.isNull(_cursorIndexOfFeedback)) {
              _tmpFeedback = null;
            } else {
              _tmpFeedback = _cursor.getInt(_cursorIndexOfFeedback);
            }
            final Integer _tmpViewLength;
            if (_cursor.isNull(_cursorIndexOfViewLength)) {
              _tmpViewLength = null;
            } else {
              _tmpViewLength = _cursor.getInt(_cursorIndexOfViewLength);
            }
            _result = new ProblemMessage(_tmpId,_tmpConversationId,_tmpQuestionId,_tmpAnswerId,_tmpContent,_tmpMsgType,_tmpRole,_tmpStatus,_tmpLocalStatus,_tmpCommand,_tmpTimestamp,_tmpFeedback,_tmpViewLength);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Loads one conversation together with all of its messages. Passing true runs the work in a
  // transaction, so the conversation row and the message query that follows see the same data. The
  // result is null when the id is unknown.
  @Override
  public Object getConversationWithMessagesById(final long conversationId,
      final Continuation<? super ConversationWithMessages> $completion) {
    final String _sql = "SELECT * FROM problem_conversation WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, conversationId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<ConversationWithMessages>() {
      @Override
      @Nullable
      public ConversationWithMessages call() throws Exception {
        // The explicit transaction spans both the parent SELECT and the relation fetch. Without
        // it, a write between the two reads could pair a conversation with messages that do not
        // match it.
        __db.beginTransaction();
        try {
          // This cursor is walked twice, first for keys and then for building the result. The true
          // argument lets DBUtil.query copy it when needed.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
            final int _cursorIndexOfAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "answerId");
            final int _cursorIndexOfConversationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationTime");
            final int _cursorIndexOfStepKey = CursorUtil.getColumnIndexOrThrow(_cursor, "stepKey");
            final int _cursorIndexOfStepContent = CursorUtil.getColumnIndexOrThrow(_cursor, "stepContent");
            final int _cursorIndexOfStepType = CursorUtil.getColumnIndexOrThrow(_cursor, "stepType");
            final int _cursorIndexOfStepSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "stepSequence");
            final int _cursorIndexOfStepTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "stepTitle");
            // Maps each conversation id to its message list. Every id gets an empty list before
            // the fetch, so a conversation without messages ends up with an empty list rather than
            // null.
            final LongSparseArray<ArrayList<ProblemMessage>> _collectionMessages = new LongSparseArray<ArrayList<ProblemMessage>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
              // The containsKey guard gives each id a single list even if the cursor repeated an
              // id.
              if (!_collectionMessages.containsKey(_tmpKey)) {
                _collectionMessages.put(_tmpKey, new ArrayList<ProblemMessage>());
              }
            }
            // Rewinds to before the first row so the second pass starts at the beginning; without
            // this, moveToFirst and moveToNext would continue from past the last row.
            _cursor.moveToPosition(-1);
            // Fills the lists in `_collectionMessages` in place with one IN query over all the
            // collected ids; it returns nothing.
            __fetchRelationshipproblemMessageAscomJalvofenPandaDataModelEntityProblemMessage(_collectionMessages);
            final ConversationWithMessages _result;
            // Only the first row is used; a missing id gives the null branch below.
            if (_cursor.moveToFirst()) {
              final ProblemConversation _tmpConversation;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpQuestionId;
              _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
              final String _tmpAnswerId;
              if (_cursor.isNull(_cursorIndexOfAnswerId)) {
                _tmpAnswerId = null;
              } else {
                _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
              }
              final String _tmpConversationTime;
              _tmpConversationTime = _cursor.getString(_cursorIndexOfConversationTime);
              final String _tmpStepKey;
              if (_cursor.isNull(_cursorIndexOfStepKey)) {
                _tmpStepKey = null;
              } else {
                _tmpStepKey = _cursor.getString(_cursorIndexOfStepKey);
              }
              final String _tmpStepContent;
              if (_cursor.isNull(_cursorIndexOfStepContent)) {
                _tmpStepContent = null;
              } else {
                _tmpStepContent = _cursor.getString(_cursorIndexOfStepContent);
              }
              final String _tmpStepType;
              if (_cursor.isNull(_cursorIndexOfStepType)) {
                _tmpStepType = null;
              } else {
                _tmpStepType = _cursor.getString(_cursorIndexOfStepType);
              }
              final Integer _tmpStepSequence;
              if (_cursor.isNull(_cursorIndexOfStepSequence)) {
                _tmpStepSequence = null;
              } else {
                _tmpStepSequence = _cursor.getInt(_cursorIndexOfStepSequence);
              }
              final String _tmpStepTitle;
              if (_cursor.isNull(_cursorIndexOfStepTitle)) {
                _tmpStepTitle = null;
              } else {
                _tmpStepTitle = _cursor.getString(_cursorIndexOfStepTitle);
              }
              _tmpConversation = new ProblemConversation(_tmpId,_tmpQuestionId,_tmpAnswerId,_tmpConversationTime,_tmpStepKey,_tmpStepContent,_tmpStepType,_tmpStepSequence,_tmpStepTitle);
              final ArrayList<ProblemMessage> _tmpMessagesCollection;
              final long _tmpKey_1;
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
              // The lookup cannot return null here, because the first pass put a list for every id
              // in the cursor.
              _tmpMessagesCollection = _collectionMessages.get(_tmpKey_1);
              _result = new ConversationWithMessages(_tmpConversation,_tmpMessagesCollection);
            } else {
              _result = null;
            }
            // The transaction is marked successful even when the result is null. It made no
            // writes, so this only ends it normally.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns each conversation of a question paired with its messages. All reads happen in one
  // transaction, so every message list matches the conversation rows read. No matches gives an
  // empty list.
  @Override
  public Object getConversationsWithMessagesByQuestionId(final String questionId,
      final Continuation<? super List<ConversationWithMessages>> $completion) {
    final String _sql = "SELECT * FROM problem_conversation WHERE question_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, questionId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<ConversationWithMessages>>() {
      @Override
      @NonNull
      public List<ConversationWithMessages> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
            final int _cursorIndexOfAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "answerId");
            final int _cursorIndexOfConversationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationTime");
            final int _cursorIndexOfStepKey = CursorUtil.getColumnIndexOrThrow(_cursor, "stepKey");
            final int _cursorIndexOfStepContent = CursorUtil.getColumnIndexOrThrow(_cursor, "stepContent");
            final int _cursorIndexOfStepType = CursorUtil.getColumnIndexOrThrow(_cursor, "stepType");
            final int _cursorIndexOfStepSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "stepSequence");
            final int _cursorIndexOfStepTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "stepTitle");
            final LongSparseArray<ArrayList<ProblemMessage>> _collectionMessages = new LongSparseArray<ArrayList<ProblemMessage>>();
            // First pass: records every conversation id so that a single relation query can fetch
            // messages for all of them at once.
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
              if (!_collectionMessages.containsKey(_tmpKey)) {
                _collectionMessages.put(_tmpKey, new ArrayList<ProblemMessage>());
              }
            }
            // The cursor must be rewound before the second loop, or moveToNext would find no rows
            // and the result would be empty.
            _cursor.moveToPosition(-1);
            __fetchRelationshipproblemMessageAscomJalvofenPandaDataModelEntityProblemMessage(_collectionMessages);
            // The capacity comes from the cursor's row count, one entry per conversation row.
            final List<ConversationWithMessages> _result = new ArrayList<ConversationWithMessages>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final ConversationWithMessages _item;
              final ProblemConversation _tmpConversation;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpQuestionId;
              _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
              final String _tmpAnswerId;
              if (_cursor.isNull(_cursorIndexOfAnswerId)) {
                _tmpAnswerId = null;
              } else {
                _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
              }
              final String _tmpConversationTime;
              _tmpConversationTime = _cursor.getString(_cursorIndexOfConversationTime);
              final String _tmpStepKey;
              if (_cursor.isNull(_cursorIndexOfStepKey)) {
                _tmpStepKey = null;
              } else {
                _tmpStepKey = _cursor.getString(_cursorIndexOfStepKey);
              }
              final String _tmpStepContent;
              if (_cursor.isNull(_cursorIndexOfStepContent)) {
                _tmpStepContent = null;
              } else {
                _tmpStepContent = _cursor.getString(_cursorIndexOfStepContent);
              }
              final String _tmpStepType;
              if (_cursor.isNull(_cursorIndexOfStepType)) {
                _tmpStepType = null;
              } else {
                _tmpStepType = _cursor.getString(_cursorIndexOfStepType);
              }
              final Integer _tmpStepSequence;
              if (_cursor.isNull(_cursorIndexOfStepSequence)) {
                _tmpStepSequence = null;
              } else {
                _tmpStepSequence = _cursor.getInt(_cursorIndexOfStepSequence);
              }
              final String _tmpStepTitle;
              if (_cursor.isNull(_cursorIndexOfStepTitle)) {
                _tmpStepTitle = null;
              } else {
                _tmpStepTitle = _cursor.getString(_cursorIndexOfStepTitle);
              }
              _tmpConversation = new ProblemConversation(_tmpId,_tmpQuestionId,_tmpAnswerId,_tmpConversationTime,_tmpStepKey,_tmpStepContent,_tmpStepType,_tmpStepSequence,_tmpStepTitle);
              final ArrayList<ProblemMessage> _tmpMessagesCollection;
              final long _tmpKey_1;
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
              // Each conversation shares the list object that the fetcher filled for its id.
              _tmpMessagesCollection = _collectionMessages.get(_tmpKey_1);
              _item = new ConversationWithMessages(_tmpConversation,_tmpMessagesCollection);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Like getConversationsWithMessagesByQuestionId, but with the optional answer filter. For
  // example, ("q1", "a2") pairs only q1 conversations whose answerId is "a2" with their messages,
  // while ("q1", "") includes every q1 conversation. The filter applies to conversations only;
  // each one's full message list is attached.
  @Override
  public Object getConversationsWithMessagesByAnswerId(final String questionId,
      final String answerId,
      final Continuation<? super List<ConversationWithMessages>> $completion) {
    final String _sql = "SELECT * FROM problem_conversation WHERE question_id = ? AND (answerId = ? OR ? = '')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, questionId);
    _argIndex = 2;
    // answerId goes into both slot 2 and slot 3, the second copy serving the `? = ''` test that
    // disables the filter.
    _statement.bindString(_argIndex, answerId);
    _argIndex = 3;
    _statement.bindString(_argIndex, answerId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<ConversationWithMessages>>() {
      @Override
      @NonNull
      public List<ConversationWithMessages> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
            final int _cursorIndexOfAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "answerId");
            final int _cursorIndexOfConversationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationTime");
            final int _cursorIndexOfStepKey = CursorUtil.getColumnIndexOrThrow(_cursor, "stepKey");
            final int _cursorIndexOfStepContent = CursorUtil.getColumnIndexOrThrow(_cursor, "stepContent");
            final int _cursorIndexOfStepType = CursorUtil.getColumnIndexOrThrow(_cursor, "stepType");
            final int _cursorIndexOfStepSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "stepSequence");
            final int _cursorIndexOfStepTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "stepTitle");
            final LongSparseArray<ArrayList<ProblemMessage>> _collectionMessages = new LongSparseArray<ArrayList<ProblemMessage>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
              if (!_collectionMessages.containsKey(_tmpKey)) {
                _collectionMessages.put(_tmpKey, new ArrayList<ProblemMessage>());
              }
            }
            _cursor.moveToPosition(-1);
            // The relation fetch uses only conversation ids, so message rows are not filtered by
            // answer id here.
            __fetchRelationshipproblemMessageAscomJalvofenPandaDataModelEntityProblemMessage(_collectionMessages);
            final List<ConversationWithMessages> _result = new ArrayList<ConversationWithMessages>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final ConversationWithMessages _item;
              final ProblemConversation _tmpConversation;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpQuestionId;
              _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
              final String _tmpAnswerId;
              if (_cursor.isNull(_cursorIndexOfAnswerId)) {
                _tmpAnswerId = null;
              } else {
                _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
              }
              final String _tmpConversationTime;
              _tmpConversationTime = _cursor.getString(_cursorIndexOfConversationTime);
              final String _tmpStepKey;
              if (_cursor.isNull(_cursorIndexOfStepKey)) {
                _tmpStepKey = null;
              } else {
                _tmpStepKey = _cursor.getString(_cursorIndexOfStepKey);
              }
              final String _tmpStepContent;
              if (_cursor.isNull(_cursorIndexOfStepContent)) {
                _tmpStepContent = null;
              } else {
                _tmpStepContent = _cursor.getString(_cursorIndexOfStepContent);
              }
              final String _tmpStepType;
              if (_cursor.isNull(_cursorIndexOfStepType)) {
                _tmpStepType = null;
              } else {
                _tmpStepType = _cursor.getString(_cursorIndexOfStepType);
              }
              final Integer _tmpStepSequence;
              if (_cursor.isNull(_cursorIndexOfStepSequence)) {
                _tmpStepSequence = null;
              } else {
                _tmpStepSequence = _cursor.getInt(_cursorIndexOfStepSequence);
              }
              final String _tmpStepTitle;
              if (_cursor.isNull(_cursorIndexOfStepTitle)) {
                _tmpStepTitle = null;
              } else {
                _tmpStepTitle = _cursor.getString(_cursorIndexOfStepTitle);
              }
              _tmpConversation = new ProblemConversation(_tmpId,_tmpQuestionId,_tmpAnswerId,_tmpConversationTime,_tmpStepKey,_tmpStepContent,_tmpStepType,_tmpStepSequence,_tmpStepTitle);
              final ArrayList<ProblemMessage> _tmpMessagesCollection;
              final long _tmpKey_1;
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
              _tmpMessagesCollection = _collectionMessages.get(_tmpKey_1);
              _item = new ConversationWithMessages(_tmpConversation,_tmpMessagesCollection);
              _result.add(_item);
            }
            // Marks the read-only transaction successful so that endTransaction closes it
            // normally.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns one conversation's messages by ascending timestamp, optionally limited to one answer.
  // For example, (4, "a1") returns conversation 4's messages whose pm_answer_id is "a1", while (4,
  // "") returns all of conversation 4's messages, including those whose answer id is NULL.
  @Override
  public Object getMessagesByConversationIdAndAnswerId(final long conversationId,
      final String answerId, final Continuation<? super List<ProblemMessage>> $completion) {
    // `? = ''` is true only for an empty answer id, which makes the answer comparison irrelevant.
    // A NULL pm_answer_id never equals a non-empty value.
    final String _sql = "SELECT * FROM problem_message WHERE pm_conversationId = ? AND (pm_answer_id = ? OR ? = '') ORDER BY pm_timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Slot 1 takes the conversation id as a long; slots 2 and 3 both get the same answerId string.
    _statement.bindLong(_argIndex, conversationId);
    _argIndex = 2;
    _statement.bindString(_argIndex, answerId);
    _argIndex = 3;
    _statement.bindString(_argIndex, answerId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ProblemMessage>>() {
      @Override
      @NonNull
      public List<ProblemMessage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_id");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_conversationId");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_question_id");
          final int _cursorIndexOfAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_answer_id");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_content");
          final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_msgType");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_role");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_status");
          final int _cursorIndexOfLocalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_localStatus");
          final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_command");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_timestamp");
          final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_feedback");
          final int _cursorIndexOfViewLength = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_view_length");
          // An empty list means no message passed both filters.
          final List<ProblemMessage> _result = new ArrayList<ProblemMessage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ProblemMessage _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpConversationId;
            _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpAnswerId;
            if (_cursor.isNull(_cursorIndexOfAnswerId)) {
              _tmpAnswerId = null;
            } else {
              _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
            }
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final int _tmpMsgType;
            _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
            final String _tmpRole;
            _tmpRole = _cursor.getString(_cursorIndexOfRole);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpLocalStatus;
            _tmpLocalStatus = _cursor.getInt(_cursorIndexOfLocalStatus);
            final Integer _tmpCommand;
            if (_cursor.isNull(_cursorIndexOfCommand)) {
              _tmpCommand = null;
            } else {
              _tmpCommand = _cursor.getInt(_cursorIndexOfCommand);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final Integer _tmpFeedback;
            if (_cursor.isNull(_cursorIndexOfFeedback)) {
              _tmpFeedback = null;
            } else {
              _tmpFeedback = _cursor.getInt(_cursorIndexOfFeedback);
            }
            final Integer _tmpViewLength;
            if (_cursor.isNull(_cursorIndexOfViewLength)) {
              _tmpViewLength = null;
            } else {
              _tmpViewLength = _cursor.getInt(_cursorIndexOfViewLength);
            }
            _item = new ProblemMessage(_tmpId,_tmpConversationId,_tmpQuestionId,_tmpAnswerId,_tmpContent,_tmpMsgType,_tmpRole,_tmpStatus,_tmpLocalStatus,_tmpCommand,_tmpTimestamp,_tmpFeedback,_tmpViewLength);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Writes all columns of the conversation with the matching id inside a transaction. An id
  // matching no row changes nothing and raises no error. A constraint violation aborts, throws
  // from handle(), and is rolled back by endTransaction.
  @Override
  public Object updateConversation(final ProblemConversation conversation,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The handle() count of updated rows is dropped, so a missing row is not reported to the
          // caller.
          __updateAdapterOfProblemConversation.handle(conversation);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Full-row rewrite of the message with the matching pm_id, using the same transaction and abort
  // handling as updateConversation.
  @Override
  public Object updateMessage(final ProblemMessage message,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A thrown abort skips setTransactionSuccessful, so endTransaction rolls the change
          // back.
          __updateAdapterOfProblemMessage.handle(message);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Fills, in place, the list stored under each key of `_map` with the messages whose
  // pm_conversationId equals that key. Callers put an empty list under every conversation id
  // before calling and then read the lists back. It runs on the caller's thread and inside the
  // caller's transaction, and opens no transaction of its own.
  public final void __fetchRelationshipproblemMessageAscomJalvofenPandaDataModelEntityProblemMessage(
      @NonNull final LongSparseArray<ArrayList<ProblemMessage>> _map) {
    // With no ids there is nothing to look up, and an `IN ()` with no placeholders would not be
    // valid.
    if (_map.isEmpty()) {
      return;
    }
    // Too many keys would exceed the number of bind arguments one statement may take. RelationUtil
    // splits the keys into batches within RoomDatabase.MAX_BIND_PARAMETER_CNT and calls this
    // method for each batch. For example, with a limit of 999, 1500 ids become batches of 999 and
    // 501. Passing true marks the values as collections, so each batch fills the same list objects
    // the full map holds.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshipproblemMessageAscomJalvofenPandaDataModelEntityProblemMessage(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The columns are listed explicitly, which fixes their positions for the hard-coded indices
    // below.
    _stringBuilder.append("SELECT `pm_id`,`pm_conversationId`,`pm_question_id`,`pm_answer_id`,`pm_content`,`pm_msgType`,`pm_role`,`pm_status`,`pm_localStatus`,`pm_command`,`pm_timestamp`,`pm_feedback`,`pm_view_length` FROM `problem_message` WHERE `pm_conversationId` IN (");
    final int _inputSize = _map.size();
    // Appends one comma-separated placeholder per key; for example, three ids produce `IN
    // (?,?,?)`.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument per key and no other parameters, so the count equals the key count.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds keys in the map's index order to slots 1 to n, one key for each placeholder appended
    // above.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // No cancellation signal is passed here; the query runs within the caller's open transaction.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // The key column is found by name. If it is absent, the method returns at once and every
      // list stays empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "pm_conversationId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // The positions 0 to 12 depend on the explicit column order in the SELECT above, so that
      // column list and these constants must change together.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfConversationId = 1;
      final int _cursorIndexOfQuestionId = 2;
      final int _cursorIndexOfAnswerId = 3;
      final int _cursorIndexOfContent = 4;
      final int _cursorIndexOfMsgType = 5;
      final int _cursorIndexOfRole = 6;
      final int _cursorIndexOfStatus = 7;
      final int _cursorIndexOfLocalStatus = 8;
      final int _cursorIndexOfCommand = 9;
      final int _cursorIndexOfTimestamp = 10;
      final int _cursorIndexOfFeedback = 11;
      final int _cursorIndexOfViewLength = 12;
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Each message row goes to the list of its own conversation id. A row whose id is not a
        // key in `_map` gets a null list and is skipped.
        final ArrayList<ProblemMessage> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final ProblemMessage _item_1;
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          final long _tmpConversationId;
          _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
          final String _tmpQuestionId;
          _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
          final String _tmpAnswerId;
          if (_cursor.isNull(_cursorIndexOfAnswerId)) {
            _tmpAnswerId = null;
          } else {
            _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
          }
          final String _tmpContent;
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
          final int _tmpMsgType;
          _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
          final String _tmpRole;
          _tmpRole = _cursor.getString(_cursorIndexOfRole);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          final int _tmpLocalStatus;
          _tmpLocalStatus = _cursor.getInt(_cursorIndexOfLocalStatus);
          final Integer _tmpCommand;
          if (_cursor.isNull(_cursorIndexOfCommand)) {
            _tmpCommand = null;
          } else {
            _tmpCommand = _cursor.getInt(_cursorIndexOfCommand);
          }
          final long _tmpTimestamp;
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
          final Integer _tmpFeedback;
          if (_cursor.isNull(_cursorIndexOfFeedback)) {
            _tmpFeedback = null;
          } else {
            _tmpFeedback = _cursor.getInt(_cursorIndexOfFeedback);
          }
          final Integer _tmpViewLength;
          if (_cursor.isNull(_cursorIndexOfViewLength)) {
            _tmpViewLength = null;
          } else {
            _tmpViewLength = _cursor.getInt(_cursorIndexOfViewLength);
          }
          _item_1 = new ProblemMessage(_tmpId,_tmpConversationId,_tmpQuestionId,_tmpAnswerId,_tmpContent,_tmpMsgType,_tmpRole,_tmpStatus,_tmpLocalStatus,_tmpCommand,_tmpTimestamp,_tmpFeedback,_tmpViewLength);
          // Messages are appended in cursor order. This query has no ORDER BY, so within each list
          // the order is whatever SQLite returns, not timestamp order.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Closes the cursor even if mapping a row throws, so the early return when the key column is
      // missing also closes it.
      _cursor.close();
    }
  }
}
