/*
 * Groups the planned shapes and labels into one plan for drawing.
 */
package app.veltaza.ui.component

class StampPlan(val shapes: List<PlannedShape>, val labels: List<PlannedLabel>)
