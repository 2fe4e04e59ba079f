/*
 * Four fixed constants, so a when over them can be exhaustive without else.
 */
package app.veltaza.ui.component

enum class LiveMapControl { CHOICES, SOUND, MARKS, NONE }
