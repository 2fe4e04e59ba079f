package app.veltaza.ui

/**
 * Returns toggleShowSeenTimes bound to the given view model, taking no arguments.
 */
fun SeenTimesToggle(vm: VeltazaViewModel): () -> Unit =
    vm::toggleShowSeenTimes
