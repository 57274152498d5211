package com.jalvofen.panda.ui.detail.v9

import android.app.Activity
import android.content.Intent
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.app.util.TeXViewV4
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.ui.appweb.VerifiedUser
import com.jalvofen.panda.waitFor
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** [questionId] stored as History keeps a solved V9 question with one answer, and its detail opened from History. */
fun openSolvedFromHistory(questionId: String, questionText: String): SolveyStreamDetailActivityV9 {
    val db = AppDatabase.getDatabase()
    runBlocking {
        db.solvedProblemDao().save(SolvedProblem(questionId, questionText = questionText, isStream = true,
            apiVersion = "v9", status = SolvedProblemStatus.SUCCESS.value, language = "en"))
        db.answerAttemptDao().insertAttempt(AnswerAttemptEntity(questionId = questionId, answerId = "$questionId-a0", attemptNo = 0,
            status = SolvedProblemStatus.SUCCESS.value, answerDisplayModel = MoreAIType.Fennevan.value, solveLanguage = "en"))
    }
    val intent = Intent(RuntimeEnvironment.getApplication(), SolveyStreamDetailActivityV9::class.java)
        .putExtra("questionId", questionId).putExtra("from", "history")
    return Robolectric.buildActivity(SolveyStreamDetailActivityV9::class.java, intent).setup().get()
}

/** The answer's page on [detail], once it is there. */
fun answerPage(detail: Activity): TeXViewV4 {
    var answer: TeXViewV4? = null
    waitFor { answer = VerifiedUser.webViews(detail.window.decorView).filterIsInstance<TeXViewV4>().firstOrNull(); answer != null }
    return answer!!
}

/** Posts [message] to the native side through the answer page's bridge, as the page's script does. */
fun TeXViewV4.postFromPage(message: JSONObject) {
    val bridge = shadowOf(this).getJavascriptInterface("TeXViewH5Bridge")
    bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(bridge, message.toString())
}
