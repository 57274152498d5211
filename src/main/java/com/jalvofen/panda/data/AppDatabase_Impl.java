/*
 * Defines a SQLite-backed Room database of five tables: solved problems, tutor messages,
 * per-problem conversation steps, problem messages and answer attempts. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops and validates these tables at schema version 14,
 * turns on foreign keys when a connection opens, and starts invalidation tracking. The table names
 * passed to createInvalidationTracker and the DELETE statements in clearAllTables cover the same
 * five tables as the CREATE statements. The four DAO accessors build their implementations lazily,
 * at most once per database instance, and share this object's lock.
 */
package com.jalvofen.panda.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.jalvofen.panda.data.dao.AiTutorDao;
import com.jalvofen.panda.data.dao.AiTutorDao_Impl;
import com.jalvofen.panda.data.dao.AnswerAttemptDao;
import com.jalvofen.panda.data.dao.AnswerAttemptDao_Impl;
import com.jalvofen.panda.data.dao.ProblemMessageDao;
import com.jalvofen.panda.data.dao.ProblemMessageDao_Impl;
import com.jalvofen.panda.data.dao.SolvedProblemDao;
import com.jalvofen.panda.data.dao.SolvedProblemDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database whose CREATE statements, validation maps and identity hash describe one
 * schema; a change to a column, index or foreign key has to appear in both createAllTables and
 * onValidateSchema or validation will fail on open.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Lazily built DAO, published through a volatile field so that a thread taking the unlocked fast
  // path in solvedProblemDao sees a fully constructed object; null until the first call.
  public volatile SolvedProblemDao cachedSolvedProblemDao;

  // Same lazy, volatile caching as the other DAO fields; written only inside synchronized(this) in
  // aiTutorDao.
  public volatile AiTutorDao cachedAiTutorDao;

  // Filled on the first problemMessageDao call and reused afterwards.
  public volatile ProblemMessageDao cachedProblemMessageDao;

  // Filled on the first answerAttemptDao call and reused afterwards.
  public volatile AnswerAttemptDao cachedAnswerAttemptDao;

  // Only builds the helper; no database file is opened here, since SupportSQLiteOpenHelper opens
  // it lazily on the first getReadableDatabase or getWritableDatabase call.
  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 14 is the schema version; RoomOpenHelper compares it with the version stored in the file
    // to decide between onCreate and an upgrade, and on upgrade runs the configured migrations or,
    // with destructive fallback, dropAllTables followed by createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(14) {
      // Runs on a fresh file or after a destructive drop; every statement uses IF NOT EXISTS, so
      // running it over tables that are already present leaves them unchanged.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The last six columns are NOT NULL with no DEFAULT, so every insert must supply them or
        // SQLite rejects the row; question_id is a TEXT primary key, so a second insert with the
        // same id conflicts.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SolvedProblem` (`question_id` TEXT NOT NULL, `subject` TEXT, `image_path` TEXT, `timestamp` INTEGER, `fennevanTime` TEXT, `request_id` TEXT, `answer` TEXT, `question_text` TEXT, `status` INTEGER, `unread` INTEGER, `question_tag` TEXT, `graph_desc` TEXT, `feedback` TEXT, `isStream` INTEGER, `picture_key` TEXT, `stream_content` TEXT, `questionType` INTEGER, `questionCategory` TEXT, `realSubject` TEXT, `subType` TEXT, `language` TEXT, `isImageSolve` INTEGER, `api_version` TEXT, `is_graph` INTEGER, `is_code_graph` INTEGER, `auto_rotate_degrees` INTEGER, `multi_photo_image_urls` TEXT, `multi_photo_local_paths` TEXT, `multi_photo_count` INTEGER, `question_render_protocol` TEXT NOT NULL, `html_video_status` TEXT NOT NULL, `html_video_url` TEXT NOT NULL, `html_video_cover_url` TEXT NOT NULL, `html_image_status` TEXT NOT NULL, `html_images` TEXT NOT NULL, PRIMARY KEY(`question_id`))");
        // Composite key on askTime then messageType: two rows may share an askTime as long as
        // their messageType differs.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AiTutor` (`messageType` INTEGER NOT NULL, `askTime` INTEGER NOT NULL, `requestStatus` INTEGER NOT NULL, `nativeStatus` INTEGER NOT NULL, `title` TEXT NOT NULL, `dialogueText` TEXT NOT NULL, `answer` TEXT NOT NULL, `emoji` TEXT NOT NULL, `responseTime` INTEGER NOT NULL, `requestTime` INTEGER NOT NULL, PRIMARY KEY(`askTime`, `messageType`))");
        // ON DELETE CASCADE means deleting a SolvedProblem row removes its conversation rows, but
        // only while foreign_keys is ON, which onOpen sets for each connection.
        db.execSQL("CREATE TABLE IF NOT EXISTS `problem_conversation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `question_id` TEXT NOT NULL, `answerId` TEXT, `conversationTime` TEXT NOT NULL, `stepKey` TEXT, `stepContent` TEXT, `stepType` TEXT, `stepSequence` INTEGER, `stepTitle` TEXT, FOREIGN KEY(`question_id`) REFERENCES `SolvedProblem`(`question_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexing the child key of the foreign key keeps cascade deletes and per-question lookups
        // from scanning the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_problem_conversation_question_id` ON `problem_conversation` (`question_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_problem_conversation_answerId` ON `problem_conversation` (`answerId`)");
        // Each message references both a conversation and a problem; deleting a SolvedProblem row
        // cascades here directly and also through the problem_conversation rows it removes.
        db.execSQL("CREATE TABLE IF NOT EXISTS `problem_message` (`pm_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pm_conversationId` INTEGER NOT NULL, `pm_question_id` TEXT NOT NULL, `pm_answer_id` TEXT, `pm_content` TEXT NOT NULL, `pm_msgType` INTEGER NOT NULL, `pm_role` TEXT NOT NULL, `pm_status` INTEGER NOT NULL, `pm_localStatus` INTEGER NOT NULL, `pm_command` INTEGER, `pm_timestamp` INTEGER NOT NULL, `pm_feedback` INTEGER, `pm_view_length` INTEGER, FOREIGN KEY(`pm_conversationId`) REFERENCES `problem_conversation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`pm_question_id`) REFERENCES `SolvedProblem`(`question_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_problem_message_pm_conversationId` ON `problem_message` (`pm_conversationId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_problem_message_pm_question_id` ON `problem_message` (`pm_question_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_problem_message_pm_answer_id` ON `problem_message` (`pm_answer_id`)");
        // Unlike the two conversation tables, questionId here has no foreign key, so deleting a
        // SolvedProblem row leaves its answer_attempts rows in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS `answer_attempts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `questionId` TEXT NOT NULL, `answerId` TEXT NOT NULL, `fromAnswerId` TEXT, `attemptNo` INTEGER NOT NULL, `status` INTEGER NOT NULL, `questionType` INTEGER NOT NULL, `renderType` TEXT, `streamContent` TEXT, `thinking` TEXT, `selectedTags` TEXT, `userInput` TEXT, `imageUrls` TEXT, `feedback` TEXT, `answerDisplayModel` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `extra` TEXT, `schemaVersion` INTEGER NOT NULL, `isLegacyData` INTEGER NOT NULL, `solve_language` TEXT, `displayModules` TEXT NOT NULL, `hasHighlightAnnotation` INTEGER NOT NULL, `visualAnnotationsStatus` TEXT NOT NULL, `visualAnnotations` TEXT NOT NULL, `answerJsonWithReferences` TEXT NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_answer_attempts_questionId` ON `answer_attempts` (`questionId`)");
        // Room's bookkeeping table; it is not one of the five entity tables and is neither dropped
        // nor cleared by the methods below.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash; the same string is passed to RoomOpenHelper below, and
        // the helper compares the stored value on open to detect a file written with a different
        // schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6215f6db555115f0aeda4d90a248c454')");
      }

      // Called by RoomOpenHelper during a destructive migration, before createAllTables rebuilds
      // the schema; all table data is lost.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `SolvedProblem`");
        db.execSQL("DROP TABLE IF EXISTS `AiTutor`");
        db.execSQL("DROP TABLE IF EXISTS `problem_conversation`");
        db.execSQL("DROP TABLE IF EXISTS `problem_message`");
        db.execSQL("DROP TABLE IF EXISTS `answer_attempts`");
        // mCallbacks is null when no callbacks were registered; it is copied to a local once so
        // the null check and the loop see the same list.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a newly created file, letting registered callbacks seed
      // data; the tables exist by this point.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every open, after any create or migration has finished.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the open connection on the database object before the invalidation tracker is set
        // up.
        mDatabase = db;
        // SQLite leaves foreign-key enforcement off for each new connection, so without this the
        // CASCADE clauses above would never fire and orphan rows could be inserted.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracker's change-tracking on this connection, so observers of the five table
        // names are notified of later writes; user onOpen callbacks run only afterwards.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Runs before migrations; drops Room's FTS content-sync triggers, if any exist, so
      // migrations can alter tables without them firing.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Left empty because no triggers need to be recreated after migrations.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Called after migrations to compare the expected shape of each table with what
      // TableInfo.read finds in the file; it returns at the first mismatch in the order
      // SolvedProblem, AiTutor, problem_conversation, problem_message, answer_attempts, and
      // RoomOpenHelper then fails the open with this message.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Initial capacity 35 equals the number of columns below; TableInfo.equals compares the
        // full column map, so a column present in the file but not listed here also counts as a
        // mismatch.
        final HashMap<String, TableInfo.Column> _columnsSolvedProblem = new HashMap<String, TableInfo.Column>(35);
        // Column arguments are name, declared type, NOT NULL, primary-key position and default
        // value; position 1 marks question_id as the sole key column, while 0 marks a non-key
        // column.
        _columnsSolvedProblem.put("question_id", new TableInfo.Column("question_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("image_path", new TableInfo.Column("image_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("fennevanTime", new TableInfo.Column("fennevanTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("request_id", new TableInfo.Column("request_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("answer", new TableInfo.Column("answer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("question_text", new TableInfo.Column("question_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("unread", new TableInfo.Column("unread", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("question_tag", new TableInfo.Column("question_tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("graph_desc", new TableInfo.Column("graph_desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("feedback", new TableInfo.Column("feedback", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("isStream", new TableInfo.Column("isStream", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("picture_key", new TableInfo.Column("picture_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("stream_content", new TableInfo.Column("stream_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("questionType", new TableInfo.Column("questionType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("questionCategory", new TableInfo.Column("questionCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("realSubject", new TableInfo.Column("realSubject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("subType", new TableInfo.Column("subType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("isImageSolve", new TableInfo.Column("isImageSolve", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("api_version", new TableInfo.Column("api_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("is_graph", new TableInfo.Column("is_graph", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("is_code_graph", new TableInfo.Column("is_code_graph", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("auto_rotate_degrees", new TableInfo.Column("auto_rotate_degrees", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("multi_photo_image_urls", new TableInfo.Column("multi_photo_image_urls", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("multi_photo_local_paths", new TableInfo.Column("multi_photo_local_paths", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("multi_photo_count", new TableInfo.Column("multi_photo_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The third argument true must agree with the NOT NULL in the CREATE statement; for
        // example, a file whose question_render_protocol allowed NULL would fail validation even
        // with identical column names.
        _columnsSolvedProblem.put("question_render_protocol", new TableInfo.Column("question_render_protocol", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("html_video_status", new TableInfo.Column("html_video_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("html_video_url", new TableInfo.Column("html_video_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("html_video_cover_url", new TableInfo.Column("html_video_cover_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("html_image_status", new TableInfo.Column("html_image_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolvedProblem.put("html_images", new TableInfo.Column("html_images", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // SolvedProblem is only ever a parent table, so it has no foreign keys or indexes of its
        // own to compare.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSolvedProblem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSolvedProblem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSolvedProblem = new TableInfo("SolvedProblem", _columnsSolvedProblem, _foreignKeysSolvedProblem, _indicesSolvedProblem);
        // Reads the live column, foreign-key and index definitions from the open database so they
        // can be compared with the expected shape.
        final TableInfo _existingSolvedProblem = TableInfo.read(db, "SolvedProblem");
        // A mismatch is returned as an invalid result rather than thrown; the message includes
        // both the expected and the found table descriptions to show which part differs.
        if (!_infoSolvedProblem.equals(_existingSolvedProblem)) {
          return new RoomOpenHelper.ValidationResult(false, "SolvedProblem(com.jalvofen.panda.data.model.entity.SolvedProblem).\n"
                  + " Expected:\n" + _infoSolvedProblem + "\n"
                  + " Found:\n" + _existingSolvedProblem);
        }
        final HashMap<String, TableInfo.Column> _columnsAiTutor = new HashMap<String, TableInfo.Column>(10);
        // Position 2 makes messageType the second key column; with askTime at position 1 this
        // matches PRIMARY KEY(`askTime`, `messageType`), and swapping the positions would fail
        // validation.
        _columnsAiTutor.put("messageType", new TableInfo.Column("messageType", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTutor.put("askTime", new TableInfo.Column("askTime", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTutor.put("requestStatus", new TableInfo.Column("requestStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTutor.put("nativeStatus", new TableInfo.Column("nativeStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTutor.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTutor.put("dialogueText", new TableInfo.Column("dialogueText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTutor.put("answer", new TableInfo.Column("answer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTutor.put("emoji", new TableInfo.Column("emoji", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTutor.put("responseTime", new TableInfo.Column("responseTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTutor.put("requestTime", new TableInfo.Column("requestTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAiTutor = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAiTutor = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAiTutor = new TableInfo("AiTutor", _columnsAiTutor, _foreignKeysAiTutor, _indicesAiTutor);
        final TableInfo _existingAiTutor = TableInfo.read(db, "AiTutor");
        if (!_infoAiTutor.equals(_existingAiTutor)) {
          return new RoomOpenHelper.ValidationResult(false, "AiTutor(com.jalvofen.panda.data.model.entity.AiTutor).\n"
                  + " Expected:\n" + _infoAiTutor + "\n"
                  + " Found:\n" + _existingAiTutor);
        }
        // Capacity 9 matches the nine columns in the problem_conversation CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsProblemConversation = new HashMap<String, TableInfo.Column>(9);
        _columnsProblemConversation.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemConversation.put("question_id", new TableInfo.Column("question_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemConversation.put("answerId", new TableInfo.Column("answerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemConversation.put("conversationTime", new TableInfo.Column("conversationTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemConversation.put("stepKey", new TableInfo.Column("stepKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemConversation.put("stepContent", new TableInfo.Column("stepContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemConversation.put("stepType", new TableInfo.Column("stepType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemConversation.put("stepSequence", new TableInfo.Column("stepSequence", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemConversation.put("stepTitle", new TableInfo.Column("stepTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProblemConversation = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are parent table, ON DELETE action, ON UPDATE action, child columns
        // and parent columns, mirroring the REFERENCES clause in createAllTables.
        _foreignKeysProblemConversation.add(new TableInfo.ForeignKey("SolvedProblem", "CASCADE", "NO ACTION", Arrays.asList("question_id"), Arrays.asList("question_id")));
        final HashSet<TableInfo.Index> _indicesProblemConversation = new HashSet<TableInfo.Index>(2);
        // Index arguments are name, uniqueness, columns and sort orders; the name must equal the
        // one in the CREATE INDEX statement because the indexes are compared by name as well as
        // shape.
        _indicesProblemConversation.add(new TableInfo.Index("index_problem_conversation_question_id", false, Arrays.asList("question_id"), Arrays.asList("ASC")));
        _indicesProblemConversation.add(new TableInfo.Index("index_problem_conversation_answerId", false, Arrays.asList("answerId"), Arrays.asList("ASC")));
        final TableInfo _infoProblemConversation = new TableInfo("problem_conversation", _columnsProblemConversation, _foreignKeysProblemConversation, _indicesProblemConversation);
        final TableInfo _existingProblemConversation = TableInfo.read(db, "problem_conversation");
        if (!_infoProblemConversation.equals(_existingProblemConversation)) {
          return new RoomOpenHelper.ValidationResult(false, "problem_conversation(com.jalvofen.panda.data.model.entity.ProblemConversation).\n"
                  + " Expected:\n" + _infoProblemConversation + "\n"
                  + " Found:\n" + _existingProblemConversation);
        }
        // Capacity 13 matches the thirteen pm_-prefixed columns in the problem_message table.
        final HashMap<String, TableInfo.Column> _columnsProblemMessage = new HashMap<String, TableInfo.Column>(13);
        _columnsProblemMessage.put("pm_id", new TableInfo.Column("pm_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemMessage.put("pm_conversationId", new TableInfo.Column("pm_conversationId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemMessage.put("pm_question_id", new TableInfo.Column("pm_question_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemMessage.put("pm_answer_id", new TableInfo.Column("pm_answer_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemMessage.put("pm_content", new TableInfo.Column("pm_content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemMessage.put("pm_msgType", new TableInfo.Column("pm_msgType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemMessage.put("pm_role", new TableInfo.Column("pm_role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemMessage.put("pm_status", new TableInfo.Column("pm_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemMessage.put("pm_localStatus", new TableInfo.Column("pm_localStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemMessage.put("pm_command", new TableInfo.Column("pm_command", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemMessage.put("pm_timestamp", new TableInfo.Column("pm_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemMessage.put("pm_feedback", new TableInfo.Column("pm_feedback", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProblemMessage.put("pm_view_length", new TableInfo.Column("pm_view_length", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProblemMessage = new HashSet<TableInfo.ForeignKey>(2);
        // The child column pm_conversationId maps to the parent column id, so a message row can
        // only point at an existing problem_conversation row while foreign keys are on.
        _foreignKeysProblemMessage.add(new TableInfo.ForeignKey("problem_conversation", "CASCADE", "NO ACTION", Arrays.asList("pm_conversationId"), Arrays.asList("id")));
        // A second parent link on the same row: pm_question_id must also exist as a SolvedProblem
        // question_id.
        _foreignKeysProblemMessage.add(new TableInfo.ForeignKey("SolvedProblem", "CASCADE", "NO ACTION", Arrays.asList("pm_question_id"), Arrays.asList("question_id")));
        final HashSet<TableInfo.Index> _indicesProblemMessage = new HashSet<TableInfo.Index>(3);
        // All three problem_message indexes are non-unique, so many messages can share a
        // conversation, question or answer id.
        _indicesProblemMessage.add(new TableInfo.Index("index_problem_message_pm_conversationId", false, Arrays.asList("pm_conversationId"), Arrays.asList("ASC")));
        _indicesProblemMessage.add(new TableInfo.Index("index_problem_message_pm_question_id", false, Arrays.asList("pm_question_id"), Arrays.asList("ASC")));
        _indicesProblemMessage.add(new TableInfo.Index("index_problem_message_pm_answer_id", false, Arrays.asList("pm_answer_id"), Arrays.asList("ASC")));
        final TableInfo _infoProblemMessage = new TableInfo("problem_message", _columnsProblemMessage, _foreignKeysProblemMessage, _indicesProblemMessage);
        final TableInfo _existingProblemMessage = TableInfo.read(db, "problem_message");
        if (!_infoProblemMessage.equals(_existingProblemMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "problem_message(com.jalvofen.panda.data.model.entity.ProblemMessage).\n"
                  + " Expected:\n" + _infoProblemMessage + "\n"
                  + " Found:\n" + _existingProblemMessage);
        }
        // Capacity 26 matches the columns of answer_attempts; id is the only key column, so
        // several attempts may share a questionId and answerId.
        final HashMap<String, TableInfo.Column> _columnsAnswerAttempts = new HashMap<String, TableInfo.Column>(26);
        _columnsAnswerAttempts.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("questionId", new TableInfo.Column("questionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("answerId", new TableInfo.Column("answerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("fromAnswerId", new TableInfo.Column("fromAnswerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("attemptNo", new TableInfo.Column("attemptNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("questionType", new TableInfo.Column("questionType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("renderType", new TableInfo.Column("renderType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("streamContent", new TableInfo.Column("streamContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("thinking", new TableInfo.Column("thinking", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("selectedTags", new TableInfo.Column("selectedTags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("userInput", new TableInfo.Column("userInput", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("imageUrls", new TableInfo.Column("imageUrls", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("feedback", new TableInfo.Column("feedback", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("answerDisplayModel", new TableInfo.Column("answerDisplayModel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("schemaVersion", new TableInfo.Column("schemaVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("isLegacyData", new TableInfo.Column("isLegacyData", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("solve_language", new TableInfo.Column("solve_language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("displayModules", new TableInfo.Column("displayModules", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("hasHighlightAnnotation", new TableInfo.Column("hasHighlightAnnotation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("visualAnnotationsStatus", new TableInfo.Column("visualAnnotationsStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("visualAnnotations", new TableInfo.Column("visualAnnotations", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswerAttempts.put("answerJsonWithReferences", new TableInfo.Column("answerJsonWithReferences", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty set, matching the absence of any REFERENCES clause in the answer_attempts CREATE
        // statement.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnswerAttempts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnswerAttempts = new HashSet<TableInfo.Index>(1);
        // The only index on answer_attempts covers questionId, the column used to group attempts
        // by question.
        _indicesAnswerAttempts.add(new TableInfo.Index("index_answer_attempts_questionId", false, Arrays.asList("questionId"), Arrays.asList("ASC")));
        final TableInfo _infoAnswerAttempts = new TableInfo("answer_attempts", _columnsAnswerAttempts, _foreignKeysAnswerAttempts, _indicesAnswerAttempts);
        final TableInfo _existingAnswerAttempts = TableInfo.read(db, "answer_attempts");
        if (!_infoAnswerAttempts.equals(_existingAnswerAttempts)) {
          return new RoomOpenHelper.ValidationResult(false, "answer_attempts(com.jalvofen.panda.data.model.entity.AnswerAttemptEntity).\n"
                  + " Expected:\n" + _infoAnswerAttempts + "\n"
                  + " Found:\n" + _existingAnswerAttempts);
        }
        // Reached only when all five tables matched; RoomOpenHelper then continues the open.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6215f6db555115f0aeda4d90a248c454", "212afd475764cd98f31aa4766e007f53");
    // The database name comes from the Room configuration; with a null name, SQLite open helpers
    // create an in-memory database that is lost when closed.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // Uses whatever helper factory the configuration supplies, so the actual SQLite driver is
    // chosen by the builder and not by this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Empty shadow-table and view maps mean each change notification maps directly to one of the
  // five listed tables.
  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers can register only for these five names; an unknown table name is rejected when an
    // observer is added.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SolvedProblem","AiTutor","problem_conversation","problem_message","answer_attempts");
  }

  // Empties every entity table but keeps the schema and room_master_table, so the identity check
  // still passes on the next open.
  @Override
  public void clearAllTables() {
    // Room throws here when the call is on the main thread unless main-thread queries were
    // allowed, because the deletes and the VACUUM below can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Runs all five deletes in one transaction so that a failure part way leaves every table as
      // it was.
      super.beginTransaction();
      // Postpones foreign-key checks until commit; deleting a parent table before its children
      // cannot fail on an intermediate state, and the CASCADE rules already remove most child rows
      // as parents go.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Parents go first; with foreign keys on, this already cascades away the matching
      // problem_conversation and problem_message rows, and the later DELETEs remove whatever
      // remains.
      _db.execSQL("DELETE FROM `SolvedProblem`");
      _db.execSQL("DELETE FROM `AiTutor`");
      _db.execSQL("DELETE FROM `problem_conversation`");
      _db.execSQL("DELETE FROM `problem_message`");
      _db.execSQL("DELETE FROM `answer_attempts`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction in finally, so the deletes are committed only if
      // setTransactionSuccessful was reached and are rolled back on any exception.
      super.endTransaction();
      // Forces the write-ahead log back into the main file; the cursor is closed at once because
      // only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open on this connection; the deleted pages are then reclaimed only later.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the type-converter classes its implementation needs; Room checks
  // this list against the converters supplied in the database configuration when it initializes.
  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SolvedProblemDao.class, SolvedProblemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AiTutorDao.class, AiTutorDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProblemMessageDao.class, ProblemMessageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AnswerAttemptDao.class, AnswerAttemptDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Empty because no auto-migration specs are declared for this database.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Empty, so version upgrades rely only on migrations added through the builder or on destructive
  // fallback through dropAllTables.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy creation: the unlocked read serves every call after the first, and the
  // lock is taken only while the field is still null.
  @Override
  public ProblemMessageDao problemMessageDao() {
    // Fast path with no lock; safe to read without synchronization only because the field is
    // volatile.
    if (cachedProblemMessageDao != null) {
      return cachedProblemMessageDao;
    } else {
      // Locks on the database object itself, which the other three DAO accessors also use, so they
      // never construct concurrently.
      synchronized(this) {
        // Checked again under the lock because another thread may have built the DAO between the
        // first null check and entering this block.
        if(cachedProblemMessageDao == null) {
          cachedProblemMessageDao = new ProblemMessageDao_Impl(this);
        }
        return cachedProblemMessageDao;
      }
    }
  }

  // Same double-checked lazy pattern as problemMessageDao, returning one SolvedProblemDao_Impl per
  // database instance.
  @Override
  public SolvedProblemDao solvedProblemDao() {
    if (cachedSolvedProblemDao != null) {
      return cachedSolvedProblemDao;
    } else {
      synchronized(this) {
        if(cachedSolvedProblemDao == null) {
          cachedSolvedProblemDao = new SolvedProblemDao_Impl(this);
        }
        return cachedSolvedProblemDao;
      }
    }
  }

  // Same lazy pattern; the AiTutorDao_Impl receives this database and is shared by every caller.
  @Override
  public AiTutorDao aiTutorDao() {
    if (cachedAiTutorDao != null) {
      return cachedAiTutorDao;
    } else {
      synchronized(this) {
        if(cachedAiTutorDao == null) {
          cachedAiTutorDao = new AiTutorDao_Impl(this);
        }
        return cachedAiTutorDao;
      }
    }
  }

  // Same lazy pattern; the AnswerAttemptDao_Impl is created on the first call and reused
  // afterwards.
  @Override
  public AnswerAttemptDao answerAttemptDao() {
    if (cachedAnswerAttemptDao != null) {
      return cachedAnswerAttemptDao;
    } else {
      synchronized(this) {
        if(cachedAnswerAttemptDao == null) {
          cachedAnswerAttemptDao = new AnswerAttemptDao_Impl(this);
        }
        return cachedAnswerAttemptDao;
      }
    }
  }
}
