package app.veltaza.ui

/**
 * Returns toggleSeenTimes bound to the given view model, taking no arguments.
 */
fun SeenTimesToggle(vm: VeltazaViewModel): () -> Unit =
    vm::toggleSeenTimes
