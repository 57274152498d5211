/*
 * Delivers solve pushes to the app and checks their effect on the Room solved-problem table. JPush
 * messages arrive as broadcasts, and FCM messages and tokens come through a directly created
 * FirebaseFCMService. StandInBackend is started once for the class with useForApp. Each test seeds
 * SolvedProblem rows as ANALYZING, sends a payload built by payload, and polls with waitFor until
 * the stored row or an observed event changes. The last test reads the backend's recorded
 * push-token uploads instead of the database.
 */
package com.jalvofen.panda.app.service

import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.JPushMessageBean
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.waitFor
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Push messages as the SDKs deliver them: JPush custom messages as broadcasts to the app's
 * receiver, FCM messages and tokens through the messaging service; the app runs against the
 * stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    companion object {
        /**
         * Set once in startBackend before any test runs; the token test reads its recorded state.
         */
        lateinit var backend: StandInBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = StandInBackend.start().useForApp()
        }
    }

    /**
     * Getters rather than stored values, so the application and the DAO are looked up on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val problems get() = AppDatabase.getDatabase().solvedProblemDao()

    /**
     * When type is null, messageType is left out of extras altogether. For example, payload(null,
     * SUCCESS, "q3") has requestStatus, questionId "q3" and answerId "a-q3" but no type, which the
     * ignore test needs. Every payload carries one answer step, "x = 2".
     */
    private fun payload(type: Int?, status: Int, questionId: String) = JsonObject().apply {
        addProperty("title", "Your answer is ready")
        addProperty("content", "Tap to see the steps")
        add("extras", JsonObject().apply {
            type?.let { addProperty("messageType", it) }
            addProperty("requestStatus", status)
            addProperty("questionId", questionId)
            addProperty("answerId", "a-$questionId")
            add("answer", JsonObject().apply { add("steps", JsonArray().apply { add("x = 2") }) })
        })
    }.toString()

    /**
     * setPackage and addCategory limit delivery to the app's own receiver. The message id is
     * derived from the payload text, so two identical payloads get the same id.
     */
    private fun jpush(json: String) = app.sendBroadcast(
        Intent(JPushInterface.ACTION_RECEIVER_MESSAGE).setPackage(app.packageName).addCategory(app.packageName)
            .putExtra(JPushInterface.EXTRA_EVENT, JPushInterface.EVENT_MESSAGE)
            .putExtra(JPushInterface.EXTRA_MESSAGE, json)
            .putExtra(JPushInterface.EXTRA_MSG_ID, "m-${json.hashCode()}")
    )

    /**
     * The DAO call is suspending, so it is run in runBlocking from the test thread.
     */
    private fun stored(questionId: String) = runBlocking { problems.getByQuestionId(questionId) }

    @Test
    fun solveDonePushesUpdateTheSolvedProblem() {
        runBlocking {
            // Both rows start as ANALYZING, so a change to SUCCESS or FAIL can only come from the
            // pushes below.
            problems.save(SolvedProblem(questionId = "q1", status = SolvedProblemStatus.ANALYZING.value))
            problems.save(SolvedProblem(questionId = "q2", status = SolvedProblemStatus.ANALYZING.value))
        }
        jpush(payload(CustomMessageType.solve.value, SolvedProblemStatus.SUCCESS.value, "q1"))
        // The push is handled asynchronously, so the test polls the stored row instead of reading
        // it once.
        waitFor { stored("q1").status == SolvedProblemStatus.SUCCESS.value }
        assertEquals(listOf("x = 2"), stored("q1").answer)

        // The service is created through Robolectric and called directly, so FCM delivery itself
        // is not involved.
        val fcm = Robolectric.buildService(FirebaseFCMService::class.java).create().get()
        // The FCM path carries the same JSON under the "content" data key. This time it reports
        // FAIL, for q2.
        fcm.onMessageReceived(
            RemoteMessage.Builder("app@fcm.example")
                .addData("content", payload(CustomMessageType.solve.value, SolvedProblemStatus.FAIL.value, "q2")).build()
        )
        waitFor { stored("q2").status == SolvedProblemStatus.FAIL.value }
    }

    @Test
    fun pushesWithoutOrWithAnUnknownTypeAreIgnoredAndAnAiTutorPushReachesTheTutor() {
        runBlocking { problems.save(SolvedProblem(questionId = "q3", status = SolvedProblemStatus.ANALYZING.value)) }
        val tutor = mutableListOf<JPushMessageBean>()
        // observeForever collects every event posted under this key for the rest of the test, with
        // no lifecycle owner needed.
        LiveEventBus.get("push_aitutor_key", JPushMessageBean::class.java).observeForever { tutor += it }

        // The first push has no messageType, the second has type 99, and only the third has a
        // known type.
        jpush(payload(null, SolvedProblemStatus.SUCCESS.value, "q3"))
        jpush(payload(99, SolvedProblemStatus.SUCCESS.value, "q3"))
        jpush(payload(CustomMessageType.aitutor.value, SolvedProblemStatus.SUCCESS.value, "q3"))
        waitFor { tutor.isNotEmpty() }
        // single() fails if either of the first two pushes also reached the tutor key. answerId
        // "a-q3" ties the event to the third push.
        assertEquals("a-q3", tutor.single().extras.answerId)
        // q3 is still ANALYZING even though all three pushes reported SUCCESS, so none of them
        // updated the stored problem.
        assertEquals(SolvedProblemStatus.ANALYZING.value, stored("q3").status)
    }

    @Test
    fun theRegistrationIdAndANewFcmTokenAreUploaded() {
        val fcm = Robolectric.buildService(FirebaseFCMService::class.java).create().get()
        // onNewToken is called directly with a known token, so its upload can be picked out by
        // value.
        fcm.onNewToken("fcm-token-1")
        waitFor { backend.state.pushTokens.values.any { it["fcmToken"]?.asString == "fcm-token-1" } }
        val upload = backend.state.pushTokens.values.first { it["fcmToken"]?.asString == "fcm-token-1" }
        // The upload for the new FCM token must also carry the JPush registration ID, under
        // "pushToken".
        assertEquals(JPushInterface.getRegistrationID(app), upload["pushToken"].asString)
    }
}
