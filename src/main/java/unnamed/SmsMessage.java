package unnamed;

/**
 * An inbox SMS: its id, text and date.
 */
public class SmsMessage {
    private long id;
    private String body;
    private long date;

    public SmsMessage(long id, String body, long date) {
        this.id = id;
        this.body = body;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public long getDate() {
        return date;
    }
}
