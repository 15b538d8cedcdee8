/*
 * Names each vote request action and carries the string sent to the server in place of the
 * constant's name.
 */
package ru.belsania.plus.domain;

public enum VoteAction {
    START("start"),
    SAVE_ANSWER("saveAnswer"),
    SAVE_DISCOUNT("saveDiscount");

    public String serverRepresentation;

    VoteAction(String serverRepresentation) {
        this.serverRepresentation = serverRepresentation;
    }
}
