/*
 * Holds one shared instance of each composable content block the settings screen passes to its
 * slots, so the same lambda object is reused on every recomposition instead of a new one being
 * allocated each time. Most entries wrap a SettingsScreenLambda body with composableLambdaInstance
 * and cast it to the function shape that its slot will call. Four entries are plain composable
 * lambdas that each render one localized label. The object is built once, on first access to any
 * member, and after that the entries are only read. Each slot must call its entry with the
 * receiver, Composer and flags that match the cast.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import app.veltaza.domain.LanguageText

/**
 * Because this is an object, every property below is initialized in declaration order the first
 * time any one of them is read. An exception in one initializer, such as a failed cast, therefore
 * stops the whole object from loading, and no entry becomes usable.
 */
object ComposableSingletonsSettingsScreen {
    /**
     * The integer is the group key that composableLambdaInstance attaches to this lambda. The
     * false argument means the instance does not track the scopes that call it, which fits a body
     * that is never replaced. The body is SettingsScreenLambda1. The cast to Function2 gives the
     * receiver-less shape, which is called with a Composer and the changed-flags Int.
     */
    internal var lambda_1 = composableLambdaInstance(
        2051500515,
        false,
        SettingsScreenLambda1,
    ) as Function2<Composer?, Int, Unit>
        /**
         * With private set, the reference can be read anywhere in the module but assigned only
         * inside this object. Nothing here reassigns it, so every caller shares the one instance
         * created at initialization.
         */
        private set

