/*
 * Enum of four header states, declared OFF, IDLE, HEALTHY, PROBLEM.
 */
package app.veltaza.domain

enum class HeaderTone { OFF, IDLE, HEALTHY, PROBLEM }
