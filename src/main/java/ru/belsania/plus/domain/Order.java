/*
 * Models an order: its chosen tests, patients, medical center, date and time interval, region,
 * basket, status, and the action buttons offered for it. clearMedicalCenterData resets only the
 * choice of place and time. Two nested enums map client values to the server's strings.
 * OrderEditAction holds the action name sent for an edit. OrderStatus pairs each one-letter server
 * code with the colour, text and icon resources used to show it.
 */
package ru.belsania.plus.domain;

import java.sql.Date;
import java.util.List;

import ru.belsania.plus.R;

public class Order {

    public int id;

    public List<Test> tests;

    public List<Patient> familyPatients;

    public MedicalCenter medicalCenter;

    public MedicalCenterInterval timeInterval;

    public Date orderDate;

    public Region region;

    /**
     * Defaults to true, and clearMedicalCenterData sets it back to true.
     */
    public boolean isAdult = true;

    public Basket basket;

    public Patient patient;

    public OrderStatus orderStatus;

    public RegistrationAdditionalFields additionalFields;

    public String takingDateTime;

    public boolean isPaid;

    public List<OrderButton> buttons;

    /**
     * Resets the medical center, date and interval and sets isAdult back to true. Tests, patients,
     * basket and status stay as they were, so a new place and time can be chosen for the same
     * order.
     */
    public void clearMedicalCenterData() {
        this.medicalCenter = null;
        this.isAdult = true;
        this.orderDate = null;
        this.timeInterval = null;
    }

    /**
     * Each constant holds the string that stands for the action on the server; this enum has no
     * reverse lookup.
     */
    public enum OrderEditAction {

        DELETE("delete_order"),
        CANCEL("cancel_order"),
        CHANGE_DATE_AND_PLACE("change_date_and_place"),
        EDIT_ORDER("edit_order"),
        REPLAY_ORDER("replay_order");

        public String serverRepresentation;

        OrderEditAction(String serverRepresentation) {
            this.serverRepresentation = serverRepresentation;
        }

    }

    public enum OrderStatus {
        /**
         * The constants are grouped by display colour: grey for in-progress, delivery and reorder
         * states, green for paid or done, red for archived, cancelled, postponed and payment
         * states.
         */
        ORDER_STATUS_IN_PROGRESS(R.color.status_grey, R.string.profile_order_status_in_progress, R.drawable.status_icon_in_progress, "S"),
        ORDER_STATUS_DELIVERY_FROM_REGION(R.color.status_grey, R.string.profile_order_status_delivery_from_region, R.drawable.status_icon_in_progress,"E"),
        ORDER_STATUS_PARTIAL_DELIVERY_FROM_REGION(R.color.status_grey, R.string.profile_order_status_partial_delivery_from_region, R.drawable.status_icon_in_progress,"V"),


        ORDER_STATUS_IS_PAID_AND_REGISTERED(R.color.status_green, R.string.profile_order_status_is_paid_and_registered, R.drawable.status_icon_is_paid ,"G"),
        ORDER_STATUS_IS_PAID(R.color.status_green, R.string.profile_order_status_is_paid, R.drawable.status_icon_is_paid,"P"),

        ORDER_STATUS_ARCHIEVED(R.color.status_red, R.string.profile_order_status_archieved, R.drawable.status_icon_missed_date,"A"),
        ORDER_STATUS_CANCELED_WITH_CASH_RETURN(R.color.status_red, R.string.profile_order_status_canceled_with_cash_return, R.drawable.status_icon_missed_date,"R"),
        ORDER_STATUS_CANCELED(R.color.status_red, R.string.profile_order_status_canceled, R.drawable.status_icon_missed_date,"C"),
        ORDER_STATUS_PUT_OFF(R.color.status_red, R.string.profile_order_status_put_off, R.drawable.status_icon_missed_date,"O"),

        ORDER_STATUS_REORDER(R.color.status_grey, R.string.profile_order_status_reorder, R.drawable.status_icon_ready,"H"),
        ORDER_STATUS_IS_DONE(R.color.status_green, R.string.profile_order_status_is_done, R.drawable.status_icon_ready,"F"),

        ORDER_STATUS_WAITING_FOR_PAYMENT(R.color.status_red, R.string.profile_order_status_waiting_for_payment, R.drawable.status_icon_waiting_for_payment,"N"),
        ORDER_STATUS_CASH_RETURN_REQUEST(R.color.status_red, R.string.profile_order_status_cash_return_request, R.drawable.status_icon_waiting_for_payment,"X"),
        ORDER_STATUS_CASH_ARE_AVAILABLE_AND_BLOCKED(R.color.status_red, R.string.profile_order_status_cash_are_available_and_blocked, R.drawable.status_icon_waiting_for_payment,"B");

        private int statusColorId;
        private int statusTextId;
        private int iconId;
        private String statusServerRepresentation;

        /**
         * The constructor does not set this, and it is not final. Each enum constant is a single
         * shared object, so a value set through setServerStatus is seen everywhere that status is
         * used.
         */
        private String serverStatus;

        OrderStatus(int colorId, int textId, int iconId, String statusServerRepresentation) {
            this.statusColorId = colorId;
            this.statusTextId = textId;
            this.iconId = iconId;
            this.statusServerRepresentation = statusServerRepresentation;
        }

        /**
         * Scans the constants in declaration order for a one-letter code equal to the argument,
         * ignoring case. For example, "g" gives ORDER_STATUS_IS_PAID_AND_REGISTERED. All fourteen
         * codes are distinct, so at most one can match. An unknown code or null returns null.
         */
        public static OrderStatus getStatusWithId(String statusRepresentation) {
            OrderStatus[] statuses = OrderStatus.values();
            for (OrderStatus status : statuses) {
                if (status.statusServerRepresentation.equalsIgnoreCase(statusRepresentation)) {
                    return status;
                }
            }
            return null;
        }

        public int getStatusColorId() {
            return statusColorId;
        }

        public int getStatusTextId() {
            return statusTextId;
        }

        public int getStatusIconId() {
            return iconId;
        }

        public String getStatusServerRepresentation() {
            return statusServerRepresentation;
        }

        public String getServerStatus() {
            return serverStatus;
        }

        public void setServerStatus(String serverStatus) {
            this.serverStatus = serverStatus;
        }
    }

}
