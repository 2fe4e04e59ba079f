package app.veltaza.domain

import app.veltaza.data.RadioState

/** Replays log lines into radios, one state per radio key, in the order the radios first appear. */
object LogReplay {
    /** Folds each readable line of [lines] into [into]; the header and unreadable lines are skipped. */
    fun ingest(lines: Sequence<String>, jsonl: Boolean, into: MutableMap<String, RadioState>) {
        for (line in lines) {
            val row = LogRow.parse(line, jsonl) ?: continue
            val state = into[row.key]
            if (state == null) into[row.key] = RadioState(row) else state.add(row)
        }
    }
}
