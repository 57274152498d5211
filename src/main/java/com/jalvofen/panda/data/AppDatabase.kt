/*
 * Defines the app's Room database of five entity tables and hands out one shared instance through
 * getDatabase or the database property. The companion holds one Migration object per schema step,
 * from version 1 up to the declared version 14. When an older database file is first opened, Room
 * chains these steps and runs their SQL in order, so existing rows survive. The 4→5 and 5→6 steps
 * create the conversation, message and attempt tables and copy stored stream answers into
 * answer_attempts, and every later step adds columns to SolvedProblem or answer_attempts. After
 * migrating, Room compares the tables with the entity classes, so the SQL here must stay in line
 * with those classes.
 */
package com.jalvofen.panda.data

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.jalvofen.libbaseimpl.util.Converters
import com.jalvofen.panda.app.App
import com.jalvofen.panda.data.dao.AiTutorDao
import com.jalvofen.panda.data.dao.AnswerAttemptDao
import com.jalvofen.panda.data.dao.ProblemMessageDao
import com.jalvofen.panda.data.dao.SolvedProblemDao
import com.jalvofen.panda.data.model.entity.AiTutor
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.model.entity.ProblemConversation
import com.jalvofen.panda.data.model.entity.ProblemMessage
import com.jalvofen.panda.data.model.entity.SolvedProblem

/**
 * Raising version requires a Migration from the previous version to be added in getDatabase,
 * because no destructive fallback is configured and Room refuses to open a file it cannot migrate.
 */
