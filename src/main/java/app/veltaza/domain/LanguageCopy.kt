/*
 * Builds the fixed English text table: each entry is an EnglishLine made from a dotted key such as
 * tab.live, its English wording, a LanguageSlot, and a value that LanguageAddedIn.of derives from
 * the key. Every entry goes through the helper en, so all of them get that fourth value the same
 * way. buildLines first binds each entry to a local value, grouped by key prefix. It then returns
 * those locals in one list, in exactly the order written in its return statement. Nothing is kept
 * between calls, and each call constructs a fresh set of EnglishLine objects.
 */
package app.veltaza.domain

/**
 * Wraps the EnglishLine constructor so a caller passes only key, text and slot. The key is used
 * twice: once as the stored key and once as the argument to LanguageAddedIn.of. Editing a key
 * therefore changes both the stored key and the fourth value. For example, en("tab.live", "Live",
 * LanguageSlot.TAB) yields EnglishLine("tab.live", "Live", TAB, LanguageAddedIn.of("tab.live")).
 * The function is top level and public, so code outside this file can build lines the same way.
 */
fun en(key: String, text: String, slot: LanguageSlot): EnglishLine =
    EnglishLine(key, text, slot, LanguageAddedIn.of(key))

/**
 * Works in two phases. First, every line is bound to a local. Then the final listOf names those
 * locals. A line reaches the result only if its local is named in that listOf; declaring a new val
 * here without adding it there leaves the line out of the returned list. Nothing checks that keys
 * are unique or that texts are non-empty, so a repeated key would simply appear twice. The
 * function is internal, so [EnglishCopy] can start its lines with it.
 */
