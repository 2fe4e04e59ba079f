package app.veltaza.data

import android.graphics.RectF

// The path map's y mapping, bound to one plot rect.
private class PathMapY(private val plot: RectF) : (Float) -> Float { override fun invoke(v: Float) = DebriefPdf.plotY(plot, v) }
