/*
 * Describes one action button the server offers for an order: its type, its title and a refering
 * value. OrderButtonType turns the server's string names into constants with a case-insensitive
 * lookup.
 */
package ru.belsania.plus.domain;

public class OrderButton {

    public OrderButtonType orderButtonType;
    public String title;
    public String refering;

    /**
     * Each constant keeps its name exactly as the server sends it, and getOrderButtonType matches
     * against that string.
     */
    public enum OrderButtonType {
        PAY_ORDER("pay_order"),
        EDIT_ORDER("edit_order"),
        CHANGE_DATE_AND_PLACE("change_date_and_place"),
        QUESTION("question"),
        ADD_TO_ORDER("add_to_order"),
        DELETE_ORDER("delete_order"),
        CANCEL_ORDER("cancel_order"),
        RESULTS("results"),
        INCOMPLETE_RESULTS("incomplete_results"),
        MEDICAL_FORM("medical_form"),
        REPLAY_ORDER("replay_order"),
        COMMENT("comment"),
        PREPARING_RULES("preparing_rulers"),
        DATA_FOR_MEDIC("data_for_medic");

        public String serverRepresentation;

        OrderButtonType(String serverRepresentation) {
            this.serverRepresentation = serverRepresentation;
        }

        /**
         * Searches all types in declaration order and compares ignoring case. Returns null for an
         * unknown name or for null, so the caller must handle a missing type.
         */
        public static OrderButtonType getOrderButtonType(String representation) {
            for (OrderButtonType orderButtonType: OrderButtonType.values()) {
                if (orderButtonType.serverRepresentation.equalsIgnoreCase(representation)) {
                    return orderButtonType;
                }
            }
            return null;
        }
    }
}
