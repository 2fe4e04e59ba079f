/*
 * Gathers twenty-seven composable lambdas into one object so that callers can pass each one by a
 * fixed field instead of building a new lambda at every call. Fields whose type has a RowScope
 * receiver fit row-shaped content slots, such as a Material3 button's content. The plain () ->
 * Unit fields fit icon slots. Each field is set once when the object initializes, so every read
 * returns the same instance.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Shared, capture-free composable content used by DecodeFieldsScreen.
object ComposableSingletonsDecodeFieldsScreenKt {
  /**
   * Thirteen fields take a RowScope receiver and fourteen take none. Moving a value from one kind
   * of field to the other would not compile.
   */
  internal val lambda_1: @Composable RowScope.() -> Unit = ComposableSingletonsDecodeFieldsScreenKt1

  internal val lambda_2: @Composable RowScope.() -> Unit = ComposableSingletonsDecodeFieldsScreenKt12

  internal val lambda_3: @Composable () -> Unit = ComposableSingletonsDecodeFieldsScreenKt21

  internal val lambda_4: @Composable () -> Unit = ComposableSingletonsDecodeFieldsScreenKt22

  internal val lambda_5: @Composable RowScope.() -> Unit = ComposableSingletonsDecodeFieldsScreenKt23

  internal val lambda_6: @Composable RowScope.() -> Unit = ComposableSingletonsDecodeFieldsScreenKt24

  internal val lambda_7: @Composable RowScope.() -> Unit = ComposableSingletonsDecodeFieldsScreenKt25

  internal val lambda_8: @Composable RowScope.() -> Unit = ComposableSingletonsDecodeFieldsScreenKt26

  internal val lambda_9: @Composable () -> Unit = ComposableSingletonsDecodeFieldsScreenKt27

  internal val lambda_10: @Composable () -> Unit = ComposableSingletonsDecodeFieldsScreenKt2

  /**
   * lambda_11 and lambda_17 both draw the outlined Delete icon. They differ only in the
   * description key, "ui.delete.field" versus "ui.delete.value".
   */
  internal val lambda_11: @Composable () -> Unit = deleteFieldIcon

  /**
   * lambda_12 through lambda_16 each show a single Text label from LanguageText, laid out inside
   * the caller's row.
   */
  internal val lambda_12: @Composable RowScope.() -> Unit = moreLabel

  internal val lambda_13: @Composable RowScope.() -> Unit = hideExtraLabel

  internal val lambda_14: @Composable RowScope.() -> Unit = onlyIfLabel

  internal val lambda_15: @Composable RowScope.() -> Unit = removeSectionLabel

  internal val lambda_16: @Composable RowScope.() -> Unit = namedValuesLabel

  internal val lambda_17: @Composable () -> Unit = deleteValueIcon

  internal val lambda_18: @Composable () -> Unit = ComposableSingletonsDecodeFieldsScreenKt10

  internal val lambda_19: @Composable RowScope.() -> Unit = ComposableSingletonsDecodeFieldsScreenKt11

  internal val lambda_20: @Composable RowScope.() -> Unit = ComposableSingletonsDecodeFieldsScreenKt13

  internal val lambda_21: @Composable () -> Unit = ComposableSingletonsDecodeFieldsScreenKt14

  internal val lambda_22: @Composable () -> Unit = ComposableSingletonsDecodeFieldsScreenKt15

  internal val lambda_23: @Composable () -> Unit = ComposableSingletonsDecodeFieldsScreenKt16

  internal val lambda_24: @Composable () -> Unit = ComposableSingletonsDecodeFieldsScreenKt17

  internal val lambda_25: @Composable () -> Unit = ComposableSingletonsDecodeFieldsScreenKt18

  internal val lambda_26: @Composable () -> Unit = ComposableSingletonsDecodeFieldsScreenKt19

  internal val lambda_27: @Composable () -> Unit = ComposableSingletonsDecodeFieldsScreenKt20
}
