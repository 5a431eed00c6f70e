package app.coordinator;

/**
 * Builder for coordinator messages.
 */
public final class MessageBuilder {
    private Object source = null;
    private Object destination = null;
    private Object body = null;
    private int retries = 0;
    private boolean sync = true;
    private boolean silent = false;
    private boolean urgent = false;
    /**
     * Constructor.
     * @param s source
     * @param d destination
     * @return builder
     */
    public static MessageBuilder of(Object s, Object d) {
        return new MessageBuilder(s, d);
    }
    /**
     * Constructor.
     * @param s source
     * @param d destination
     */
    private MessageBuilder(Object s, Object d) {
        source = s;
        destination = d;
    }
    /**
     * Sets message body.
     * @param b body
     * @return this builder
     */
    public final MessageBuilder setBody(Object b) {
        body = b;
        return this;
    }
    /**
     * Number of tries.
     * @param r tries
     * @return this builder
     */
    public final MessageBuilder setRetries(int r) {
        retries = r;
        return this;
    }
    /**
     * Sync flag.
     * @param s sync
     * @return this builder
     */
    public final MessageBuilder setSync(boolean s) {
        sync = s;
        return this;
    }
    /**
     * Set urgent flag.
     * @param u urgent
     * @return this builder
     */
    public final MessageBuilder markUrgent(boolean u) {
        urgent = u;
        return this;
    }
    /**
     * Dispatches the message.
     */
    public final void send() {
        InfoCoordinator.dispatch(
            source, destination, body, retries, sync, urgent);
    }
}
