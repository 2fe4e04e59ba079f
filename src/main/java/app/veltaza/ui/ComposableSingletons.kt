/*
 * Holds a fixed set of composable lambda instances, one per field, each built by
 * composableLambdaInstance from the INSTANCE of a singleton body object. Each field is a read-only
 * val set once, so every read of a field returns the same instance instead of a freshly made
 * lambda. Every entry is built the same way, from an integer key, the flag false and one body
 * object. The fields are the only state, and they are set together when the object is first
 * accessed, so no call order is required beyond that.
 */
package app.veltaza.ui

import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Kotlin initialises every val below in declaration order the first time any member of this object
 * is used, and never rebuilds them afterwards.
 */
internal object `ComposableSingletons$VeltazaAppUiKt` {
  /**
   * Field numbers and body suffixes do not run in the same order: lambda_1 uses $1, but lambda_2
   * uses $12 and lambda_10 uses $2, so trace a body by the class named on the line, not by the
   * field number.
   */
  internal val `lambda_1`: Function3<*, *, *, *> =
      composableLambdaInstance(-1056189000, false, `ComposableSingletons$VeltazaAppUiKt$1`.INSTANCE)

  /**
   * Across all forty-eight fields, each body suffix from $1 to $48 appears exactly once, so no two
   * fields share a body object.
   */
  internal val `lambda_2`: Function3<*, *, *, *> =
      composableLambdaInstance(1373449220, false, `ComposableSingletons$VeltazaAppUiKt$12`.INSTANCE)

  internal val `lambda_3`: Function3<*, *, *, *> =
      composableLambdaInstance(-949544172, false, `ComposableSingletons$VeltazaAppUiKt$23`.INSTANCE)

  internal val `lambda_4`: Function3<*, *, *, *> =
      composableLambdaInstance(1295014226, false, `ComposableSingletons$VeltazaAppUiKt$34`.INSTANCE)

  internal val `lambda_5`: Function3<*, *, *, *> =
      composableLambdaInstance(1231960720, false, `ComposableSingletons$VeltazaAppUiKt$44`.INSTANCE)

  /**
   * The fields up to here are typed Function3, with one more argument than the Function2 fields
   * that follow.
   */
  internal val `lambda_6`: Function3<*, *, *, *> =
      composableLambdaInstance(-818448178, false, `ComposableSingletons$VeltazaAppUiKt$45`.INSTANCE)

  /**
   * From this field the declared type is Function2. Type and body classes then alternate in runs,
   * so check the type on each line rather than assuming it from its neighbours.
   */
  internal val `lambda_7`: Function2<*, *, *> =
      composableLambdaInstance(162019305, false, `ComposableSingletons$VeltazaAppUiKt$46`.INSTANCE)

  internal val `lambda_8`: Function2<*, *, *> =
      composableLambdaInstance(1284298504, false, `ComposableSingletons$VeltazaAppUiKt$47`.INSTANCE)

  internal val `lambda_9`: Function2<*, *, *> =
      composableLambdaInstance(-61728518, false, `ComposableSingletons$VeltazaAppUiKt$48`.INSTANCE)

  /**
   * Every first argument in this list is a distinct integer. When adding or moving an entry, keep
   * each key with its body rather than renumbering, because the key travels with the instance.
   */
  internal val `lambda_10`: Function2<*, *, *> =
      composableLambdaInstance(-883460779, false, `ComposableSingletons$VeltazaAppUiKt$2`.INSTANCE)

  /**
   * The declared type switches back to Function3 for this one field and then returns to Function2.
   */
  internal val `lambda_11`: Function3<*, *, *, *> =
      composableLambdaInstance(-1234784489, false, `ComposableSingletons$VeltazaAppUiKt$3`.INSTANCE)

  internal val `lambda_12`: Function2<*, *, *> =
      composableLambdaInstance(934872354, false, `ComposableSingletons$VeltazaAppUiKt$4`.INSTANCE)

  internal val `lambda_13`: Function2<*, *, *> =
      composableLambdaInstance(1321582809, false, `ComposableSingletons$VeltazaAppUiKt$5`.INSTANCE)

  internal val `lambda_14`: Function2<*, *, *> =
      composableLambdaInstance(-1913298091, false, `ComposableSingletons$VeltazaAppUiKt$6`.INSTANCE)

  /**
   * Four Function3 fields in a row start here, each backed by consecutive body suffixes $7 to $10.
   */
  internal val `lambda_15`: Function3<*, *, *, *> =
      composableLambdaInstance(-156715746, false, `ComposableSingletons$VeltazaAppUiKt$7`.INSTANCE)

  internal val `lambda_16`: Function3<*, *, *, *> =
      composableLambdaInstance(-1227003006, false, `ComposableSingletons$VeltazaAppUiKt$8`.INSTANCE)

  internal val `lambda_17`: Function3<*, *, *, *> =
      composableLambdaInstance(-1677655975, false, `ComposableSingletons$VeltazaAppUiKt$9`.INSTANCE)

  internal val `lambda_18`: Function3<*, *, *, *> =
      composableLambdaInstance(-112137858, false, `ComposableSingletons$VeltazaAppUiKt$10`.INSTANCE)

  internal val `lambda_19`: Function2<*, *, *> =
      composableLambdaInstance(-1794856617, false, `ComposableSingletons$VeltazaAppUiKt$11`.INSTANCE)

  internal val `lambda_20`: Function2<*, *, *> =
      composableLambdaInstance(-456093194, false, `ComposableSingletons$VeltazaAppUiKt$13`.INSTANCE)

  internal val `lambda_21`: Function3<*, *, *, *> =
      composableLambdaInstance(-52917121, false, `ComposableSingletons$VeltazaAppUiKt$14`.INSTANCE)

