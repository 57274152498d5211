/*
 * Stores and reads AiTutor rows in the Room table `AiTutor` through the shared RoomDatabase handed
 * to the constructor. A single insertion adapter, built once, writes whole rows with INSERT OR
 * REPLACE, and insert runs it inside a transaction as a suspending call. The read methods split
 * two ways: observeData returns LiveData that re-runs its query whenever the table is invalidated,
 * while the other three are one-shot suspending queries that can be cancelled. Every read maps
 * cursor columns by name onto the same ten-argument AiTutor constructor, in the same column order
 * the insert binds.
 */
package com.jalvofen.panda.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalvofen.panda.data.model.entity.AiTutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AiTutorDao_Impl implements AiTutorDao {
  // Database every query and transaction in this class runs against; it is set once in the
  // constructor and never reassigned.
  public final RoomDatabase __db;

  // Holds the INSERT statement and its binding logic for AiTutor; insert reuses it instead of
  // rebuilding SQL on each call.
  public final EntityInsertionAdapter<AiTutor> __insertionAdapterOfAiTutor;

  public AiTutorDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAiTutor = new EntityInsertionAdapter<AiTutor>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE means a row that collides on a primary-key or unique constraint deletes the
        // existing row and takes its place, so inserting a duplicate overwrites instead of
        // throwing a constraint error.
        return "INSERT OR REPLACE INTO `AiTutor` (`messageType`,`askTime`,`requestStatus`,`nativeStatus`,`title`,`dialogueText`,`answer`,`emoji`,`responseTime`,`requestTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AiTutor entity) {
        // Placeholder indexes are 1-based and follow the column list in createQuery; changing the
        // order on either side alone would silently write values into the wrong columns.
        statement.bindLong(1, entity.getMessageType());
        statement.bindLong(2, entity.getAskTime());
        statement.bindLong(3, entity.getRequestStatus());
        statement.bindLong(4, entity.getNativeStatus());
        statement.bindString(5, entity.getTitle());
        statement.bindString(6, entity.getDialogueText());
        statement.bindString(7, entity.getAnswer());
        statement.bindString(8, entity.getEmoji());
        statement.bindLong(9, entity.getResponseTime());
        statement.bindLong(10, entity.getRequestTime());
      }
    };
  }

  @Override
  public Object insert(final AiTutor tutor, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The begin/mark-successful/end order matters: if the adapter throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the write back instead of
        // committing it.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAiTutor.insert(tutor);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Runs on both success and failure, so the transaction is always closed.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public LiveData<List<AiTutor>> observeData() {
    final String _sql = "SELECT * FROM AiTutor order by askTime";
    // The statement is acquired once with zero arguments and reused by every re-run of the
    // callable below, which is why it is not released after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array is what ties invalidation to this query; the false flag means the query
    // is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"AiTutor"}, false, new Callable<List<AiTutor>>() {
      @Override
      @Nullable
      public List<AiTutor> call() throws Exception {
        // Runs the query with no cursor copy and no cancellation signal, since LiveData re-runs
        // cannot be cancelled from a coroutine.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per run; a missing column throws here
          // instead of returning a wrong value.
          final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
          final int _cursorIndexOfAskTime = CursorUtil.getColumnIndexOrThrow(_cursor, "askTime");
          final int _cursorIndexOfRequestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "requestStatus");
          final int _cursorIndexOfNativeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeStatus");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDialogueText = CursorUtil.getColumnIndexOrThrow(_cursor, "dialogueText");
          final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
          final int _cursorIndexOfEmoji = CursorUtil.getColumnIndexOrThrow(_cursor, "emoji");
          final int _cursorIndexOfResponseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "responseTime");
          final int _cursorIndexOfRequestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "requestTime");
          // Sized from the row count; an empty table yields an empty list, never null.
          final List<AiTutor> _result = new ArrayList<AiTutor>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AiTutor _item;
            final int _tmpMessageType;
            _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
            final long _tmpAskTime;
            _tmpAskTime = _cursor.getLong(_cursorIndexOfAskTime);
            final int _tmpRequestStatus;
            _tmpRequestStatus = _cursor.getInt(_cursorIndexOfRequestStatus);
            final int _tmpNativeStatus;
            _tmpNativeStatus = _cursor.getInt(_cursorIndexOfNativeStatus);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDialogueText;
            _tmpDialogueText = _cursor.getString(_cursorIndexOfDialogueText);
            final String _tmpAnswer;
            _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
            final String _tmpEmoji;
            _tmpEmoji = _cursor.getString(_cursorIndexOfEmoji);
            final long _tmpResponseTime;
            _tmpResponseTime = _cursor.getLong(_cursorIndexOfResponseTime);
            final long _tmpRequestTime;
            _tmpRequestTime = _cursor.getLong(_cursorIndexOfRequestTime);
            // Argument order must match the AiTutor constructor, which is the same order the
            // insert binds its ten columns.
            _item = new AiTutor(_tmpMessageType,_tmpAskTime,_tmpRequestStatus,_tmpNativeStatus,_tmpTitle,_tmpDialogueText,_tmpAnswer,_tmpEmoji,_tmpResponseTime,_tmpRequestTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the shared statement stays alive for later
          // invalidations.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getAllAiTutors(final Continuation<? super List<AiTutor>> $completion) {
    final String _sql = "SELECT * FROM AiTutor ORDER BY askTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets cancelling the calling coroutine abort the running SQLite query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AiTutor>>() {
      @Override
      @NonNull
      public List<AiTutor> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
          final int _cursorIndexOfAskTime = CursorUtil.getColumnIndexOrThrow(_cursor, "askTime");
          final int _cursorIndexOfRequestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "requestStatus");
          final int _cursorIndexOfNativeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeStatus");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDialogueText = CursorUtil.getColumnIndexOrThrow(_cursor, "dialogueText");
          final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
          final int _cursorIndexOfEmoji = CursorUtil.getColumnIndexOrThrow(_cursor, "emoji");
          final int _cursorIndexOfResponseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "responseTime");
          final int _cursorIndexOfRequestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "requestTime");
          // An empty table gives an empty list rather than null.
          final List<AiTutor> _result = new ArrayList<AiTutor>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AiTutor _item;
            final int _tmpMessageType;
            _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
            final long _tmpAskTime;
            _tmpAskTime = _cursor.getLong(_cursorIndexOfAskTime);
            final int _tmpRequestStatus;
            _tmpRequestStatus = _cursor.getInt(_cursorIndexOfRequestStatus);
            final int _tmpNativeStatus;
            _tmpNativeStatus = _cursor.getInt(_cursorIndexOfNativeStatus);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDialogueText;
            _tmpDialogueText = _cursor.getString(_cursorIndexOfDialogueText);
            final String _tmpAnswer;
            _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
            final String _tmpEmoji;
            _tmpEmoji = _cursor.getString(_cursorIndexOfEmoji);
            final long _tmpResponseTime;
            _tmpResponseTime = _cursor.getLong(_cursorIndexOfResponseTime);
            final long _tmpRequestTime;
            _tmpRequestTime = _cursor.getLong(_cursorIndexOfRequestTime);
            _item = new AiTutor(_tmpMessageType,_tmpAskTime,_tmpRequestStatus,_tmpNativeStatus,_tmpTitle,_tmpDialogueText,_tmpAnswer,_tmpEmoji,_tmpResponseTime,_tmpRequestTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released right after the single use, unlike observeData, whose statement outlives each
          // query.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object findPendingAnswers(final Continuation<? super List<AiTutor>> $completion) {
    // There is no ORDER BY, so callers should not depend on the order of the returned rows.
    final String _sql = "SELECT * FROM AiTutor WHERE messageType = 2 and nativeStatus=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AiTutor>>() {
      @Override
      @NonNull
      public List<AiTutor> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
          final int _cursorIndexOfAskTime = CursorUtil.getColumnIndexOrThrow(_cursor, "askTime");
          final int _cursorIndexOfRequestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "requestStatus");
          final int _cursorIndexOfNativeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeStatus");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDialogueText = CursorUtil.getColumnIndexOrThrow(_cursor, "dialogueText");
          final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
          final int _cursorIndexOfEmoji = CursorUtil.getColumnIndexOrThrow(_cursor, "emoji");
          final int _cursorIndexOfResponseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "responseTime");
          final int _cursorIndexOfRequestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "requestTime");
          final List<AiTutor> _result = new ArrayList<AiTutor>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AiTutor _item;
            final int _tmpMessageType;
            _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
            final long _tmpAskTime;
            _tmpAskTime = _cursor.getLong(_cursorIndexOfAskTime);
            final int _tmpRequestStatus;
            _tmpRequestStatus = _cursor.getInt(_cursorIndexOfRequestStatus);
            final int _tmpNativeStatus;
            _tmpNativeStatus = _cursor.getInt(_cursorIndexOfNativeStatus);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDialogueText;
            _tmpDialogueText = _cursor.getString(_cursorIndexOfDialogueText);
            final String _tmpAnswer;
            _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
            final String _tmpEmoji;
            _tmpEmoji = _cursor.getString(_cursorIndexOfEmoji);
            final long _tmpResponseTime;
            _tmpResponseTime = _cursor.getLong(_cursorIndexOfResponseTime);
            final long _tmpRequestTime;
            _tmpRequestTime = _cursor.getLong(_cursorIndexOfRequestTime);
            _item = new AiTutor(_tmpMessageType,_tmpAskTime,_tmpRequestStatus,_tmpNativeStatus,_tmpTitle,_tmpDialogueText,_tmpAnswer,_tmpEmoji,_tmpResponseTime,_tmpRequestTime);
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

  @Override
  public Object findAiTutor(final long askTime, final int messageType,
      final Continuation<? super AiTutor> $completion) {
    final String _sql = "SELECT * FROM AiTutor WHERE messageType = ? and askTime=?";
    // The SQL names messageType first and askTime second, the reverse of the parameter order; for
    // example findAiTutor(1000L, 2) binds 2 to placeholder 1 and 1000 to placeholder 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, askTime);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AiTutor>() {
      @Override
      @Nullable
      public AiTutor call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
          final int _cursorIndexOfAskTime = CursorUtil.getColumnIndexOrThrow(_cursor, "askTime");
          final int _cursorIndexOfRequestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "requestStatus");
          final int _cursorIndexOfNativeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeStatus");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDialogueText = CursorUtil.getColumnIndexOrThrow(_cursor, "dialogueText");
          final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
          final int _cursorIndexOfEmoji = CursorUtil.getColumnIndexOrThrow(_cursor, "emoji");
          final int _cursorIndexOfResponseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "responseTime");
          final int _cursorIndexOfRequestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "requestTime");
          final AiTutor _result;
          // Only the first matching row is read; any further matches are ignored.
          if (_cursor.moveToFirst()) {
            final int _tmpMessageType;
            _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
            final long _tmpAskTime;
            _tmpAskTime = _cursor.getLong(_cursorIndexOfAskTime);
            final int _tmpRequestStatus;
            _tmpRequestStatus = _cursor.getInt(_cursorIndexOfRequestStatus);
            final int _tmpNativeStatus;
            _tmpNativeStatus = _cursor.getInt(_cursorIndexOfNativeStatus);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDialogueText;
            _tmpDialogueText = _cursor.getString(_cursorIndexOfDialogueText);
            final String _tmpAnswer;
            _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
            final String _tmpEmoji;
            _tmpEmoji = _cursor.getString(_cursorIndexOfEmoji);
            final long _tmpResponseTime;
            _tmpResponseTime = _cursor.getLong(_cursorIndexOfResponseTime);
            final long _tmpRequestTime;
            _tmpRequestTime = _cursor.getLong(_cursorIndexOfRequestTime);
            _result = new AiTutor(_tmpMessageType,_tmpAskTime,_tmpRequestStatus,_tmpNativeStatus,_tmpTitle,_tmpDialogueText,_tmpAnswer,_tmpEmoji,_tmpResponseTime,_tmpRequestTime);
          } else {
            // No matching row gives null, matching the nullable return of call().
            _result = null;
          }
          return _result;
        } finally {
          // Cursor and statement are both freed in finally, so a mapping error does not leak
          // either.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
