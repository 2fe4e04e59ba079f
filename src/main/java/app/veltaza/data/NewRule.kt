package app.veltaza.data

/** A detection rule the user adds: the same shape as a catalog rule. */
typealias NewRule = DetectionRule