  internal val `lambda_22`: Function2<*, *, *> =
      composableLambdaInstance(-1735635880, false, `ComposableSingletons$VeltazaAppUiKt$15`.INSTANCE)

  internal val `lambda_23`: Function2<*, *, *> =
      composableLambdaInstance(-396872457, false, `ComposableSingletons$VeltazaAppUiKt$16`.INSTANCE)

  /**
   * The next four entries are again Function3, with bodies $17 to $20 in order.
   */
  internal val `lambda_24`: Function3<*, *, *, *> =
      composableLambdaInstance(6303616, false, `ComposableSingletons$VeltazaAppUiKt$17`.INSTANCE)

  internal val `lambda_25`: Function3<*, *, *, *> =
      composableLambdaInstance(65524353, false, `ComposableSingletons$VeltazaAppUiKt$18`.INSTANCE)

  internal val `lambda_26`: Function3<*, *, *, *> =
      composableLambdaInstance(124745090, false, `ComposableSingletons$VeltazaAppUiKt$19`.INSTANCE)

  internal val `lambda_27`: Function3<*, *, *, *> =
      composableLambdaInstance(183965827, false, `ComposableSingletons$VeltazaAppUiKt$20`.INSTANCE)

  internal val `lambda_28`: Function2<*, *, *> =
      composableLambdaInstance(-1498752932, false, `ComposableSingletons$VeltazaAppUiKt$21`.INSTANCE)

  internal val `lambda_29`: Function2<*, *, *> =
      composableLambdaInstance(-181782732, false, `ComposableSingletons$VeltazaAppUiKt$22`.INSTANCE)

  /**
   * The suffix jumps from $22 to $24 because $23 is already used by lambda_3.
   */
  internal val `lambda_30`: Function2<*, *, *> =
      composableLambdaInstance(-189163053, false, `ComposableSingletons$VeltazaAppUiKt$24`.INSTANCE)

  internal val `lambda_31`: Function2<*, *, *> =
      composableLambdaInstance(-196543374, false, `ComposableSingletons$VeltazaAppUiKt$25`.INSTANCE)

  internal val `lambda_32`: Function2<*, *, *> =
      composableLambdaInstance(-203923695, false, `ComposableSingletons$VeltazaAppUiKt$26`.INSTANCE)

  internal val `lambda_33`: Function2<*, *, *> =
      composableLambdaInstance(769461169, false, `ComposableSingletons$VeltazaAppUiKt$27`.INSTANCE)

  /**
   * The second argument stays false on every entry, so all instances are created the same way and
   * differ only in key and body.
   */
  internal val `lambda_34`: Function2<*, *, *> =
      composableLambdaInstance(289376690, false, `ComposableSingletons$VeltazaAppUiKt$28`.INSTANCE)

  internal val `lambda_35`: Function3<*, *, *, *> =
      composableLambdaInstance(147798336, false, `ComposableSingletons$VeltazaAppUiKt$29`.INSTANCE)

  internal val `lambda_36`: Function2<*, *, *> =
      composableLambdaInstance(-520620769, false, `ComposableSingletons$VeltazaAppUiKt$30`.INSTANCE)

  internal val `lambda_37`: Function2<*, *, *> =
      composableLambdaInstance(-835989560, false, `ComposableSingletons$VeltazaAppUiKt$31`.INSTANCE)

  internal val `lambda_38`: Function2<*, *, *> =
      composableLambdaInstance(-97623385, false, `ComposableSingletons$VeltazaAppUiKt$32`.INSTANCE)

  internal val `lambda_39`: Function2<*, *, *> =
      composableLambdaInstance(640742790, false, `ComposableSingletons$VeltazaAppUiKt$33`.INSTANCE)

  /**
   * Suffix $34 is skipped here because lambda_4 already uses it, so this entry continues with $35.
   */
  internal val `lambda_40`: Function2<*, *, *> =
      composableLambdaInstance(1379108965, false, `ComposableSingletons$VeltazaAppUiKt$35`.INSTANCE)

  internal val `lambda_41`: Function2<*, *, *> =
      composableLambdaInstance(2117475140, false, `ComposableSingletons$VeltazaAppUiKt$36`.INSTANCE)

  internal val `lambda_42`: Function2<*, *, *> =
      composableLambdaInstance(-1439125981, false, `ComposableSingletons$VeltazaAppUiKt$37`.INSTANCE)

  internal val `lambda_43`: Function2<*, *, *> =
      composableLambdaInstance(-700759806, false, `ComposableSingletons$VeltazaAppUiKt$38`.INSTANCE)

  internal val `lambda_44`: Function2<*, *, *> =
      composableLambdaInstance(37606369, false, `ComposableSingletons$VeltazaAppUiKt$39`.INSTANCE)

  internal val `lambda_45`: Function2<*, *, *> =
      composableLambdaInstance(-950967042, false, `ComposableSingletons$VeltazaAppUiKt$40`.INSTANCE)

  /**
   * The last three fields are Function3 and use bodies $41 to $43. That completes the range left
   * after $44 to $48 were taken by lambda_5 through lambda_9.
   */
  internal val `lambda_46`: Function3<*, *, *, *> =
      composableLambdaInstance(1408947087, false, `ComposableSingletons$VeltazaAppUiKt$41`.INSTANCE)

  internal val `lambda_47`: Function3<*, *, *, *> =
      composableLambdaInstance(-479535240, false, `ComposableSingletons$VeltazaAppUiKt$42`.INSTANCE)

  /**
   * The final field. A new entry appended after it needs its own unused key and body object so
   * that the one-to-one pairing above still holds.
   */
  internal val `lambda_48`: Function3<*, *, *, *> =
      composableLambdaInstance(-745939300, false, `ComposableSingletons$VeltazaAppUiKt$43`.INSTANCE)
}
