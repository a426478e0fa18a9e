package com.dorveria.handshake.module.outlook.model.event

/**
 * Answers were given in a questionnaire: its id, how many questions it has and how many are answered.
 */
class AnswerEvent(val questionnaireId: String?, val questionCount: Int?, val answeredCount: Int?)
