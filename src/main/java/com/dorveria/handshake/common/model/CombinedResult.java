package com.dorveria.handshake.common.model;

/**
 * The five results of the "me" tab refresh: user detail, applications, card stats, balance and user
 * cards. Any may be null when its request failed.
 */
public class CombinedResult<A, B, C, D, E> {
    private final A userDetail;
    private final B applications;
    private final C cardStats;
    private final D balance;
    private final E userCards;

    public CombinedResult(A userDetail, B applications, C cardStats, D balance, E userCards) {
        this.userDetail = userDetail;
        this.applications = applications;
        this.cardStats = cardStats;
        this.balance = balance;
        this.userCards = userCards;
    }

    public A getUserDetail() {
        return userDetail;
    }

    public B getApplications() {
        return applications;
    }

    public C getCardStats() {
        return cardStats;
    }

    public D getBalance() {
        return balance;
    }

    public E getUserCards() {
        return userCards;
    }
}
