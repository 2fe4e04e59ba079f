package app.veltaza.domain

/**
 * The compare AI export: a short note on what overlaps between two sits (counts, the radios in
 * both, the shared signatures), not the full lists. In [demo] mode MACs and UAS ids are masked.
 */
object SitDiffPrompt {
    const val BRIEF =
        "Two radio surveys from the same phone are compared below. Say briefly what the overlap suggests: radios " +
            "heard in both places may be carried by the operator or follow them; use only this data."

    fun build(thisSit: SitDiff.Side, second: SitDiff.Side, demo: Boolean, onProgress: (Float) -> Unit = {}): String {
        val both = SitDiff.both(thisSit, second)
        onProgress(0.3f)
        val counts = SitDiff.signatureCounts(thisSit, second).filter { it.second > 0 && it.third > 0 }
        onProgress(0.6f)
        val text = buildString {
            append(LanguageText.text("ui.veltaza.sit.compare")).append("\n\n")
            append(BRIEF).append("\n\n```\n")
            append("${thisSit.name}: ${thisSit.radios.size} radios, ${SitDiff.only(thisSit, second).size} only here\n")
            append("${second.name}: ${second.radios.size} radios, ${SitDiff.only(second, thisSit).size} only here\n")
            append("${LanguageText.text("ui.both.label")}: ${both.size}\n")
            both.forEach { (line, _) -> append("  ").append(line).append('\n') }
            if (counts.isNotEmpty()) {
                append(LanguageText.text("tab.signatures")).append(":\n")
                counts.forEach { (name, a, b) -> append("  $name: $a / $b\n") }
            }
            append("```\n")
        }
        onProgress(1f)
        val radios = thisSit.radios + second.radios
        return MacUtil.redactPrivateText(text, radios.map { it.mac }, radios.map { it.payloadUasId }, demo)
    }
}