    /**
     * Function3 adds a RowScope receiver ahead of the Composer and the flags. This is the shape
     * that RowScope content slots call. Passing this entry where a receiver-less Function2 is
     * expected would not type-check, and the reverse is also true.
     */
    internal var lambda_2 = composableLambdaInstance(
        1697349308,
        false,
        SettingsScreenLambda12,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_3 = composableLambdaInstance(
        147810949,
        false,
        SettingsScreenLambda23,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_4 = composableLambdaInstance(
        -931756866,
        false,
        SettingsScreenLambda34,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    /**
     * lambda_5 is the first receiver-less entry after the run of RowScope entries. Its body is
     * SettingsScreenLambda45 even though the property is fifth, so the suffixes do not follow
     * property order.
     */
    internal var lambda_5 = composableLambdaInstance(
        1065235304,
        false,
        SettingsScreenLambda45,
    ) as Function2<Composer?, Int, Unit>
        private set

    internal var lambda_6 = composableLambdaInstance(
        -1416705718,
        false,
        SettingsScreenLambda55,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_7 = composableLambdaInstance(
        1747998412,
        false,
        SettingsScreenLambda56,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_8 = composableLambdaInstance(
        -1312074151,
        false,
        SettingsScreenLambda57,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_9 = composableLambdaInstance(
        494882999,
        false,
        SettingsScreenLambda58,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    /**
     * Here lambda_10 runs SettingsScreenLambda2. When tracing which body a slot renders, go by the
     * referenced SettingsScreenLambda name and not by the property number.
     */
    internal var lambda_10 = composableLambdaInstance(
        1118676314,
        false,
        SettingsScreenLambda2,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_11 = composableLambdaInstance(
        -1583901053,
        false,
        SettingsScreenLambda3,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_12 = composableLambdaInstance(
        710778717,
        false,
        SettingsScreenLambda4,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_13 = composableLambdaInstance(
        -888966902,
        false,
        SettingsScreenLambda5,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    /**
     * Unlike the wrapped entries, these four are ordinary composable lambdas with a RowScope
     * receiver and no group key of their own. Each passes a fixed key to LanguageText.text every
     * time it composes, so the label shows whatever that call returns at that moment.
     */
    internal var lambda_14: @Composable RowScope.() -> Unit = { Text(text = LanguageText.text("ui.share.label")) }
        /**
         * Like the wrapped entries, this one is assigned only once, when the object is
         * initialized. The lambda literal is created a single time and shared, just as the wrapped
         * instances are.
         */
        private set

    internal var lambda_15: @Composable RowScope.() -> Unit = { Text(text = LanguageText.text("ui.export.signatures")) }
        private set

    internal var lambda_16: @Composable RowScope.() -> Unit = { Text(text = LanguageText.text("ui.save.signatures.sd.card")) }
        private set

    internal var lambda_17: @Composable RowScope.() -> Unit = { Text(text = LanguageText.text("ui.import.signatures")) }
        private set

    /**
     * From here on, the entries return to the wrapped form. Function2 and Function3 casts are
     * interleaved below, so check the cast of each entry before handing it to a slot.
     */
    internal var lambda_18 = composableLambdaInstance(
        1647989639,
        false,
        SettingsScreenLambda10,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_19 = composableLambdaInstance(
        -1860627000,
        false,
        SettingsScreenLambda11,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_20 = composableLambdaInstance(
        -1487755440,
        false,
        SettingsScreenLambda13,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_21 = composableLambdaInstance(
        641821959,
        false,
        SettingsScreenLambda14,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_22 = composableLambdaInstance(
        1428172616,
        false,
        SettingsScreenLambda15,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_23 = composableLambdaInstance(
        465816956,
        false,
        SettingsScreenLambda16,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_24 = composableLambdaInstance(
        -1178844187,
        false,
        SettingsScreenLambda17,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_25 = composableLambdaInstance(
        2066751108,
        false,
        SettingsScreenLambda18,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_26 = composableLambdaInstance(
        -791925331,
        false,
        SettingsScreenLambda19,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_27 = composableLambdaInstance(
        -1907893457,
        false,
        SettingsScreenLambda20,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    /**
     * lambda_28 is a receiver-less entry between RowScope entries. It suits a slot that takes
     * content without a receiver, and it is called with only a Composer and flags.
     */
    internal var lambda_28 = composableLambdaInstance(
        -971449996,
        false,
        SettingsScreenLambda21,
    ) as Function2<Composer?, Int, Unit>
        private set

    internal var lambda_29 = composableLambdaInstance(
        1107025452,
        false,
        SettingsScreenLambda22,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_30 = composableLambdaInstance(
        -1588792786,
        false,
        SettingsScreenLambda24,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    /**
     * Several receiver-less entries follow in pairs, each pair followed by two RowScope entries.
     * That pattern is only visible from the casts and is not enforced anywhere. Each entry still
     * stands alone.
     */
    internal var lambda_31 = composableLambdaInstance(
        292294835,
        false,
        SettingsScreenLambda25,
    ) as Function2<Composer?, Int, Unit>
        private set

    internal var lambda_32 = composableLambdaInstance(
        1091869364,
        false,
        SettingsScreenLambda26,
    ) as Function2<Composer?, Int, Unit>
        private set

    internal var lambda_33 = composableLambdaInstance(
        313644181,
        false,
        SettingsScreenLambda27,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_34 = composableLambdaInstance(
        -502403049,
        false,
        SettingsScreenLambda28,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_35 = composableLambdaInstance(
        -958430884,
        false,
        SettingsScreenLambda29,
    ) as Function2<Composer?, Int, Unit>
        private set

    internal var lambda_36 = composableLambdaInstance(
        -1366454499,
        false,
        SettingsScreenLambda30,
    ) as Function2<Composer?, Int, Unit>
        private set

    internal var lambda_37 = composableLambdaInstance(
        1999544116,
        false,
        SettingsScreenLambda31,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_38 = composableLambdaInstance(
        1183496886,
        false,
        SettingsScreenLambda32,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_39 = composableLambdaInstance(
        727469051,
        false,
        SettingsScreenLambda33,
    ) as Function2<Composer?, Int, Unit>
        private set

    internal var lambda_40 = composableLambdaInstance(
        319445436,
        false,
        SettingsScreenLambda35,
    ) as Function2<Composer?, Int, Unit>
        private set

    internal var lambda_41 = composableLambdaInstance(
        -609523245,
        false,
        SettingsScreenLambda36,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_42 = composableLambdaInstance(
        -1425570475,
        false,
        SettingsScreenLambda37,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_43 = composableLambdaInstance(
        -1881598310,
        false,
        SettingsScreenLambda38,
    ) as Function2<Composer?, Int, Unit>
        private set

    internal var lambda_44 = composableLambdaInstance(
        2005345371,
        false,
        SettingsScreenLambda39,
    ) as Function2<Composer?, Int, Unit>
        private set

    internal var lambda_45 = composableLambdaInstance(
        1076376690,
        false,
        SettingsScreenLambda40,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_46 = composableLambdaInstance(
        260329460,
        false,
        SettingsScreenLambda41,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_47 = composableLambdaInstance(
        -195698375,
        false,
        SettingsScreenLambda42,
    ) as Function2<Composer?, Int, Unit>
        private set

    internal var lambda_48 = composableLambdaInstance(
        -603721990,
        false,
        SettingsScreenLambda43,
    ) as Function2<Composer?, Int, Unit>
        private set

    internal var lambda_49 = composableLambdaInstance(
        1915953742,
        false,
        SettingsScreenLambda44,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_50 = composableLambdaInstance(
        -609594389,
        false,
        SettingsScreenLambda46,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    internal var lambda_51 = composableLambdaInstance(
        -1853636748,
        false,
        SettingsScreenLambda47,
    ) as Function3<RowScope?, Composer?, Int, Unit?>
        private set

    /**
     * The remaining entries are all receiver-less Function2 instances. Their keys differ from
     * every other key in this object, as do all keys shown here.
     */
    internal var lambda_52 = composableLambdaInstance(
        14195135,
        false,
        SettingsScreenLambda48,
    ) as Function2<Composer?, Int, Unit>
        private set

    internal var lambda_53 = composableLambdaInstance(
        -741622040,
        false,
        SettingsScreenLambda49,
    ) as Function2<Composer?, Int, Unit>
        private set

    internal var lambda_54 = composableLambdaInstance(
        -912461497,
        false,
        SettingsScreenLambda50,
    ) as Function2<Composer?, Int, Unit>
        private set

    internal var lambda_55 = composableLambdaInstance(
        -258241152,
        false,
        SettingsScreenLambda51,
    ) as Function2<Composer?, Int, Unit>
        private set

    internal var lambda_56 = composableLambdaInstance(
        -1014058327,
        false,
        SettingsScreenLambda52,
    ) as Function2<Composer?, Int, Unit>
        private set

    internal var lambda_57 = composableLambdaInstance(
        -1184897784,
        false,
        SettingsScreenLambda53,
    ) as Function2<Composer?, Int, Unit>
        private set

    /**
     * lambda_58 is the last entry. To add another, declare a further property here with its own
     * key, its body, false for tracking and the cast that matches its slot. Callers reach these
     * entries only by property name.
     */
    internal var lambda_58 = composableLambdaInstance(
        -1355737241,
        false,
        SettingsScreenLambda54,
    ) as Function2<Composer?, Int, Unit>
        private set
}
