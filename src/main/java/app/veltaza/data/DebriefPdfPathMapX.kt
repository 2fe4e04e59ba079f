package app.veltaza.data

import android.graphics.RectF

// The path map's x mapping, bound to one plot rect.
private class PathMapX(private val plot: RectF) : (Float) -> Float { override fun invoke(v: Float) = DebriefPdf.plotX(plot, v) }
