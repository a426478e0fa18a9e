/*
 * Takes a mentor id and a flag as plain constructor parameters.
 */
package com.dorveria.handshake.mentor.model

class MentorRequestBody(mentorId:String, flag:Boolean)
