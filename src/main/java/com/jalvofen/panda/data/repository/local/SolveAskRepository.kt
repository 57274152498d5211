/*
 * Stores and reads question-and-answer conversations and their messages through a single
 * ProblemMessageDao. Most methods pass straight through to the DAO. The business methods either
 * build a ProblemMessage with a fixed role, status and viewLength, or load a row, change one field
 * and write it back. Each "latest" lookup loads the whole list and picks the maximum in memory.
 * Callers get a conversation id from createNewConversation and pass it to addUserMessage and
 * addAssistantMessagePending, which link each new message to that conversation.
 */
package com.jalvofen.panda.data.repository.local

import com.blankj.utilcode.util.TimeUtils
import com.jalvofen.panda.data.dao.ProblemMessageDao
import com.jalvofen.panda.data.model.entity.ConversationWithMessages
import com.jalvofen.panda.data.model.entity.ProblemConversation
import com.jalvofen.panda.data.model.entity.ProblemMessage
import com.jalvofen.panda.data.model.entity.ProblemMsgType

/**
 * 解题追问（Q&A）仓库 — CRUD
 */
class SolveAskRepository(
    dao: ProblemMessageDao
) {
    @JvmField
    val problemMessageDao: ProblemMessageDao = dao

    // ==================== 会话 CRUD ====================

    /**
     * 创建新会话
     */
    suspend fun createNewConversation(
        questionId: String,
        answerId: String? = null,
        stepKey: String? = null,
        stepContent: String? = null,
        stepType: String? = null,
        stepSequence: Int? = null,
        stepTitle: String? = null
    ): Long {
        // The title joins the current date, formatted as yyyy_MM_dd, with the current epoch
        // milliseconds, so two conversations created on the same day still get different titles.
        // The step fields are stored only when the caller supplies them, and stay null otherwise.
        val conversation = ProblemConversation(
            questionId = questionId,
            answerId = answerId,
            title = "conversation_${TimeUtils.millis2String(System.currentTimeMillis(), "yyyy_MM_dd")}_${System.currentTimeMillis()}",
            stepKey = stepKey,
            stepContent = stepContent,
            stepType = stepType,
            stepSequence = stepSequence,
            stepTitle = stepTitle
        )
        // Goes through insertConversation, so this method returns the same Long that the DAO
        // insert returns.
        return insertConversation(conversation)
    }

    /**
     * 插入会话
     */
    suspend fun insertConversation(conversation: ProblemConversation): Long {
        return problemMessageDao.insertConversation(conversation)
    }

    /**
     * 更新会话
     */
    suspend fun updateConversation(conversation: ProblemConversation) {
        problemMessageDao.updateConversation(conversation)
    }

    /**
     * 删除会话
     */
    suspend fun deleteConversation(conversation: ProblemConversation) {
        problemMessageDao.deleteConversation(conversation)
    }

    /**
     * 获取会话
     */
    suspend fun getConversationById(id: Long): ProblemConversation? {
        return problemMessageDao.getConversationById(id)
    }

    /**
     * 获取问题的所有会话
     */
    suspend fun getConversationsByQuestionId(questionId: String): List<ProblemConversation> {
        return problemMessageDao.getConversationsByQuestionId(questionId)
    }

    /**
     * 按 questionId + answerId 筛选会话
     */
    suspend fun getConversationsWithMessagesByAnswerId(questionId: String, answerId: String): List<ConversationWithMessages> {
        // Each result carries its conversation together with that conversation's messages, matched
        // on both questionId and answerId.
        return problemMessageDao.getConversationsWithMessagesByAnswerId(questionId, answerId)
    }

    /**
     * 获取问题的最新会话
     */
    suspend fun getLatestConversation(questionId: String): ProblemConversation? {
        // Loads every conversation for the question and keeps only one of them.
        val conversations = getConversationsByQuestionId(questionId)
        // The newest conversation is the one with the highest id, not the newest title. For
        // example, ids 3, 7 and 5 give 7. The result is null when the question has no
        // conversations.
        return conversations.maxByOrNull { it.id }
    }

    /**
     * 获取会话及其消息
     */
    suspend fun getConversationWithMessagesById(conversationId: Long): ConversationWithMessages? {
        return problemMessageDao.getConversationWithMessagesById(conversationId)
    }

    /**
     * 获取问题的所有会话及其消息
     */
    suspend fun getConversationsWithMessagesByQuestionId(questionId: String): List<ConversationWithMessages> {
        return problemMessageDao.getConversationsWithMessagesByQuestionId(questionId)
    }

    // ==================== 消息 CRUD ====================

    /**
     * 插入消息
     * @return 消息 ID
     */
    suspend fun insertMessage(message: ProblemMessage): Long {
        return problemMessageDao.insertMessage(message)
    }

    /**
     * 更新消息
     */
    suspend fun updateMessage(message: ProblemMessage) {
        problemMessageDao.updateMessage(message)
    }

    /**
     * 删除消息
     */
    suspend fun deleteMessage(message: ProblemMessage) {
        problemMessageDao.deleteMessage(message)
    }

    /**
     * 获取消息
     */
    suspend fun getMessageById(id: Long): ProblemMessage? {
        return problemMessageDao.getMessageById(id)
    }

    /**
     * 获取会话的所有消息
     */
    suspend fun getMessagesByConversationId(conversationId: Long): List<ProblemMessage> {
        return problemMessageDao.getMessagesByConversationId(conversationId)
    }

    /**
     * 获取会话的最新消息
     */
    suspend fun getLatestMessage(conversationId: Long): ProblemMessage? {
        val messages = getMessagesByConversationId(conversationId)
        // Here the newest message is chosen by timestamp rather than by id. When two messages
        // share the highest timestamp, maxByOrNull returns the one that comes first in the DAO's
        // list. The result is null for an empty conversation.
        return messages.maxByOrNull { it.timestamp }
    }

    // ==================== 业务方法 ====================

    /**
     * 添加用户消息（status=2, viewLength=2）
     */
    suspend fun addUserMessage(
        conversationId: Long,
        content: String,
        msgType: Int,
        command: Int? = null,
        questionId: String,
        answerId: String? = null,
        stepLength: Int? = -1
    ): Long {
        // A user message is stored with status 2 and viewLength 2, a null feedback and the current
        // time. stepLength defaults to -1 when the caller does not pass one.
        val message = ProblemMessage(
            conversationId = conversationId,
            questionId = questionId,
            answerId = answerId,
            content = content,
            msgType = msgType,
            role = "user",
            status = 2,
            viewLength = 2,
            command = command,
            timestamp = System.currentTimeMillis(),
            feedback = null,
            stepLength = stepLength
        )
        return insertMessage(message)
    }

    /**
     * 添加助手消息占位（status=1, viewLength=1）
     */
    suspend fun addAssistantMessagePending(
        conversationId: Long,
        msgType: Int = ProblemMsgType.ServerMsg.value,
        content: String = "",
        questionId: String,
        answerId: String? = null,
        stepLength: Int? = -1
    ): Long {
        // The assistant placeholder uses status 1 and viewLength 1 and has no command. Its content
        // is empty by default, so the message can be filled in later through updateMessage. Until
        // then, getPendingMessageCount counts it.
        val message = ProblemMessage(
            conversationId = conversationId,
            questionId = questionId,
            answerId = answerId,
            content = content,
            msgType = msgType,
            role = "assistant",
            status = 1,
            viewLength = 1,
            command = null,
            timestamp = System.currentTimeMillis(),
            feedback = null,
            stepLength = stepLength
        )
        return insertMessage(message)
    }

    /**
     * 设置消息反馈
     */
    suspend fun setMessageFeedback(messageId: Long, feedback: Int) {
        // This is a read-modify-write. If the id does not exist, nothing is updated and no error
        // is raised.
        val message = getMessageById(messageId)
        if (message != null) {
            message.feedback = feedback
            updateMessage(message)
        }
    }

    /**
     * 设置消息的 viewLength
     */
    suspend fun setMessageLength(messageId: Long, length: Int) {
        // Follows the same pattern as setMessageFeedback: a missing id is silently ignored. Only
        // viewLength changes, and every other field is written back as it was read.
        val message = getMessageById(messageId)
        if (message != null) {
            message.viewLength = length
            updateMessage(message)
        }
    }

    /**
     * 删除问题的所有会话
     */
    suspend fun deleteAllConversationsByQuestionId(questionId: String) {
        val conversations = getConversationsByQuestionId(questionId)
        // Each conversation is removed with its own DAO delete call. If the list is empty, nothing
        // happens.
        conversations.forEach { conversation ->
            deleteConversation(conversation)
        }
    }

    /**
     * 获取会话中 status==1 的消息数量
     */
    suspend fun getPendingMessageCount(conversationId: Long): Int {
        val messages = getMessagesByConversationId(conversationId)
        // Counts only messages whose status is 1, the value addAssistantMessagePending assigns.
        // For example, statuses 2, 1, 2, 1 give 2.
        return messages.count { it.status == 1 }
    }

    /**
     * 检查问题是否有会话
     */
    suspend fun hasConversations(questionId: String): Boolean {
        // Fetches the full list of conversations just to check whether it is empty.
        val conversations = getConversationsByQuestionId(questionId)
        return conversations.isNotEmpty()
    }

    /**
     * 删除问题的所有会话（按 questionId + answerId 筛选）
     */
    suspend fun deleteAllConversationsByAnswerId(questionId: String, answerId: String) {
        // Uses the DAO's questionId plus answerId query directly, because the repository has no
        // wrapper for it. The deletion loop then matches deleteAllConversationsByQuestionId.
        val conversations = problemMessageDao.getConversationsByAnswerId(questionId, answerId)
        conversations.forEach { conversation ->
            deleteConversation(conversation)
        }
    }

    /**
     * 获取问题的最新会话（按 questionId + answerId 筛选）
     */
    suspend fun getLatestConversationByAnswerId(questionId: String, answerId: String): ProblemConversation? {
        val conversations = problemMessageDao.getConversationsByAnswerId(questionId, answerId)
        // Applies the same highest-id rule as getLatestConversation, limited to conversations that
        // match the answerId. The result is null when there are none.
        return conversations.maxByOrNull { it.id }
    }
}
