package com.dorveria.handshake.mentorboard.model;

import com.dorveria.handshake.mentorboardv1.model.ApiResponse;
import com.dorveria.handshake.mentorboardv1.model.BoardItem2;

/**
 * The boards list (ChatApi.getBoards, BoardApi.getBoard): its entries, each with an image.
 */
public class BoardResponse extends ApiResponse<BoardItem2> {
}