internal fun buildLines(): List<EnglishLine> {
    // The slot locals are set once and passed to every line in their group. To move all six tab
    // labels to another slot, only this one value needs to change. A local must be declared before
    // it is used, which is why each slot value appears just above its first line.
    val tabSlot = LanguageSlot.TAB
    // Each local is named after its key, with dots turned into underscores, so tab.live becomes
    // tab_live. EnglishLine stores the quoted key string, not the local name. Renaming a local
    // therefore changes nothing in the result, while editing the quoted key changes what the line
    // is stored and looked up under.
    val tab_live = en("tab.live", "Live", tabSlot)
    val tab_pause = en("tab.pause", "Pause", tabSlot)
    val tab_filters = en("tab.filters", "Filters", tabSlot)
    val tab_signatures = en("tab.signatures", "Signatures", tabSlot)
    val tab_reports = en("tab.reports", "Reports", tabSlot)
    val tab_settings = en("tab.settings", "Settings", tabSlot)
    // controlSlot is shared by most short labels in the rest of the function, including the speech
    // words further down. Declaring it here, before its first use, is required, because Kotlin
    // locals cannot be read above their declaration.
    val controlSlot = LanguageSlot.CONTROL
    // The chrome keys pass controlSlot, not tabSlot, even though they sit next to the tab labels.
    // The slot is chosen per line and does not follow the key prefix.
    val chrome_pause_display = en("chrome.pause.display", "Pause display", controlSlot)
    val chrome_back = en("chrome.back", "Back", controlSlot)
    val chrome_extra_attention = en("chrome.extra.attention", "Extra attention", controlSlot)
    // classChipSlot is passed only by the class.* lines that follow. The speech.* lines right
    // after them switch back to controlSlot, so two groups with matching key endings end up in
    // different slots.
    val classChipSlot = LanguageSlot.CLASSCHIP
    // Backticks around a name that is already a legal identifier do not change it. `class_finder`
    // and class_finder refer to the same local, and the return list uses the backticked form for
    // the same values.
    val `class_finder` = en("class.finder", "Finder tags", classChipSlot)
    val `class_beacon` = en("class.beacon", "Retail beacons", classChipSlot)
    val `class_signage` = en("class.signage", "Signage", classChipSlot)
    val `class_wearable` = en("class.wearable", "Wearables", classChipSlot)
    val `class_surveillance` = en("class.surveillance", "Surveillance", classChipSlot)
    val `class_drone` = en("class.drone", "Drones", classChipSlot)
    val `class_hacking` = en("class.hacking", "Pentest", classChipSlot)
    val `class_bodyworn` = en("class.bodyworn", "Body-worn", classChipSlot)
    val `class_law` = en("class.law", "Public safety", classChipSlot)
    val `class_vehicle` = en("class.vehicle", "Vehicle", classChipSlot)
    val `class_glasses` = en("class.glasses", "Glasses", classChipSlot)
    val `class_audio` = en("class.audio", "Audio", classChipSlot)
    val `class_camera` = en("class.camera", "Cameras", classChipSlot)
    val `class_thermostat` = en("class.thermostat", "Thermostats", classChipSlot)
    val `class_lock` = en("class.lock", "Access control", classChipSlot)
    val `class_health` = en("class.health", "Health", classChipSlot)
    val `class_home` = en("class.home", "Home IoT", classChipSlot)
    val `class_isp` = en("class.isp", "ISP / routers", classChipSlot)
    val `class_mesh` = en("class.mesh", "Mesh", classChipSlot)
    val `class_twoway` = en("class.twoway", "Two-way radios", classChipSlot)
    val `class_military` = en("class.military", "Military", classChipSlot)
    val `class_phone` = en("class.phone", "Phones / PCs", classChipSlot)
    val `class_other` = en("class.other", "Other", classChipSlot)
    // Each class.* key has a speech.* partner with the same last part, such as finder with finder.
    // The speech set adds speech.hidden, which has no class.hidden partner above, so the speech
    // group has one more line than the class group. Wording also differs between partners: Pentest
    // against pentest, Body-worn against body worn, Phones / PCs against phones.
    val `speech_finder` = en("speech.finder", "finder tags", controlSlot)
    val `speech_beacon` = en("speech.beacon", "retail beacons", controlSlot)
    val `speech_signage` = en("speech.signage", "signage", controlSlot)
    val `speech_wearable` = en("speech.wearable", "wearables", controlSlot)
    val `speech_surveillance` = en("speech.surveillance", "surveillance", controlSlot)
    val `speech_drone` = en("speech.drone", "drones", controlSlot)
    val `speech_hacking` = en("speech.hacking", "pentest", controlSlot)
    val `speech_bodyworn` = en("speech.bodyworn", "body worn", controlSlot)
    val `speech_law` = en("speech.law", "public safety", controlSlot)
    // speech.hidden is the one speech word with no class chip counterpart. Code that pairs class
    // and speech keys by their last part would find no chip for it.
    val `speech_hidden` = en("speech.hidden", "hidden", controlSlot)
    val `speech_vehicle` = en("speech.vehicle", "vehicle", controlSlot)
    val `speech_glasses` = en("speech.glasses", "glasses", controlSlot)
    val `speech_audio` = en("speech.audio", "audio", controlSlot)
    val `speech_camera` = en("speech.camera", "cameras", controlSlot)
    val `speech_thermostat` = en("speech.thermostat", "thermostats", controlSlot)
    val `speech_lock` = en("speech.lock", "access control", controlSlot)
    val `speech_health` = en("speech.health", "health", controlSlot)
    // The spaced capitals in home I O T and I S P routers are stored with the spaces as written.
    // The chip texts above use the compact forms Home IoT and ISP / routers, so the two groups are
    // not copies of each other and must be edited separately.
    val `speech_home` = en("speech.home", "home I O T", controlSlot)
    val `speech_isp` = en("speech.isp", "I S P routers", controlSlot)
    val `speech_mesh` = en("speech.mesh", "mesh", controlSlot)
    val `speech_twoway` = en("speech.twoway", "two-way radios", controlSlot)
    val `speech_military` = en("speech.military", "military", controlSlot)
    val `speech_phone` = en("speech.phone", "phones", controlSlot)
    val `speech_other` = en("speech.other", "other", controlSlot)
    // The settings.topic.* lines are short headings passed with controlSlot. Their position in the
    // returned list follows this declaration order, not their key order.
    val `settings_topic_appearance` = en("settings.topic.appearance", "Appearance", controlSlot)
    val `settings_topic_scanning` = en("settings.topic.scanning", "Scanning", controlSlot)
    val `settings_topic_watchlist` = en("settings.topic.watchlist", "Watchlist", controlSlot)
    // A call that would run long is split over several lines, but the arguments are unchanged: key
    // first, text second, slot third, the same as in the one-line calls.
    val `settings_topic_alerts` = en(
        "settings.topic.alerts", "Signature watchlist alerts", controlSlot
    )
    val `settings_topic_location` = en("settings.topic.location", "Location", controlSlot)
    val `settings_topic_location_maps` = en(
        "settings.topic.location.maps", "Location and Maps", controlSlot
    )
    val `settings_topic_gnss` = en(
        "settings.topic.gnss", "GNSS interference monitoring", controlSlot
    )
    val `settings_topic_tak` = en("settings.topic.tak", "TAK / CoT", controlSlot)
    val `settings_topic_logging` = en("settings.topic.logging", "Logging", controlSlot)
    val `settings_topic_automation` = en(
        "settings.topic.automation", "Automation", controlSlot
    )
    // The automation lines mix short controlSlot labels with bodySlot notes. Each note's key
    // extends its label's key by .note, for example settings.automation.boot and
    // settings.automation.boot.note. That pairing exists only in the key names; no field links the
    // two lines.
    val `settings_automation_allow` = en(
        "settings.automation.allow", "Let other apps control Veltaza", controlSlot
    )
    val `settings_automation_apps` = en("settings.automation.apps", "Other apps", controlSlot)
    val `settings_automation_alerts` = en(
        "settings.automation.alerts", "Send alerts", controlSlot
    )
    // bodySlot is declared just before its first use. The choice between bodySlot and controlSlot
    // is made line by line, not by length. Short texts such as Key at map.key.mark and 1 day at
    // reports.aircraft.day pass bodySlot, while many one-phrase setting labels pass controlSlot.
    val bodySlot = LanguageSlot.BODY
    // Two literals joined with + become one string. The trailing space at the end of the first
    // piece keeps is and running apart, because + adds no separator. The same holds for every
    // split text below: each first piece ends with a space so the words do not fuse.
    val `settings_automation_note` = en(
        "settings.automation.note",
        "Other apps can close the screen, start and stop a scan or a sit, ask if a scan is " +
            "running, ask which watched signatures are here, and save a sit or the log.",
        bodySlot
    )
    // settings.automation.export is a controlSlot label whose note follows at
    // settings.automation.export.note. The label and its note are declared together and also
    // appear together in the return list.
    val `settings_automation_export` = en(
        "settings.automation.export", "Save the sit when it ends", controlSlot
    )
    // The 15 minutes and the automation folder are wording only; nothing in this file applies
    // them. If the export behaviour changes, this sentence has to be edited by hand to match it.
    val `settings_automation_export_note` = en(
        "settings.automation.export.note",
        "Writes the sit in the format last used for a sit. The file is in the automation " +
            "folder. An open sit and the last 15 minutes stay out.",
        bodySlot
    )
    // The boot label and its note describe the same switch. The note's claim that the screen stays
    // closed is plain text and is not checked here.
    val `settings_automation_boot` = en(
        "settings.automation.boot", "Start the scan when the phone starts", controlSlot
    )
    val `settings_automation_boot_note` = en(
        "settings.automation.boot.note",
        "After a restart, Veltaza starts scanning. The screen stays closed.",
        bodySlot
    )
    // The settings.alertfeed lines follow the same label-plus-note pattern. For example,
    // settings.alertfeed.package is followed by settings.alertfeed.package.note, and
    // settings.alertfeed.token by settings.alertfeed.token.note.
    val `settings_alertfeed` = en(
        "settings.alertfeed", "Send alerts to an app", controlSlot
    )
    // The three sentences of this note come from two literals joined by +. The second literal
    // starts at Nothing, so the first must keep its trailing space after running.
    val `settings_alertfeed_note` = en(
        "settings.alertfeed.note",
        "Sends one alert to the named app on this phone. That app has to be running. " +
            "Nothing goes over the network. Privacy mode sends nothing.",
        bodySlot
    )
    // The package label sits with its note, which says only the named app receives the alert. That
    // statement is wording in this table, not a rule applied here.
    val `settings_alertfeed_package` = en(
        "settings.alertfeed.package", "App package", controlSlot
    )
    val `settings_alertfeed_package_note` = en(
        "settings.alertfeed.package.note",
        "The package name of the app on this phone. Only that app receives the alert.",
        bodySlot
    )
    // The token label fits on one line and so uses the compact call form. Its note below is split
    // into two literals because of its length.
    val `settings_alertfeed_token` = en("settings.alertfeed.token", "Token", controlSlot)
    val `settings_alertfeed_token_note` = en(
        "settings.alertfeed.token.note",
        "The other app can require this token. An alert from a different app will not " +
            "match.",
        bodySlot
    )
    // The three field labels, for signal strength, radio address and position, have no .note of
    // their own. They share one note, settings.alertfeed.fields.note, declared after all three.
    val `settings_alertfeed_rssi` = en(
        "settings.alertfeed.rssi", "Signal strength", controlSlot
    )
    val `settings_alertfeed_address` = en(
        "settings.alertfeed.address", "Radio address", controlSlot
    )
    val `settings_alertfeed_position` = en(
        "settings.alertfeed.position", "This phone's position", controlSlot
    )
    // The note states which fields start on and which start off. Those defaults are text only, so
    // a change to them elsewhere needs a matching edit here.
    val `settings_alertfeed_fields_note` = en(
        "settings.alertfeed.fields.note",
        "Signal strength is included. Radio address and this phone's position stay off " +
            "until you turn them on.",
        bodySlot
    )
    // The labels from watched through camera each name one kind of alert under the
    // settings.alertfeed prefix. They stay in one run in the returned list, in the order written
    // here.
    val `settings_alertfeed_watched` = en(
        "settings.alertfeed.watched", "Watched radios", controlSlot
    )
    val `settings_alertfeed_quiet` = en(
        "settings.alertfeed.quiet", "Named radio goes quiet", controlSlot
    )
    val `settings_alertfeed_tracker` = en(
        "settings.alertfeed.tracker", "Tracker warning", controlSlot
    )
    val `settings_alertfeed_drone` = en(
        "settings.alertfeed.drone", "Drone within range", controlSlot
    )
    val `settings_alertfeed_swarm` = en(
        "settings.alertfeed.swarm", "Drone swarm", controlSlot
    )
    val `settings_alertfeed_emergency` = en(
        "settings.alertfeed.emergency", "Remote ID emergency", controlSlot
    )
    val `settings_alertfeed_gnss` = en(
        "settings.alertfeed.gnss", "GNSS warning", controlSlot
    )
    val `settings_alertfeed_cell` = en(
        "settings.alertfeed.cell", "Cell connection warning", controlSlot
    )
    val `settings_alertfeed_trusted` = en(
        "settings.alertfeed.trusted", "Trusted network warning", controlSlot
    )
    val `settings_alertfeed_camera` = en(
        "settings.alertfeed.camera", "Camera ahead", controlSlot
    )
    // These four settings.topic lines come after the alertfeed block. In the returned list they
    // keep this position, rather than sitting next to the topic lines declared earlier, because
    // listOf follows the order of its arguments.
    val `settings_topic_signatures` = en("settings.topic.signatures", "Signatures", controlSlot)
    val `settings_topic_backup` = en("settings.topic.backup", "Settings backup", controlSlot)
    val `settings_topic_language` = en("settings.topic.language", "Language", controlSlot)
    val `settings_topic_maps` = en("settings.topic.maps", "Maps", controlSlot)
    // settings.map.choice and settings.map.overlays are one-word controlSlot labels. They sit next
    // to settings.topic.maps but carry a different prefix.
    val `settings_map_choice` = en("settings.map.choice", "Map", controlSlot)
    val `settings_map_overlays` = en("settings.map.overlays", "Overlays", controlSlot)
    // The settings.layer lines form the largest group. It holds labels, notes, download states and
    // failure texts, and all of them share the settings.layer prefix.
    val `settings_layer_heading` = en("settings.layer.heading", "Known cameras", controlSlot)
    val `settings_layer_flock` = en(
        "settings.layer.flock", "License plate reader cameras", controlSlot
    )
    val `settings_layer_note` = en(
        "settings.layer.note",
        "License plate readers on the map. The voice alert for this list is under the " +
            "switch.",
        bodySlot
    )
    // settings.layer.other has a .note line, as settings.layer.flock has settings.layer.note. The
    // two keys for those notes are built differently, so they cannot be paired by a simple suffix.
    val `settings_layer_other` = en("settings.layer.other", "Other sensors", controlSlot)
    val `settings_layer_other_note` = en(
        "settings.layer.other.note",
        "Speed cameras, red lights, gunshot detectors, and other cameras. The voice " +
            "alert for each type is under the switch.",
        bodySlot
    )
    // settings.layer.alert and settings.layer.alerts differ by one letter and hold separate texts.
    // A lookup must use the exact key, since nothing here maps one to the other.
    val `settings_layer_alert` = en("settings.layer.alert", "Alert when ahead", controlSlot)
    val `settings_layer_alerts` = en("settings.layer.alerts", "Voice Alerts", controlSlot)
    // Each alert switch label below names one camera type; together there are five, from plate
    // through camera. The group switch after them is a sixth line under settings.layer.alert.
    val `settings_layer_alert_plate` = en(
        "settings.layer.alert.plate", "Alert for plate readers", controlSlot
    )
    val `settings_layer_alert_red` = en(
        "settings.layer.alert.red", "Alert for red light cameras", controlSlot
    )
    val `settings_layer_alert_speed` = en(
        "settings.layer.alert.speed", "Alert for speed cameras", controlSlot
    )
    val `settings_layer_alert_gun` = en(
        "settings.layer.alert.gun", "Alert for gunshot detectors", controlSlot
    )
    val `settings_layer_alert_camera` = en(
        "settings.layer.alert.camera", "Alert for other cameras", controlSlot
    )
    val `settings_layer_alert_group` = en(
        "settings.layer.alert.group", "Group nearby alerts", controlSlot
    )
    // The 200 m in this note is fixed text. A change to the grouping distance elsewhere leaves
    // this sentence unchanged until it is edited.
    val `settings_layer_alert_group_note` = en(
        "settings.layer.alert.group.note",
        "Cameras within 200 m share one voice. Each one still shows on the map.",
        bodySlot
    )
    // The ui.mute and ui.quiet.gone lines each pair a controlSlot label with a bodySlot note. Here
    // the note keys end in .note while the label keys end in .label.
    val `ui_mute_label` = en("ui.mute.label", "Mute", controlSlot)
    val `ui_mute_note` = en(
        "ui.mute.note", "No alerts for this radio. It stays on the list.", bodySlot
    )
    val `ui_quiet_gone_label` = en(
        "ui.quiet.gone.label", "Alert when it goes quiet", controlSlot
    )
    val `ui_quiet_gone_note` = en(
        "ui.quiet.gone.note", "Alert when this radio is no longer heard.", bodySlot
    )
    // Tokens in braces such as {name}, {time} and {rssi} are stored literally in the text. Nothing
    // in this file fills them, so a token renamed here must also be renamed wherever the line is
    // filled in. The middle dot and dBm around {rssi} are ordinary characters.
    val `alert_quiet_voice` = en("alert.quiet.voice", "{name} went quiet", bodySlot)
    val `alert_quiet_body` = en(
        "alert.quiet.body", "Last heard {time} · {rssi} dBm", bodySlot
    )
    // {clock} and {time} are separate tokens in one line, so filling one leaves the other
    // untouched. The UTC after {clock} is plain text and is not part of either token.
    val `report_quiet_line` = en(
        "report.quiet.line", "{clock} UTC. {name} went quiet. Last heard {time}.", bodySlot
    )
    // report.quiet.section holds only the heading text for the went-quiet lines. It is a separate
    // key from report.quiet.line and is not joined to it here.
    val `report_quiet_section` = en("report.quiet.section", "Went quiet", bodySlot)
    // The download title passes controlSlot, while the body lines after it pass bodySlot. The
    // title ends with a full stop, unlike most controlSlot labels.
    val `settings_layer_download_title` = en(
        "settings.layer.download.title", "Download license plate readers.", controlSlot
    )
    val `settings_layer_more` = en(
        "settings.layer.more", "Update to include every plate reader.", bodySlot
    )
    val `settings_layer_details` = en(
        "settings.layer.details", "Update to show when each camera was last edited.", bodySlot
    )
    // About 37 MB is written into the sentence and is not read from the download. If the list size
    // changes, the figure stays wrong until this text is edited, and the same applies to the 1 MB
    // below.
    val `settings_layer_download_body` = en(
        "settings.layer.download.body",
        "United States plate-reader list, about 37 MB. You can update it later. It stays " +
            "on this phone.",
        bodySlot
    )
    // The other-sensors download has its own title and body keys under settings.layer.other. The
    // action and state lines after them have no other variant, so both downloads share them.
    val `settings_layer_other_download_title` = en(
        "settings.layer.other.download.title", "Download other sensors.", controlSlot
    )
    val `settings_layer_other_download_body` = en(
        "settings.layer.other.download.body",
        "About 1 MB. You can update it later. It stays on this phone.",
        bodySlot
    )
    val `settings_layer_download_action` = en(
        "settings.layer.download.action", "Download", controlSlot
    )
    val `settings_layer_update` = en("settings.layer.update", "Update", controlSlot)
    // {n} is followed by a literal percent sign. With n replaced by 42, the text reads Downloading
    // 42%. The percent sign is ordinary text here, not a format code.
    val `settings_layer_downloading` = en(
        "settings.layer.downloading", "Downloading {n}%", controlSlot
    )
    // Processing ends in three full stops as written, not a single ellipsis character. A lookup
    // that compares this text must match those three characters.
    val `settings_layer_processing` = en(
        "settings.layer.processing", "Processing...", controlSlot
    )
    val `settings_layer_needs_network` = en(
        "settings.layer.needs.network", "This download needs a connection.", bodySlot
    )
    val `settings_layer_current` = en(
        "settings.layer.current", "This layer is already up to date.", bodySlot
    )
    // The failure texts come in overlapping forms. failed.keep holds the failure and the
    // unchanged-copy clause in one line, failed.first holds the failure alone, and
    // failed.unchanged holds the clause alone. Which form appears is not chosen in this file.
    val `settings_layer_failed_keep` = en(
        "settings.layer.failed.keep", "The download did not work. The saved copy is unchanged.", bodySlot
    )
    val `settings_layer_failed_first` = en(
        "settings.layer.failed.first", "The download did not work.", bodySlot
    )
    val `settings_layer_failed_reach` = en(
        "settings.layer.failed.reach",
        "The phone could not reach the list. Check the connection and try again.",
        bodySlot
    )
    // Each failure text from reach through save names one cause on its own line. Causes that are
    // not listed here have no text of their own in this table.
    val `settings_layer_failed_trust` = en(
        "settings.layer.failed.trust", "The connection was not trusted.", bodySlot
    )
    val `settings_layer_failed_server` = en(
        "settings.layer.failed.server", "The server did not send the list.", bodySlot
    )
    // The .code variant repeats the plain server message with a {code} token in parentheses. With
    // code replaced by 503, it reads The server did not send the list (503).
    val `settings_layer_failed_server_code` = en(
        "settings.layer.failed.server.code",
        "The server did not send the list ({code}).",
        bodySlot
    )
    val `settings_layer_failed_space` = en(
        "settings.layer.failed.space",
        "This phone does not have enough free space for the list.",
        bodySlot
    )
    val `settings_layer_failed_large` = en(
        "settings.layer.failed.large", "The list is too big to save on this phone.", bodySlot
    )
    val `settings_layer_failed_empty` = en(
        "settings.layer.failed.empty", "The server sent an empty list.", bodySlot
    )
    val `settings_layer_failed_read` = en(
        "settings.layer.failed.read", "The list could not be read.", bodySlot
    )
    val `settings_layer_failed_save` = en(
        "settings.layer.failed.save",
        "The list could not be saved on this phone.",
        bodySlot
    )
    val `settings_layer_failed_unchanged` = en(
        "settings.layer.failed.unchanged", "The saved copy is unchanged.", bodySlot
    )
    // The import.failed lines sit under their own prefix although they are declared among the
    // layer failures. Their key prefix, not their position, is what separates them from
    // settings.layer.
    val `import_failed_save` = en(
        "import.failed.save",
        "That could not be saved on this phone. What you already have is unchanged.",
        bodySlot
    )
    val `import_failed_kept` = en(
        "import.failed.kept", "This phone was not changed.", bodySlot
    )
    // The catalog failures use the same four shapes as the layer failures above: server, server
    // with a {code} token, empty, and read. They use the catalog.failed prefix, and their wording
    // names a public code host.
    val `catalog_failed_server` = en(
        "catalog.failed.server", "GitHub did not send the catalog.", bodySlot
    )
    val `catalog_failed_server_code` = en(
        "catalog.failed.server.code", "GitHub did not send the catalog ({code}).", bodySlot
    )
    val `catalog_failed_empty` = en(
        "catalog.failed.empty", "GitHub sent an empty catalog.", bodySlot
    )
    val `catalog_failed_read` = en(
        "catalog.failed.read", "The catalog could not be read.", bodySlot
    )
    // The needs-app pair follows the title-and-body pattern. The title passes controlSlot, and the
    // body passes bodySlot.
    val `catalog_needs_app_title` = en(
        "catalog.needs.app.title", "Update Veltaza first", controlSlot
    )
    val `catalog_needs_app_body` = en(
        "catalog.needs.app.body",
        "This needs a newer Veltaza. Update the app, then try again.",
        bodySlot
    )
    // {date} is filled elsewhere. This line stores only the word Saved and the token, with no date
    // format.
    val `settings_layer_saved` = en("settings.layer.saved", "Saved {date}", controlSlot)
    // settings.layer.channel and its .body line are a label and description pair. The body
    // stresses that these are mapped cameras, not detected signals.
    val `settings_layer_channel` = en(
        "settings.layer.channel", "Map layer alerts", controlSlot
    )
    val `settings_layer_channel_body` = en(
        "settings.layer.channel.body", "Known mapped cameras, not detected signals.", bodySlot
    )
    // Each camera type has lines for ahead, ahead.many for more than one, and looking. The first
    // set names one brand directly in the text, while the plate set below carries the brand in a
    // {brand} token.
    val `alert_flock_looking` = en(
        "alert.flock.looking", "Known Flock camera looking your way, ahead.", bodySlot
    )
    val `alert_flock_ahead` = en(
        "alert.flock.ahead", "Known Flock camera ahead.", bodySlot
    )
    val `alert_flock_ahead_many` = en(
        "alert.flock.ahead.many", "Known Flock cameras ahead.", bodySlot
    )
    // {brand} lets these three lines serve any brand name. With brand set to Acme,
    // alert.plate.ahead reads Known Acme camera ahead. The unknown set after them repeats the
    // sentences with plate reader in place of a brand.
    val `alert_plate_looking` = en(
        "alert.plate.looking", "Known {brand} camera looking your way, ahead.", bodySlot
    )
    val `alert_plate_ahead` = en(
        "alert.plate.ahead", "Known {brand} camera ahead.", bodySlot
    )
    val `alert_plate_ahead_many` = en(
        "alert.plate.ahead.many", "Known {brand} cameras ahead.", bodySlot
    )
    val `alert_plate_unknown_looking` = en(
        "alert.plate.unknown.looking",
        "Known plate reader looking your way, ahead.",
        bodySlot
    )
    val `alert_plate_unknown_ahead` = en(
        "alert.plate.unknown.ahead", "Known plate reader ahead.", bodySlot
    )
    val `alert_plate_unknown_ahead_many` = en(
        "alert.plate.unknown.ahead.many", "Known plate readers ahead.", bodySlot
    )
    // Word order differs by type. The speed, red and camera looking lines put looking your way
    // after ahead, while the plate lines put it before. Each type's lines must be edited on their
    // own.
    val `alert_speed_ahead` = en("alert.speed.ahead", "Speed camera ahead.", bodySlot)
    val `alert_speed_looking` = en(
        "alert.speed.looking", "Speed camera ahead, looking your way.", bodySlot
    )
    val `alert_speed_ahead_many` = en(
        "alert.speed.ahead.many", "Speed cameras ahead.", bodySlot
    )
    val `alert_red_ahead` = en("alert.red.ahead", "Red light camera ahead.", bodySlot)
    val `alert_red_looking` = en(
        "alert.red.looking", "Red light camera ahead, looking your way.", bodySlot
    )
    val `alert_red_ahead_many` = en(
        "alert.red.ahead.many", "Red light cameras ahead.", bodySlot
    )
    // The gunshot set has only ahead and ahead.many. There is no alert.gun.looking key in this
    // table.
    val `alert_gun_ahead` = en("alert.gun.ahead", "Gunshot detector ahead.", bodySlot)
    val `alert_gun_ahead_many` = en(
        "alert.gun.ahead.many", "Gunshot detectors ahead.", bodySlot
    )
    val `alert_camera_ahead` = en("alert.camera.ahead", "Other camera ahead.", bodySlot)
    val `alert_camera_looking` = en(
        "alert.camera.looking", "Other camera ahead, looking your way.", bodySlot
    )
    val `alert_camera_ahead_many` = en(
        "alert.camera.ahead.many", "Other cameras ahead.", bodySlot
    )
    // The alert.group words are fragments without full stops, unlike the sentences above. The
    // gunshot word has a separate plural at alert.group.gun.many, while the other types have a
    // single form.
    val `alert_group_flock` = en("alert.group.flock", "Flock", bodySlot)
    val `alert_group_plate` = en(
        "alert.group.plate", "plate reader", bodySlot
    )
    val `alert_group_speed` = en("alert.group.speed", "speed", bodySlot)
    val `alert_group_red` = en("alert.group.red", "red light", bodySlot)
    val `alert_group_gun` = en(
        "alert.group.gun", "gunshot detector", bodySlot
    )
    val `alert_group_gun_many` = en(
        "alert.group.gun.many", "gunshot detectors", bodySlot
    )
    val `alert_group_camera` = en("alert.group.camera", "other", bodySlot)
    // The joiners take two tokens each. With a as speed and b as red light, alert.group.and gives
    // speed and red light. For three items, alert.group.comma can join the first two as speed, red
    // light, and alert.group.last can then add the third, giving speed, red light, and other.
    val `alert_group_and` = en("alert.group.and", "{a} and {b}", bodySlot)
    val `alert_group_comma` = en("alert.group.comma", "{a}, {b}", bodySlot)
    val `alert_group_last` = en("alert.group.last", "{a}, and {b}", bodySlot)
    // With list as speed and red light, alert.group.cameras reads speed and red light cameras
    // ahead. alert.group.ahead drops the word cameras, so it also fits items such as gunshot
    // detectors.
    val `alert_group_cameras` = en(
        "alert.group.cameras", "{list} cameras ahead.", bodySlot
    )
    val `alert_group_ahead` = en(
        "alert.group.ahead", "{list} ahead.", bodySlot
    )
    // The map name lines are fixed proper names passed with controlSlot. The two notes after them,
    // about coverage area and navigation, pass bodySlot.
    val `map_openstreetmap` = en("map.openstreetmap", "OpenStreetMap", controlSlot)
    val `map_usgs_imagery` = en("map.usgs.imagery", "USGS Imagery", controlSlot)
    val `map_usgs_topo` = en("map.usgs.topo", "USGS Topo", controlSlot)
    val `map_usgs_imagerytopo` = en("map.usgs.imagerytopo", "USGS Imagery Topo", controlSlot)
    val `map_usgs_relief` = en("map.usgs.relief", "USGS Shaded Relief", controlSlot)
    val `map_usgs_hydro` = en("map.usgs.hydro", "USGS Hydrography", controlSlot)
    val `map_faa_vfr` = en("map.faa.vfr", "FAA VFR Sectional", controlSlot)
    val `map_united_states` = en("map.united.states", "United States only", bodySlot)
    val `map_faa_not_for_navigation` = en("map.faa.not.for.navigation", "Not for navigation.", bodySlot)
    val `map_zoom_in` = en("map.zoom.in", "Zoom in for this map", bodySlot)
    // The offline map lines start with the load label and the rows switch. Each switch has its
    // explanation in a separate .note line, such as map.offline.rows.note.
    val `map_offline_load` = en("map.offline.load", "Load map file", controlSlot)
    val `map_offline_rows` = en("map.offline.rows", "Rows are flipped", controlSlot)
    val `map_offline_help` = en(
        "map.offline.help",
        "Make the file before you go, for example from USGS maps in QGIS. Veltaza does " +
            "not download map areas.",
        bodySlot
    )
    val `map_offline_or` = en("map.offline.or", "Upload your own map", bodySlot)
    val `map_offline_btn` = en("map.offline.btn", "Offline map", controlSlot)
    val `map_offline_remove` = en("map.offline.remove", "Remove", controlSlot)
    val `map_offline_rows_note` = en(
        "map.offline.rows.note", "Turn on if the map shows in the wrong place.", bodySlot
    )
    val `map_offline_remove_confirm` = en(
        "map.offline.remove.confirm",
        "Remove this map file from Veltaza? The file you loaded it from is not touched.",
        bodySlot
    )
    // The middle dots and the dash between {min} and {max} are characters in the string. With name
    // as area, min as 5, max as 14 and size as 20 MB, it reads area · zoom 5–14 · 20 MB.
    val `map_offline_detail` = en(
        "map.offline.detail", "{name} · zoom {min}–{max} · {size}", bodySlot
    )
    val `map_offline_gap` = en(
        "map.offline.gap", "No offline map here. The path still draws.", bodySlot
    )
    // map.offline.fail.title is a title but passes bodySlot. The reason lines after it, from
    // storage through open, each hold one cause.
    val `map_offline_fail_title` = en(
        "map.offline.fail.title", "Map file was not loaded", bodySlot
    )
    val `map_offline_storage` = en(
        "map.offline.storage", "Not enough storage to copy this map file.", bodySlot
    )
    val `map_offline_copy` = en(
        "map.offline.copy", "The copy did not finish. Nothing was saved.", bodySlot
    )
    val `map_offline_notmap` = en(
        "map.offline.notmap", "This is not a map file Veltaza can read.", bodySlot
    )
    // This text is long but kept as a single literal, so no joining space is needed. The format
    // list in parentheses is wording and is not checked against any real file.
    val `map_offline_vector` = en(
        "map.offline.vector", "This file holds vector tiles. Veltaza needs a raster map file (PNG, JPEG, or WebP tiles).", bodySlot
    )
    val `map_offline_format` = en(
        "map.offline.format", "This map file uses a format Veltaza cannot draw.", bodySlot
    )
    val `map_offline_table` = en(
        "map.offline.table", "This map file is not a plain tile table. Veltaza cannot use it.", bodySlot
    )
    val `map_offline_empty` = en(
        "map.offline.empty", "This map file has no tiles.", bodySlot
    )
    val `map_offline_open` = en(
        "map.offline.open", "Veltaza could not open this map file.", bodySlot
    )
    // The missing-file title is followed by map.offline.again, which holds the instruction to load
    // the file again. The two are separate keys.
    val `map_offline_missing_title` = en(
        "map.offline.missing.title", "Map file is not on this phone", bodySlot
    )
    val `map_offline_again` = en(
        "map.offline.again", "Load the map file again.", bodySlot
    )
    val `map_offline_progress` = en(
        "map.offline.progress", "Copying the map file.", bodySlot
    )
    // The provider-named map lines are fixed labels passed with controlSlot. The map.key lines
    // after them hold the prompts and errors for a map that needs an account key.
    val `map_esri_satellite` = en("map.esri.satellite", "Esri Satellite", controlSlot)
    val `map_esri_streets` = en("map.esri.streets", "Esri Streets", controlSlot)
    val `map_esri_outdoor` = en("map.esri.outdoor", "Esri Outdoor", controlSlot)
    val `map_maptiler_satellite` = en("map.maptiler.satellite", "MapTiler Satellite", controlSlot)
    val `map_maptiler_streets` = en("map.maptiler.streets", "MapTiler Streets", controlSlot)
    val `map_maptiler_outdoor` = en("map.maptiler.outdoor", "MapTiler Outdoor", controlSlot)
    val `map_stadia_satellite` = en("map.stadia.satellite", "Stadia Satellite", controlSlot)
    val `map_stadia_streets` = en("map.stadia.streets", "Stadia Streets", controlSlot)
    val `map_stadia_terrain` = en("map.stadia.terrain", "Stadia Terrain", controlSlot)
    val `map_thunderforest_streets` = en("map.thunderforest.streets", "Thunderforest Streets", controlSlot)
    val `map_thunderforest_outdoors` = en("map.thunderforest.outdoors", "Thunderforest Outdoors", controlSlot)
    val `map_thunderforest_transport` = en("map.thunderforest.transport", "Thunderforest Transport", controlSlot)
    // map.key.mark and map.key.label are both short labels but pass bodySlot. The following
    // title-and-body pairs cover a missing key, a key that is not saved, a rejected key and a
    // failed load.
    val `map_key_mark` = en("map.key.mark", "Key", bodySlot)
    val `map_key_label` = en("map.key.label", "Map key", bodySlot)
    val `map_key_hint` = en(
        "map.key.hint", "Paste the key from your account. It stays on this phone and is not in Export settings.", bodySlot
    )
    val `map_key_missing_title` = en(
        "map.key.missing.title", "This map needs a key", bodySlot
    )
    val `map_key_missing_body` = en(
        "map.key.missing.body", "Paste the key from your account. Veltaza keeps it on this phone.", bodySlot
    )
    val `map_key_denied_title` = en(
        "map.key.denied.title", "Key not saved", bodySlot
    )
    // The character rule stated in this text, letters, numbers and . - _, is wording only; nothing
    // in this file applies it. If the rule changes, this sentence must be edited by hand.
    val `map_key_denied_body` = en(
        "map.key.denied.body",
        "Veltaza did not store that. Use the key from your account. Only letters, " +
            "numbers, and . - _ are kept.",
        bodySlot
    )
    val `map_key_rejected_title` = en(
        "map.key.rejected.title", "Map key was rejected", bodySlot
    )
    val `map_key_rejected_body` = en(
        "map.key.rejected.body",
        "The map service did not accept this key. Check the key and that the account " +
            "allows this app.",
        bodySlot
    )
    val `map_key_failed_title` = en(
        "map.key.failed.title", "Map did not load", bodySlot
    )
    val `map_key_failed_body` = en(
        "map.key.failed.body", "Check the key and that this phone can reach the internet.", bodySlot
    )
    // The coverage statements in this text are fixed wording. They describe regions for the named
    // maps but hold no data about them.
    val `settings_map_about` = en(
        "settings.map.about", "Used for the live path and Reports. OpenStreetMap covers the world. USGS and FAA maps cover the United States.", bodySlot
    )
    val `settings_map_needs_online` = en(
        "settings.map.needs.online", "Turn on Online place names and maps to load a map.", bodySlot
    )
    val `settings_map_clear` = en("settings.map.clear", "Clear saved maps", controlSlot)
    val `settings_map_clear_body` = en(
        "settings.map.clear.body", "Deletes saved map pictures. The camera lists stay. The map loads again when you open it.", bodySlot
    )
    // settings.map.display and settings.map.position are controlSlot labels. map.position.gps sits
    // between them as the label for one readout choice.
    val `settings_map_display` = en("settings.map.display", "Display location on map", controlSlot)
    val `settings_map_position` = en("settings.map.position", "Corner readout", controlSlot)
    val `map_position_gps` = en("map.position.gps", "GPS", controlSlot)
    // The about text names the readout choices through {gps}, {grid} and {off} tokens rather than
    // fixed words. With gps as GPS, grid as MGRS and off as Off, the first sentence reads Lower
    // left of the map. GPS is coordinates.
    val `settings_map_position_about` = en(
        "settings.map.position.about", "Lower left of the map. {gps} is coordinates. {grid} is the MGRS grid. {off} hides it.", bodySlot
    )
    // settings.named.radios and settings.spoken.names are separate settings labels. The second
    // shares its wording with spoken.card.title below but uses a different key.
    val `settings_named_radios` = en(
        "settings.named.radios", "Named radios", controlSlot
    )
    val `settings_spoken_names` = en(
        "settings.spoken.names", "Custom alert announcement", controlSlot
    )
    val `alerts_named_note` = en(
        "alerts.named.note", "That name is what gets said.", bodySlot
    )
    val `alerts_signature_note` = en(
        "alerts.signature.note", "Said for that signature and network name.", bodySlot
    )
    // The spoken lines cover the card for one signature-and-network name: its labels, the save and
    // remove actions, counts, and notes.
    val `spoken_name` = en("spoken.name", "Spoken name", controlSlot)
    val `spoken_card_title` = en(
        "spoken.card.title", "Custom alert announcement", controlSlot
    )
    val `spoken_card_note` = en(
        "spoken.card.note", "The name said for this signature and network.", bodySlot
    )
    val `spoken_alert_say` = en(
        "spoken.alert.say", "Alert to say", controlSlot
    )
    // {name} in spoken.as is the spoken name itself. With name as Gate, it reads Spoken as Gate.
    val `spoken_as` = en("spoken.as", "Spoken as {name}", controlSlot)
    val `spoken_words` = en("spoken.words", "Name to say", controlSlot)
    val `spoken_network` = en("spoken.network", "Network name", controlSlot)
    val `spoken_save` = en("spoken.save", "Save spoken name", controlSlot)
    val `spoken_remove` = en("spoken.remove", "Remove spoken name", controlSlot)
    // spoken.one holds the fixed form for a count of one, and spoken.count holds {n} names for
    // other counts. With n as 3, it reads 3 names. Choosing between them is left to the caller.
    val `spoken_one` = en("spoken.one", "1 name", controlSlot)
    val `spoken_count` = en("spoken.count", "{n} names", controlSlot)
    val `spoken_held` = en("spoken.held", "Saved, not spoken", controlSlot)
    val `spoken_remove_ask` = en(
        "spoken.remove.ask", "Remove the spoken name for this signature and network name?", bodySlot
    )
    // This note states that a spoken name applies per signature and network name, not per address.
    // The text records that rule but does not enforce it.
    val `spoken_name_note` = en(
        "spoken.name.note",
        "Said instead of the signature for every radio of that signature with that " +
            "network name. Not one address. The signature stays as it is.",
        bodySlot
    )
    // What to say and Class are named here as plain words. The Class label itself lives at
    // voice.class near the end, and nothing links the two, so a change to that label needs a
    // matching edit here.
    val `spoken_class_only` = en(
        "spoken.class.only",
        "These words stay saved. They are not spoken while What to say is Class.",
        bodySlot
    )
    val `spoken_empty` = en(
        "spoken.empty",
        "None yet. Open a radio that matches a signature and has a network name, then " +
            "set the name said instead of that signature.",
        bodySlot
    )
    val `spoken_named_instead` = en(
        "spoken.named.instead",
        "This radio has its own custom name. That name is said instead.",
        bodySlot
    )
    // The language lines cover the choose, add and remove sections, each with a controlSlot
    // heading and a bodySlot about line.
    val `language_follow` = en(
        "language.follow", "Use the phone's locale if available", controlSlot
    )
    val `language_english` = en("language.english", "English", controlSlot)
    val `language_door_english` = en("language.door.english", "Continue in English", controlSlot)
    val `language_import` = en(
        "language.import", "Import language pack", controlSlot
    )
    val `language_remove` = en(
        "language.remove", "Remove language pack", controlSlot
    )
    val `language_export` = en("language.export", "Export English template", controlSlot)
    val `language_section_set` = en("language.section.set", "Set", controlSlot)
    val `language_section_set_about` = en(
        "language.section.set.about", "Select an available language.", bodySlot
    )
    val `language_section_add` = en("language.section.add", "Add", controlSlot)
    val `language_section_add_about` = en(
        "language.section.add.about",
        "Import a language file that does not come with the app. Veltaza does not " +
            "download one.",
        bodySlot
    )
    val `language_section_remove` = en("language.section.remove", "Remove", controlSlot)
    val `language_section_remove_about` = en(
        "language.section.remove.about",
        "Remove the imported file on this phone. Veltaza then follows the phone " +
            "language.",
        bodySlot
    )
    val `language_import_blocks` = en(
        "language.import.blocks",
        "Remove the imported pack to choose a different language.",
        bodySlot
    )
    val `language_remove_title` = en(
        "language.remove.title",
        "Remove this language pack?",
        bodySlot
    )
    // \n\n puts a blank line between the two sentences. The escape ends up as two newline
    // characters in the stored text, and it comes just before the + joining the second literal.
    val `language_remove_body` = en(
        "language.remove.body",
        "This deletes the imported file on this phone.\n\nVeltaza then follows the " +
            "phone language.",
        bodySlot
    )
    val `language_import_action` = en(
        "language.import.action", "Import", controlSlot
    )
    val `language_cancel` = en("language.cancel", "Cancel", controlSlot)
    val `language_use` = en("language.use", "Use", controlSlot)
    // {language} in language.confirm.use takes the name of the chosen language. The same token
    // appears later in language.confirm.title, which reads Import {language}?.
    val `language_confirm_use` = en(
        "language.confirm.use", "Use {language}?", bodySlot
    )
    val `language_notice_ai` = en(
        "language.notice.ai",
        "This language was translated with AI. If a line is wrong, please open a GitHub issue.",
        bodySlot
    )
    // The live lines hold the summary labels for the live view. Most of them carry a single {n}
    // count token.
    val `live_show_all` = en("live.show.all", "Show all", controlSlot)
    val `live_collapse_empty` = en(
        "live.collapse.empty", "Collapse empty", controlSlot
    )
    val `live_summary_radios` = en("live.summary.radios", "{n} radios", controlSlot)
    val `live_summary_unmatched` = en(
        "live.summary.unmatched", "{n} unmatched", controlSlot
    )
    val `live_summary_multi` = en(
        "live.summary.multi", "{n} in more than one class", controlSlot
    )
    val `live_no_signature` = en(
        "live.no.signature", "no signature", controlSlot
    )
    val `live_signatures` = en("live.signatures", "{n} signatures", controlSlot)
    val `live_flood_hiding` = en(
        "live.flood.hiding", "Hiding {n} flood radios", controlSlot
    )
    val `live_new_hidden` = en(
        "live.new.hidden", "New only · {n} hidden", controlSlot
    )
    // The middle dots in this label are characters in the text. With n as 120, it reads Follow ·
    // path 120 · Start over clears the path.
    val `live_follow_path` = en(
        "live.follow.path",
        "Follow · path {n} · Start over clears the path",
        controlSlot
    )
    // {n} is a length followed by m. With n as 0, it reads GPS path 0 m — too short, which is the
    // case the last sentence speaks to.
    val `live_path_short` = en(
        "live.path.short",
        "GPS path {n} m — too short. Keep moving. If this stays 0, Location is not " +
            "updating (use high accuracy).",
        bodySlot
    )
    // The Brief hold named here is plain wording. Nothing in this line links it to the control of
    // that name.
    val `live_already_hidden` = en(
        "live.already.hidden",
        "{n} already seen are hidden. A new radio stays while we hear it, then at least " +
            "as long as Brief hold after the last packet.",
        bodySlot
    )
    val `live_gnss_paused` = en(
        "live.gnss.paused", "GNSS paused by the phone", controlSlot
    )
    // ui.n.gone, ui.feed.on and ui.feed.sent each take {n} in different positions: after the count
    // word in one and before it in the others.
    val `ui_n_gone` = en("ui.n.gone", "{n} gone", controlSlot)
    val `ui_feed_on` = en("ui.feed.on", "on the feed {n}", controlSlot)
    val `ui_feed_sent` = en("ui.feed.sent", "sent {n}", controlSlot)
    val `ui_feed_status` = en("ui.feed.status", "Feed status", controlSlot)
    val `ui_pick_second_sit` = en(
        "ui.pick.second.sit", "Pick a second sit.", controlSlot
    )
    val `ui_could_not_read_sit` = en(
        "ui.could.not.read.sit", "Could not read that sit.", controlSlot
    )
    val `ui_could_not_read_this_sit` = en(
        "ui.could.not.read.this.sit", "Could not read this sit.", controlSlot
    )
    val `ui_could_not_write_location` = en(
        "ui.could.not.write.location", "Could not write to the location you picked.", controlSlot
    )
    val `ui_could_not_read_file` = en(
        "ui.could.not.read.file", "Could not read that file.", controlSlot
    )
    val `ui_format_sit_export` = en(
        "ui.format.sit.export", "That format is a sit export.", controlSlot
    )
    val `ui_could_not_open_location` = en(
        "ui.could.not.open.location", "Could not open the selected location", controlSlot
    )
    val `ui_pick_map_format` = en(
        "ui.pick.map.format", "Pick a map format.", controlSlot
    )
    // The arrow in Settings → Tag detections with GPS is a character in the string, not markup.
    // The three no.gps.tagged lines differ only in their radio word: none, Wi-Fi or BLE.
    val `ui_no_gps_tagged_radios` = en(
        "ui.no.gps.tagged.radios",
        "No GPS-tagged radios. Settings → Tag detections with GPS, logging on, then sit.",
        bodySlot
    )
    val `ui_no_gps_tagged_wifi` = en(
        "ui.no.gps.tagged.wifi",
        "No GPS-tagged Wi-Fi radios. Settings → Tag detections with GPS, logging on, " +
            "then sit.",
        bodySlot
    )
    val `ui_no_gps_tagged_ble` = en(
        "ui.no.gps.tagged.ble",
        "No GPS-tagged BLE radios. Settings → Tag detections with GPS, logging on, then " +
            "sit.",
        bodySlot
    )
    // {what} appears in all four writing lines, so one value can fill each of them.
    // ui.writing.progress adds {done} and {total}; with what as KML, done as 3 and total as 10, it
    // reads Writing KML · 3 of 10.
    val `ui_writing_what` = en("ui.writing.what", "Writing {what}", controlSlot)
    val `ui_writing_radios` = en(
        "ui.writing.radios", "Writing {what} · {n} radios", controlSlot
    )
    val `ui_writing_pins` = en(
        "ui.writing.pins", "Writing {what} · {n} pins", controlSlot
    )
    val `ui_writing_progress` = en(
        "ui.writing.progress", "Writing {what} · {done} of {total}", controlSlot
    )
    // The two KB lines take {done} and {total} as numbers, with the unit written after each. With
    // done as 200 and total as 800, the reading line says Reading log · 200 KB of 800 KB.
    val `ui_reading_kb` = en(
        "ui.reading.kb", "Reading log · {done} KB of {total} KB", controlSlot
    )
    val `ui_writing_kb` = en(
        "ui.writing.kb", "Writing {done} KB of {total} KB", controlSlot
    )
    // The diag words are bare lower-case states with no punctuation. Their slot and key prefix
    // keep them apart from the header lines further down.
    val `diag_on` = en("diag.on", "on", controlSlot)
    val `diag_off` = en("diag.off", "off", controlSlot)
    val `diag_granted` = en("diag.granted", "granted", controlSlot)
    val `diag_missing` = en("diag.missing", "missing", controlSlot)
    val `diag_parked` = en("diag.parked", "parked", controlSlot)
    val `diag_retrying` = en("diag.retrying", "retrying", controlSlot)
    val `diag_starting` = en("diag.starting", "starting", controlSlot)
    val `diag_running` = en("diag.running", "running", controlSlot)
    val `diag_none` = en("diag.none", "none", controlSlot)
    // {age} stands for a whole phrase. It could take a line such as diag.seconds.ago with n as 12,
    // giving waiting on Android (12s ago).
    val `diag_waiting_age` = en(
        "diag.waiting.age", "waiting on Android ({age})", controlSlot
    )
    val `diag_seconds_ago` = en(
        "diag.seconds.ago", "{n}s ago", controlSlot
    )
    val `diag_minutes_ago` = en(
        "diag.minutes.ago", "{n} min ago", controlSlot
    )
    // {filters} takes the current filter setting. All Traffic is written as plain words, so
    // renaming that filter needs an edit here too.
    val `diag_filter_hiding` = en(
        "diag.filter.hiding",
        "A filter is hiding radios. Filters is {filters}. Set Filters to All Traffic to " +
            "see everything the phone hears.",
        bodySlot
    )
    // The language.confirm lines make up the import confirmation. Their tokens are {language},
    // {version}, {phone} and several {n} counts, each filled separately.
    val `language_confirm_title` = en(
        "language.confirm.title", "Import {language}?", bodySlot
    )
    val `language_confirm_written` = en(
        "language.confirm.written", "Written for {version}. This phone is {phone}.", bodySlot
    )
    val `language_confirm_change` = en(
        "language.confirm.change", "{n} lines will change.", bodySlot
    )
    val `language_confirm_stay` = en(
        "language.confirm.stay", "{n} lines will stay English.", bodySlot
    )
    val `language_confirm_ignored` = en(
        "language.confirm.ignored", "{n} lines in the file were ignored.", bodySlot
    )
    val `language_report_save` = en(
        "language.report.save", "Save report", controlSlot
    )
    val `language_report_failed` = en(
        "language.report.failed", "Could not save the language report", bodySlot
    )
    // language.confirm.new and language.confirm.newer are separate keys that differ only in their
    // last part. One holds a count and the other a fixed sentence.
    val `language_confirm_new` = en(
        "language.confirm.new", "{n} keys are new since your pack.", bodySlot
    )
    val `language_confirm_newer` = en(
        "language.confirm.newer",
        "This pack uses a newer format. Only the lines were used.",
        bodySlot
    )
    // The language.err lines each name one reason a file is refused. The first two point to the
    // settings and signature imports by their button words.
    val `language_err_settings` = en(
        "language.err.settings", "That is a settings pack. Use Import settings.", bodySlot
    )
    val `language_err_signatures` = en(
        "language.err.signatures", "That is a signature pack. Use Import signatures.", bodySlot
    )
    val `language_err_not` = en(
        "language.err.not", "Not a Veltaza language pack.", bodySlot
    )
    val `language_err_empty` = en(
        "language.err.empty", "This file is empty.", bodySlot
    )
    val `language_err_large` = en(
        "language.err.large", "That file is too large.", bodySlot
    )
    val `language_err_none` = en(
        "language.err.none", "That file has no lines this version can use.", bodySlot
    )
    // Wi-Fi and Bluetooth each have five header states in the same order: off, idle, location,
    // wait and on. GPS has three: alert, paused and on.
    val `header_wifi_off` = en("header.wifi.off", "Wi-Fi off", controlSlot)
    val `header_wifi_idle` = en("header.wifi.idle", "Wi-Fi idle", controlSlot)
    val `header_wifi_location` = en(
        "header.wifi.location", "Wi-Fi, Location is off", controlSlot
    )
    val `header_wifi_wait` = en(
        "header.wifi.wait", "Wi-Fi waiting on Android", controlSlot
    )
    val `header_wifi_on` = en("header.wifi.on", "Wi-Fi on", controlSlot)
    val `header_ble_off` = en("header.ble.off", "Bluetooth off", controlSlot)
    val `header_ble_idle` = en("header.ble.idle", "Bluetooth idle", controlSlot)
    val `header_ble_location` = en(
        "header.ble.location", "Bluetooth, Location is off", controlSlot
    )
    val `header_ble_wait` = en(
        "header.ble.wait", "Bluetooth waiting on Android", controlSlot
    )
    val `header_ble_on` = en("header.ble.on", "Bluetooth on", controlSlot)
    val `header_gps_alert` = en("header.gps.alert", "GPS alert", controlSlot)
    val `header_gps_paused` = en("header.gps.paused", "GPS paused", controlSlot)
    val `header_gps_on` = en("header.gps.on", "GPS on", controlSlot)
    // The em dash in each export label is a character in the text, separating the format name from
    // its description.
    val `export_log_csv` = en("export.log.csv", "Log file — CSV", controlSlot)
    val `export_log_jsonl` = en("export.log.jsonl", "Log file — JSON lines", controlSlot)
    val `export_gpx` = en("export.gpx", "GPX — GPS Exchange", controlSlot)
    val `export_kml` = en("export.kml", "KML — Google Earth", controlSlot)
    val `export_geojson` = en("export.geojson", "GeoJSON — map file", controlSlot)
    val `export_wigle` = en("export.wigle", "WiGLE CSV — wigle.net", controlSlot)
    val `export_atak` = en("export.atak", "ATAK data package", controlSlot)
    val `export_collection` = en("export.collection", "Collection — JSON lines", controlSlot)
    // The three radio choices, both, Wi-Fi only and BLE only, are export labels. They are separate
    // from the radio.wifi and radio.ble lines at the end of this function.
    val `export_both` = en("export.both", "Both radios", controlSlot)
    val `export_wifi_only` = en("export.wifi.only", "Wi-Fi only", controlSlot)
    val `export_ble_only` = en("export.ble.only", "BLE only", controlSlot)
    val `export_signatures_all` = en("export.signatures.all", "All signatures", controlSlot)
    val `export_signatures_note` = en(
        "export.signatures.note", "Classes or signatures that filter this export. The last choice is saved.", bodySlot
    )
    val `export_omit_mine` = en("export.omit.mine", "Leave out Mine", controlSlot)
    val `export_omit_mine_note` = en(
        "export.omit.mine.note", "Radios marked Mine stay on the phone.", bodySlot
    )
    val `export_omit_mine_empty` = en(
        "export.omit.mine.empty", "No other radios in this file.", bodySlot
    )
    // {name} takes whatever is absent from the file. With name as drones, it reads No drones in
    // this file.
    val `export_none_named` = en(
        "export.none.named", "No {name} in this file.", bodySlot
    )
    // The reports lines open with the report labels. The reports.aircraft lines after them hold
    // the texts for the aircraft summary.
    val `reports_debrief_pdf` = en("reports.debrief.pdf", "Debrief (PDF)", controlSlot)
    val `reports_compare_pdf` = en("reports.compare.pdf", "Compare (PDF)", controlSlot)
    val `reports_path` = en("reports.path", "Path", controlSlot)
    val `reports_debrief` = en("reports.debrief", "Debrief", controlSlot)
    val `reports_sit_export` = en("reports.sit.export", "Sit export", controlSlot)
    val `reports_compare` = en("reports.compare", "Compare", controlSlot)
    val `reports_log_export` = en("reports.log.export", "Log Export", controlSlot)
    val `reports_candidates` = en("reports.candidates", "Signature candidates", controlSlot)
    val `reports_sits` = en("reports.sits", "Sits", controlSlot)
    val `reports_aircraft` = en("reports.aircraft", "Remote ID aircraft", controlSlot)
    val `reports_aircraft_blurb` = en(
        "reports.aircraft.blurb", "Aircraft heard by Remote ID in the last 14 days.", bodySlot
    )
    val `reports_aircraft_empty` = en(
        "reports.aircraft.empty", "No Remote ID aircraft in the last 14 days.", bodySlot
    )
    // reports.aircraft.days and reports.aircraft.day form a plural pair, as do times and time. The
    // singular forms hold the fixed word 1 rather than a token.
    val `reports_aircraft_days` = en(
        "reports.aircraft.days", "{n} days", bodySlot
    )
    val `reports_aircraft_day` = en("reports.aircraft.day", "1 day", bodySlot)
    val `reports_aircraft_times` = en(
        "reports.aircraft.times", "{n} times", bodySlot
    )
    val `reports_aircraft_time` = en("reports.aircraft.time", "1 time", bodySlot)
    val `reports_aircraft_position` = en(
        "reports.aircraft.position", "Sent a position.", bodySlot
    )
    val `reports_aircraft_under` = en(
        "reports.aircraft.under", "Under 1 min", bodySlot
    )
    val `reports_aircraft_minutes` = en(
        "reports.aircraft.minutes", "{n} min", bodySlot
    )
    // {h} h and {h} h {m} min are separate lines, so a whole hour and an hour with minutes use
    // different keys. With h as 2 and m as 5, the second reads 2 h 5 min.
    val `reports_aircraft_hour` = en(
        "reports.aircraft.hour", "{h} h", bodySlot
    )
    val `reports_aircraft_hours` = en(
        "reports.aircraft.hours", "{h} h {m} min", bodySlot
    )
    val `reports_aircraft_first` = en(
        "reports.aircraft.first", "First point", bodySlot
    )
    val `reports_aircraft_last` = en(
        "reports.aircraft.last", "Last point", bodySlot
    )
    val `reports_aircraft_emergency` = en(
        "reports.aircraft.emergency", "Emergency", bodySlot
    )
    val `reports_aircraft_emergency_when` = en(
        "reports.aircraft.emergency.when", "Emergency {when}", bodySlot
    )
    // device.aircraft.days and device.aircraft.day form another plural pair.
    // device.aircraft.before takes {when}, which the yesterday line can fill as a fixed word.
    val `device_aircraft_days` = en(
        "device.aircraft.days", "Heard on {n} days.", bodySlot
    )
    val `device_aircraft_day` = en(
        "device.aircraft.day", "Heard on 1 day.", bodySlot
    )
    val `device_aircraft_before` = en(
        "device.aircraft.before", "Last before this was {when}.", bodySlot
    )
    val `device_aircraft_yesterday` = en(
        "device.aircraft.yesterday", "yesterday", bodySlot
    )
    val `device_aircraft_first` = en(
        "device.aircraft.first", "First time in the last 14 days.", bodySlot
    )
    val `device_aircraft_open` = en(
        "device.aircraft.open", "Earlier passes", controlSlot
    )
    val `device_aircraft_live` = en(
        "device.aircraft.live", "On the list now", controlSlot
    )
    // The 7 days here and the 14 days in the aircraft texts are fixed wording. A change to either
    // time window elsewhere needs matching edits to these sentences.
    val `reports_places_blurb` = en(
        "reports.places.blurb", "Heard at two or more places in the last 7 days.", bodySlot
    )
    val `reports_places_empty` = en(
        "reports.places.empty", "None in the last 7 days.", bodySlot
    )
    val `reports_places_off` = en(
        "reports.places.off", "Places is off. Turn it on under Location and Maps.", bodySlot
    )
    val `reports_places_count` = en(
        "reports.places.count", "{n} places", controlSlot
    )
    val `reports_places_private` = en(
        "reports.places.private", "Privacy mode hides the map and the coordinates.", bodySlot
    )
    // The rule lines name match types. The hidden SSID switch and its short label sit under
    // separate keys.
    val `rule_oui` = en("rule.oui", "OUI", controlSlot)
    val `rule_mac_prefix` = en("rule.mac.prefix", "MAC prefix", controlSlot)
    val `rule_hidden_ssid` = en(
        "rule.hidden.ssid", "Matches hidden SSIDs", controlSlot
    )
    val `rule_hidden_label` = en(
        "rule.hidden.label", "Hidden SSID", controlSlot
    )
    val `display_rssi` = en("display.rssi", "RSSI bars", controlSlot)
    val `display_live_path` = en(
        "display.live.path", "Show map with live path", controlSlot
    )
    val `display_recenter` = en("display.recenter", "Recenter", controlSlot)
    // The map orientation labels pass bodySlot, while the display labels around them pass
    // controlSlot.
    val `map_north_up` = en("map.north.up", "North up", bodySlot)
    val `map_rotate_travel` = en("map.rotate.travel", "Rotate with travel", bodySlot)
    val `map_close_heading` = en("map.close.heading", "Nearby, heading up", bodySlot)
    val `map_close_north` = en("map.close.north", "Nearby, north up", bodySlot)
    val `ui_radios_here` = en(
        "ui.radios.here", "Radios at this spot: {n}", controlSlot
    )
    val `ui_move_path` = en("ui.move.path", "Move the path", controlSlot)
    val `ui_waiting_gps_fix` = en("ui.waiting.gps.fix", "Waiting for a GPS fix.", bodySlot)
    val `display_mac` = en("display.mac", "MAC address", controlSlot)
    val `display_advertised` = en(
        "display.advertised", "Advertised name", controlSlot
    )
    val `display_name_type` = en("display.name.type", "Name + type", controlSlot)
    val `display_none` = en("display.none", "None", controlSlot)
    // The view, voice and sort lines are short option labels passed with controlSlot, one line per
    // choice.
    val `view_radar` = en("view.radar", "Classic radar", controlSlot)
    val `view_list` = en("view.list", "Strength list", controlSlot)
    val `view_timeline` = en("view.timeline", "Timeline", controlSlot)
    val `view_hybrid` = en("view.hybrid", "Hybrid + sparklines", controlSlot)
    val `view_by_class` = en("view.by.class", "By class", controlSlot)
    val `voice_class` = en("voice.class", "Class", controlSlot)
    val `voice_signature` = en("voice.signature", "Signature", controlSlot)
    val `voice_both` = en("voice.both", "Class + signature", controlSlot)
    val `sort_name` = en("sort.name", "Name A–Z", controlSlot)
    val `sort_class` = en("sort.class", "Class A–Z", controlSlot)
    // radio.wifi and radio.ble are declared last and also appear last in the return list. A line
    // added here must be added there too, or it is left out.
    val `radio_wifi` = en("radio.wifi", "Wi-Fi", controlSlot)
    val `radio_ble` = en("radio.ble", "BLE", controlSlot)

    // listOf keeps the exact order written here, so the first entry is tab.live and the last is
    // radio.ble. The trailing comma after the last entry is allowed in Kotlin and adds nothing.
    // The result is a read-only List whose size equals the number of names written, with a name
    // counted twice if it is listed twice.
    return listOf(
        tab_live,
        tab_pause,
        tab_filters,
        tab_signatures,
        tab_reports,
        tab_settings,
        chrome_pause_display,
        chrome_back,
        chrome_extra_attention,
        `class_finder`,
        `class_beacon`,
        `class_signage`,
        `class_wearable`,
        `class_surveillance`,
        `class_drone`,
        `class_hacking`,
        `class_bodyworn`,
        `class_law`,
        `class_vehicle`,
        `class_glasses`,
        `class_audio`,
        `class_camera`,
        `class_thermostat`,
        `class_lock`,
        `class_health`,
        `class_home`,
        `class_isp`,
        `class_mesh`,
        `class_twoway`,
        `class_military`,
        `class_phone`,
        `class_other`,
        `speech_finder`,
        `speech_beacon`,
        `speech_signage`,
        `speech_wearable`,
        `speech_surveillance`,
        `speech_drone`,
        `speech_hacking`,
        `speech_bodyworn`,
        `speech_law`,
        `speech_hidden`,
        `speech_vehicle`,
        `speech_glasses`,
        `speech_audio`,
        `speech_camera`,
        `speech_thermostat`,
        `speech_lock`,
        `speech_health`,
        `speech_home`,
        `speech_isp`,
        `speech_mesh`,
        `speech_twoway`,
        `speech_military`,
        `speech_phone`,
        `speech_other`,
        `settings_topic_appearance`,
        `settings_topic_scanning`,
        `settings_topic_watchlist`,
        `settings_topic_alerts`,
        `settings_topic_location`,
        `settings_topic_location_maps`,
        `settings_topic_gnss`,
        `settings_topic_tak`,
        `settings_topic_logging`,
        `settings_topic_automation`,
        `settings_automation_allow`,
        `settings_automation_apps`,
        `settings_automation_alerts`,
        `settings_automation_note`,
        `settings_automation_export`,
        `settings_automation_export_note`,
        `settings_automation_boot`,
        `settings_automation_boot_note`,
        `settings_alertfeed`,
        `settings_alertfeed_note`,
        `settings_alertfeed_package`,
        `settings_alertfeed_package_note`,
        `settings_alertfeed_token`,
        `settings_alertfeed_token_note`,
        `settings_alertfeed_rssi`,
        `settings_alertfeed_address`,
        `settings_alertfeed_position`,
        `settings_alertfeed_fields_note`,
        `settings_alertfeed_watched`,
        `settings_alertfeed_quiet`,
        `settings_alertfeed_tracker`,
        `settings_alertfeed_drone`,
        `settings_alertfeed_swarm`,
        `settings_alertfeed_emergency`,
        `settings_alertfeed_gnss`,
        `settings_alertfeed_cell`,
        `settings_alertfeed_trusted`,
        `settings_alertfeed_camera`,
        `settings_topic_signatures`,
        `settings_topic_backup`,
        `settings_topic_language`,
        `settings_topic_maps`,
        `settings_map_choice`,
        `settings_map_overlays`,
        `settings_layer_heading`,
        `settings_layer_flock`,
        `settings_layer_note`,
        `settings_layer_other`,
        `settings_layer_other_note`,
        `settings_layer_alert`,
        `settings_layer_alerts`,
        `settings_layer_alert_plate`,
        `settings_layer_alert_red`,
        `settings_layer_alert_speed`,
        `settings_layer_alert_gun`,
        `settings_layer_alert_camera`,
        `settings_layer_alert_group`,
        `settings_layer_alert_group_note`,
        `ui_mute_label`,
        `ui_mute_note`,
        `ui_quiet_gone_label`,
        `ui_quiet_gone_note`,
        `alert_quiet_voice`,
        `alert_quiet_body`,
        `report_quiet_line`,
        `report_quiet_section`,
        `settings_layer_download_title`,
        `settings_layer_more`,
        `settings_layer_details`,
        `settings_layer_download_body`,
        `settings_layer_other_download_title`,
        `settings_layer_other_download_body`,
        `settings_layer_download_action`,
        `settings_layer_update`,
        `settings_layer_downloading`,
        `settings_layer_processing`,
        `settings_layer_needs_network`,
        `settings_layer_current`,
        `settings_layer_failed_keep`,
        `settings_layer_failed_first`,
        `settings_layer_failed_reach`,
        `settings_layer_failed_trust`,
        `settings_layer_failed_server`,
        `settings_layer_failed_server_code`,
        `settings_layer_failed_space`,
        `settings_layer_failed_large`,
        `settings_layer_failed_empty`,
        `settings_layer_failed_read`,
        `settings_layer_failed_save`,
        `settings_layer_failed_unchanged`,
        `import_failed_save`,
        `import_failed_kept`,
        `catalog_failed_server`,
        `catalog_failed_server_code`,
        `catalog_failed_empty`,
        `catalog_failed_read`,
        `catalog_needs_app_title`,
        `catalog_needs_app_body`,
        `settings_layer_saved`,
        `settings_layer_channel`,
        `settings_layer_channel_body`,
        `alert_flock_looking`,
        `alert_flock_ahead`,
        `alert_flock_ahead_many`,
        `alert_plate_looking`,
        `alert_plate_ahead`,
        `alert_plate_ahead_many`,
        `alert_plate_unknown_looking`,
        `alert_plate_unknown_ahead`,
        `alert_plate_unknown_ahead_many`,
        `alert_speed_ahead`,
        `alert_speed_looking`,
        `alert_speed_ahead_many`,
        `alert_red_ahead`,
        `alert_red_looking`,
        `alert_red_ahead_many`,
        `alert_gun_ahead`,
        `alert_gun_ahead_many`,
        `alert_camera_ahead`,
        `alert_camera_looking`,
        `alert_camera_ahead_many`,
        `alert_group_flock`,
        `alert_group_plate`,
        `alert_group_speed`,
        `alert_group_red`,
        `alert_group_gun`,
        `alert_group_gun_many`,
        `alert_group_camera`,
        `alert_group_and`,
        `alert_group_comma`,
        `alert_group_last`,
        `alert_group_cameras`,
        `alert_group_ahead`,
        `map_openstreetmap`,
        `map_usgs_imagery`,
        `map_usgs_topo`,
        `map_usgs_imagerytopo`,
        `map_usgs_relief`,
        `map_usgs_hydro`,
        `map_faa_vfr`,
        `map_united_states`,
        `map_faa_not_for_navigation`,
        `map_zoom_in`,
        `map_offline_load`,
        `map_offline_rows`,
        `map_offline_help`,
        `map_offline_or`,
        `map_offline_btn`,
        `map_offline_remove`,
        `map_offline_rows_note`,
        `map_offline_remove_confirm`,
        `map_offline_detail`,
        `map_offline_gap`,
        `map_offline_fail_title`,
        `map_offline_storage`,
        `map_offline_copy`,
        `map_offline_notmap`,
        `map_offline_vector`,
        `map_offline_format`,
        `map_offline_table`,
        `map_offline_empty`,
        `map_offline_open`,
        `map_offline_missing_title`,
        `map_offline_again`,
        `map_offline_progress`,
        `map_esri_satellite`,
        `map_esri_streets`,
        `map_esri_outdoor`,
        `map_maptiler_satellite`,
        `map_maptiler_streets`,
        `map_maptiler_outdoor`,
        `map_stadia_satellite`,
        `map_stadia_streets`,
        `map_stadia_terrain`,
        `map_thunderforest_streets`,
        `map_thunderforest_outdoors`,
        `map_thunderforest_transport`,
        `map_key_mark`,
        `map_key_label`,
        `map_key_hint`,
        `map_key_missing_title`,
        `map_key_missing_body`,
        `map_key_denied_title`,
        `map_key_denied_body`,
        `map_key_rejected_title`,
        `map_key_rejected_body`,
        `map_key_failed_title`,
        `map_key_failed_body`,
        `settings_map_about`,
        `settings_map_needs_online`,
        `settings_map_clear`,
        `settings_map_clear_body`,
        `settings_map_display`,
        `settings_map_position`,
        `map_position_gps`,
        `settings_map_position_about`,
        `settings_named_radios`,
        `settings_spoken_names`,
        `alerts_named_note`,
        `alerts_signature_note`,
        `spoken_name`,
        `spoken_card_title`,
        `spoken_card_note`,
        `spoken_alert_say`,
        `spoken_as`,
        `spoken_words`,
        `spoken_network`,
        `spoken_save`,
        `spoken_remove`,
        `spoken_one`,
        `spoken_count`,
        `spoken_held`,
        `spoken_remove_ask`,
        `spoken_name_note`,
        `spoken_class_only`,
        `spoken_empty`,
        `spoken_named_instead`,
        `language_follow`,
        `language_english`,
        `language_door_english`,
        `language_import`,
        `language_remove`,
        `language_export`,
        `language_section_set`,
        `language_section_set_about`,
        `language_section_add`,
        `language_section_add_about`,
        `language_section_remove`,
        `language_section_remove_about`,
        `language_import_blocks`,
        `language_remove_title`,
        `language_remove_body`,
        `language_import_action`,
        `language_cancel`,
        `language_use`,
        `language_confirm_use`,
        `language_notice_ai`,
        `live_show_all`,
        `live_collapse_empty`,
        `live_summary_radios`,
        `live_summary_unmatched`,
        `live_summary_multi`,
        `live_no_signature`,
        `live_signatures`,
        `live_flood_hiding`,
        `live_new_hidden`,
        `live_follow_path`,
        `live_path_short`,
        `live_already_hidden`,
        `live_gnss_paused`,
        `ui_n_gone`,
        `ui_feed_on`,
        `ui_feed_sent`,
        `ui_feed_status`,
        `ui_pick_second_sit`,
        `ui_could_not_read_sit`,
        `ui_could_not_read_this_sit`,
        `ui_could_not_write_location`,
        `ui_could_not_read_file`,
        `ui_format_sit_export`,
        `ui_could_not_open_location`,
        `ui_pick_map_format`,
        `ui_no_gps_tagged_radios`,
        `ui_no_gps_tagged_wifi`,
        `ui_no_gps_tagged_ble`,
        `ui_writing_what`,
        `ui_writing_radios`,
        `ui_writing_pins`,
        `ui_writing_progress`,
        `ui_reading_kb`,
        `ui_writing_kb`,
        `diag_on`,
        `diag_off`,
        `diag_granted`,
        `diag_missing`,
        `diag_parked`,
        `diag_retrying`,
        `diag_starting`,
        `diag_running`,
        `diag_none`,
        `diag_waiting_age`,
        `diag_seconds_ago`,
        `diag_minutes_ago`,
        `diag_filter_hiding`,
        `language_confirm_title`,
        `language_confirm_written`,
        `language_confirm_change`,
        `language_confirm_stay`,
        `language_confirm_ignored`,
        `language_report_save`,
        `language_report_failed`,
        `language_confirm_new`,
        `language_confirm_newer`,
        `language_err_settings`,
        `language_err_signatures`,
        `language_err_not`,
        `language_err_empty`,
        `language_err_large`,
        `language_err_none`,
        `header_wifi_off`,
        `header_wifi_idle`,
        `header_wifi_location`,
        `header_wifi_wait`,
        `header_wifi_on`,
        `header_ble_off`,
        `header_ble_idle`,
        `header_ble_location`,
        `header_ble_wait`,
        `header_ble_on`,
        `header_gps_alert`,
        `header_gps_paused`,
        `header_gps_on`,
        `export_log_csv`,
        `export_log_jsonl`,
        `export_gpx`,
        `export_kml`,
        `export_geojson`,
        `export_wigle`,
        `export_atak`,
        `export_collection`,
        `export_both`,
        `export_wifi_only`,
        `export_ble_only`,
        `export_signatures_all`,
        `export_signatures_note`,
        `export_omit_mine`,
        `export_omit_mine_note`,
        `export_omit_mine_empty`,
        `export_none_named`,
        `reports_debrief_pdf`,
        `reports_compare_pdf`,
        `reports_path`,
        `reports_debrief`,
        `reports_sit_export`,
        `reports_compare`,
        `reports_log_export`,
        `reports_candidates`,
        `reports_sits`,
        `reports_aircraft`,
        `reports_aircraft_blurb`,
        `reports_aircraft_empty`,
        `reports_aircraft_days`,
        `reports_aircraft_day`,
        `reports_aircraft_times`,
        `reports_aircraft_time`,
        `reports_aircraft_position`,
        `reports_aircraft_under`,
        `reports_aircraft_minutes`,
        `reports_aircraft_hour`,
        `reports_aircraft_hours`,
        `reports_aircraft_first`,
        `reports_aircraft_last`,
        `reports_aircraft_emergency`,
        `reports_aircraft_emergency_when`,
        `device_aircraft_days`,
        `device_aircraft_day`,
        `device_aircraft_before`,
        `device_aircraft_yesterday`,
        `device_aircraft_first`,
        `device_aircraft_open`,
        `device_aircraft_live`,
        `reports_places_blurb`,
        `reports_places_empty`,
        `reports_places_off`,
        `reports_places_count`,
        `reports_places_private`,
        `rule_oui`,
        `rule_mac_prefix`,
        `rule_hidden_ssid`,
        `rule_hidden_label`,
        `display_rssi`,
        `display_live_path`,
        `display_recenter`,
        `map_north_up`,
        `map_rotate_travel`,
        `map_close_heading`,
        `map_close_north`,
        `ui_radios_here`,
        `ui_move_path`,
        `ui_waiting_gps_fix`,
        `display_mac`,
        `display_advertised`,
        `display_name_type`,
        `display_none`,
        `view_radar`,
        `view_list`,
        `view_timeline`,
        `view_hybrid`,
        `view_by_class`,
        `voice_class`,
        `voice_signature`,
        `voice_both`,
        `sort_name`,
        `sort_class`,
        `radio_wifi`,
        `radio_ble`,
    )
}
