package com.dorveria.handshake.module.outlook.model.event

/**
 * Posted by the questionnaire list when an item was updated or finished.
 */
class QuestionnaireItemSelectedEvent(val questionnaireId: String?)
