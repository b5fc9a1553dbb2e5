package unnamed;

/**
 * Result of a PIN dialog that also asks for (or issues) a ticket.
 */
public interface TicketInputListener {
    void onPinEntered(String password, String ticket);

    void onCancel();
}
