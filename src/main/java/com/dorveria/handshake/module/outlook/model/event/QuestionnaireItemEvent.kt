package com.dorveria.handshake.module.outlook.model.event

/**
 * A questionnaire changed (e.g. was opened); the list updates that item.
 */
class QuestionnaireItemEvent(val questionnaireId: String?)