@Database(
    entities = [
        SolvedProblem::class,
        AiTutor::class,
        ProblemConversation::class,
        ProblemMessage::class,
        AnswerAttemptEntity::class
    ],
    version = 14,
    exportSchema = false
)
/**
 * Declared at database level, so Converters applies to every entity and DAO of this database.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room generates the implementations of these accessors, and each DAO it returns works on this
     * database instance.
     */
    abstract fun solvedProblemDao(): SolvedProblemDao
    abstract fun aiTutorDao(): AiTutorDao
    abstract fun problemMessageDao(): ProblemMessageDao
    abstract fun answerAttemptDao(): AnswerAttemptDao

    companion object {
        /**
         * Volatile makes the instance written inside the synchronized block visible to threads
         * that read it without taking the lock in getDatabase.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /** Property form of [getDatabase]. */
        val database: AppDatabase
            /**
             * JvmName gives Java callers a getter named database() instead of getDatabase(), which
             * would clash with the function of that name.
             */
            @JvmName("database") get() = getDatabase()

        /**
         * 从版本1到版本2的迁移：创建 AiTutor 表
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            // Creates AiTutor with a composite key, so at most one row exists per pair of askTime
            // and messageType; column types, NOT NULL flags and the key must match the AiTutor
            // entity for Room's post-migration check.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 创建新的 AiTutor 表
                database.execSQL("""
                    CREATE TABLE AiTutor (
                        messageType INTEGER NOT NULL,
                        askTime INTEGER NOT NULL,
                        requestStatus INTEGER NOT NULL DEFAULT 100,
                        nativeStatus INTEGER NOT NULL,
                        title TEXT NOT NULL DEFAULT '',
                        dialogueText TEXT NOT NULL DEFAULT '',
                        answer TEXT NOT NULL DEFAULT '',
                        emoji TEXT NOT NULL DEFAULT '',
                        responseTime INTEGER NOT NULL,
                        requestTime INTEGER NOT NULL,
                        PRIMARY KEY(askTime, messageType)
                    )
                """
                )


            }
        }

        /**
         * Adds three columns without NOT NULL or defaults, so every existing SolvedProblem row
         * holds NULL in them after the step.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE SolvedProblem ADD COLUMN isStream INTEGER")
                database.execSQL("ALTER TABLE SolvedProblem ADD COLUMN stream_content TEXT")
                database.execSQL("ALTER TABLE SolvedProblem ADD COLUMN picture_key TEXT")
            }
        }

        /**
         * Adds four more nullable columns; together with MIGRATION_2_3 this gives the version-4
         * shape of SolvedProblem.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE SolvedProblem ADD COLUMN questionType INTEGER")
                database.execSQL("ALTER TABLE SolvedProblem ADD COLUMN questionCategory TEXT")
                database.execSQL("ALTER TABLE SolvedProblem ADD COLUMN realSubject TEXT")
                database.execSQL("ALTER TABLE SolvedProblem ADD COLUMN subType TEXT")
            }
        }

        // 补充版本2到版本4的迁移（跳过版本3的情况）
        private val MIGRATION_2_4 = object : Migration(2, 4) {
            // Room's path search prefers the longest single step, so an upgrade starting at
            // version 2 runs this migration instead of 2→3 followed by 3→4. It must therefore add
            // exactly the seven columns those two steps add.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 合并版本2→3和3→4的所有变更
                database.execSQL("ALTER TABLE SolvedProblem ADD COLUMN isStream INTEGER")
                database.execSQL("ALTER TABLE SolvedProblem ADD COLUMN stream_content TEXT")
                database.execSQL("ALTER TABLE SolvedProblem ADD COLUMN picture_key TEXT")
                database.execSQL("ALTER TABLE SolvedProblem ADD COLUMN questionType INTEGER")
                database.execSQL("ALTER TABLE SolvedProblem ADD COLUMN questionCategory TEXT")
                database.execSQL("ALTER TABLE SolvedProblem ADD COLUMN realSubject TEXT")
                database.execSQL("ALTER TABLE SolvedProblem ADD COLUMN subType TEXT")
            }
        }

        // 新增版本4到版本5的迁移
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            // problem_conversation rows reference SolvedProblem by question_id with ON DELETE
            // CASCADE, so deleting a problem also deletes its conversation steps whenever SQLite
            // foreign key enforcement is on.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS problem_conversation (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        question_id TEXT NOT NULL,
                        stepKey TEXT,
                        stepContent TEXT,
                        stepType TEXT,
                        stepSequence INTEGER,
                        stepTitle TEXT,
                        conversationTime TEXT NOT NULL,
                        FOREIGN KEY(question_id) REFERENCES SolvedProblem(question_id) ON DELETE CASCADE
                    )
                """.trimIndent())

                // Each message points at both a conversation and a problem, and either parent's
                // deletion cascades to the message; columns carry a pm_ prefix and must match the
                // ProblemMessage entity.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS problem_message (
                        pm_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        pm_conversationId INTEGER NOT NULL,
                        pm_question_id TEXT NOT NULL,
                        pm_content TEXT NOT NULL,
                        pm_role TEXT NOT NULL,
                        pm_status INTEGER NOT NULL,
                        pm_localStatus INTEGER NOT NULL,
                        pm_timestamp INTEGER NOT NULL,
                        pm_command INTEGER,
                        pm_feedback INTEGER,
                        pm_view_length INTEGER,
                        pm_msgType INTEGER NOT NULL,
                        FOREIGN KEY(pm_conversationId) REFERENCES problem_conversation(id) ON DELETE CASCADE
                        FOREIGN KEY(pm_question_id) REFERENCES SolvedProblem(question_id) ON DELETE CASCADE
                    )
                """.trimIndent())


                // Room also checks indices after migrating, so these names and columns must equal
                // what the entities declare.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_problem_conversation_question_id ON problem_conversation(question_id)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_problem_message_conversationId ON problem_message(pm_conversationId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_problem_message_question_id ON problem_message(pm_question_id)")
            }
        }

        /**
         * The steps below run in a fixed order: create answer_attempts, copy legacy answers into
         * it, add the answer-id columns, then backfill them from the copied attempts. Reordering
         * would leave the backfill with no rows or columns to use.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 1. 创建 answer_attempts 表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS answer_attempts(
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        questionId TEXT NOT NULL,
                        attemptNo INTEGER NOT NULL,
                        answerId TEXT NOT NULL,
                        fromAnswerId TEXT,
                        status INTEGER NOT NULL DEFAULT 0,
                        questionType INTEGER NOT NULL DEFAULT 0,
                        renderType TEXT,
                        streamContent TEXT,
                        selectedTags TEXT,
                        userInput TEXT,
                        imageUrls TEXT,
                        feedback TEXT,
                        createdAt INTEGER NOT NULL,
                        updatedAt INTEGER NOT NULL,
                        extra TEXT,
                        schemaVersion INTEGER NOT NULL DEFAULT 1,
                        isLegacyData INTEGER NOT NULL DEFAULT 0
                    )
                """.trimIndent())
                // Speeds up attempt lookups by questionId, including the correlated subqueries of
                // the backfill below.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_answer_attempts_questionId ON answer_attempts(questionId)")

                // 2. 数据迁移：从 SolvedProblem 中提取历史 stream 数据
                val cursor = database.query(
                    "SELECT question_id, stream_content, questionType ,status,timestamp,feedback " +
                            "FROM SolvedProblem WHERE stream_content IS NOT NULL AND stream_content != ''"
                )

                // use closes the cursor when the loop ends or an exception leaves the block. Only
                // SolvedProblem rows whose stream_content is neither NULL nor empty are selected.
                cursor.use {
                    while (it.moveToNext()) {
                        // Column indexes follow the SELECT order: 0 question_id, 1 stream_content,
                        // 2 questionType, 3 status, 4 timestamp, 5 feedback.
                        val questionId = it.getString(0)
                        val streamContent = it.getString(1)
                        val questionType = it.getInt(2)
                        val status = it.getInt(3)
                        // NULL is checked first so a missing timestamp stays null and takes the
                        // fallback below instead of being read as a number.
                        val timestamp = if (!it.isNull(4)) it.getLong(4) else null
                        val feedback = if (!it.isNull(5)) it.getString(5) else null

                        // A problem with no timestamp gets the current time, for example NULL
                        // becomes the time this migration runs.
                        val finalCreatedAt = timestamp ?: System.currentTimeMillis()
                        // Copies one legacy answer as attempt 0 flagged isLegacyData = 1. For
                        // question q1 created at 1000, answerId becomes "q1#1000". Columns left
                        // out take their table defaults, such as schemaVersion 1. OR IGNORE skips
                        // a row that breaks a constraint, for example a NULL questionId, instead
                        // of aborting the whole migration.
                        database.execSQL(
                            "INSERT OR IGNORE INTO answer_attempts(questionId,attemptNo,status,questionType,streamContent,answerId,createdAt,updatedAt,feedback,selectedTags,userInput,imageUrls,isLegacyData) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            arrayOf(
                                questionId,           // questionId
                                0,                    // attemptNo
                                status,               // status
                                questionType,         // questionType
                                streamContent,        // streamContent
                                "${questionId}#${finalCreatedAt}", // answerId
                                finalCreatedAt,       // createdAt
                                System.currentTimeMillis(),  // updatedAt
                                feedback,             // feedback
                                null,                 // selectedTags
                                null,                 // userInput
                                null,                 // imageUrls
                                1                     // isLegacyData (Int: 1 表示 true)
                            )
                        )
                    }
                }


                // A failing ALTER, for example when answerId already exists, is caught and ignored
                // so the index and backfill steps still run.
                try {
                    database.execSQL("ALTER TABLE problem_conversation ADD COLUMN answerId TEXT")
                } catch (e: Exception) {}

                // Same handling as above for the message table's pm_answer_id column.
                try {
                    database.execSQL("ALTER TABLE problem_message ADD COLUMN pm_answer_id TEXT")
                } catch (e: Exception) {}

                // 创建索引
                database.execSQL("CREATE INDEX IF NOT EXISTS index_problem_conversation_answerId ON problem_conversation(answerId)")
                // Both indices need the columns added just above, so they cannot move before those
                // ALTER statements.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_problem_message_pm_answer_id ON problem_message(pm_answer_id)")


                // Links each conversation lacking an answerId to the attempt with the lowest
                // attemptNo for its question. Every copied attempt has attemptNo 0, so this picks
                // the legacy attempt. A question with no attempt leaves answerId NULL, because the
                // subquery returns no row.
                database.execSQL(
                    """
                        UPDATE problem_conversation
                        SET answerId = (
                            SELECT aa.answerId FROM answer_attempts aa
                            WHERE aa.questionId = problem_conversation.question_id
                            ORDER BY aa.attemptNo ASC LIMIT 1
                        )
                        WHERE answerId IS NULL
                    """.trimIndent()
                )

                // Same rule for messages, matched through pm_question_id, so messages end up tied
                // to the same legacy attempt as their conversation.
                database.execSQL(
                    """
                        UPDATE problem_message
                        SET pm_answer_id = (
                            SELECT aa.answerId FROM answer_attempts aa
                            WHERE aa.questionId = problem_message.pm_question_id
                            ORDER BY aa.attemptNo ASC LIMIT 1
                        )
                        WHERE pm_answer_id IS NULL
                    """.trimIndent()
                )
            }
        }

        // 版本6到版本7的迁移：添加 answerDisplayModel 字段
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            // ADD COLUMN leaves existing rows NULL, so the UPDATE sets every pre-existing attempt
            // to an empty string. Rows inserted later are not touched by this step.
            override fun migrate(db: SupportSQLiteDatabase) {
                // 为 answer_attempts 表添加 answerDisplayModel 列
                db.execSQL("ALTER TABLE answer_attempts ADD COLUMN answerDisplayModel TEXT")

                // 初始化数据
                db.execSQL(
                    """
                UPDATE answer_attempts
                SET answerDisplayModel = ''
                WHERE answerDisplayModel IS NULL
            """.trimIndent()
                )
            }
        }

        /**
         * Adds a nullable language column, so all existing problems read NULL.
         */
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE SolvedProblem ADD COLUMN language TEXT")
            }
        }

        /**
         * Any failure of the ALTER is caught and ignored, so the step completes either way.
         */
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL("ALTER TABLE SolvedProblem ADD COLUMN isImageSolve INTEGER")
                } catch (e: Exception) {}
            }
        }

        /**
         * Each column has its own try block, so one failing ALTER does not skip the others. The
         * api_version ALTER and its UPDATE share one block, so existing rows are only tagged 'v10'
         * when the column is newly added.
         */
        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL("ALTER TABLE SolvedProblem ADD COLUMN api_version TEXT")
                    db.execSQL("UPDATE SolvedProblem SET api_version = 'v10' WHERE api_version IS NULL")
                } catch (e: Exception) { }
                try {
                    // A column added with DEFAULT 0 gives existing rows 0 rather than NULL, and
                    // the same holds for the two graph and rotation columns that follow.
                    db.execSQL("ALTER TABLE SolvedProblem ADD COLUMN is_graph INTEGER DEFAULT 0")
                } catch (e: Exception) { }
                try {
                    db.execSQL("ALTER TABLE SolvedProblem ADD COLUMN is_code_graph INTEGER DEFAULT 0")
                } catch (e: Exception) { }
                try {
                    db.execSQL("ALTER TABLE SolvedProblem ADD COLUMN auto_rotate_degrees INTEGER DEFAULT 0")
                } catch (e: Exception) { }
                try {
                    // thinking goes on answer_attempts, not SolvedProblem, and starts NULL for
                    // existing attempts.
                    db.execSQL("ALTER TABLE answer_attempts ADD COLUMN thinking TEXT")
                } catch (e: Exception) { }
            }
        }

        /**
         * Adds a nullable per-attempt solve_language; errors are caught and ignored.
         */
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL("ALTER TABLE answer_attempts ADD COLUMN solve_language TEXT")
                } catch (e: Exception) { }
            }
        }

        /**
         * Existing problems read an empty string for both photo lists and a count of 1 after this
         * step.
         */
        private val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL("ALTER TABLE SolvedProblem ADD COLUMN multi_photo_image_urls TEXT DEFAULT ''")
                } catch (e: Exception) { }
                try {
                    db.execSQL("ALTER TABLE SolvedProblem ADD COLUMN multi_photo_local_paths TEXT DEFAULT ''")
                } catch (e: Exception) { }
                try {
                    db.execSQL("ALTER TABLE SolvedProblem ADD COLUMN multi_photo_count INTEGER DEFAULT 1")
                } catch (e: Exception) { }
            }
        }

        /**
         * SQLite only allows ADD COLUMN with NOT NULL when a non-null default is given, so
         * existing rows receive 'legacy_v4'.
         */
        private val MIGRATION_12_13 = object : Migration(12, 13) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL("ALTER TABLE SolvedProblem ADD COLUMN question_render_protocol TEXT NOT NULL DEFAULT 'legacy_v4'")
                } catch (e: Exception) { }
            }
        }

        /**
         * Every column here is NOT NULL with a default, which existing rows take: 'notStarted' for
         * the status columns, '[]' for the list columns and an empty string for URLs. Each ALTER
         * sits in its own try block, so one failure does not skip the rest.
         */
        private val MIGRATION_13_14 = object : Migration(13, 14) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL("ALTER TABLE SolvedProblem ADD COLUMN html_video_status TEXT NOT NULL DEFAULT 'notStarted'")
                } catch (e: Exception) { }
                try {
                    db.execSQL("ALTER TABLE SolvedProblem ADD COLUMN html_video_url TEXT NOT NULL DEFAULT ''")
                } catch (e: Exception) { }
                try {
                    db.execSQL("ALTER TABLE SolvedProblem ADD COLUMN html_video_cover_url TEXT NOT NULL DEFAULT ''")
                } catch (e: Exception) { }
                try {
                    db.execSQL("ALTER TABLE SolvedProblem ADD COLUMN html_image_status TEXT NOT NULL DEFAULT 'notStarted'")
                } catch (e: Exception) { }
                try {
                    db.execSQL("ALTER TABLE SolvedProblem ADD COLUMN html_images TEXT NOT NULL DEFAULT '[]'")
                } catch (e: Exception) { }
                try {
                    db.execSQL("ALTER TABLE answer_attempts ADD COLUMN displayModules TEXT NOT NULL DEFAULT '[]'")
                } catch (e: Exception) { }
                try {
                    db.execSQL("ALTER TABLE answer_attempts ADD COLUMN hasHighlightAnnotation INTEGER NOT NULL DEFAULT 0")
                } catch (e: Exception) { }
                try {
                    db.execSQL("ALTER TABLE answer_attempts ADD COLUMN visualAnnotationsStatus TEXT NOT NULL DEFAULT 'notStarted'")
                } catch (e: Exception) { }
                try {
                    db.execSQL("ALTER TABLE answer_attempts ADD COLUMN visualAnnotations TEXT NOT NULL DEFAULT '[]'")
                } catch (e: Exception) { }
                try {
                    db.execSQL("ALTER TABLE answer_attempts ADD COLUMN answerJsonWithReferences TEXT NOT NULL DEFAULT ''")
                } catch (e: Exception) { }
            }
        }

        /**
         * Double-checked locking: the unlocked read keeps later calls cheap, and only the first
         * callers contend for the lock on the companion object.
         */
        fun getDatabase(): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // This return leaves getDatabase itself, since let is inline, so a thread that
                // waited for the lock reuses the instance another thread built.
                INSTANCE?.let { return it }
                // Uses the application context so the singleton keeps no shorter-lived context
                // alive. build() does not open the file; Room opens it and runs any needed
                // migrations on first access. The order in addMigrations does not matter, because
                // Room looks migrations up by their start and end versions.
                val instance = Room.databaseBuilder(
                    App.getInstance().applicationContext,
                    AppDatabase::class.java,
                    "solvey_database"
                )
                    .addMigrations(
                        MIGRATION_1_2,
                        MIGRATION_2_3,
                        MIGRATION_3_4,
                        MIGRATION_2_4,
                        MIGRATION_4_5,
                        MIGRATION_5_6,
                        MIGRATION_6_7,
                        MIGRATION_7_8,
                        MIGRATION_8_9,
                        MIGRATION_9_10,
                        MIGRATION_10_11,
                        MIGRATION_11_12,
                        MIGRATION_12_13,
                        MIGRATION_13_14
                    )
                    .build()
                // Published only after build() returns, so readers never see a half-configured
                // builder result.
                INSTANCE = instance
                instance
            }
        }
    }
}
