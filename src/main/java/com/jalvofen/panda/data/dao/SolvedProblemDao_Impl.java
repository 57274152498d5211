/*
 * Reads and writes SolvedProblem rows in SQLite through Room, and joins them to their
 * problem_message, problem_conversation and answer_attempts data. The constructor builds the
 * insert, delete and update adapters and six single-column UPDATE statements once; the write
 * methods reuse them, each inside its own transaction on Room's coroutine executor. One-shot reads
 * hand their result to a Continuation. observeData, observeSolvedMsgData and observeUnreadCount
 * return LiveData, and observeSelectionHistory returns a Flow; each re-runs its query when a table
 * it names changes. Row readers turn SQLite NULLs into Java nulls and 0/1 integers into Booleans,
 * and pass the answer and subType text through the shared Converters instance. The conversations
 * read fetches child rows in batched IN queries, two levels deep, inside one transaction.
 */
package com.jalvofen.panda.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalvofen.libbaseimpl.util.Converters;
import com.jalvofen.panda.data.model.entity.ConversationWithMessages;
import com.jalvofen.panda.data.model.entity.ProblemConversation;
import com.jalvofen.panda.data.model.entity.ProblemMessage;
import com.jalvofen.panda.data.model.entity.SolvedProblem;
import com.jalvofen.panda.data.model.entity.SolvedProblemWithConversations;
import com.jalvofen.panda.data.model.entity.SolvedProblemWithMessageSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * One instance serves every caller of SolvedProblemDao. The fields below are created once in the
 * constructor and reused by every call, so all methods share the same database handle, converter
 * and compiled write statements.
 */
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class SolvedProblemDao_Impl implements SolvedProblemDao {
  // Every query, transaction and invalidation observer in this class goes through this handle. The
  // adapters and shared statements are built against the same handle, so the writes and reads of
  // one DAO instance always target one database.
  public final RoomDatabase __db;

  // Turns the List<String> fields answer and subType into one text column and back. Both write
  // adapters call listToString and every row reader calls stringToList, so the text format is
  // whatever Converters defines, and both directions must stay in step for stored rows to read
  // back.
  public final Converters __converters = new Converters();

  // Used only by save. Because its SQL is INSERT OR REPLACE, saving an entity whose question_id
  // already has a row overwrites that whole row instead of raising a conflict, so save also serves
  // as a full upsert.
  public final EntityInsertionAdapter<SolvedProblem> __insertionAdapterOfSolvedProblem;

  // Used only by delete. It matches the row by question_id alone, so every other field of the
  // entity passed in is ignored, and a stale copy of a problem still deletes the current row.
  public final EntityDeletionOrUpdateAdapter<SolvedProblem> __deletionAdapterOfSolvedProblem;

  // Used only by update. It rewrites all 35 columns of the row whose question_id matches. When no
  // row matches, the table is left unchanged and no error is raised, unlike save, which would
  // insert a new row.
  public final EntityDeletionOrUpdateAdapter<SolvedProblem> __updateAdapterOfSolvedProblem;

  // Each shared statement holds one compiled UPDATE that later calls reuse. A caller must acquire,
  // bind, execute and then release it. Release has to happen even when execution fails; otherwise
  // the statement stays marked as taken, and each later call compiles a fresh copy instead of
  // reusing it.
  public final SharedSQLiteStatement __preparedStmtOfUpdateUnread;

  // Writes 0 to unread for a single question_id, the same effect as updateUnread with false, but
  // with one bound argument instead of two.
  public final SharedSQLiteStatement __preparedStmtOfReadProblem;

  // Overwrites only the feedback text of one row. No other column, and no other row, is touched.
  public final SharedSQLiteStatement __preparedStmtOfSetFeedback;

  // Replaces stream_content for one row with the new text in a single UPDATE. The old text is not
  // appended to, so a caller that builds streamed text must pass the whole accumulated value each
  // time.
  public final SharedSQLiteStatement __preparedStmtOfUpdateStreamContent;

  // Rewrites the five html_* media columns together in one statement, so a reader never sees a row
  // where, for example, the video status changed but the video URL did not.
  public final SharedSQLiteStatement __preparedStmtOfUpdateQuestionMedia;

  // Changes only question_render_protocol for one row and leaves the html_* media columns as they
  // are.
  public final SharedSQLiteStatement __preparedStmtOfUpdateQuestionRenderRoute;

  // Nothing here touches the database. A shared statement's SQL is only compiled when it is first
  // acquired, so building the DAO does no I/O, and an error in any SQL string surfaces on first
  // use, not here.
  public SolvedProblemDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Adapter bodies run on whatever thread calls insert. Here that is always inside save's
    // transaction, so one call writes one entity atomically.
    this.__insertionAdapterOfSolvedProblem = new EntityInsertionAdapter<SolvedProblem>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The 35 placeholders are filled by bind below in exactly this column order. Adding or
        // moving a column means changing this list, bind, the update adapter and every row reader
        // together, or values land in the wrong columns.
        return "INSERT OR REPLACE INTO `SolvedProblem` (`question_id`,`subject`,`image_path`,`timestamp`,`fennevanTime`,`request_id`,`answer`,`question_text`,`status`,`unread`,`question_tag`,`graph_desc`,`feedback`,`isStream`,`picture_key`,`stream_content`,`questionType`,`questionCategory`,`realSubject`,`subType`,`language`,`isImageSolve`,`api_version`,`is_graph`,`is_code_graph`,`auto_rotate_degrees`,`multi_photo_image_urls`,`multi_photo_local_paths`,`multi_photo_count`,`question_render_protocol`,`html_video_status`,`html_video_url`,`html_video_cover_url`,`html_image_status`,`html_images`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SolvedProblem entity) {
        // question_id is bound with no null check, so the entity must carry a non-null id, and the
        // bind call rejects a null. This column is also the key that makes OR REPLACE overwrite an
        // older row for the same question.
        statement.bindString(1, entity.getQuestionId());
        // Every nullable field follows this pattern: a null getter value binds SQL NULL, and
        // anything else binds with the matching type. Readers check isNull before reading, so
        // "unset" stays distinct from an empty string or a zero.
        if (entity.getSubject() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSubject());
        }
        if (entity.getImagePath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getImagePath());
        }
        // timestamp is stored as an integer. Every list read sorts on it in descending order. In
        // SQLite, NULL sorts before all numbers in ascending order, so a problem saved with a null
        // timestamp appears after every timestamped row in those lists.
        if (entity.getTimestamp() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getTimestamp());
        }
        if (entity.getFennevanTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getFennevanTime());
        }
        if (entity.getRequestId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getRequestId());
        }
        // The answer list becomes one text value through the converter. If the converter returns
        // null, the column stores NULL; on read, a NULL column passes null back into stringToList,
        // so what a null list reads back as depends on Converters.
        final String _tmp = __converters.listToString(entity.getAnswer_temp());
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp);
        }
        if (entity.getQuestionText() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getQuestionText());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getStatus());
        }
        // SQLite has no boolean type, so unread is stored as 1 for true, 0 for false, and NULL
        // when unset. For example, Boolean.FALSE binds 0, and the unread counters filter on unread
        // = 1, so that row is not counted.
        final Integer _tmp_1;
        if (entity.getUnread() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = entity.getUnread() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, _tmp_1);
        }
        if (entity.getQuestionTag() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getQuestionTag());
        }
        if (entity.getGraphDesc() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getGraphDesc());
        }
        if (entity.getFeedback() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getFeedback());
        }
        // isStream uses the same 1/0/NULL encoding. getStreamSolvedProblems filters on isStream=1,
        // so a problem stored with null here is left out of that list just as one stored with
        // false is.
        final Integer _tmp_2;
        if (entity.isStream() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = entity.isStream() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, _tmp_2);
        }
        if (entity.getPictureKey() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getPictureKey());
        }
        if (entity.getStreamContent() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getStreamContent());
        }
        if (entity.getQuestionType() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getQuestionType());
        }
        if (entity.getQuestionCategory() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getQuestionCategory());
        }
        if (entity.getRealSubject() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getRealSubject());
        }
        // subType is a list stored through the same converter as answer, with the same null
        // handling: a null result from listToString binds NULL.
        final String _tmp_3 = __converters.listToString(entity.getSubType());
        if (_tmp_3 == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, _tmp_3);
        }
        if (entity.getLanguage() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getLanguage());
        }
        // isImageSolve, isGraph and isCodeGraph below all repeat the unread encoding: true is 1,
        // false is 0, and null is NULL. Any query filtering on them has to compare against 1 or 0.
        final Integer _tmp_4;
        if (entity.isImageSolve() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = entity.isImageSolve() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, _tmp_4);
        }
        if (entity.getApiVersion() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getApiVersion());
        }
        final Integer _tmp_5;
        if (entity.isGraph() == null) {
          _tmp_5 = null;
        } else {
          _tmp_5 = entity.isGraph() ? 1 : 0;
        }
        if (_tmp_5 == null) {
          statement.bindNull(24);
        } else {
          statement.bindLong(24, _tmp_5);
        }
        final Integer _tmp_6;
        if (entity.isCodeGraph() == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = entity.isCodeGraph() ? 1 : 0;
        }
        if (_tmp_6 == null) {
          statement.bindNull(25);
        } else {
          statement.bindLong(25, _tmp_6);
        }
        // auto_rotate_degrees is stored as a plain integer exactly as given. This class applies no
        // range check or normalisation, so a value such as 450 is written and read back unchanged.
        if (entity.getAutoRotateDegrees() == null) {
          statement.bindNull(26);
        } else {
          statement.bindLong(26, entity.getAutoRotateDegrees());
        }
        if (entity.getMultiPhotoImageUrls() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getMultiPhotoImageUrls());
        }
        if (entity.getMultiPhotoLocalPaths() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getMultiPhotoLocalPaths());
        }
        // multi_photo_count is independent of the two multi-photo text columns above. Nothing here
        // checks that the count matches how many paths or URLs those strings hold.
        if (entity.getMultiPhotoCount() == null) {
          statement.bindNull(29);
        } else {
          statement.bindLong(29, entity.getMultiPhotoCount());
        }
        // The last six columns are bound without a null check. The entity must therefore hold
        // non-null strings for question_render_protocol and all five html_* fields; a null would
        // be rejected by the bind call, and save's transaction would roll back.
        statement.bindString(30, entity.getQuestionRenderProtocol());
        statement.bindString(31, entity.getHtmlVideoStatus());
        statement.bindString(32, entity.getHtmlVideoUrl());
        statement.bindString(33, entity.getHtmlVideoCoverUrl());
        statement.bindString(34, entity.getHtmlImageStatus());
        statement.bindString(35, entity.getHtmlImages());
      }
    };
    // The delete adapter binds only the key, so handle() removes at most the one row with that
    // question_id.
    this.__deletionAdapterOfSolvedProblem = new EntityDeletionOrUpdateAdapter<SolvedProblem>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // With the key as the only condition, two SolvedProblem objects with the same question_id
        // delete the same row.
        return "DELETE FROM `SolvedProblem` WHERE `question_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SolvedProblem entity) {
        statement.bindString(1, entity.getQuestionId());
      }
    };
    // The update adapter writes all columns at once. To change a single field without a
    // read-modify-write, use the dedicated UPDATE statements below instead.
    this.__updateAdapterOfSolvedProblem = new EntityDeletionOrUpdateAdapter<SolvedProblem>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT makes a constraint failure stop this statement with an error, not silently skip
        // it. The 36th placeholder, after the SET list, is the WHERE key.
        return "UPDATE OR ABORT `SolvedProblem` SET `question_id` = ?,`subject` = ?,`image_path` = ?,`timestamp` = ?,`fennevanTime` = ?,`request_id` = ?,`answer` = ?,`question_text` = ?,`status` = ?,`unread` = ?,`question_tag` = ?,`graph_desc` = ?,`feedback` = ?,`isStream` = ?,`picture_key` = ?,`stream_content` = ?,`questionType` = ?,`questionCategory` = ?,`realSubject` = ?,`subType` = ?,`language` = ?,`isImageSolve` = ?,`api_version` = ?,`is_graph` = ?,`is_code_graph` = ?,`auto_rotate_degrees` = ?,`multi_photo_image_urls` = ?,`multi_photo_local_paths` = ?,`multi_photo_count` = ?,`question_render_protocol` = ?,`html_video_status` = ?,`html_video_url` = ?,`html_video_cover_url` = ?,`html_image_status` = ?,`html_images` = ? WHERE `question_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SolvedProblem entity) {
        // Arguments 1 to 35 mirror the insert adapter's binding exactly, including the 1/0/NULL
        // booleans and the non-null last six columns. Only the trailing WHERE argument is new.
        statement.bindString(1, entity.getQuestionId());
        if (entity.getSubject() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSubject());
        }
        if (entity.getImagePath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getImagePath());
        }
        if (entity.getTimestamp() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getTimestamp());
        }
        if (entity.getFennevanTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getFennevanTime());
        }
        if (entity.getRequestId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getRequestId());
        }
        // The converter runs again on every update. A list field that has not changed is still
        // re-serialised and rewritten along with the rest of the row.
        final String _tmp = __converters.listToString(entity.getAnswer_temp());
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp);
        }
        if (entity.getQuestionText() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getQuestionText());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getStatus());
        }
        final Integer _tmp_1;
        if (entity.getUnread() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = entity.getUnread() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, _tmp_1);
        }
        if (entity.getQuestionTag() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getQuestionTag());
        }
        if (entity.getGraphDesc() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getGraphDesc());
        }
        if (entity.getFeedback() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getFeedback());
        }
        final Integer _tmp_2;
        if (entity.isStream() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = entity.isStream() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, _tmp_2);
        }
        if (entity.getPictureKey() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getPictureKey());
        }
        if (entity.getStreamContent() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getStreamContent());
        }
        if (entity.getQuestionType() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getQuestionType());
        }
        if (entity.getQuestionCategory() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getQuestionCategory());
        }
        if (entity.getRealSubject() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getRealSubject());
        }
        final String _tmp_3 = __converters.listToString(entity.getSubType());
        if (_tmp_3 == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, _tmp_3);
        }
        if (entity.getLanguage() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getLanguage());
        }
        final Integer _tmp_4;
        if (entity.isImageSolve() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = entity.isImageSolve() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, _tmp_4);
        }
        if (entity.getApiVersion() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getApiVersion());
        }
        final Integer _tmp_5;
        if (entity.isGraph() == null) {
          _tmp_5 = null;
        } else {
          _tmp_5 = entity.isGraph() ? 1 : 0;
        }
        if (_tmp_5 == null) {
          statement.bindNull(24);
        } else {
          statement.bindLong(24, _tmp_5);
        }
        final Integer _tmp_6;
        if (entity.isCodeGraph() == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = entity.isCodeGraph() ? 1 : 0;
        }
        if (_tmp_6 == null) {
          statement.bindNull(25);
        } else {
          statement.bindLong(25, _tmp_6);
        }
        if (entity.getAutoRotateDegrees() == null) {
          statement.bindNull(26);
        } else {
          statement.bindLong(26, entity.getAutoRotateDegrees());
        }
        if (entity.getMultiPhotoImageUrls() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getMultiPhotoImageUrls());
        }
        if (entity.getMultiPhotoLocalPaths() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getMultiPhotoLocalPaths());
        }
        if (entity.getMultiPhotoCount() == null) {
          statement.bindNull(29);
        } else {
          statement.bindLong(29, entity.getMultiPhotoCount());
        }
        statement.bindString(30, entity.getQuestionRenderProtocol());
        statement.bindString(31, entity.getHtmlVideoStatus());
        statement.bindString(32, entity.getHtmlVideoUrl());
        statement.bindString(33, entity.getHtmlVideoCoverUrl());
        statement.bindString(34, entity.getHtmlImageStatus());
        statement.bindString(35, entity.getHtmlImages());
        // The WHERE key is the entity's own question_id, the same value bound to the SET
        // question_id slot. Update can therefore never move a row to a different key.
        statement.bindString(36, entity.getQuestionId());
      }
    };
    // Each of the six shared statements below has a fixed SQL string and gets its arguments bound
    // per call by the matching DAO method.
    this.__preparedStmtOfUpdateUnread = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE SolvedProblem SET unread=? WHERE question_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfReadProblem = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The 0 is written as a literal rather than bound, so this statement takes one argument:
        // the question_id.
        final String _query = "UPDATE SolvedProblem SET unread = 0 WHERE question_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetFeedback = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE SolvedProblem SET feedback = ? WHERE question_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStreamContent = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE SolvedProblem SET stream_content = ? WHERE question_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateQuestionMedia = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The newlines and indentation inside this string are part of the SQL text, and SQLite
        // ignores them. The placeholder order is the five html_* values first and question_id
        // last, which the binding in updateQuestionMedia follows.
        final String _query = "\n"
                + "        UPDATE SolvedProblem\n"
                + "        SET html_video_status=?,\n"
                + "            html_video_url=?,\n"
                + "            html_video_cover_url=?,\n"
                + "            html_image_status=?,\n"
                + "            html_images=?\n"
                + "        WHERE question_id=?\n"
                + "        ";
        return _query;
      }
    };
    // question_render_protocol is the only column changed here. The html_* columns keep their
    // values, so the protocol and the media fields can be updated separately.
    this.__preparedStmtOfUpdateQuestionRenderRoute = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE SolvedProblem SET question_render_protocol=? WHERE question_id=?";
        return _query;
      }
    };
  }

  // An empty list means the database does not have to supply any converter instance to this DAO.
  // Converters is created directly by the __converters field.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Suspends until the row is written and resumes the continuation with Unit. The true flag sends
  // the work through Room's transaction path, not its plain query path.
  @Override
  public Object save(final SolvedProblem problem, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is never reached, so endTransaction in the
        // finally rolls the insert back and the exception reaches the caller through the
        // continuation.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSolvedProblem.insert(problem);
          // Marking success comes only after the insert returns. Moving it earlier would commit
          // even when the insert failed midway.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // endTransaction must run on every path. Without it the database connection would stay
          // inside an open transaction and later work on it would stall.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deleting by an entity whose question_id has no row changes nothing and raises no error; handle
  // reports the affected row count, and that count is discarded here.
  @Override
  public Object delete(final SolvedProblem problem, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity's question_id into the DELETE and runs it inside the
          // transaction opened just above.
          __deletionAdapterOfSolvedProblem.handle(problem);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes every field of the passed entity over the stored row. Fields the caller did not mean to
  // change are overwritten with whatever the entity holds, including nulls.
  @Override
  public Object update(final SolvedProblem problem, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // When no row has this question_id, nothing is written and the call still completes
          // normally with Unit.
          __updateAdapterOfSolvedProblem.handle(problem);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Sets or clears the unread flag of one question. Arguments are bound before the transaction
  // opens, and the outer finally releases the statement whether the update, the commit or the
  // rollback fails.
  @Override
  public Object updateUnread(final String questionId, final boolean unread,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement, or compiles a separate one if another
        // call holds it at that moment, so concurrent calls do not overwrite each other's
        // arguments.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUnread.acquire();
        int _argIndex = 1;
        // true binds 1 and false binds 0, matching the encoding the insert adapter uses for the
        // unread Boolean. This path cannot store NULL.
        _stmt.bindLong(_argIndex, unread ? 1L : 0L);
        _argIndex = 2;
        _stmt.bindString(_argIndex, questionId);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of changed rows. The count is discarded, so
            // an unknown questionId is a silent no-op, not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releasing returns the statement for reuse by the next call. It sits outside the
          // transaction's finally so it runs even if beginTransaction itself throws.
          __preparedStmtOfUpdateUnread.release(_stmt);
        }
      }
    }, $completion);
  }

  // Marks one question as read by writing 0 to its unread column. After this call the row no
  // longer counts toward either unread count.
  @Override
  public Object readProblem(final String questionId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Only the question_id is bound; the value 0 is fixed in the SQL of the shared statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfReadProblem.acquire();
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
          __preparedStmtOfReadProblem.release(_stmt);
        }
      }
    }, $completion);
  }

  // Parameter order is feedback, then questionId, matching the SQL placeholders. Both are bound
  // with bindString, so neither may be null here, and this path cannot reset feedback to NULL.
  @Override
  public Object setFeedback(final String feedback, final String questionId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetFeedback.acquire();
        int _argIndex = 1;
        // Feedback goes to argument 1 because the SET placeholder comes before the WHERE
        // placeholder in the statement text.
        _stmt.bindString(_argIndex, feedback);
        _argIndex = 2;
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
          __preparedStmtOfSetFeedback.release(_stmt);
        }
      }
    }, $completion);
  }

  // Replaces stream_content for one row. Since this is a full overwrite, calling it repeatedly
  // with partial chunks would keep only the last chunk.
  @Override
  public Object updateStreamContent(final String streamContent, final String questionId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStreamContent.acquire();
        int _argIndex = 1;
        // The new text is bound first and the key second, following the order of the placeholders
        // in the SQL.
        _stmt.bindString(_argIndex, streamContent);
        _argIndex = 2;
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
          __preparedStmtOfUpdateStreamContent.release(_stmt);
        }
      }
    }, $completion);
  }

  // questionId comes first in the parameter list but last in the SQL, so it is bound at index 6,
  // after the five media strings. All six are bound with bindString and must be non-null.
  @Override
  public Object updateQuestionMedia(final String questionId, final String htmlVideoStatus,
      final String htmlVideoUrl, final String htmlVideoCoverUrl, final String htmlImageStatus,
      final String htmlImages, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateQuestionMedia.acquire();
        int _argIndex = 1;
        // Indexes 1 to 5 follow the SET list order: video status, video URL, cover URL, image
        // status, images. Swapping two of these bindings would store values in the wrong columns
        // without any error.
        _stmt.bindString(_argIndex, htmlVideoStatus);
        _argIndex = 2;
        _stmt.bindString(_argIndex, htmlVideoUrl);
        _argIndex = 3;
        _stmt.bindString(_argIndex, htmlVideoCoverUrl);
        _argIndex = 4;
        _stmt.bindString(_argIndex, htmlImageStatus);
        _argIndex = 5;
        _stmt.bindString(_argIndex, htmlImages);
        _argIndex = 6;
        // The WHERE key goes last. A question_id with no row makes this a no-op, so media details
        // for a problem not yet saved are dropped.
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
          __preparedStmtOfUpdateQuestionMedia.release(_stmt);
        }
      }
    }, $completion);
  }

  // Changes only the render protocol of one row. Binding order is the reverse of the parameter
  // order: the protocol goes at index 1 and questionId at index 2.
  @Override
  public Object updateQuestionRenderRoute(final String questionId,
      final String questionRenderProtocol, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateQuestionRenderRoute.acquire();
        int _argIndex = 1;
        // The protocol string is bound without a null check, which fits the non-null rule the
        // write adapters follow for this column.
        _stmt.bindString(_argIndex, questionRenderProtocol);
        _argIndex = 2;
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
          __preparedStmtOfUpdateQuestionRenderRoute.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns at most 50 problems, newest timestamp first, as a one-shot suspend read. A later
  // change to the table does not update the returned list; observeData is the live version of the
  // same query.
  @Override
  public Object getAll(final Continuation<? super List<SolvedProblem>> $completion) {
    // Rows with equal timestamps have no further sort key, so their relative order is not fixed.
    // When more than 50 rows exist, the oldest ones beyond the limit are left out.
    final String _sql = "SELECT * FROM SolvedProblem order by timestamp desc limit 50";
    // RoomSQLiteQuery comes from Room's shared pool. This one-shot read releases it in the finally
    // below, and it must not be used again after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal lets Room stop the running SQLite query if the calling coroutine is
    // cancelled mid-read; the cancellation then reaches the caller rather than a partial list.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SolvedProblem>>() {
      @Override
      @NonNull
      public List<SolvedProblem> call() throws Exception {
        // maybeCopy is false because the rows are read in one forward pass. Only the conversations
        // read, which rewinds its cursor, asks for a copy.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
          // fails fast if the table lacks a column the entity needs, instead of reading the wrong
          // column for every row.
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfFennevanTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fennevanTime");
          final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
          final int _cursorIndexOfAnswerTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
          final int _cursorIndexOfQuestionText = CursorUtil.getColumnIndexOrThrow(_cursor, "question_text");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
          final int _cursorIndexOfQuestionTag = CursorUtil.getColumnIndexOrThrow(_cursor, "question_tag");
          final int _cursorIndexOfGraphDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "graph_desc");
          final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback");
          final int _cursorIndexOfIsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "isStream");
          final int _cursorIndexOfPictureKey = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_key");
          final int _cursorIndexOfStreamContent = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_content");
          final int _cursorIndexOfQuestionType = CursorUtil.getColumnIndexOrThrow(_cursor, "questionType");
          final int _cursorIndexOfQuestionCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "questionCategory");
          final int _cursorIndexOfRealSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "realSubject");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subType");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfIsImageSolve = CursorUtil.getColumnIndexOrThrow(_cursor, "isImageSolve");
          final int _cursorIndexOfApiVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "api_version");
          final int _cursorIndexOfIsGraph = CursorUtil.getColumnIndexOrThrow(_cursor, "is_graph");
          final int _cursorIndexOfIsCodeGraph = CursorUtil.getColumnIndexOrThrow(_cursor, "is_code_graph");
          final int _cursorIndexOfAutoRotateDegrees = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_rotate_degrees");
          final int _cursorIndexOfMultiPhotoImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_image_urls");
          final int _cursorIndexOfMultiPhotoLocalPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_local_paths");
          final int _cursorIndexOfMultiPhotoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_count");
          final int _cursorIndexOfQuestionRenderProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "question_render_protocol");
          final int _cursorIndexOfHtmlVideoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_status");
          final int _cursorIndexOfHtmlVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_url");
          final int _cursorIndexOfHtmlVideoCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_cover_url");
          final int _cursorIndexOfHtmlImageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "html_image_status");
          final int _cursorIndexOfHtmlImages = CursorUtil.getColumnIndexOrThrow(_cursor, "html_images");
          // Presizing to the row count avoids growing the list; the LIMIT caps that count at 50.
          final List<SolvedProblem> _result = new ArrayList<SolvedProblem>(_cursor.getCount());
          // Each pass reads one row into one new SolvedProblem. The list keeps the cursor's order,
          // so the descending timestamp sort carries straight into the result.
          while (_cursor.moveToNext()) {
            final SolvedProblem _item;
            final String _tmpQuestionId;
            // question_id is read without an isNull check, matching the rule on the write side
            // that it is always bound non-null.
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpSubject;
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _tmpSubject = null;
            } else {
              _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            }
            final String _tmpImagePath;
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null;
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final String _tmpFennevanTime;
            if (_cursor.isNull(_cursorIndexOfFennevanTime)) {
              _tmpFennevanTime = null;
            } else {
              _tmpFennevanTime = _cursor.getString(_cursorIndexOfFennevanTime);
            }
            final String _tmpRequestId;
            if (_cursor.isNull(_cursorIndexOfRequestId)) {
              _tmpRequestId = null;
            } else {
              _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAnswerTemp)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAnswerTemp);
            }
            final List<String> _tmpAnswer_temp;
            // stringToList receives null when the column is NULL. Whether that becomes null or an
            // empty list is up to Converters, not this method.
            _tmpAnswer_temp = __converters.stringToList(_tmp);
            final String _tmpQuestionText;
            if (_cursor.isNull(_cursorIndexOfQuestionText)) {
              _tmpQuestionText = null;
            } else {
              _tmpQuestionText = _cursor.getString(_cursorIndexOfQuestionText);
            }
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            // The integer is read into a nullable Integer first, so a NULL column can be told
            // apart from a stored 0 before it becomes a Boolean.
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUnread)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfUnread);
            }
            final Boolean _tmpUnread;
            // NULL stays null, 0 becomes false, and any other integer becomes true. So a stored 2
            // would still read as true, although the adapters only ever write 1 or 0.
            if (_tmp_1 == null) {
              _tmpUnread = null;
            } else {
              _tmpUnread = _tmp_1 != 0;
            }
            final String _tmpQuestionTag;
            if (_cursor.isNull(_cursorIndexOfQuestionTag)) {
              _tmpQuestionTag = null;
            } else {
              _tmpQuestionTag = _cursor.getString(_cursorIndexOfQuestionTag);
            }
            final String _tmpGraphDesc;
            if (_cursor.isNull(_cursorIndexOfGraphDesc)) {
              _tmpGraphDesc = null;
            } else {
              _tmpGraphDesc = _cursor.getString(_cursorIndexOfGraphDesc);
            }
            final String _tmpFeedback;
            if (_cursor.isNull(_cursorIndexOfFeedback)) {
              _tmpFeedback = null;
            } else {
              _tmpFeedback = _cursor.getString(_cursorIndexOfFeedback);
            }
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsStream)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsStream);
            }
            final Boolean _tmpIsStream;
            if (_tmp_2 == null) {
              _tmpIsStream = null;
            } else {
              _tmpIsStream = _tmp_2 != 0;
            }
            final String _tmpPictureKey;
            if (_cursor.isNull(_cursorIndexOfPictureKey)) {
              _tmpPictureKey = null;
            } else {
              _tmpPictureKey = _cursor.getString(_cursorIndexOfPictureKey);
            }
            final String _tmpStreamContent;
            if (_cursor.isNull(_cursorIndexOfStreamContent)) {
              _tmpStreamContent = null;
            } else {
              _tmpStreamContent = _cursor.getString(_cursorIndexOfStreamContent);
            }
            final Integer _tmpQuestionType;
            if (_cursor.isNull(_cursorIndexOfQuestionType)) {
              _tmpQuestionType = null;
            } else {
              _tmpQuestionType = _cursor.getInt(_cursorIndexOfQuestionType);
            }
            final String _tmpQuestionCategory;
            if (_cursor.isNull(_cursorIndexOfQuestionCategory)) {
              _tmpQuestionCategory = null;
            } else {
              _tmpQuestionCategory = _cursor.getString(_cursorIndexOfQuestionCategory);
            }
            final String _tmpRealSubject;
            if (_cursor.isNull(_cursorIndexOfRealSubject)) {
              _tmpRealSubject = null;
            } else {
              _tmpRealSubject = _cursor.getString(_cursorIndexOfRealSubject);
            }
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSubType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfSubType);
            }
            final List<String> _tmpSubType;
            _tmpSubType = __converters.stringToList(_tmp_3);
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsImageSolve)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsImageSolve);
            }
            final Boolean _tmpIsImageSolve;
            if (_tmp_4 == null) {
              _tmpIsImageSolve = null;
            } else {
              _tmpIsImageSolve = _tmp_4 != 0;
            }
            final String _tmpApiVersion;
            if (_cursor.isNull(_cursorIndexOfApiVersion)) {
              _tmpApiVersion = null;
            } else {
              _tmpApiVersion = _cursor.getString(_cursorIndexOfApiVersion);
            }
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfIsGraph)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsGraph);
            }
            final Boolean _tmpIsGraph;
            if (_tmp_5 == null) {
              _tmpIsGraph = null;
            } else {
              _tmpIsGraph = _tmp_5 != 0;
            }
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfIsCodeGraph)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsCodeGraph);
            }
            final Boolean _tmpIsCodeGraph;
            if (_tmp_6 == null) {
              _tmpIsCodeGraph = null;
            } else {
              _tmpIsCodeGraph = _tmp_6 != 0;
            }
            final Integer _tmpAutoRotateDegrees;
            if (_cursor.isNull(_cursorIndexOfAutoRotateDegrees)) {
              _tmpAutoRotateDegrees = null;
            } else {
              _tmpAutoRotateDegrees = _cursor.getInt(_cursorIndexOfAutoRotateDegrees);
            }
            final String _tmpMultiPhotoImageUrls;
            if (_cursor.isNull(_cursorIndexOfMultiPhotoImageUrls)) {
              _tmpMultiPhotoImageUrls = null;
            } else {
              _tmpMultiPhotoImageUrls = _cursor.getString(_cursorIndexOfMultiPhotoImageUrls);
            }
            final String _tmpMultiPhotoLocalPaths;
            if (_cursor.isNull(_cursorIndexOfMultiPhotoLocalPaths)) {
              _tmpMultiPhotoLocalPaths = null;
            } else {
              _tmpMultiPhotoLocalPaths = _cursor.getString(_cursorIndexOfMultiPhotoLocalPaths);
            }
            final Integer _tmpMultiPhotoCount;
            if (_cursor.isNull(_cursorIndexOfMultiPhotoCount)) {
              _tmpMultiPhotoCount = null;
            } else {
              _tmpMultiPhotoCount = _cursor.getInt(_cursorIndexOfMultiPhotoCount);
            }
            final String _tmpQuestionRenderProtocol;
            // These six text columns are read without isNull checks. The code relies on the write
            // side, which binds them with no null path, to keep them non-null.
            _tmpQuestionRenderProtocol = _cursor.getString(_cursorIndexOfQuestionRenderProtocol);
            final String _tmpHtmlVideoStatus;
            _tmpHtmlVideoStatus = _cursor.getString(_cursorIndexOfHtmlVideoStatus);
            final String _tmpHtmlVideoUrl;
            _tmpHtmlVideoUrl = _cursor.getString(_cursorIndexOfHtmlVideoUrl);
            final String _tmpHtmlVideoCoverUrl;
            _tmpHtmlVideoCoverUrl = _cursor.getString(_cursorIndexOfHtmlVideoCoverUrl);
            final String _tmpHtmlImageStatus;
            _tmpHtmlImageStatus = _cursor.getString(_cursorIndexOfHtmlImageStatus);
            final String _tmpHtmlImages;
            _tmpHtmlImages = _cursor.getString(_cursorIndexOfHtmlImages);
            // The constructor takes all 35 values by position, in column order. Any change to the
            // order of SolvedProblem's constructor parameters has to be mirrored in every reader
            // in this class.
            _item = new SolvedProblem(_tmpQuestionId,_tmpSubject,_tmpImagePath,_tmpTimestamp,_tmpFennevanTime,_tmpRequestId,_tmpAnswer_temp,_tmpQuestionText,_tmpStatus,_tmpUnread,_tmpQuestionTag,_tmpGraphDesc,_tmpFeedback,_tmpIsStream,_tmpPictureKey,_tmpStreamContent,_tmpQuestionType,_tmpQuestionCategory,_tmpRealSubject,_tmpSubType,_tmpLanguage,_tmpIsImageSolve,_tmpApiVersion,_tmpIsGraph,_tmpIsCodeGraph,_tmpAutoRotateDegrees,_tmpMultiPhotoImageUrls,_tmpMultiPhotoLocalPaths,_tmpMultiPhotoCount,_tmpQuestionRenderProtocol,_tmpHtmlVideoStatus,_tmpHtmlVideoUrl,_tmpHtmlVideoCoverUrl,_tmpHtmlImageStatus,_tmpHtmlImages);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query both sit in the finally, so a
          // decoding error on any row cannot leak either resource.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same query as getAll, but returned as LiveData. Room's invalidation tracker re-runs the
  // callable while the LiveData is active whenever SolvedProblem changes, and each run builds a
  // brand-new list.
  @Override
  public LiveData<List<SolvedProblem>> observeData() {
    final String _sql = "SELECT * FROM SolvedProblem order by timestamp desc limit 50";
    // The query object is acquired once and reused by every re-run, so unlike the one-shot reads
    // it is not released after a single read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only the SolvedProblem table is watched, so changes to other tables never refresh this list.
    // The false argument means each re-run reads outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"SolvedProblem"}, false, new Callable<List<SolvedProblem>>() {
      @Override
      @Nullable
      public List<SolvedProblem> call() throws Exception {
        // A fresh cursor is opened on every re-run over the same bound query object, and closed
        // again at the end of that run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfFennevanTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fennevanTime");
          final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
          final int _cursorIndexOfAnswerTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
          final int _cursorIndexOfQuestionText = CursorUtil.getColumnIndexOrThrow(_cursor, "question_text");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
          final int _cursorIndexOfQuestionTag = CursorUtil.getColumnIndexOrThrow(_cursor, "question_tag");
          final int _cursorIndexOfGraphDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "graph_desc");
          final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback");
          final int _cursorIndexOfIsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "isStream");
          final int _cursorIndexOfPictureKey = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_key");
          final int _cursorIndexOfStreamContent = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_content");
          final int _cursorIndexOfQuestionType = CursorUtil.getColumnIndexOrThrow(_cursor, "questionType");
          final int _cursorIndexOfQuestionCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "questionCategory");
          final int _cursorIndexOfRealSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "realSubject");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subType");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfIsImageSolve = CursorUtil.getColumnIndexOrThrow(_cursor, "isImageSolve");
          final int _cursorIndexOfApiVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "api_version");
          final int _cursorIndexOfIsGraph = CursorUtil.getColumnIndexOrThrow(_cursor, "is_graph");
          final int _cursorIndexOfIsCodeGraph = CursorUtil.getColumnIndexOrThrow(_cursor, "is_code_graph");
          final int _cursorIndexOfAutoRotateDegrees = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_rotate_degrees");
          final int _cursorIndexOfMultiPhotoImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_image_urls");
          final int _cursorIndexOfMultiPhotoLocalPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_local_paths");
          final int _cursorIndexOfMultiPhotoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_count");
          final int _cursorIndexOfQuestionRenderProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "question_render_protocol");
          final int _cursorIndexOfHtmlVideoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_status");
          final int _cursorIndexOfHtmlVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_url");
          final int _cursorIndexOfHtmlVideoCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_cover_url");
          final int _cursorIndexOfHtmlImageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "html_image_status");
          final int _cursorIndexOfHtmlImages = CursorUtil.getColumnIndexOrThrow(_cursor, "html_images");
          // Each re-run sizes its list from its own cursor, so the emitted list reflects the table
          // as it stood at that run, up to 50 rows.
          final List<SolvedProblem> _result = new ArrayList<SolvedProblem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SolvedProblem _item;
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpSubject;
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _tmpSubject = null;
            } else {
              _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            }
            final String _tmpImagePath;
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null;
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final String _tmpFennevanTime;
            if (_cursor.isNull(_cursorIndexOfFennevanTime)) {
              _tmpFennevanTime = null;
            } else {
              _tmpFennevanTime = _cursor.getString(_cursorIndexOfFennevanTime);
            }
            final String _tmpRequestId;
            if (_cursor.isNull(_cursorIndexOfRequestId)) {
              _tmpRequestId = null;
            } else {
              _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAnswerTemp)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAnswerTemp);
            }
            final List<String> _tmpAnswer_temp;
            _tmpAnswer_temp = __converters.stringToList(_tmp);
            final String _tmpQuestionText;
            if (_cursor.isNull(_cursorIndexOfQuestionText)) {
              _tmpQuestionText = null;
            } else {
              _tmpQuestionText = _cursor.getString(_cursorIndexOfQuestionText);
            }
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUnread)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfUnread);
            }
            final Boolean _tmpUnread;
            if (_tmp_1 == null) {
              _tmpUnread = null;
            } else {
              _tmpUnread = _tmp_1 != 0;
            }
            final String _tmpQuestionTag;
            if (_cursor.isNull(_cursorIndexOfQuestionTag)) {
              _tmpQuestionTag = null;
            } else {
              _tmpQuestionTag = _cursor.getString(_cursorIndexOfQuestionTag);
            }
            final String _tmpGraphDesc;
            if (_cursor.isNull(_cursorIndexOfGraphDesc)) {
              _tmpGraphDesc = null;
            } else {
              _tmpGraphDesc = _cursor.getString(_cursorIndexOfGraphDesc);
            }
            final String _tmpFeedback;
            if (_cursor.isNull(_cursorIndexOfFeedback)) {
              _tmpFeedback = null;
            } else {
              _tmpFeedback = _cursor.getString(_cursorIndexOfFeedback);
            }
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsStream)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsStream);
            }
            final Boolean _tmpIsStream;
            if (_tmp_2 == null) {
              _tmpIsStream = null;
            } else {
              _tmpIsStream = _tmp_2 != 0;
            }
            final String _tmpPictureKey;
            if (_cursor.isNull(_cursorIndexOfPictureKey)) {
              _tmpPictureKey = null;
            } else {
              _tmpPictureKey = _cursor.getString(_cursorIndexOfPictureKey);
            }
            final String _tmpStreamContent;
            if (_cursor.isNull(_cursorIndexOfStreamContent)) {
              _tmpStreamContent = null;
            } else {
              _tmpStreamContent = _cursor.getString(_cursorIndexOfStreamContent);
            }
            final Integer _tmpQuestionType;
            if (_cursor.isNull(_cursorIndexOfQuestionType)) {
              _tmpQuestionType = null;
            } else {
              _tmpQuestionType = _cursor.getInt(_cursorIndexOfQuestionType);
            }
            final String _tmpQuestionCategory;
            if (_cursor.isNull(_cursorIndexOfQuestionCategory)) {
              _tmpQuestionCategory = null;
            } else {
              _tmpQuestionCategory = _cursor.getString(_cursorIndexOfQuestionCategory);
            }
            final String _tmpRealSubject;
            if (_cursor.isNull(_cursorIndexOfRealSubject)) {
              _tmpRealSubject = null;
            } else {
              _tmpRealSubject = _cursor.getString(_cursorIndexOfRealSubject);
            }
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSubType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfSubType);
            }
            final List<String> _tmpSubType;
            _tmpSubType = __converters.stringToList(_tmp_3);
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsImageSolve)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsImageSolve);
            }
            final Boolean _tmpIsImageSolve;
            if (_tmp_4 == null) {
              _tmpIsImageSolve = null;
            } else {
              _tmpIsImageSolve = _tmp_4 != 0;
            }
            final String _tmpApiVersion;
            if (_cursor.isNull(_cursorIndexOfApiVersion)) {
              _tmpApiVersion = null;
            } else {
              _tmpApiVersion = _cursor.getString(_cursorIndexOfApiVersion);
            }
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfIsGraph)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsGraph);
            }
            final Boolean _tmpIsGraph;
            if (_tmp_5 == null) {
              _tmpIsGraph = null;
            } else {
              _tmpIsGraph = _tmp_5 != 0;
            }
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfIsCodeGraph)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsCodeGraph);
            }
            final Boolean _tmpIsCodeGraph;
            if (_tmp_6 == null) {
              _tmpIsCodeGraph = null;
            } else {
              _tmpIsCodeGraph = _tmp_6 != 0;
            }
            final Integer _tmpAutoRotateDegrees;
            if (_cursor.isNull(_cursorIndexOfAutoRotateDegrees)) {
              _tmpAutoRotateDegrees = null;
            } else {
              _tmpAutoRotateDegrees = _cursor.getInt(_cursorIndexOfAutoRotateDegrees);
            }
            final String _tmpMultiPhotoImageUrls;
            if (_cursor.isNull(_cursorIndexOfMultiPhotoImageUrls)) {
              _tmpMultiPhotoImageUrls = null;
            } else {
              _tmpMultiPhotoImageUrls = _cursor.getString(_cursorIndexOfMultiPhotoImageUrls);
            }
            final String _tmpMultiPhotoLocalPaths;
            if (_cursor.isNull(_cursorIndexOfMultiPhotoLocalPaths)) {
              _tmpMultiPhotoLocalPaths = null;
            } else {
              _tmpMultiPhotoLocalPaths = _cursor.getString(_cursorIndexOfMultiPhotoLocalPaths);
            }
            final Integer _tmpMultiPhotoCount;
            if (_cursor.isNull(_cursorIndexOfMultiPhotoCount)) {
              _tmpMultiPhotoCount = null;
            } else {
              _tmpMultiPhotoCount = _cursor.getInt(_cursorIndexOfMultiPhotoCount);
            }
            final String _tmpQuestionRenderProtocol;
            _tmpQuestionRenderProtocol = _cursor.getString(_cursorIndexOfQuestionRenderProtocol);
            final String _tmpHtmlVideoStatus;
            _tmpHtmlVideoStatus = _cursor.getString(_cursorIndexOfHtmlVideoStatus);
            final String _tmpHtmlVideoUrl;
            _tmpHtmlVideoUrl = _cursor.getString(_cursorIndexOfHtmlVideoUrl);
            final String _tmpHtmlVideoCoverUrl;
            _tmpHtmlVideoCoverUrl = _cursor.getString(_cursorIndexOfHtmlVideoCoverUrl);
            final String _tmpHtmlImageStatus;
            _tmpHtmlImageStatus = _cursor.getString(_cursorIndexOfHtmlImageStatus);
            final String _tmpHtmlImages;
            _tmpHtmlImages = _cursor.getString(_cursorIndexOfHtmlImages);
            // Objects are rebuilt on every emission, so observers receive new SolvedProblem
            // instances each time, even for rows that did not change.
            _item = new SolvedProblem(_tmpQuestionId,_tmpSubject,_tmpImagePath,_tmpTimestamp,_tmpFennevanTime,_tmpRequestId,_tmpAnswer_temp,_tmpQuestionText,_tmpStatus,_tmpUnread,_tmpQuestionTag,_tmpGraphDesc,_tmpFeedback,_tmpIsStream,_tmpPictureKey,_tmpStreamContent,_tmpQuestionType,_tmpQuestionCategory,_tmpRealSubject,_tmpSubType,_tmpLanguage,_tmpIsImageSolve,_tmpApiVersion,_tmpIsGraph,_tmpIsCodeGraph,_tmpAutoRotateDegrees,_tmpMultiPhotoImageUrls,_tmpMultiPhotoLocalPaths,_tmpMultiPhotoCount,_tmpQuestionRenderProtocol,_tmpHtmlVideoStatus,_tmpHtmlVideoUrl,_tmpHtmlVideoCoverUrl,_tmpHtmlImageStatus,_tmpHtmlImages);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run. The query object has to survive for the next re-run
          // and is released in finalize instead.
          _cursor.close();
        }
      }

      // finalize runs when the callable is garbage-collected, which happens only once the LiveData
      // that owns it is gone and no further re-run can use the query.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Emits up to 50 newest problems, each paired with one assistant message or with none. Room
  // recomputes the list whenever any of the three tables the SQL reads changes.
  @Override
  public LiveData<List<SolvedProblemWithMessageSummary>> observeSolvedMsgData() {
    // Per problem, the first COALESCE branch takes the most recent answer_attempts row (by
    // createdAt) that has any problem_message, then the smallest-pm_id assistant message of that
    // attempt. Example: attempts A1 at 10 and A2 at 20 both have messages, and A2 has assistant
    // pm_id 7 and 9, so pm_id 7 is joined. If A2's messages were all non-assistant, the branch
    // yields NULL, and the second branch picks the smallest assistant pm_id with a NULL or empty
    // answer id. Equal createdAt values have no tie-break. The LEFT JOIN keeps problems with no
    // match.
    final String _sql = "\n"
            + "    SELECT sp.*, pm.*\n"
            + "    FROM SolvedProblem sp\n"
            + "    LEFT JOIN problem_message pm\n"
            + "      ON pm.pm_id = COALESCE(\n"
            + "        (\n"
            + "          SELECT MIN(pm2.pm_id)\n"
            + "          FROM problem_message pm2\n"
            + "          WHERE pm2.pm_role = 'assistant'\n"
            + "            AND pm2.pm_question_id = sp.question_id\n"
            + "            AND pm2.pm_answer_id = (\n"
            + "              SELECT aa1.answerId FROM answer_attempts aa1\n"
            + "              WHERE aa1.questionId = sp.question_id\n"
            + "                AND EXISTS (\n"
            + "                  SELECT 1 FROM problem_message pmx\n"
            + "                  WHERE pmx.pm_question_id = aa1.questionId AND pmx.pm_answer_id = aa1.answerId\n"
            + "                )\n"
            + "              ORDER BY aa1.createdAt DESC\n"
            + "              LIMIT 1\n"
            + "            )\n"
            + "        ),\n"
            + "        (\n"
            + "          SELECT MIN(pm3.pm_id)\n"
            + "          FROM problem_message pm3\n"
            + "          WHERE pm3.pm_role = 'assistant'\n"
            + "            AND pm3.pm_question_id = sp.question_id\n"
            + "            AND (pm3.pm_answer_id IS NULL OR pm3.pm_answer_id = '')\n"
            + "        )\n"
            + "      )\n"
            + "    ORDER BY sp.timestamp DESC\n"
            + "    LIMIT 50\n";
    // The SQL has no placeholders, so zero arguments are declared and nothing is ever bound on
    // this query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // All three tables are watched because the join reads all three. A new answer attempt or
    // message alone can change which message a problem shows, even when SolvedProblem itself is
    // unchanged.
    return __db.getInvalidationTracker().createLiveData(new String[] {"SolvedProblem",
        "problem_message", "answer_attempts"}, false, new Callable<List<SolvedProblemWithMessageSummary>>() {
      @Override
      @Nullable
      public List<SolvedProblemWithMessageSummary> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Row decoding is shared with observeSelectionHistory through __summaries, so the two
          // queries must keep the same select list of sp.* followed by pm.*.
          return __summaries(_cursor);
        } finally {
          // The cursor is closed even when __summaries throws on a missing column; the query
          // object is kept for the next run.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Same join and ordering as observeSolvedMsgData, with no row cap; emits again on every change
  // of the three tables it reads.
  @Override
  public Flow<List<SolvedProblemWithMessageSummary>> observeSelectionHistory() {
    // The second COALESCE branch only matters when no attempt of the problem has a usable
    // assistant message. Then an assistant message with a NULL or empty pm_answer_id is shown,
    // again the one with the smallest pm_id.
    final String _sql = "\n"
            + "    SELECT sp.*, pm.*\n"
            + "    FROM SolvedProblem sp\n"
            + "    LEFT JOIN problem_message pm\n"
            + "      ON pm.pm_id = COALESCE(\n"
            + "        (\n"
            + "          SELECT MIN(pm2.pm_id)\n"
            + "          FROM problem_message pm2\n"
            + "          WHERE pm2.pm_role = 'assistant'\n"
            + "            AND pm2.pm_question_id = sp.question_id\n"
            + "            AND pm2.pm_answer_id = (\n"
            + "              SELECT aa1.answerId FROM answer_attempts aa1\n"
            + "              WHERE aa1.questionId = sp.question_id\n"
            + "                AND EXISTS (\n"
            + "                  SELECT 1 FROM problem_message pmx\n"
            + "                  WHERE pmx.pm_question_id = aa1.questionId AND pmx.pm_answer_id = aa1.answerId\n"
            + "                )\n"
            + "              ORDER BY aa1.createdAt DESC\n"
            + "              LIMIT 1\n"
            + "            )\n"
            + "        ),\n"
            + "        (\n"
            + "          SELECT MIN(pm3.pm_id)\n"
            + "          FROM problem_message pm3\n"
            + "          WHERE pm3.pm_role = 'assistant'\n"
            + "            AND pm3.pm_question_id = sp.question_id\n"
            + "            AND (pm3.pm_answer_id IS NULL OR pm3.pm_answer_id = '')\n"
            + "        )\n"
            + "      )\n"
            + "    ORDER BY sp.timestamp DESC\n";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room's Flow wrapper decides when to call the callable, and each call opens its own cursor
    // over this one shared query object. The false argument means the reads are not wrapped in a
    // transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"SolvedProblem",
        "problem_message", "answer_attempts"}, new Callable<List<SolvedProblemWithMessageSummary>>() {
      @Override
      @NonNull
      public List<SolvedProblemWithMessageSummary> call() throws Exception {
        // maybeCopy is false because __summaries walks the joined rows once, forward only.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __summaries(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The shared query object is released only when the callable is collected, after the Flow
        // can no longer re-run it.
        _statement.release();
      }
    });
  }

  // Reads the summary rows of observeSolvedMsgData and observeSelectionHistory.
  private List<SolvedProblemWithMessageSummary> __summaries(final Cursor _cursor) {
      // Columns are found by name. This works on the joined result because SolvedProblem and
      // problem_message share no column names: every problem_message column carries the pm_
      // prefix, so each name maps to exactly one position.
      final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfFennevanTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fennevanTime");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfAnswerTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
      final int _cursorIndexOfQuestionText = CursorUtil.getColumnIndexOrThrow(_cursor, "question_text");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
      final int _cursorIndexOfQuestionTag = CursorUtil.getColumnIndexOrThrow(_cursor, "question_tag");
      final int _cursorIndexOfGraphDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "graph_desc");
      final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback");
      final int _cursorIndexOfIsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "isStream");
      final int _cursorIndexOfPictureKey = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_key");
      final int _cursorIndexOfStreamContent = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_content");
      final int _cursorIndexOfQuestionType = CursorUtil.getColumnIndexOrThrow(_cursor, "questionType");
      final int _cursorIndexOfQuestionCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "questionCategory");
      final int _cursorIndexOfRealSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "realSubject");
      final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subType");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfIsImageSolve = CursorUtil.getColumnIndexOrThrow(_cursor, "isImageSolve");
      final int _cursorIndexOfApiVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "api_version");
      final int _cursorIndexOfIsGraph = CursorUtil.getColumnIndexOrThrow(_cursor, "is_graph");
      final int _cursorIndexOfIsCodeGraph = CursorUtil.getColumnIndexOrThrow(_cursor, "is_code_graph");
      final int _cursorIndexOfAutoRotateDegrees = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_rotate_degrees");
      final int _cursorIndexOfMultiPhotoImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_image_urls");
      final int _cursorIndexOfMultiPhotoLocalPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_local_paths");
      final int _cursorIndexOfMultiPhotoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_count");
      final int _cursorIndexOfQuestionRenderProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "question_render_protocol");
      final int _cursorIndexOfHtmlVideoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_status");
      final int _cursorIndexOfHtmlVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_url");
      final int _cursorIndexOfHtmlVideoCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_cover_url");
      final int _cursorIndexOfHtmlImageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "html_image_status");
      final int _cursorIndexOfHtmlImages = CursorUtil.getColumnIndexOrThrow(_cursor, "html_images");
      // The pm_ lookups run once, before any row is read. A missing message column would therefore
      // make every read fail, not only reads of rows that joined a message.
      final int _cursorIndexOfPmId = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_id");
      final int _cursorIndexOfPmConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_conversationId");
      final int _cursorIndexOfPmQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_question_id");
      final int _cursorIndexOfPmAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_answer_id");
      final int _cursorIndexOfPmContent = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_content");
      final int _cursorIndexOfPmMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_msgType");
      final int _cursorIndexOfPmRole = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_role");
      final int _cursorIndexOfPmStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_status");
      final int _cursorIndexOfPmLocalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_localStatus");
      final int _cursorIndexOfPmCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_command");
      final int _cursorIndexOfPmTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_timestamp");
      final int _cursorIndexOfPmFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_feedback");
      final int _cursorIndexOfPmViewLength = CursorUtil.getColumnIndexOrThrow(_cursor, "pm_view_length");
      // Every row of the cursor becomes one summary, so the list length equals the row count the
      // SQL produced.
      final List<SolvedProblemWithMessageSummary> _result = new ArrayList<SolvedProblemWithMessageSummary>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SolvedProblemWithMessageSummary _item;
        // The problem part is decoded exactly as in the plain readers above; only the message part
        // below differs.
        final SolvedProblem _tmpProblem;
        final String _tmpQuestionId;
        _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
        final String _tmpSubject;
        if (_cursor.isNull(_cursorIndexOfSubject)) {
          _tmpSubject = null;
        } else {
          _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        }
        final String _tmpImagePath;
        if (_cursor.isNull(_cursorIndexOfImagePath)) {
          _tmpImagePath = null;
        } else {
          _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
        }
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final String _tmpFennevanTime;
        if (_cursor.isNull(_cursorIndexOfFennevanTime)) {
          _tmpFennevanTime = null;
        } else {
          _tmpFennevanTime = _cursor.getString(_cursorIndexOfFennevanTime);
        }
        final String _tmpRequestId;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequestId = null;
        } else {
          _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAnswerTemp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAnswerTemp);
        }
        final List<String> _tmpAnswer_temp;
        _tmpAnswer_temp = __converters.stringToList(_tmp);
        final String _tmpQuestionText;
        if (_cursor.isNull(_cursorIndexOfQuestionText)) {
          _tmpQuestionText = null;
        } else {
          _tmpQuestionText = _cursor.getString(_cursorIndexOfQuestionText);
        }
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUnread)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfUnread);
        }
        final Boolean _tmpUnread;
        if (_tmp_1 == null) {
          _tmpUnread = null;
        } else {
          _tmpUnread = _tmp_1 != 0;
        }
        final String _tmpQuestionTag;
        if (_cursor.isNull(_cursorIndexOfQuestionTag)) {
          _tmpQuestionTag = null;
        } else {
          _tmpQuestionTag = _cursor.getString(_cursorIndexOfQuestionTag);
        }
        final String _tmpGraphDesc;
        if (_cursor.isNull(_cursorIndexOfGraphDesc)) {
          _tmpGraphDesc = null;
        } else {
          _tmpGraphDesc = _cursor.getString(_cursorIndexOfGraphDesc);
        }
        final String _tmpFeedback;
        if (_cursor.isNull(_cursorIndexOfFeedback)) {
          _tmpFeedback = null;
        } else {
          _tmpFeedback = _cursor.getString(_cursorIndexOfFeedback);
        }
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsStream)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsStream);
        }
        final Boolean _tmpIsStream;
        if (_tmp_2 == null) {
          _tmpIsStream = null;
        } else {
          _tmpIsStream = _tmp_2 != 0;
        }
        final String _tmpPictureKey;
        if (_cursor.isNull(_cursorIndexOfPictureKey)) {
          _tmpPictureKey = null;
        } else {
          _tmpPictureKey = _cursor.getString(_cursorIndexOfPictureKey);
        }
        final String _tmpStreamContent;
        if (_cursor.isNull(_cursorIndexOfStreamContent)) {
          _tmpStreamContent = null;
        } else {
          _tmpStreamContent = _cursor.getString(_cursorIndexOfStreamContent);
        }
        final Integer _tmpQuestionType;
        if (_cursor.isNull(_cursorIndexOfQuestionType)) {
          _tmpQuestionType = null;
        } else {
          _tmpQuestionType = _cursor.getInt(_cursorIndexOfQuestionType);
        }
        final String _tmpQuestionCategory;
        if (_cursor.isNull(_cursorIndexOfQuestionCategory)) {
          _tmpQuestionCategory = null;
        } else {
          _tmpQuestionCategory = _cursor.getString(_cursorIndexOfQuestionCategory);
        }
        final String _tmpRealSubject;
        if (_cursor.isNull(_cursorIndexOfRealSubject)) {
          _tmpRealSubject = null;
        } else {
          _tmpRealSubject = _cursor.getString(_cursorIndexOfRealSubject);
        }
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfSubType)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfSubType);
        }
        final List<String> _tmpSubType;
        _tmpSubType = __converters.stringToList(_tmp_3);
        final String _tmpLanguage;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmpLanguage = null;
        } else {
          _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        }
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfIsImageSolve)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsImageSolve);
        }
        final Boolean _tmpIsImageSolve;
        if (_tmp_4 == null) {
          _tmpIsImageSolve = null;
        } else {
          _tmpIsImageSolve = _tmp_4 != 0;
        }
        final String _tmpApiVersion;
        if (_cursor.isNull(_cursorIndexOfApiVersion)) {
          _tmpApiVersion = null;
        } else {
          _tmpApiVersion = _cursor.getString(_cursorIndexOfApiVersion);
        }
        final Integer _tmp_5;
        if (_cursor.isNull(_cursorIndexOfIsGraph)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getInt(_cursorIndexOfIsGraph);
        }
        final Boolean _tmpIsGraph;
        if (_tmp_5 == null) {
          _tmpIsGraph = null;
        } else {
          _tmpIsGraph = _tmp_5 != 0;
        }
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfIsCodeGraph)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfIsCodeGraph);
        }
        final Boolean _tmpIsCodeGraph;
        if (_tmp_6 == null) {
          _tmpIsCodeGraph = null;
        } else {
          _tmpIsCodeGraph = _tmp_6 != 0;
        }
        final Integer _tmpAutoRotateDegrees;
        if (_cursor.isNull(_cursorIndexOfAutoRotateDegrees)) {
          _tmpAutoRotateDegrees = null;
        } else {
          _tmpAutoRotateDegrees = _cursor.getInt(_cursorIndexOfAutoRotateDegrees);
        }
        final String _tmpMultiPhotoImageUrls;
        if (_cursor.isNull(_cursorIndexOfMultiPhotoImageUrls)) {
          _tmpMultiPhotoImageUrls = null;
        } else {
          _tmpMultiPhotoImageUrls = _cursor.getString(_cursorIndexOfMultiPhotoImageUrls);
        }
        final String _tmpMultiPhotoLocalPaths;
        if (_cursor.isNull(_cursorIndexOfMultiPhotoLocalPaths)) {
          _tmpMultiPhotoLocalPaths = null;
        } else {
          _tmpMultiPhotoLocalPaths = _cursor.getString(_cursorIndexOfMultiPhotoLocalPaths);
        }
        final Integer _tmpMultiPhotoCount;
        if (_cursor.isNull(_cursorIndexOfMultiPhotoCount)) {
          _tmpMultiPhotoCount = null;
        } else {
          _tmpMultiPhotoCount = _cursor.getInt(_cursorIndexOfMultiPhotoCount);
        }
        final String _tmpQuestionRenderProtocol;
        _tmpQuestionRenderProtocol = _cursor.getString(_cursorIndexOfQuestionRenderProtocol);
        final String _tmpHtmlVideoStatus;
        _tmpHtmlVideoStatus = _cursor.getString(_cursorIndexOfHtmlVideoStatus);
        final String _tmpHtmlVideoUrl;
        _tmpHtmlVideoUrl = _cursor.getString(_cursorIndexOfHtmlVideoUrl);
        final String _tmpHtmlVideoCoverUrl;
        _tmpHtmlVideoCoverUrl = _cursor.getString(_cursorIndexOfHtmlVideoCoverUrl);
        final String _tmpHtmlImageStatus;
        _tmpHtmlImageStatus = _cursor.getString(_cursorIndexOfHtmlImageStatus);
        final String _tmpHtmlImages;
        _tmpHtmlImages = _cursor.getString(_cursorIndexOfHtmlImages);
        _tmpProblem = new SolvedProblem(_tmpQuestionId,_tmpSubject,_tmpImagePath,_tmpTimestamp,_tmpFennevanTime,_tmpRequestId,_tmpAnswer_temp,_tmpQuestionText,_tmpStatus,_tmpUnread,_tmpQuestionTag,_tmpGraphDesc,_tmpFeedback,_tmpIsStream,_tmpPictureKey,_tmpStreamContent,_tmpQuestionType,_tmpQuestionCategory,_tmpRealSubject,_tmpSubType,_tmpLanguage,_tmpIsImageSolve,_tmpApiVersion,_tmpIsGraph,_tmpIsCodeGraph,_tmpAutoRotateDegrees,_tmpMultiPhotoImageUrls,_tmpMultiPhotoLocalPaths,_tmpMultiPhotoCount,_tmpQuestionRenderProtocol,_tmpHtmlVideoStatus,_tmpHtmlVideoUrl,_tmpHtmlVideoCoverUrl,_tmpHtmlImageStatus,_tmpHtmlImages);
        final ProblemMessage _tmpLatestMessage;
        final boolean _tmp_7;
        // A LEFT JOIN with no match leaves every pm_ column NULL. Only when all thirteen are NULL
        // does the summary get a null latestMessage; if any pm_ column holds a value, the row is
        // decoded as a message.
        _tmp_7 = _cursor.isNull(_cursorIndexOfPmId) && _cursor.isNull(_cursorIndexOfPmConversationId) && _cursor.isNull(_cursorIndexOfPmQuestionId) && _cursor.isNull(_cursorIndexOfPmAnswerId) && _cursor.isNull(_cursorIndexOfPmContent) && _cursor.isNull(_cursorIndexOfPmMsgType) && _cursor.isNull(_cursorIndexOfPmRole) && _cursor.isNull(_cursorIndexOfPmStatus) && _cursor.isNull(_cursorIndexOfPmLocalStatus) && _cursor.isNull(_cursorIndexOfPmCommand) && _cursor.isNull(_cursorIndexOfPmTimestamp) && _cursor.isNull(_cursorIndexOfPmFeedback) && _cursor.isNull(_cursorIndexOfPmViewLength);
        if (_tmp_7) {
          _tmpLatestMessage = null;
        } else {
          final long _tmpId;
          // The mandatory message fields are read directly. Only pm_answer_id, pm_command,
          // pm_feedback and pm_view_length are checked for NULL and can come back as null.
          _tmpId = _cursor.getLong(_cursorIndexOfPmId);
          final long _tmpConversationId;
          _tmpConversationId = _cursor.getLong(_cursorIndexOfPmConversationId);
          final String _tmpQuestionId_1;
          _tmpQuestionId_1 = _cursor.getString(_cursorIndexOfPmQuestionId);
          final String _tmpAnswerId;
          // A NULL pm_answer_id is kept as null rather than turned into an empty string. The SQL's
          // fallback branch accepts both, so a joined message can carry either.
          if (_cursor.isNull(_cursorIndexOfPmAnswerId)) {
            _tmpAnswerId = null;
          } else {
            _tmpAnswerId = _cursor.getString(_cursorIndexOfPmAnswerId);
          }
          final String _tmpContent;
          _tmpContent = _cursor.getString(_cursorIndexOfPmContent);
          final int _tmpMsgType;
          _tmpMsgType = _cursor.getInt(_cursorIndexOfPmMsgType);
          final String _tmpRole;
          _tmpRole = _cursor.getString(_cursorIndexOfPmRole);
          final int _tmpStatus_1;
          _tmpStatus_1 = _cursor.getInt(_cursorIndexOfPmStatus);
          final int _tmpLocalStatus;
          _tmpLocalStatus = _cursor.getInt(_cursorIndexOfPmLocalStatus);
          final Integer _tmpCommand;
          if (_cursor.isNull(_cursorIndexOfPmCommand)) {
            _tmpCommand = null;
          } else {
            _tmpCommand = _cursor.getInt(_cursorIndexOfPmCommand);
          }
          final long _tmpTimestamp_1;
          _tmpTimestamp_1 = _cursor.getLong(_cursorIndexOfPmTimestamp);
          final Integer _tmpFeedback_1;
          if (_cursor.isNull(_cursorIndexOfPmFeedback)) {
            _tmpFeedback_1 = null;
          } else {
            _tmpFeedback_1 = _cursor.getInt(_cursorIndexOfPmFeedback);
          }
          final Integer _tmpViewLength;
          if (_cursor.isNull(_cursorIndexOfPmViewLength)) {
            _tmpViewLength = null;
          } else {
            _tmpViewLength = _cursor.getInt(_cursorIndexOfPmViewLength);
          }
          // Message fields go into the constructor by position, in the order of the pm_ columns;
          // the message readers in the relation fetch further down use the same order.
          _tmpLatestMessage = new ProblemMessage(_tmpId,_tmpConversationId,_tmpQuestionId_1,_tmpAnswerId,_tmpContent,_tmpMsgType,_tmpRole,_tmpStatus_1,_tmpLocalStatus,_tmpCommand,_tmpTimestamp_1,_tmpFeedback_1,_tmpViewLength);
        }
        // The summary holds the problem and the chosen message, or null. The SolvedProblem inside
        // it is a fresh object on every emission.
        _item = new SolvedProblemWithMessageSummary(_tmpProblem,_tmpLatestMessage);
        _result.add(_item);
      }
      return _result;
  }

  // Counts rows with unread = 1 and status = 0, unlike getUnreadCount, which ignores status. Rows
  // whose unread or status is NULL are never counted, because a comparison with NULL is not true.
  @Override
  public LiveData<Integer> observeUnreadCount() {
    // Example: three rows with unread 1 and status 0, plus one with unread 1 and status 1, give 3
    // here but 4 from getUnreadCount.
    final String _sql = "SELECT COUNT(*) FROM SolvedProblem WHERE unread = 1 and status= 0 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only SolvedProblem is watched, because the count reads nothing else. Each change to that
    // table re-runs the count.
    return __db.getInvalidationTracker().createLiveData(new String[] {"SolvedProblem"}, false, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The value in the first column of the result row becomes the emitted Integer.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            // With no result row at all, the LiveData receives null rather than 0, which differs
            // from getUnreadCount.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Same lifetime rule as the other LiveData queries: the shared query object is released
        // when its callable is collected.
        _statement.release();
      }
    });
  }

  // Returns the one row with this question_id, or null through the continuation when none exists.
  @Override
  public Object getByQuestionId(final String questionId,
      final Continuation<? super SolvedProblem> $completion) {
    // question_id is the key the write adapters match on, so this lookup finds the row that save,
    // update and delete act on.
    final String _sql = "SELECT * FROM SolvedProblem WHERE question_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, questionId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means a plain read, not the transaction path. The cancellation signal aborts
    // the SQLite query if the caller is cancelled.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SolvedProblem>() {
      @Override
      @Nullable
      public SolvedProblem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfFennevanTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fennevanTime");
          final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
          final int _cursorIndexOfAnswerTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
          final int _cursorIndexOfQuestionText = CursorUtil.getColumnIndexOrThrow(_cursor, "question_text");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
          final int _cursorIndexOfQuestionTag = CursorUtil.getColumnIndexOrThrow(_cursor, "question_tag");
          final int _cursorIndexOfGraphDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "graph_desc");
          final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback");
          final int _cursorIndexOfIsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "isStream");
          final int _cursorIndexOfPictureKey = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_key");
          final int _cursorIndexOfStreamContent = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_content");
          final int _cursorIndexOfQuestionType = CursorUtil.getColumnIndexOrThrow(_cursor, "questionType");
          final int _cursorIndexOfQuestionCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "questionCategory");
          final int _cursorIndexOfRealSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "realSubject");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subType");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfIsImageSolve = CursorUtil.getColumnIndexOrThrow(_cursor, "isImageSolve");
          final int _cursorIndexOfApiVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "api_version");
          final int _cursorIndexOfIsGraph = CursorUtil.getColumnIndexOrThrow(_cursor, "is_graph");
          final int _cursorIndexOfIsCodeGraph = CursorUtil.getColumnIndexOrThrow(_cursor, "is_code_graph");
          final int _cursorIndexOfAutoRotateDegrees = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_rotate_degrees");
          final int _cursorIndexOfMultiPhotoImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_image_urls");
          final int _cursorIndexOfMultiPhotoLocalPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_local_paths");
          final int _cursorIndexOfMultiPhotoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_count");
          final int _cursorIndexOfQuestionRenderProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "question_render_protocol");
          final int _cursorIndexOfHtmlVideoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_status");
          final int _cursorIndexOfHtmlVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_url");
          final int _cursorIndexOfHtmlVideoCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_cover_url");
          final int _cursorIndexOfHtmlImageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "html_image_status");
          final int _cursorIndexOfHtmlImages = CursorUtil.getColumnIndexOrThrow(_cursor, "html_images");
          final SolvedProblem _result;
          // moveToFirst is false on an empty result, which leads to the null result further down.
          // Only the first row is decoded.
          if (_cursor.moveToFirst()) {
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpSubject;
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _tmpSubject = null;
            } else {
              _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            }
            final String _tmpImagePath;
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null;
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final String _tmpFennevanTime;
            if (_cursor.isNull(_cursorIndexOfFennevanTime)) {
              _tmpFennevanTime = null;
            } else {
              _tmpFennevanTime = _cursor.getString(_cursorIndexOfFennevanTime);
            }
            final String _tmpRequestId;
            if (_cursor.isNull(_cursorIndexOfRequestId)) {
              _tmpRequestId = null;
            } else {
              _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAnswerTemp)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAnswerTemp);
            }
            final List<String> _tmpAnswer_temp;
            // The answer text goes through the same converter as in the list readers, so a single
            // lookup and a list read return equal list values for one row.
            _tmpAnswer_temp = __converters.stringToList(_tmp);
            final String _tmpQuestionText;
            if (_cursor.isNull(_cursorIndexOfQuestionText)) {
              _tmpQuestionText = null;
            } else {
              _tmpQuestionText = _cursor.getString(_cursorIndexOfQuestionText);
            }
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              // status is kept as a nullable Integer, not a primitive, so a stored NULL reads as
              // null rather than 0. That keeps such rows apart from the status 0 rows that
              // observeUnreadCount counts.
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUnread)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfUnread);
            }
            final Boolean _tmpUnread;
            if (_tmp_1 == null) {
              _tmpUnread = null;
            } else {
              _tmpUnread = _tmp_1 != 0;
            }
            final String _tmpQuestionTag;
            if (_cursor.isNull(_cursorIndexOfQuestionTag)) {
              _tmpQuestionTag = null;
            } else {
              _tmpQuestionTag = _cursor.getString(_cursorIndexOfQuestionTag);
            }
            final String _tmpGraphDesc;
            if (_cursor.isNull(_cursorIndexOfGraphDesc)) {
              _tmpGraphDesc = null;
            } else {
              _tmpGraphDesc = _cursor.getString(_cursorIndexOfGraphDesc);
            }
            final String _tmpFeedback;
            if (_cursor.isNull(_cursorIndexOfFeedback)) {
              _tmpFeedback = null;
            } else {
              _tmpFeedback = _cursor.getString(_cursorIndexOfFeedback);
            }
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsStream)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsStream);
            }
            final Boolean _tmpIsStream;
            if (_tmp_2 == null) {
              _tmpIsStream = null;
            } else {
              _tmpIsStream = _tmp_2 != 0;
            }
            final String _tmpPictureKey;
            if (_cursor.isNull(_cursorIndexOfPictureKey)) {
              _tmpPictureKey = null;
            } else {
              _tmpPictureKey = _cursor.getString(_cursorIndexOfPictureKey);
            }
            final String _tmpStreamContent;
            if (_cursor.isNull(_cursorIndexOfStreamContent)) {
              _tmpStreamContent = null;
            } else {
              _tmpStreamContent = _cursor.getString(_cursorIndexOfStreamContent);
            }
            final Integer _tmpQuestionType;
            if (_cursor.isNull(_cursorIndexOfQuestionType)) {
              _tmpQuestionType = null;
            } else {
              _tmpQuestionType = _cursor.getInt(_cursorIndexOfQuestionType);
            }
            final String _tmpQuestionCategory;
            if (_cursor.isNull(_cursorIndexOfQuestionCategory)) {
              _tmpQuestionCategory = null;
            } else {
              _tmpQuestionCategory = _cursor.getString(_cursorIndexOfQuestionCategory);
            }
            final String _tmpRealSubject;
            if (_cursor.isNull(_cursorIndexOfRealSubject)) {
              _tmpRealSubject = null;
            } else {
              _tmpRealSubject = _cursor.getString(_cursorIndexOfRealSubject);
            }
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSubType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfSubType);
            }
            final List<String> _tmpSubType;
            _tmpSubType = __converters.stringToList(_tmp_3);
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsImageSolve)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsImageSolve);
            }
            final Boolean _tmpIsImageSolve;
            if (_tmp_4 == null) {
              _tmpIsImageSolve = null;
            } else {
              _tmpIsImageSolve = _tmp_4 != 0;
            }
            final String _tmpApiVersion;
            if (_cursor.isNull(_cursorIndexOfApiVersion)) {
              _tmpApiVersion = null;
            } else {
              _tmpApiVersion = _cursor.getString(_cursorIndexOfApiVersion);
            }
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfIsGraph)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsGraph);
            }
            final Boolean _tmpIsGraph;
            if (_tmp_5 == null) {
              _tmpIsGraph = null;
            } else {
              _tmpIsGraph = _tmp_5 != 0;
            }
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfIsCodeGraph)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsCodeGraph);
            }
            final Boolean _tmpIsCodeGraph;
            if (_tmp_6 == null) {
              _tmpIsCodeGraph = null;
            } else {
              _tmpIsCodeGraph = _tmp_6 != 0;
            }
            final Integer _tmpAutoRotateDegrees;
            if (_cursor.isNull(_cursorIndexOfAutoRotateDegrees)) {
              _tmpAutoRotateDegrees = null;
            } else {
              _tmpAutoRotateDegrees = _cursor.getInt(_cursorIndexOfAutoRotateDegrees);
            }
            final String _tmpMultiPhotoImageUrls;
            if (_cursor.isNull(_cursorIndexOfMultiPhotoImageUrls)) {
              _tmpMultiPhotoImageUrls = null;
            } else {
              _tmpMultiPhotoImageUrls = _cursor.getString(_cursorIndexOfMultiPhotoImageUrls);
            }
            final String _tmpMultiPhotoLocalPaths;
            if (_cursor.isNull(_cursorIndexOfMultiPhotoLocalPaths)) {
              _tmpMultiPhotoLocalPaths = null;
            } else {
              _tmpMultiPhotoLocalPaths = _cursor.getString(_cursorIndexOfMultiPhotoLocalPaths);
            }
            final Integer _tmpMultiPhotoCount;
            if (_cursor.isNull(_cursorIndexOfMultiPhotoCount)) {
              _tmpMultiPhotoCount = null;
            } else {
              _tmpMultiPhotoCount = _cursor.getInt(_cursorIndexOfMultiPhotoCount);
            }
            final String _tmpQuestionRenderProtocol;
            _tmpQuestionRenderProtocol = _cursor.getString(_cursorIndexOfQuestionRenderProtocol);
            final String _tmpHtmlVideoStatus;
            _tmpHtmlVideoStatus = _cursor.getString(_cursorIndexOfHtmlVideoStatus);
            final String _tmpHtmlVideoUrl;
            _tmpHtmlVideoUrl = _cursor.getString(_cursorIndexOfHtmlVideoUrl);
            final String _tmpHtmlVideoCoverUrl;
            _tmpHtmlVideoCoverUrl = _cursor.getString(_cursorIndexOfHtmlVideoCoverUrl);
            final String _tmpHtmlImageStatus;
            _tmpHtmlImageStatus = _cursor.getString(_cursorIndexOfHtmlImageStatus);
            final String _tmpHtmlImages;
            _tmpHtmlImages = _cursor.getString(_cursorIndexOfHtmlImages);
            _result = new SolvedProblem(_tmpQuestionId,_tmpSubject,_tmpImagePath,_tmpTimestamp,_tmpFennevanTime,_tmpRequestId,_tmpAnswer_temp,_tmpQuestionText,_tmpStatus,_tmpUnread,_tmpQuestionTag,_tmpGraphDesc,_tmpFeedback,_tmpIsStream,_tmpPictureKey,_tmpStreamContent,_tmpQuestionType,_tmpQuestionCategory,_tmpRealSubject,_tmpSubType,_tmpLanguage,_tmpIsImageSolve,_tmpApiVersion,_tmpIsGraph,_tmpIsCodeGraph,_tmpAutoRotateDegrees,_tmpMultiPhotoImageUrls,_tmpMultiPhotoLocalPaths,_tmpMultiPhotoCount,_tmpQuestionRenderProtocol,_tmpHtmlVideoStatus,_tmpHtmlVideoUrl,_tmpHtmlVideoCoverUrl,_tmpHtmlImageStatus,_tmpHtmlImages);
          } else {
            // No row means a null SolvedProblem for the caller, not an exception.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Both resources are freed on every path, including the empty-result path.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks a problem up by its fennevanTime string. Only the first row is decoded, and with several
  // matches the one returned is not fixed because the query has no ORDER BY. Rows whose
  // fennevanTime is NULL never match, since = never matches NULL.
  @Override
  public Object getByFennevanTime(final String fennevanTime,
      final Continuation<? super SolvedProblem> $completion) {
    final String _sql = "SELECT * FROM SolvedProblem WHERE fennevanTime=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, fennevanTime);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Same execution path as getByQuestionId: a plain read with a cancellation signal, decoding at
    // most one row.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SolvedProblem>() {
      @Override
      @Nullable
      public SolvedProblem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfFennevanTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fennevanTime");
          final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
          final int _cursorIndexOfAnswerTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
          final int _cursorIndexOfQuestionText = CursorUtil.getColumnIndexOrThrow(_cursor, "question_text");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
          final int _cursorIndexOfQuestionTag = CursorUtil.getColumnIndexOrThrow(_cursor, "question_tag");
          final int _cursorIndexOfGraphDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "graph_desc");
          final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback");
          final int _cursorIndexOfIsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "isStream");
          final int _cursorIndexOfPictureKey = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_key");
          final int _cursorIndexOfStreamContent = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_content");
          final int _cursorIndexOfQuestionType = CursorUtil.getColumnIndexOrThrow(_cursor, "questionType");
          final int _cursorIndexOfQuestionCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "questionCategory");
          final int _cursorIndexOfRealSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "realSubject");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subType");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfIsImageSolve = CursorUtil.getColumnIndexOrThrow(_cursor, "isImageSolve");
          final int _cursorIndexOfApiVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "api_version");
          final int _cursorIndexOfIsGraph = CursorUtil.getColumnIndexOrThrow(_cursor, "is_graph");
          final int _cursorIndexOfIsCodeGraph = CursorUtil.getColumnIndexOrThrow(_cursor, "is_code_graph");
          final int _cursorIndexOfAutoRotateDegrees = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_rotate_degrees");
          final int _cursorIndexOfMultiPhotoImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_image_urls");
          final int _cursorIndexOfMultiPhotoLocalPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_local_paths");
          final int _cursorIndexOfMultiPhotoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_count");
          final int _cursorIndexOfQuestionRenderProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "question_render_protocol");
          final int _cursorIndexOfHtmlVideoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_status");
          final int _cursorIndexOfHtmlVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_url");
          final int _cursorIndexOfHtmlVideoCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_cover_url");
          final int _cursorIndexOfHtmlImageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "html_image_status");
          final int _cursorIndexOfHtmlImages = CursorUtil.getColumnIndexOrThrow(_cursor, "html_images");
          final SolvedProblem _result;
          // As in getByQuestionId, an empty cursor leads to a null result instead of an error.
          if (_cursor.moveToFirst()) {
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpSubject;
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _tmpSubject = null;
            } else {
              _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            }
            final String _tmpImagePath;
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null;
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final String _tmpFennevanTime;
            if (_cursor.isNull(_cursorIndexOfFennevanTime)) {
              _tmpFennevanTime = null;
            } else {
              _tmpFennevanTime = _cursor.getString(_cursorIndexOfFennevanTime);
            }
            final String _tmpRequestId;
            if (_cursor.isNull(_cursorIndexOfRequestId)) {
              _tmpRequestId = null;
            } else {
              _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAnswerTemp)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAnswerTemp);
            }
            final List<String> _tmpAnswer_temp;
            _tmpAnswer_temp = __converters.stringToList(_tmp);
            final String _tmpQuestionText;
            if (_cursor.isNull(_cursorIndexOfQuestionText)) {
              _tmpQuestionText = null;
            } else {
              _tmpQuestionText = _cursor.getString(_cursorIndexOfQuestionText);
            }
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUnread)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfUnread);
            }
            final Boolean _tmpUnread;
            if (_tmp_1 == null) {
              _tmpUnread = null;
            } else {
              _tmpUnread = _tmp_1 != 0;
            }
            final String _tmpQuestionTag;
            if (_cursor.isNull(_cursorIndexOfQuestionTag)) {
              _tmpQuestionTag = null;
            } else {
              _tmpQuestionTag = _cursor.getString(_cursorIndexOfQuestionTag);
            }
            final String _tmpGraphDesc;
            if (_cursor.isNull(_cursorIndexOfGraphDesc)) {
              _tmpGraphDesc = null;
            } else {
              _tmpGraphDesc = _cursor.getString(_cursorIndexOfGraphDesc);
            }
            final String _tmpFeedback;
            if (_cursor.isNull(_cursorIndexOfFeedback)) {
              _tmpFeedback = null;
            } else {
              _tmpFeedback = _cursor.getString(_cursorIndexOfFeedback);
            }
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsStream)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsStream);
            }
            final Boolean _tmpIsStream;
            if (_tmp_2 == null) {
              _tmpIsStream = null;
            } else {
              _tmpIsStream = _tmp_2 != 0;
            }
            final String _tmpPictureKey;
            if (_cursor.isNull(_cursorIndexOfPictureKey)) {
              _tmpPictureKey = null;
            } else {
              _tmpPictureKey = _cursor.getString(_cursorIndexOfPictureKey);
            }
            final String _tmpStreamContent;
            if (_cursor.isNull(_cursorIndexOfStreamContent)) {
              _tmpStreamContent = null;
            } else {
              _tmpStreamContent = _cursor.getString(_cursorIndexOfStreamContent);
            }
            final Integer _tmpQuestionType;
            if (_cursor.isNull(_cursorIndexOfQuestionType)) {
              _tmpQuestionType = null;
            } else {
              _tmpQuestionType = _cursor.getInt(_cursorIndexOfQuestionType);
            }
            final String _tmpQuestionCategory;
            if (_cursor.isNull(_cursorIndexOfQuestionCategory)) {
              _tmpQuestionCategory = null;
            } else {
              _tmpQuestionCategory = _cursor.getString(_cursorIndexOfQuestionCategory);
            }
            final String _tmpRealSubject;
            if (_cursor.isNull(_cursorIndexOfRealSubject)) {
              _tmpRealSubject = null;
            } else {
              _tmpRealSubject = _cursor.getString(_cursorIndexOfRealSubject);
            }
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSubType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfSubType);
            }
            final List<String> _tmpSubType;
            _tmpSubType = __converters.stringToList(_tmp_3);
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsImageSolve)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsImageSolve);
            }
            final Boolean _tmpIsImageSolve;
            if (_tmp_4 == null) {
              _tmpIsImageSolve = null;
            } else {
              _tmpIsImageSolve = _tmp_4 != 0;
            }
            final String _tmpApiVersion;
            if (_cursor.isNull(_cursorIndexOfApiVersion)) {
              _tmpApiVersion = null;
            } else {
              _tmpApiVersion = _cursor.getString(_cursorIndexOfApiVersion);
            }
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfIsGraph)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsGraph);
            }
            final Boolean _tmpIsGraph;
            if (_tmp_5 == null) {
              _tmpIsGraph = null;
            } else {
              _tmpIsGraph = _tmp_5 != 0;
            }
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfIsCodeGraph)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsCodeGraph);
            }
            final Boolean _tmpIsCodeGraph;
            if (_tmp_6 == null) {
              _tmpIsCodeGraph = null;
            } else {
              _tmpIsCodeGraph = _tmp_6 != 0;
            }
            final Integer _tmpAutoRotateDegrees;
            if (_cursor.isNull(_cursorIndexOfAutoRotateDegrees)) {
              _tmpAutoRotateDegrees = null;
            } else {
              _tmpAutoRotateDegrees = _cursor.getInt(_cursorIndexOfAutoRotateDegrees);
            }
            final String _tmpMultiPhotoImageUrls;
            if (_cursor.isNull(_cursorIndexOfMultiPhotoImageUrls)) {
              _tmpMultiPhotoImageUrls = null;
            } else {
              _tmpMultiPhotoImageUrls = _cursor.getString(_cursorIndexOfMultiPhotoImageUrls);
            }
            final String _tmpMultiPhotoLocalPaths;
            if (_cursor.isNull(_cursorIndexOfMultiPhotoLocalPaths)) {
              _tmpMultiPhotoLocalPaths = null;
            } else {
              _tmpMultiPhotoLocalPaths = _cursor.getString(_cursorIndexOfMultiPhotoLocalPaths);
            }
            final Integer _tmpMultiPhotoCount;
            if (_cursor.isNull(_cursorIndexOfMultiPhotoCount)) {
              _tmpMultiPhotoCount = null;
            } else {
              _tmpMultiPhotoCount = _cursor.getInt(_cursorIndexOfMultiPhotoCount);
            }
            final String _tmpQuestionRenderProtocol;
            _tmpQuestionRenderProtocol = _cursor.getString(_cursorIndexOfQuestionRenderProtocol);
            final String _tmpHtmlVideoStatus;
            _tmpHtmlVideoStatus = _cursor.getString(_cursorIndexOfHtmlVideoStatus);
            final String _tmpHtmlVideoUrl;
            _tmpHtmlVideoUrl = _cursor.getString(_cursorIndexOfHtmlVideoUrl);
            final String _tmpHtmlVideoCoverUrl;
            _tmpHtmlVideoCoverUrl = _cursor.getString(_cursorIndexOfHtmlVideoCoverUrl);
            final String _tmpHtmlImageStatus;
            _tmpHtmlImageStatus = _cursor.getString(_cursorIndexOfHtmlImageStatus);
            final String _tmpHtmlImages;
            _tmpHtmlImages = _cursor.getString(_cursorIndexOfHtmlImages);
            _result = new SolvedProblem(_tmpQuestionId,_tmpSubject,_tmpImagePath,_tmpTimestamp,_tmpFennevanTime,_tmpRequestId,_tmpAnswer_temp,_tmpQuestionText,_tmpStatus,_tmpUnread,_tmpQuestionTag,_tmpGraphDesc,_tmpFeedback,_tmpIsStream,_tmpPictureKey,_tmpStreamContent,_tmpQuestionType,_tmpQuestionCategory,_tmpRealSubject,_tmpSubType,_tmpLanguage,_tmpIsImageSolve,_tmpApiVersion,_tmpIsGraph,_tmpIsCodeGraph,_tmpAutoRotateDegrees,_tmpMultiPhotoImageUrls,_tmpMultiPhotoLocalPaths,_tmpMultiPhotoCount,_tmpQuestionRenderProtocol,_tmpHtmlVideoStatus,_tmpHtmlVideoUrl,_tmpHtmlVideoCoverUrl,_tmpHtmlImageStatus,_tmpHtmlImages);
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

  // Returns at most 50 rows whose status equals the argument. A row with a NULL status never
  // matches any value passed here.
  @Override
  public Object getSolvedProblemByState(final int status,
      final Continuation<? super List<SolvedProblem>> $completion) {
    // There is no ORDER BY, so when more than 50 rows share the status, which 50 come back, and in
    // what order, is not fixed by this query.
    final String _sql = "SELECT * FROM SolvedProblem WHERE status=? limit 50";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int status is bound as a long, which SQLite compares as an integer against the stored
    // status.
    _statement.bindLong(_argIndex, status);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SolvedProblem>>() {
      @Override
      @NonNull
      public List<SolvedProblem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfFennevanTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fennevanTime");
          final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
          final int _cursorIndexOfAnswerTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
          final int _cursorIndexOfQuestionText = CursorUtil.getColumnIndexOrThrow(_cursor, "question_text");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
          final int _cursorIndexOfQuestionTag = CursorUtil.getColumnIndexOrThrow(_cursor, "question_tag");
          final int _cursorIndexOfGraphDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "graph_desc");
          final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback");
          final int _cursorIndexOfIsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "isStream");
          final int _cursorIndexOfPictureKey = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_key");
          final int _cursorIndexOfStreamContent = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_content");
          final int _cursorIndexOfQuestionType = CursorUtil.getColumnIndexOrThrow(_cursor, "questionType");
          final int _cursorIndexOfQuestionCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "questionCategory");
          final int _cursorIndexOfRealSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "realSubject");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subType");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfIsImageSolve = CursorUtil.getColumnIndexOrThrow(_cursor, "isImageSolve");
          final int _cursorIndexOfApiVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "api_version");
          final int _cursorIndexOfIsGraph = CursorUtil.getColumnIndexOrThrow(_cursor, "is_graph");
          final int _cursorIndexOfIsCodeGraph = CursorUtil.getColumnIndexOrThrow(_cursor, "is_code_graph");
          final int _cursorIndexOfAutoRotateDegrees = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_rotate_degrees");
          final int _cursorIndexOfMultiPhotoImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_image_urls");
          final int _cursorIndexOfMultiPhotoLocalPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_local_paths");
          final int _cursorIndexOfMultiPhotoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_count");
          final int _cursorIndexOfQuestionRenderProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "question_render_protocol");
          final int _cursorIndexOfHtmlVideoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_status");
          final int _cursorIndexOfHtmlVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_url");
          final int _cursorIndexOfHtmlVideoCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_cover_url");
          final int _cursorIndexOfHtmlImageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "html_image_status");
          final int _cursorIndexOfHtmlImages = CursorUtil.getColumnIndexOrThrow(_cursor, "html_images");
          // The list is empty, never null, when no row has the given status.
          final List<SolvedProblem> _result = new ArrayList<SolvedProblem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SolvedProblem _item;
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpSubject;
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _tmpSubject = null;
            } else {
              _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            }
            final String _tmpImagePath;
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null;
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              // timestamp is read as a Long, so a NULL column reads back as null rather than 0 and
              // keeps the nullability it was written with.
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final String _tmpFennevanTime;
            if (_cursor.isNull(_cursorIndexOfFennevanTime)) {
              _tmpFennevanTime = null;
            } else {
              _tmpFennevanTime = _cursor.getString(_cursorIndexOfFennevanTime);
            }
            final String _tmpRequestId;
            if (_cursor.isNull(_cursorIndexOfRequestId)) {
              _tmpRequestId = null;
            } else {
              _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAnswerTemp)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAnswerTemp);
            }
            final List<String> _tmpAnswer_temp;
            _tmpAnswer_temp = __converters.stringToList(_tmp);
            final String _tmpQuestionText;
            if (_cursor.isNull(_cursorIndexOfQuestionText)) {
              _tmpQuestionText = null;
            } else {
              _tmpQuestionText = _cursor.getString(_cursorIndexOfQuestionText);
            }
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUnread)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfUnread);
            }
            final Boolean _tmpUnread;
            if (_tmp_1 == null) {
              _tmpUnread = null;
            } else {
              _tmpUnread = _tmp_1 != 0;
            }
            final String _tmpQuestionTag;
            if (_cursor.isNull(_cursorIndexOfQuestionTag)) {
              _tmpQuestionTag = null;
            } else {
              _tmpQuestionTag = _cursor.getString(_cursorIndexOfQuestionTag);
            }
            final String _tmpGraphDesc;
            if (_cursor.isNull(_cursorIndexOfGraphDesc)) {
              _tmpGraphDesc = null;
            } else {
              _tmpGraphDesc = _cursor.getString(_cursorIndexOfGraphDesc);
            }
            final String _tmpFeedback;
            if (_cursor.isNull(_cursorIndexOfFeedback)) {
              _tmpFeedback = null;
            } else {
              _tmpFeedback = _cursor.getString(_cursorIndexOfFeedback);
            }
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsStream)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsStream);
            }
            final Boolean _tmpIsStream;
            if (_tmp_2 == null) {
              _tmpIsStream = null;
            } else {
              _tmpIsStream = _tmp_2 != 0;
            }
            final String _tmpPictureKey;
            if (_cursor.isNull(_cursorIndexOfPictureKey)) {
              _tmpPictureKey = null;
            } else {
              _tmpPictureKey = _cursor.getString(_cursorIndexOfPictureKey);
            }
            final String _tmpStreamContent;
            if (_cursor.isNull(_cursorIndexOfStreamContent)) {
              _tmpStreamContent = null;
            } else {
              _tmpStreamContent = _cursor.getString(_cursorIndexOfStreamContent);
            }
            final Integer _tmpQuestionType;
            if (_cursor.isNull(_cursorIndexOfQuestionType)) {
              _tmpQuestionType = null;
            } else {
              _tmpQuestionType = _cursor.getInt(_cursorIndexOfQuestionType);
            }
            final String _tmpQuestionCategory;
            if (_cursor.isNull(_cursorIndexOfQuestionCategory)) {
              _tmpQuestionCategory = null;
            } else {
              _tmpQuestionCategory = _cursor.getString(_cursorIndexOfQuestionCategory);
            }
            final String _tmpRealSubject;
            if (_cursor.isNull(_cursorIndexOfRealSubject)) {
              _tmpRealSubject = null;
            } else {
              _tmpRealSubject = _cursor.getString(_cursorIndexOfRealSubject);
            }
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSubType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfSubType);
            }
            final List<String> _tmpSubType;
            _tmpSubType = __converters.stringToList(_tmp_3);
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsImageSolve)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsImageSolve);
            }
            final Boolean _tmpIsImageSolve;
            if (_tmp_4 == null) {
              _tmpIsImageSolve = null;
            } else {
              _tmpIsImageSolve = _tmp_4 != 0;
            }
            final String _tmpApiVersion;
            if (_cursor.isNull(_cursorIndexOfApiVersion)) {
              _tmpApiVersion = null;
            } else {
              _tmpApiVersion = _cursor.getString(_cursorIndexOfApiVersion);
            }
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfIsGraph)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsGraph);
            }
            final Boolean _tmpIsGraph;
            if (_tmp_5 == null) {
              _tmpIsGraph = null;
            } else {
              _tmpIsGraph = _tmp_5 != 0;
            }
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfIsCodeGraph)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsCodeGraph);
            }
            final Boolean _tmpIsCodeGraph;
            if (_tmp_6 == null) {
              _tmpIsCodeGraph = null;
            } else {
              _tmpIsCodeGraph = _tmp_6 != 0;
            }
            final Integer _tmpAutoRotateDegrees;
            if (_cursor.isNull(_cursorIndexOfAutoRotateDegrees)) {
              _tmpAutoRotateDegrees = null;
            } else {
              _tmpAutoRotateDegrees = _cursor.getInt(_cursorIndexOfAutoRotateDegrees);
            }
            final String _tmpMultiPhotoImageUrls;
            if (_cursor.isNull(_cursorIndexOfMultiPhotoImageUrls)) {
              _tmpMultiPhotoImageUrls = null;
            } else {
              _tmpMultiPhotoImageUrls = _cursor.getString(_cursorIndexOfMultiPhotoImageUrls);
            }
            final String _tmpMultiPhotoLocalPaths;
            if (_cursor.isNull(_cursorIndexOfMultiPhotoLocalPaths)) {
              _tmpMultiPhotoLocalPaths = null;
            } else {
              _tmpMultiPhotoLocalPaths = _cursor.getString(_cursorIndexOfMultiPhotoLocalPaths);
            }
            final Integer _tmpMultiPhotoCount;
            if (_cursor.isNull(_cursorIndexOfMultiPhotoCount)) {
              _tmpMultiPhotoCount = null;
            } else {
              _tmpMultiPhotoCount = _cursor.getInt(_cursorIndexOfMultiPhotoCount);
            }
            final String _tmpQuestionRenderProtocol;
            _tmpQuestionRenderProtocol = _cursor.getString(_cursorIndexOfQuestionRenderProtocol);
            final String _tmpHtmlVideoStatus;
            _tmpHtmlVideoStatus = _cursor.getString(_cursorIndexOfHtmlVideoStatus);
            final String _tmpHtmlVideoUrl;
            _tmpHtmlVideoUrl = _cursor.getString(_cursorIndexOfHtmlVideoUrl);
            final String _tmpHtmlVideoCoverUrl;
            _tmpHtmlVideoCoverUrl = _cursor.getString(_cursorIndexOfHtmlVideoCoverUrl);
            final String _tmpHtmlImageStatus;
            _tmpHtmlImageStatus = _cursor.getString(_cursorIndexOfHtmlImageStatus);
            final String _tmpHtmlImages;
            _tmpHtmlImages = _cursor.getString(_cursorIndexOfHtmlImages);
            _item = new SolvedProblem(_tmpQuestionId,_tmpSubject,_tmpImagePath,_tmpTimestamp,_tmpFennevanTime,_tmpRequestId,_tmpAnswer_temp,_tmpQuestionText,_tmpStatus,_tmpUnread,_tmpQuestionTag,_tmpGraphDesc,_tmpFeedback,_tmpIsStream,_tmpPictureKey,_tmpStreamContent,_tmpQuestionType,_tmpQuestionCategory,_tmpRealSubject,_tmpSubType,_tmpLanguage,_tmpIsImageSolve,_tmpApiVersion,_tmpIsGraph,_tmpIsCodeGraph,_tmpAutoRotateDegrees,_tmpMultiPhotoImageUrls,_tmpMultiPhotoLocalPaths,_tmpMultiPhotoCount,_tmpQuestionRenderProtocol,_tmpHtmlVideoStatus,_tmpHtmlVideoUrl,_tmpHtmlVideoCoverUrl,_tmpHtmlImageStatus,_tmpHtmlImages);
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

  // Returns every problem with its conversations, each carrying its messages. Example: Q1 has
  // conversations 5 and 6, and 5 has messages 10 and 11. A first pass maps Q1 and Q2 to empty
  // lists. One IN query on question_id finds 5 and 6, and one IN query on pm_conversationId fills
  // 5 with 10 and 11. Q1 then gets 5 with [10, 11] and 6 with [], while Q2 gets an empty list.
  @Override
  public Object getSolvedProblemsWithConversations(
      final Continuation<? super List<SolvedProblemWithConversations>> $completion) {
    // There is no WHERE or LIMIT, so every stored problem is read along with all its child rows.
    // The cost grows with the whole table.
    final String _sql = "SELECT * FROM SolvedProblem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The true flag uses Room's transaction path. The body also opens an explicit transaction so
    // that the parent read and both child reads see one consistent state of the three tables.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<SolvedProblemWithConversations>>() {
      @Override
      @NonNull
      public List<SolvedProblemWithConversations> call() throws Exception {
        // The transaction is only for consistent reads. Nothing in this method writes, so a
        // rollback on failure changes no data.
        __db.beginTransaction();
        try {
          // maybeCopy is true because this cursor is walked twice. Room may copy its rows into
          // memory so that rewinding and the second pass read the same rows reliably.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
            final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
            final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfFennevanTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fennevanTime");
            final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
            final int _cursorIndexOfAnswerTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
            final int _cursorIndexOfQuestionText = CursorUtil.getColumnIndexOrThrow(_cursor, "question_text");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
            final int _cursorIndexOfQuestionTag = CursorUtil.getColumnIndexOrThrow(_cursor, "question_tag");
            final int _cursorIndexOfGraphDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "graph_desc");
            final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback");
            final int _cursorIndexOfIsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "isStream");
            final int _cursorIndexOfPictureKey = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_key");
            final int _cursorIndexOfStreamContent = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_content");
            final int _cursorIndexOfQuestionType = CursorUtil.getColumnIndexOrThrow(_cursor, "questionType");
            final int _cursorIndexOfQuestionCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "questionCategory");
            final int _cursorIndexOfRealSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "realSubject");
            final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subType");
            final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
            final int _cursorIndexOfIsImageSolve = CursorUtil.getColumnIndexOrThrow(_cursor, "isImageSolve");
            final int _cursorIndexOfApiVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "api_version");
            final int _cursorIndexOfIsGraph = CursorUtil.getColumnIndexOrThrow(_cursor, "is_graph");
            final int _cursorIndexOfIsCodeGraph = CursorUtil.getColumnIndexOrThrow(_cursor, "is_code_graph");
            final int _cursorIndexOfAutoRotateDegrees = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_rotate_degrees");
            final int _cursorIndexOfMultiPhotoImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_image_urls");
            final int _cursorIndexOfMultiPhotoLocalPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_local_paths");
            final int _cursorIndexOfMultiPhotoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_count");
            final int _cursorIndexOfQuestionRenderProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "question_render_protocol");
            final int _cursorIndexOfHtmlVideoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_status");
            final int _cursorIndexOfHtmlVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_url");
            final int _cursorIndexOfHtmlVideoCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_cover_url");
            final int _cursorIndexOfHtmlImageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "html_image_status");
            final int _cursorIndexOfHtmlImages = CursorUtil.getColumnIndexOrThrow(_cursor, "html_images");
            // Keys are question_id values, each mapped to an initially empty list that the
            // relation fetch fills. Because a map holds each key once, each distinct id becomes
            // one IN argument.
            final ArrayMap<String, ArrayList<ConversationWithMessages>> _collectionConversations = new ArrayMap<String, ArrayList<ConversationWithMessages>>();
            // The first pass only collects keys; no SolvedProblem is built yet. Children must be
            // loaded before any parent object can be completed.
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              _tmpKey = _cursor.getString(_cursorIndexOfQuestionId);
              if (!_collectionConversations.containsKey(_tmpKey)) {
                _collectionConversations.put(_tmpKey, new ArrayList<ConversationWithMessages>());
              }
            }
            // Rewinds to before the first row so the second loop starts again at row one. Without
            // this, moveToNext would return false at once and the result would be empty.
            _cursor.moveToPosition(-1);
            // Fills every list in the map with that question's conversations, each already holding
            // its messages. The call runs inside this method's transaction.
            __fetchRelationshipproblemConversationAsjavaUtilArrayList_1(_collectionConversations);
            // The result is sized from the parent cursor, one entry per SolvedProblem row.
            final List<SolvedProblemWithConversations> _result = new ArrayList<SolvedProblemWithConversations>(_cursor.getCount());
            // The second pass builds each problem in the order the table returns them. This query
            // has no ORDER BY, so that order is not fixed here.
            while (_cursor.moveToNext()) {
              final SolvedProblemWithConversations _item;
              final SolvedProblem _tmpSolvedProblem;
              final String _tmpQuestionId;
              _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
              final String _tmpSubject;
              if (_cursor.isNull(_cursorIndexOfSubject)) {
                _tmpSubject = null;
              } else {
                _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
              }
              final String _tmpImagePath;
              if (_cursor.isNull(_cursorIndexOfImagePath)) {
                _tmpImagePath = null;
              } else {
                _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
              }
              final Long _tmpTimestamp;
              if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                _tmpTimestamp = null;
              } else {
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
              }
              final String _tmpFennevanTime;
              if (_cursor.isNull(_cursorIndexOfFennevanTime)) {
                _tmpFennevanTime = null;
              } else {
                _tmpFennevanTime = _cursor.getString(_cursorIndexOfFennevanTime);
              }
              final String _tmpRequestId;
              if (_cursor.isNull(_cursorIndexOfRequestId)) {
                _tmpRequestId = null;
              } else {
                _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
              }
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfAnswerTemp)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfAnswerTemp);
              }
              final List<String> _tmpAnswer_temp;
              _tmpAnswer_temp = __converters.stringToList(_tmp);
              final String _tmpQuestionText;
              if (_cursor.isNull(_cursorIndexOfQuestionText)) {
                _tmpQuestionText = null;
              } else {
                _tmpQuestionText = _cursor.getString(_cursorIndexOfQuestionText);
              }
              final Integer _tmpStatus;
              if (_cursor.isNull(_cursorIndexOfStatus)) {
                _tmpStatus = null;
              } else {
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
              }
              final Integer _tmp_1;
              if (_cursor.isNull(_cursorIndexOfUnread)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getInt(_cursorIndexOfUnread);
              }
              final Boolean _tmpUnread;
              if (_tmp_1 == null) {
                _tmpUnread = null;
              } else {
                _tmpUnread = _tmp_1 != 0;
              }
              final String _tmpQuestionTag;
              if (_cursor.isNull(_cursorIndexOfQuestionTag)) {
                _tmpQuestionTag = null;
              } else {
                _tmpQuestionTag = _cursor.getString(_cursorIndexOfQuestionTag);
              }
              final String _tmpGraphDesc;
              if (_cursor.isNull(_cursorIndexOfGraphDesc)) {
                _tmpGraphDesc = null;
              } else {
                _tmpGraphDesc = _cursor.getString(_cursorIndexOfGraphDesc);
              }
              final String _tmpFeedback;
              if (_cursor.isNull(_cursorIndexOfFeedback)) {
                _tmpFeedback = null;
              } else {
                _tmpFeedback = _cursor.getString(_cursorIndexOfFeedback);
              }
              final Integer _tmp_2;
              if (_cursor.isNull(_cursorIndexOfIsStream)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsStream);
              }
              final Boolean _tmpIsStream;
              if (_tmp_2 == null) {
                _tmpIsStream = null;
              } else {
                _tmpIsStream = _tmp_2 != 0;
              }
              final String _tmpPictureKey;
              if (_cursor.isNull(_cursorIndexOfPictureKey)) {
                _tmpPictureKey = null;
              } else {
                _tmpPictureKey = _cursor.getString(_cursorIndexOfPictureKey);
              }
              final String _tmpStreamContent;
              if (_cursor.isNull(_cursorIndexOfStreamContent)) {
                _tmpStreamContent = null;
              } else {
                _tmpStreamContent = _cursor.getString(_cursorIndexOfStreamContent);
              }
              final Integer _tmpQuestionType;
              if (_cursor.isNull(_cursorIndexOfQuestionType)) {
                _tmpQuestionType = null;
              } else {
                _tmpQuestionType = _cursor.getInt(_cursorIndexOfQuestionType);
              }
              final String _tmpQuestionCategory;
              if (_cursor.isNull(_cursorIndexOfQuestionCategory)) {
                _tmpQuestionCategory = null;
              } else {
                _tmpQuestionCategory = _cursor.getString(_cursorIndexOfQuestionCategory);
              }
              final String _tmpRealSubject;
              if (_cursor.isNull(_cursorIndexOfRealSubject)) {
                _tmpRealSubject = null;
              } else {
                _tmpRealSubject = _cursor.getString(_cursorIndexOfRealSubject);
              }
              final String _tmp_3;
              if (_cursor.isNull(_cursorIndexOfSubType)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getString(_cursorIndexOfSubType);
              }
              final List<String> _tmpSubType;
              _tmpSubType = __converters.stringToList(_tmp_3);
              final String _tmpLanguage;
              if (_cursor.isNull(_cursorIndexOfLanguage)) {
                _tmpLanguage = null;
              } else {
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
              }
              final Integer _tmp_4;
              if (_cursor.isNull(_cursorIndexOfIsImageSolve)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsImageSolve);
              }
              final Boolean _tmpIsImageSolve;
              if (_tmp_4 == null) {
                _tmpIsImageSolve = null;
              } else {
                _tmpIsImageSolve = _tmp_4 != 0;
              }
              final String _tmpApiVersion;
              if (_cursor.isNull(_cursorIndexOfApiVersion)) {
                _tmpApiVersion = null;
              } else {
                _tmpApiVersion = _cursor.getString(_cursorIndexOfApiVersion);
              }
              final Integer _tmp_5;
              if (_cursor.isNull(_cursorIndexOfIsGraph)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsGraph);
              }
              final Boolean _tmpIsGraph;
              if (_tmp_5 == null) {
                _tmpIsGraph = null;
              } else {
                _tmpIsGraph = _tmp_5 != 0;
              }
              final Integer _tmp_6;
              if (_cursor.isNull(_cursorIndexOfIsCodeGraph)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = _cursor.getInt(_cursorIndexOfIsCodeGraph);
              }
              final Boolean _tmpIsCodeGraph;
              if (_tmp_6 == null) {
                _tmpIsCodeGraph = null;
              } else {
                _tmpIsCodeGraph = _tmp_6 != 0;
              }
              final Integer _tmpAutoRotateDegrees;
              if (_cursor.isNull(_cursorIndexOfAutoRotateDegrees)) {
                _tmpAutoRotateDegrees = null;
              } else {
                _tmpAutoRotateDegrees = _cursor.getInt(_cursorIndexOfAutoRotateDegrees);
              }
              final String _tmpMultiPhotoImageUrls;
              if (_cursor.isNull(_cursorIndexOfMultiPhotoImageUrls)) {
                _tmpMultiPhotoImageUrls = null;
              } else {
                _tmpMultiPhotoImageUrls = _cursor.getString(_cursorIndexOfMultiPhotoImageUrls);
              }
              final String _tmpMultiPhotoLocalPaths;
              if (_cursor.isNull(_cursorIndexOfMultiPhotoLocalPaths)) {
                _tmpMultiPhotoLocalPaths = null;
              } else {
                _tmpMultiPhotoLocalPaths = _cursor.getString(_cursorIndexOfMultiPhotoLocalPaths);
              }
              final Integer _tmpMultiPhotoCount;
              if (_cursor.isNull(_cursorIndexOfMultiPhotoCount)) {
                _tmpMultiPhotoCount = null;
              } else {
                _tmpMultiPhotoCount = _cursor.getInt(_cursorIndexOfMultiPhotoCount);
              }
              final String _tmpQuestionRenderProtocol;
              _tmpQuestionRenderProtocol = _cursor.getString(_cursorIndexOfQuestionRenderProtocol);
              final String _tmpHtmlVideoStatus;
              _tmpHtmlVideoStatus = _cursor.getString(_cursorIndexOfHtmlVideoStatus);
              final String _tmpHtmlVideoUrl;
              _tmpHtmlVideoUrl = _cursor.getString(_cursorIndexOfHtmlVideoUrl);
              final String _tmpHtmlVideoCoverUrl;
              _tmpHtmlVideoCoverUrl = _cursor.getString(_cursorIndexOfHtmlVideoCoverUrl);
              final String _tmpHtmlImageStatus;
              _tmpHtmlImageStatus = _cursor.getString(_cursorIndexOfHtmlImageStatus);
              final String _tmpHtmlImages;
              _tmpHtmlImages = _cursor.getString(_cursorIndexOfHtmlImages);
              _tmpSolvedProblem = new SolvedProblem(_tmpQuestionId,_tmpSubject,_tmpImagePath,_tmpTimestamp,_tmpFennevanTime,_tmpRequestId,_tmpAnswer_temp,_tmpQuestionText,_tmpStatus,_tmpUnread,_tmpQuestionTag,_tmpGraphDesc,_tmpFeedback,_tmpIsStream,_tmpPictureKey,_tmpStreamContent,_tmpQuestionType,_tmpQuestionCategory,_tmpRealSubject,_tmpSubType,_tmpLanguage,_tmpIsImageSolve,_tmpApiVersion,_tmpIsGraph,_tmpIsCodeGraph,_tmpAutoRotateDegrees,_tmpMultiPhotoImageUrls,_tmpMultiPhotoLocalPaths,_tmpMultiPhotoCount,_tmpQuestionRenderProtocol,_tmpHtmlVideoStatus,_tmpHtmlVideoUrl,_tmpHtmlVideoCoverUrl,_tmpHtmlImageStatus,_tmpHtmlImages);
              final ArrayList<ConversationWithMessages> _tmpConversationsCollection;
              final String _tmpKey_1;
              _tmpKey_1 = _cursor.getString(_cursorIndexOfQuestionId);
              // The list for this key always exists, because the first pass created it. It is the
              // same list object the fetch filled, and it is empty when the question has no
              // conversations.
              _tmpConversationsCollection = _collectionConversations.get(_tmpKey_1);
              // Each problem gets a reference to the map's list, not a copy. Two parent rows with
              // the same question_id would share one list.
              _item = new SolvedProblemWithConversations(_tmpSolvedProblem,_tmpConversationsCollection);
              _result.add(_item);
            }
            // Success is marked only after every row and child is built. Any exception before this
            // skips it, and endTransaction then rolls back the read transaction.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The parent cursor and query are freed before the transaction ends, on every path.
            _cursor.close();
            _statement.release();
          }
        } finally {
          // endTransaction closes the outer transaction opened at the start of the callable,
          // whether or not the reads succeeded.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the 50 newest problems whose isStream is stored as 1. Rows with false or NULL there
  // are excluded.
  @Override
  public Object getStreamSolvedProblems(final Continuation<? super List<SolvedProblem>> $completion) {
    // Filtering on isStream=1 matches the insert adapter's encoding of Boolean true. A row whose
    // stream flag was never set, and so is stored as NULL, is not returned.
    final String _sql = "SELECT * FROM SolvedProblem WHERE isStream=1 order by timestamp desc limit 50";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SolvedProblem>>() {
      @Override
      @NonNull
      public List<SolvedProblem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfFennevanTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fennevanTime");
          final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
          final int _cursorIndexOfAnswerTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
          final int _cursorIndexOfQuestionText = CursorUtil.getColumnIndexOrThrow(_cursor, "question_text");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
          final int _cursorIndexOfQuestionTag = CursorUtil.getColumnIndexOrThrow(_cursor, "question_tag");
          final int _cursorIndexOfGraphDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "graph_desc");
          final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback");
          final int _cursorIndexOfIsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "isStream");
          final int _cursorIndexOfPictureKey = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_key");
          final int _cursorIndexOfStreamContent = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_content");
          final int _cursorIndexOfQuestionType = CursorUtil.getColumnIndexOrThrow(_cursor, "questionType");
          final int _cursorIndexOfQuestionCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "questionCategory");
          final int _cursorIndexOfRealSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "realSubject");
          final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subType");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfIsImageSolve = CursorUtil.getColumnIndexOrThrow(_cursor, "isImageSolve");
          final int _cursorIndexOfApiVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "api_version");
          final int _cursorIndexOfIsGraph = CursorUtil.getColumnIndexOrThrow(_cursor, "is_graph");
          final int _cursorIndexOfIsCodeGraph = CursorUtil.getColumnIndexOrThrow(_cursor, "is_code_graph");
          final int _cursorIndexOfAutoRotateDegrees = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_rotate_degrees");
          final int _cursorIndexOfMultiPhotoImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_image_urls");
          final int _cursorIndexOfMultiPhotoLocalPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_local_paths");
          final int _cursorIndexOfMultiPhotoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "multi_photo_count");
          final int _cursorIndexOfQuestionRenderProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "question_render_protocol");
          final int _cursorIndexOfHtmlVideoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_status");
          final int _cursorIndexOfHtmlVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_url");
          final int _cursorIndexOfHtmlVideoCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "html_video_cover_url");
          final int _cursorIndexOfHtmlImageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "html_image_status");
          final int _cursorIndexOfHtmlImages = CursorUtil.getColumnIndexOrThrow(_cursor, "html_images");
          final List<SolvedProblem> _result = new ArrayList<SolvedProblem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SolvedProblem _item;
            final String _tmpQuestionId;
            _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            final String _tmpSubject;
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _tmpSubject = null;
            } else {
              _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
            }
            final String _tmpImagePath;
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null;
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final String _tmpFennevanTime;
            if (_cursor.isNull(_cursorIndexOfFennevanTime)) {
              _tmpFennevanTime = null;
            } else {
              _tmpFennevanTime = _cursor.getString(_cursorIndexOfFennevanTime);
            }
            final String _tmpRequestId;
            if (_cursor.isNull(_cursorIndexOfRequestId)) {
              _tmpRequestId = null;
            } else {
              _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAnswerTemp)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAnswerTemp);
            }
            final List<String> _tmpAnswer_temp;
            _tmpAnswer_temp = __converters.stringToList(_tmp);
            final String _tmpQuestionText;
            if (_cursor.isNull(_cursorIndexOfQuestionText)) {
              _tmpQuestionText = null;
            } else {
              _tmpQuestionText = _cursor.getString(_cursorIndexOfQuestionText);
            }
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUnread)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfUnread);
            }
            final Boolean _tmpUnread;
            if (_tmp_1 == null) {
              _tmpUnread = null;
            } else {
              _tmpUnread = _tmp_1 != 0;
            }
            final String _tmpQuestionTag;
            if (_cursor.isNull(_cursorIndexOfQuestionTag)) {
              _tmpQuestionTag = null;
            } else {
              _tmpQuestionTag = _cursor.getString(_cursorIndexOfQuestionTag);
            }
            final String _tmpGraphDesc;
            if (_cursor.isNull(_cursorIndexOfGraphDesc)) {
              _tmpGraphDesc = null;
            } else {
              _tmpGraphDesc = _cursor.getString(_cursorIndexOfGraphDesc);
            }
            final String _tmpFeedback;
            if (_cursor.isNull(_cursorIndexOfFeedback)) {
              _tmpFeedback = null;
            } else {
              _tmpFeedback = _cursor.getString(_cursorIndexOfFeedback);
            }
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsStream)) {
              _tmp_2 = null;
            } else {
              // The stored value is read back through the nullable path. Since the WHERE clause
              // only admits isStream=1, every row in this result decodes it as true.
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsStream);
            }
            final Boolean _tmpIsStream;
            if (_tmp_2 == null) {
              _tmpIsStream = null;
            } else {
              _tmpIsStream = _tmp_2 != 0;
            }
            final String _tmpPictureKey;
            if (_cursor.isNull(_cursorIndexOfPictureKey)) {
              _tmpPictureKey = null;
            } else {
              _tmpPictureKey = _cursor.getString(_cursorIndexOfPictureKey);
            }
            final String _tmpStreamContent;
            if (_cursor.isNull(_cursorIndexOfStreamContent)) {
              _tmpStreamContent = null;
            } else {
              _tmpStreamContent = _cursor.getString(_cursorIndexOfStreamContent);
            }
            final Integer _tmpQuestionType;
            if (_cursor.isNull(_cursorIndexOfQuestionType)) {
              _tmpQuestionType = null;
            } else {
              _tmpQuestionType = _cursor.getInt(_cursorIndexOfQuestionType);
            }
            final String _tmpQuestionCategory;
            if (_cursor.isNull(_cursorIndexOfQuestionCategory)) {
              _tmpQuestionCategory = null;
            } else {
              _tmpQuestionCategory = _cursor.getString(_cursorIndexOfQuestionCategory);
            }
            final String _tmpRealSubject;
            if (_cursor.isNull(_cursorIndexOfRealSubject)) {
              _tmpRealSubject = null;
            } else {
              _tmpRealSubject = _cursor.getString(_cursorIndexOfRealSubject);
            }
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSubType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfSubType);
            }
            final List<String> _tmpSubType;
            _tmpSubType = __converters.stringToList(_tmp_3);
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsImageSolve)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsImageSolve);
            }
            final Boolean _tmpIsImageSolve;
            if (_tmp_4 == null) {
              _tmpIsImageSolve = null;
            } else {
              _tmpIsImageSolve = _tmp_4 != 0;
            }
            final String _tmpApiVersion;
            if (_cursor.isNull(_cursorIndexOfApiVersion)) {
              _tmpApiVersion = null;
            } else {
              _tmpApiVersion = _cursor.getString(_cursorIndexOfApiVersion);
            }
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfIsGraph)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsGraph);
            }
            final Boolean _tmpIsGraph;
            if (_tmp_5 == null) {
              _tmpIsGraph = null;
            } else {
              _tmpIsGraph = _tmp_5 != 0;
            }
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfIsCodeGraph)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsCodeGraph);
            }
            final Boolean _tmpIsCodeGraph;
            if (_tmp_6 == null) {
              _tmpIsCodeGraph = null;
            } else {
              _tmpIsCodeGraph = _tmp_6 != 0;
            }
            final Integer _tmpAutoRotateDegrees;
            if (_cursor.isNull(_cursorIndexOfAutoRotateDegrees)) {
              _tmpAutoRotateDegrees = null;
            } else {
              _tmpAutoRotateDegrees = _cursor.getInt(_cursorIndexOfAutoRotateDegrees);
            }
            final String _tmpMultiPhotoImageUrls;
            if (_cursor.isNull(_cursorIndexOfMultiPhotoImageUrls)) {
              _tmpMultiPhotoImageUrls = null;
            } else {
              _tmpMultiPhotoImageUrls = _cursor.getString(_cursorIndexOfMultiPhotoImageUrls);
            }
            final String _tmpMultiPhotoLocalPaths;
            if (_cursor.isNull(_cursorIndexOfMultiPhotoLocalPaths)) {
              _tmpMultiPhotoLocalPaths = null;
            } else {
              _tmpMultiPhotoLocalPaths = _cursor.getString(_cursorIndexOfMultiPhotoLocalPaths);
            }
            final Integer _tmpMultiPhotoCount;
            if (_cursor.isNull(_cursorIndexOfMultiPhotoCount)) {
              _tmpMultiPhotoCount = null;
            } else {
              _tmpMultiPhotoCount = _cursor.getInt(_cursorIndexOfMultiPhotoCount);
            }
            final String _tmpQuestionRenderProtocol;
            _tmpQuestionRenderProtocol = _cursor.getString(_cursorIndexOfQuestionRenderProtocol);
            final String _tmpHtmlVideoStatus;
            _tmpHtmlVideoStatus = _cursor.getString(_cursorIndexOfHtmlVideoStatus);
            final String _tmpHtmlVideoUrl;
            _tmpHtmlVideoUrl = _cursor.getString(_cursorIndexOfHtmlVideoUrl);
            final String _tmpHtmlVideoCoverUrl;
            _tmpHtmlVideoCoverUrl = _cursor.getString(_cursorIndexOfHtmlVideoCoverUrl);
            final String _tmpHtmlImageStatus;
            _tmpHtmlImageStatus = _cursor.getString(_cursorIndexOfHtmlImageStatus);
            final String _tmpHtmlImages;
            _tmpHtmlImages = _cursor.getString(_cursorIndexOfHtmlImages);
            _item = new SolvedProblem(_tmpQuestionId,_tmpSubject,_tmpImagePath,_tmpTimestamp,_tmpFennevanTime,_tmpRequestId,_tmpAnswer_temp,_tmpQuestionText,_tmpStatus,_tmpUnread,_tmpQuestionTag,_tmpGraphDesc,_tmpFeedback,_tmpIsStream,_tmpPictureKey,_tmpStreamContent,_tmpQuestionType,_tmpQuestionCategory,_tmpRealSubject,_tmpSubType,_tmpLanguage,_tmpIsImageSolve,_tmpApiVersion,_tmpIsGraph,_tmpIsCodeGraph,_tmpAutoRotateDegrees,_tmpMultiPhotoImageUrls,_tmpMultiPhotoLocalPaths,_tmpMultiPhotoCount,_tmpQuestionRenderProtocol,_tmpHtmlVideoStatus,_tmpHtmlVideoUrl,_tmpHtmlVideoCoverUrl,_tmpHtmlImageStatus,_tmpHtmlImages);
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

  // Counts every row with unread = 1, whatever its status. Returns through the continuation as a
  // non-null Integer.
  @Override
  public Object getUnreadCount(final Continuation<? super Integer> $completion) {
    // No status filter here, so this number can be higher than the value observeUnreadCount emits
    // for the same table.
    final String _sql = "SELECT COUNT(*) FROM SolvedProblem WHERE unread = 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always yields one row in SQLite, so this branch reads the count from column
          // 0.
          if (_cursor.moveToFirst()) {
            _result = _cursor.getInt(0);
          } else {
            // If the cursor somehow had no row, the result falls back to 0 instead of null, unlike
            // observeUnreadCount.
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled query is released after this single use, since nothing re-runs it.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Fills each conversation-id key's list with that conversation's problem_message rows. Keys with
  // no messages keep their empty list. The method returns nothing; its output is the lists inside
  // the caller's map.
  public final void __fetchRelationshipproblemMessageAsproblemMessage(
      @NonNull final LongSparseArray<ArrayList<ProblemMessage>> _map) {
    // An empty map would build IN () with no placeholders, so the method returns before building
    // any SQL.
    if (_map.isEmpty()) {
      return;
    }
    // split into batches when the key count exceeds the bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // recursiveFetchLongSparseArray feeds chunks of the keys back into this method. Each chunk
      // holds the caller's own list objects, so messages found for a chunk land in the original
      // map.
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshipproblemMessageAsproblemMessage(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The column order of this SELECT defines the fixed cursor positions 0 to 12 used further
    // down. Reordering it would shift every read.
    _stringBuilder.append("SELECT `pm_id`,`pm_conversationId`,`pm_question_id`,`pm_answer_id`,`pm_content`,`pm_msgType`,`pm_role`,`pm_status`,`pm_localStatus`,`pm_command`,`pm_timestamp`,`pm_feedback`,`pm_view_length` FROM `problem_message` WHERE `pm_conversationId` IN (");
    final int _inputSize = _map.size();
    // appendPlaceholders writes one ? per key, separated by commas. For three keys the SQL ends in
    // IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No fixed arguments come before the IN list, so the argument count is just the number of
    // keys.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in index order, so argument i + 1 receives keyAt(i). The order does not
    // matter for the result, because rows are matched back by key.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // A single forward pass is enough here, so no copy is requested. When called from
    // getSolvedProblemsWithConversations, the read runs inside that method's transaction.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // The key column is found by name. If it were absent, the method returns and leaves every
      // list empty; the finally still closes the cursor.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "pm_conversationId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // These fixed positions follow the SELECT list above, so no name lookup is needed per
      // column.
      final int _cursorIndexOfPmId = 0;
      final int _cursorIndexOfPmConversationId = 1;
      final int _cursorIndexOfPmQuestionId = 2;
      final int _cursorIndexOfPmAnswerId = 3;
      final int _cursorIndexOfPmContent = 4;
      final int _cursorIndexOfPmMsgType = 5;
      final int _cursorIndexOfPmRole = 6;
      final int _cursorIndexOfPmStatus = 7;
      final int _cursorIndexOfPmLocalStatus = 8;
      final int _cursorIndexOfPmCommand = 9;
      final int _cursorIndexOfPmTimestamp = 10;
      final int _cursorIndexOfPmFeedback = 11;
      final int _cursorIndexOfPmViewLength = 12;
      while (_cursor.moveToNext()) {
        // The conversation id of each message row picks which list receives it.
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // A row is attached only if its conversation id is a key of this map, so messages for
        // conversations outside this batch are skipped.
        final ArrayList<ProblemMessage> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final ProblemMessage _item_1;
          final long _tmpPmId;
          _tmpPmId = _cursor.getLong(_cursorIndexOfPmId);
          final long _tmpPmConversationId;
          _tmpPmConversationId = _cursor.getLong(_cursorIndexOfPmConversationId);
          final String _tmpPmQuestionId;
          _tmpPmQuestionId = _cursor.getString(_cursorIndexOfPmQuestionId);
          final String _tmpPmAnswerId;
          if (_cursor.isNull(_cursorIndexOfPmAnswerId)) {
            _tmpPmAnswerId = null;
          } else {
            _tmpPmAnswerId = _cursor.getString(_cursorIndexOfPmAnswerId);
          }
          final String _tmpPmContent;
          _tmpPmContent = _cursor.getString(_cursorIndexOfPmContent);
          final int _tmpPmMsgType;
          _tmpPmMsgType = _cursor.getInt(_cursorIndexOfPmMsgType);
          final String _tmpPmRole;
          _tmpPmRole = _cursor.getString(_cursorIndexOfPmRole);
          final int _tmpPmStatus;
          _tmpPmStatus = _cursor.getInt(_cursorIndexOfPmStatus);
          final int _tmpPmLocalStatus;
          _tmpPmLocalStatus = _cursor.getInt(_cursorIndexOfPmLocalStatus);
          final Integer _tmpPmCommand;
          if (_cursor.isNull(_cursorIndexOfPmCommand)) {
            _tmpPmCommand = null;
          } else {
            _tmpPmCommand = _cursor.getInt(_cursorIndexOfPmCommand);
          }
          final long _tmpPmTimestamp;
          _tmpPmTimestamp = _cursor.getLong(_cursorIndexOfPmTimestamp);
          final Integer _tmpPmFeedback;
          if (_cursor.isNull(_cursorIndexOfPmFeedback)) {
            _tmpPmFeedback = null;
          } else {
            _tmpPmFeedback = _cursor.getInt(_cursorIndexOfPmFeedback);
          }
          final Integer _tmpPmViewLength;
          if (_cursor.isNull(_cursorIndexOfPmViewLength)) {
            _tmpPmViewLength = null;
          } else {
            _tmpPmViewLength = _cursor.getInt(_cursorIndexOfPmViewLength);
          }
          _item_1 = new ProblemMessage(_tmpPmId,_tmpPmConversationId,_tmpPmQuestionId,_tmpPmAnswerId,_tmpPmContent,_tmpPmMsgType,_tmpPmRole,_tmpPmStatus,_tmpPmLocalStatus,_tmpPmCommand,_tmpPmTimestamp,_tmpPmFeedback,_tmpPmViewLength);
          // Messages are appended in cursor order. The query has no ORDER BY, so the order inside
          // each list is whatever SQLite returns.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Only the cursor is closed here. The RoomSQLiteQuery built for this batch is not released
      // by this method.
      _cursor.close();
    }
  }

  // For each question_id key, adds that question's problem_conversation rows to its list, each
  // paired with its messages. An empty key set returns at once.
  public final void __fetchRelationshipproblemConversationAsjavaUtilArrayList_1(
      @NonNull final ArrayMap<String, ArrayList<ConversationWithMessages>> _map) {
    // The key set drives both the placeholder count and the binding order, so the two always
    // agree.
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Above Room's bind-parameter limit, recursiveFetchArrayMap splits the keys into chunks and
    // calls this method per chunk. Each chunk shares the caller's list objects, so results fill
    // the original map.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, true, (map) -> {
        __fetchRelationshipproblemConversationAsjavaUtilArrayList_1(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The SELECT column order fixes positions 0 to 8 for the reads below; question_id at position
    // 1 is also the key column.
    _stringBuilder.append("SELECT `id`,`question_id`,`answerId`,`conversationTime`,`stepKey`,`stepContent`,`stepType`,`stepSequence`,`stepTitle` FROM `problem_conversation` WHERE `question_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // String keys are bound in the key set's iteration order, one per placeholder.
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    // maybeCopy is true because this cursor is also read twice: once to collect conversation ids,
    // and once to build the conversations.
    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
    try {
      // If the key column cannot be found, the method returns with every list left empty; the
      // finally still closes the cursor.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "question_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed positions follow the SELECT list above. Position 0 is the conversation id used as
      // the key for the message fetch.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfQuestionId = 1;
      final int _cursorIndexOfAnswerId = 2;
      final int _cursorIndexOfConversationTime = 3;
      final int _cursorIndexOfStepKey = 4;
      final int _cursorIndexOfStepContent = 5;
      final int _cursorIndexOfStepType = 6;
      final int _cursorIndexOfStepSequence = 7;
      final int _cursorIndexOfStepTitle = 8;
      // Conversation ids become keys with empty lists, each id once. The nested fetch then fills
      // those lists from problem_message by pm_conversationId.
      final LongSparseArray<ArrayList<ProblemMessage>> _collectionMessages = new LongSparseArray<ArrayList<ProblemMessage>>();
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
        if (!_collectionMessages.containsKey(_tmpKey)) {
          _collectionMessages.put(_tmpKey, new ArrayList<ProblemMessage>());
        }
      }
      // Rewinds so the building loop starts at the first conversation row again. Without it, no
      // conversation would be added to any list.
      _cursor.moveToPosition(-1);
      // Messages must be loaded before any conversation is built, because each
      // ConversationWithMessages is created with its finished message list.
      __fetchRelationshipproblemMessageAsproblemMessage(_collectionMessages);
      while (_cursor.moveToNext()) {
        // Reads question_id by the index found by name; it refers to the same column as the fixed
        // position 1.
        final String _tmpKey_1 = _cursor.getString(_itemKeyIndex);
        final ArrayList<ConversationWithMessages> _tmpRelation = _map.get(_tmpKey_1);
        if (_tmpRelation != null) {
          final ConversationWithMessages _item_1;
          final ProblemConversation _tmpConversation;
          final long _tmpId;
          // The conversation id is read a second time further down, as the key into the message
          // map; both reads come from the same row.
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
          // Values go into ProblemConversation by position, in the order of the SELECT list.
          _tmpConversation = new ProblemConversation(_tmpId,_tmpQuestionId,_tmpAnswerId,_tmpConversationTime,_tmpStepKey,_tmpStepContent,_tmpStepType,_tmpStepSequence,_tmpStepTitle);
          final ArrayList<ProblemMessage> _tmpMessagesCollection;
          final long _tmpKey_2;
          _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
          // This list is the one the nested fetch filled. It is empty when the conversation has no
          // messages.
          _tmpMessagesCollection = _collectionMessages.get(_tmpKey_2);
          _item_1 = new ConversationWithMessages(_tmpConversation,_tmpMessagesCollection);
          // Conversations are appended in cursor order. problem_conversation is queried with no
          // ORDER BY, so the list order is not fixed by this code.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // The cursor is closed whether or not building a conversation threw. The nested message
      // fetch has already closed its own cursor.
      _cursor.close();
    }
  }
}
