/*
 * Builds the Wi-Fi access point section from RadioFacts: security, supported rates and the
 * capability string, each shown only when it is non-null.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import app.veltaza.domain.DeviceExplain
import app.veltaza.domain.LanguageText
import app.veltaza.domain.RadioFacts

@Composable
internal fun ColumnScope.DeviceServicesContent(
    facts: RadioFacts,
) {
            // Wi-Fi access point.
            Section(LanguageText.text("ui.wi.fi.access.point.2"))
            // A null security hides both rows, and a blank one still gets the explained row but
            // not the raw one.
            facts.security?.let { sec ->
                Meta(LanguageText.text("ui.encryption.login"), DeviceExplain.wifiSecurityExplain(sec))
                if (sec.isNotBlank()) Meta(LanguageText.text("ui.security.string"), sec, mono = true)
            }
            facts.supportedRates?.let { Meta(LanguageText.text("ui.supported.rates"), it + " " + LanguageText.text("device.rates.note")) }
            // Only shown when it adds something beyond the security string.
            facts.capabilities?.takeIf { it.isNotBlank() && it != facts.security }?.let {
                // This row is skipped when capabilities is blank or equal to security, so
                // identical strings are shown only once.
                Meta(LanguageText.text("ui.capability.string"), it, mono = true)
            }
}
