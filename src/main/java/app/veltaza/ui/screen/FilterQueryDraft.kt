package app.veltaza.ui.screen

/**
 * The model behind the filter search box. It keeps the text a person is typing apart
 * from the text the scanner reports back, so a late report does not overwrite what you
 * are typing.
 *
 * Every word we send is remembered until it comes back. Our own words coming back only
 * settle the queue and leave the text alone. A word from elsewhere replaces the text;
 * everything still waiting is older than it, so those words are kept as stale and their
 * late echoes are dropped instead of dragging the text back.
 */
internal class FilterQueryDraft(initial: String) {

    /**
     * Only edit and a report from elsewhere change the text.
     */
    var text: String = initial
        private set

    // The last reported text we have seen. A repeat of it means nothing.
    private var seen: String = initial

    // Words we typed and may already have sent, oldest first.
    private val pending = ArrayDeque<String>()

    // Words we sent before a word from elsewhere replaced ours; their echoes must never
    // change the text.
    private val stale = ArrayDeque<String>()

    /**
     * The field changed. Same text means there is nothing to send. Anything else is
     * remembered as sent. Reports whether it should be sent.
     */
    fun edit(next: String): Boolean {
        // Unchanged text queues nothing, so it can never wait for an echo.
        if (next == text) return false
        text = next
        pending.addLast(next)
        return true
    }

    /**
     * The scanner reported the text it filters on. A repeat of the last report is
     * ignored.
     */
    fun observe(saved: String) {
        // Without this, a repeated report of a foreign word would push the queue to stale again.
        if (saved == seen) return
        seen = saved
        when {
            // The oldest word we sent has come back.
            pending.firstOrNull() == saved -> pending.removeFirst()
            // One of ours with older ones before it: drop it and everything older. The
            // text stays as typed.
            pending.contains(saved) -> {
                // This loop always stops before the deque is empty, because the branch already
                // found saved in it. For example, [a, ab, abc] with ab coming back leaves [abc].
                while (pending.first() != saved) pending.removeFirst()
                pending.removeFirst()
            }
            // A late echo of a word that was already replaced, so it must not move the text.
            saved in stale -> stale.remove(saved)
            // None of ours: new text arrived from elsewhere. The whole queue is older
            // than it, so it goes stale and the text takes the new value.
            else -> {
                // Order is not kept here. A stale echo is matched by value wherever it sits.
                stale.addAll(pending)
                pending.clear()
                text = saved
            }
        }
    }
}
