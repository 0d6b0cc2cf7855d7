/*
 * Stand-in for TalkingData's account class (not served by any registry): keeps the account's
 * values as events in TalkingDataGA.events.
 */
package com.tendcloud.tenddata;

public class TDGAAccount {
    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        TalkingDataGA.keep("account " + accountId);
        return new TDGAAccount(accountId);
    }

    public void setAccountName(String name) {
        TalkingDataGA.keep("accountName " + accountId + " " + name);
    }

    public void setGameServer(String server) {
        TalkingDataGA.keep("gameServer " + accountId + " " + server);
    }
}
