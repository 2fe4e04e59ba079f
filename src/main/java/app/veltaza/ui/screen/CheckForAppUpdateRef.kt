package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to VeltazaViewModel.checkForAppUpdate.
internal class CheckForAppUpdateRef(receiver: Any?) : FunctionReferenceImpl(
    0, receiver,
    VeltazaViewModel::class.java, "checkForAppUpdate",
    "checkForAppUpdate()V",
    0,
), Function0<Unit> {
    /**
     * The receiver is cast here, so a null or non-VeltazaViewModel receiver fails on invoke,
     * not at construction.
     */
    override fun invoke() {
        (receiver as VeltazaViewModel).checkForAppUpdate()
    }

}
